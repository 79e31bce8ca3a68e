/*
 * Keeps a synchronized, process-wide stack of open activities so any code can find the top live
 * screen or close all of them. Activities add and remove themselves. AppExit either routes back to
 * the welcome screen with an exit flag or clears the saved auto-login flag, and in both cases then
 * finishes every recorded activity.
 */
package com.daldedex.oa.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldedex.oa.main.ui.WelcomeMainActivity;

import java.util.Stack;

/**
 * 界面管理（单例）：记录打开的界面（BaseActivity 在创建时 addActivity、销毁时 removeActivity），
 * 可一次关闭全部界面或退出程序。
 */
public class MyManager {

	/**
	 * Created on the first getMyManager call; the synchronized getter stops two threads from
	 * building two instances.
	 */
	private static MyManager instance;

	private Stack<Activity> activityStack = new Stack<Activity>();

	private MyManager() {
	}

	public static synchronized MyManager getMyManager() {
		if (instance == null) {
			instance = new MyManager();
		}
		return instance;
	}

	/** 记录一个新打开的界面。 */
	public synchronized void addActivity(Activity activity) {
		// Duplicates are skipped, so a single removeActivity call is enough to drop an activity.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/** 界面销毁时移出记录。 */
	public synchronized void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 最后打开且还未结束的界面；没有时为 null。 */
	public synchronized Activity currentActivity() {
		// Scans from the newest entry down and skips activities already finishing, so a screen
		// that is closing is not returned.
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/** 结束所有记录的界面并清空记录。 */
	public synchronized void finishAllActivity() {
		for (Activity activity : activityStack) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared here because each activity's own removeActivity only runs later, in its
		// onDestroy.
		activityStack.clear();
	}

	/**
	 * 关闭全部界面。
	 *
	 * @param isExit true：退出程序，另以 IsExit 加 FLAG_ACTIVITY_CLEAR_TOP 回到栈底的启动页，
	 *               由它结束自己和进程；false：只关闭界面（如切换用户），并清除自动登录标记 logining，
	 *               下次启动需重新登录。
	 */
	public void AppExit(Context context, boolean isExit) {
		if (isExit) {
			Intent intent = new Intent(context, WelcomeMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("IsExit", true);
			context.startActivity(intent);
		} else {
			context.getSharedPreferences("daldedex", Context.MODE_PRIVATE)
					.edit().putBoolean("logining", false).commit();
		}
		finishAllActivity();
	}
}
