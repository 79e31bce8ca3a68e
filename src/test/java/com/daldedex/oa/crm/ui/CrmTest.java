/*
 * Drives the CRM screens from a logged-in desktop: the customer list and its filter, a customer's
 * detail and contact, adding a contact, and a contact's call, SMS and log actions. Each test logs
 * in as LI and goes through crm() to the CRM main screen and one of its entries. It then takes
 * each newly started screen with follow() and polls with waitUntil wherever a screen fills from a
 * background load. Saved contacts are checked in OaServer's CustMan table. The phone's call log
 * and SMS come from rows that AddressBookTest.Device serves, and these are registered before the
 * screens open.
 */
package com.daldedex.oa.crm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CallLog;
import android.widget.AbsListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.linkman.ui.AddressBookTest;
import com.daldedex.oa.linkman.ui.AddressBookTest.Device;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** CRM: customers and their detail, adding a customer contact, the contacts with calls, SMS and the phone's logs. */
public class CrmTest extends OaTestCase {

	@Test
	public void browsesCustomersAndTheirDetail() {
		CrmCustListActivity list = follow(crm(login("LI", "li123"), R.id.crm_com_rel), CrmCustListActivity.class);
		AbsListView lv = (AbsListView) list.findViewById(R.id.crm_cust_list_view);
		// The list fills from a background load, so its count is polled until both customers are
		// present before the filter is used.
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		type(list, R.id.cust_filter_search_edt, "yjdz"); // 远景电子 by its pinyin initials
		assertEquals(1, lv.getAdapter().getCount());
		// A Chinese name fragment also narrows the list to one row, so row 0 below is that
		// customer, whose fields the detail assertions check.
		type(list, R.id.cust_filter_search_edt, "华信");
		assertEquals(1, lv.getAdapter().getCount());
		// clickRow returns the list activity so that follow() can take the detail screen that
		// activity started.
		CrmCustDetailActivity detail = follow(clickRow(list, lv, 0), CrmCustDetailActivity.class);
		// Waiting for the known address shows that the detail's load has arrived before the other
		// fields are read.
		waitUntil(() -> text(detail, R.id.crm_cdetail_address_txt).equals("北京市朝阳区建国路8号"));
		// The four fields are joined by single spaces, so one assertion checks all of them and a
		// mismatch shows the whole line.
		assertEquals("华信贸易有限公司 北京 100022 老客户", text(detail, R.id.crm_cdetail_name_txt) + " " + text(detail, R.id.crm_cdetail_area_txt)
				+ " " + text(detail, R.id.crm_cdetail_mail_txt) + " " + text(detail, R.id.crm_cdetail_memo_txt));
		AbsListView men = (AbsListView) detail.findViewById(R.id.crm_cdetail_emp_gv);
		CrmDetailEmpActivity man = follow(clickRow(detail, men, 0), CrmDetailEmpActivity.class);
		waitUntil(() -> text(man, R.id.crm_emp_cellphone_txt).equals("13911110001"));
		assertEquals("赵强 010-65550001 华信贸易有限公司", text(man, R.id.crm_emp_name_text) + " " + text(man, R.id.crm_emp_phone_txt)
				+ " " + text(man, R.id.crm_emp_company_txt));
	}

	@Test
	public void addsACustomerContact() {
		CrmCustListActivity list = follow(crm(login("LI", "li123"), R.id.crm_com_rel), CrmCustListActivity.class);
		AbsListView lv = (AbsListView) list.findViewById(R.id.crm_cust_list_view);
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		// Row 1 is the second customer; the add form should preselect its company, which shows as
		// spinner position 1.
		CrmCustDetailActivity detail = follow(clickRow(list, lv, 1), CrmCustDetailActivity.class);
		// Any non-empty address means the detail has loaded before its add button is used.
		waitUntil(() -> text(detail, R.id.crm_cdetail_address_txt).length() > 0);
		click(detail, R.id.crm_cdetail_add);
		CrmEmpAddActivity add = follow(detail, CrmEmpAddActivity.class);
		waitUntil(() -> ((android.widget.Spinner) add.findViewById(R.id.crm_eadd_com_sp)).getSelectedItemPosition() == 1);
		// Saving without a name must raise the toast and leave the form open.
		click(add, R.id.crm_eadd_save);
		assertEquals("请填写联系人姓名!", toast());
		type(add, R.id.crm_eadd_name_edt, "钱进");
		type(add, R.id.crm_eadd_mphone_edt, "021-50001111");
		type(add, R.id.crm_eadd_tphone_edt, "13922223333");
		click(add, R.id.crm_eadd_save);
		waitUntil(add::isFinishing);
		Map<String, String> man = OaServer.find("CustMan", "Name", "钱进");
		// CustNo 2 ties the contact to the second customer. The text typed into the mphone edit
		// lands in OfficeTELNo and the tphone text lands in MobileNo.
		assertEquals("2 021-50001111 13922223333", man.get("CustNo") + " " + man.get("OfficeTELNo") + " " + man.get("MobileNo"));
		// Returning to the detail lets it reload its contacts; the grid's adapter can be null
		// until then, hence the null check.
		back(detail, add);
		AbsListView men = (AbsListView) detail.findViewById(R.id.crm_cdetail_emp_gv);
		waitUntil(() -> men.getAdapter() != null && men.getAdapter().getCount() == 1);
	}

	@Test
	public void callsAndTextsAContactAndReadsThePhonesLogs() {
		// Registered before the screens open, so the app's call-log query returns this row. TYPE
		// "1" is CallLog.Calls.INCOMING_TYPE, and DATE is in epoch milliseconds.
		Device.rows("call_log", CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE)
				.addRow(new Object[] { "13911110001", "1", "1714960800000" });
		// The SMS row uses the contact's own number, so the message log for that contact can match
		// it.
		Device.rows("sms", "thread_id", "address", "date", "person", "body", "type")
				.addRow(new Object[] { "7", "13911110001", "1714960800000", null, "报价单已收到", "1" });
		CrmLinkManListActivity list = follow(crm(login("LI", "li123"), R.id.crm_emp_rel), CrmLinkManListActivity.class);
		AbsListView lv = (AbsListView) list.findViewById(R.id.crm_emp_list_view);
		waitUntil(() -> lv.getAdapter().getCount() == 1);
		type(list, R.id.emp_filter_search_edt, "zq"); // 赵强 by his pinyin initials
		assertEquals(1, lv.getAdapter().getCount());
		CrmDetailEmpActivity man = follow(clickRow(list, lv, 0), CrmDetailEmpActivity.class);
		// started() pops the next recorded intent, so each assertion must follow its own click, in
		// order.
		click(man, R.id.crm_call_icon);
		assertEquals("android.intent.action.CALL tel:13911110001", started(man));
		click(man, R.id.crm_msg_icon);
		assertEquals("android.intent.action.SENDTO smsto:13911110001", started(man));
		// This icon dials the contact's office number rather than the mobile one.
		click(man, R.id.crm_phone_cell_icon);
		assertEquals("android.intent.action.CALL tel:010-65550001", started(man));

		// The log button opens a popup whose two entries lead to the call-log and SMS-log screens.
		click(man, R.id.crm_emp_log_rel);
		click(AddressBookTest.popup(), R.id.crm_phone_log_rel);
		CrmLog4PActivity calls = follow(man, CrmLog4PActivity.class);
		AbsListView callList = (AbsListView) calls.findViewById(R.id.crm_phone_log_list_view);
		// Row 0's view is built straight from the adapter and its number text is read, with no
		// layout pass.
		assertEquals("手机  来电", ((TextView) callList.getAdapter().getView(0, null, callList).findViewById(R.id.crm_log_number)).getText().toString());
		// The popup closes after a choice, so it is opened again for the SMS log.
		click(man, R.id.crm_emp_log_rel);
		click(AddressBookTest.popup(), R.id.crm_msg_log_rel);
		CrmLog4MActivity texts = follow(man, CrmLog4MActivity.class);
		AbsListView textList = (AbsListView) texts.findViewById(R.id.crm_message_log_list_view);
		assertEquals("报价单已收到", ((TextView) textList.getAdapter().getView(0, null, textList).findViewById(R.id.content)).getText().toString());
	}

	/** CRM as the desktop's 客户 icon opens it, then one of its two entries. */
	static CRMmainActivity crm(MainActivity main, int entry) {
		// The desktop builds its menu after loading, so the CRM icon is polled for before the
		// click.
		waitUntil(() -> main.findViewById(R.id.oa_main_menu_crm) != null);
		click(main, R.id.oa_main_menu_crm);
		CRMmainActivity crm = follow(main, CRMmainActivity.class);
		// entry is a view id on the CRM main screen: crm_com_rel leads to customers and
		// crm_emp_rel to contacts.
		click(crm, entry);
		return crm;
	}

	/**
	 * Clicks the row and hands back the activity, so the call can sit inside follow(...).
	 */
	static Activity clickRow(Activity a, AbsListView lv, int i) {
		clickRow(lv, i);
		return a;
	}


	/**
	 * Pops the next intent this activity started, as recorded by Robolectric's shadow, and renders
	 * it as action plus data URI. If nothing was started, i is null and this throws.
	 */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getAction() + " " + i.getDataString();
	}
}
