package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;

import com.daldedex.oa.OaTestCase;

import org.junit.Test;

/** Start of the program: network setting and login against the OA server's stand-in. */
public class StartTest extends OaTestCase {

	@Test
	public void setsServerAndLogsIn() {
		MainActivity main = login("LI", "li123");
		assertEquals(serverAddress(), prefs().getString("SERVER_PATH", ""));
		assertEquals("OA", prefs().getString("DB_NAME", ""));
	}
}
