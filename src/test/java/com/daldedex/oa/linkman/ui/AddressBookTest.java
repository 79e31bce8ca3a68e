/*
 * Drives the address book as LI or ADMIN: browsing with filters, search, contacting a colleague,
 * editing common contacts, and adding employees by hand or from the phone's contacts. Helpers
 * reach each screen the way a user does: open() comes from the desktop, and importing() and
 * addByHand() come from the settings popup. names() and shows() read the list rows so tests can
 * poll while the list refills. Device is a ContentProvider registered per authority whose query
 * returns the MatrixCursor set up for that authority; the CRM tests use it too. Results are
 * checked in OaServer's Emp and RegMan tables and through Robolectric's shadows.
 */
package com.daldedex.oa.linkman.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.config.ui.employee.IniEmployeeAdd;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oa.OaServer;

/** The address book: browse with its filters, search, contact a colleague, common contacts, add employees. */
public class AddressBookTest extends OaTestCase {

	@Test
	public void browsesWithFiltersAndSearches() {
		// The 18 added employees plus the four already present make 22, which is the count
		// asserted for the full list.
		staff(18);
		LinkmanCommonUseActicitiy book = open(login("LI", "li123"));
		// more than 20 staff: the recent contacts come first
		assertEquals("[王芳]", names(book).toString());
		click(book, R.id.linkmen_cu_more_menu);
		click(popup(), R.id.linkman_allman_btn);
		assertEquals(22, names(book).size());
		click(book, R.id.linkmen_cu_more_menu);
		ListView groups = (ListView) popup().findViewById(R.id.linkman_group_lv);
		// The first group lists 张伟 and 王芳, and its name replaces the list title.
		clickRow(groups, 0);
		waitUntil(() -> shows(book, "[张伟, 王芳]"));
		assertEquals("项目组", ((TextView) book.findViewById(R.id.linkmen_cu_text)).getText().toString());

		click(book, R.id.linkmen_cu_query_rel);
		LinkmanCUSearchActivity search = follow(book, LinkmanCUSearchActivity.class);
		type(search, R.id.linkman_cu_search_edt, "zhang");
		click(search, R.id.linkman_cu_search_btn);
		// Returning from the search makes the book filter by the query and show it in the title.
		back(book, search);
		assertEquals("[张伟]", names(book).toString());
		assertEquals("查询：zhang", ((TextView) book.findViewById(R.id.linkmen_cu_text)).getText().toString());
	}

	@Test
	public void contactsAColleague() {
		LinkmanCommonUseActicitiy book = open(login("LI", "li123"));
		// Rows are found by name, so the test does not depend on list order.
		clickRow((ListView) book.findViewById(R.id.linkman_cu_list_view), names(book).indexOf("王芳"));
		LinkmanEmpOperateActivity op = follow(book, LinkmanEmpOperateActivity.class);
		ListView phones = (ListView) op.findViewById(R.id.linkman_op_list_view);
		assertEquals(2, phones.getAdapter().getCount());
		View mobile = phones.getAdapter().getView(0, null, phones), office = phones.getAdapter().getView(1, null, phones);
		assertEquals("13800000003", ((TextView) mobile.findViewById(R.id.linkman_op_phone)).getText().toString());
		assertEquals(View.GONE, office.findViewById(R.id.linkman_op_sms).getVisibility()); // no SMS to a landline
		click(mobile, R.id.linkman_op_call);
		// Intent does not override equals, so the two intents are compared as URI strings.
		assertEquals(new Intent(Intent.ACTION_CALL, Uri.parse("tel:13800000003")).toUri(0), shadowOf(op).getNextStartedActivity().toUri(0));
		click(mobile, R.id.linkman_op_sms);
		assertEquals("smsto:13800000003", shadowOf(op).getNextStartedActivity().getDataString());
		click(op, R.id.linkman_op_msg_rel);
		// EmpNos is a bracketed list of employee numbers; 王芳 is number 4.
		assertEquals("[4]", nextStarted(op).getStringExtra("EmpNos"));

		// 李娜 is the logged-in user, so messaging her must be refused.
		clickRow((ListView) book.findViewById(R.id.linkman_cu_list_view), names(book).indexOf("李娜"));
		LinkmanEmpOperateActivity self = follow(book, LinkmanEmpOperateActivity.class);
		click(self, R.id.linkman_op_msg_rel);
		assertEquals("不能发消息给自己", toast());
	}

	@Test
	public void addsAndRemovesCommonContacts() {
		staff(18);
		LinkmanCommonUseActicitiy book = open(login("LI", "li123"));
		click(book, R.id.linkmen_cu_more_menu);
		// This switches the book to common contacts, which start empty.
		click(popup(), R.id.linkman_common_btn);
		click(book, R.id.linkmen_cu_set_menu);
		click(popup(), R.id.linkman_cuset_add);
		SelectActivity sel = follow(book, SelectActivity.class);
		ListView unsel = (ListView) sel.findViewById(R.id.unsel_list);
		for (int i = 0; i < unsel.getAdapter().getCount(); i++)
			if (((SelItem) unsel.getAdapter().getView(i, null, unsel).getTag(R.id.data_object)).getselName().equals("王芳")) clickRow(unsel, i);
		click(sel, R.id.sel_ok_btn);
		back(book, sel);
		waitUntil(() -> shows(book, "[王芳]"));
		// The RegMan row links owner 3 to contact 4.
		assertEquals("4", OaServer.where("RegMan", "EmpNo", "3").get(0).get("ManNo"));

		click(book, R.id.linkmen_cu_set_menu);
		click(popup(), R.id.linkman_cuset_del);
		// The only row is marked for removal before saving.
		clickRow((ListView) book.findViewById(R.id.linkman_cu_list_view), 0);
		click(book, R.id.linkmen_cu_save);
		waitUntil(() -> shows(book, "[]"));
		assertEquals(0, OaServer.rows("RegMan").size());
	}

	@Test
	public void addsEmployeesByHandAndInvitesThem() {
		MainActivity main = login("ADMIN", "admin");
		LinkmanCommonUseActicitiy book = open(main);
		IniEmployeeAdd add = addByHand(book);
		row(add, 0, "赵敏", "13900001111");
		assertEquals("ZM", field(add, 0, 2).getText().toString()); // code from the name's pinyin
		click(add, R.id.ism_next_btn);
		waitUntil(add::isFinishing);
		// This toast ends with a space, unlike the one after importing contacts.
		assertEquals("保存成功 ", toast());
		Map<String, String> emp = OaServer.find("Emp", "EmpNm", "赵敏");
		// A new employee gets the code from the name, the typed mobile number, and the password
		// 123456.
		assertEquals("ZM 13900001111 123456", emp.get("EmpCode") + " " + emp.get("Mobile") + " " + emp.get("PassWord"));
		back(book, add);
		waitUntil(() -> shows(book, "[系统管理员, 张伟, 李娜, 王芳, 赵敏]"));

		click(book, R.id.linkmen_cu_return_llayout); // leaving offers the invitation SMS
		back(main, book);
		// Confirming the dialog sends the invitation through SmsManager, which the shadow records.
		ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_yes_btn).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900001111", sms.getDestinationAddress());
		assertEquals(app().getString(R.string.ini_inform_emp_content), sms.getText());
	}

	@Test
	public void refusesABadMobileNumberInAnyRow() {
		IniEmployeeAdd add = addByHand(open(login("ADMIN", "admin")));
		row(add, 0, "赵敏", "13900001111");
		// Row 1 is left empty and row 2 holds a seven-digit number.
		row(add, 2, "钱力", "1390000");
		click(add, R.id.ism_next_btn);
		assertEquals("1390000不是有效的手机号！", toast());
		row(add, 2, "钱力", "13900002222");
		click(add, R.id.ism_next_btn);
		waitUntil(add::isFinishing);
		// Four existing employees plus 赵敏 and 钱力 make 6, so the empty row 1 added nothing.
		assertEquals(6, OaServer.rows("Emp").size());
	}

	@Test
	public void importsThePhonesContacts() {
		Device.rows("com.android.contacts", Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID)
				.addRow(new Object[] { "孙悦", "+86 139-0000-3333", 0, 1 });
		LinkmanCommonUseActicitiy book = open(login("ADMIN", "admin"));
		click(book, R.id.linkmen_cu_set_menu);
		click(popup(), R.id.linkman_import_emp);
		SelectActivity sel = follow(book, SelectActivity.class);
		clickRow((ListView) sel.findViewById(R.id.unsel_list), 0);
		click(sel, R.id.sel_ok_btn);
		back(book, sel);
		waitUntil(() -> shows(book, "[系统管理员, 张伟, 李娜, 王芳, 孙悦]"));
		assertEquals("保存成功", toast());
		Map<String, String> emp = OaServer.find("Emp", "EmpNm", "孙悦");
		assertEquals("SY 13900003333", emp.get("EmpCode") + " " + emp.get("Mobile"));
	}

	@Test
	public void importsTwoContactsWithTheSameInitials() {
		MatrixCursor phone = Device.rows("com.android.contacts", Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID);
		phone.addRow(new Object[] { "孙悦", "13900003333", 0, 1 });
		phone.addRow(new Object[] { "宋雨", "13900004444", 0, 2 });
		LinkmanCommonUseActicitiy book = open(login("ADMIN", "admin"));
		SelectActivity sel = importing(book);
		// Clicking row 0 twice picks both contacts, provided a chosen row leaves the unselected
		// list.
		clickRow((ListView) sel.findViewById(R.id.unsel_list), 0);
		clickRow((ListView) sel.findViewById(R.id.unsel_list), 0);
		click(sel, R.id.sel_ok_btn);
		back(book, sel);
		waitUntil(() -> "保存成功".equals(toast()));
		List<String> codes = new ArrayList<String>();
		for (String name : new String[] { "孙悦", "宋雨" })
			codes.add(OaServer.find("Emp", "EmpNm", name).get("EmpCode"));
		Collections.sort(codes);
		// Both names give SY, so one gets the suffix 1. The codes are sorted because the save
		// order is not relied on.
		assertEquals("[SY, SY1]", codes.toString());
	}

	@Test
	public void aRefusedImportLeavesTheScreenFree() {
		Device.rows("com.android.contacts", Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID)
				.addRow(new Object[] { "王芳", "13900004444", 0, 1 });
		LinkmanCommonUseActicitiy book = open(login("ADMIN", "admin"));
		SelectActivity sel = importing(book);
		assertFalse(waiting()); // the contacts are loaded: their wait dialog is gone
		clickRow((ListView) sel.findViewById(R.id.unsel_list), 0);
		click(sel, R.id.sel_ok_btn);
		back(book, sel);
		waitUntil(() -> "保存失败,名称已存在".equals(toast()));
		// No wait dialog is left after the failed save either.
		assertFalse(waiting());
	}

	/** The settings button's 导入: the phone's contacts to choose from. */
	static SelectActivity importing(LinkmanCommonUseActicitiy book) {
		click(book, R.id.linkmen_cu_set_menu);
		click(popup(), R.id.linkman_import_emp);
		return follow(book, SelectActivity.class);
	}

	/** The phone's own data (contacts, call log, SMS) by provider authority, as a device holds it. */
	public static class Device extends ContentProvider {
		/**
		 * rows() replaces the cursor for an authority; query returns null for an authority that
		 * was never set.
		 */
		public static final Map<String, Cursor> ROWS = new HashMap<String, Cursor>();

		/** Serves these rows under the authority. */
		public static MatrixCursor rows(String authority, String... columns) {
			MatrixCursor c = new MatrixCursor(columns);
			ROWS.put(authority, c);
			// This registers the provider under the authority so the app's ContentResolver reaches
			// it.
			Robolectric.setupContentProvider(Device.class, authority);
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Projection, selection, arguments and order are ignored; the whole cursor for the
			// authority is returned.
			return ROWS.get(uri.getAuthority());
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not stored: insert returns null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The settings button's 手动添加: the form for employees by hand. */
	static IniEmployeeAdd addByHand(LinkmanCommonUseActicitiy book) {
		click(book, R.id.linkmen_cu_set_menu);
		click(popup(), R.id.linkman_add_emp);
		IniEmployeeAdd add = follow(book, IniEmployeeAdd.class);
		add.onWindowFocusChanged(true); // as the device does once the screen shows: the form builds its rows
		return add;
	}

	/** Types a name and mobile number into the form's row. */
	static void row(IniEmployeeAdd add, int i, String name, String mobile) {
		// Column 0 is the name and column 4 the mobile; column 2 holds the code the form derives.
		field(add, i, 0).setText(name);
		field(add, i, 4).setText(mobile);
	}

	static EditText field(IniEmployeeAdd add, int row, int col) {
		// Each form row is a child of ie_list_content, and each field is a child of that row.
		return (EditText) ((ViewGroup) ((ViewGroup) add.findViewById(R.id.ie_list_content)).getChildAt(row)).getChildAt(col);
	}

	/** n more employees, so that the address book offers its filters (more than 20). */
	static void staff(int n) {
		// Employee numbers start at 10 and codes at E0. The mobile is "1390000000" plus i % 10, so
		// i = 12 gives 13900000002 and numbers repeat every ten.
		for (int i = 0; i < n; i++)
			OaServer.insert("Emp", "EmpNo", "" + (10 + i), "EmpCode", "E" + i, "EmpNm", "员工" + i, "Mobile", "1390000000" + i % 10,
					"DeptNo", "3", "PassWord", "x", "MailMan", "0");
	}

	/** The address book as the desktop's 通讯录 icon opens it, loaded. */
	static LinkmanCommonUseActicitiy open(MainActivity main) {
		// The desktop builds its menu after login; the comm button reveals the address book icon,
		// which is polled for in turn.
		waitUntil(() -> main.findViewById(R.id.oa_main_menu_comm_bt_1) != null);
		click(main, R.id.oa_main_menu_comm_bt_1);
		waitUntil(() -> main.findViewById(R.id.oa_main_menu_linkman) != null);
		click(main, R.id.oa_main_menu_linkman);
		LinkmanCommonUseActicitiy book = follow(main, LinkmanCommonUseActicitiy.class);
		// The book counts as loaded once its list shows at least one name.
		waitUntil(() -> !shows(book, "[]"));
		return book;
	}

	/**
	 * Each row view is built from the adapter and its name text is read.
	 */
	static List<String> names(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.linkman_cu_list_view);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.link_man_name)).getText().toString());
		return out;
	}

	/** Whether the list shows these names; false while the app's thread refills it. */
	static boolean shows(Activity a, String names) {
		try {
			return names(a).toString().equals(names);
		} catch (IndexOutOfBoundsException refilling) {
			return false;
		}
	}
}
