package config;

import com.jfinal.config.Routes;

/**
 * SystemConfig with the routes of the tests' own controllers added.
 */
public class TestConfig extends SystemConfig {

	@Override
	public void configRoute(Routes routes) {
		super.configRoute(routes);
		routes.add("/g_json", com.soltetor.core.tags.json.JSONTagsTest.Ctl.class);
		routes.add("/g_shiro", com.soltetor.core.tags.shiro.ShiroTagsTest.Ctl.class, "/g");
	}
}
