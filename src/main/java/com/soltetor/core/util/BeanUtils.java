/*
 * Copies property values into a bean's fields by reflection, using their text form. propertyToBean
 * passes each key through the caller's converter. findField then looks for a field of that name,
 * starting at the bean's class and climbing through its superclasses. convert parses the value's
 * text into that field's type before the field is set.
 */
package com.soltetor.core.util;

import com.soltetor.core.base.Converter;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;

/**
 * <p>
 * Bean工具类
 * </p>
 */
public class BeanUtils {

    /**
     * <p>
     * 将属性值写入bean的同名字段(包括父类字段)，没有对应字段的属性忽略
     * </p>
     *
     * @param bean 目标对象
     * @param props 属性
     * @param keyToField 属性名转换为字段名
     */
    public static void propertyToBean(Object bean, Map<?, ?> props, Converter<String, String> keyToField) {
        for (Map.Entry<?, ?> entry : props.entrySet()) {
            // The key goes through String.valueOf before the converter, so a null key arrives as
            // the text "null".
            Field field = findField(bean.getClass(), keyToField.convert(String.valueOf(entry.getKey())));
            if (field == null) {
                continue;
            }
            Object value = entry.getValue();
            // setAccessible lets private and protected fields be written. An exception from
            // convert is not caught and stops the loop, leaving earlier entries already written;
            // for example, "abc" for an int field throws NumberFormatException.
            field.setAccessible(true);
            try {
                // A null value is passed on as null, and for a primitive field Field.set then
                // throws IllegalArgumentException.
                field.set(bean, convert(value == null ? null : value.toString(), field.getType()));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // The first class in the chain that declares the name wins, so a subclass field
                // hides a superclass field of the same name.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        return null;
    }

    private static Object convert(String text, Class<?> type) {
        if (text == null || type == String.class) {
            return text;
        }
        // Only non-String targets are trimmed, so " 42 " parses as 42 while String fields keep
        // their spaces.
        text = text.trim();
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            // Boolean.valueOf never throws: only "true" in any case gives true, and any other text
            // gives false.
            return Boolean.valueOf(text);
        } else if (type == BigDecimal.class) {
            return new BigDecimal(text);
        }
        // Any other field type, such as Date, fails here even when the text itself is well formed.
        throw new IllegalArgumentException("unsupported field type: " + type.getName());
    }
}
