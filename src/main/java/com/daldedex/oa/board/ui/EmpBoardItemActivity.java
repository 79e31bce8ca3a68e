/*
 * Shows one board's per-employee entries for a chosen date. On creation it reads the Board passed
 * in the intent, puts today's date in the date label and fetches that day's rows. A worker thread
 * does the fetch, fills mlist and posts a message to mHandler. On the main thread the handler
 * hands the list to the adapter or shows an error toast, then closes the wait dialog. Tapping the
 * date label opens a wheel popup, and confirming a date writes it back into the label and fetches
 * again; the back area finishes the activity.
 */
package com.daldedex.oa.board.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.board.adapter.EmpBoardItemAdapter;
import com.daldedex.oa.board.entity.Board;
import com.daldedex.oa.board.entity.EmpBoardContext;
import com.daldedex.oa.board.entity.EmpBoardItem;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpBoardItemActivity extends Activity implements OnClickListener {
	private InfoApplication ia;
	private TextView mtvTitle1;
	private TextView mtvTitle,mtvBoardTitle;
	private RelativeLayout mrelReturn;
	private ListView mListView;
	private List<EmpBoardItem> mlist;
	private EmpBoardItemAdapter mAdapter;
	// 消息处理Handler变量
	private Handler mHandler;
	/**
	 * These are the values of msg.what that the worker posts and that handleMessage switches on.
	 */
	private final int MESSAGE_ERROR = -1;
	private final int MESSAGE_REFRESH_BOARD = 1;
	final String curdate = "2016-01-20";
	/**
	 * The date popup is built on the first tap and reused on later taps.
	 */
	private PopupWindow pwDate;
	private NumericWheelAdapter year_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter day_adapter;
	private Board mLookBoard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.board_emp_activity);
		iniView();
	}

	/**
	 * The "Board" extra must be present, since its title is read straight away and its number is
	 * sent with every fetch.
	 */
	private void iniView() {
		ia = (InfoApplication) getApplication();
		mLookBoard = (Board) this.getIntent().getSerializableExtra("Board");
		mtvTitle1 = (TextView) this.findViewById(R.id.board_tv_subject1);
		mtvTitle1.setText("日期：");
		mtvBoardTitle= (TextView) this.findViewById(R.id.board_title_text);
		mtvBoardTitle.setText("看板："+mLookBoard.lookBoardTitle);
		mtvTitle = (TextView) this.findViewById(R.id.board_tv_subject2);
		mtvTitle.setOnClickListener(this);
		// The label starts at today in yyyy-MM-dd, the same form that is sent as Dt and parsed
		// back when the date wheels open.
		mtvTitle.setText(StringUtils.getFormatDateTime(new Date(),
				"yyyy-MM-dd"));
		mListView = (ListView) this.findViewById(R.id.board_list);
		mrelReturn = (RelativeLayout) this.findViewById(R.id.board_return_rel);
		mrelReturn.setOnClickListener(this);
		mlist = new ArrayList<EmpBoardItem>();
		mAdapter = new EmpBoardItemAdapter(EmpBoardItemActivity.this, mlist);
		mListView.setAdapter(mAdapter);

		mlist = new ArrayList<EmpBoardItem>();
		mAdapter.setNewDatas(mlist);
		iniData();
	}

	/**
	 * This must run before getlookBoardListForNet, since the worker thread posts its result to
	 * mHandler.
	 */
	private void iniData() {
		// 实例化Handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler is created on the UI thread, so this runs there and may touch the
				// adapter and the dialog.
				int rMsg = msg.what;
				switch (rMsg) {
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(EmpBoardItemActivity.this,
							(ExceptionType) msg.obj);
					break;
				case MESSAGE_REFRESH_BOARD:
					// The worker thread replaced mlist before it sent this message.
					mAdapter.setNewDatas(mlist);
					break;
				default:
					break;
				}
				// This runs for every message, so the wait dialog closes on success and on error
				// alike.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		getlookBoardListForNet(mtvTitle.getText().toString());
	}

	/**
	 * Fetches the given yyyy-MM-dd date off the UI thread; the result arrives later through
	 * mHandler.
	 */
	private void getlookBoardListForNet(final String date) {
		// 开启一个线程进行网络请求
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				// The request is GetEmpLookBoardList with the user mark, the board number and the
				// date.
				param.put("UserMark", ia.getUserMarkNo());
				param.put("LookBoardNo", mLookBoard.lookBoardNo);
				param.put("Dt", date);
				HttpTools ht = new HttpTools(ia, "GetEmpLookBoardList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					mlist = fillBoardDataSet(ds);
					msg.what = MESSAGE_REFRESH_BOARD;
				} else {
					msg.what = MESSAGE_ERROR;
					// The exception type travels in msg.obj for the error toast.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		// The wait dialog is shown right after the thread starts, and the handler closes it.
		t.start();
		// 显示获取数据进度条
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * Builds one EmpBoardItem per run of rows with the same EmpNm, compared ignoring case. A new
	 * item starts whenever the name differs from the previous row's, so rows A, A, B give two
	 * items (A holding two entries), while A, B, A give three. A null DataSet gives an empty list.
	 */
	private List<EmpBoardItem> fillBoardDataSet(DataSet ds){
		List<EmpBoardItem> result = new ArrayList<EmpBoardItem>();
		if(ds!=null){
			String empname = "";
			EmpBoardItem e = null;
			while (!ds.eof()) {
				String temp = ds.getFieldValue("EmpNm");
				if(!temp.equalsIgnoreCase(empname)){
					empname = temp;
					e = new EmpBoardItem();
					e.EmpName = temp;
					e.list = new ArrayList<EmpBoardContext>();
					result.add(e);
				}
				EmpBoardContext c = new EmpBoardContext();
				c.no = ds.getFieldValue("No");
				c.type =  ds.getFieldValue("Type");
				c.planText = ds.getFieldValue("PlanText");
				// Missing plan text and missing work time both become empty strings.
				if (!StringUtils.isNotNullEmpty(c.planText)) {
					c.planText = "";
				}
				c.workTime = ds.getFieldValue("WorkTime");
				if (!StringUtils.isNotNullEmpty(c.workTime)) {
					c.workTime = "";
				}
				// A PlanState of "2" is shown as a check mark and any other state as empty; the
				// detail screen tests for that same mark.
				c.workOutTime = ds.getFieldValue("PlanState").equalsIgnoreCase("2")?"√":"";
				e.list.add(c);
				// Without this step eof never becomes true and the loop never ends.
				ds.next();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.board_tv_subject2:
			showDateSwitch(v);
			break;
		case R.id.board_return_rel:
			EmpBoardItemActivity.this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the date wheels under tagView, preset to the date in its text, or to today when the
	 * text is empty.
	 */
	private void showDateSwitch(View tagView) {
		View view = null;
		// The popup view is inflated only once; later calls reuse its content view but rebuild the
		// adapters and listeners.
		if (pwDate == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			final PopupWindow popWindow;
			popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			pwDate = popWindow;
		} else {
			view = pwDate.getContentView();
		}

		Date _dCurDate;
		if (((TextView) tagView).getText().toString().equals("")) {
			_dCurDate = new Date();
		} else {
			_dCurDate = StringUtils.formatString2YMD(((TextView) tagView)
					.getText().toString());
		}

		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setVisibleItems(5); // 设置显示行数
		year.setLabel("年");
		// The wheels cover years 2014 to 2100, months 1 to 12 and days 1 to 31, with no per-month
		// day limit.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setVisibleItems(5);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setVisibleItems(5);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);

		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String _year = year_adapter.getValues();
				String _month = month_adapter.getValues();
				String _day = day_adapter.getValues();

				// Single digits get a leading zero, so year 2016, month 3 and day 5 become
				// 2016-03-05.
				if (_month.length() != 2) {
					_month = "0" + _month;
				}
				if (_day.length() != 2) {
					_day = "0" + _day;
				}
				String data = new StringBuilder().append(_year).append("-")
						.append(_month).append("-").append(_day).toString();
				((TextView) tagView).setText(data);
				// Confirming both updates the label and fetches the rows for the new date.
				getlookBoardListForNet(data);
				pwDate.dismiss();
			}
		});
		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwDate.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		// Clear empties the label without fetching, so the next open starts from today.
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				((TextView) tagView).setText("");
				pwDate.dismiss();
			}
		});
		Calendar c = Calendar.getInstance();
		c.setTime(_dCurDate);

		// Calendar months start at 0, which matches the month wheel's index for values starting at
		// 1. Year and day are shifted the same way, so 2016-03-05 selects indexes 2, 2 and 4.
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH) - 1;
		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);
		pwDate.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwDate.setOutsideTouchable(true);
		// A background drawable set together with outside-touchable lets taps outside the popup
		// close it.
		pwDate.setBackgroundDrawable(new BitmapDrawable());
		pwDate.showAsDropDown(tagView, 0, 0);
	}
}
