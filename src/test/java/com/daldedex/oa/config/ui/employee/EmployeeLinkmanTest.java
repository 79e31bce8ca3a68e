/*
 * Seeds one phone contact through AddressBookTest's Device rows, checks it in the contact list and
 * confirms. The test then expects a new Emp row for that contact.
 */
package com.daldedex.oa.config.ui.employee;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.linkman.ui.AddressBookTest.Device;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Map;

import oa.OaServer;

/** The phone's contacts taken on as employees. */
public class EmployeeLinkmanTest extends OaTestCase {

	@Test
	public void checkedContactsBecomeEmployees() {
		// The number is given with a country code, spaces and dashes, and the stored Mobile must
		// come out as plain digits.
		Device.rows("com.android.contacts", Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID, Phone.CONTACT_ID)
				.addRow(new Object[] { "孙悦", "+86 139-0000-3333", 0, 1 });
		login("ADMIN", "admin");
		EmployeeLinkmanActivity contacts = open(EmployeeLinkmanActivity.class, null);
		ListView list = (ListView) contacts.findViewById(R.id.iefl_list_lv);
		assertEquals("孙悦", text(list.getAdapter().getView(0, null, list), R.id.object_text));
		clickRow(list, 0);
		click(contacts, R.id.iefl_ok_btn);
		// The screen closes once the employees are saved, so the test waits for that before
		// reading the server.
		waitUntil(contacts::isFinishing);
		Map<String, String> emp = OaServer.find("Emp", "EmpNm", "孙悦");
		// "+86 139-0000-3333" is stored as "13900003333", with the prefix and separators dropped.
		// The new employee gets EmpCode "SY" and password "123456".
		assertEquals("SY 13900003333 123456", emp.get("EmpCode") + " " + emp.get("Mobile") + " " + emp.get("PassWord"));
	}
}
