/*
 * Toggles the SMS service setting reached from the main menu and checks both places it is stored:
 * the employee's SmsServer field on the server and the SMSState preference. A second test makes
 * the server refuse the save by blanking the mobile number. It then checks that the checkbox and
 * preference stay on.
 */
package com.daldedex.oa.sms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.message.ui.MessageTestCase;
import com.valbenor.oa.R;

import org.junit.Test;

import oa.OaServer;

/** The SMS service setting the main screen's menu opens: this phone sends the user's queued SMS or not. */
public class SMSMainActivityTest extends MessageTestCase {

	@Test
	public void switchesTheSmsServiceOffAndOn() {
		MainActivity main = login("LI", "li123");
		SMSMainActivity sms = openSms(main);
		CheckBox box = (CheckBox) sms.findViewById(R.id.sms_service_state);
		assertTrue(box.isChecked());
		click(sms, R.id.sms_service_state_rel);
		// The save is asynchronous, so the test waits for both stores: "0" on employee 3 and false
		// in SMSState.
		waitUntil(() -> "0".equals(OaServer.empByNo("3").get("SmsServer")) && !prefs().getBoolean("SMSState", true));
		assertFalse(box.isChecked());

		// Reopening the screen makes the checkbox read the stored state rather than the view that
		// was just toggled.
		sms = openSms(main);
		box = (CheckBox) sms.findViewById(R.id.sms_service_state);
		assertFalse(box.isChecked());
		click(sms, R.id.sms_service_state_rel);
		waitUntil(() -> prefs().getBoolean("SMSState", false));
		assertEquals("1", OaServer.empByNo("3").get("SmsServer"));
		// The latest notification broadcast is taken, because reduce keeps the last match. get()
		// fails the test if none was sent.
		Intent hint = shadowOf((Application) app()).getBroadcastIntents().stream()
				.filter(i -> "action.notification.service".equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals(0, hint.getIntExtra("counts", -1));
	}

	@Test
	public void aRefusedSwitchPutsTheBoxBack() {
		SMSMainActivity sms = openSms(login("LI", "li123"));
		// With an empty mobile number, the save ends in the failure toast.
		OaServer.empByNo("3").put("Mobile", "");
		click(sms, R.id.sms_service_state_rel);
		waitUntil(() -> "保存失败！".equals(toast()));
		// The refused switch leaves both the box and SMSState on.
		assertTrue(((CheckBox) sms.findViewById(R.id.sms_service_state)).isChecked());
		assertTrue(prefs().getBoolean("SMSState", true));
	}

	/** The main screen's menu item 短信服务. */
	private static SMSMainActivity openSms(MainActivity main) {
		UIHelper.showSMSMain(main);
		return follow(main, SMSMainActivity.class);
	}
}
