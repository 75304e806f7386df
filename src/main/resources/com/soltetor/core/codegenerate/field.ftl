    private ${typeName} ${fieldName};
