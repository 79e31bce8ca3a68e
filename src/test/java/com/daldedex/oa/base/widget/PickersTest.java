/*
 * Opens each shared picker directly with the extras its callers pass, then reads back its result
 * Intent or the field it fills. The wheel pickers use zero-based indexes: the year wheel starts at
 * 2014, months start at January, and days start at the 1st. The people picker matches by pinyin
 * initials or by characters and holds a single choice in singleSel mode. The city list mixes
 * headings with cities.
 */
package com.daldedex.oa.base.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.OaTestCase;
import com.daldedex.oa.base.entity.City;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.ui.ExpenseAddActivity;
import com.valbenor.oa.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

/** The shared pickers, opened with the extras their callers give: reminder, people, city. */
public class PickersTest extends OaTestCase {

	@Test
	public void aReminderDateWithoutTimeIsSetForMidnightWithSms() {
		// Opening the reminder with no date or time and SMS off is how a to-do with no reminder
		// opens it.
		Intent in = new Intent().putExtra("ifSendMsg", "0").putExtra("rdate", "").putExtra("rtime", ""); // as BacklogEditActivity
		SetRemindActivity remind = open(SetRemindActivity.class, in);
		click(remind, R.id.remind_date_edt);
		View wheels = popup();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2015 - 2014);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(27);
		click(wheels, R.id.cdate_sure);
		// Index 1 on the year wheel is 2015, month index 1 is February, and day index 27 is the
		// 28th.
		assertEquals("2015-02-28", ((TextView) remind.findViewById(R.id.remind_date_edt)).getText().toString());
		// Tapping the SMS row toggles ifSendMsg from "0" to "1".
		click(remind, R.id.remind_check_sendmsg_rel);
		click(remind, R.id.remind_save);
		assertEquals(Activity.RESULT_OK, shadowOf(remind).getResultCode());
		Intent out = shadowOf(remind).getResultIntent();
		assertEquals("2015-02-28", out.getStringExtra("rdate"));
		// A date saved without a time gets 00:00.
		assertEquals("00:00", out.getStringExtra("rtime"));
		assertEquals("1", out.getStringExtra("ifSendMsg"));

		// The same Intent is reused with a full reminder, this time with SMS on.
		in.putExtra("ifSendMsg", "1").putExtra("rdate", "2015-03-01").putExtra("rtime", "08:30");
		SetRemindActivity none = open(SetRemindActivity.class, in);
		click(none, R.id.remind_time_edt);
		View clock = popup();
		((WheelView) clock.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) clock.findViewById(R.id.mine)).setCurrentItem(5);
		click(clock, R.id.ctime_sure);
		// Hour index 9 and minute index 5 give 09:05, zero-padded.
		assertEquals("09:05", ((TextView) none.findViewById(R.id.remind_time_edt)).getText().toString());
		click(none, R.id.remind_delete_radio_bt);
		click(none, R.id.remind_save);
		out = shadowOf(none).getResultIntent();
		// Choosing delete clears the date and the time and turns SMS off, whatever was set before.
		assertEquals("", out.getStringExtra("rdate"));
		assertEquals("", out.getStringExtra("rtime"));
		assertEquals("0", out.getStringExtra("ifSendMsg"));
	}

	@Test
	public void theDateWheelsFillTheTappedDateField() {
		login("LI", "li123");
		Subject travel = new Subject();
		travel.subjectNo = "1";
		travel.subjectName = "差旅费";
		Intent claim = new Intent().putExtra("detail", new ArrayList<ExpenseDetail>()).putExtra("Subject", travel); // as ExpenseDetailActivity
		ExpenseAddActivity expense = open(ExpenseAddActivity.class, claim);
		TextView date = (TextView) expense.findViewById(R.id.expense_date);
		date.setText("2016-07-15");
		date.performClick();
		View wheels = popup();
		// The wheels open at the date already in the field: 2016 is index 2, and July is index 6.
		assertEquals(2016 - 2014, ((WheelView) wheels.findViewById(R.id.year)).getCurrentItem());
		assertEquals(6, ((WheelView) wheels.findViewById(R.id.month)).getCurrentItem());
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(2);
		click(wheels, R.id.cdate_sure);
		// Day index 2 is the 3rd, so the field becomes 2016-07-03.
		assertEquals("2016-07-03", date.getText().toString());
		date.performClick();
		// Clear empties the field instead of setting a date.
		click(popup(), R.id.cdate_clear);
		assertEquals("", date.getText().toString());
	}

	@Test
	public void peopleAreFoundByPinyinInitialsAndASingleChoiceIsEnforced() {
		HashMap<String, SelItem> staff = new HashMap<String, SelItem>(); // as BoardAddActivity builds it
		String[][] emps = { { "2", "张伟" }, { "3", "李娜" }, { "4", "王芳" } };
		for (String[] e : emps) {
			SelItem item = new SelItem();
			item.setselNo(e[0]);
			item.setselName(e[1]);
			// Each person's code holds the pinyin initials of the name, and the search field
			// matches against it.
			item.setselCode(HanziUtil.getFirstPinYin(e[1]));
			staff.put(e[0], item);
		}
		SelectActivity select = open(SelectActivity.class,
				new Intent().putExtra("Datas", staff).putExtra("selItems", "").putExtra("singleSel", true));
		ListView unsel = (ListView) select.findViewById(R.id.unsel_list);
		// "zw" matches only the initials of 张伟. The next search, "李", matches by character.
		type(select, R.id.sel_search_edt, "zw");
		assertEquals(1, unsel.getCount());
		clickRow(unsel, 0);
		type(select, R.id.sel_search_edt, "李");
		assertEquals(1, unsel.getCount());
		clickRow(unsel, 0);
		// In single-choice mode both picks are still taken, and the limit is enforced only when OK
		// is pressed.
		assertEquals("2", ((TextView) select.findViewById(R.id.sel_count)).getText().toString());
		click(select, R.id.sel_ok_btn);
		assertEquals("只能选择一名员工！", toast());

		ListView sel = (ListView) select.findViewById(R.id.sel_list);
		for (int i = 0; i < sel.getCount(); i++)
			if ("李娜".equals(((SelItem) row(sel, i).getTag(R.id.data_object)).getselName())) clickRow(sel, i);
		click(select, R.id.sel_ok_btn);
		assertEquals("2", shadowOf(select).getResultIntent().getStringExtra("SelNos"));
		assertEquals("张伟", shadowOf(select).getResultIntent().getStringExtra("SelNms"));
	}

	@Test
	public void aCityIsPickedFromCommonCitiesAndLetterGroups() {
		login("LI", "li123");
		final SelectCityActivity cities = open(SelectCityActivity.class, null); // as ExpenseAddTravelPathActivity
		final ListView list = (ListView) cities.findViewById(R.id.city_body_list);
		// The list shows 12 rows: the common-cities heading with its two cities, then a letter
		// heading before each group of cities.
		waitUntil(() -> list.getCount() == 12);
		String[] shown = new String[12];
		for (int i = 0; i < 12; i++) shown[i] = ((City) row(list, i).getTag()).getCityName();
		assertEquals("常用城市,北京,上海,B,北京,G,广州,H,杭州,S,上海,深圳", String.join(",", shown));
		// Tapping a heading returns nothing, so no result Intent is set.
		clickRow(list, 7); // the letter H: a heading, not a city
		assertNull(shadowOf(cities).getResultIntent());
		clickRow(list, 8);
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		// Row 8 is 杭州 under H, and it returns CityNo 5 with its name.
		assertEquals("5", shadowOf(cities).getResultIntent().getStringExtra("CityNo"));
		assertEquals("杭州", shadowOf(cities).getResultIntent().getStringExtra("CityName"));
	}

}
