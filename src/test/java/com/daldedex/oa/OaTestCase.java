package com.daldedex.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.main.ui.LoginActivity;
import com.daldedex.oa.main.ui.MainActivity;
import com.daldedex.oa.main.ui.WelcomeActivity;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.valbenor.oa.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import oa.OaServer;

/**
 * Base of the job tests: the OA server's stand-in runs in-process, and a user's steps (network
 * setting, login, opening screens, typing, clicking) go through the app's own screens. The app does
 * its HTTP on threads and posts back to the paused main looper: waitUntil idles the looper until the
 * screen changes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class OaTestCase {

	protected static int port;

	@Before
	public void startServer() throws Exception {
		DeviceHttp.install();
		if (port == 0) port = OaServer.start(0);
		OaServer.reset();
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds, letting the app's threads answer. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) {
					settle();
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("timed out waiting");
	}

	/** Lets the app's requests in flight answer and their replies reach the screen (at most 2 s). */
	protected static void settle() {
		long end = System.currentTimeMillis() + 2000;
		int quiet = 0;
		try {
			while (quiet < 5 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = DeviceHttp.busy() == 0 ? quiet + 1 : 0;
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		if (intent == null) intent = new Intent();
		intent.setClass(app(), cls);
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Waits for the activity to start another, checks its class and opens it with that intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(final Activity from, Class<T> cls) {
		Intent next = nextStarted(from);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(cls, next).setup().get();
		settle();
		return a;
	}

	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static void clickRow(AdapterView<?> list, int position) {
		list.performItemClick(row(list, position), position, 0);
	}

	/** Hands the child's result back to the screen that started it. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Hands the finished child's result back to the screen that started it. */
	protected static void back(Activity parent, Intent started, Activity child) {
		waitUntil(child::isFinishing);
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** On the SetRemindActivity the screen has just started: sets the day and time, ticks 短信提醒 if asked, saves and returns. */
	protected static void setRemind(Activity from, String date, String time, boolean sms) {
		Intent started = nextStarted(from);
		SetRemindActivity remind = Robolectric.buildActivity(SetRemindActivity.class, started).setup().get();
		type(remind, R.id.remind_date_edt, date);
		type(remind, R.id.remind_time_edt, time);
		if (sms) click(remind, R.id.remind_check_sendmsg_rel);
		click(remind, R.id.remind_save);
		back(from, started, remind);
	}

	protected static Intent nextStarted(final Activity from) {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	protected static void type(View root, int id, String text) {
		TextView v = (TextView) root.findViewById(id);
		assertNotNull("no view " + id, v);
		v.setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	/** Whether the app's non-cancelable wait dialog still covers the screen. */
	protected static boolean waiting() {
		Dialog d = ReflectionHelpers.getStaticField(UIHelper.class, "loadingDialog");
		return d != null && d.isShowing();
	}

	protected static void click(View root, int id) {
		View v = root.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
	}

	protected static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The content of the newest popup window the app showed, or null. */
	protected static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return w == null ? null : w.getContentView();
	}

	/** The text of the newest toast the app showed (its own toast layout or a plain one). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) return null;
		if (t.getView() != null && t.getView().findViewById(R.id.base_toast_text) != null)
			return ((TextView) t.getView().findViewById(R.id.base_toast_text)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String serverAddress() {
		return "http://127.0.0.1:" + port;
	}

	/** The network-setting screen as the login screen's settings button opens it: own server, local tab. */
	protected static WelcomeActivity setServer() {
		Intent intent = new Intent();
		intent.putExtra("nowType", 1);
		WelcomeActivity w = open(WelcomeActivity.class, intent);
		View pager = w.findViewById(R.id.welcome_viewpager);
		View local = w.findViewById(R.id.network_input_server_edt);
		while (local.getParent() != pager) local = (View) local.getParent();
		type(local, R.id.network_input_server_edt, serverAddress());
		type(local, R.id.network_input_db_edt, "OA");
		click(local, R.id.network_setting_ok_btn);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(prefs().getString("SERVER_PATH", ""));
			}
		});
		return w;
	}

	protected static android.content.SharedPreferences prefs() {
		return app().getSharedPreferences("daldedex", Context.MODE_PRIVATE);
	}

	/** Types user and password on the login screen and presses 登录; returns the screen. */
	protected static LoginActivity loginScreen(String user, String pwd) {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.login_input_username_edt, user);
		type(login, R.id.login_input_userpwd_edt, pwd);
		click(login, R.id.login_btn);
		return login;
	}

	/** Sets the server and logs in as the user, as a user does; returns the main screen. */
	protected static MainActivity login(String user, String pwd) {
		setServer();
		return follow(loginScreen(user, pwd), MainActivity.class);
	}
}
