package com.daldedex.oa.board;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.widget.FileChooserActivity;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Steps shared by the board, note, memo and resource tests. */
public abstract class BoardCase extends OaTestCase {

	/** Logs in and waits until the main screen shows its home page. */
	protected static MainActivity desktop(String user, String pwd) {
		final MainActivity main = login(user, pwd);
		// The main menu button shows only once the home page is up.
		waitUntil(() -> main.findViewById(R.id.main_menu_rel).getVisibility() == View.VISIBLE);
		return main;
	}

	/** Clicks the home page's icon and opens the screen it starts. */
	protected static <T extends Activity> T icon(MainActivity main, int id, Class<T> cls) {
		click(main.findViewById(R.id.icons_viewpager), id);
		return follow(main, cls);
	}

	/** Starts the screen the activity has just asked for. */
	protected static <T extends Activity> T child(Activity from, Intent started, Class<T> cls) {
		// The started intent is only recorded, never run, so the screen is built from it here;
		// from is not used.
		return Robolectric.buildActivity(cls, started).setup().get();
	}

	protected static void waitToast(final String text) {
		waitUntil(() -> text.equals(toast()));
	}

	/** Clicks 确定 on the newest shown base_dialog. */
	protected static void confirm() {
		// Searches newest first and skips closed dialogs and dialogs without base_ok. An older
		// confirm dialog may still be in the list.
		for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
			Dialog d = ShadowDialog.getShownDialogs().get(i);
			if (d.isShowing() && d.findViewById(R.id.base_ok) != null) {
				d.findViewById(R.id.base_ok).performClick();
				return;
			}
		}
		throw new AssertionError("no dialog");
	}

	/** In the people picker the screen just opened (SelectActivity or SelectPatisipateActivity), ticks the named rows and confirms. */
	protected static void pick(Activity from, Class<? extends Activity> picker, String... names) {
		Intent intent = nextStarted(from);
		Activity select = child(from, intent, picker);
		final ListView l = (ListView) select.findViewById(R.id.unsel_list);
		// The picker loads its rows in the background.
		waitUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
		for (String name : names)
			for (int p = 0; p < l.getAdapter().getCount(); p++) {
				View v = row(l, p);
				if (name.equals(((SelItem) v.getTag(R.id.data_object)).getselName())) {
					l.performItemClick(v, p, 0);
					break;
				}
			}
		click(select, R.id.sel_ok_btn);
		back(from, intent, select);
	}

	/**
	 * Picks a file the way the attach button does: the file list screen opens the phone's chooser,
	 * which lists the media store's files (here one file, served by a media provider).
	 */
	protected static File attach(Activity from, String name, String content) throws Exception {
		File f = new File(app().getCacheDir(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		// One row, with the columns the chooser reads. It replaces whatever an earlier call left.
		Media.rows = new MatrixCursor(new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME });
		Media.rows.addRow(new Object[] { 1, f.getPath(), name });
		// Registered under the media authority, so the chooser's MediaStore queries reach this
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
		Intent toList = nextStarted(from);
		UpdateFileListActivity files = child(from, toList, UpdateFileListActivity.class);
		Intent toChooser = nextStarted(files);
		FileChooserActivity chooser = child(files, toChooser, FileChooserActivity.class);
		AdapterView<?> grid = (AdapterView<?>) chooser.findViewById(R.id.imges_list);
		// The first cell is the camera, so the file is at position 1.
		clickRow(grid, 1);
		click(chooser, R.id.file_sure_btn);
		back(files, toChooser, chooser);
		click(files, R.id.msg_main_return);
		back(from, toList, files);
		return f;
	}

	/** Lets the upload screen the activity opened send its files and hands its result back. */
	protected static void upload(Activity from) {
		Intent intent = nextStarted(from);
		UploadProgressDialog up = child(from, intent, UploadProgressDialog.class);
		back(from, intent, up);
	}

	/** The file a download of the row saved, once it has arrived. */
	protected static File downloaded(String name) {
		// getExternalFilesDir returns null when there is no external storage; the download then
		// goes under internal files.
		File dir = app().getExternalFilesDir("Attachment");
		if (dir == null) dir = new File(app().getFilesDir(), "Attachment");
		final File d = dir;
		// Only the first listed file is checked, and listFiles has no fixed order, so the folder
		// should hold just one download. An empty file is still being written.
		waitUntil(() -> d.listFiles() != null && d.listFiles().length > 0 && d.listFiles()[0].getName().endsWith(name)
				&& d.listFiles()[0].length() > 0);
		assertNotNull(d.listFiles());
		return d.listFiles()[0];
	}

	/** The media store as the file chooser queries it. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that attach can fill it before the provider is set up. It is shared by every
		 * test that calls attach.
		 */
		static MatrixCursor rows;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The same cursor answers every query, so it is rewound; otherwise a second query
			// would start after the last row.
			rows.moveToPosition(-1);
			return rows;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
