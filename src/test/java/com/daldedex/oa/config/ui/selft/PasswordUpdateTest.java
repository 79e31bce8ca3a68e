/*
 * Checks the password change from the home menu and the forced change after logging in with
 * "123456". Each test reads the new password back from the server's Emp row. The third test leaves
 * the forced screen unchanged and then starts the splash screen. The splash logs in again and must
 * route to the same forced change before reaching MainActivity.
 */
package com.daldedex.oa.config.ui.selft;

import static org.junit.Assert.assertEquals;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.main.ui.WelcomeMainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** Changing the password: from the home menu, and forced after logging in with 123456. */
public class PasswordUpdateTest extends OaTestCase {

	@Test
	public void changesThePasswordFromTheMenu() {
		MainActivity main = login("LI", "li123");
		click(main, R.id.oa_main_page_close); // back to the desktop's menu page
		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_menu_change_pwd);
		PasswordUpdateActivity pwd = follow(main, PasswordUpdateActivity.class);
		click(pwd, R.id.ini_pwd_save_btn);
		// An empty password is refused at once, without a server call, so no wait is needed.
		assertEquals("密码不能为空！", toast());
		type(pwd, R.id.ini_pwd_new_edt, "li456");
		click(pwd, R.id.ini_pwd_save_btn);
		waitUntil(pwd::isFinishing);
		// The expected toast text ends in a space.
		assertEquals("更改成功 ", toast());
		assertEquals("li456", OaServer.empByNo("3").get("PassWord"));
		// The saved login password is updated too, so a later automatic login uses the new one.
		assertEquals("li456", prefs().getString("loginPwd", ""));
	}

	@Test
	public void forcedChangeRefusesKeeping123456() {
		setServer();
		// Logging in with "123456" leads straight to the password screen instead of the main
		// screen.
		PasswordUpdateActivity pwd = follow(loginScreen("ZHANG", "123456"), PasswordUpdateActivity.class);
		type(pwd, R.id.ini_pwd_new_edt, "123456");
		click(pwd, R.id.ini_pwd_save_btn);
		// Entering "123456" again is refused with this toast.
		waitUntil(() -> "没有更改原始密码，不能进行下一步操作！".equals(toast()));
		type(pwd, R.id.ini_pwd_new_edt, "zhang1");
		click(pwd, R.id.ini_pwd_save_btn);
		// On success the forced flow starts MainActivity itself.
		assertEquals(MainActivity.class.getName(), nextStarted(pwd).getComponent().getClassName());
		assertEquals("zhang1", OaServer.empByNo("2").get("PassWord"));
	}

	@Test
	public void theSplashsLoginForcesTheChangeToo() {
		setServer();
		follow(loginScreen("ZHANG", "123456"), PasswordUpdateActivity.class); // left without changing it
		WelcomeMainActivity splash = open(WelcomeMainActivity.class, null); // the next start logs in by itself
		PasswordUpdateActivity pwd = follow(splash, PasswordUpdateActivity.class);
		// The splash opens the password screen with TYPE 2; the default -1 would mean the extra is
		// missing.
		assertEquals(2, pwd.getIntent().getIntExtra("TYPE", -1));
		type(pwd, R.id.ini_pwd_new_edt, "zhang2");
		click(pwd, R.id.ini_pwd_save_btn);
		waitUntil(pwd::isFinishing);
		// The splash continues to MainActivity only after the password screen's result is handed
		// back to it.
		back(splash, pwd);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertEquals("zhang2", OaServer.empByNo("2").get("PassWord"));
	}
}
