package com.daldedex.oa.schedule;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.care.ui.CareSelManActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the schedule, to-do, care and others' work tests. */
public abstract class ScheduleCase extends OaTestCase {

	/** Logs in and waits until the main screen shows its home page (my space). */
	protected static MainActivity desktop(String user, String pwd) {
		final MainActivity main = login(user, pwd);
		// Callers use the main screen only once its menu bar is visible.
		waitUntil(() -> main.findViewById(R.id.main_menu_rel).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Clicks 确定 on the newest shown base_dialog. */
	protected static void confirm() {
		// Newest first, so a confirmation shown on top of an older dialog is the one answered.
		// Dialogs without base_ok are skipped.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.findViewById(R.id.base_ok) != null) {
				d.findViewById(R.id.base_ok).performClick();
				return;
			}
		}
		// Fails at once rather than letting the test go on unconfirmed.
		throw new AssertionError("no dialog");
	}

	private static int toastsSeen;

	@Before
	public void forgetToasts() {
		toastsSeen = 0;
	}

	/** Waits for a toast with the text newer than the one the last call waited for. */
	protected static void waitToast(final String text) {
		// Both checks are needed. The count keeps an earlier toast with the same text, such as a
		// first 设置成功, from ending the wait for a second.
		waitUntil(() -> ShadowToast.shownToastCount() > toastsSeen && text.equals(toast()));
		toastsSeen = ShadowToast.shownToastCount();
	}

	/** Picks the employee in the picker the caller has started: from the recent people, else from all (more → 全部). */
	protected static void pick(Activity caller, String name) {
		Intent started = nextStarted(caller);
		// Counted before the picker starts. A new toast from it then also ends the wait, so the
		// wait doesn't stall while the recent list stays empty.
		final int toasts = ShadowToast.shownToastCount();
		final CareSelManActivity sel = Robolectric.buildActivity(CareSelManActivity.class, started).setup().get();
		final ListView recent = (ListView) sel.findViewById(R.id.care_body_list);
		waitUntil(() -> recent.getCount() > 0 || ShadowToast.shownToastCount() > toasts);
		for (int i = 0; i < recent.getCount(); i++)
			if (name.equals(text(row(recent, i), R.id.care_content))) {
				clickRow(recent, i);
				back(caller, started, sel);
				return;
			}
		click(sel, R.id.care_sel_man_more_rel);
		popup().findViewById(R.id.all_emp_rel).performClick();
		Intent all = nextStarted(sel);
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, all).setup().get();
		ListView men = (ListView) select.findViewById(R.id.unsel_list);
		for (int i = 0; i < men.getCount(); i++)
			if (name.equals(text(row(men, i), R.id.item_lbl))) clickRow(men, i);
		click(select, R.id.sel_ok_btn);
		// The inner picker returns first, so its choice reaches the recent picker before that one
		// reports to the caller.
		back(sel, all, select);
		back(caller, started, sel);
	}
}
