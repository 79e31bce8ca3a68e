/*
 * Checks the enterprise setup, registration and update flows that reach fixed remote hosts. Those
 * requests are routed to the local test server by proxy properties, set before each test and
 * cleared after it. testMode first switches the splash to the test link server. The flows then
 * read and write app prefs and server rows such as OAOrder and LoginRecord. okOn presses the OK
 * button on whichever setting page holds a given field.
 */
package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.service.UpdateService;
import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.widget.UpdateDialog;
import com.valbenor.oa.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import oa.OaServer;

/**
 * The vendor's hosts (update server, link server, SaaS service), which the code names with fixed
 * ports, are pointed at this machine through the JVM's HTTP proxy setting: the stand-in answers them.
 */
public class CloudTest extends OaTestCase {

	@Before
	public void pointTheVendorHostsHere() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		// port is the local server's port; the proxy must be set before any screen opens a
		// connection, hence @Before.
		System.setProperty("http.proxyPort", "" + port);
	}

	@After
	public void restore() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// One test turns on real spinner selection; clearing it here returns later tests to the
		// default behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void anEnterpriseCodeConnectsOnlyOnceItsOrderIsPaid() {
		testMode();
		final WelcomeActivity setting = open(WelcomeActivity.class, new Intent().putExtra("nowType", 0));
		type(setting, R.id.network_saas_userId_edt, "xy0001");
		// With the order still unpaid the code is refused and the screen stays open.
		okOn(setting, R.id.network_saas_userId_edt);
		waitUntil(() -> "该企业编码不可用，请确认后输入。".equals(toast()));

		OaServer.setOrderPaid(true);
		okOn(setting, R.id.network_saas_userId_edt);
		waitUntil(() -> setting.isFinishing());
		// After payment the same code is accepted: the server path, the suite name and the
		// upper-cased code are stored in prefs.
		assertEquals(" 设置成功！", toast());
		assertEquals("HTTP://oa.example:89", prefs().getString("SERVER_PATH", ""));
		assertEquals("OA", prefs().getString("DB_NAME", ""));
		assertEquals("XY0001", prefs().getString("UserKey", ""));

		// The next login writes the enterprise code, suite name and HandleNo into LoginRecord.
		follow(loginScreen("LI", "li123"), MainActivity.class);
		waitUntil(() -> !OaServer.rows("LoginRecord").isEmpty());
		Map<String, String> record = OaServer.rows("LoginRecord").get(0);
		assertEquals("XY0001", record.get("CustNo"));
		assertEquals("OA", record.get("SuiteName"));
		assertEquals("3", record.get("HandleNo"));
	}

	@Test
	public void anEnterpriseServerWithItsOwnPortIsStoredAsItIs() {
		testMode();
		OaServer.setOrderPaid(true);
		// An order server that already names its own port is stored unchanged.
		OaServer.find("OAOrder", "CustNo", "XY0001").put("Server", "oa.example:8080");
		final WelcomeActivity setting = open(WelcomeActivity.class, new Intent().putExtra("nowType", 0));
		type(setting, R.id.network_saas_userId_edt, "xy0001");
		okOn(setting, R.id.network_saas_userId_edt);
		waitUntil(() -> setting.isFinishing());
		assertEquals("HTTP://oa.example:8080", prefs().getString("SERVER_PATH", ""));
	}

	@Test
	public void aRegisteredEnterpriseWaitsForItsOrderThenLeadsToLogin() {
		testMode();
		UseHintActivity intro = open(UseHintActivity.class, null);
		click(intro, R.id.wlh_un_btn);
		final RegisterActivity register = follow(intro, RegisterActivity.class);
		final Spinner provinces = (Spinner) register.findViewById(R.id.reg_province_sp);
		// Provinces load asynchronously, so the selection is made only once all four entries are
		// there.
		waitUntil(() -> provinces.getCount() == 4);
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner tells its selection after its layout, as on a device
		// Index 2 fills the province field with the name checked next.
		provinces.setSelection(2);
		waitUntil(() -> "上海市".equals(text(register, R.id.reg_province_edt)));
		type(register, R.id.reg_username_edt, "云帆贸易有限公司");
		type(register, R.id.reg_linkman_edt, "赵敏");
		type(register, R.id.reg_phone_edt, "13900001111");
		type(register, R.id.reg_email_edt, "zhaomin.example.com");
		click(register, R.id.reg_register_btn);
		// An address without @ is refused by a toast before any order is created.
		waitUntil(() -> "请输入正确的电子邮箱".equals(toast()));
		type(register, R.id.reg_email_edt, "zhaomin@example.com");
		click(register, R.id.reg_register_btn);
		final RegisterAfterActivity waiting = follow(register, RegisterAfterActivity.class);
		Map<String, String> order = OaServer.find("OAOrder", "CustName", "云帆贸易有限公司");
		assertEquals("赵敏", order.get("CustManName"));
		assertEquals("31", order.get("CustAreaNo"));
		// Registration stores the new order's CustNo as UserKey and marks the device as
		// registered.
		assertEquals(order.get("CustNo"), prefs().getString("UserKey", ""));
		assertTrue(prefs().getBoolean("IsRegister", false));

		waitUntil(() -> "刷新成功...".equals(toast()));
		OaServer.setOrderPaid(true);
		click(waiting, R.id.reg_res_btn);
		// Once paid, a refresh relabels the button and stores the server path; a second click
		// starts login with the linkman's name and a default password.
		waitUntil(() -> "进入使用".equals(text(waiting, R.id.reg_res_btn)));
		assertEquals("HTTP://oa.example:89", prefs().getString("SERVER_PATH", ""));
		click(waiting, R.id.reg_res_btn);
		Intent login = nextStarted(waiting);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("赵敏", login.getStringExtra("loginName"));
		assertEquals("123456", login.getStringExtra("loginPwd"));
	}

	@Test
	public void theSplashOffersANewerVersionAndDownloadsIt() {
		setServer();
		open(WelcomeMainActivity.class, null);
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("版本：2", text(offer, R.id.update_alert_version_txt));
		assertEquals("大小：2.00MB", text(offer, R.id.update_alert_size_txt));
		assertEquals("更新日期：2015-03-01", text(offer, R.id.update_alert_update_date_txt));
		assertEquals("修正消息提醒\n新增本地文件", text(offer, R.id.update_alert_remark_txt));
		click(offer, R.id.update_now);

		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("APP001_2.apk", service.getStringExtra("filename"));
		// Robolectric only records a started service, so the test builds and runs it with the
		// intent the dialog sent.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		final View download = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitUntil(() -> "下载100%".equals(text(download, R.id.dowload_alert_status)));
		// the stand-in's package is not signed as the app is: it is not installed but removed
		waitUntil(() -> !new File(FileUtil.getPath(app(), "APP001_2.apk")).exists());
	}

	/** Long-press on the splash's hidden corner: the link server of the test mode. */
	private static void testMode() {
		// The long-press on the hidden view turns off the official path and shows the test-mode
		// label.
		WelcomeMainActivity splash = open(WelcomeMainActivity.class, null);
		splash.findViewById(R.id.app_change_model).performLongClick();
		assertFalse(prefs().getBoolean("IsOfficialPath", true));
		assertEquals(View.VISIBLE, splash.findViewById(R.id.app_model_text).getVisibility());
	}

	/** The OK button of the network-setting page that holds the given field. */
	private static void okOn(WelcomeActivity w, int fieldId) {
		View pager = w.findViewById(R.id.welcome_viewpager);
		// Walks up from the field to the pager's direct child, its page; a field outside the pager
		// would run off the top of the tree and throw.
		View page = w.findViewById(fieldId);
		while (page.getParent() != pager) page = (View) page.getParent();
		// Searching from the page keeps the OK button lookup within that page.
		click(page, R.id.network_setting_ok_btn);
	}


}
