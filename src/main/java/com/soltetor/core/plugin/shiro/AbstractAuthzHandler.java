/*
 * Base for authorization handlers, supplying the current Shiro Subject from SecurityUtils on each
 * call.
 */
package com.soltetor.core.plugin.shiro;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

abstract class AbstractAuthzHandler implements AuthzHandler {

	protected Subject getSubject() {
		return SecurityUtils.getSubject();
	}
}
