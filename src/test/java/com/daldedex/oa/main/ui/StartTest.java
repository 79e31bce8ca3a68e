/*
 * Covers the first screens: splash to intro to network setting, storing the server address, a
 * refused and an accepted login, the forced password change for an initial password, and a silent
 * login on restart. Tests read shared preferences (SERVER_PATH, DB_NAME, logining, loginName) and
 * OaServer's employee data to see what each step stored.
 */
package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Start of the program: splash, intro, network setting and login against the OA server's stand-in. */
public class StartTest extends OaTestCase {

	@Test
	public void firstStartLeadsThroughIntroToNetworkSetting() {
		WelcomeMainActivity splash = open(WelcomeMainActivity.class, null);
		click(splash, R.id.wlm_main);
		UseHintActivity intro = follow(splash, UseHintActivity.class);
		clickRow((GridView) intro.findViewById(R.id.oa_main_icons_gv), 1); // the second module's page tells of 话题
		// Each child of the intro's pager is a page whose label is collected.
		ViewGroup pages = (ViewGroup) follow(intro, WelcomeMi.class).findViewById(R.id.welcome_introduce_viewpager);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < pages.getChildCount(); i++)
			texts.add(text(pages.getChildAt(i), R.id.wmi_lbl));
		assertTrue(texts.toString(), texts.contains("话题"));
		click(intro, R.id.wlh_ed_btn);
		WelcomeActivity setting = follow(intro, WelcomeActivity.class);
		// The extra defaults to true here, so reading false proves it was set explicitly.
		assertFalse(setting.getIntent().getBooleanExtra("FromLogin", true));
	}

	@Test
	public void networkSettingRefusesAnEmptyAddressAndStoresAGoodOne() {
		Intent intent = new Intent().putExtra("nowType", 1);
		WelcomeActivity w = open(WelcomeActivity.class, intent);
		clickLocalOk(w);
		assertEquals("服务器地址不能为空!", toast());
		// A refused address leaves SERVER_PATH unset.
		assertEquals("", prefs().getString("SERVER_PATH", ""));

		setServer();
		assertEquals(serverAddress(), prefs().getString("SERVER_PATH", ""));
		assertEquals("OA", prefs().getString("DB_NAME", ""));
	}

	@Test
	public void loginRefusesAWrongPasswordAndOpensTheMainScreen() {
		setServer();
		final LoginActivity refused = loginScreen("LI", "wrong");
		// The error arrives as a toast after the server replies, so it is polled; the login screen
		// must stay open.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(toast());
			}
		});
		assertFalse(refused.isFinishing());

		MainActivity main = follow(loginScreen("LI", "li123"), MainActivity.class);
		// A successful login records the logged-in state and the login name.
		assertTrue(prefs().getBoolean("logining", false));
		assertEquals("LI", prefs().getString("loginName", ""));
	}

	@Test
	public void theInitialPasswordForcesAChange() {
		setServer();
		PasswordUpdateActivity change = follow(loginScreen("ZHANG", "123456"), PasswordUpdateActivity.class);
		// TYPE 1 marks the change as forced by the initial password.
		assertEquals(1, change.getIntent().getIntExtra("TYPE", 0));
		type(change, R.id.ini_pwd_new_edt, "zhang1");
		click(change, R.id.ini_pwd_save_btn);
		follow(change, MainActivity.class);
		// Employee 2 is ZHANG, and the new password is stored on the server.
		assertEquals("zhang1", OaServer.empByNo("2").get("PassWord"));
	}

	@Test
	public void startingAgainLogsInSilently() {
		// The earlier login leaves its preferences, so the splash goes straight to the main
		// screen.
		login("LI", "li123");
		WelcomeMainActivity splash = open(WelcomeMainActivity.class, null);
		MainActivity main = follow(splash, MainActivity.class);
		assertTrue(main.getIntent().getBooleanExtra("fromReLogin", false));
	}

	/** The OK button of the local (own server) page. */
	private static void clickLocalOk(WelcomeActivity w) {
		android.view.View pager = w.findViewById(R.id.welcome_viewpager);
		android.view.View local = w.findViewById(R.id.network_input_server_edt);
		while (local.getParent() != pager) local = (android.view.View) local.getParent();
		click(local, R.id.network_setting_ok_btn);
	}
}
