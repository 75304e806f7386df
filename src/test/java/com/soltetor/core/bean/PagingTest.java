/*
 * Checks Paging's arithmetic from a row total and a requested page, at ten rows a page. A page
 * past the end is moved back to the last page. Left and right count the page links shown on each
 * side of the current page, within a window of up to nine links.
 */
package com.soltetor.core.bean;

import static org.junit.Assert.*;

import org.junit.Test;

public class PagingTest {

	private static Paging paging(long rows, long page) {
		Paging p = new Paging();
		p.setMaxRows(rows);
		p.setCurrPage(page);
		return p;
	}

	@Test
	public void twentyFiveRowsAtTenAPage() {
		// page 5 is past the end: the last page is used
		Paging p = paging(25, 5);
		// ceil(25/10) is 3 pages, and page 5 falls back to 3, so the first row is (3-1)*10 = 20.
		assertEquals(3, p.getMaxPage());
		assertEquals(3, p.getCurrPage());
		assertEquals(20, p.getBeginRow());
		assertEquals(2, p.getPrev());
		// next stays on the last page rather than going past it, just as prev stays at 1 on the
		// first page.
		assertEquals(3, p.getNext());
		assertTrue(p.getHasPrev());
		assertFalse(p.getHasNext());
		assertEquals(2, p.getLeft());
		assertEquals(0, p.getRight());
		assertFalse(p.getHasMoreLeft());
		assertFalse(p.getHasMoreRight());
	}

	@Test
	public void windowsAtTheEndsAndInTheMiddle() {
		Paging p = paging(25, 1);
		assertEquals(0, p.getBeginRow());
		assertEquals(1, p.getPrev());
		assertFalse(p.getHasPrev());
		assertEquals(2, p.getNext());
		assertEquals(0, p.getLeft());
		assertEquals(2, p.getRight());
		// {page, left, right, more left, more right}, 10 pages
		int[][] cases = { { 3, 2, 6, 0, 1 }, { 8, 6, 2, 1, 0 }, { 10, 8, 0, 1, 0 } };
		for (int[] c : cases) {
			p = paging(100, c[0]);
			assertEquals(c[1], p.getLeft());
			assertEquals(c[2], p.getRight());
			assertEquals(c[3] == 1, p.getHasMoreLeft());
			assertEquals(c[4] == 1, p.getHasMoreRight());
		}
		// Twenty pages, with page 10 centred: four links on each side, and pages hidden at both
		// ends.
		p = paging(200, 10);
		assertEquals(4, p.getLeft());
		assertEquals(4, p.getRight());
		assertTrue(p.getHasMoreLeft() && p.getHasMoreRight());
	}
}
