/*
 * Checks the three capture helpers of QueryUtils on short strings. In each helper the last
 * argument picks one zero-based match, or all matches at -1, and an index past the matches gives
 * an empty list.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class QueryUtilsTest {

	/**
	 * The trailing "[3" has no closing "]", so only 1 and 2 can ever be captured.
	 */
	private static final String TEXT = "a[1]b[2]c[3";

	@Test
	public void forwardCaptureTakesMatchesInOrder() {
		assertEquals(Arrays.asList("1", "2"), QueryUtils.forwardStringCapture(TEXT, "[", "]", -1));
		assertEquals(Arrays.asList("2"), QueryUtils.forwardStringCapture(TEXT, "[", "]", 1));
		assertEquals(Collections.emptyList(), QueryUtils.forwardStringCapture(TEXT, "[", "]", 2));
	}

	@Test
	public void reverseCaptureTakesMatchesFromTheEnd() {
		// 末尾 "]" 前没有 "[" 时停止
		assertEquals(Arrays.asList("2", "1"), QueryUtils.reverseStringCapture("a[1]b[2]", "[", "]", -1));
		assertEquals(Collections.emptyList(), QueryUtils.reverseStringCapture("a]", "[", "]", -1));
		// Indexes count from the end here, so index 0 is the last match, 2.
		assertEquals(Arrays.asList("2"), QueryUtils.reverseStringCapture("a[1]b[2]", "[", "]", 0));
		assertEquals(Collections.emptyList(), QueryUtils.reverseStringCapture("a[1]b[2]", "[", "]", 2));
	}

	@Test
	public void regularCaptureByGroupAndIndex() {
		String html = "<A href='x'>1</a>\n<a href='y'>2</a>";
		// Group 1 of each match, in order. In the next case the greedy "<a.*<a" runs from the
		// upper-case <A to the last <a.
		assertEquals(Arrays.asList("x", "y"), QueryUtils.regularCapture(html, "href='(.*?)'", 1, -1));
		// 忽略大小写，"." 可跨行
		assertEquals(Arrays.asList("<A href='x'>1</a>\n<a"), QueryUtils.regularCapture(html, "<a.*<a", 0, 0));
		assertEquals(Collections.emptyList(), QueryUtils.regularCapture(html, "href='(.*?)'", 1, 2));
		// A group the pattern does not have gives an empty list instead of throwing.
		assertEquals(Collections.emptyList(), QueryUtils.regularCapture(html, "href='(.*?)'", 2, -1));
		// An invalid pattern, a lone "(", also gives an empty list.
		assertEquals(Collections.emptyList(), QueryUtils.regularCapture(html, "(", 0, -1));
	}
}
