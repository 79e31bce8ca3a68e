/*
 * Seeds two sign-up applications and two TAF074 reminders, logs in as ADMIN and opens the
 * applications from the matching main-screen notification. Agreeing is expected to turn
 * application 1 into an account with a default password and text the applicant, leaving qian
 * listed. Disagreeing is expected to clear the rest, create no account and leave no TAF074
 * reminders.
 */
package com.daldedex.oa.proposer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.NotificationBean;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

import oa.OaServer;

/** Sign-up applications decided by the staff admin. */
public class ProposerTest extends OaTestCase {

	@Test
	public void tickedApplicationsBecomeAccountsWithAnSmsAndTheRestAreRejected() {
		OaServer.insert("EmpApply", "ApplyNo", "1", "ApplyName", "zhao", "ApplyText", "13900000001", "ApplyDt", OaServer.now());
		OaServer.insert("EmpApply", "ApplyNo", "2", "ApplyName", "qian", "ApplyText", "13900000002", "ApplyDt", OaServer.now());
		OaServer.remind("1", "TAF074", "1");
		OaServer.remind("1", "TAF074", "2");
		MainActivity main = login("ADMIN", "admin");
		final ListView zone = (ListView) main.findViewById(R.id.oa_main_zone_list_view);
		// The reminder row is found by its bean's kind, not by a fixed position.
		waitUntil(() -> row(zone, "TAF074_Remind") >= 0);
		int i = row(zone, "TAF074_Remind");
		zone.performItemClick(zone.getAdapter().getView(i, null, zone), i, i);
		ProposerListActivity screen = follow(main, ProposerListActivity.class);
		final ListView list = (ListView) screen.findViewById(R.id.proposer_list_view);
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals("qian", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.proposer_name)).getText());
		// The assertions below expect this tap on qian's row to keep qian out of the agreement.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		click(screen, R.id.proposer_list_agree_rel);
		waitUntil(() -> OaServer.where("EmpApply", "ApplyNo", "1").isEmpty() && list.getAdapter().getCount() == 1);
		assertEquals("操作成功", toast());
		// The account code is the applicant's name upper-cased, and the mobile comes from
		// ApplyText.
		Map<String, String> emp = OaServer.find("Emp", "EmpCode", "ZHAO");
		assertEquals("123456", emp.get("PassWord"));
		assertEquals("13900000001", emp.get("Mobile"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000001", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("用户名称：ZHAO\n初始密码：123456"));

		click(screen, R.id.proposer_list_disagree_rel);
		waitUntil(() -> OaServer.rows("EmpApply").isEmpty() && list.getAdapter().getCount() == 0);
		assertEquals(null, OaServer.find("Emp", "EmpCode", "QIAN"));
		assertTrue(OaServer.where("Remind", "EmpNo", "1").toString(), OaServer.where("Remind", "BlKindNo", "TAF074").isEmpty());
	}

	/**
	 * Returns the first position whose view's NotificationBean tag has that kind, or -1. The
	 * adapter null check is part of the loop test, so polling before the adapter is set gives -1.
	 */
	private static int row(ListView zone, String kind) {
		for (int i = 0; zone.getAdapter() != null && i < zone.getAdapter().getCount(); i++)
			if (kind.equals(((NotificationBean) zone.getAdapter().getView(i, null, zone).getTag()).getBlKindNo())) return i;
		return -1;
	}
}
