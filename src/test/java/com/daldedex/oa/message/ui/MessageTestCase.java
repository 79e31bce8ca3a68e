package com.daldedex.oa.message.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.widget.FileChooserActivity;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.valbenor.oa.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oa.OaServer;

/** Steps the message, group and SMS tests share: a list's rows, the row menu, another client's calls. */
public abstract class MessageTestCase extends OaTestCase {

	/** Screens that poll the server on their own threads: closed after each test so they stop. */
	private static final List<ActivityController<?>> polling = new ArrayList<ActivityController<?>>();

	@After
	public void closePollingScreens() {
		for (ActivityController<?> c : polling) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException alreadyClosed) {
				// finished by the app itself
			}
		}
		polling.clear();
		if (service != null) service.destroy();
		service = null;
	}

	private static ServiceController<MessageService> service;

	/** The SMS service the login started, created as Android would create it; destroyed after the test. */
	protected static MessageService smsService() {
		Intent started;
		do {
			started = shadowOf((Application) app()).getNextStartedService();
		} while (started != null && !MessageService.class.getName().equals(started.getComponent().getClassName()));
		assertNotNull("MessageService not started", started);
		service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		return service.get();
	}

	/** Opens the started screen; it is closed after the test. */
	protected static <T extends Activity> T followPolling(Activity from, Class<T> cls) {
		ActivityController<T> c = followController(from, cls);
		polling.add(c);
		return c.get();
	}

	/** Recreates the screen as Android does after a rotation; the new one is closed after the test. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T recreate(T screen) {
		for (ActivityController<?> c : polling)
			if (c.get() == screen) return (T) c.recreate().get();
		throw new AssertionError("not opened by followPolling");
	}

	/** Once the started screen has finished, hands its result back to the screen that started it. */
	protected static void returnResult(Activity from, Activity finished) {
		waitUntil(finished::isFinishing);
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Waits until the list shows count rows. */
	protected static void waitRows(final AdapterView<?> list, final int count) {
		try {
			waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		} catch (AssertionError e) {
			throw new AssertionError("rows " + (list.getAdapter() == null ? "none" : "" + list.getAdapter().getCount()) + ", not " + count);
		}
	}

	/** In the people picker the screen has just started: filters down to one person, picks them and returns. */
	protected static void pickOne(Activity from, String filter) {
		InfoSelect_Man picker = follow(from, InfoSelect_Man.class);
		type(picker, R.id.filter_man_edit, filter);
		ListView men = (ListView) picker.findViewById(R.id.ManList_vl);
		waitRows(men, 1);
		tapRow(men, 0);
		click(picker, R.id.Select_bt);
		returnResult(from, picker);
	}

	/** A field of each shown row (rows are maps). */
	@SuppressWarnings("unchecked")
	protected static List<String> column(AdapterView<?> list, String field) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) out.add(((Map<String, String>) a.getItem(i)).get(field));
		return out;
	}

	/** Taps a row as a user does (the row's view, as the adapter builds it, is handed to the listener). */
	protected static void tapRow(AdapterView<?> list, int position) {
		View row = list.getAdapter().getView(position, null, (ViewGroup) list);
		list.getOnItemClickListener().onItemClick(list, row, position, position);
	}

	/** WANG's two queued SMS: a row ticked and unticked again leaves nothing to delete. */
	protected static void tapTwiceThenDelete(Activity screen, int listId, int deleteId) {
		ListView list = (ListView) screen.findViewById(listId);
		waitRows(list, 2);
		tapRow(list, 0);
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.sms_list_item_check)).isChecked());
		tapRow(list, 0);
		click(screen, deleteId);
		assertEquals("请选择需删除的短信", toast());
		assertEquals(2, OaServer.where("ReadyMessage", "EmpNo", "4").size());
	}

	/** Logs in and opens the message home as the main screen's 消息 icon does; waits for its list. */
	protected static MessageMainActivity openHome(String user, String pwd) {
		MainActivity main = login(user, pwd);
		main.findViewById(R.id.oa_main_menu_msg).performClick();
		final MessageMainActivity home = followPolling(main, MessageMainActivity.class);
		waitUntil(() -> home.findViewById(R.id.listView1) != null);
		return home;
	}

	/** Taps the entry of the row menu (MessageMenu) that shows the text (or has the tag). */
	protected static void menu(String name) {
		View pw = popup();
		assertNotNull("no menu", pw);
		AdapterView<?> items = (AdapterView<?>) pw.findViewById(R.id.message_menu_lv);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View item = items.getAdapter().getView(i, null, (ViewGroup) items);
			if (texts(item).contains(name) || name.equals(item.getTag())) {
				items.getOnItemClickListener().onItemClick(items, item, i, i);
				return;
			}
		}
		throw new AssertionError("no menu entry " + name + " in " + texts(pw));
	}

	/** The texts a view shows. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup && !(v instanceof AdapterView))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** Another client (the PC one) logs in and calls a procedure; answers the reply line. */
	protected static String asOther(String user, String pwd, String proc, String... kv) throws Exception {
		String mark = call("Login", "UserCode", user, "PassWord", pwd, "DataBase", "OA");
		String[] all = new String[kv.length + 2];
		all[0] = "UserMark";
		all[1] = mark;
		System.arraycopy(kv, 0, all, 2, kv.length);
		return call(proc, all);
	}

	private static String call(String proc, String... kv) throws Exception {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2)
			q.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		URL u = new URL(serverAddress() + "/WebOA.dll/" + proc + "?" + q);
		BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream(), "UTF-8"));
		try {
			return br.readLine();
		} finally {
			br.close();
		}
	}

	/** The device's gallery (MediaStore), holding one photo (with no file path when photo is null). */
	public static class Gallery extends ContentProvider {
		static File photo;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
				row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? (photo == null ? null : photo.getPath())
						: projection[i].equals(MediaStore.Images.Media.DISPLAY_NAME) ? photo.getName() : 1;
			c.addRow(row);
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A photo (a file of that text) in the device's gallery. */
	protected static void photoInGallery(String name, String content) throws Exception {
		Gallery.photo = new File(app().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(Gallery.photo);
		out.write(content.getBytes("UTF-8"));
		out.close();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** The attach button of a compose screen: the gallery's photo is picked and handed back. */
	protected static void attachPhoto(Activity compose) {
		click(compose, R.id.update_file);
		UpdateFileListActivity files = follow(compose, UpdateFileListActivity.class);
		FileChooserActivity chooser = follow(files, FileChooserActivity.class);
		tapRow((GridView) chooser.findViewById(R.id.imges_list), 1);
		click(chooser, R.id.file_sure_btn);
		returnResult(files, chooser);
		click(files, R.id.msg_main_return);
		returnResult(compose, files);
	}
}
