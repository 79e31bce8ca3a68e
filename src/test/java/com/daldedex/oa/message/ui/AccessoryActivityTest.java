/*
 * Opens the message home, switches the list when its checkbox is ticked, and opens the second
 * message's attachments from its row menu. It then checks that a row marked for download stays
 * marked when its view is built again, downloads it through the operate popup and compares the
 * file's text.
 */
package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;

import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.widget.DownloadProgressDialog;
import com.valbenor.oa.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A message's attachments, opened from its row menu: list and download. */
public class AccessoryActivityTest extends MessageTestCase {

	@Test
	public void listsAndDownloadsTheAttachmentsOfAMessage() throws Exception {
		MessageMainActivity home = openHome("LI", "li123");
		ListView list = (ListView) home.findViewById(R.id.listView1);
		if (((CheckBox) home.findViewById(R.id.checkBox1)).isChecked()) click(home, R.id.info_get_send_txt);
		waitRows(list, 2);
		tapRow(list, 1);
		menu("MENU_ADJUNCTNO");
		AccessoryActivity files = follow(home, AccessoryActivity.class);
		ListView rows = (ListView) files.findViewById(R.id.accaccessory_lv);
		waitRows(rows, 1);
		assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("weekly.txt"));

		// Each getView call builds a fresh row view, so the mark must come from the adapter's
		// state, not from the clicked view.
		click(rows.getAdapter().getView(0, null, rows), R.id.file_download_item);
		// the row stays checked when the list is drawn again
		assertTrue(((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.file_cb_mark)).isChecked());
		click(files, R.id.msg_accaccessory_operate);
		click(popup(), R.id.file_download);
		follow(files, DownloadProgressDialog.class);
		final File f = new File(FileUtil.getFilePath(app(), "1_张伟_24-05-07_weekly.txt"));
		// The download runs asynchronously, so the file is read only once it has content.
		waitUntil(() -> f.length() > 0);
		assertEquals("本周完成接口文档", new String(Files.readAllBytes(f.toPath()), "UTF-8").trim());
	}
}
