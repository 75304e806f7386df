/*
 * Immutable record of the signed-in user's id, login name and module. The realm builds it at
 * login, and authorization later reads it back.
 */
package com.soltetor.core.plugin.shiro;

import java.io.Serializable;

/**
 * 登录用户, 作为Shiro的principal; 记住我(remember-me)时会被序列化保存
 */
public class LoginUser implements Serializable {
	
	/**
	 * A fixed version id keeps serialized remember-me data readable while the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private Long id;
	
	private String userName;
	
	/**
	 * 所属模块名, 对应authority.properties中的模块
	 */
	private String module;
	
	public LoginUser(Long id, String userName, String module) {
		this.id = id;
		this.userName = userName;
		this.module = module;
	}

	public Long getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public String getModule() {
		return module;
	}
}
