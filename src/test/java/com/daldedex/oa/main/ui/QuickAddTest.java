/*
 * Drives a quick note add from the main screen: after login it feeds the main activity a chooser
 * result, builds the note form from the intent the main screen then starts, saves a note and hands
 * the form's result back. It then checks that the main screen goes on to the note list and that
 * the icon pager is back on its first page with the same page count. It also checks that the
 * my-space page again shows its remind view, note icon and to-do rows, and that the server stored
 * the note.
 */
package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.note.ui.NoteAddActivity;
import com.daldedex.oa.note.ui.NoteListActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import oa.OaServer;

/** A quick add of a note, as the can-add chooser hands its choice to the main screen. */
public class QuickAddTest extends OaTestCase {

	@Test
	public void theDesktopKeepsItsIconsAfterAQuickAdd() {
		MainActivity main = login("LI", "li123");
		waitUntil(() -> main.findViewById(R.id.main_menu_rel).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) main.findViewById(R.id.icons_viewpager);
		// The page count is read before the add so that the later assertion can show the rebuilt
		// pager lost no page.
		int pages = pager.getAdapter().getCount();
		shadowOf(main).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("BlNo", "8109")); // 笔记 chosen
		Intent add = nextStarted(main);
		NoteAddActivity form = Robolectric.buildActivity(NoteAddActivity.class, add).setup().get();
		type(form, R.id.note_title_edt, "客户拜访");
		type(form, R.id.note_context_edt, "周三拜访华东客户");
		click(form, R.id.note_add_rel);
		waitUntil(form::isFinishing);
		// Robolectric does not deliver a finished activity's result on its own, so the form's
		// result code and intent are handed to the main screen by hand.
		shadowOf(main).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals(NoteListActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		waitUntil(() -> pager.getCurrentItem() == 0); // the desktop's pages are built anew, from the first
		assertEquals(pages, pager.getAdapter().getCount());
		pager.setCurrentItem(3); // my space
		settle();
		assertEquals(View.VISIBLE, pager.findViewById(R.id.oa_main_remind_view_rel).getVisibility());
		assertTrue(pager.findViewById(R.id.oa_main_menu_note).isShown());
		ListView todo = (ListView) pager.findViewById(R.id.oa_main_zone_list_view); // its to-do rows again
		waitUntil(() -> todo.getCount() > 0);
		// The note is looked up on the server by its typed title, and its EmpNo column must be
		// "3".
		assertEquals("3", OaServer.find("EmpDoc", "DocName", "客户拜访").get("EmpNo"));
	}
}
