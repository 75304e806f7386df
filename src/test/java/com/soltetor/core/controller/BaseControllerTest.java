/*
 * Drives BaseController helpers over HTTP through controller B, served at /f/base, and compares
 * the text each action renders.
 */
package com.soltetor.core.controller;

import static config.TestServer.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.URLEncoder;

import org.junit.Test;

public class BaseControllerTest {

	public static class B extends BaseController {
		public void fwd() {
			// Stores the message under MSG_KEY and forwards to show, which renders it, so the
			// message must survive the forward.
			forwardAction("f_hi", "/f/base/show");
		}

		public void show() {
			// Appending "" turns a missing attribute into the text null instead of throwing.
			renderText(getAttr(MSG_KEY) + "");
		}

		public void pn() {
			renderText(String.valueOf(getPageNumber()));
		}

		public void err() {
			setError("f_err", "err.ftl");
			// The body shows both the view set by setError and the message it stored.
			renderText(getRender().getView() + " " + getAttr(MSG_KEY));
		}

		public void enc() throws Exception {
			String e = getEncoder().encrypt(getPara("t"));
			renderText(e + "\n" + getEncoder().decrypt(e));
		}
	}

	@Test
	public void forwardActionCarriesTheMessage() throws Exception {
		assertEquals("f_hi", request("/f/base/fwd", null, null).body);
	}

	@Test
	public void pageNumberFromPn() throws Exception {
		assertEquals("3", request("/f/base/pn?pn=3", null, null).body);
		// A missing, non-numeric, zero, negative or int-overflowing pn all fall back to page 1.
		for (String bad : new String[] { "", "?pn=abc", "?pn=0", "?pn=-2", "?pn=99999999999" }) {
			assertEquals(bad, "1", request("/f/base/pn" + bad, null, null).body);
		}
	}

	@Test
	public void setErrorKeepsTheMessageForTheView() throws Exception {
		assertEquals("err.ftl f_err", request("/f/base/err", null, null).body);
	}

	@Test
	public void encoderRoundTrips() throws Exception {
		String text = "f_文本 1";
		String[] got = request("/f/base/enc?t=" + URLEncoder.encode(text, "UTF-8"), null, null).body.split("\n");
		// The encrypted text must differ from the input and decrypt back to it exactly, including
		// the non-ASCII characters and the space.
		assertNotEquals(text, got[0]);
		assertEquals(text, got[1]);
	}
}
