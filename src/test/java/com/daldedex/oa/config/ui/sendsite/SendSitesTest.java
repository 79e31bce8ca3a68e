/*
 * As ADMIN, lists two SMS send sites, approves the second, assigns it one department through
 * TreeActivity and deletes the first. names() reads every row's sendsite_name by building the
 * views through the adapter, and returns an empty list while no adapter is set. shows() searches a
 * row's view tree for a TextView with exactly the given text.
 */
package com.daldedex.oa.config.ui.sendsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.message.ui.TreeActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import oa.OaServer;

/** The SMS send sites: approve one, give it departments, delete another. */
public class SendSitesTest extends OaTestCase {

	@Test
	public void aSiteIsApprovedGivenDepartmentsAndAnotherDeleted() {
		login("ADMIN", "admin");
		IniSendsiteManageActivity sites = open(IniSendsiteManageActivity.class, null);
		ListView list = (ListView) sites.findViewById(R.id.ini_snd_lv);
		// The list loads asynchronously; names() returns an empty list until the adapter is set.
		waitUntil(() -> names(list).size() == 2);
		assertEquals("[前台短信猫, 市场部手机]", names(list).toString());

		clickRow(list, 1);
		IniSendsiteDetailActivity phone = follow(sites, IniSendsiteDetailActivity.class);
		// Before approval the site shows its number, "未审核", and "所有部门" because no department is
		// assigned.
		assertEquals("13800000008 未审核 所有部门", text(phone, R.id.number_txt) + " " + text(phone, R.id.status_txt) + " " + text(phone, R.id.dept_txt));
		click(phone, R.id.ini_sdetail_opera_llayout);
		waitUntil(() -> "已审核".equals(text(phone, R.id.status_txt)));
		assertEquals("审核成功！", toast());
		// Approval is stored as AuditState "1" on site 2.
		assertEquals("1", OaServer.find("SendSite", "SendSiteNo", "2").get("AuditState"));
		click(phone, R.id.ini_sdetail_more_rel);
		click(popup(), R.id.sms_station_set_dept);
		TreeActivity tree = follow(phone, TreeActivity.class);
		ListView depts = (ListView) tree.findViewById(R.id.code_list);
		// Each department row is built from the adapter, and the check box is clicked only in the
		// row that shows "市场部".
		for (int i = 0; i < depts.getAdapter().getCount(); i++) {
			View row = depts.getAdapter().getView(i, null, depts);
			if (shows(row, "市场部")) ((ViewGroup) row).getChildAt(1).performClick(); // its check box
		}
		click(tree, R.id.Select_bt);
		back(phone, tree);
		waitUntil(() -> "市场部".equals(text(phone, R.id.dept_txt)));
		// The assignment is stored as a SendSiteDept row with DeptNo "3".
		assertEquals("3", OaServer.find("SendSiteDept", "SendSiteNo", "2").get("DeptNo"));
		click(phone, R.id.ini_sdetail_return_llayout);
		back(sites, phone);

		clickRow(list, 0);
		IniSendsiteDetailActivity desk = follow(sites, IniSendsiteDetailActivity.class);
		// The first site's department text arrives after the detail opens, so the test waits for
		// it before opening the menu.
		waitUntil(() -> "总经理办公室".equals(text(desk, R.id.dept_txt)));
		click(desk, R.id.ini_sdetail_more_rel);
		click(popup(), R.id.sms_station_delete);
		waitUntil(desk::isFinishing);
		assertEquals("删除成功!", toast());
		back(sites, desk);
		waitUntil(() -> names(list).size() == 1);
		// After the delete, the list reloads to one name and the server no longer holds site 1.
		assertNull(OaServer.find("SendSite", "SendSiteNo", "1"));
	}

	/**
	 * A TextView matches only on exactly equal text. A ViewGroup matches if any descendant does,
	 * checked depth-first, and any other view never matches.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView) return text.equals(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		return false;
	}

	/**
	 * Rows come from getView(i, null, list), so every row is built fresh rather than taken from
	 * the list's visible children.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), R.id.sendsite_name));
		return out;
	}
}
