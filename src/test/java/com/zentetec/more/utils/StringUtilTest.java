/*
 * JUnit 4 checks of StringUtil's text helpers, each by a few accepted and rejected samples: the
 * empty test, joining, and the mobile-number, password and email validators.
 */
package com.zentetec.more.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emptyCountsNullTextAndAppendJoinsWithoutSeparator() {
		assertTrue(StringUtil.isEmpty(null));
		// The literal text "null" counts as empty, while a single space does not.
		assertTrue(StringUtil.isEmpty("null"));
		assertFalse(StringUtil.isEmpty(" "));
		assertEquals("abc/def", StringUtil.appendString("abc", "/def"));
		// A null first part is dropped, not joined as the text "null".
		assertEquals("/def", StringUtil.appendString(null, "/def"));
		assertEquals("abc", StringUtil.appendString("abc", ""));
	}

	@Test
	public void mobilePasswordAndEmailChecks() {
		assertTrue(StringUtil.isMobile("13812345678"));
		assertFalse(StringUtil.isMobile("12812345678"));
		assertFalse(StringUtil.isMobile("1381234567"));
		assertTrue(StringUtil.isPassword("abc123"));
		// A password needs both letters and digits and at least six characters, so the all-digit,
		// all-letter and five-character samples fail.
		assertFalse(StringUtil.isPassword("123456"));
		assertFalse(StringUtil.isPassword("abcdef"));
		assertFalse(StringUtil.isPassword("abc12"));
		assertTrue(StringUtil.isEmail("a_b@mail.example.com"));
		assertTrue(StringUtil.isEmail("li.ming-2@example.info"));
		assertTrue(StringUtil.isEmail("LiMing@Example.COM"));
		assertFalse(StringUtil.isEmail("a@b"));
	}
}
