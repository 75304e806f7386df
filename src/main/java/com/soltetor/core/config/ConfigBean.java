/*
 * Settings object filled from a properties map by BeanUtils.propertyToBean. reload re-reads the
 * same file. init is package-private and records the file name that reload later needs.
 */
package com.soltetor.core.config;

import com.soltetor.core.base.Converter;
import com.soltetor.core.util.BeanUtils;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.Prop;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public abstract class ConfigBean {

	protected ConfigBean() {

	}

	private String configFileName;

	private String getConfigFileName() {
		return this.configFileName;
	}

	/**
	 * 重新装载配置文件中的属性
	 */
	public final void reload(){
		String cname = getConfigFileName();
		// Without a prior init there is no file name, and reload does nothing.
		if (cname == null) {
			return;
		}
		// The file is always re-read from the class root by name, in UTF-8 as loadProp read it.
		File configFile = new File(PathKit.getRootClassPath(), cname);
		Map prop = new Prop(configFile).getProperties();
		init(prop, cname);
	}

	void init(Map prop, String configName) {
		this.configFileName = configName;
		BeanUtils.propertyToBean(this, prop, new Converter<String, String>() {
			@Override
			public String convert(String orzStr) {
				// Dotted keys become camelCase field names: Db.max.pool maps to dbMaxPool, and a
				// key without dots is only uncapitalized.
				String[] sp = orzStr.split("\\.");
				StringBuffer fieldName = new StringBuffer();
				for (String s : sp) {
					if (fieldName.length() == 0) {
						fieldName.append(StringUtils.uncapitalize(s));
					} else {
						fieldName.append(StringUtils.capitalize(s));
					}
				}
				return fieldName.toString();
			}
		});
	}
}
