/*
 * Runs around each action and checks the Shiro authorization annotations on it before the action
 * can run. It maps the five Shiro annotation types to shared Shiro handlers and wraps each
 * annotation found in an AuthzHandler. It asserts all of them against the current subject, then
 * either invokes the action or renders an error status.
 */
package com.soltetor.core.plugin.shiro;

import com.jfinal.aop.Interceptor;
import com.jfinal.aop.Invocation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.AuthorizationException;
import org.apache.shiro.authz.UnauthenticatedException;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresGuest;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.apache.shiro.authz.annotation.RequiresUser;
import org.apache.shiro.authz.aop.AuthenticatedAnnotationHandler;
import org.apache.shiro.authz.aop.AuthorizingAnnotationHandler;
import org.apache.shiro.authz.aop.GuestAnnotationHandler;
import org.apache.shiro.authz.aop.PermissionAnnotationHandler;
import org.apache.shiro.authz.aop.RoleAnnotationHandler;
import org.apache.shiro.authz.aop.UserAnnotationHandler;

/**
 * 按Shiro注解校验action的权限: 方法上的注解优先, 方法上没有时取controller类上的注解.
 * 标注了@ClearShiro的方法不校验. 未登录返回401, 没有角色或权限返回403.
 */
public class ShiroInterceptor implements Interceptor {
	
	/**
	 * Shiro's handlers are stateless, so one instance per annotation type is shared.
	 */
	private static final Map<Class<? extends Annotation>, AuthorizingAnnotationHandler> annotationHandlers = new HashMap<Class<? extends Annotation>, AuthorizingAnnotationHandler>();
	
	static {
		// Only these five annotation types are checked. Any other annotation is ignored.
		annotationHandlers.put(RequiresPermissions.class, new PermissionAnnotationHandler());
		annotationHandlers.put(RequiresRoles.class, new RoleAnnotationHandler());
		annotationHandlers.put(RequiresAuthentication.class, new AuthenticatedAnnotationHandler());
		annotationHandlers.put(RequiresUser.class, new UserAnnotationHandler());
		annotationHandlers.put(RequiresGuest.class, new GuestAnnotationHandler());
	}
	
	@Override
	public void intercept(Invocation inv) {
		Method method = inv.getMethod();
		// ClearShiro is checked only on the method, so putting it on the controller class has no
		// effect here.
		if (method.isAnnotationPresent(ClearShiro.class)) {
			inv.invoke();
			return;
		}
		
		List<AuthzHandler> authzHandlers = getAuthzHandlers(method.getAnnotations());
		if (authzHandlers.isEmpty()) {
			// The class annotations apply only when the method has none of the five types. A
			// method annotation therefore replaces the class rules instead of adding to them.
			authzHandlers = getAuthzHandlers(inv.getController().getClass().getAnnotations());
		}
		
		try {
			// Every handler must pass. The first failure stops the loop and skips the action.
			for (AuthzHandler authzHandler : authzHandlers) {
				authzHandler.assertAuthorized();
			}
		} catch (UnauthenticatedException e) {
			// UnauthenticatedException is an AuthorizationException, so it has to be caught first.
			inv.getController().renderError(401);
			return;
		} catch (AuthorizationException e) {
			inv.getController().renderError(403);
			return;
		}
		// The action runs only when there are no checks or every check has passed.
		inv.invoke();
	}
	
	/**
	 * One handler per Shiro annotation, in the order the annotations are returned; other
	 * annotations are ignored.
	 */
	private List<AuthzHandler> getAuthzHandlers(Annotation[] annotations) {
		List<AuthzHandler> authzHandlers = new ArrayList<AuthzHandler>();
		for (Annotation annotation : annotations) {
			AuthorizingAnnotationHandler handler = annotationHandlers.get(annotation.annotationType());
			if (handler != null) {
				// Each call creates a new lightweight wrapper, while the underlying handler
				// instance is shared.
				authzHandlers.add(new AnnotationAuthzHandler(handler, annotation));
			}
		}
		return authzHandlers;
	}
	
	/**
	 * Asserts one annotation through Shiro's handler for it, against the current subject.
	 */
	private static class AnnotationAuthzHandler extends AbstractAuthzHandler {
		
		private final AuthorizingAnnotationHandler handler;
		
		private final Annotation annotation;
		
		AnnotationAuthzHandler(AuthorizingAnnotationHandler handler, Annotation annotation) {
			this.handler = handler;
			this.annotation = annotation;
		}
		
		@Override
		public void assertAuthorized() throws AuthorizationException {
			// Shiro's handler reads the annotation's values, such as the permission strings or the
			// logical AND/OR, and throws when the subject does not satisfy them.
			handler.assertAuthorized(annotation);
		}
	}
}
