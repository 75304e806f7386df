package config;

import com.jfinal.config.Routes;

/**
 * SystemConfig with the routes of the tests' own controllers added.
 */
public class TestConfig extends SystemConfig {

	@Override
	public void configRoute(Routes routes) {
		super.configRoute(routes);
		routes.add("/crm/e_u", com.soltetor.core.interceptor.ShiroUrlInterceptorTest.Crm.class);
		routes.add("/e_authz", com.soltetor.core.plugin.shiro.ShiroInterceptorTest.Authz.class);
		routes.add("/e_h", com.soltetor.core.handler.HandlerTest.H.class);
		routes.add("/m/e_h", com.soltetor.core.handler.HandlerTest.H.class);
	}
}
