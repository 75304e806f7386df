/*
 * Reads the JFinal plugin list through reflection on a static, non-public method, and turns any
 * reflection failure into an unchecked exception.
 */
package com.soltetor.core.common.kit;

import com.jfinal.config.Plugins;

import java.lang.reflect.Method;

/**
 * JFinal 运行时信息
 */
public class JFinalKit {

	/**
	 * 获取当前 JFinal 配置的插件
	 * <br>JFinal 把插件放在包内可见的 com.jfinal.core.Config 中，这里通过反射读取
	 */
	public static Plugins getPlugins() {
		try {
			Method method = Class.forName("com.jfinal.core.Config").getDeclaredMethod("getPlugins");
			method.setAccessible(true);
			// The method is static, so it is invoked with a null target.
			return (Plugins) method.invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
