package config;

import com.jfinal.config.Routes;

/**
 * SystemConfig with the routes of the tests' own controllers added.
 */
public class TestConfig extends SystemConfig {

	@Override
	public void configRoute(Routes routes) {
		super.configRoute(routes);
	}
}
