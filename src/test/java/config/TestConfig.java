/*
 * Extends SystemConfig so the test server runs the app's own routes plus routes for controllers
 * defined inside tests, each at the path its test requests.
 */
package config;

import com.jfinal.config.Routes;

/**
 * SystemConfig with the routes of the tests' own controllers added.
 */
public class TestConfig extends SystemConfig {

	@Override
	public void configRoute(Routes routes) {
		// The app's routes are added first. Several test paths below reuse its prefixes, such as
		// /crm and /erp, so the app's login and URL checks apply to them as well.
		super.configRoute(routes);
		routes.add("/crm/e_u", com.soltetor.core.interceptor.ShiroUrlInterceptorTest.Crm.class);
		routes.add("/erp/e_u", model.ErpModelsTest.Erp.class);
		routes.add("/e_authz", com.soltetor.core.plugin.shiro.ShiroInterceptorTest.Authz.class);
		routes.add("/e_h", com.soltetor.core.handler.HandlerTest.H.class);
		// The same controller serves both /e_h and /m/e_h.
		routes.add("/m/e_h", com.soltetor.core.handler.HandlerTest.H.class);
		routes.add("/f/inview", com.soltetor.core.interceptor.InViewInterceptorsTest.C.class);
		routes.add("/f/ver/item", com.soltetor.core.interceptor.ver.ItemController.class);
		routes.add("/f/ver/v1_2/item", com.soltetor.core.interceptor.ver.v1_2.ItemController.class);
		routes.add("/f/ver/v2_0/item", com.soltetor.core.interceptor.ver.v2_0.ItemController.class);
		routes.add("/f/ajax", com.soltetor.core.validator.AjaxValidatorTest.C.class);
		routes.add("/f/step", com.soltetor.core.validator.StepValidatorTest.C.class);
		routes.add("/f/stepbare", com.soltetor.core.validator.StepValidatorTest.Bare.class);
		routes.add("/f/base", com.soltetor.core.controller.BaseControllerTest.B.class);
		routes.add("/f/pool", com.soltetor.core.util.ReqObjPoolKitTest.P.class);
		routes.add("/g_json", com.soltetor.core.tags.json.JSONTagsTest.Ctl.class);
		// The third argument is the base path for views, so this controller's views are looked up
		// under /g.
		routes.add("/g_shiro", com.soltetor.core.tags.shiro.ShiroTagsTest.Ctl.class, "/g");
	}
}
