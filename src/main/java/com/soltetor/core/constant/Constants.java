package com.soltetor.core.constant;

/**
 * 系统级别的常量
 */
public class Constants {

    /**
     * 系统级别的超级管理员，具备系统级别的全部权限
     */
    public static final String SUPER_MANAGER_NAME = "admin";

    /**
     * 系统级别的超级管理员，具备系统级别的全部权限
     */
    public static final String SUPER_MANAGER_BUSINESS_NAME = "admin";

}
