package com.soltetor.core.plugin.webcomet;

import com.jfinal.plugin.IPlugin;

public class WebCometPlugin implements IPlugin {

	/**
	 * start launches the notifier thread; stop only asks it to end.
	 */
	@Override
	public boolean start() {
		Comet.me().init();
		
		return true;
	}

	@Override
	public boolean stop() {
        Comet.me().destory();
		return true;
	}

}
