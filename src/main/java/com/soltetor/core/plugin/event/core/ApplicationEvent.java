/*
 * Serves as the common abstract parent of application events, keeping the event source as
 * EventObject does.
 */
package com.soltetor.core.plugin.event.core;

import java.util.EventObject;

/**
 * 事件基类
 * <br>基于java.util.EventObject
 */
public abstract class ApplicationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source 事件源
	 */
	public ApplicationEvent(Object source) {
		super(source);
	}
}
