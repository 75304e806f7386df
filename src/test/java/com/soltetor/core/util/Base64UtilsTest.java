/*
 * Round-trips text and all 256 byte values through Base64Utils, and abc must encode to YWJj.
 */
package com.soltetor.core.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class Base64UtilsTest {

	@Test
	public void roundTripsTextAndBytes() {
		assertEquals("YWJj", Base64Utils.encryptByStr("abc"));
		assertEquals("abc", Base64Utils.decryptToStr("YWJj"));
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		assertArrayEquals(bytes, Base64Utils.decrypt(Base64Utils.encrypt(bytes)));
	}
}
