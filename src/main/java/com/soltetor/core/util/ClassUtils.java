/*
 * Climbs the superclass chain of the given class to the first generic superclass that is
 * parameterized. It returns the type argument at index only when that argument is a concrete
 * Class.
 */
package com.soltetor.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * <p>
 * 类工具类
 * </p>
 */
public class ClassUtils {

    /**
     * <p>
     * 获取最近的泛型父类中指定位置的泛型参数类型
     * </p>
     *
     * @param clazz 子类
     * @param index 泛型参数位置
     * @return 参数类型，没有泛型父类或参数不是Class时返回null
     */
    public static Class<?> getGenericType(Class<?> clazz, int index) {
        Class<?> current = clazz;
        while (current != null) {
            Type type = current.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (index >= 0 && index < args.length && args[index] instanceof Class) {
                    return (Class<?>) args[index];
                }
                // The search ends at the first parameterized superclass, even when the index is
                // out of range or the argument is a type variable or a nested generic such as
                // List<String>, so higher ancestors are never checked.
                return null;
            }
            current = current.getSuperclass();
        }
        return null;
    }
}
