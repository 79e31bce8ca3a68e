/*
 * Opens the message home as LI and waits for two rows. It then opens the first row's
 * related-message thread from its menu and checks the thread's two rows, in order, by their
 * InfoText and InfoManHandleType values.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.ListView;

import com.valbenor.oa.R;

import org.junit.Test;

import java.util.Arrays;

/** The related-message thread, opened from a row's menu on the message home. */
public class MoreMessageActivityTest extends MessageTestCase {

	@Test
	public void showsTheThreadOfAMessage() {
		MessageMainActivity home = openHome("LI", "li123");
		ListView list = (ListView) home.findViewById(R.id.listView1);
		// info_get_send_txt is clicked only when checkBox1 starts ticked, so the test does not
		// rest on how that box starts.
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitRows(list, 2);
		tapRow(list, 0);
		menu("查看关联消息");
		MoreMessageActivity thread = follow(home, MoreMessageActivity.class);
		ListView rows = (ListView) thread.findViewById(R.id.msg_more_listview);
		waitRows(rows, 2);
		assertEquals(Arrays.asList("下午三点在一号会议室开会", "收到，准时参加"), column(rows, "InfoText"));
		assertEquals(Arrays.asList("1", "0"), column(rows, "InfoManHandleType"));
	}
}
