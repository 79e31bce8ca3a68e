/*
 * Shows the user's meetings in four list pages held in a ViewPager: to be arranged, upcoming,
 * history and summaries. Pages are switched from a popup menu. Selecting a page sets nowType,
 * retitles the header and calls getDataForNet. That method fetches the type on a worker thread,
 * parses the DataSet into a fresh list field and posts a message; mHandler, on the UI thread,
 * hands that list to the page's adapter and closes the wait dialog. The history and summary pages
 * can also search: MeetingSearchActivity returns a SearchBean, doSearchMeeting fills mt4SList, and
 * clearing the search puts the unfiltered list back. Upcoming meetings are grouped by week and
 * then by day, oldest first; history, summary and search results are grouped by day, newest first.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.NoScrollViewPager;
import com.daldedex.oa.meeting.adapter.HisMeetingAdapter;
import com.daldedex.oa.meeting.adapter.MeetingAdapter;
import com.daldedex.oa.meeting.adapter.MeetingSummaryAdapter;
import com.daldedex.oa.meeting.adapter.TBAMeetingAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.entity.MeetingDate;
import com.daldedex.oa.meeting.entity.MeetingDate4Week;
import com.daldedex.oa.meeting.entity.SearchBean;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the header buttons and for the rows of both popups, and onClick
 * tells them apart by view id.
 */
public class MeetingMainActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	/**
	 * The four page types are also ViewPager positions, because the pages are added in this order.
	 * They are also the MeetingType sent to the server and the msg.what values mHandler dispatches
	 * on. SeaMeeting is only a message code.
	 */
	public static final int TBAMeeting = 0; // 待安排会议
	public static final int UnCMeeting = 1; // 待开会议
	public static final int HisMeeting = 2; // 历史会议
	public static final int MtSummary = 3; // 会议纪要
	public static final int SeaMeeting = 4; // 搜索会议

	private RelativeLayout mainRel;
	private LinearLayout buttomRel;
	private TextView meetingTitle;
	private RelativeLayout returnBtn;
	private RelativeLayout menuBtn;
	private RelativeLayout addBtn;
	private RelativeLayout searchBtn;

	private Handler mHandler;

	private NoScrollViewPager mViewPager;
	private List<View> mViews = null;
	private ListView tbaMeetingLv;
	private ListView unConOMeetingLv;
	private ListView hisMeetingLv;
	private ListView sumMeetingLv;

	/**
	 * Each parser assigns a new list to its field rather than clearing it. mt4HList and mt4JList
	 * keep the unfiltered lists while a search result sits in mt4SList, so clearing a search can
	 * restore them without a reload.
	 */
	private List<Meeting> mt4TList;
	private List<MeetingDate> mt4JList;
	private List<MeetingDate4Week> mt4UList;
	private List<MeetingDate> mt4HList;
	private List<MeetingDate> mt4SList;

	private MeetingAdapter uncmAdapter;
	private HisMeetingAdapter hismAdapter;
	private TBAMeetingAdapter tbamAdapter;
	private MeetingSummaryAdapter summAdapter;

	/**
	 * Both popups are created on first show and reused afterwards.
	 */
	private PopupWindow pw;
	private PopupWindow pw4S;

	private Context ctx;
	private InfoApplication ia;

	/**
	 * Type of the page on screen. Worker threads read it, so it decides which adapter a search
	 * result fills and whether a search asks only for meetings with summaries.
	 */
	private int nowType = 1;
	/**
	 * Criteria of the last search, or null when no search is active; while it is null the search
	 * button opens the search screen directly.
	 */
	private SearchBean sb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_main);
		ctx = this;
		ia = (InfoApplication) getApplication();
		// Without the extra, the activity opens on the upcoming page (1).
		nowType = getIntent().getIntExtra("CurrType", 1);
		int currType = nowType;
		iniView();
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.meeting_main);
		buttomRel = (LinearLayout) findViewById(R.id.meeting_foot);
		meetingTitle = (TextView) findViewById(R.id.meeting_title);
		mViewPager = (NoScrollViewPager) findViewById(R.id.meeting_main_vp);

		returnBtn = (RelativeLayout) findViewById(R.id.meeting_return);
		returnBtn.setOnClickListener(this);
		menuBtn = (RelativeLayout) findViewById(R.id.meeting_menu);
		menuBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.meeting_add);
		addBtn.setOnClickListener(this);
		searchBtn = (RelativeLayout) findViewById(R.id.meeting_search);
		searchBtn.setOnClickListener(this);

		// Created on the UI thread, so handleMessage runs there and may update the adapters that
		// the worker threads must not touch.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int rMsg = msg.what;
				switch (rMsg) {
				// The worker posts -1 on a failed call, with the ExceptionType in obj.
				case -1:
					// 异常错误
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				case TBAMeeting:
					// 返回待安排会议数据
					tbamAdapter.setNewDatas(mt4TList);
					break;
				case UnCMeeting:
					// 返回待开会议数据
					uncmAdapter.setNewDatas(mt4UList);
					break;
				case HisMeeting:
					// 返回历史会议数据
					hismAdapter.setNewDatas(mt4HList);
					break;
				case MtSummary:
					// 返回会议纪要数据
					summAdapter.setNewDatas(mt4JList);
					break;
				// The search button is visible only on the history and summary pages, so the
				// result goes to whichever of those nowType names; any other type drops it.
				case SeaMeeting:
					// 返回搜索会议数据
					switch (nowType) {
					case HisMeeting:
						hismAdapter.setNewDatas(mt4SList);
						break;
					case MtSummary:
						summAdapter.setNewDatas(mt4SList);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
				// Closes the dialog opened by getDataForNet or doSearchMeeting, whether the
				// message reports success or an error.
				UIHelper.cancelCustomWaitDialog();
			}
		};

		// After mHandler, since selecting the first page starts its load.
		iniViewPagerContext();
	}

	private void iniViewPagerContext() {
		// The lists are handed to the adapters. Each load fills a new list on its worker thread,
		// and mHandler hands it to the adapter, so the list an adapter shows is never changed.
		mViews = new ArrayList<View>();
		mt4HList = new ArrayList<MeetingDate>();
		mt4UList = new ArrayList<MeetingDate4Week>();
		mt4SList = new ArrayList<MeetingDate>();
		mt4TList = new ArrayList<Meeting>();
		mt4JList = new ArrayList<MeetingDate>();
		// 待安排会议
		View v4T = getLayoutInflater().inflate(
				R.layout.meeting_main_vp_context, null);
		// The four pages inflate the same layout and differ only in empty text, adapter class and
		// list.
		tbaMeetingLv = (ListView) v4T.findViewById(R.id.meeting_body_list);
		RelativeLayout emptyView4T = (RelativeLayout) v4T
				.findViewById(R.id.meeting_list_empty);
		TextView empty4TTxt = (TextView) v4T
				.findViewById(R.id.meeting_empty_txt);
		empty4TTxt.setText("暂无待安排会议");
		tbamAdapter = new TBAMeetingAdapter(this, TBAMeeting, mt4TList);
		tbaMeetingLv.setAdapter(tbamAdapter);
		// The empty layout, with its text, shows whenever the adapter has no rows, including
		// before the first load finishes.
		tbaMeetingLv.setEmptyView(emptyView4T);
		tbaMeetingLv.setOnItemClickListener(this);
		// 待开会议
		View v4U = getLayoutInflater().inflate(
				R.layout.meeting_main_vp_context, null);
		unConOMeetingLv = (ListView) v4U.findViewById(R.id.meeting_body_list);
		RelativeLayout emptyView4U = (RelativeLayout) v4U
				.findViewById(R.id.meeting_list_empty);
		TextView empty4UTxt = (TextView) v4U
				.findViewById(R.id.meeting_empty_txt);
		empty4UTxt.setText("暂无待开会议");
		uncmAdapter = new MeetingAdapter(this, UnCMeeting, mt4UList);
		unConOMeetingLv.setAdapter(uncmAdapter);
		unConOMeetingLv.setEmptyView(emptyView4U);
		unConOMeetingLv.setOnItemClickListener(this);
		// 历史会议
		View v4H = getLayoutInflater().inflate(
				R.layout.meeting_main_vp_context, null);
		hisMeetingLv = (ListView) v4H.findViewById(R.id.meeting_body_list);
		RelativeLayout emptyView4H = (RelativeLayout) v4H
				.findViewById(R.id.meeting_list_empty);
		TextView empty4HTxt = (TextView) v4H
				.findViewById(R.id.meeting_empty_txt);
		empty4HTxt.setText("暂无历史会议");
		hismAdapter = new HisMeetingAdapter(this, HisMeeting, mt4HList);
		hisMeetingLv.setAdapter(hismAdapter);
		hisMeetingLv.setEmptyView(emptyView4H);
		hisMeetingLv.setOnItemClickListener(this);
		// 会议纪要
		View v4S = getLayoutInflater().inflate(
				R.layout.meeting_main_vp_context, null);
		sumMeetingLv = (ListView) v4S.findViewById(R.id.meeting_body_list);
		RelativeLayout emptyView4S = (RelativeLayout) v4S
				.findViewById(R.id.meeting_list_empty);
		TextView empty4STxt = (TextView) v4S
				.findViewById(R.id.meeting_empty_txt);
		empty4STxt.setText("暂无会议纪要");
		summAdapter = new MeetingSummaryAdapter(this, MtSummary, mt4JList);
		sumMeetingLv.setAdapter(summAdapter);
		sumMeetingLv.setEmptyView(emptyView4S);
		sumMeetingLv.setOnItemClickListener(this);

		// Added in type-constant order, so the view at index n is the page for type n.
		mViews.add(v4T);
		mViews.add(v4U);
		mViews.add(v4H);
		mViews.add(v4S);

		// The listener is attached before setCurrentItem, so the page change it causes triggers
		// the first load. Page 0 is already current, so no change fires and it is selected here.
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		mViewPager.setAdapter(new MyPagerAdapter());
		// Because index equals type, nowType can be used directly as the item to show.
		mViewPager.setCurrentItem(nowType);
		if (nowType == TBAMeeting)
			new MyPagerOnPageChangeListener().onPageSelected(nowType);
		mViewPager.setScrollble(false);
	}

	/**
	 * Calls GetMeetingByType with the user mark and the type number on a new thread, then parses
	 * the rows into that type's list field. It posts one message to mHandler, or -1 with the error
	 * type if the call fails. The wait dialog is shown on the UI thread right after the thread
	 * starts; mHandler closes it.
	 */
	private void getDataForNet(final int Type) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				DataSet ds = null;
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingType", String.valueOf(Type));
				HttpTools ht = new HttpTools(ia, "GetMeetingByType", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					ds = res.getResultDs();
					// Each parser finishes building its list before the message is sent, so the
					// handler never hands the adapter a half-filled list.
					switch (Type) {
					case TBAMeeting:
						analysisListData4T(ds);
						break;
					case UnCMeeting:
						analysisListData(ds);
						break;
					case HisMeeting:
						analysisListData4H(ds, HisMeeting);
						break;
					case MtSummary:
						analysisListData4H(ds, MtSummary);
						break;
					default:
						break;
					}
					msg.what = nowType;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	/**
	 * Builds mt4UList for the upcoming page. Rows become Meetings, which are sorted oldest first
	 * and grouped into one MeetingDate4Week per year and week, with one MeetingDate per calendar
	 * day inside each week.
	 */
	private void analysisListData(DataSet ds) {
		mt4UList = new ArrayList<MeetingDate4Week>();
		if (ds != null) {
			List<Meeting> temp = new ArrayList<Meeting>();
			ds.first();
			while (!ds.eof()) {
				Meeting mt = new Meeting();
				mt.setMeetingNo(ds.getFieldValue("MeetingNo"));
				mt.setMotif(ds.getFieldValue("Motif"));
				mt.setStartTime(ds.getFieldValue("StartTime"));
				mt.setContactMan(ds.getFieldValue("contactManNm"));
				temp.add(mt);
				ds.next();
			}

			if (temp != null && temp.size() > 0) {
				Collections.sort(temp, new Comparator<Meeting>() {
					@Override
					public int compare(Meeting o1, Meeting o2) {
						Date o1d = new Date();
						Date o2d = new Date();
						String o1Time = o1.getStartTime();
						String o2Time = o2.getStartTime();
						try {
							// Any time that is not 19 characters long, other than the text "null",
							// gets ":00" appended, so a 16-character yyyy-MM-dd HH:mm becomes the
							// 19 characters the pattern needs. The padded text is written back
							// into the Meeting so the grouping loop's substring calls see the full
							// form.
							if (o1Time.length() != 19) {
								if (!o1Time.equalsIgnoreCase("null")) {
									o1Time += ":00";
									o1.setStartTime(o1Time);
								}
							}
							if (o2Time.length() != 19) {
								if (!o2Time.equalsIgnoreCase("null")) {
									o2Time += ":00";
									o2.setStartTime(o2Time);
								}
							}
							o1d = StringUtils.getStrToDate(o1.getStartTime(),
									"yyyy-MM-dd HH:mm:ss");
							o2d = StringUtils.getStrToDate(o2.getStartTime(),
									"yyyy-MM-dd HH:mm:ss");
						} catch (ParseException e) {
							// A time that does not parse, such as "null", is ordered by its text,
							// so both orders of a pair agree.
							return o1.getStartTime().compareTo(o2.getStartTime());
						}
						return o1d.compareTo(o2d);
					}

				});
				String showWeek = null;
				String showDate = null;
				List<MeetingDate> tempList = new ArrayList<MeetingDate>();
				MeetingDate md = null;
				// Sorting makes meetings of one week, and of one day, adjacent, so a new group
				// starts only when the key differs from the previous meeting's.
				for (Meeting mt : temp) {
					String tempDate = "";
					String tempShowDate = "";
					// substring(0, 10) takes yyyy-MM-dd as the day key and substring(5, 10) takes
					// MM-dd for display; a "null" time leaves both empty.
					if (!mt.getStartTime().equalsIgnoreCase("null")) {
						tempDate = mt.getStartTime().substring(0, 10);
						tempShowDate = mt.getStartTime().substring(5, 10);
					}
					int yearDate = StringUtils.getYear(tempDate);
					int weekDate = StringUtils.getWeekOfYearInt(tempDate);
					// The key joins year and week number with a comma, so week 7 of two different
					// years gives two keys.
					String tempWeek = yearDate + "," + weekDate;
					if (showWeek == null || !showWeek.equalsIgnoreCase(tempWeek)) {
						// 是新的星期就添加Week然后重置新的MeetingDate列表
						MeetingDate4Week md4W = new MeetingDate4Week();
						md4W.setWeek(tempWeek);
						showWeek = tempWeek;
						// 重置新的MeetingDate列表
						tempList = new ArrayList<MeetingDate>();
						md4W.setMd4W(tempList);
						mt4UList.add(md4W);
					}
					if (showDate == null || !showDate.equalsIgnoreCase(tempDate)) {
						// 添加新的日期信息和会议
						md = new MeetingDate();
						md.setDate(mt.getStartTime());
						md.setShowDate(tempShowDate);
						showDate = tempDate;
						md.setMettings(new ArrayList<Meeting>());
						tempList.add(md);
					}
					md.getMettings().add(mt);
				}
			}
		}
	}

	/**
	 * Serves the four prebuilt views in mViews. instantiateItem attaches a view and returns that
	 * same view as the page key, which is why isViewFromObject compares by identity. saveState
	 * returns null, so no pager state is kept across recreation.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViews.get(position));
			return mViews.get(position);
		}

		/**
		 * Only detaches the view; it stays in mViews with its ListView and adapter, ready to be
		 * added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Every selection reloads the page from the server, even when returning to a page loaded
	 * before. The search button is hidden on the first two pages.
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				nowType = TBAMeeting;
				meetingTitle.setText("待安排会议");
				searchBtn.setVisibility(View.INVISIBLE);
				getDataForNet(nowType);
				break;
			case 1:
				nowType = UnCMeeting;
				meetingTitle.setText("待开会议");
				searchBtn.setVisibility(View.INVISIBLE);
				getDataForNet(nowType);
				break;
			case 2:
				nowType = HisMeeting;
				meetingTitle.setText("历史会议");
				getDataForNet(nowType);
				searchBtn.setVisibility(View.VISIBLE);
				break;
			case 3:
				nowType = MtSummary;
				meetingTitle.setText("会议纪要");
				searchBtn.setVisibility(View.VISIBLE);
				getDataForNet(nowType);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.meeting_menu:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.meeting_search:
			// With no active search the button opens the search screen at once, passing a null
			// bean; with one, it shows a popup to search again or clear.
			if (sb == null) {
				Intent intent4S = new Intent(MeetingMainActivity.this,
						MeetingSearchActivity.class);
				intent4S.putExtra("searchBean", sb);
				// Request code 99 is the one onActivityResult checks.
				startActivityForResult(intent4S, 99);
			} else {
				showSearchMenu(mainRel, buttomRel);
			}
			break;
		case R.id.meeting_return:
			finish();
			break;
		case R.id.tba_meeting_rel:
			// Switching is skipped when that page is already showing; the menu closes either way.
			if (nowType != TBAMeeting) {
				mViewPager.setCurrentItem(TBAMeeting);
			}
			pw.dismiss();
			break;
		case R.id.un_convoke_rel:
			if (nowType != UnCMeeting) {
				mViewPager.setCurrentItem(UnCMeeting);
			}
			pw.dismiss();
			break;
		case R.id.history_meeting_rel:
			if (nowType != HisMeeting) {
				mViewPager.setCurrentItem(HisMeeting);
			}
			pw.dismiss();
			break;
		case R.id.summary_meeting_rel:
			if (nowType != MtSummary) {
				mViewPager.setCurrentItem(MtSummary);
			}
			pw.dismiss();
			break;
		case R.id.metting_search_pw_rel:
			Intent intent4S = new Intent(MeetingMainActivity.this,
					MeetingSearchActivity.class);
			intent4S.putExtra("searchBean", sb);
			startActivityForResult(intent4S, 99);
			break;
		case R.id.metting_unsearch_pw_rel:
			// Clearing puts back the unfiltered list still held for the current page, with no new
			// request.
			sb = null;
			if (nowType == MtSummary) {
				summAdapter.setNewDatas(mt4JList);
			} else {
				hismAdapter.setNewDatas(mt4HList);
			}
			pw4S.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示切换会议类型的popwindow
	 */
	private void showPopMenu(View anchor, View button) {
		// The listeners below are set again on every show, whether the view was just inflated or
		// taken from the existing popup.
		View view;
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meeting_main_pw, null);
			pw = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		RelativeLayout tbaMBtn = (RelativeLayout) view
				.findViewById(R.id.tba_meeting_rel);
		tbaMBtn.setOnClickListener(this);
		RelativeLayout uncMBtn = (RelativeLayout) view
				.findViewById(R.id.un_convoke_rel);
		uncMBtn.setOnClickListener(this);
		RelativeLayout hisMBtn = (RelativeLayout) view
				.findViewById(R.id.history_meeting_rel);
		hisMBtn.setOnClickListener(this);
		RelativeLayout SummMBtn = (RelativeLayout) view
				.findViewById(R.id.summary_meeting_rel);
		SummMBtn.setOnClickListener(this);

		// Only the row for nowType shows its lable_is_sel marker; the other three hide theirs.
		switch (nowType) {
		case TBAMeeting:
			tbaMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			uncMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			hisMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			SummMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			break;
		case UnCMeeting:
			tbaMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			uncMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			hisMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			SummMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			break;
		case HisMeeting:
			tbaMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			uncMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			hisMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			SummMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			break;
		case MtSummary:
			tbaMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			uncMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			hisMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			SummMBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so that the focusable, outside-touchable popup closes on a
		// tap outside it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Gravity.BOTTOM with a y offset of the footer's height places the popup just above the
		// footer, 10dp in from the left edge.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}

	/**
	 * 显示带有筛选按钮的popwindow
	 */
	private void showSearchMenu(View anchor, View button) {
		View view;
		if (pw4S == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.meeting_search_pw, null);
			pw4S = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4S.getContentView();
		}

		RelativeLayout seaBtn = (RelativeLayout) view
				.findViewById(R.id.metting_search_pw_rel);
		seaBtn.setOnClickListener(this);
		RelativeLayout unsBtn = (RelativeLayout) view
				.findViewById(R.id.metting_unsearch_pw_rel);
		unsBtn.setOnClickListener(this);

		pw4S.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4S.setOutsideTouchable(true);
		pw4S.setBackgroundDrawable(new BitmapDrawable());
		// Placed centered and just above the footer, like the page menu.
		pw4S.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, button.getHeight());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a search screen that returns RESULT_OK with data starts a search; a cancelled
		// search leaves sb and the lists as they were.
		if (requestCode == 99 && resultCode == RESULT_OK && (data != null)) {
			sb = (SearchBean) data
					.getSerializableExtra("searchBean");
			doSearchMeeting();
		}
	}

	/**
	 * 获取网络进行会议筛选的数据
	 */
	private void doSearchMeeting() {
		// Sends the criteria in sb to SearchMeeting on a new thread, parses the result into
		// mt4SList and reports it as SeaMeeting, or -1 with the error type on failure.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				DataSet ds = null;
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("ContactManNo", sb.getConverneNo());
				param.put("StartDate", sb.getStartDate());
				param.put("EndDate", sb.getEndDate());
				param.put("KeyWord", sb.getKeyword());
				// On the summary page the search is limited with IfHaveSummary=1; the history page
				// sends no such flag.
				if (nowType == MtSummary) {
					param.put("IfHaveSummary", "1");
				}
				HttpTools ht = new HttpTools(ia, "SearchMeeting", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					ds = res.getResultDs();
					analysisListData4H(ds, SeaMeeting);
					msg.what = SeaMeeting;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}

	/**
	 * 将对应的数据集添加到会议主列表
	 */
	private void analysisListData4H(DataSet ds, int Type) {
		// Type decides which field gets a new list and receives the day groups: HisMeeting fills
		// mt4HList, SeaMeeting mt4SList, and MtSummary mt4JList.
		if (Type == HisMeeting) {
			mt4HList = new ArrayList<MeetingDate>();
		} else if (Type == SeaMeeting) {
			mt4SList = new ArrayList<MeetingDate>();
		} else if (Type == MtSummary) {
			mt4JList = new ArrayList<MeetingDate>();
		}
		if (ds != null) {
			List<Meeting> temp = new ArrayList<Meeting>();
			ds.first();
			while (!ds.eof()) {
				Meeting mt = new Meeting();
				mt.setMeetingNo(ds.getFieldValue("MeetingNo"));
				mt.setMotif(ds.getFieldValue("Motif"));
				mt.setStartTime(ds.getFieldValue("StartTime"));
				temp.add(mt);
				ds.next();
			}
			
			if (temp != null && temp.size() > 0) {
				Collections.sort(temp, new Comparator<Meeting>() {

					@Override
					public int compare(Meeting o1, Meeting o2) {
						Date o1d = new Date();
						Date o2d = new Date();
						String o1Time = o1.getStartTime();
						String o2Time = o2.getStartTime();
						try {
							// The same padding as on the upcoming page: times of other than 19
							// characters, except "null", get ":00" and are written back.
							if (o1Time.length() != 19) {
								if (!o1Time.equalsIgnoreCase("null")) {
									o1Time += ":00";
									o1.setStartTime(o1Time);
								}
							}
							if (o2Time.length() != 19) {
								if (!o2Time.equalsIgnoreCase("null")) {
									o2Time += ":00";
									o2.setStartTime(o2Time);
								}
							}
							o1d = StringUtils.getStrToDate(o1.getStartTime(),
									"yyyy-MM-dd HH:mm:ss");
							o2d = StringUtils.getStrToDate(o2.getStartTime(),
									"yyyy-MM-dd HH:mm:ss");
						} catch (ParseException e) {
							// Here the order is newest first: o2 is compared with o1, both when a
							// time fails to parse and when both parse.
							return o2.getStartTime().compareTo(o1.getStartTime());
						}
						return o2d.compareTo(o1d);
					}
				});

				String showDate = null;
				MeetingDate md = null;
				for (Meeting mt : temp) {
					String tempDate = "";
					String tempShowDate = "";
					if (!mt.getStartTime().equalsIgnoreCase("null")) {
						tempDate = mt.getStartTime().substring(0, 10);
						tempShowDate = mt.getStartTime().substring(5, 10);
					}
					// Consecutive meetings with the same yyyy-MM-dd share one MeetingDate.
					// Meetings with a "null" time get an empty key, so adjacent ones form one
					// group.
					if (showDate == null || !showDate.equalsIgnoreCase(tempDate)) {
						md = new MeetingDate();
						// The group's date is the full start time of its first meeting, not only
						// the day.
						md.setDate(mt.getStartTime());
						md.setShowDate(tempShowDate);
						showDate = tempDate;
						md.setMettings(new ArrayList<Meeting>());
						if (Type == HisMeeting) {
							mt4HList.add(md);
						} else if (Type == SeaMeeting) {
							mt4SList.add(md);
						} else if (Type == MtSummary) {
							mt4JList.add(md);
						}
					}
					md.getMettings().add(mt);
				}
			}
		}
	}

	/**
	 * Fills mt4TList with one Meeting per row, keeping only the number and subject; the
	 * to-be-arranged page is neither sorted nor grouped.
	 */
	private void analysisListData4T(DataSet ds) {
		mt4TList = new ArrayList<Meeting>();
		if (ds != null) {
			ds.first();
			while (!ds.eof()) {
				Meeting mt = new Meeting();
				mt.setMeetingNo(ds.getFieldValue("MeetingNo"));
				mt.setMotif(ds.getFieldValue("Motif"));
				mt4TList.add(mt);
				ds.next();
			}
		}
	}
}
