/*
 * JFinal startup configuration for the web application. Constants come first and load
 * dbconfig.properties, whose values configPlugin later reads for the connection pool and flags.
 * Views are FreeMarker with fixed error pages, and a single route serves TestController.
 * configPlugin registers caching, a C3p0 pool feeding ActiveRecord with case-insensitive record
 * keys and table-to-model mappings, scheduled jobs from job.properties, SQL from XML, and Shiro
 * with authority.properties. Global interceptors and request handlers are added in a fixed order,
 * and after startup FreeMarker gets a plain number format plus the shiro and json shared tags.
 */
package config;

import com.soltetor.core.handler.BaseHrefHandler;
import com.soltetor.core.handler.UrlRewriterHandler;
import com.soltetor.core.interceptor.ShiroAutoLoginInterceptor;
import com.soltetor.core.interceptor.ShiroUrlInterceptor;
import com.soltetor.core.model.IndexRecord;
import com.soltetor.core.plugin.Cron4jPlugin;
import com.soltetor.core.plugin.shiro.SessionHandler;
import com.soltetor.core.plugin.shiro.ShiroInterceptor;
import com.soltetor.core.plugin.shiro.ShiroPlugin;
import com.soltetor.core.plugin.sqlinxml.SqlInXmlPlugin;
import com.soltetor.core.tags.json.JSONTags;
import com.soltetor.core.tags.shiro.ShiroTags;
import com.jfinal.config.Constants;
import com.jfinal.config.Handlers;
import com.jfinal.config.Interceptors;
import com.jfinal.config.JFinalConfig;
import com.jfinal.config.Plugins;
import com.jfinal.config.Routes;
import com.jfinal.kit.PathKit;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.CaseInsensitiveContainerFactory;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.c3p0.C3p0Plugin;
import com.jfinal.plugin.ehcache.EhCachePlugin;
import com.jfinal.render.FreeMarkerRender;
import com.jfinal.render.ViewType;
import com.jfinal.template.Engine;

import controller.TestController;
import model.CrmLog;
import model.CrmRes;
import model.CrmRole;
import model.CrmUser;
import model.ErpLog;
import model.ErpRes;
import model.ErpRole;
import model.ErpUser;
import model.QoodOrder;
import model.QoodServiceCardMap;
import model.QoodUser;
import model.ServiceCard;

import java.util.HashMap;
import java.util.Map;

/**
 * jfinal常规配置,系统启动的时候,最开始加载的就是这里的代码.
 */
public class SystemConfig extends JFinalConfig {

	/**
	 * Maps table name to model class; it is filled and consumed only inside configPlugin.
	 */
	private Map<String, Class<? extends Model<?>>> modelMap = new HashMap<>();

	@Override
	public void configConstant(Constants constants) {
		// This must load before any getProperty call. JFinal calls configConstant ahead of
		// configPlugin, which reads jdbcUrl, user, password and showSql from this file.
		loadPropertyFile("dbconfig.properties");
		// devMode falls back to false when the key is absent.
		constants.setDevMode(getPropertyToBoolean("devMode", false));
		constants.setViewType(ViewType.FREE_MARKER);
		constants.setError404View("/errpage/404.html");
		constants.setError500View("/errpage/500.html");
		constants.setError401View("/errpage/401.html");
		constants.setError403View("/errpage/403.html");
	}

	public void configEngine(Engine me) {
	}

	@Override
	public void configRoute(Routes routes) {
		// Relative view names, such as test.ftl in TestController, resolve under this directory.
		routes.setBaseViewPath("/WEB-INF/views");
		// This is the root controller key, so TestController's test method is served at /test.
		routes.add("/", TestController.class);
	}

	@Override
	public void configPlugin(Plugins plugins) {
		// 缓存
		plugins.add(new EhCachePlugin(PathKit.getRootClassPath().concat("/ehcache.xml")));
		// 数据源
		C3p0Plugin c3p0Plugin = new C3p0Plugin(getProperty("jdbcUrl"), getProperty("user"),
				getProperty("password").trim());
		plugins.add(c3p0Plugin);
		// ActiveRecord takes its connections from the C3p0 pool and is listed after it, so the
		// pool starts first.
		ActiveRecordPlugin arp = new ActiveRecordPlugin(c3p0Plugin);
		// The true argument lower-cases column names and makes attribute lookup case-insensitive,
		// so model code can use camelCase names such as createTime or iconUrl.
		arp.setContainerFactory(new CaseInsensitiveContainerFactory(true));
		// SQL logging stays off when showSql is missing.
		arp.setShowSql(getPropertyToBoolean("showSql", false));
		plugins.add(arp);
		// Keys are table names. addMapping without a key column relies on ActiveRecord's default
		// primary key id, and reusing a table name replaces the earlier model.
		modelMap.put("crm_user", CrmUser.class);
		modelMap.put("crm_role", CrmRole.class);
		modelMap.put("crm_res", CrmRes.class);
		modelMap.put("crm_log", CrmLog.class);
		modelMap.put("erp_user", ErpUser.class);
		modelMap.put("erp_role", ErpRole.class);
		modelMap.put("erp_res", ErpRes.class);
		modelMap.put("erp_log", ErpLog.class);
		modelMap.put("qood_user", QoodUser.class);
		modelMap.put("qood_order", QoodOrder.class);
		modelMap.put("qood_service_card_map", QoodServiceCardMap.class);
		modelMap.put("service_card", ServiceCard.class);
		modelMap.put("indexrecord", IndexRecord.class);
		for (Map.Entry<String, Class<? extends Model<?>>> entry : modelMap.entrySet()) {
			arp.addMapping(entry.getKey(), entry.getValue());
		}
		
		// 定时任务插件
		Cron4jPlugin cron4jPlugin = new Cron4jPlugin(PathKit.getRootClassPath().concat("/job.properties"));
		// Jobs are read from job.properties at the classpath root.
		plugins.add(cron4jPlugin);
		SqlInXmlPlugin sqlInXmlPlugin = new SqlInXmlPlugin();
		plugins.add(sqlInXmlPlugin);
		// The contents of authority.properties are handed to the Shiro plugin as Properties.
		plugins.add(new ShiroPlugin(loadPropertyFile("authority.properties")));
	}

	@Override
	public void configInterceptor(Interceptors interceptors) {
		// These global interceptors run around every action in the order added: auto-login, then
		// Shiro, then the URL check.
		interceptors.add(new ShiroAutoLoginInterceptor());
		interceptors.add(new ShiroInterceptor());
		interceptors.add(new ShiroUrlInterceptor());
	}

	@Override
	public void configHandler(Handlers handlers) {
		// Handlers run in list order, ahead of action routing.
		handlers.add(new BaseHrefHandler());
		handlers.add(new SessionHandler());
		// Routes the path Shiro's chain was matched on (m.example.cn/x becomes /m/x).
		handlers.add(new UrlRewriterHandler());
	}

	/**
	 * Runs once JFinal has started. The number pattern prints 1234567.5 as 1234567.5 instead of
	 * grouping digits, 2 as 2, and 0.5 as 0.5, with the 0 forcing a leading integer digit.
	 */
	@Override
	public void afterJFinalStart() {
		// 数字格式：不使用千分位
		FreeMarkerRender.getConfiguration().setNumberFormat("#0.#################");
		// Templates refer to these tag objects by the names shiro and json.
		FreeMarkerRender.getConfiguration().setSharedVariable("shiro", new ShiroTags());
		FreeMarkerRender.getConfiguration().setSharedVariable("json", new JSONTags());
	}

	@Override
	public void beforeJFinalStop() {
		// 这里可以关闭一些占用的资源
	}

}
