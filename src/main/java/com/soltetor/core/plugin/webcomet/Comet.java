/*
 * Holds the open comet connections by request id and pushes queued messages to them from one
 * background thread. pushMessage only enqueues. The notifier thread, started by init and stopped
 * by destroy, takes each message and sends it to one context when the message carries a request
 * id, or to every registered context when the id is null. A handler on the message does the
 * writing; without one, the message text is printed as a line. A context whose write fails is
 * dropped from the map.
 */
package com.soltetor.core.plugin.webcomet;

import com.soltetor.core.config.BaseConfig;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.servlet.AsyncContext;

import org.apache.log4j.Logger;

public class Comet {
	private final static Logger log = Logger.getLogger(Comet.class);
	private static Comet comet;
	private Comet() {
    	MESSAGE_QUEUE = new LinkedBlockingQueue<AsyncMessage>();
	}
	
	public static Comet me() {
		if (comet == null) {
			comet = new Comet();
		}
		
		return comet;
	}
	
	private ConcurrentMap<String, AsyncContext> asyncContextMap = new ConcurrentHashMap<String, AsyncContext>();
	private NotifierRunnable notifierRunnable = new NotifierRunnable();
	private Thread notifierThread;
	/**
	 * The queue is static but assigned in the constructor, so it exists once me() has been called.
	 */
	private static BlockingQueue<AsyncMessage> MESSAGE_QUEUE;
    
	/**
	 * 将消息放入队列，由推送线程推送<br>
	 * 约定：非通知消息 requestId = null
	 * 		 通知消息    requestId = requestId
	 * 
	 * @param msg 需要推送的消息
	 */
	public void pushMessage(AsyncMessage msg) throws IOException{
		// A null message is ignored. In debug code mode the push time is stamped here, and stamped
		// again when sent through a handler.
		if (msg == null) {
			return;
		}
		if (BaseConfig.isDebugCodeModel()) {
			msg.setPushTime(new Date());
		}
		// The queue has no bound, so put does not wait for room. An interrupt or other failure is
		// rethrown as an IOException carrying the original cause.
		try {
			MESSAGE_QUEUE.put(msg);
		} catch (Exception ex) {
		    IOException t = new IOException();
		    t.initCause(ex);
		    throw t;
		}
	}
	
    /**
     * Removes whatever context the id maps to. A null id returns null, because ConcurrentHashMap
     * rejects null keys.
     */
    public AsyncContext removeAsyncContext(String requestId) {
    	if (requestId == null) {
    		return null;
    	}
        return asyncContextMap.remove(requestId);
    }
    
    /**
     * Removes the entry only while it still holds this context, so a newer context under the same
     * id stays.
     */
    public boolean removeAsyncContext(String requestId, AsyncContext context) {
    	return requestId != null && asyncContextMap.remove(requestId, context);
    }
    
    public AsyncContext addAsyncContext(String requestId, AsyncContext context) {
        AsyncContext old = asyncContextMap.put(requestId, context);
        // The replaced context can no longer be reached, so it is completed instead of staying open.
        if (old != null && old != context) {
        	old.complete();
        }
        return old;
    }
    
    private class NotifierRunnable implements Runnable {
    	volatile boolean done = false;
        @Override
        public void run() {
            while (!done) {
                AsyncMessage message = null;
                try {
	                message = MESSAGE_QUEUE.take();
	    			IRecHandler handler = message.getRecHandler();
                    String requestId = message.getRequestId();
                    // Both branches copy contexts into a new list, so map changes made while
                    // sending do not affect this round.
                    List<AsyncContext> acs = null;
                    if (requestId == null) {
                    	acs = new ArrayList<AsyncContext>(asyncContextMap.values());
                    } else {
                    	AsyncContext context = asyncContextMap.get(requestId);
                    	if (context != null) {
                    		acs = new ArrayList<AsyncContext>();
                    		acs.add(context);
                    	}                 	
                    }
                    
                    // A message with no matching context is dropped, not kept for later.
                    if (acs == null || acs.isEmpty()) {
                    	continue;
                    }

                	if (handler != null) {
                		if (BaseConfig.isDebugCodeModel()) {
                			message.setPushTime(new Date());
                    	}
                		
                		for(AsyncContext ac : acs) {
                			try {
                				handler.comet(ac, message);
                			} catch(Exception ex) {
                				log.error("AsyncContext write failure.", ex);
                				// values().remove drops the first entry holding this context,
                				// whatever its id.
                				asyncContextMap.values().remove(ac);
                			}
                		}
                		
                	} else {
                		for(AsyncContext ac : acs) {
                			try {
                				PrintWriter acWriter = ac.getResponse().getWriter();
                		        acWriter.println(message.getMsg());
                		        acWriter.flush();
                		        // PrintWriter keeps write failures to itself: a closed client shows as checkError.
                		        if (acWriter.checkError()) {
                		        	throw new IOException("AsyncContext closed.");
                		        }
                			} catch (Exception ex) {
                				log.error("AsyncContext write failure.", ex);
                				asyncContextMap.values().remove(ac);
                			}
                		}

                	}
                	                    
                } catch (InterruptedException iex) {
                    // An interrupt, such as the one destroy sends, sets done and ends the loop.
                    done = true;
                    log.error("AsyncMessageListenerThread interrupted.", iex);
                } 
            }
        }
        
        public synchronized void setDone(boolean done) {
        	this.done = done;
        }
    }
    
    void init() {
        // Each start gets a fresh runnable, so the done flag of a stopped thread does not end it.
        notifierRunnable = new NotifierRunnable();
        notifierThread = new Thread(notifierRunnable, "AsyncMessageListenerThread");
        notifierThread.start();
    }
    
    void destroy() {
    	// The interrupt wakes a thread blocked in take, so it ends without waiting for a message.
    	notifierRunnable.setDone(true);
    	notifierThread.interrupt();
    }
}
