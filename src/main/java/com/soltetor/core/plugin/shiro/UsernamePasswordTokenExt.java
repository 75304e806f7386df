/*
 * Shiro username/password token that also carries a module name and an optional user id. It
 * reports a LoginUser built from the id, username and module as its principal, instead of the
 * plain username.
 */
package com.soltetor.core.plugin.shiro;

import org.apache.shiro.authc.UsernamePasswordToken;

public class UsernamePasswordTokenExt extends UsernamePasswordToken {
	
	private String module;
	
	private Long id;
	
	private UsernamePasswordTokenExt(String userName, String password) { }
	
	public UsernamePasswordTokenExt(String userName, String password, String module) {
		super(userName, password);
		this.module = module;
	}
	
	public UsernamePasswordTokenExt(Long id, String userName, String password, String module) {
		super(userName, password);
		this.id = id;
		this.module = module;
	}
	
	/**
	 * Builds a new LoginUser on every call; the id is null when the three-argument constructor was
	 * used.
	 */
	public Object getPrincipal() {
		return new LoginUser(getId(), this.getUsername(), this.module);
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
