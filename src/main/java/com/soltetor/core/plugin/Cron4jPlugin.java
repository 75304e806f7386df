/*
 * Reads a properties file at startup and registers each enabled task with JFinal's own cron
 * scheduler. Stop is handed to that scheduler.
 */
package com.soltetor.core.plugin;

import com.jfinal.kit.Prop;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.IPlugin;

import java.io.File;

/**
 * 定时任务插件，读取绝对路径下的配置文件，交由 JFinal 的 Cron4jPlugin 调度
 * <br>配置示例：
 * <pre>
 * cron4j=task1,task2
 * task1.cron=* * * * *
 * task1.class=com.xxx.Task1（实现 Runnable）
 * task1.enable=true（默认 true）
 * </pre>
 */
public class Cron4jPlugin implements IPlugin {

	private String configPath;
	private com.jfinal.plugin.cron4j.Cron4jPlugin cron4jPlugin;

	/**
	 * @param configPath 配置文件的绝对路径
	 */
	public Cron4jPlugin(String configPath) {
		this.configPath = configPath;
	}

	@Override
	public boolean start() {
		Prop prop = new Prop(new File(configPath));
		cron4jPlugin = new com.jfinal.plugin.cron4j.Cron4jPlugin();
		// An empty or missing "cron4j" value splits into one blank name, which is skipped.
		for (String name : prop.get("cron4j", "").split(",")) {
			name = name.trim();
			// A task runs unless its enable key is set to false.
			if (StrKit.isBlank(name) || !prop.getBoolean(name + ".enable", true)) {
				continue;
			}
			try {
				// The class needs a public no-argument constructor and must implement Runnable.
				// Any failure stops start with a RuntimeException.
				Runnable task = (Runnable) Class.forName(prop.get(name + ".class").trim()).newInstance();
				cron4jPlugin.addTask(prop.get(name + ".cron").trim(), task);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cron4jPlugin.start();
	}

	@Override
	public boolean stop() {
		// This must follow start, because cron4jPlugin stays null until start runs.
		return cron4jPlugin.stop();
	}
}
