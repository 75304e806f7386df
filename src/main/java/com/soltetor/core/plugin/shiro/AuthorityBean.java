/*
 * Parses authority properties into one ShiroModule per module name, taken as the text before the
 * first dot in each key. Each module records a URL prefix and the user, resource, log and role
 * model classes. Lookups then map a module plus a base model class to its configured class, or a
 * model instance back to its module name. A model class name that cannot be loaded aborts
 * construction with a RuntimeException.
 */
package com.soltetor.core.plugin.shiro;

import com.soltetor.core.model.LogModel;
import com.soltetor.core.model.ResModel;
import com.soltetor.core.model.RoleModel;
import com.soltetor.core.model.UserModel;
import com.jfinal.plugin.activerecord.Model;

import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 权限配置文件承载信息
 */
public class AuthorityBean {
	
	private ConcurrentMap<String, ShiroModule> shiroModuleMap = new ConcurrentHashMap<String, ShiroModule>(); 
	
	private final String URL_PREFIX = "urlprefix";
	private final String USER_MODEL = "usermodel";
	private final String RES_MODEL = "resmodel";
	private final String LOG_MODEL = "logmodel";
	private final String ROLE_MODEL = "rolemodel";
	
	AuthorityBean(Properties config) {
		try {
			Set<Map.Entry<Object, Object>> entrySet = config.entrySet();
			for (Map.Entry<Object, Object> e : entrySet) {
				String key = e.getKey().toString().trim();
				
				int i = key.indexOf(".");
				// Keys without a dot are ignored. A key with a dot but an unrecognised suffix
				// still creates an empty module.
				if(i == -1) continue;
				
				String module = key.substring(0, i);
				
				ShiroModule shiroModule = shiroModuleMap.get(module);
				if(shiroModule == null) {
					shiroModule = new ShiroModule();
					shiroModuleMap.put(module, shiroModule);
				}
				
				// Matched by suffix, so "admin.urlprefix" sets the prefix of module "admin".
				if(key.endsWith(URL_PREFIX)) {
					shiroModule.setUrlprefix(config.getProperty(key));
				
				} else if(key.endsWith(USER_MODEL)) {
					shiroModule.setUserModel(Class.forName(config.getProperty(key)));
				
				} else if(key.endsWith(RES_MODEL)) {
					shiroModule.setResModel(Class.forName(config.getProperty(key)));
				
				} else if(key.endsWith(LOG_MODEL)) {
					shiroModule.setLogModel(Class.forName(config.getProperty(key)));
				
				} else if(key.endsWith(ROLE_MODEL)) {
					shiroModule.setRoleModel(Class.forName(config.getProperty(key)));
				}
			}
			
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the module names, as the live key set of the map, not the configured urlprefix
	 * values.
	 */
	public Set<String> getUrlprefixs() {
		return this.shiroModuleMap.keySet();
	}
	
	/**
	 * 通过输入的model, 返回配置对的model
	 * @param module
	 * @param model
	 * @return
	 */
	public <T> Class<T> getClassByModel(String module, Class<T> model) {
		ShiroModule shiroModule = shiroModuleMap.get(module);
		
		if(shiroModule == null) {
			return null;
		}else {
			// Compares exact class names, so only the four base classes match; passing a subclass
			// falls through to null.
			if(model.getName().equals(UserModel.class.getName())) {
				return shiroModule.getUserModel();
				
			}else if(model.getName().equals(ResModel.class.getName())){
				return shiroModule.getResModel();
				
			}else if(model.getName().equals(LogModel.class.getName())) {
				return shiroModule.getLogModel();
				
			}else if(model.getName().equals(RoleModel.class.getName())) {
				return shiroModule.getRoleModel();
			}
		}
		return null;
	}
	
	/**
	 * 通过model实例,返回其所属的模块名
	 * @param model
	 * @return
	 */
	public String getModuleByModel(Model model) {
		Set<Map.Entry<String, ShiroModule>> moduleSet = shiroModuleMap.entrySet();
		
		for (Map.Entry<String, ShiroModule> e : moduleSet) {
			String moduleName = e.getKey();
			ShiroModule module = e.getValue();
			
			// Each module checked needs all four model classes set, since an unset one is null and
			// throws NullPointerException here. The first matching module in the map's iteration
			// order wins.
			if(module.getLogModel().isInstance(model) || module.getResModel().isInstance(model)
					|| module.getRoleModel().isInstance(model) || module.getUserModel().isInstance(model)) {
				return moduleName;
			}
		}
		
		return null;
	}
}
