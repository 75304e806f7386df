package com.soltetor.core.tags.shiro;

import freemarker.template.SimpleHash;

public class ShiroTags extends SimpleHash {

    /**
     * Directive names used in templates: hasPermission and lacksPermission.
     */
    public ShiroTags() {
        this.put("hasPermission", new HasPermissionTag());
        this.put("lacksPermission", new LacksPermissionTag());
    }

}
