package com.soltetor.core.util;

import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.sun.xml.messaging.saaj.util.ByteOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;

/**
 * <p>
 * HTTP工具类
 * </p>
 */
public abstract class HttpUtils {

	private static final Log log = Log.getLog(HttpUtils.class);

	/**
	 * <p>
	 * 获取HTTP请求的响应信息
	 * </p>
	 * @param url 请求的地址
	 * @param params 请求参数
	 * @param cookies 请求Cookies
	 * @param referrer 引用页
	 * @param timeout 超时时间
	 * @param isPostMethod 是否为post请求
	 * @param userAgent 客户端的请求信息
	 * @param gzipHeader 是否使用gzip压缩加载方式
	 * @return 请求的HTTP响应信息
	 */
	public static Connection.Response getHttpResponse(String url, Map<String, Object> params, Map<String, String> cookies,
			Map<String, String> headers, String referrer, int timeout, boolean isPostMethod, String userAgent,
			boolean gzipHeader) {
		// Delegates with ignoreHttpErrors=false, so a non-OK status raises an IOException and is
		// retried like a network failure.
		return getHttpResponse(url, params, cookies, headers, referrer, timeout, isPostMethod, userAgent, gzipHeader, false);
	}

    /**
     * <p>
     * 获取HTTP请求的响应信息
     * </p>
     * @param url 请求的地址
     * @param params 请求参数
     * @param cookies 请求Cookies
     * @param referrer 引用页
     * @param timeout 超时时间
     * @param isPostMethod 是否为post请求
     * @param userAgent 客户端的请求信息
     * @param gzipHeader 是否使用gzip压缩加载方式
     * @param ignoreHttpErrors 是否忽略HTTP产生的异常
     *
     * @return 请求的HTTP响应信息
     */
    public static Connection.Response getHttpResponse(String url, Map<String, Object> params, Map<String, String> cookies,
            Map<String, String> headers, String referrer, int timeout, boolean isPostMethod, String userAgent,
            boolean gzipHeader, boolean ignoreHttpErrors) {

        return getHttpResponse(url, params, cookies, headers, referrer, timeout,
                               (isPostMethod?Connection.Method.POST:Connection.Method.GET), userAgent, gzipHeader, ignoreHttpErrors);

    }

	/**
	 * <p>
	 * 获取HTTP请求的响应信息
	 * </p>
	 * @param url 请求的地址
	 * @param params 请求参数
	 * @param cookies 请求Cookies
	 * @param referrer 引用页
	 * @param timeout 超时时间
	 * @param method 请求的方式
	 * @param userAgent 客户端的请求信息
	 * @param gzipHeader 是否使用gzip压缩加载方式
	 * @param ignoreHttpErrors 是否忽略HTTP产生的异常
	 * @return
	 */
    public static Connection.Response getHttpResponse(String url, Map<String, Object> params, Map<String, String> cookies,
	        Map<String, String> headers, String referrer, int timeout, Connection.Method method, String userAgent,
	        boolean gzipHeader, boolean ignoreHttpErrors) {
		// A timeout of 0 becomes 30000 ms and a null userAgent becomes a fixed browser string;
		// "Connection: close" asks the server to drop the connection after the response.
		Connection conn = Jsoup
				.connect(url)
				.ignoreContentType(true)
				.timeout(timeout==0?30000:timeout)
				.followRedirects(true)
				.userAgent(userAgent==null?"Mozilla/5.0 (Windows NT 5.1; rv:29.0) Gecko/20100101 Firefox/29.0":userAgent)
				.header("Connection", "close")
				.header("http.protocol.expect-continue", "false");

		if (referrer != null) {
			conn.referrer(referrer);
		}

		if (gzipHeader) {
			conn.header("Accept-Encoding", "gzip, deflate");
		}

		setCookies(conn, cookies);

		if (params != null && params.size() > 0) {
		    Iterator<String> keyIt = params.keySet().iterator();
		    String key;
		    Object value;
			while(keyIt.hasNext()) {
			    key = keyIt.next();
			    value = params.get(key);
			    // An Object[] value adds one form field per element under the same key; a null
			    // value throws NullPointerException here.
			    if (value.getClass().isArray()) {
			        for(Object obj: (Object[])value) {
			            conn.data(key, obj.toString());
			        }
			    } else {
			        conn.data(key, value.toString());
			    }
			}
		}
		
		// Applied after referrer and gzip, so a custom header with the same name replaces the one
		// set above.
		if (headers != null && headers.size() > 0) {
		    for(Map.Entry<String, String> header:headers.entrySet()) {
		        conn.header(header.getKey(), header.getValue());
		    }
		}

		conn.method(method);
		conn.ignoreHttpErrors(ignoreHttpErrors);

		// Up to 6 attempts with a 2 s pause after every failure, including the last, so a total
		// failure takes at least 12 s plus timeouts. Only the final failure is logged as an error,
		// and null is returned.
		for (int i = 0; i < 6; i++) {
			try {
				return conn.execute();
			} catch (IOException ex) {
				if (i >= 5)
					log.error(ex.getMessage(), ex);
				else
					log.info(String.format("Loading url :%s failure! retry:%d", url, i + 1));

				try {
					// An interruption during the pause keeps the thread's interrupt status and ends
					// the retries.
					Thread.currentThread().sleep(2000l);
				} catch (Exception ex2) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}

		return null;
	}

	/**
	 * <p>
	 * 发起HTTP请求并获取结果
	 * </p>
	 * @param url
	 *            请求的地址
	 * @param params
	 *            请求参数
	 * @param cookies
	 *            请求Cookies
	 * @param referrer
	 *            引用有
	 * @param timeout
	 *            超时时间
	 * @param isPostMethod
	 *            是否为POST方法
	 * @param userAgent
	 *            浏览器用户代理信息
	 * @param gzipHeader
	 *            是否使用GZIP压缩
	 * @return 请的对应的String信息
	 */
	public static String httpRequest(String url, Map<String, Object> params, String cookies, String referrer, int timeout,
			boolean isPostMethod, String userAgent, boolean gzipHeader) {
		// UTF-8 is used both to encode the request body and to decode the response.
		return httpRequest(url, params, cookies, referrer, timeout, isPostMethod, userAgent, gzipHeader, "utf-8");
	}

	/**
	 * <p>
	 * 发起HTTP请求并获取结果
	 * </p>
	 * @param url
	 *            请求的地址
	 * @param params
	 *            请求参数
	 * @param cookies
	 *            请求Cookies
	 * @param referrer
	 *            引用有
	 * @param timeout
	 *            超时时间
	 * @param isPostMethod
	 *            是否为POST方法
	 * @param userAgent
	 *            浏览器用户代理信息
	 * @param gzipHeader
	 *            是否使用GZIP压缩
	 * @param charset
	 *            字符集
	 * @return 请的对应的String信息
	 */
	public static String httpRequest(String url, Map<String, Object> params, String cookies, String referrer, int timeout,
			boolean isPostMethod, String userAgent, boolean gzipHeader, String charset) {
		// Any exception, including an unsupported charset, is logged and becomes null, so null
		// means either all attempts failed or decoding failed.
		try {
			byte[] bytes = getPost(url, params, cookies, referrer, timeout, isPostMethod, userAgent, gzipHeader, charset);
			if (bytes == null)
				return null;
			return new String(bytes, charset);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * <p>
	 * 获取Post方法
	 * </p>
	 * @param url 请求路径
	 * @param params 请求的参数
	 * @param cookies 请求的Cookies信息
	 * @param referrer 引用页
	 * @param timeout 超时时间
	 * @param isPostMethod 是否为POST方法获取
	 * @param userAgent 客户端的浏览器信息
	 * @param gzipHeader 是否需要使用gzip压缩协议
	 * @param charset 字符集
	 * @return 请求的返回的byte[]信息
	 */
	public static byte[] getPost(String url, Map<String, Object> params, String cookies, String referrer, int timeout,
			boolean isPostMethod, String userAgent, boolean gzipHeader, String charset) {
		// Same retry policy as getHttpResponse: 6 attempts, a 2 s pause after each failure, and a
		// fresh connection per attempt that the finally block releases.
		for (int i = 0; i < 6; i++) {
			HttpURLConnection conn = null;
			ByteOutputStream bos = null;
			InputStream bodyStream = null;
			InputStream dataStream = null;

			try {
				URL toUrl = new URL(url);
				conn = (HttpURLConnection) toUrl.openConnection();
				conn.setRequestMethod(isPostMethod ? "POST" : "GET");
				conn.setDoInput(true);
				conn.setDoOutput(isPostMethod);
				conn.addRequestProperty("Connection", "close");
				conn.addRequestProperty("http.protocol.expect-continue", "false");
				if (isPostMethod) {
					// The same charset is used to URL-encode the body below.
					conn.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				}
				if (gzipHeader) {
					conn.addRequestProperty("Accept-Encoding", "gzip, deflate");
				}
				if (referrer != null)
					conn.addRequestProperty("Referer", referrer);
				if (StrKit.notBlank(userAgent))
					conn.addRequestProperty("User-Agent", userAgent);

				// For HttpURLConnection a timeout of 0 means wait forever, unlike getHttpResponse,
				// which maps 0 to 30 s.
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setInstanceFollowRedirects(true);
				conn.setUseCaches(false);

				if (cookies != null) {
					conn.addRequestProperty("Cookie", cookies);
				}

				conn.connect();

				// Parameters are written only for POST; a GET sends none, so any query must
				// already be in url.
				if (isPostMethod && params != null) {
					OutputStream outputStream = conn.getOutputStream();
					BufferedWriter w = new BufferedWriter(new OutputStreamWriter(outputStream, charset));
					boolean isFirst = true;
					// 格式化Post提交的参数
					for (Map.Entry<String, Object> keyVal : params.entrySet()) {
						if (!isFirst) {
							w.append('&');
						} else {
							isFirst = false;
						}

						final String key = keyVal.getKey();
						final Object val = keyVal.getValue();

						w.write(URLEncoder.encode(key, charset));
						w.write('=');
						// A null value throws here and counts as a failed attempt.
						w.write(URLEncoder.encode(val.toString(), charset));
					}
					w.close();
				}

				int statusCode = conn.getResponseCode();
				// Only 200, 301, 302 and 303 are accepted; any other status throws and is retried.
				if (statusCode != HttpURLConnection.HTTP_OK && statusCode != HttpURLConnection.HTTP_MOVED_TEMP
						&& statusCode != HttpURLConnection.HTTP_MOVED_PERM && statusCode != HttpURLConnection.HTTP_SEE_OTHER)
					throw new HttpStatusException("HTTP error fetching URL", statusCode, url);

				String contentEncoding = conn.getHeaderField("Content-Encoding");

				dataStream = null;
				if (conn.getErrorStream() != null) {
					dataStream = conn.getErrorStream();
				} else {
					dataStream = conn.getInputStream();
				}
				// Only a gzip Content-Encoding, in any case, is decompressed; other encodings are
				// returned as received.
				bodyStream = (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) ? new BufferedInputStream(
						new GZIPInputStream(dataStream)) : new BufferedInputStream(dataStream);

				int len = 0;
				bos = new ByteOutputStream();
				byte[] buffer = new byte[512];
				while ((len = bodyStream.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				// 只返回实际读取的字节
				return bos.toByteArray();
			} catch (Exception ex) {
				if (i >= 5)
					log.error(ex.getMessage(), ex);
				else
					log.debug(String.format("Get url :%s failure! try again now. try number:%d", url, i + 1));

				try {
					Thread.currentThread().sleep(2000l);
				} catch (Exception ex2) {
					Thread.currentThread().interrupt();
					return null;
				}
			} finally {
				// Streams are closed and the connection disconnected after every attempt,
				// successful or not.
				if (bodyStream != null) {
					try {
						bodyStream.close();
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}
					bodyStream = null;
				}

				if (dataStream != null) {
					try {
						dataStream.close();
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}
					dataStream = null;
				}

				if (bos != null) {
					bos.close();
					bos = null;
				}

				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			}
		}

		return null;
	}

	/**
	 * <p>
	 * 清除HTML标签
	 * </p>
	 * @param input
	 *            将要处理的内容
	 * @return
	 */
	public static String clearHtml(String input) {
		if (StringUtils.isBlank(input)) {
			return "";
		}
		// Removes named entities of 1 to 10 letters such as &nbsp; first, then anything between <
		// and >; numeric entities like &#160; remain.
		return input.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "");// remove html code
	}

	/**
	 * <p>
	 * 組織HTTP请求的参数，得到类似<br>
	 * param1=2&param2=3<br>
	 * 的字符串格式
	 * </p>
	 * @param params
	 *            将要组织的参数列表，格式为 param1, value1, param2, value2...
	 * @throws IllegalArgumentException
	 * @return
	 */
	public static String serializeParameter(Object... params) {
		if (params == null || params.length == 0) {
			return "";
		}
		// Arguments are name/value pairs; pairs with a null value are skipped and nothing is
		// URL-encoded. For example ("a",1,"b",null,"c",2) gives a=1&c=2.
		if (params.length % 2 != 0) {
			throw new IllegalArgumentException("\"params\" argument length error.");
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(params[i]).append("=").append(params[i + 1]);
		}
		return sb.toString();
	}

	/**
	 * 设置代理
	 *
	 * @param ip
	 * @param port
	 */
	public static void setProxy(String ip, String port) {
		// These are JVM-wide system properties and affect every later java.net HTTP connection in
		// the process.
		System.getProperties().setProperty("http.proxyHost", ip);
		System.getProperties().setProperty("http.proxyPort", port);
	}

	/**
	 * 清空代理
	 */
	public static void clearProxy() {
		System.getProperties().setProperty("http.proxyHost", "");
		System.getProperties().setProperty("http.proxyPort", "");
	}

	/**
	 * 设置HTTP请求的Cookies
	 * @param conn HTTP请求链接
	 * @param cookies cookies参数列表，格式为 key=>value
	 */
	private static void setCookies(Connection conn, Map<String, String> cookies) {
		if (cookies == null) {
			return;
		}
		final Iterator<String> it = cookies.keySet().iterator();
	    String key;
	    while (it.hasNext()) {
	        key = it.next();
	        conn.cookie(key, cookies.get(key));
		}
	}

	/**
	 * 通过 HttpServletRequest 返回 Cookie 值
	 *
	 * @param request
	 *        	Http服务请求信息
	 * @param cookieName
	 *        	cookie名称
	 * @return String cookie值
	 */
	public static String getCookieValue(HttpServletRequest request, String cookieName) {
		Cookie cookie = getCookie(request, cookieName);
		if (cookie == null)
			return null;
		return cookie.getValue();
	}

	/**
	 * 通过 HttpServletRequest 返回 Cookie
	 * @param request Http服务请求信息
	 * @param cookieName cookie名称
	 * @return Cookie Cookie信息
	 */
	public static Cookie getCookie(HttpServletRequest request, String cookieName) {
		// getCookies() returns null when the request carries no cookies; the first cookie with a
		// matching name wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null && cookies.length > 0) {
			for (Cookie c : cookies) {
				if (c.getName().equals(cookieName)) {
					return c;
				}
			}
		}
		return null;
	}

}
