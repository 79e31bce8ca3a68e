/*
 * Logs in as the administrator, opens the set-up console with IsImpl false, and works through its
 * company and employee screens. Each change is made on a child form, whose result is handed back
 * to its list with back before the test waits for the list's reload. names reads the rows by
 * building the adapter's view for each position, and open taps a row by its text and checks that
 * the form opens in edit mode. The first test adds and renames a company, then edits and deletes
 * every employee before self-registering one. The second starts with one employee already deleted
 * on the server.
 */
package com.daldedex.oa.config.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.config.ui.company.IniCompanyAddActivity;
import com.daldedex.oa.config.ui.company.IniCompanyListActivity;
import com.daldedex.oa.config.ui.employee.EmployeeListActivity;
import com.daldedex.oa.config.ui.selft.IniSelftInfomation;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oa.OaServer;

/** The enterprise set-up console, as the forced password change of a new enterprise opens it. */
public class EnterpriseConsoleTest extends OaTestCase {

	@Test
	public void companiesAndEmployeesAreAddedChangedAndRemoved() {
		login("ADMIN", "admin");
		RegisterEnterprise console = open(RegisterEnterprise.class, new Intent().putExtra("IsImpl", false));
		waitUntil(() -> console.findViewById(R.id.ini_com_rel) != null); // its buttons once the companies are in

		click(console, R.id.ini_com_rel);
		IniCompanyListActivity companies = follow(console, IniCompanyListActivity.class);
		click(companies, R.id.ic_list_add_btn);
		IniCompanyAddActivity add = follow(companies, IniCompanyAddActivity.class);
		type(add, R.id.ini_com_add_name_edt, "星云科技上海分公司");
		click(add, R.id.ini_com_add_btn);
		waitUntil(add::isFinishing);
		assertEquals("002", OaServer.find("Company", "CompanyNm", "星云科技上海分公司").get("ComCode"));
		back(companies, add);
		ListView list = (ListView) companies.findViewById(R.id.ic_list_lv);
		// The add screen put the company into the map this list holds. A screen that the add had stopped
		// would rebuild its rows in onStart; this one's rows line up once its reload answers.
		waitUntil(() -> {
			try {
				return names(list).contains("星云科技上海分公司");
			} catch (IndexOutOfBoundsException reloading) {
				return false;
			}
		});
		// The row index is looked up by name, so the order of the rows does not matter.
		clickRow(list, names(list).indexOf("星云科技上海分公司"));
		IniCompanyAddActivity edit = follow(companies, IniCompanyAddActivity.class);
		assertEquals("编辑公司", text(edit, R.id.ini_com_add_head_txt));
		type(edit, R.id.ini_com_add_name_edt, "星云科技华东公司");
		click(edit, R.id.ini_com_add_btn);
		waitUntil(edit::isFinishing);
		// Renaming keeps the code the company got when it was added.
		assertEquals("002", OaServer.find("Company", "CompanyNm", "星云科技华东公司").get("ComCode"));

		click(console, R.id.ini_emp_rel);
		EmployeeListActivity staff = follow(console, EmployeeListActivity.class);
		ListView men = (ListView) staff.findViewById(R.id.ie_list_list_lv);
		// All three employees must be listed before any change is made.
		waitUntil(() -> names(men).size() == 3);
		IniSelftInfomation wang = open(staff, men, "王芳 (WANG) ");
		type(wang, R.id.ism_phone_edt, "13900004444");
		click(wang, R.id.ism_next_btn);
		waitUntil(wang::isFinishing);
		// The toast text has a trailing space and is compared exactly.
		assertEquals("保存成功 ", toast());
		assertEquals("13900004444", OaServer.empByNo("4").get("Mobile"));
		for (String name : new String[] { "王芳 (WANG) ", "张伟 (ZHANG) ", "李娜 (LI) " }) { // everyone goes: the admin registers himself
			// Each pass first hands back the result of the form closed last, then deletes the next
			// employee by the text of its row.
			back(staff, wang);
			waitUntil(() -> names(men).contains(name));
			IniSelftInfomation man = open(staff, men, name);
			click(man, R.id.ism_del_btn);
			waitUntil(man::isFinishing);
			assertEquals("删除成功 ", toast());
			// The row text is the name followed by the code in brackets, so for these
			// two-character names the first two characters are the stored EmpNm.
			assertNull(OaServer.find("Emp", "EmpNm", name.substring(0, 2)));
			// wang now refers to the form that has just closed, so the next back returns that
			// form's result.
			wang = man;
		}
		back(staff, wang);
		// The self-register entry is waited for until it is shown, which happens once the list has
		// reloaded with no one left.
		waitUntil(() -> staff.findViewById(R.id.ie_list_self_reg_rel).isShown());
		click(staff, R.id.ie_list_self_reg_rel);
		IniSelftInfomation self = follow(staff, IniSelftInfomation.class);
		type(self, R.id.ism_name_edt, "刘洋");
		type(self, R.id.ism_phone_edt, "13900005555");
		click(self, R.id.ism_next_btn);
		waitUntil(self::isFinishing);
		assertEquals("保存成功 ", toast());
		Map<String, String> liu = OaServer.find("Emp", "EmpNm", "刘洋");
		// EmpCode and Mobile are joined by a space and compared in a single check.
		assertEquals("LY 13900005555", liu.get("EmpCode") + " " + liu.get("Mobile"));
	}

	@Test
	public void theOneEmployeeLeftIsListedAlone() {
		OaServer.delete("Emp", "EmpNo", "4"); // 王芳 left before the console opened
		login("ADMIN", "admin");
		RegisterEnterprise console = open(RegisterEnterprise.class, new Intent().putExtra("IsImpl", false));
		waitUntil(() -> console.findViewById(R.id.ini_com_rel) != null);
		click(console, R.id.ini_emp_rel);
		EmployeeListActivity staff = follow(console, EmployeeListActivity.class);
		ListView men = (ListView) staff.findViewById(R.id.ie_list_list_lv);
		waitUntil(() -> names(men).size() == 2);
		IniSelftInfomation zhang = open(staff, men, "张伟 (ZHANG) ");
		click(zhang, R.id.ism_del_btn);
		waitUntil(zhang::isFinishing);
		back(staff, zhang);
		// After one of the two is deleted, the list must hold exactly the remaining row, compared
		// as a whole list.
		waitUntil(() -> names(men).equals(Arrays.asList("李娜 (LI) ")));
	}

	/** Taps the employee's row: his form, to edit or delete him. */
	private static IniSelftInfomation open(EmployeeListActivity staff, ListView men, String name) {
		clickRow(men, names(men).indexOf(name));
		IniSelftInfomation form = follow(staff, IniSelftInfomation.class);
		assertEquals("编辑员工", text(form, R.id.ism_title));
		return form;
	}

	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// A fresh view is built for each position, so rows off the screen count too. If the data
		// shrinks between getCount and getView, the call throws IndexOutOfBoundsException, which
		// the wait after the company add catches.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(text(list.getAdapter().getView(i, null, list), R.id.object_text));
		return out;
	}
}
