/*
 * Per-module settings holder filled by AuthorityBean from properties. It keeps a URL prefix string
 * and four raw model classes for users, resources, logs and roles. Each field stays null until its
 * matching key is read.
 */
package com.soltetor.core.plugin.shiro;

class ShiroModule {
	
	private String urlprefix;//admin
	private Class userModel;//UserModel
	private Class resModel;//ResModel
	private Class logModel;//LogModel
	private Class roleModel;//RoleModel
	
	public String getUrlprefix() {
		return urlprefix;
	}
	
	public void setUrlprefix(String urlprefix) {
		this.urlprefix = urlprefix;
	}
	
	public Class getUserModel() {
		return userModel;
	}
	
	public void setUserModel(Class userModel) {
		this.userModel = userModel;
	}
	
	public Class getResModel() {
		return resModel;
	}
	
	public void setResModel(Class resModel) {
		this.resModel = resModel;
	}
	
	public Class getLogModel() {
		return logModel;
	}
	
	public void setLogModel(Class logModel) {
		this.logModel = logModel;
	}
	
	public Class getRoleModel() {
		return roleModel;
	}
	
	public void setRoleModel(Class roleModel) {
		this.roleModel = roleModel;
	}
}
