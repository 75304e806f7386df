/*
 * Splits text into words with a shared SmartChineseAnalyzer and returns them in order. It returns
 * whatever was collected if the analyzer fails partway.
 */
package com.soltetor.core.common.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

/**
 * 搜索辅助工具
 */
public class SearchHelper {
	private static final Logger log = Logger.getLogger(SearchHelper.class);

	private static final Analyzer analyzer = new SmartChineseAnalyzer();

	/**
	 * 对文本分词
	 * @param str
	 * @return 按出现顺序的词(可能重复)
	 */
	public static List<String> splitKeywords(String str) {
		List<String> words = new ArrayList<String>();
		try (TokenStream ts = analyzer.tokenStream(null, str)) {
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			// The TokenStream contract needs reset before the first incrementToken call and end
			// after the last one.
			ts.reset();
			while (ts.incrementToken()) {
				words.add(term.toString());
			}
			ts.end();
		} catch (IOException e) {
			// Errors are only logged, so the caller may receive a partial or empty list.
			log.error(e.getMessage(), e);
		}
		return words;
	}
}
