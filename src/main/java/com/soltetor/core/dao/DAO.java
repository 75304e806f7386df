/*
 * Returns one shared instance of a JFinal model class to use for queries, cached per class in a
 * concurrent map.
 */
package com.soltetor.core.dao;

import com.soltetor.core.config.BaseConfig;
import com.jfinal.log.Log;
import com.jfinal.plugin.activerecord.Model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DAO {
	private static final Log log = Log.getLog(DAO.class);
	private static final Map<Class, Object> models = new ConcurrentHashMap<Class, Object>();
	@SuppressWarnings({ "unchecked" })
	public static <T extends Model> T get(Class<T> clazz) {
		Object model = null;
		boolean devModel = BaseConfig.isDebugCodeModel();
		// In debug-code mode a new instance is built on every call and replaces the cached one;
		// otherwise only the first call per class builds it. If building fails, the error is
		// logged and null is returned.
		if (devModel || (model=models.get(clazz))==null) {
			try {
				model = clazz.newInstance();
				models.put(clazz, model);
			} catch (Exception ex) { log.error(ex.getMessage(), ex);}
		}

		return (T)model;
	}
}
