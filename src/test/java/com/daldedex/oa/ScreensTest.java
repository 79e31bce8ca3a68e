/*
 * Starts each activity the app's package declares, one after another inside a single test, and
 * collects every throwable instead of stopping at the first. EXTRAS maps an activity name,
 * relative to the app package, to a flat key/value array. bean builds entity instances by
 * reflection with their String fields already filled, list wraps items in an ArrayList, and intent
 * turns an array into Intent extras by value type. Before each start the main looper is idled, so
 * work posted by the previous screen's threads is charged to that screen.
 */
package com.daldedex.oa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.daldedex.oa.ratify.utils.RatifyVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every activity of the manifest goes through create/start/resume with its callers' extras: no
 * missing view or resource, no view of a wrong class.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Activities whose start faults in the first commit's code, not in a resource. */
	static final Set<String> EXCLUDED = new HashSet<String>(Arrays.asList(
			"crm.ui.CrmLog4MActivity", // not a fault: Robolectric has no SMS provider, the query returns null (CrmLog4MActivity.java:75)
			"crm.ui.CrmLog4PActivity" // not a fault: Robolectric has no call-log provider, the query returns null (CrmLog4PActivity.java:70)
	));

	/** Activity (below com.daldedex.oa) -> the extras its callers put, as key, value, key, value... */
	static final Map<String, Object[]> EXTRAS = new HashMap<String, Object[]>();

	/**
	 * The array must have an even length, because intent reads kv[i + 1] for every even i. A later
	 * call for the same activity replaces the earlier array.
	 */
	static void extras(String activity, Object... keysAndValues) {
		EXTRAS.put(activity, keysAndValues);
	}

	static {
		// Extras that are neither String, Boolean nor Integer go in as Serializable, so lists are
		// built with list and entities with bean.
		extras("base.widget.DownloadProgressDialog", "data", list(bean("message.entity.Adjunct")));
		// bean fills only String fields, so a field of another type, such as this File, stays null
		// unless it is given here.
		extras("base.widget.UploadProgressDialog", "data", list(bean("base.entity.UploadFile", "file", new java.io.File("pom.xml"))));
		extras("base.widget.SetRemindActivity", "ifSendMsg", "0", "rdate", "2015-01-05", "rtime", "08:30");
		extras("board.ui.EmpBoardItemActivity", "Board", bean("board.entity.Board"));
		extras("bulletin.ui.BulletinDetailAcvitity", "bull", bean("bulletin.entity.Bulletin"));
		extras("config.ui.sendsite.IniSendsiteDetailActivity", "Bean", bean("config.entity.SmsSite"));
		extras("crm.ui.CrmCustDetailActivity", "CrmCust", bean("crm.bean.CrmCust"));
		extras("crm.ui.CrmDetailEmpActivity", "CrmEmp", bean("crm.bean.CrmEmp"));
		extras("crm.ui.CrmLog4MActivity", "Name", "张三", "CellPhone", "13800000000");
		extras("crm.ui.CrmLog4PActivity", "Name", "张三", "Phone", "01000000000", "CellPhone", "13800000000");
		// The same Mail instance is used both as the mail extra and as the only item of the list.
		Serializable mail = bean("email.entity.Mail");
		extras("email.ui.EmailDetailActivity", "IsMyEmailBox", true, "mail", mail, "list", list(mail));
		extras("expense.travel.ui.TravelExpenseAddActivity", "TravelPathList", list(bean("expense.entity.TravelPath")),
				"Subject", bean("expense.entity.Subject"));
		Serializable path = bean("expense.entity.TravelPath");
		// The empty HashMap is neither String, Boolean nor Integer, so intent passes it as a
		// Serializable extra.
		extras("expense.travel.ui.TravelExpensseBillWatchDetailActivity", "data", list(bean("expense.entity.ExpenseDetail")),
				"TravelPath", path, "ExpenseNo", "1", "Subject", bean("expense.entity.Subject"), "Detail", new HashMap<String, Object>());
		extras("expense.ui.BillPoolDetailActivity", "Subject", bean("expense.entity.Subject"));
		extras("expense.ui.ExpenseAddActivity", "detail", list(bean("expense.entity.ExpenseDetail")),
				"detaillist", new HashMap<String, Object>(), "Subject", bean("expense.entity.Subject"));
		extras("expense.ui.ExpenseAddDetailListActivity", "DetailList", list(bean("expense.entity.ExpenseDetail")),
				"Data", list(bean("expense.entity.ExpenseDetail")), "Type", 3, "Subject", bean("expense.entity.Subject"));
		extras("expense.ui.ExpenseDetailActivity", "Subject", bean("expense.entity.Subject"), "IsAddBill", true, "ExpenseNo", "1");
		extras("expense.ui.ExpenseMoneyBillDetail", "data", list(bean("expense.entity.ExpenseDetail")), "cal", "1",
				"no", "1", "Type", 1, "Subject", bean("expense.entity.Subject"));
		extras("expense.ui.ExpenseMoneyDetailListActivity", "data", list(bean("expense.entity.ExpenseDetail")), "cal", "1",
				"no", "1", "Type", 1, "TypeName", "1", "BillTypeNo", "1", "Subject", bean("expense.entity.Subject"),
				"DetailList", list(bean("expense.entity.ExpenseDetail")));
		extras("group.ui.GroupDetailActivity", "GROUP", bean("group.entity.Group"));
		extras("linkman.ui.LinkmanDetailActivity", "linkMan", bean("linkman.entity.LinkMan"));
		extras("main.ui.ChooseAddObjectActivity", "CanAddList", list(bean("base.entity.Receipts")));
		extras("meeting.ui.MeetingDetailMainActivity", "bean", bean("meeting.entity.Meeting"), "type", 1);
		extras("meeting.ui.MeetingMinutesActivity", "bean", bean("meeting.entity.Meeting"));
		// remindInfo matches none of dt, date or time, so bean would fill it with "1". This
		// override gives it a flag and a date-time separated by a comma.
		Serializable memo = bean("memo.entity.Memo", "remindInfo", "0,2015-01-05 08:30");
		extras("memo.ui.MemoDetailAcvitity", "list", list(memo), "memo", memo);
		extras("memo.ui.MemoModifyAcvitity", "memo", bean("memo.entity.Memo"));
		extras("note.ui.NoteDetailActivity", "NoteEntity", bean("note.entity.Note"));
		extras("organization.ui.OrgMainActivity", "bean", bean("organization.entity.Org"));
		extras("other.work.ui.WorkDetailActivity", "bean", bean("backlog.entity.Backlog"));
		extras("other.work.ui.WorkModifyActivity", "bean", bean("backlog.entity.Backlog"));
		extras("other.work.ui.WorkFilterActivity", "Mans", new HashMap<String, Object>(Collections.singletonMap("1", bean("base.entity.User"))), "type", 1);
		// This key matches the KEYWORLD entry that everyActivityStarts puts before it starts any
		// screen.
		extras("ratify.ui.FiltrationByKindActivity", "key", "单据类型");
		extras("resource.ui.FileListActivity", "Folder", bean("resource.entity.Folder"));
		extras("schedule.ui.ScheduleEditActivityEx", "CalendarMode", 0, "entity", bean("schedule.entity.Schedule"), "WeekNo", "1");
		extras("schedule.ui.ScheduleLookPlanOrSummery", "kindNo", "A", "courseNo", "2", "beginDt", "2015-01-01", "endDt", "2015-01-31");
		extras("schedule.ui.ScheduleViewActivity", "entity", bean("schedule.entity.Schedule"));
		// list() with no items gives an empty ArrayList.
		extras("schedule.ui.ScheduleViewActivityEx", "CalendarMode", 0, "entity", bean("schedule.entity.Schedule"), "WeekNo", "1",
				"BoardList", list());
		extras("task.ui.TaskListActivity", "TaskType", "3");
		extras("topic.ui.TopicDetailActivity", "TOPIC", bean("topic.entity.Topic"));
		extras("topic.ui.TopicMessageDetailActivity", "TOPICNO", "1", "TOPICINFO", bean("topic.entity.TopicInfo"));
		// By the name rule docDt would get the full date-time value; this override gives it a date
		// alone.
		extras("workevaluation.ui.WorkevaEditActivity", "Workeva", bean("workevaluation.entity.Workeva", "docDt", "2015-01-05"));
		extras("workevaluation.ui.WorkevaOperationActivity", "TYPE", "A", "Lock", true, "DATE", "2015-01-05");
		extras("workevaluation.ui.WorkevaSearchActivity", "PLANTYPE", 1, "C_CONDITION", "", "K_CONDITION", "");
		extras("workevaluation.ui.WorkevaSelfMainActivity", "CurrentDay", "2015-01-05", "CourseType", "0", "PLANTYPE", 1);
		// Year and Date are Integers, so intent passes them as Integer extras.
		extras("workevaluation.ui.WorkevaSelfResultActivity", "Year", 2015, "Date", 1, "kindNo", "AB", "courseNo", "2",
				"beginDt", "2015-01-01", "endDt", "2015-01-31");
	}

	/**
	 * An entity as the server's rows fill it: every String field set (dates and times as dates),
	 * then the given fields as field, value, field, value...
	 */
	static Serializable bean(String cls, Object... fieldsAndValues) {
		// The class is resolved under com.daldedex.oa and built through its no-argument
		// constructor. A missing class, a missing constructor or one that cannot be called ends in
		// the RuntimeException below.
		try {
			Object o = Class.forName("com.daldedex.oa." + cls).getDeclaredConstructor().newInstance();
			// Walks the class and each superclass up to Object, so inherited String fields are
			// filled as well.
			for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						// setAccessible lets the loop write private fields.
						f.setAccessible(true);
						// The name is matched case-insensitively anywhere, so a name like startDt,
						// beginDate or remindTime gets the date-time string and any other String
						// field gets "1". For example, custNo becomes "1".
						f.set(o, f.getName().matches("(?i).*(dt|date|time).*") ? "2015-01-05 08:30:00" : "1");
					}
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				// getDeclaredField looks only at the concrete class, so an inherited field cannot
				// be given here. An unknown name throws NoSuchFieldException, which is wrapped
				// below.
				Field f = o.getClass().getDeclaredField((String) fieldsAndValues[i]);
				f.setAccessible(true);
				// The value is set raw, so it must fit the field's type or Field.set throws
				// IllegalArgumentException.
				f.set(o, fieldsAndValues[i + 1]);
			}
			// Each entity must implement Serializable; otherwise the ClassCastException raised
			// here is wrapped by the catch.
			return (Serializable) o;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static ArrayList<Object> list(Object... items) {
		// Copies the items into a growable ArrayList, which is Serializable, rather than returning
		// the fixed-size view from Arrays.asList. With no items the list is empty.
		return new ArrayList<Object>(Arrays.asList(items));
	}

	static Intent intent(String activity) {
		Intent intent = new Intent();
		// An activity with no EXTRAS entry gets an intent with no extras at all.
		Object[] kv = EXTRAS.containsKey(activity) ? EXTRAS.get(activity) : new Object[0];
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			// Strings, Booleans and Integers are cast to their own types, and everything else,
			// including null, is cast to Serializable. A non-null value that is not Serializable
			// throws ClassCastException.
			if (v instanceof String) intent.putExtra(k, (String) v);
			else if (v instanceof Boolean) intent.putExtra(k, (Boolean) v);
			else if (v instanceof Integer) intent.putExtra(k, (Integer) v);
			else intent.putExtra(k, (Serializable) v);
		}
		return intent;
	}

	/**
	 * A single test goes through all activities, so one failing start does not hide the rest; the
	 * assertion at the end reports all of them together.
	 */
	@Test
	public void everyActivityStarts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A closed port: the app's calls fail at once instead of hanging.
		app.getSharedPreferences("daldedex", Context.MODE_PRIVATE).edit()
				.putString("SERVER_PATH", "http://127.0.0.1:1").commit();
		// The list screens fill this from their rows before they open FiltrationByKindActivity.
		RatifyVar.KEYWORLD.put("单据类型", new HashSet<String>(Arrays.asList("报销单")));
		// The list comes from the package manager's view of the app's declared activities, so a
		// newly declared activity is tried without any change here.
		ActivityInfo[] activities = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failures = new ArrayList<String>();
		String previous = null;
		for (ActivityInfo info : activities) {
			// Each declared activity must live under com.daldedex.oa. The rest of its name is the
			// key for EXCLUDED and EXTRAS, for example crm.ui.CrmCustDetailActivity.
			String name = info.name.substring("com.daldedex.oa.".length());
			if (EXCLUDED.contains(name)) continue;
			try {
				shadowOf(Looper.getMainLooper()).idle(); // what the previous screen's threads posted
			} catch (Throwable t) {
				// A throw while idling is charged to the screen started last and tagged "(later)"
				// because it came after that screen's setup returned. On the first pass previous
				// is null.
				failures.add("(later) " + previous + ": " + trace(t));
			}
			// Set before the start, so whatever this screen posts is charged to it on the next
			// pass even when its own setup throws.
			previous = name;
			try {
				// setup() runs create, start, post-create, resume and visible. Catching Throwable
				// also records errors and failed casts of looked-up views.
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent(name)).setup();
			} catch (Throwable t) {
				failures.add(name + ": " + trace(t));
			}
		}
		// The total in the message counts all declared activities, including the excluded ones.
		assertTrue(failures.size() + " of " + activities.length + " activities fail:\n" + String.join("\n", failures),
				failures.isEmpty());
	}

	static String trace(Throwable t) {
		StringWriter s = new StringWriter();
		t.printStackTrace(new PrintWriter(s));
		String[] lines = s.toString().split("\n");
		// Keeps at most the first 60 lines of the trace, so a 200-line trace is cut to 60 while a
		// shorter one is kept whole. The trailing newline separates the entries in the report.
		return String.join("\n", Arrays.copyOf(lines, Math.min(lines.length, 60))) + "\n";
	}
}
