package com.daldedex.oa.meeting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.robolectric.Robolectric;

/** Steps of the meeting, topic and task tests: the desktop, rows, popups, the people picker, results. */
public abstract class MeetingCase extends OaTestCase {

	/** Logs in and waits for the desktop's home page (my space); returns its icon pager. */
	protected static View desktop(String user, String pwd) {
		MainActivity main = login(user, pwd);
		// Callers click pager icons at once, so login counts as done only when the menu bar shows.
		waitUntil(() -> main.findViewById(R.id.main_menu_rel).getVisibility() == View.VISIBLE);
		return main.findViewById(R.id.icons_viewpager);
	}

	/** In the picker the screen just opened, ticks the named rows and confirms; the result goes back. */
	protected static void pick(Activity from, String... names) {
		// Nothing launches the picker by itself; it is built from the intent the caller's screen
		// started.
		Intent intent = nextStarted(from);
		SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
		ListView l = (ListView) select.findViewById(R.id.unsel_list);
		for (String name : names) tick(l, name);
		click(select, R.id.sel_ok_btn);
		returnTo(from, intent, select);
	}

	/** Clicks the picker row of that name. */
	protected static void tick(ListView l, String name) {
		// Rows are matched by the SelItem under the data_object tag. A name with no row is passed
		// over without failing.
		for (int p = 0; p < l.getAdapter().getCount(); p++)
			if (name.equals(((SelItem) row(l, p).getTag(R.id.data_object)).getselName())) {
				l.performItemClick(row(l, p), p, 0);
				return;
			}
	}

	/** Hands the finished screen's result back to the screen that started it. */
	protected static void returnTo(Activity from, Intent started, Activity finished) {
		// A picker that is still open means confirming was refused, and no result is handed back
		// then.
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** The texts a view shows, in layout order, joined by spaces. */
	protected static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = ((ViewGroup) v).getChildAt(i);
				// Hidden children add nothing, and empty texts add no separator. For example,
				// children "周例会", a blank label and "王芳" give "周例会 王芳".
				String t = c.getVisibility() == View.VISIBLE ? texts(c) : "";
				if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
			}
		return sb.toString();
	}


}
