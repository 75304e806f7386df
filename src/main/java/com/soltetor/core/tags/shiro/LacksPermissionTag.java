/*
 * Shows the tag body only when the current subject lacks the given permission.
 */
package com.soltetor.core.tags.shiro;

import com.jagregory.shiro.freemarker.PermissionTag;

/**
 * <p>
 * 验证权限TAG，用户没有某权限
 * </p>
 */
public class LacksPermissionTag extends PermissionTag {

    @Override
    protected boolean showTagBody(String p) {
        return !isPermitted(p);
    }

}
