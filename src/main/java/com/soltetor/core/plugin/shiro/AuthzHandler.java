package com.soltetor.core.plugin.shiro;

import org.apache.shiro.authz.AuthorizationException;

/**
 * 权限校验处理接口
 */
interface AuthzHandler {

    /**
     * Ensures the current subject is authorized.
     *
     * @throws AuthorizationException if the current subject does not meet the requirements.
     */
    void assertAuthorized() throws AuthorizationException;
}
