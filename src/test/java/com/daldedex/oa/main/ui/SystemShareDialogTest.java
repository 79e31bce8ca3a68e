/*
 * Feeds an ACTION_SEND intent that carries a file URI to SystemShareDialog and checks where its
 * list entries lead. Entries 0 and 1 are checked only by the intent they start. Entry 2 is
 * followed through a name prompt, the upload progress screen and the folder list, and ends with
 * the stored file on the server. A second test covers a file whose name has no dot. The private
 * share helper opens a new dialog for every share, and chosen clicks one entry and returns the
 * next started intent.
 */
package com.daldedex.oa.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.email.ui.SelMailBoxActivity;
import com.daldedex.oa.message.ui.InfoSelect_Man;
import com.daldedex.oa.resource.entity.Folder;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import oa.OaServer;

/** A file shared into the app from another app: sent as a message, as mail, or uploaded to resources. */
public class SystemShareDialogTest extends OaTestCase {

	@Test
	public void aSharedFileGoesToAMessageAMailOrTheResources() throws Exception {
		login("LI", "li123");
		File doc = new File(app().getExternalFilesDir(null), "report.pdf");
		// The file is written under the app's external files directory so the URI points at real
		// bytes, and the server row's Content is later compared with this same text.
		Files.write(doc.toPath(), "quarterly figures".getBytes("UTF-8"));
		Uri stream = Uri.fromFile(doc);

		Intent message = chosen(stream, 0);
		assertEquals(InfoSelect_Man.class.getName(), message.getComponent().getClassName());
		// The message picker must receive the original stream URI unchanged as its EXTRA_STREAM.
		assertEquals(stream, message.getParcelableExtra(Intent.EXTRA_STREAM));
		Intent mail = chosen(stream, 1);
		assertEquals(SelMailBoxActivity.class.getName(), mail.getComponent().getClassName());
		assertTrue(mail.getBooleanExtra("IsFromMain", false));

		SystemShareDialog share = share(stream);
		clickRow((ListView) share.findViewById(R.id.obj_add_sel_lv), 2);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		EditText nameField = (EditText) shadowOf(name).getView();
		// The prompt is prefilled with the file name minus its extension, so "report.pdf" gives
		// "report". The typed name "季度报表" is later found on the server as "季度报表.pdf".
		assertEquals("report", nameField.getText().toString());
		nameField.setText("季度报表");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent upload = nextStarted(share);
		final UploadProgressDialog progress = Robolectric.buildActivity(UploadProgressDialog.class, upload).setup().get();
		waitUntil(() -> progress.isFinishing());
		// The progress screen's result is passed back by hand, as Robolectric does not route it to
		// the starter.
		shadowOf(share).receiveResult(upload, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		Intent folder = nextStarted(share);
		assertEquals("com.daldedex.oa.resource.ui.FileListActivity", folder.getComponent().getClassName());
		// The folder handed on is read as a serialized Folder extra, and its name must be "未分类".
		assertEquals("未分类", ((Folder) folder.getSerializableExtra("Folder")).getDataFolderName());
		Map<String, String> file = OaServer.find("DataFile", "DataFileName", "季度报表.pdf");
		assertEquals("3", file.get("EmpNo"));
		assertEquals("quarterly figures", file.get("Content"));
	}

	@Test
	public void aSharedFileWithoutAnExtensionIsUploadedUnderItsName() throws Exception {
		login("LI", "li123");
		File doc = new File(app().getExternalFilesDir(null), "minutes");
		Files.write(doc.toPath(), "meeting notes".getBytes("UTF-8"));
		SystemShareDialog share = share(Uri.fromFile(doc));
		clickRow((ListView) share.findViewById(R.id.obj_add_sel_lv), 2);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		// With no dot in "minutes" the whole name is prefilled, and the stored name is "minutes"
		// with nothing appended.
		assertEquals("minutes", ((EditText) shadowOf(name).getView()).getText().toString());
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent upload = nextStarted(share);
		final UploadProgressDialog progress = Robolectric.buildActivity(UploadProgressDialog.class, upload).setup().get();
		waitUntil(() -> progress.isFinishing());
		assertEquals("meeting notes", OaServer.find("DataFile", "DataFileName", "minutes").get("Content"));
	}

	/** Shares the file, picks the entry; the screen the share goes on to after the silent login. */
	private static Intent chosen(Uri stream, int entry) {
		SystemShareDialog share = share(stream);
		clickRow((ListView) share.findViewById(R.id.obj_add_sel_lv), entry);
		return nextStarted(share);
	}

	private static SystemShareDialog share(Uri stream) {
		// The type is application/pdf for every share, including the extensionless file of the
		// second test.
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, stream);
		return open(SystemShareDialog.class, send);
	}
}
