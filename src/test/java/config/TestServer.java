package config;

import com.jfinal.kit.PathKit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The app in an embedded Jetty: the real web.xml and shiro.ini, with TestConfig (SystemConfig
 * plus test routes) as JFinal's config. Started once per test run.
 */
public class TestServer {

	private static String base;

	/** The running web app, e.g. for servlets a test registers itself. */
	public static WebAppContext context;

	public static synchronized String start() throws Exception {
		if (base == null) {
			PathKit.setRootClassPath(new File("target/classes").getAbsolutePath());
			Server server = new Server(0);
			WebAppContext ctx = new WebAppContext();
			ctx.setContextPath("/");
			// src/test/webapp holds the tests' own pages and views, served next to the app's
			ctx.setBaseResource(new ResourceCollection(new String[] { "src/main/webapp", "src/test/webapp" }));
			ctx.setParentLoaderPriority(true);
			ctx.setThrowUnavailableOnStartupException(true);
			ctx.addOverrideDescriptor("src/test/resources/override-web.xml");
			// JSP: Jasper started as a container would; the jsp servlet comes from webdefault.xml
			ctx.setAttribute("org.eclipse.jetty.containerInitializers",
					Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
			ctx.addBean(new ServletContainerInitializersStarter(ctx), true);
			server.setHandler(ctx);
			context = ctx;
			server.start();
			base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base;
	}

	/** One answer: status, headers and body. */
	public static class Res {
		public int status;
		public String body;
		public Map<String, List<String>> headers;

		public String header(String name) {
			List<String> v = headers.get(name);
			return v == null ? null : String.join("\n", v);
		}
	}

	/** GET (post == null) or POST form of path, with the Cookie header given, no redirects followed. */
	public static Res request(String path, String post, String cookie, String... headers) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (cookie != null) c.setRequestProperty("Cookie", cookie);
		for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
		if (post != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(post.getBytes("UTF-8"));
		}
		Res res = new Res();
		res.status = c.getResponseCode();
		res.headers = c.getHeaderFields();
		InputStream in = res.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		}
		res.body = out.toString("UTF-8");
		return res;
	}

	/** The name=value part of the Set-Cookie header for name (not a deleteMe), or null. */
	public static String cookie(Res res, String name) {
		List<String> v = res.headers.get("Set-Cookie");
		for (String s : v == null ? new java.util.ArrayList<String>() : v) {
			if (s.startsWith(name + "=") && !s.startsWith(name + "=deleteMe")) return s.split(";")[0];
		}
		return null;
	}
}
