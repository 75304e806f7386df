package com.soltetor.core.plugin.event.core;

import java.util.EventListener;

/**
 * 监听接口
 * <br>基于java.util.EventListener接口
 */
public interface ApplicationListener<E extends ApplicationEvent> extends EventListener {

	/**
	 * 接收事件信息
	 */
	void onApplicationEvent(E e);
}
