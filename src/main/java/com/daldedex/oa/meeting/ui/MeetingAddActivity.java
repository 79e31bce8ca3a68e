/*
 * Provides a form for creating a meeting, or for editing one when the launching intent carries a
 * Meeting under "Data". onCreate runs iniView, which binds the widgets and reads that meeting, and
 * then iniData, which fills the widgets and creates mHandler. The employee query and the add and
 * edit requests run on worker threads and post a Message whose what code mHandler switches on, on
 * the main thread. The convener and participant pickers are separate activities; each result puts
 * display names in a TextView's text and numbers in its tag, and the save methods send the tags.
 * Date and time fields are set through reusable wheel popups.
 */
package com.daldedex.oa.meeting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.meeting.adapter.SpinnerTypeAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MeetingAddActivity extends BaseActivity implements OnClickListener {
	// 定义常量
	private final int MESSAGE_ERROR = -1;
	/**
	 * Message.what codes posted by the worker threads and matched in mHandler; the empty-employee
	 * case posts 0, which falls to the default branch.
	 */
	private final int MESSAGE_ADD = 1;
	private final int MESSAGE_EDIT = 2;
	private final int MESSAGE_GETEMP = 3;
	/**
	 * Request code for the participant picker; the convener picker uses the literal 99 instead.
	 */
	private final int OPENPATISIPATE = 1;
	// 声明成员变量
	private Handler mHandler;
	private Button mbtnSave;
	private Button mbtnExit;
	private TextView mtvTitle;
	/**
	 * Employee number to SelItem, filled by doGetUnselMan; it becomes non-null, possibly empty,
	 * after any successful query, and later convener clicks then reuse it without fetching again.
	 */
	private HashMap<String, SelItem> convenerMap;
	private EditText medtvMeetingName;
	private EditText medtvMeetingContent;
	private Spinner mspinnerType;
	private TextView mtvMeetingStartDate;
	private TextView mtvMeetingStartTime;
	private TextView mtvMeetingEndDate;
	private TextView mtvMeetingEndTime;
	private TextView mtvMeetingConvener;
	private TextView mtvMeetingParticipant;
	private EditText medtvMeetingPlace;
	/**
	 * Null in add mode, otherwise the record being edited.
	 */
	private Meeting meeting;
	InfoApplication ia;
	private SpinnerTypeAdapter mAdapter;
	/**
	 * Zero-based participant type; it is sent as mPos + 1 and restored from ParticManType minus 1,
	 * so the default 0 sends "1".
	 */
	private int mPos;
	/**
	 * Both popups are created on first use and shared by the start and end fields.
	 */
	private PopupWindow pwDate; // 日期弹出框
	private PopupWindow pw4T; // 时间弹出框
	/**
	 * The wheel adapters are replaced on every popup opening, and the confirm listeners read
	 * whichever adapters are current.
	 */
	private NumericWheelAdapter year_adapter; // 年数据
	private NumericWheelAdapter month_adapter; // 月数据
	private NumericWheelAdapter day_adapter; // 日数据
	private NumericWheelAdapter hour_adapter = null; // 时数据
	private NumericWheelAdapter mine_adapter = null; // 分数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) getApplication();
		setContentView(R.layout.meeting_add_activity);
		// iniView must run first, because setShowData in iniData writes into the views and reads
		// the meeting that iniView loads.
		iniView();
		iniData();
		
	}
	
	// 打开选择参与者对话框
	private void showSelectPatisipateDialog() {
		Intent intent = new Intent(this, SelectPatisipateActivity.class);
		// Passes the current zero-based type under "POS".
		intent.putExtra("POS", mPos);
		startActivityForResult(intent, OPENPATISIPATE);
	}
	
	/*
	 *  返回选择的召集人（单选）和参与者
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 is the request code used by showLinkmanDialog, so this branch handles the single
		// convener choice.
		if ((requestCode == 99) && (resultCode == Activity.RESULT_OK)) {
			mtvMeetingConvener.setText(data.getStringExtra("SelNms"));
			mtvMeetingConvener.setTag(data.getStringExtra("SelNos"));
		}
		if ((requestCode == OPENPATISIPATE) && (resultCode == Activity.RESULT_OK)) {
			mtvMeetingParticipant.setText(data.getStringExtra("SelNms"));
			mtvMeetingParticipant.setTag(data.getStringExtra("SelNos"));
		}
	}
	
	/*
	 * 得到的员工
	 */
	private void doGetUnselMan() {
		// Runs the QueryEmp request off the main thread and turns each returned row into a SelItem
		// keyed by EmpNo.
		Thread t = new Thread() { 
			@Override
			public void run() {
				Message msg = new Message();		
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					convenerMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount()!=0) {
						String temp = null;
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));
							temp = item.getselName();
							// The sort code is the HanziUtil.getFirstPinYin result for names
							// passing isChineseChar, otherwise the name unchanged.
							if (HanziUtil.isChineseChar(temp))
								temp = HanziUtil.getFirstPinYin(temp);
							item.setselCode(temp);
							dataSet.next();
							// A repeated EmpNo overwrites the earlier entry, so the map holds one
							// item per number.
							convenerMap.put(item.getselNo(), item);
						}
						// MESSAGE_GETEMP makes the handler open the picker straight after the
						// load.
						msg.what = MESSAGE_GETEMP;
					}
					else{
						msg.what = 0;
					}
				}
				else {
					msg.what = MESSAGE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
	t.start();
	// The message is queued on the main looper, so the handler cannot cancel this dialog before it
	// has been shown.
	UIHelper.showCustomWaitDialog(MeetingAddActivity.this, "数据加载中", true, false);
		
	}
	/*
	 * 显示人员选择对话框
	 */
	private void showLinkmanDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		// The map is handed to SelectActivity as a serializable extra, with singleSel limiting the
		// choice to one person.
		intent.putExtra("Datas", convenerMap);
		intent.putExtra("singleSel", true);
		startActivityForResult(intent, 99);
	}
	@SuppressLint("HandlerLeak")
	private void iniData() {
		setShowData();
		// Every worker thread starts from a click, after onCreate has assigned this handler.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The wait dialog is dismissed for every message code, including 0.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case MESSAGE_ERROR:
					UIHelper.showConnetionErrorTost(MeetingAddActivity.this,
							(ExceptionType) msg.obj);
					break;
				case MESSAGE_ADD:
					// The server returns a string, and "0" means failure; any other value, for
					// example "1", counts as success and closes the screen with RESULT_OK.
					if (msg.obj.toString().equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(MeetingAddActivity.this,
								3, "添加失败！",
								1);
					} else {
						UIHelper.showCustomTost(MeetingAddActivity.this,
								1, "添加成功！",
								1);
						setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				case MESSAGE_EDIT:
					if (msg.obj.toString().equalsIgnoreCase("0")) {
						UIHelper.showCustomTost(MeetingAddActivity.this,
								3, "修改失败！",
								1);
					} else {
						UIHelper.showCustomTost(MeetingAddActivity.this,
								1, "修改成功！",
								1);
						setResult(Activity.RESULT_OK);
						finish();
					}
					break;
				case MESSAGE_GETEMP:
					showLinkmanDialog();
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * Returns the message for the first required field left empty (name, then content, then
	 * participants) or null; convener, dates, times and place are optional.
	 */
	private String isCanAdd() {
		if (medtvMeetingName.getText().toString().equalsIgnoreCase("")) {
			return "请填写会议名称!";
		}
		if (medtvMeetingContent.getText().toString().equalsIgnoreCase("")) {
			return "请填写会议内容！";
		}
		if (mtvMeetingParticipant.getText().toString().equalsIgnoreCase("")) {
			return "请选择参与者！";
		}
		return null;
	}
	private void setShowData() {
		if (meeting != null) {
			medtvMeetingName.setText(meeting.getMotift());
			medtvMeetingContent.setText(meeting.getText());
			mtvMeetingConvener.setText(meeting.getContactMan());
			mtvMeetingConvener.setTag(meeting.getContactManNo());
			mtvMeetingParticipant.setText(meeting.getParticMan());
			mtvMeetingParticipant.setTag(meeting.getParticManNo());
			// A stored place of "null" is treated like an empty one.
			if (meeting.getPlace() != null && !meeting.getPlace().equalsIgnoreCase("")&& !meeting.getPlace().equalsIgnoreCase("null")) {
				medtvMeetingPlace.setText(meeting.getPlace());
			}
			String temp = meeting.getStartTime();
			if (temp != null && !temp.equalsIgnoreCase("") && !temp.equalsIgnoreCase("null")) {
				// The value is expected as "date time"; any other shape puts the whole string in
				// the start date field.
				String[] time = temp.split(" ");
				// For example, "2015-03-02 09:30:00" gives the date "2015-03-02" and, after the
				// 8-character seconds form is cut to 5 characters, the time "09:30".
				if (time.length == 2) {
					mtvMeetingStartDate.setText(time[0]);
					if (time[1].length() == 8) {
						time[1] = time[1].substring(0, 5);
					}
					mtvMeetingStartTime.setText(time[1]);
				}
				else
					mtvMeetingStartDate.setText(temp);
					
			}
			else
			{
				// Clears both fields when the meeting has no start time.
				mtvMeetingStartDate.setText("");
				mtvMeetingStartTime.setText("");
			}
			temp = meeting.getEndTime();
			if (temp != null && !temp.equalsIgnoreCase("") && !temp.equalsIgnoreCase("null")) {
				String[] time = temp.split(" ");
				if (time.length == 2) {
					mtvMeetingEndDate.setText(time[0]);
					if (time[1].length() == 8) {	
						time[1] = time[1].substring(0, 5);
					}
					mtvMeetingEndTime.setText(time[1]);
				} 
				else
					mtvMeetingEndDate.setText(temp);
					
			}
			else
			{
				mtvMeetingEndDate.setText("");
				mtvMeetingEndTime.setText("");
			}
			// The server value is one-based; parseInt throws if it is not a number.
			mPos=Integer.parseInt(meeting.getParticManType()) - 1;
		}
	}
	private void iniView() {
		mtvTitle = (TextView) findViewById(R.id.tv_meetingadd_title);
		mtvTitle.setOnClickListener(this);
		// The meeting is read here because the title depends on it, and onClick later uses that
		// title to choose between add and edit.
		meeting = (Meeting) getIntent().getSerializableExtra("Data");
		if (meeting == null)
			mtvTitle.setText("新增会议");
		else
			mtvTitle.setText("修改会议");
		
		mbtnSave = (Button) this.findViewById(R.id.btn_meetingadd_save);
		mbtnSave.setOnClickListener(this);
		mbtnExit = (Button) this.findViewById(R.id.btn_mettingadd_return);
		mbtnExit.setOnClickListener(this);
		
		mspinnerType = (Spinner) this.findViewById(R.id.spinner_meetingadd_convener);
		mspinnerType.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the resting entry; any other entry opens the picker for that type,
				// and resetting to 0 lets the same type fire again next time, while the guard
				// ignores the reset.
				if (position != 0) {
					mPos = position - 1;
		            showSelectPatisipateDialog();
		            mspinnerType.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mAdapter =  new SpinnerTypeAdapter(this);
		mspinnerType.setAdapter(mAdapter);
		
		mtvMeetingStartDate = (TextView) findViewById(R.id.edtv_meetingadd_date);
		mtvMeetingStartDate.setOnClickListener(this);
		mtvMeetingStartTime = (TextView) findViewById(R.id.edtv_meetingadd_time);
		mtvMeetingStartTime.setOnClickListener(this);
		
		mtvMeetingEndDate = (TextView) findViewById(R.id.edtv_meetingadd_date2);
		mtvMeetingEndDate.setOnClickListener(this);
		mtvMeetingEndTime = (TextView) findViewById(R.id.edtv_meetingadd_time2);
		mtvMeetingEndTime.setOnClickListener(this);
		medtvMeetingName = (EditText) this.findViewById(R.id.edtv_meetingadd_title);
		medtvMeetingContent = (EditText) this.findViewById(R.id.edtv_meetingadd_content);
		
		mtvMeetingConvener = (TextView) findViewById(R.id.edtv_meetingadd_convener);
		mtvMeetingConvener.setOnClickListener(this);
		mtvMeetingParticipant = (TextView) findViewById(R.id.edtv_meetingadd_participant);
		mtvMeetingParticipant.setOnClickListener(this);
		medtvMeetingPlace = (EditText) findViewById(R.id.edtv_meetingadd_place);
	}
	/**
	 * Validates on the main thread, then sends AddMeeting from a worker thread, filling in missing
	 * dates so StartTime and EndTime are always sent.
	 */
	public void addMeeting() {
		String hit;
		hit = isCanAdd();
		if (hit == null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					param.put("MeetingMotif", medtvMeetingName.getText().toString());
					param.put("MeetingText", medtvMeetingContent.getText().toString());
					String StartTime = mtvMeetingStartDate.getText().toString();
					String EndTime = mtvMeetingEndDate.getText().toString();
					// 只填了一个日期时，开始和结束都用这个日期
					if (!(mtvMeetingStartDate.getText().toString().trim()).equalsIgnoreCase("")|| (!(mtvMeetingEndDate.getText().toString().trim()).equalsIgnoreCase(""))) {
						if ((mtvMeetingStartDate.getText().toString().trim()).equalsIgnoreCase("")) {
							StartTime = mtvMeetingEndDate.getText().toString().trim();
						    EndTime = mtvMeetingEndDate.getText().toString().trim();
						}
						if ((mtvMeetingEndDate.getText().toString().trim()).equalsIgnoreCase("")) {
							StartTime = mtvMeetingStartDate.getText().toString().trim();
							EndTime = mtvMeetingStartDate.getText().toString().trim();
						}
					} 
					// 都没填时用今天
					if (((mtvMeetingStartDate.getText().toString().trim()).equalsIgnoreCase(""))&& ((mtvMeetingEndDate.getText().toString().trim()).equalsIgnoreCase(""))) {
						// With neither date filled, today's date in yyyy-MM-dd form is used for
						// both ends.
						String temp = StringUtils.getFormatDateTime(new Date(),"yyyy-MM-dd");
						StartTime = temp;
						EndTime = temp;
						
					}
					if (!StartTime.trim().equalsIgnoreCase("")) {
						String temp = StartTime.trim();
						if (!mtvMeetingStartTime.getText().toString().trim().equalsIgnoreCase("")) {
							// A time is appended with seconds added, so "09:30" becomes
							// "2015-03-02 09:30:00"; without a time only the date is sent.
							temp += " "+ mtvMeetingStartTime.getText().toString().trim()+ ":00";
							StartTime = temp;
						}
						param.put("StartTime", StartTime);
					}
					if (!EndTime.trim().equalsIgnoreCase("")) {
						String temp = EndTime.trim();
						if (!mtvMeetingEndTime.getText().toString().trim().equalsIgnoreCase("")) {
							temp += " "+mtvMeetingEndTime.getText().toString().trim()+ ":00";
							EndTime = temp;
						}
						param.put("EndTime", EndTime);
					}
					param.put("Place", medtvMeetingPlace.getText().toString());	
					
					// With no convener chosen, the application's user code is sent as the contact.
					if (!mtvMeetingConvener.getText().toString().trim().equalsIgnoreCase("")) {
						param.put("ContactManNo", mtvMeetingConvener.getTag().toString());
					}
					else
					{
						param.put("ContactManNo",ia.getUserCode());
					}
					param.put("ParticManType",""+ (mPos+1));
					// The participant tag is set whenever the picker returns, and isCanAdd has
					// already required participant text.
					param.put("ParticManNo", mtvMeetingParticipant.getTag().toString());
					HttpTools ht = new HttpTools((InfoApplication) getApplication(),"AddMeeting", param,HttpTools.RequsetType.POST);
					HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
					if (resutl.isIsSuccess()) {
						String resultStr = resutl.getResultStr();
						msg.what = MESSAGE_ADD;
						msg.obj = resultStr;
					} else {
						msg.what = MESSAGE_ERROR;
						msg.obj = resutl.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			// Passed false, false, so the wait dialog stays until the handler dismisses it.
			UIHelper.showCustomWaitDialog(MeetingAddActivity.this, "正在更新...",false, false);
		} else {
			// Validation failures are shown as a type 3 toast and nothing is sent.
			UIHelper.showCustomTost(MeetingAddActivity.this,3, hit, 1);

		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mettingadd_return:
			finish();
			break;
		case R.id.btn_meetingadd_save:
			// The mode follows the title text set in iniView: "新增会议" adds, anything else edits.
			if (mtvTitle.getText().toString().equalsIgnoreCase("新增会议"))
			{
				addMeeting();
			}
			else
			{
			    editMeeting();
			}				
			break;

		case R.id.edtv_meetingadd_time:	
		case R.id.edtv_meetingadd_time2:
				showTimeSwitch(v);
			break;
		case R.id.edtv_meetingadd_date:		
		case R.id.edtv_meetingadd_date2:
				showDateSwitch(v);
			break;
		case R.id.edtv_meetingadd_convener:
			// The employee list is fetched once; the handler opens the picker when it arrives.
			if (convenerMap == null) {
				doGetUnselMan();
			} else {
					showLinkmanDialog();
			}
			break;
		case R.id.edtv_meetingadd_participant:
			// The participant field only opens the type spinner; the picker itself is launched
			// from onItemSelected.
			mspinnerType.performClick();
	        break; 
		default:
			break;
		}
	}
	/**
	 * Sends EditMeeting for the loaded meeting's MeetingNo; unlike addMeeting there is no date
	 * fallback, so an empty date omits that parameter and its time is not sent.
	 */
	private void editMeeting() {
		String hit;
		hit = isCanAdd();
		if (hit == null) {
			Thread t = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
					param.put("MeetingNo", meeting.getMeetingNo());
					param.put("MeetingMotif", medtvMeetingName.getText().toString());
					param.put("MeetingText", medtvMeetingContent.getText().toString());

					if (!mtvMeetingStartDate.getText().toString().trim().equalsIgnoreCase("")) {
						String temp = mtvMeetingStartDate.getText().toString().trim();
						if (!mtvMeetingStartTime.getText().toString().trim().equalsIgnoreCase("")) {
							temp += " "+ mtvMeetingStartTime.getText().toString().trim()+ ":00";
						}
						param.put("StartTime", temp);
					}
					if (!mtvMeetingEndDate.getText().toString().trim().equalsIgnoreCase("")) {
						String temp = mtvMeetingEndDate.getText().toString().trim();
						if (!mtvMeetingEndTime.getText().toString().trim().equalsIgnoreCase("")) {
							temp += " "+ mtvMeetingEndTime.getText().toString().trim()+ ":00";
						}
						param.put("EndTime", temp);
					}
					param.put("Place", medtvMeetingPlace.getText().toString());

					// The convener tag is sent as is, with no fallback to the user code.
					param.put("ContactManNo", mtvMeetingConvener.getTag().toString());

					param.put("ParticManType",""+ (mPos+1));
					param.put("ParticManNo", mtvMeetingParticipant.getTag().toString());

					HttpTools ht = new HttpTools((InfoApplication) getApplication(),"EditMeeting", param,HttpTools.RequsetType.POST);
					HttpTools.Result resutl = ht.getResult(HttpTools.GetResultType.String);
					if (resutl.isIsSuccess()) {
						String resultStr = resutl.getResultStr();
						msg.what = MESSAGE_EDIT;
						msg.obj = resultStr;
					} else {
						msg.what = MESSAGE_ERROR;
						msg.obj = resutl.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(MeetingAddActivity.this, "正在更新...",false, false);
		} else {
			UIHelper.showCustomTost(MeetingAddActivity.this,3, hit, 1);
		}
	}
	
	/**
	 * Shows the date wheels below the clicked field; listeners are set again on each opening so
	 * they write to the current field.
	 */
	private void  showDateSwitch(final View tagView){
		View view;
		if (pwDate == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			pwDate = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pwDate.getContentView();
		}
		Date date;
		// An empty field starts the wheels at today, otherwise at the field's parsed date.
		if (((TextView)tagView).getText().toString().equals("")) {
			date = new Date();
		}else {
			date = StringUtils.formatString2YMD(((TextView) tagView).getText().toString());
		}
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");
		// Years run from 2014 to 2100, so the wheel index is year minus 2014; for 2016 the index
		// is 2.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String year = year_adapter.getValues();
				String month = month_adapter.getValues();
				String day = day_adapter.getValues();
				// Pads single digits, so year 2016, month 3, day 5 becomes "2016-03-05".
				if (month.length() != 2)
					month = "0" + month;
				if (day.length() != 2)
					day = "0" + day;
				String data = year + "-" + month + "-" + day;
				((TextView) tagView).setText(data);
				pwDate.dismiss();
			}
		});
		LinearLayout cencal = (LinearLayout) view
				.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwDate.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView) tagView).setText("");
				pwDate.dismiss();
			}
		});
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.MONTH is zero-based, which matches the index of the 1 to 12 wheel, and the day
		// index is the date minus 1.
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DATE) - 1;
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
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		pwDate.setBackgroundDrawable(new BitmapDrawable());
		pwDate.showAsDropDown(tagView, 0, 0);
		
	}
	
	/**
	 * Shows the hour and minute wheels below the clicked time field, reusing one popup as
	 * showDateSwitch does.
	 */
	private void  showTimeSwitch(final View tagView){
	    
		View view;
		if (pw4T == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_time, null);
			pw4T = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw4T.getContentView();
		}
		
		TextView temp = (TextView) tagView;
		String[] temps;
		if (!temp.getText().toString().equals("")) {
				// The field holds "HH:mm", so "09:30" splits into hour 9 and minute 30; an empty
				// field uses the first two colon-separated parts of StringUtils.getNow.
				temps = temp.getText().toString().split(":");
		} else {
				String nowTime = StringUtils.getNow();
				temps = nowTime.split(":");
		}
		WheelView hour = (WheelView) view.findViewById(R.id.hour);
		hour.setLabel("点");
		hour_adapter = new NumericWheelAdapter(0, 23);
		hour.setAdapter(hour_adapter);
		// Both wheels start at 0, so each wheel index equals the value parsed from the field.
		hour.setCurrentItem(Integer.parseInt(temps[0]));
	    WheelView mine = (WheelView) view.findViewById(R.id.mine);
		mine.setLabel("分");
		mine_adapter = new NumericWheelAdapter(0, 59);
		mine.setAdapter(mine_adapter);
		mine.setCurrentItem(Integer.parseInt(temps[1]));
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.ctime_sure);
		ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String h = hour_adapter.getValues();
					String m = mine_adapter.getValues();
					// Pads to two digits, so hour 9 and minute 5 give "09:05".
					if (h.length() != 2) {
						h = "0" + h;
					}
					if (m.length() != 2) {
						m = "0" + m;
					}
					((TextView) tagView).setText(h+":"+m);
					pw4T.dismiss();
				}
		});
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.ctime_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw4T.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.ctime_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView) tagView).setText("");
				pw4T.dismiss();
			}
		});
		pw4T.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4T.setOutsideTouchable(true);
		pw4T.setBackgroundDrawable(new BitmapDrawable());
		pw4T.showAsDropDown(tagView, 0, 0);
	}
	
}
