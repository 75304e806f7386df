/*
 * Loads properties files from a File, path String, InputStream or URL into a string map. Results
 * can be kept in a shared synchronized cache under a caller-chosen key. saveProperties writes a
 * map back to a file and then evicts the cache entry whose key equals that file path, so the cache
 * is refreshed only for callers that used the path as their key.
 */
package com.soltetor.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * <p>
 * Properties操作工具类
 * </p>
 */
public abstract class PropertiesUtils {

	/**
	 * Maps each cache key to the loaded Properties, viewed as a map. The map is synchronized
	 * because callers may load from several threads.
	 */
	private static final Map<String, Map<String, String>> cacheMap = Collections.synchronizedMap(new HashMap<String, Map<String, String>>(0));

	private static final Logger logger = Logger.getLogger(PropertiesUtils.class);

	/**
	 * <p>
	 * 根据配置文件返回一个property数据。
	 * </p>
	 * @param file : File, String, InputStream, URL; If file is InputStream then cacheKey can be null.
	 * @param cacheKey : 缓存关键词.
	 * @return Map<String, String>
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getPropertyMap(Object file, String cacheKey) {
		// A null or empty key both skips the cache lookup and stops the result from being stored.
		boolean isPutCache = cacheKey != null && !cacheKey.equals("");
		if (isPutCache) {
			Map<String, String> pMap = cacheMap.get(cacheKey);
			// On a hit, the same map instance is returned each time, so any change a caller makes
			// to it is seen by later callers.
			if (pMap != null)
				return pMap;
		}

		InputStream fis = null;

		try {
			// 如果是File参数的话
			if (file instanceof File) {
				fis = new FileInputStream((File) file);
			} else if (file instanceof String) {
				fis = new FileInputStream((String) file);
			} else if (file instanceof InputStream) {
				fis = (InputStream) file;
			} else if (file instanceof URL) {
				// An argument of any other type leaves fis null, so loading fails, and the method
				// logs the error and returns null.
				fis = ((URL)file).openStream();
			}

			Properties p = new Properties();
			p.load(fis);

			if (isPutCache)
				cacheMap.put(cacheKey, (Map<String, String>) (Map<?, ?>) p);
			// The Properties object itself is returned, only recast, not copied into a new map.
			return (Map<String, String>) (Map<?, ?>) p;
		} catch (Exception e) {
			logger.error("读取配置文件失败!原因:" + e.getMessage());
			return null;
		} finally {
			// The stream is closed here even when the caller supplied it as an InputStream.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
				fis = null;
			}
		}
	}

	/**
	 * <p>
	 * 根据配置文件返回一个property数据。
	 * </p>
	 * @param file
	 *            : File, String, InputStream, URL
	 * @return Map<String, String>
	 */
	public static Map<String, String> getPropertyMap(Object file) {
		return getPropertyMap(file, null);
	}

	/**
	 * <p>
	 * 将一个Map里的内容保存到属性文件中。
	 * </p>
	 * @param propertyMap
	 *            : 保存内容的Map
	 * @param propertyPath
	 *            : 属性文件路径
	 */
	public static void saveProperties(Map propertyMap, String propertyPath) {
		Iterator iterator = propertyMap.keySet().iterator();
		Properties p = new Properties();
		String key = null;
		while (iterator.hasNext()) {
			// Every key must be a String or the cast fails.
			key = (String) iterator.next();
			p.put(key, propertyMap.get(key));
		}

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(propertyPath);
			// The file is overwritten, and the stored header records the save time.
			p.store(
					fout,
					"Update time "
							.concat(DateUtils.formatyyyyMMddHHmmss(Long.valueOf(System.currentTimeMillis()))));
		} catch (IOException ex) {
			logger.error(ex.getMessage());
		} finally {
			if (fout != null) {
				try {
					fout.flush();
					fout.close();

					// Eviction runs only when the output file was opened and closed without error.
					clearCache(propertyPath);
					fout = null;
				} catch (Exception e) {
					// 忽略关闭时的异常
				}
			}
		}
	}

	/**
	 * <p>
	 * 清空缓存。一般是因为保存了propertyFile而导致的。
	 * </p>
	 * @param cacheKey
	 *            : 缓存关键词
	 * @return Map<String, String>
	 */
	public static Map<String, String> clearCache(String cacheKey) {
		return cacheMap.remove(cacheKey);
	}
}
