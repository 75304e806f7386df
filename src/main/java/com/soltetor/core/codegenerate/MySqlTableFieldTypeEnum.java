/*
 * Maps MySQL column type strings to the Java type name written into generated Base model sources.
 * Each constant's name is the type name in upper case, and getFieldType scans the constants in
 * declaration order and returns the first match.
 */
package com.soltetor.core.codegenerate;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 表字段 类型枚举
 */
public enum MySqlTableFieldTypeEnum {
    BIGINT(Long.class),
  	BINARY(Byte[].class),
  	BIT(Boolean.class),
    BLOB(Byte[].class),
    BOOL(Boolean.class),
    BOOLEAN(Boolean.class),
    CHAR(String.class),
    DATE(Date.class),
    DATETIME(Date.class),
    DECIMAL(BigDecimal.class),
    DOUBLE(Double.class),
    ENUM(String.class),
    FLOAT(Float.class),
    INT(Integer.class),
    LONGBLOB(Byte[].class),
    LONGTEXT(String.class),
    MEDIUMBLOB(Byte[].class),
    MEDIUMINT(Integer.class),
  	MEDIUMTEXT(String.class),
    NUMERIC(BigDecimal.class),
    REAL(Double.class),
    SET(String.class),
    SMALLINT(Integer.class),
    TEXT(String.class),
    TIME(Date.class),
    TIMESTAMP(Date.class),
    TINYBLOB(Byte[].class),
    /**
     * The name decodes to tinyint(1): __ becomes ) and then _ becomes (. This constant comes
     * before TINYINT, so tinyint(1) maps to Boolean while tinyint(4) maps to Integer.
     */
    TINYINT_1__(Boolean.class),
    TINYINT(Integer.class),
    TINYTEXT(String.class),
    VARBINARY(String.class),
    VARCHAR(String.class),
    YEAR(Date.class)
    ;

    private Class clz;

    MySqlTableFieldTypeEnum(Class clz){
        this.clz = clz;
    }
    public Class value(){
        return clz;
    }

    /**
     * @param tableFieldType 表字段类型 如varchar(45)
     * @return JAVA 字段类型 如 String, 未找到返回 null
     * @功能描述 返回JAVA 字段类型 如 String
     */
    public static String getFieldType(String tableFieldType){
        MySqlTableFieldTypeEnum[] types = values();
        for(MySqlTableFieldTypeEnum type:types){
            String typeName = type.name().toLowerCase().replace("__",")").replace("_","(");
            Class typeClz = type.value();
            tableFieldType = tableFieldType.toLowerCase();
            // Only a trailing parenthesised part is dropped, so varchar(45) compares as varchar;
            // with text after it, as in int(11) unsigned, nothing matches and the result is null.
            String filedType = tableFieldType.replaceAll("\\([^\\)]+\\)$","");
            if(tableFieldType.equals(typeName)||typeName.equals(filedType)){
                // BigDecimal and Date come back with their package, because generated sources
                // import only the model classes; java.lang types and Byte[] need no import.
                if(typeClz.equals(BigDecimal.class)||typeClz.equals(Date.class)){
                    return typeClz.getCanonicalName();
                }
                return typeClz.getSimpleName();
            }
        }
        return null;
    }
}
