/*
 * Keeps numbered sitemap files under the web root's sitemap directory, plus a sitemap.xml index
 * that lists them. appendSitemapRecord writes a batch of url entries into the file picked by a
 * running record count, the cursor, and saves that count to a cursor file. Each write goes to a
 * temporary copy that then replaces the file. Starting a new numbered file triggers
 * reGeneratorSitemapIndex, which rebuilds the index from the directory listing. All members are
 * static and share the cursor and the cached cursor path.
 */
package com.soltetor.core.sitemap;

import com.soltetor.core.util.DateUtils;
import com.soltetor.core.util.FileUtils;
import com.soltetor.core.util.StaxUtils;
import com.jfinal.kit.PathKit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SitemapGenerator {
	
	private static final Logger log = LoggerFactory.getLogger(SitemapGenerator.class);

	// sitemap存放路径
	private static final String SITEMAP_STORE_DIRECTORY = "/sitemap/";
	// 游标放置文件
	private static final String SITEMAP_CURSOR_FILE_NAME = "/cursor.jo";
	// 最大记录数
	private static final int MAX_RECORD = 49000;
	// 记录数游标
	private static long sitemapCursor = -1;
	
	/**
	 * Once the cursor has been set, returns the cached value. Before that, it reads the cursor
	 * file on each call and creates the directory if missing. A missing file or a null object
	 * gives 0. The stored object is cast to long, so it must be the Long that appendSitemapRecord
	 * writes.
	 */
	private static long getCurrentSitemapCursor() {
		if(sitemapCursor == -1) {
			File cursorFile = new File(getSitemapCursorRealPath());
			if(!cursorFile.exists()) {
				File dir = cursorFile.getParentFile();
				if(!dir.exists()) {
					dir.mkdirs();
				}
				return 0;
			} else {
				Object obj = FileUtils.getInstance().readObject(cursorFile);
				if(obj == null) {
					return 0;
				} else {
					return (long)obj;
				}
			}
		} else {
			return sitemapCursor;
		}
	}
	
	/**
	 * Adds the batch size to the current cursor and caches the sum, so later reads skip the file;
	 * for example, cursor 100 plus 20 gives 120.
	 */
	private static long addSitemapCursor(int count) {
		sitemapCursor = getCurrentSitemapCursor() + count;
		return sitemapCursor;
	}
	
	/**
	 * Resolves a name under the web root's sitemap directory and creates missing parent
	 * directories; the empty name used by the index yields the directory itself.
	 */
	private static String getRealPath(String filename) {
		File file = new File(PathKit.getWebRootPath(), SITEMAP_STORE_DIRECTORY.concat(filename));
		File parentFile = file.getParentFile();
		if(!parentFile.exists()) {
			parentFile.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	private static String sitemapCursorRealPath = null;
	/**
	 * Builds the cursor file path once and then reuses it.
	 */
	private static String getSitemapCursorRealPath() {
		if(sitemapCursorRealPath == null) {
			sitemapCursorRealPath = getRealPath(SITEMAP_CURSOR_FILE_NAME);
		}
		return sitemapCursorRealPath;
	}
	
	/**
	 * 追加SEO记录
	 */
	public static boolean appendSitemapRecord(List<SitemapBean> lst, String webSiteUrl) {
		// A null or empty batch writes nothing, leaves the cursor unchanged and counts as success.
		if(lst == null || lst.isEmpty()) { 
			return true;
		}
		// File index is cursor divided by MAX_RECORD, plus 1, so a full file is not appended to. For
		// example, 0 gives 1, 48999 gives 1, 49000 gives 2, and 98000 gives 3.
		int idx = (int)(getCurrentSitemapCursor() / MAX_RECORD) + 1;
		String orzFileName = "sitemap_" + idx + ".xml";
		String orzPath = getRealPath(orzFileName);
		// 新生成的文件
		String newPath = orzPath.replaceAll("\\.xml", ".xml_");
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		XMLEventWriter writer = null;
		XMLEventReader reader = null;
		try {
			File targetFile = new File(newPath);
			File orzFile = new File(orzPath);
			bos = new BufferedOutputStream(new FileOutputStream(targetFile));
			writer = StaxUtils.getEventWriter(bos, "utf-8");
			boolean hasNewSitemap = false;
			// No file yet means the first batch for this number: a fresh urlset document is
			// written, and the index must later list it.
			if(!orzFile.exists()) {
				StaxUtils.appendStartDocument(writer, "utf-8", "1.0");
				StaxUtils.appendStartElement("urlset", writer, new String[]{"xmlns", "http://www.sitemaps.org/schemas/sitemap/0.9"});
				appendSitemapRecord(lst, writer);
				StaxUtils.appendEndElement("urlset", writer);
				StaxUtils.appendEndDocument(writer);
				StaxUtils.close(writer, null, bos, null);
				hasNewSitemap = true;
			} else {
				bis = new BufferedInputStream(new FileInputStream(orzFile));
				reader = StaxUtils.getEventReader(bis);
				boolean isWrited = false;
			    while (reader.hasNext()) {
			        XMLEvent event = (XMLEvent)reader.next();
			        // The first start element is the urlset root, so new url entries go right
			        // after it, ahead of older ones; later start elements are copied unchanged.
			        if (event.isStartElement()) {
			        	writer.add(event);
			        	if(isWrited) {
			        		continue;
			        	}
			            appendSitemapRecord(lst, writer);
			            isWrited = true;
			        } else {
			        	writer.add(event);
			        }
			    }
			    StaxUtils.close(writer, reader, bos, bis);
			}
			// The file is chosen before the batch, so a batch of 20 starting at cursor 48990 all
			// lands in sitemap_1.xml, and the cursor becomes 49010.
			addSitemapCursor(lst.size());
			FileUtils.getInstance().writeObject(getSitemapCursorRealPath(), getCurrentSitemapCursor());
			// The original must be deleted before the rename; if deletion fails, the rename is
			// skipped and the old content stays in place.
			if(orzFile.exists() == false || orzFile.delete()) {
				targetFile.renameTo(orzFile);
			}
			// Only a newly created file changes the set of files, so only then is the index
			// rebuilt.
			if(hasNewSitemap) {
				reGeneratorSitemapIndex(webSiteUrl);
			}
			return true;
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			return false;
		} catch (XMLStreamException e) {
			log.error(e.getMessage(), e);
			return false;
		} finally {
			StaxUtils.close(writer, reader, bos, bis);
		}
	}
	
	/**
	 * 重新生成sitemap的索引
	 * @param webSiteUrl
	 */
	public static boolean reGeneratorSitemapIndex(String webSiteUrl) {
		// Rewrites sitemap.xml from scratch, with one sitemap entry per .xml file and lastmod
		// taken from the file's modification time.
		File sitemapPath = new File(PathKit.getWebRootPath(), "/sitemap.xml");
		BufferedOutputStream bos = null;
		XMLEventWriter writer = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(sitemapPath));
			writer = StaxUtils.getEventWriter(new BufferedOutputStream(bos), "utf-8");
			StaxUtils.appendStartDocument(writer, "utf-8", "1.0");
			StaxUtils.appendStartElement("sitemapindex", writer, new String[]{"xmlns", "http://www.sitemaps.org/schemas/sitemap/0.9"});
			File sitemapDir = new File(getRealPath(""));
			File[] childs = sitemapDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Only names whose last extension is exactly .xml pass, which excludes the
					// .xml_ temporaries and cursor.jo.
					int idx = name.lastIndexOf(".");
					if(idx == -1) {
						return false;
					}
					if(name.substring(idx).equals(".xml")) {
						return true;
					}
					return false;
				}
			});
			for(File f : childs) {
				Date date = new Date(f.lastModified());
				String lastModTime = DateUtils.formatyyyyMMdd(date);
				// The directory path is appended directly, so a trailing slash on webSiteUrl would
				// yield a double slash.
				String locContent = webSiteUrl.concat(SITEMAP_STORE_DIRECTORY).concat(f.getName());
				StaxUtils.appendStartElement("sitemap", writer);
				StaxUtils.appendElement("loc", locContent, writer);
				StaxUtils.appendElement("lastmod", lastModTime, writer);
				StaxUtils.appendEndElement("sitemap", writer);
			}
			StaxUtils.appendEndElement("sitemapindex", writer);
			StaxUtils.appendEndDocument(writer);
			StaxUtils.close(writer, null, bos, null);
			return true;
		} catch (FileNotFoundException ex) {
			log.error(ex.getMessage(), ex);
			return false;
		} finally {
			StaxUtils.close(writer, null, bos, null);
		}
	}
	
	/**
	 * Writes one url element per bean, with loc, changefreq, lastmod and priority children in that
	 * order.
	 */
	private static void appendSitemapRecord(List<SitemapBean> lst, XMLEventWriter writer) {
		for(SitemapBean bean : lst) {
			StaxUtils.appendStartElement("url", writer);
			StaxUtils.appendElement("loc", bean.getLoc(), writer);
			StaxUtils.appendElement("changefreq", bean.getChangefreq(), writer);
			StaxUtils.appendElement("lastmod", bean.getLastmod(), writer);
			StaxUtils.appendElement("priority", bean.getPriority(), writer);
			StaxUtils.appendEndElement("url", writer);
		}
	}

}
