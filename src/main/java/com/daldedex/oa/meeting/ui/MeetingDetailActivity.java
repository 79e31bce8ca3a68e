/*
 * Shows one meeting's details: a title, time, place and convener header over a swipeable pager of
 * content, minutes and participants pages, with a dot indicator below. The Meeting passed in under
 * "bean" seeds the shared field mt. iniView binds the views, builds the pages and dots, and
 * creates a main-thread Handler. getViewShowData then calls the server on a background thread,
 * refreshes mt and mTime, and posts a status code to that Handler, which fills the header on
 * success. iniView must run before getViewShowData, because the thread uses ia and mHandler, and a
 * successful edit repeats both steps.
 */
package com.daldedex.oa.meeting.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.daldedex.oa.meeting.adapter.AttendeesAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Starts as the intent's Meeting and supplies the meeting number; the background thread
	 * overwrites its fields, and fillNativeData reads them on the UI thread.
	 */
	private Meeting mt = null;
	/**
	 * Parsed from the IfUnOpenMeeting reply and 0 until the first successful call. A value of 1
	 * hides the minutes row in the popup, and 2 is sent to the speak screens as isHisMeeting=true.
	 */
	private int type;
	private Context ctx;
	/**
	 * Display text for the time row, built in getViewShowData from StartTime and EndTime.
	 */
	private String mTime = "";
	private InfoApplication ia;

	/**
	 * Request code for the edit screen, matched in onActivityResult.
	 */
	private final int OPENEdit = 1;

	// 控件
	private RelativeLayout exitBtn;
	private RelativeLayout speakBtn;
	private RelativeLayout moreBtn;
	private RelativeLayout buttomRel;
	private RelativeLayout mainRel;

	private TextView mNameTxt;
	private RelativeLayout mTimeRel;
	private RelativeLayout mPlaceRel;
	private RelativeLayout mConvenerRel;

	private ViewPager viewPager;

	private ViewGroup viewPoints;

	private ImageView imageView;

	private ImageView[] imageViews;

	private List<View> views;

	private AttendeesAdapter aAdapter;

	private ListView attenLv;

	private Handler mHandler;

	@Override
	public void onClick(View v) {
		// The popup rows handled below come from the layout that showPopMenu inflates, so pw
		// already exists when they are clicked and can be dismissed.
		switch (v.getId()) {
		case R.id.meeting_detail_exit:
			finish();
			break;
		// iniView sets this button GONE. A click opens the speech screen for this meeting number.
		case R.id.meeting_speak_btn:// 有控制，不显示
			Intent intent2S = new Intent(MeetingDetailActivity.this,
					MeetingSpeakActivity.class);
			intent2S.putExtra("meetingNo", mt.getMeetingNo());
			intent2S.putExtra("isHisMeeting", type == 2);
			startActivity(intent2S);
			break;
		case R.id.meeting_more_btn:
			showPopMenu(mainRel, buttomRel);
			break;
		case R.id.meeting_edit_rel:
			pw.dismiss();
			// 编辑会议
			Intent intent = new Intent(MeetingDetailActivity.this,
					MeetingAddActivity.class);
			intent.putExtra("Data", mt);
			// Returning with RESULT_OK under this code makes onActivityResult rebuild the views
			// and reload the meeting.
			startActivityForResult(intent, OPENEdit);
			break;
		case R.id.meeting_topic_speak_rel:
			pw.dismiss();
			Intent intentTS = new Intent(MeetingDetailActivity.this,
					MeetingTopicSpeakActivity.class);
			intentTS.putExtra("meetingNo", mt.getMeetingNo());
			intentTS.putExtra("isHisMeeting", type == 2);
			startActivity(intentTS);
			break;
		case R.id.meeting_content_rel:
			// Pager indexes 0, 1 and 2 match the order in which fillViewGroup adds the content,
			// minutes and participants pages.
			viewPager.setCurrentItem(0);
			pw.dismiss();
			break;
		case R.id.meeting_minutes_rel:
			viewPager.setCurrentItem(1);
			pw.dismiss();
			break;
		case R.id.participants_rel:// 参与人员
			viewPager.setCurrentItem(2);
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the first showPopMenu call and reused after that.
	 */
	private PopupWindow pw;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == OPENEdit && resultCode == RESULT_OK) {
			// After a successful edit, iniView rebuilds the pages, dots, listeners and handler, and
			// getViewShowData fetches the meeting again to fill the new views.
			iniView();
			getViewShowData();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_detail);

		ctx = MeetingDetailActivity.this;

		// getViewShowData reads the meeting number from this object, so the caller has to supply
		// it under "bean".
		mt = (Meeting) getIntent().getSerializableExtra("bean");

		// 控件获取
		iniView();

		// UI灌数据
		getViewShowData();

	}

	/**
	 * Makes two sequential server calls on a new thread, and the second runs only if the first
	 * succeeds. The outcome reaches mHandler as what=1 (found), 0 (no record) or -1 (error with
	 * its ExceptionType in obj). Each of those cases cancels the wait dialog opened at the end of
	 * this method.
	 */
	private void getViewShowData() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MeetingNo", mt.getMeetingNo());
				HttpTools ht = new HttpTools(ia, "IfUnOpenMeeting",
						param);

				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String mType = res.getResultStr();
					type = Integer.parseInt(mType);

					// The same map is refilled with the same two keys for the GetMeetingByNo
					// request.
					param.clear();
					HttpTools ht1 = new HttpTools(ia,
							"GetMeetingByNo", param);
					param.put("UserMark", ia.getUserMarkNo());
					param.put("MeetingNo", mt.getMeetingNo());
					HttpTools.Result res2 = ht1.getResult(HttpTools.GetResultType.DataSet);
					if (res2.isIsSuccess()) {
						DataSet ds = res2.getResultDs();
						// An empty result is reported as 0 (not found).
						msg.what = ds.getRecordCount() != 0 ? 1 : 0;
						if (ds.getRecordCount() != 0) {
							ds.first();

							mt.setMotif(ds.getFieldValue("Motif"));
							mt.setText(ds.getFieldValue("Text"));

							String st = ds.getFieldValue("StartTime");
							String et = ds.getFieldValue("EndTime");
							// A start equal to the end, or the fixed end value compared here,
							// shows only the start. For example, "D 00:00" reduces to just the
							// date part "D", while "D 09:30" is kept whole.
							if (st.equalsIgnoreCase(et)
									|| et.equalsIgnoreCase("1899-12-30 00:00")) {
								String[] temp = st.split(" ");
								if (temp.length == 2
										&& temp[1].equals("00:00")) {
									mTime = temp[0];
								} else {
									mTime = st;
								}
							} else {
								String[] tempS = st.split(" ");
								String[] tempE = et.split(" ");
								// Each value is split on a single space into a date part and a
								// time part. On the same day, "D 09:00" to "D 11:00" gives "D
								// 09:00～11:00". On different days, or when a value has no such
								// split, both full values are joined with "～".
								if (tempS.length == 2 && tempE.length == 2) {
									if (tempS[0].equalsIgnoreCase(tempE[0])) {
										mTime = st + "～" + tempE[1];
									} else {
										mTime = st + "～" + et;
									}
								} else {
									mTime = st + "～" + et;
								}
							}
							mt.setPlace(ds.getFieldValue("Place"));
							mt.setContactMan(ds.getFieldValue("ContactMan"));
							mt.setContactManNo(ds.getFieldValue("ContactManNo"));
							mt.setParticMan(ds.getFieldValue("ParticMan"));
							mt.setParticManNo(ds.getFieldValue("ParticManNo"));
							mt.setParticManType(ds
									.getFieldValue("ParticManType"));
							mt.setExamineMan(ds.getFieldValue("ExamineMan"));
							mt.setSummary(ds.getFieldValue("Summary"));

							mt.setStartTime(st);
							mt.setEndTime(et);
						}
					} else {
						// The handler casts obj back to ExceptionType to pick the connection error
						// message.
						msg.what = -1;
						msg.obj = res2.getErrMsg().getExcType();
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				// Handing the result to mHandler moves the view updates onto the main thread. A
				// Handler created with no arguments on the main thread is bound to the main
				// looper.
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(MeetingDetailActivity.this, "数据获取中...",
				false, false);
	}

	/**
	 * Finds the views, wires the click listeners, and rebuilds the pager pages, dots and handler.
	 * It is safe to call again after an edit because the page list and the dot group are recreated
	 * from scratch.
	 */
	private void iniView() {
		// 全局获取需要的数据
		ia = (InfoApplication) getApplication();
		// 主体布局
		mainRel = (RelativeLayout) findViewById(R.id.meeting_detail_main);
		buttomRel = (RelativeLayout) findViewById(R.id.meeting_detail_bottom);

		mNameTxt = (TextView) findViewById(R.id.meeting_title_txt);
		mTimeRel = (RelativeLayout) findViewById(R.id.meeting_detail_time);
		mPlaceRel = (RelativeLayout) findViewById(R.id.meeting_detail_place);
		mConvenerRel = (RelativeLayout) findViewById(R.id.meeting_detail_convener);

		// 退出
		exitBtn = (RelativeLayout) findViewById(R.id.meeting_detail_exit);
		exitBtn.setOnClickListener(this);

		// 会议发言
		speakBtn = (RelativeLayout) findViewById(R.id.meeting_speak_btn);
		speakBtn.setOnClickListener(this);
		speakBtn.setVisibility(View.GONE);

		// 更多
		moreBtn = (RelativeLayout) findViewById(R.id.meeting_more_btn);
		moreBtn.setOnClickListener(this);

		viewPoints = (ViewGroup) findViewById(R.id.icon_viewgroup);
		views = new ArrayList<View>();
		viewPager = (ViewPager) findViewById(R.id.meeting_context_vp);

		// Must run before addPoints and the adapter, because both take their contents and counts
		// from views.
		fillViewGroup();

		addPoints();

		WelcomeAdapter adapter = new WelcomeAdapter(views);

		viewPager.setAdapter(adapter);

		// Created after viewPager is assigned, because the listener's constructor reads fields
		// from viewPager by reflection.
		viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		viewPager.setCurrentItem(0);

		// Handles the status codes posted by getViewShowData. Code 0 sets RESULT_OK, which is
		// delivered to the caller when this activity finishes, and shows a not-found toast.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					UIHelper.cancelCustomWaitDialog();
					setResult(RESULT_OK);
					UIHelper.showCustomTost(MeetingDetailActivity.this,
							3, "找不到该会议记录，请刷新数据", 0);
					break;
				case 1:
					fillNativeData();
					UIHelper.cancelCustomWaitDialog();
					break;
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(MeetingDetailActivity.this, (ExceptionType) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	// 滚动的点的设定
	private void addPoints() {
		// Clearing the old dots first keeps a second iniView call from doubling them.
		viewPoints.removeAllViews();
		// There is one dot per page in views. fillViewGroup adds three pages, content, minutes and
		// participants, so there are three dots here.
		imageViews = new ImageView[views.size()];
		LinearLayout.LayoutParams pl = null;
		for (int i = 0; i < views.size(); i++) {
			imageView = new ImageView(this);

			// The dot size is 8dp converted to pixels, while the 5 margins are raw pixels.
			int px = UIHelper.dip2px(MeetingDetailActivity.this, 8f);
			pl = new LinearLayout.LayoutParams(px, px);
			pl.width = px;
			pl.height = px;
			pl.setMargins(5, 5, 5, 5);

			imageView.setLayoutParams(pl);

			imageViews[i] = imageView;

			// The first dot starts selected to match setCurrentItem(0).
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.net_setting_c);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
			}
			viewPoints.addView(imageViews[i]);
		}
	}

	private TextView contentTv = null;
	private TextView summaryTv = null;

	/**
	 * Inflates the three pages in pager order. The content and minutes pages share one layout, and
	 * their text views are kept so fillNativeData can fill them later.
	 */
	private void fillViewGroup() {
		LayoutInflater inflater = getLayoutInflater();
		// 会议内容
		View meetingCon = inflater.inflate(R.layout.meeting_change_content,
				null);
		contentTv = (TextView) meetingCon.findViewById(R.id.meeting_change_txt);
		((TextView) meetingCon.findViewById(R.id.meeting_change_lbl))
				.setText("会议内容:");
		views.add(meetingCon);
		// 会议纪要
		View meetingSum = inflater.inflate(R.layout.meeting_change_content,
				null);
		summaryTv = (TextView) meetingSum.findViewById(R.id.meeting_change_txt);
		((TextView) meetingSum.findViewById(R.id.meeting_change_lbl))
				.setText("会议纪要:");
		views.add(meetingSum);

		// 参与人员
		View meetingPar = inflater.inflate(R.layout.meeting_change_particman,
				null);
		((TextView) meetingPar.findViewById(R.id.meeting_change_lbl))
				.setText("参与人员:");
		attenLv = (ListView) meetingPar.findViewById(R.id.minutes_attendees_lv);
		// The list starts with no data; fillNativeData passes in the participant names.
		aAdapter = new AttendeesAdapter(MeetingDetailActivity.this, null);
		attenLv.setAdapter(aAdapter);
		views.add(meetingPar);
	}

	/**
	 * Runs on the UI thread from handler case 1. Each header row is set, and the time, place and
	 * convener rows made visible, only when its value is non-empty and not the literal "null".
	 * Otherwise the row keeps whatever state the layout gave it.
	 */
	private void fillNativeData() {
		String mName = mt.getMotift().toString();
		if (!mName.equals("") && !mName.equalsIgnoreCase("null")) {
			mNameTxt.setText(mName);
		}

		if (!mTime.equals("") && !mTime.equalsIgnoreCase("null")) {
			mTimeRel.setVisibility(View.VISIBLE);
			((TextView) mTimeRel.findViewById(R.id.meeting_detail_time_txt))
					.setText(mTime);
		}

		String mPlace = mt.getPlace().toString();
		if (!mPlace.equals("") && !mPlace.equalsIgnoreCase("null")) {
			mPlaceRel.setVisibility(View.VISIBLE);
			((TextView) mPlaceRel.findViewById(R.id.meeting_detail_place_txt))
					.setText(mPlace);
		}

		String mConvener = mt.getContactMan().toString();
		if (!mConvener.equals("") && !mConvener.equalsIgnoreCase("null")) {
			mConvenerRel.setVisibility(View.VISIBLE);
			((TextView) mConvenerRel
					.findViewById(R.id.meeting_detail_convener_txt))
					.setText(mConvener);
		}

		String tempTx = mt.getText();
		// The two leading tabs indent the first line of the content text.
		tempTx = "\t\t" + tempTx;
		String tempSu = mt.getSummary();

		tempSu = "\t\t" + tempSu;

		contentTv.setText(tempTx);
		summaryTv.setText(mt.getSummary());

		// Participant names are split on commas, giving one list entry per name: "A,B" becomes two
		// rows.
		aAdapter.setNewData(mt.getParticMan().split(","));
	}

	/**
	 * 弹出底部菜单选择框
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showPopMenu(View anchor, View button) {
		// The popup view is inflated once and reused, and its row listeners are set again on every
		// call. The code only ever hides the minutes row, when type is 1, and never shows it again
		// on the reused view.
		View view = null;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.meeting_detail_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		// 参与人员
		RelativeLayout parBtn = (RelativeLayout) view
				.findViewById(R.id.participants_rel);
		parBtn.setOnClickListener(this);
		// 会议纪要
		RelativeLayout mminBtn = (RelativeLayout) view
				.findViewById(R.id.meeting_minutes_rel);
		mminBtn.setOnClickListener(this);
		if (type == 1) {
			mminBtn.setVisibility(View.GONE);
		}
		mminBtn.setOnClickListener(this);
		// 会议内容
		RelativeLayout conRel = (RelativeLayout) view
				.findViewById(R.id.meeting_content_rel);
		conRel.setVisibility(View.VISIBLE);
		conRel.setOnClickListener(this);
		// 编辑会议
		RelativeLayout editRel = (RelativeLayout) view
				.findViewById(R.id.meeting_edit_rel);
		editRel.setOnClickListener(this);
		// 参会发言
		RelativeLayout speakRel = (RelativeLayout) view
				.findViewById(R.id.meeting_topic_speak_rel);
		speakRel.setOnClickListener(this);

		// A focusable popup with outside touch enabled and a background drawable closes when the
		// user taps outside it.
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		// The popup sits 10dp from the left edge of anchor, raised from its bottom by the bottom
		// bar's height so that it appears above the bar.
		int w = UIHelper.dip2px(MeetingDetailActivity.this, 10f);

		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}

	/**
	 * Reads ViewPager's private edge-effect objects by reflection so it can suppress the
	 * overscroll glow, and keeps the dot indicator in step with the selected page.
	 */
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 通过Java反射的机制来获取ViewPager中的两个私有的变量值
		private EdgeEffectCompat leftEdge;
		private EdgeEffectCompat rightEdge;

		public MyPagerOnPageChangeListener() {
			try {
				Field leftEdgeField = viewPager.getClass().getDeclaredField(
						"mLeftEdge");
				Field rightEdgeField = viewPager.getClass().getDeclaredField(
						"mRightEdge");
				// getDeclaredField throws rather than returning null when a field is missing. In
				// that case the exception is caught, both edges stay null, and onPageScrolled does
				// nothing.
				if (leftEdgeField != null && rightEdgeField != null) {
					leftEdgeField.setAccessible(true);
					rightEdgeField.setAccessible(true);
					leftEdge = ((EdgeEffectCompat) leftEdgeField.get(viewPager));
					rightEdge = ((EdgeEffectCompat) rightEdgeField
							.get(viewPager));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Finishing both edges and shrinking them to zero on every scroll stops the glow from
			// being drawn.
			if (leftEdge != null && rightEdge != null) {
				leftEdge.finish();
				rightEdge.finish();
				leftEdge.setSize(0, 0);
				rightEdge.setSize(0, 0);
			}
		}

		// 改变ViewPager的滚动监听事件的效果
		@Override
		public void onPageSelected(int position) {
			// The dot at position is marked selected, and every other dot is set back to
			// unselected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.net_setting_c);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.net_setting_uc);
				}
			}
		}
	}
}
