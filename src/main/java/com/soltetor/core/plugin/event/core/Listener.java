/*
 * Runtime-retained annotation for types that carries an execution order (default
 * Integer.MAX_VALUE) and an async flag (default false), both readable by reflection.
 */
package com.soltetor.core.plugin.event.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Listener {

	/**
	 * 执行顺序
	 */
	int order() default Integer.MAX_VALUE;
	
	/**
	 * 是否启用异步执行
	 */
	boolean enableAsync() default false;
	
}
