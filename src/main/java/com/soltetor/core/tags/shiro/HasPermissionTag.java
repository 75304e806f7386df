/*
 * Shows the tag body only when the current subject has the given permission.
 */
package com.soltetor.core.tags.shiro;

import com.jagregory.shiro.freemarker.PermissionTag;

/**
 * <p>
 * 验证权限TAB。 用户具有某权限
 * </p>
 */
public class HasPermissionTag extends PermissionTag {

    @Override
    protected boolean showTagBody(String p) {
        return isPermitted(p);
    }
}
