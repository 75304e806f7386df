/*
 * Servlet that opens a long-lived comet channel. On GET it sends no-cache and keep-alive headers,
 * writes a script that calls cometCallback on the parent window with the request id, then makes
 * the request asynchronous. It registers the AsyncContext with Comet under that id, and Comet's
 * notifier thread later writes pushed messages to it. An inner listener removes the registration
 * when the context completes, times out or fails.
 */
package com.soltetor.core.plugin.webcomet;

import com.soltetor.core.config.BaseConfig;
import com.soltetor.core.util.SysUtils;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.AsyncContext;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet 3.0 异步请求监听器
 * <p>
 * Comet 通道。所有的 Servlet 通过此 Listener 通道向客户端输出异步数据。
 */
public class AsyncContextListener extends HttpServlet {

    private static final Log log = Log.getLog(AsyncContextListener.class);
    private static final long serialVersionUID = -260157400324419618L;

    /**
     * On completion, timeout or error, removes this request's entry from Comet. It passes its own
     * context, so a newer connection registered under the same id stays.
     */
    private class MyAsyncListener implements AsyncListener {

        private String requestId;

        private MyAsyncListener(String requestId) {
            this.requestId = requestId;
        }

        public void onComplete(AsyncEvent event) throws IOException {
            Comet.me().removeAsyncContext(requestId, event.getAsyncContext());
        }

        public void onTimeout(AsyncEvent event) throws IOException {
            Comet.me().removeAsyncContext(requestId, event.getAsyncContext());
        }

        public void onError(AsyncEvent event) throws IOException {
            Comet.me().removeAsyncContext(requestId, event.getAsyncContext());
        }

        public void onStartAsync(AsyncEvent event)
                throws IOException {
        }

    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        try {
            // no cache
            res.setHeader("Cache-Control", "private");
            res.setHeader("Pragma", "no-cache");
            // keep alive
            res.setHeader("Connection", "Keep-Alive");
            res.setHeader("Proxy-Connection", "Keep-Alive");

            res.setContentType("text/html;charset=UTF-8");
            req.setCharacterEncoding("UTF-8");

            // A client can keep its id across reconnects by passing requestId. A blank one gets a
            // fresh UUID, which the callback script reports to the page.
            String requestId = req.getParameter("requestId");
            if (StrKit.isBlank(requestId)) {
            	requestId = SysUtils.getUUID();
            }
            // The callback is written and flushed before async starts, so the client learns its id
            // even when async is not supported and the method returns early.
            PrintWriter writer = res.getWriter();
            writer.println("<!-- Comet is a programming technique that enables web servers to send data to the client without having any need for the client to request it. -->\n");
            writer.println(getCometCallbackJs(requestId));
            writer.flush();

            if (!req.isAsyncSupported()) {
                log.error("the servlet is not supported Async.");
                return;
            }

            // The context times out after 10 minutes (10 * 60 * 1000 ms). addAsyncContext
            // completes any older context held under the same id before the listener is attached.
            AsyncContext ac = req.startAsync();
            ac.setTimeout(10 * 60 * 1000);
            Comet.me().addAsyncContext(requestId, ac);
            ac.addListener(new MyAsyncListener(requestId));
        } catch (IOException ex) {
            log.error(ex.getMessage(), ex);
        }
    }

    /**
     * Builds the script that reports the id. The call sits in try/catch, so a parent page without
     * cometCallback raises no script error. In debug code mode the id is also printed to stdout.
     */
    private String getCometCallbackJs(String requestId) {
        if (BaseConfig.isDebugCodeModel()) {
            System.out.println("RequestID:" + requestId);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("<script type=\"text/javascript\">\n")
                .append("try{\n")
                .append("window.parent.cometCallback(\"")
                .append(escapeJs(requestId))
                .append("\");\n")
                .append("}catch(e){\n}")
                .append("</script>");
        return sb.toString();
    }

    /**
     * 转义为可安全放入 script 内 JS 字符串的形式，字符串的值保持不变
     */
    private static String escapeJs(String value) {
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    out.append("\\\\");
                    break;
                case '"':
                    out.append("\\\"");
                    break;
                case '\'':
                    out.append("\\'");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '<':
                    out.append("\\u003c");
                    break;
                case '>':
                    out.append("\\u003e");
                    break;
                case '&':
                    out.append("\\u0026");
                    break;
                case '\u2028':
                    out.append("\\u2028");
                    break;
                case '\u2029':
                    out.append("\\u2029");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
