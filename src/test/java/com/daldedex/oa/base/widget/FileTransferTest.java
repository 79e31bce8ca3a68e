/*
 * Exercises the shared file widgets on the resources screen, with the OaServer DataFile table as
 * the store. Each screen is built on its own with Robolectric, so the test passes every started
 * Intent to the next screen and every result back to its caller through receiveResult. The first
 * test covers a gallery photo going through the chooser and upload dialog, then being downloaded,
 * reopened from its local copy and downloaded again in a batch. The second test checks that a
 * multi-file upload whose last file is refused reports failure while keeping the files already
 * stored.
 */
package com.daldedex.oa.base.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.GridView;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.resource.entity.Folder;
import com.daldedex.oa.resource.ui.FileListActivity;
import com.valbenor.oa.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oa.OaServer;

/**
 * Files through the shared widgets, on the resources screen: a photo picked from the gallery
 * (UpdateFileListActivity, FileChooserActivity) is uploaded (UploadProgressDialog), then downloaded
 * and opened (FileDownloadAdapter), opened again from the local copy (FileReloadDialog), and
 * downloaded in a batch (DownloadProgressDialog).
 */
public class FileTransferTest extends OaTestCase {

	@Test
	public void aPickedPhotoIsUploadedThenDownloadedAndOpened() throws Exception {
		// The media provider assigns the photo's file path. That path is read back from DATA, and
		// bytes are written there so the chooser finds a real file.
		ContentValues shot = new ContentValues(); // a photo in the device's gallery, its file where the gallery puts it
		shot.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
		shot.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri entry = app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shot);
		Cursor where = app().getContentResolver().query(entry, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		where.moveToFirst();
		File photo = new File(where.getString(0));
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "jpeg bytes".getBytes("UTF-8"));
		// Registering the jpg mapping lets an extension lookup return image/jpeg for the picked
		// file.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
		login("LI", "li123");

		Folder unsorted = new Folder(); // as the share screen opens it
		// An empty folder number with the name 未分类 selects the unsorted folder. IfUp allows
		// uploads into it.
		unsorted.setDataFolderNo("");
		unsorted.setDataFolderName("未分类");
		unsorted.setIfUp(true);
		final FileListActivity files = open(FileListActivity.class, new Intent().putExtra("Folder", unsorted));
		click(files, R.id.resource_add_rel);
		Intent pickList = nextStarted(files);
		UpdateFileListActivity picked = Robolectric.buildActivity(UpdateFileListActivity.class, pickList).setup().get();
		Intent choose = nextStarted(picked);
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose).setup().get();
		GridView grid = (GridView) chooser.findViewById(R.id.imges_list);
		assertEquals(2, grid.getCount()); // the camera, the photo
		// Position 1 is the photo, because position 0 is the camera entry.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		click(chooser, R.id.file_sure_btn);
		// The chooser's result is handed back to the picked-files list by hand, which then shows
		// one attachment.
		shadowOf(picked).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(1, ((GridView) picked.findViewById(R.id.accaccessory_lv)).getCount());
		click(picked, R.id.msg_main_return);
		shadowOf(files).receiveResult(pickList, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());

		Intent upload = nextStarted(files);
		final UploadProgressDialog progress = Robolectric.buildActivity(UploadProgressDialog.class, upload).setup().get();
		// The upload dialog closes itself when it finishes, so its finishing marks the end of the
		// upload.
		waitUntil(() -> progress.isFinishing());
		shadowOf(files).receiveResult(upload, shadowOf(progress).getResultCode(), shadowOf(progress).getResultIntent());
		Map<String, String> stored = OaServer.find("DataFile", "DataFileName", "IMG_0001.jpg");
		assertEquals("jpeg bytes", stored.get("Content"));

		final ListView list = (ListView) files.findViewById(R.id.resource_list);
		// The file list reloads after the upload, and the row must exist before its views are
		// used.
		waitUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		// The first tap downloads the file and then starts ACTION_VIEW on the local copy.
		row(list).findViewById(R.id.icon_for_dow_hint).performClick();
		Intent view = nextStarted(files);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		File local = new File(view.getData().getPath());
		assertEquals("jpeg bytes", content(local));

		// The second tap finds the local copy and asks first. Choosing open-now starts a view of
		// the same file without downloading it.
		row(list).findViewById(R.id.icon_for_dow_hint).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.file_opennow_btn);
		assertEquals(Uri.fromFile(local), nextStarted(files).getData());

		// Deleting the local copy means the batch download has to fetch it again, and
		// local.exists() marks its end.
		local.delete();
		row(list).findViewById(R.id.file_download_item).performClick();
		click(files, R.id.resource_more_rel);
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.file_download);
		Intent batch = nextStarted(files);
		final DownloadProgressDialog download = Robolectric.buildActivity(DownloadProgressDialog.class, batch).setup().get();
		waitUntil(() -> download.isFinishing() && local.exists());
		assertEquals("jpeg bytes", content(local));
	}

	@Test
	public void anUploadWhoseLastFileIsRefusedEndsAsFailedOnlyThen() throws Exception {
		login("LI", "li123");
		ArrayList<UploadFile> files = new ArrayList<UploadFile>();
		files.add(upload("UpDataFile", "a.txt", "first")); // stored
		files.add(upload("UpDataFileGone", "b.txt", "second")); // no such procedure: HTTP 404
		final UploadProgressDialog progress = Robolectric.buildActivity(UploadProgressDialog.class, new Intent().putExtra("data", files)).setup().get();
		waitUntil(() -> progress.isFinishing());
		// The refused last file makes the whole dialog end with result code -2, yet a.txt,
		// uploaded first, stays stored.
		assertEquals(-2, shadowOf(progress).getResultCode());
		assertEquals("first", OaServer.find("DataFile", "DataFileName", "a.txt").get("Content"));
	}

	/** A file to upload into 未分类 through the named procedure, as ResourceUtil builds it. */
	private static UploadFile upload(String proc, String name, String content) throws Exception {
		// The file is written into the app's cache directory, since the upload reads its content
		// from disk.
		File f = new File(app().getCacheDir(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		Map<String, String> param = new HashMap<String, String>();
		InfoApplication ia = (InfoApplication) app();
		param.put("UserMark", ia.getUserMarkNo());
		// An empty FolderNo targets 未分类, as in the folder used by the first test.
		param.put("FolderNo", "");
		param.put("DataFileName", name);
		param.put("Exp", "");
		UploadFile u = new UploadFile();
		// The upload URL is built by HttpTools from the procedure name and these parameters. An
		// unknown procedure such as UpDataFileGone therefore yields a URL the server refuses.
		u.setApi(new HttpTools(ia, proc, param).getRequestURL());
		u.setFile(f);
		u.setFileName(name);
		return u;
	}

	/** The text of a downloaded file; the stand-in ends every reply with a line break. */
	private static String content(File f) throws Exception {
		// Trimming drops the line break added to every reply, so the stored text compares equal.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
	}

	private static View row(ListView list) {
		// Builds a fresh view for row 0 on each call, so clicks on it reach the adapter's
		// listeners.
		return list.getAdapter().getView(0, null, list);
	}
}
