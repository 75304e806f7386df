package com.soltetor.core.plugin.webcomet;

import com.jfinal.plugin.IPlugin;

public class WebCometPlugin implements IPlugin {

	/**
	 * start launches the notifier thread; stop interrupts it, so it ends.
	 */
	@Override
	public boolean start() {
		Comet.me().init();
		
		return true;
	}

	@Override
	public boolean stop() {
        Comet.me().destroy();
		return true;
	}

}
