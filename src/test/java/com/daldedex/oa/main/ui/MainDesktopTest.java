/*
 * Drives the main screen after login and checks where each interaction leads: desktop icons,
 * quick-add choosers and the reminder list. It also covers closing and reopening a my-space item,
 * the home popup's entries, password and background changes, notify and share choices, local files
 * and web modules. Most checks read the next started intent with nextStarted. When a started
 * screen's result matters, the test builds that screen with Robolectric and passes its result back
 * with receiveResult. desktop and commPage prepare the logged-in screen, opens and adds walk
 * id/screen pairs, row and text read list rows through the adapter, and yesNo waits for a confirm
 * dialog.
 */
package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.backlog.ui.BacklogEditActivity;
import com.daldedex.oa.backlog.ui.BacklogMainActivity;
import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.base.widget.BaseWebActivity;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.blog.ui.BlogMainActivity;
import com.daldedex.oa.bulletin.ui.BulletinMainAcvitity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.daldedex.oa.crm.ui.CRMmainActivity;
import com.daldedex.oa.email.ui.EmailListForMineActivity;
import com.daldedex.oa.email.ui.EmailMainActivity;
import com.daldedex.oa.email.ui.SelMailBoxActivity;
import com.daldedex.oa.expense.ui.ChooseSubjectActivity;
import com.daldedex.oa.expense.ui.MyExpenseTypeActivity;
import com.daldedex.oa.group.ui.GroupMessageActivity;
import com.daldedex.oa.linkman.ui.LinkmanCommonUseActicitiy;
import com.daldedex.oa.meeting.ui.MeetingAddActivity;
import com.daldedex.oa.meeting.ui.MeetingHomeActivity;
import com.daldedex.oa.memo.ui.MemoMainAcvitity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoSelect_Man;
import com.daldedex.oa.message.ui.MessageMainActivity;
import com.daldedex.oa.news.ui.NewsMainActivity;
import com.daldedex.oa.note.ui.NoteListActivity;
import com.daldedex.oa.resource.ui.FolderListActivity;
import com.daldedex.oa.schedule.ui.ScheduleAddActivityEx;
import com.daldedex.oa.schedule.ui.ScheduleMonthActivity;
import com.daldedex.oa.sms.ui.SMSMainActivity;
import com.daldedex.oa.topic.ui.TopicAddActivity;
import com.daldedex.oa.webdoc.ui.WebDocMainActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import oa.OaServer;

/** The main screen: desktop pages and their icons, quick add, reminders, closing items, the home popup. */
public class MainDesktopTest extends OaTestCase {

	@Test
	public void desktopIconsOpenTheirModules() {
		MainActivity main = desktop("LI", "li123");
		View pager = main.findViewById(R.id.icons_viewpager);
		// my space
		Object[] zone = { R.id.oa_main_menu_msg, MessageMainActivity.class, R.id.oa_main_menu_group, GroupMessageActivity.class,
				R.id.oa_main_menu_day_work, ScheduleMonthActivity.class, R.id.oa_main_menu_backlog, BacklogMainActivity.class,
				R.id.oa_main_menu_memo, MemoMainAcvitity.class, R.id.oa_main_menu_res, FolderListActivity.class,
				R.id.oa_main_menu_note, NoteListActivity.class, R.id.oa_main_menu_my_webdoc, WebDocMainActivity.class,
				R.id.oa_main_menu_ratify, BaseWebActivity.class, R.id.oa_main_menu_crm, CRMmainActivity.class,
				R.id.oa_main_menu_expense, MyExpenseTypeActivity.class, R.id.oa_main_menu_leave, BaseWebActivity.class };
		// The array holds icon id and expected screen in click order; the ratify and leave icons
		// both open the shared web screen.
		opens(main, pager, zone);
		// The page buttons switch the icon pager to another group of icons.
		click(pager, R.id.oa_main_menu_comm_bt_1);
		Object[] comm = { R.id.oa_main_menu_msg, MessageMainActivity.class, R.id.oa_main_menu_meeting, MeetingHomeActivity.class,
				R.id.oa_main_menu_topic, com.daldedex.oa.topic.ui.TopicMainActivity.class, R.id.oa_main_menu_mail, EmailListForMineActivity.class,
				R.id.oa_main_menu_linkman, LinkmanCommonUseActicitiy.class };
		opens(main, pager, comm);
		click(pager, R.id.oa_main_menu_info_bt_1);
		Object[] info = { R.id.oa_main_menu_bulletin, BulletinMainAcvitity.class, R.id.oa_main_menu_news, NewsMainActivity.class,
				R.id.oa_main_menu_linkman, LinkmanCommonUseActicitiy.class, R.id.oa_main_menu_blog, BlogMainActivity.class,
				R.id.oa_main_menu_webdoc, WebDocMainActivity.class };
		opens(main, pager, info);
		click(pager, R.id.oa_main_menu_knowledge);
		// The knowledge icon starts nothing and only shows a toast.
		assertEquals("该功能开发中，请登录PC版使用。", toast());
		click(pager, R.id.oa_main_menu_erp_bt_1);
		Object[] erp = { R.id.oa_main_menu_ratify, BaseWebActivity.class, R.id.oa_main_menu_crm, CRMmainActivity.class,
				R.id.oa_main_menu_expense, MyExpenseTypeActivity.class, R.id.oa_main_menu_failure, BaseWebActivity.class };
		opens(main, pager, erp);
	}

	@Test
	public void theMailIconOpensAllMailForAMailManager() {
		MainActivity main = desktop("ADMIN", "admin");
		View pager = main.findViewById(R.id.icons_viewpager);
		click(pager, R.id.oa_main_menu_comm_bt_1);
		// Logged in as ADMIN, the mail icon opens the full mail screen rather than the personal
		// list the LI login gets.
		opens(main, pager, new Object[] { R.id.oa_main_menu_mail, EmailMainActivity.class,
				R.id.oa_main_menu_msg, MessageMainActivity.class });
	}

	@Test
	public void messagesAskAnAdminOfACompanyWithoutStaffToRegisterAndTextThem() {
		// Removing employees 3 and 4 leaves the company without the staff the message icon checks
		// for.
		OaServer.delete("Emp", "EmpNo", "3");
		OaServer.delete("Emp", "EmpNo", "4");
		MainActivity main = desktop("ADMIN", "admin");
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_msg);
		View ask = yesNo("　　企业还未注册员工，无法发送消息，是否立即注册员工？");
		click(ask, R.id.base_alert_yes_btn);
		Intent register = nextStarted(main);
		assertEquals(LinkmanCommonUseActicitiy.class.getName(), register.getComponent().getClassName());
		Employee zhang = new Employee();
		zhang.setEmpCode("ZHANG");
		zhang.setPhone("13800000001");
		// The register screen returns the chosen employees and a message template; one employee is
		// empty, and nikeName in the template is replaced by the employee's code, giving the text
		// checked below.
		Intent picked = new Intent().putExtra("Emps", new ArrayList<Employee>(Arrays.asList(zhang, new Employee())))
				.putExtra("MsgStr", "您的账号是nikeName");
		shadowOf(main).receiveResult(register, Activity.RESULT_OK, picked);
		// A second confirm asks whether to text the staff; yes sends the SMS.
		click(yesNo(main.getString(R.string.ini_inform_emp)), R.id.base_alert_yes_btn);
		SmsManager sms = SmsManager.getDefault();
		// The last SMS goes to ZHANG's phone.
		assertEquals("13800000001", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("您的账号是ZHANG", shadowOf(sms).getLastSentTextMessageParams().getText());
		assertEquals("发送成功!", toast());
	}

	@Test
	public void quickAddEntriesOpenTheirAddScreens() {
		MainActivity main = desktop("LI", "li123");
		View pager = main.findViewById(R.id.icons_viewpager);
		click(pager, R.id.oa_main_zone_add);
		Intent zoneAdd = nextStarted(main);
		// Each page's add button opens the chooser; the listed classes are its entries in row
		// order.
		adds(zoneAdd, InfoSelect_Man.class, BacklogEditActivity.class, ScheduleAddActivityEx.class);
		click(pager, R.id.oa_main_menu_comm_bt_1);
		click(pager, R.id.oa_main_comm_add);
		adds(nextStarted(main), InfoSelect_Man.class, MeetingAddActivity.class, TopicAddActivity.class, SelMailBoxActivity.class);
		click(pager, R.id.oa_main_menu_erp_bt_1);
		click(pager, R.id.oa_main_erp_add);
		adds(nextStarted(main), ChooseSubjectActivity.class, InfoSelect_Man.class);
	}

	@Test
	public void remindersAreListedByKindWithRedDotAndSound() {
		// Two reminders of kind TDA002 and one of TDF006 for employee 3; the list shows them as
		// the message row with 2 and the schedule row with 1.
		OaServer.remind("3", "TDA002", "11");
		OaServer.remind("3", "TDA002", "12");
		OaServer.remind("3", "TDF006", "5");
		final MainActivity main = desktop("LI", "li123");
		final View pager = main.findViewById(R.id.icons_viewpager);
		final ListView list = (ListView) main.findViewById(R.id.oa_main_zone_list_view);
		// Reminders load asynchronously, so the test waits for both the list row and the red dot
		// on the pager.
		waitUntil(() -> row(list, "消息") >= 0 && pager.findViewById(R.id.oa_main_menu_red_img_rl).getVisibility() == View.VISIBLE);
		assertEquals("2条", text(list, row(list, "消息"), R.id.num_text));
		assertEquals("1条", text(list, row(list, "日程"), R.id.num_text));
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 plays the app's msg_hint raw resource.
		assertEquals(Uri.parse("android.resource://com.valbenor.oa/" + R.raw.msg_hint), shadowOf(nm).getNotification(1).sound);

		clickRow(list, row(list, "日程"));
		Intent day = nextStarted(main);
		assertEquals(ScheduleMonthActivity.class.getName(), day.getComponent().getClassName());
		clickRow(list, row(list, "消息"));
		Intent messages = nextStarted(main);
		assertEquals(MessageMainActivity.class.getName(), messages.getComponent().getClassName());
		// Opening messages from a reminder row flags the intent as coming from a notification.
		assertTrue(messages.getBooleanExtra("FormNotification", false));
		// the messages were read meanwhile: the list reloads on return
		OaServer.delete("Remind", "BlKindNo", "TDA002");
		shadowOf(main).receiveResult(messages, Activity.RESULT_CANCELED, null);
		// After the return the list has no message row but keeps the schedule row.
		waitUntil(() -> row(list, "消息") < 0 && row(list, "日程") >= 0);
	}

	@Test
	public void aClosedMySpaceItemStaysHiddenUntilReopened() {
		MainActivity main = desktop("LI", "li123");
		View memo = main.findViewById(R.id.icons_viewpager).findViewById(R.id.oa_main_menu_memo);
		// Long-pressing an icon starts the chooser screen whose first row closes the item.
		memo.performLongClick();
		Intent close = nextStarted(main);
		MainObjectAddSelDialog menu = Robolectric.buildActivity(MainObjectAddSelDialog.class, close).setup().get();
		clickRow((ListView) menu.findViewById(R.id.obj_add_sel_lv), 0);
		// Robolectric does not deliver the chooser's result, so it is handed back by hand.
		shadowOf(main).receiveResult(close, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals(View.GONE, memo.getVisibility());
		// The closed state persists in prefs as ITEM_CLOSE_memo = 1, and goes back to 0 once
		// reopened.
		assertEquals("1", prefs().getString("ITEM_CLOSE_memo", ""));

		click(main, R.id.main_menu_rel);
		View reopen = popup().findViewById(R.id.oa_menu_close_memo);
		assertEquals(View.VISIBLE, reopen.getVisibility());
		// The popup's reopen entry both opens the module and shows the icon again.
		reopen.performClick();
		assertEquals(MemoMainAcvitity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertEquals(View.VISIBLE, memo.getVisibility());
		assertEquals("0", prefs().getString("ITEM_CLOSE_memo", ""));
	}

	@Test
	public void homePopupEntriesOpenTheirScreensAndExitAsks() {
		MainActivity main = commPage("LI", "li123");
		Object[] entries = { R.id.oa_menu_help, UseHintActivity.class, R.id.oa_menu_sms_help, SMSMainActivity.class,
				R.id.main_local_file, LocalFileListActivity.class, R.id.oa_menu_change_pwd, PasswordUpdateActivity.class,
				R.id.oa_menu_change_bg, SelectColorActivity.class };
		// Entries are id/screen pairs; the popup is opened again for each one.
		for (int i = 0; i < entries.length; i += 2) {
			click(main, R.id.main_menu_rel);
			click(popup(), (Integer) entries[i]);
			Intent next = nextStarted(main);
			assertEquals(((Class<?>) entries[i + 1]).getName(), next.getComponent().getClassName());
			// Only the help screen is checked for fromWhere = 1.
			if (i == 0) assertEquals(1, next.getIntExtra("fromWhere", 0));
		}
		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_menu_exit);
		// Exit asks for confirmation; OK restarts the splash with IsExit and finishes the main
		// screen.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.base_ok);
		Intent exit = nextStarted(main);
		assertEquals(WelcomeMainActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("IsExit", false));
		assertTrue(main.isFinishing());
	}

	@Test
	public void changingThePasswordStoresTheNewOne() {
		MainActivity main = commPage("LI", "li123");
		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_menu_change_pwd);
		final PasswordUpdateActivity change = follow(main, PasswordUpdateActivity.class);
		type(change, R.id.ini_pwd_new_edt, "li456");
		click(change, R.id.ini_pwd_save_btn);
		waitUntil(() -> change.isFinishing());
		assertEquals("更改成功 ", toast());
		// The new password is saved both for employee 3 on the server and as loginPwd in prefs.
		assertEquals("li456", OaServer.empByNo("3").get("PassWord"));
		assertEquals("li456", prefs().getString("loginPwd", ""));
	}

	@Test
	public void theForcedChangeRefusesTheInitialPassword() {
		setServer();
		// Logging in as ZHANG with the initial password leads to the password screen instead of
		// the main one.
		final PasswordUpdateActivity change = follow(loginScreen("ZHANG", "123456"), PasswordUpdateActivity.class);
		type(change, R.id.ini_pwd_new_edt, "123456");
		click(change, R.id.ini_pwd_save_btn);
		// Keeping the initial password is refused and the screen stays open.
		waitUntil(() -> "没有更改原始密码，不能进行下一步操作！".equals(toast()));
		assertFalse(change.isFinishing());
		type(change, R.id.ini_pwd_new_edt, "zhang1");
		click(change, R.id.ini_pwd_save_btn);
		follow(change, MainActivity.class);
		assertEquals("zhang1", OaServer.empByNo("2").get("PassWord"));
	}

	@Test
	public void theBackgroundColourIsKeptForThePage() {
		MainActivity main = commPage("LI", "li123");
		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_menu_change_bg);
		Intent pick = nextStarted(main);
		SelectColorActivity colours = Robolectric.buildActivity(SelectColorActivity.class, pick).setup().get();
		GridView grid = (GridView) colours.findViewById(R.id.main_chg_bg_icons_gv);
		// Item 4 of the colour grid is clicked through the adapter's view for that position.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 0);
		shadowOf(main).receiveResult(pick, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());
		// The chosen colour is stored under oaMainBackground_p4 and applied to the main view's
		// background.
		assertEquals(0xFF4682B4, prefs().getInt("oaMainBackground_p4", 0));
		assertEquals(0xFF4682B4, ((ColorDrawable) main.findViewById(R.id.oa_main_view_rel).getBackground()).getColor());
	}

	@Test
	public void notifyStaffAndShareOfferOaMessageAndTheMessagingApps() {
		// A fake SMS app is registered for plain-text ACTION_SEND so the notify dialog has an
		// outside app besides OA messaging.
		Intent send = new Intent(Intent.ACTION_SEND, null).addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain");
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "com.android.mms";
		sms.activityInfo.name = "com.android.mms.ComposeActivity";
		sms.activityInfo.applicationInfo = new ApplicationInfo();
		sms.activityInfo.applicationInfo.packageName = "com.android.mms";
		sms.activityInfo.applicationInfo.nonLocalizedLabel = "短信";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(send, sms);
		MainActivity main = commPage("LI", "li123");

		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_notification_emp);
		ListView ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sys_alert_lv);
		// The notify dialog lists two ways; row 1 is the SMS app registered above.
		assertEquals(2, ways.getCount());
		clickRow(ways, 1);
		Intent text = nextStarted(main);
		assertEquals("com.android.mms", text.getPackage());
		assertEquals("公司OA系统已上线，请登录使用。\n下载地址：download.example\n服务器地址为：127.0.0.1:" + port + "\n帐套名为：OA\n",
				text.getStringExtra(Intent.EXTRA_TEXT));

		click(main, R.id.main_menu_rel);
		click(popup(), R.id.oa_share_rel);
		ways = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.sys_alert_lv);
		// Row 0 of the share dialog starts an OA message prefilled with the share text.
		clickRow(ways, 0);
		Intent message = nextStarted(main);
		assertEquals(InfoSelect_Man.class.getName(), message.getComponent().getClassName());
		assertEquals("星云OA，员工工作平台，下载即可使用。download.example", message.getStringExtra("InfoText"));
	}

	@Test
	public void localFilesAreListedOpenedAndDeleted() throws Exception {
		File dir = new File(FileUtil.getFilePath(app(), ""));
		File received = new File(dir, "12_LI_1501021230_my_doc.txt");
		File own = new File(dir, "plan.txt");
		Files.write(received.toPath(), "saved attachment".getBytes("UTF-8"));
		Files.write(own.toPath(), "x".getBytes("UTF-8"));
		// Maps txt to text/plain so opening the file can resolve a MIME type.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		MainActivity main = commPage("LI", "li123");
		click(main, R.id.main_menu_rel);
		click(popup(), R.id.main_local_file);
		LocalFileListActivity files = follow(main, LocalFileListActivity.class);
		ListView list = (ListView) files.findViewById(R.id.localfile_lv);
		// Both files are listed, the received one first.
		assertEquals(2, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The saved attachment's name carries three leading fields split by underscores; the list
		// shows only the part after them.
		assertEquals("my_doc.txt", ((TextView) first.findViewById(R.id.localfile_tv_name)).getText().toString());
		// The content is 16 single-byte characters, so 16 bytes in UTF-8.
		assertEquals("16B", ((TextView) first.findViewById(R.id.localfile_tv_filesize)).getText().toString());

		first.findViewById(R.id.file_download_icon).performClick();
		Intent view = nextStarted(files);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(received), view.getData());

		// Selecting the row and choosing delete from the operate popup removes only that file.
		first.performClick();
		click(files, R.id.localfile_operate);
		click(popup(), R.id.localfile_delete);
		assertFalse(received.exists());
		assertTrue(own.exists());
		assertEquals(1, list.getCount());
	}

	@Test
	public void webModulesLoadThePortalPageForTheUser() {
		// A TDF022 reminder gives the list a row that opens a web module.
		OaServer.remind("3", "TDF022", "7");
		MainActivity main = desktop("LI", "li123");
		View pager = main.findViewById(R.id.icons_viewpager);
		final ListView list = (ListView) main.findViewById(R.id.oa_main_zone_list_view);
		// Each web module URL ends with the server address and the user's mark number.
		String user = "ServerIP=" + serverAddress() + "&loginid=" + ((InfoApplication) app()).getUserMarkNo();
		click(pager, R.id.oa_main_menu_leave);
		assertEquals("http://portal.example/weboa/E4/HTML/INDEX.html?EnterType=1&" + user, loaded(main));
		click(pager, R.id.oa_main_menu_ratify);
		assertEquals("http://portal.example/weboa/E2/HTML/index.html?EnterType=1&" + user, loaded(main));
		click(main, R.id.main_menu_rel);
		// The close-plan popup entry also opens a web module page.
		click(popup(), R.id.oa_menu_close_plan);
		assertEquals("http://portal.example/weboa/Y2/HTML/INDEX.html?EnterType=1&" + user, loaded(main));
		waitUntil(() -> row(list, "TDF022") >= 0);
		clickRow(list, row(list, "TDF022"));
		assertEquals("http://portal.example/WebOA/Y3/HTML/index.html?FItemType=0&" + user, loaded(main));
		click(pager, R.id.oa_main_menu_erp_bt_1);
		click(pager, R.id.oa_main_menu_failure);
		assertEquals("http://portal.example/WebOA/E3/HTML/index.html?EnterType=1&" + user, loaded(main));
	}

	/** Opens the web module screen the main screen started; the page its WebView was asked to load. */
	private static String loaded(MainActivity main) {
		BaseWebActivity web = follow(main, BaseWebActivity.class);
		// The WebView is the first child of the web screen's content view.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	/** Logs in and turns to the communication page, where the menu button opens the home popup. */
	private static MainActivity commPage(String user, String pwd) {
		MainActivity main = desktop(user, pwd);
		click(main.findViewById(R.id.icons_viewpager), R.id.oa_main_menu_comm_bt_1);
		return main;
	}

	/** Logs in and waits until the main screen shows its home page (my space). */
	private static MainActivity desktop(String user, String pwd) {
		final MainActivity main = login(user, pwd);
		// The menu button becomes visible once the home page is ready.
		waitUntil(() -> main.findViewById(R.id.main_menu_rel).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Clicks each id in turn and checks the screen it starts. */
	private static void opens(Activity main, View page, Object[] idAndScreen) {
		for (int i = 0; i < idAndScreen.length; i += 2) {
			click(page, (Integer) idAndScreen[i]);
			Intent next = nextStarted(main);
			// The message names the pair's index, so a failure tells which icon was wrong.
			assertEquals("icon " + i / 2, ((Class<?>) idAndScreen[i + 1]).getName(), next.getComponent().getClassName());
		}
	}

	/** Opens the quick-add chooser once an entry and checks the add screen each entry starts. */
	private static void adds(Intent chooser, Class<?>... screens) {
		assertEquals(MainObjectAddSelDialog.class.getName(), chooser.getComponent().getClassName());
		for (int i = 0; i < screens.length; i++) {
			// A fresh chooser is built from the same intent for each entry, so every click starts
			// on an unused screen.
			MainObjectAddSelDialog d = Robolectric.buildActivity(MainObjectAddSelDialog.class, chooser).setup().get();
			clickRow((ListView) d.findViewById(R.id.obj_add_sel_lv), i);
			assertEquals("entry " + i, screens[i].getName(), nextStarted(d).getComponent().getClassName());
		}
	}

	/**
	 * Reads a view in a row by rendering the row through the adapter with no recycled view, so
	 * rows not laid out can still be read.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** The position of the list row showing that kind, or -1. */
	private static int row(ListView list, String kind) {
		// Compares the blKind_text label; waitUntil predicates rely on the -1 result while the
		// list is still loading.
		for (int i = 0; i < list.getCount(); i++) if (kind.equals(text(list, i, R.id.blKind_text))) return i;
		return -1;
	}

	/** Waits for the yes/no dialog with that text; its view. */
	private static View yesNo(final String text) {
		// Waits until the latest dialog is a showing BaseDialog, then requires its hint text to
		// match exactly.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog && ShadowDialog.getLatestDialog().isShowing());
		View v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(text, ((TextView) v.findViewById(R.id.base_alert_hint_context_txt)).getText().toString());
		return v;
	}
}
