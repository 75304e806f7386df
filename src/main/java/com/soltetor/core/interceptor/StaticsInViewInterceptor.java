/*
 * Puts FreeMarker's static models into the request attribute statics after the action runs, so
 * templates can call static class members.
 */
package com.soltetor.core.interceptor;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import freemarker.ext.beans.BeansWrapper;

import javax.servlet.http.HttpServletRequest;

public class StaticsInViewInterceptor implements Interceptor {

    public StaticsInViewInterceptor() {
    }

    public void intercept(Invocation invocation) {
        invocation.invoke();

        HttpServletRequest request = invocation.getController().getRequest();

        request.setAttribute("statics", BeansWrapper.getDefaultInstance().getStaticModels());

    }
}
