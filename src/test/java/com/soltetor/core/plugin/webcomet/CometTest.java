package com.soltetor.core.plugin.webcomet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.AsyncContext;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;

/**
 * The Comet channel as a page uses it: the async servlet on the running app, WebCometPlugin started.
 */
public class CometTest {

	@BeforeClass
	public static void startComet() throws Exception {
		TestServer.start();
		// the app's web.xml does not deploy the channel; a using app maps it as an async servlet
		ServletHolder h = new ServletHolder(AsyncContextListener.class);
		h.setAsyncSupported(true);
		TestServer.context.addServlet(h, "/g.comet");
		new WebCometPlugin().start();
	}

	static void push(String id, String text, IRecHandler h) throws IOException {
		AsyncMessage m = new AsyncMessage();
		m.setRequestId(id);
		m.setMsg(text);
		m.setRecHandler(h);
		Comet.me().pushMessage(m);
	}

	/** The requestIds one broadcast reaches, seen by a handler; a second broadcast marks its end. */
	static Set<String> reached() throws Exception {
		Set<String> ids = ConcurrentHashMap.newKeySet();
		CountDownLatch done = new CountDownLatch(1);
		push(null, null, (ac, m) -> ids.add(ac.getRequest().getParameter("requestId")));
		push(null, null, (ac, m) -> done.countDown());
		done.await(200, TimeUnit.MILLISECONDS);
		return ids;
	}

	/** Connects with requestId, reads up to the callback script and waits until the channel is held. */
	static BufferedReader connect(String id, HttpURLConnection[] conn) throws Exception {
		conn[0] = (HttpURLConnection) new URL(TestServer.start() + "/g.comet?requestId=" + id).openConnection();
		conn[0].setReadTimeout(5000);
		BufferedReader in = new BufferedReader(new InputStreamReader(conn[0].getInputStream(), "UTF-8"));
		StringBuilder head = new StringBuilder();
		for (String l; !head.toString().contains("</script>") && (l = in.readLine()) != null;) head.append(l);
		assertTrue(head.toString().contains("window.parent.cometCallback(\"" + id + "\")"));
		for (int i = 0; i < 50 && !reached().contains(id); i++);
		assertTrue(reached().contains(id));
		return in;
	}

	@Test
	public void clientGetsItsMessagesBroadcastsAndHandlerOutput() throws Exception {
		HttpURLConnection[] c = new HttpURLConnection[1];
		BufferedReader in = connect("g_c1", c);
		push("g_c1", "g_one", null);
		push("g_other", "g_not_mine", null);
		push(null, "g_all", null);
		push("g_c1", "g_x", (ac, m) -> {
			PrintWriter w = ac.getResponse().getWriter();
			w.println("handled " + m.getMsg());
			w.flush();
		});
		assertEquals("g_one", in.readLine());
		assertEquals("g_all", in.readLine());
		assertEquals("handled g_x", in.readLine());
		c[0].disconnect();
	}

	@Test
	public void closedOrFailingClientIsDropped() throws Exception {
		HttpURLConnection[] c = new HttpURLConnection[1];
		connect("g_c2", c);
		c[0].disconnect();
		// writes to the closed client fail, and Comet lets go of it
		for (int i = 0; i < 20 && reached().contains("g_c2"); i++) push(null, "g_ping", null);
		assertFalse(reached().contains("g_c2"));

		connect("g_c3", c);
		push("g_c3", null, (ac, m) -> {
			throw new IOException("g_fail");
		});
		assertFalse(reached().contains("g_c3"));
		c[0].disconnect();
	}

	@Test
	public void reconnectKeepsTheNewChannel() throws Exception {
		HttpURLConnection[] c = new HttpURLConnection[1], old = new HttpURLConnection[1];
		BufferedReader was = connect("g_c4", old);
		BufferedReader in = connect("g_c4", c);
		// the earlier channel ends, and its listener leaves the newer one in place
		while (was.readLine() != null);
		Thread.sleep(200);
		push("g_c4", "g_new", null);
		assertEquals("g_new", in.readLine());
		c[0].disconnect();
	}

	@Test
	public void deadContextDoesNotEndDelivery() throws Exception {
		HttpURLConnection[] c = new HttpURLConnection[1];
		connect("g_c5", c);
		AsyncContext[] dead = new AsyncContext[1];
		push("g_c5", null, (ac, m) -> (dead[0] = ac).complete());
		for (int i = 0; i < 50 && reached().contains("g_c5"); i++);
		// a completed context still held under its id gets a plain message
		Comet.me().addAsyncContext("g_c5", dead[0]);
		push("g_c5", "g_late", null);
		connect("g_c6", c);
		c[0].disconnect();
	}

	@Test
	public void stopEndsTheNotifierAndStartResumesIt() throws Exception {
		Thread t = null;
		for (Thread x : Thread.getAllStackTraces().keySet()) if (x.getName().equals("AsyncMessageListenerThread")) t = x;
		new WebCometPlugin().stop();
		t.join(2000);
		assertFalse(t.isAlive());
		new WebCometPlugin().start();
		HttpURLConnection[] c = new HttpURLConnection[1];
		connect("g_c7", c);
		c[0].disconnect();
	}
}
