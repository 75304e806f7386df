/*
 * Base JFinal configuration that picks a production or development properties file and builds a
 * settings bean of the subclass's generic type from it. getJFinalConfig returns the last
 * constructed instance. getConfigBean returns the bean of the instance whose loadProp ran last, so
 * loadProp must run before getConfigBean is called.
 */
package com.soltetor.core.config;

import com.soltetor.core.util.ClassUtils;
import com.jfinal.config.JFinalConfig;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.Prop;
import com.jfinal.kit.PropKit;

import java.io.File;
import java.lang.reflect.Constructor;

public abstract class BaseConfig<CfgBean extends ConfigBean> extends JFinalConfig {
	{
		_config = this;
	}

	private static BaseConfig _config;

	private static boolean isDebugCore = true;
	private String configFileName;
	private CfgBean bean;
	private static BaseConfig me;

	/**
	 * 配置文件选择
	 *
	 * @param pro  用于Core Jar包发布部署
	 * @param dev 用于开发测试使用
	 */
	protected void loadProp(String pro, String dev) {
		me = this;
		File proFile = new File(PathKit.getRootClassPath(), pro);
		Prop prop;
		// A pro file under the class root wins and turns debug off; otherwise dev is loaded
		// through PropKit.use.
		if (proFile.exists()) {//用于生产环境使用
			prop = PropKit.use(proFile);
			isDebugCore = false;
			configFileName = pro;
		} else {
			prop = PropKit.use(dev);//用于开发调试
			isDebugCore = true;
			configFileName = dev;
		}
		Class<CfgBean> cfgClass = (Class<CfgBean>) ClassUtils.getGenericType(this.getClass(), 0);
		if (cfgClass == null || !ConfigBean.class.isAssignableFrom(cfgClass)) {
			return;
		}
		try {
			Constructor<CfgBean> constructor = cfgClass.getDeclaredConstructor();
			// The bean's no-arg constructor may be protected, so access is opened just for this
			// call. Any failure is printed and leaves bean unset.
			constructor.setAccessible(true);
			bean = constructor.newInstance();
			constructor.setAccessible(false);
			bean.init(prop.getProperties(), configFileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * DEBUG 模式
	 *
	 * @return
	 */
	public static boolean isDebugCodeModel() {
		return isDebugCore;
	}

	/**
	 * 返回配置文件名
	 *
	 * @return
	 */
	protected String getConfigFileName() {
		return this.configFileName;
	}

	public static <T> T getConfigBean() {
		return (T) me.bean;
	}

	public static BaseConfig getJFinalConfig() {
		return _config;
	}
}
