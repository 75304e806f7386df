/*
 * Puts the current HttpServletRequest into the request attribute request after the action runs, so
 * the view rendered afterwards can refer to it.
 */
package com.soltetor.core.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import javax.servlet.http.HttpServletRequest;

public class RequestInViewInterceptor implements Interceptor {
    public RequestInViewInterceptor() {
    }

    public void intercept(Invocation invocation) {
        invocation.invoke();

        HttpServletRequest request = invocation.getController().getRequest();
        request.setAttribute("request", request);

    }
}
