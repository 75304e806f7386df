package com.soltetor.core.plugin.sqlinxml;

import com.jfinal.plugin.IPlugin;

/**
 * 加载 classes/sql 目录下 xml 文件中的 sql，参见 SqlKit
 */
public class SqlInXmlPlugin implements IPlugin {

	@Override
	public boolean start() {
		SqlKit.init();
		return true;
	}

	@Override
	public boolean stop() {
		SqlKit.clearSqlMap();
		return true;
	}
}
