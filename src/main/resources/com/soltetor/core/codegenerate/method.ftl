    public ${typeName} get${U_fieldName}() {
        return get("${fieldName}");
    }

    public void set${U_fieldName}(${typeName} ${fieldName}) {
        set("${fieldName}", ${fieldName});
    }
