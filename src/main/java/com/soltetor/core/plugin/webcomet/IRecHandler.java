package com.soltetor.core.plugin.webcomet;

import java.io.IOException;

import javax.servlet.AsyncContext;

/**
 * Called on the single notifier thread for each target context. A thrown exception removes that
 * context from Comet.
 */
public interface IRecHandler{
    /**
     * 具体实现可以把C-S的交换数据写到acWriter中
     * @param ac AsyncContext
     * @param msg AsyncMessage：收到的消息
     * @throws java.io.IOException
     */
	public void comet(AsyncContext ac, AsyncMessage msg) throws IOException;
}
