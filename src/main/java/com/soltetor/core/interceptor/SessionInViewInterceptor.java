/*
 * Puts the controller's session into the request attribute session after the action runs, so
 * templates rendered afterwards can read session values.
 */
package com.soltetor.core.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import javax.servlet.http.HttpServletRequest;

public class SessionInViewInterceptor implements Interceptor {

    public SessionInViewInterceptor() {
    }

    public void intercept(Invocation invocation) {
        invocation.invoke();

        HttpServletRequest request = invocation.getController().getRequest();

        request.setAttribute("session", invocation.getController().getSession());

    }
}
