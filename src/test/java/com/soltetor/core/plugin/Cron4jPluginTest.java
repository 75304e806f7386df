/*
 * Writes job properties to temporary files and starts Cron4jPlugin on them. It then inspects the
 * wrapped JFinal plugin by reflection to check which tasks are scheduled and that a task can be
 * launched at once. It also checks that stop ends the scheduler and that an unknown class fails at
 * start.
 */
package com.soltetor.core.plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import it.sauronsoftware.cron4j.Scheduler;
import it.sauronsoftware.cron4j.TaskCollector;
import it.sauronsoftware.cron4j.TaskTable;

import org.junit.Test;

/**
 * Cron4jPlugin 按 job.properties 调度；cron 最小周期一分钟，所以反射看 JFinal 插件里的调度器。
 */
public class Cron4jPluginTest {

	public static class CTask implements Runnable {
		/**
		 * Counted down on the first run, so the test can wait for the launch.
		 */
		static final CountDownLatch RAN = new CountDownLatch(1);

		public void run() {
			RAN.countDown();
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's exact class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Cron4jPlugin plugin(String props) throws Exception {
		File f = File.createTempFile("c_job", ".properties");
		f.deleteOnExit();
		Files.write(f.toPath(), props.getBytes());
		return new Cron4jPlugin(f.getPath());
	}

	/** JFinal 插件里每个任务一个 TaskInfo，各有调度器 */
	private static List<?> taskInfos(Cron4jPlugin plugin) throws Exception {
		return (List<?>) field(field(plugin, "cron4jPlugin"), "taskInfoList");
	}

	@Test
	public void listedTaskRunsWhileStarted() throws Exception {
		String task = CTask.class.getName();
		// Both tasks are listed, but c_t2.enable=false, so only c_t1 should get a TaskInfo.
		Cron4jPlugin plugin = plugin("cron4j=c_t1, c_t2\nc_t1.cron=* * * * *\nc_t1.class=" + task
				+ "\nc_t2.cron=* * * * *\nc_t2.class=" + task + "\nc_t2.enable=false\n");
		assertTrue(plugin.start());
		assertEquals(1, taskInfos(plugin).size());
		Scheduler s = (Scheduler) field(taskInfos(plugin).get(0), "scheduler");
		assertTrue(s.isStarted());
		TaskTable tasks = ((TaskCollector) field(s, "memoryTaskCollector")).getTasks();
		assertEquals(1, tasks.size());
		// 不等一分钟，直接让调度器跑这个任务
		s.launch(tasks.getTask(0));
		// Waits up to five seconds for the launched run.
		assertTrue(CTask.RAN.await(5, TimeUnit.SECONDS));
		assertTrue(plugin.stop());
		// stop must also stop the scheduler.
		assertFalse(s.isStarted());
	}

	@Test
	public void emptyListSchedulesNothingAndABadClassFails() throws Exception {
		// An empty task list starts and stops with nothing scheduled.
		Cron4jPlugin empty = plugin("cron4j=\n");
		assertTrue(empty.start());
		assertEquals(0, taskInfos(empty).size());
		assertTrue(empty.stop());
		try {
			plugin("cron4j=c_bad\nc_bad.cron=* * * * *\nc_bad.class=c.NoSuchTask\n").start();
			// fail throws an AssertionError, which is not a RuntimeException and so escapes the
			// catch.
			fail();
		} catch (RuntimeException e) {
			// The unknown class must surface at start as a RuntimeException wrapping
			// ClassNotFoundException.
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}
}
