/*
 * Lets the user create a backlog item, or view and change an existing one, and also delete it,
 * toggle its completion and current flags, and set a reminder. Each server call runs on a new
 * background thread. That thread fills a parameter map, calls HttpTools with an operation name and
 * posts a Message whose what code tells mHandler how to update the screen on the main thread.
 * Pickers for executor, content, start, completion and reminder times are child activities, and
 * their results return through onActivityResult under the ALTER_ request codes. The date, time and
 * executor fields hold the chosen values until a save or reminder request sends them.
 */
package com.daldedex.oa.backlog.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.care.ui.CareSelManActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One click listener serves the title bar, the popup menu entries and the delete dialog buttons;
 * onClick dispatches by view id.
 */
public class BacklogEditActivity extends Activity implements OnClickListener {
	
	/**
	 * Application object; it supplies the user mark sent as UserMark with every request, plus the
	 * user name and user code.
	 */
	private InfoApplication ia;
	/**
	 * Item being shown; null in create mode, and replaced by an empty instance that fillDatas
	 * fills when the screen is opened by InfoNo. Its ifComp and ifCurr flags are flipped locally
	 * only after the server confirms a toggle.
	 */
	private Backlog backlog;
	private Context ctx;
	
	private RelativeLayout saveBtn;
	private RelativeLayout mainRel; 
    private RelativeLayout buttomRel; 
    private RelativeLayout popMenuBtn;
    private RelativeLayout returnBtn;
    private RelativeLayout orderManRel;
    private RelativeLayout sDateTimeRel;
    private RelativeLayout cDateTimeRel;
    private RelativeLayout rDateTimeRel;
    
    private EditText titleEdt;
    private EditText contEdt;
    private EditText ordermanEdt;      //指定执行人
    private TextView regdateTxt;       //登记时间
    private TextView sdateTxt;      //开始时间
    private TextView cdateTxt;      //要求完成时间
    private TextView rdateTxt;      //提醒时间
    private TextView titleTxt; 
    
    /**
     * Settings popup, built on first use in showPopMenu and reused on later openings.
     */
    private PopupWindow pw;
    
    private RelativeLayout setOrderMan;    //指定执行人
    private RelativeLayout cancelOrderMan; //取消指定执行人
    private RelativeLayout setStartTime;   //开始时间
    private RelativeLayout setCompTime;    //完成时间
    private RelativeLayout setRemind;      //提醒时间
    private RelativeLayout setComp;        //完成
    private RelativeLayout careRel; 
   
    private RelativeLayout setDelete;  
    
    private TextView msgTxt;
    
    private Button cancel;
    private Button ok;
    
    /**
     * Last employee result set from QueryEmp, read while building manList4O.
     */
    private DataSet dataSet;

	/**
	 * Employees offered as executors, keyed by employee number, so a repeated number keeps only
	 * the last row; filled once and reused on later picks.
	 */
	private Map<String,SelItem> manList4O = new HashMap<String, SelItem>();
	
	/**
	 * Chosen executor numbers as returned in SelNos; empty means no executor.
	 */
	private String ordermanNo = "";
 	/**
 	 * Empty strings mean unset; dates are yyyy-MM-dd and times HH:mm, joined with seconds ":00"
 	 * when sent.
 	 */
 	private String startDate = "";
	private String startTime = "";
	private String compDate = "";
	private String compTime = "";
	/**
	 * "0" means no SMS reminder; any other value shows the SMS label on the reminder row.
	 */
	private String ifSendMsg = "0";
	private String remindDate = "";
	private String remindTime = "";
	
	private Integer inputType = 1;  //1:新增 2:修改
	
	private Handler mHandler;
	
	/**
	 * Request codes for the child activities; onActivityResult matches on them to decide which
	 * field the returned extras update.
	 */
	private final byte ALTER_ORDER = 0x01; //指定执行人发生改变
	private final byte ALTER_CONT = 0x02;  //事项描述发生改变
	private final byte ALTER_COMPT = 0x03;   //完成时间
	private final byte ALTER_REMIND = 0x04;  //提醒
	private final byte ALTER_STARTT = 0x05;  //开始时间
	
	/**
	 * Delete confirmation dialog; its two buttons route back into onClick.
	 */
	private Dialog dialog;
	
	/**
	 * True only when the item passed in the intent has no executor number (empty or "null"); while
	 * false, edit mode hides the assignment, time and delete entries of the popup.
	 */
	private boolean isOrder = false;//判断是否为指定
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bl_edit_cansel :
				finish();
				break; 
			// Save is blocked unless checkVal passes; inputType picks creation (1) or update (2),
			// and it becomes 2 only after fillEditData has run.
			case R.id.bl_edit_save :
				if (checkVal()) {
					if (inputType == 1) {
						doNewBacklog();	
					} else {
						doEditBacklog();
					}
				}
				break;
			case R.id.backlog_edit_popmenu_rel :
				showPopMenu(mainRel, buttomRel);
				break;
			case R.id.bl_edit_context :
				// The content editor opens only while an executor row or a completion time row is
				// showing.
				if (orderManRel.getVisibility() == View.VISIBLE || cDateTimeRel.getVisibility() == View.VISIBLE) {
					openContextDetail();
				}
				break;
			case R.id.bl_set_orderman :
				pw.dismiss();
				// The employee list is fetched once; later picks skip the request and post what 2
				// so the handler opens the picker with the cached map.
				if (manList4O == null || manList4O.size() == 0) {
					getManListForOrder();
				}else{					
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);	
				}
				break;
			case R.id.bl_set_cancel :
				pw.dismiss();
				// Clearing the executor hides its row and empties both name and number, so
				// ordermanNo no longer carries the previous choice.
				orderManRel.setVisibility(View.GONE);
				ordermanEdt.setText("");
				ordermanNo = "";
				break;
			case R.id.bl_set_starttime :
				pw.dismiss();
				openSetStartTimeView();
				break;
			case R.id.bl_set_comptime :
				pw.dismiss();
				openSetCompTimeView();
				break;
			case R.id.bl_set_remind :
				pw.dismiss();
				openSetRmindView();
				break;
			case R.id.bl_set_care :
				pw.dismiss();
				doCare();
				break;
			case R.id.bl_set_comp :
			  doSetComp();		
				pw.dismiss();
				break;
			case R.id.bl_set_delete :
				pw.dismiss();
				deleteAlert();
				break;
			case R.id.base_cancel :
				dialog.dismiss();
				break;	
			case R.id.base_ok :
				// The delete request starts only after the user confirms in the dialog built by
				// deleteAlert.
				dialog.dismiss();
				doDelete();	
				break;		
		}
	}
	
	/**
	 * Toggles the item's current flag on the server; the reply goes to handler case 8, which flips
	 * ifCurr only when the reply is "1".
	 */
	private void doCare() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BlNo", backlog.getBacklogNo());
				// IsCare is sent as the opposite of the current flag; ifCurr flips once the server
				// confirms.
				param.put("IsCare", backlog.ifCurr ? "0" : "1");
				HttpTools ht = new HttpTools(ia, "AttentionBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 8;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		// The wait dialog is shown right after the thread starts; handleMessage cancels it first
		// thing for any reply, including failures.
		UIHelper.showCustomWaitDialog(this, "设置中..", false, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data is ignored, so every field keeps its value.
		if (data == null) {
			return;
		}
		if (requestCode == ALTER_ORDER && data != null && resultCode == RESULT_OK) {    //选择人员
			String selMan = data.getStringExtra("SelNms");
			// An empty name list leaves the current executor unchanged.
			if (! selMan.equals("")) {
				orderManRel.setVisibility(View.VISIBLE);
				ordermanEdt.setText(selMan);
				ordermanNo = data.getStringExtra("SelNos");
			}			
		} else if (requestCode == ALTER_CONT && resultCode == RESULT_OK) {  //编辑事项内容
			String val = data.getStringExtra("val");
			contEdt.setText(val);
		} else if (requestCode == ALTER_STARTT && resultCode == RESULT_OK) {  //设置开始时间
			String sdate = data.getStringExtra("cdate");
			String stime = data.getStringExtra("ctime");
			// An empty date from the time picker clears the start fields and hides the row, so the
			// next save omits StartTime.
			if (! sdate.equals("")) {
				sDateTimeRel.setVisibility(View.VISIBLE);
				startDate = sdate;
				startTime = stime;
				sdateTxt.setText("开始时间：" + sdate + " " + stime);	
			} else {
				startDate = "";
				startTime = "";
				sDateTimeRel.setVisibility(View.GONE);
			}			
		} else if (requestCode == ALTER_COMPT && resultCode == RESULT_OK) {  //要求完成时间
			String cdate = data.getStringExtra("cdate");
			String ctime = data.getStringExtra("ctime");
			// Same rule as for the start time: an empty date clears the completion fields and the
			// next save omits CompTime.
			if (! cdate.equals("")) {
				cDateTimeRel.setVisibility(View.VISIBLE);
				compDate = cdate;
				compTime = ctime;
				cdateTxt.setText("要求完成时间：" + cdate + " " + ctime);	
			} else {
				compDate = "";
				compTime = "";
				cDateTimeRel.setVisibility(View.GONE);
			}
		} else if (requestCode == ALTER_REMIND && resultCode == RESULT_OK) {  //设置提醒时间
			// Reminder values are not held for a later save; they go to the server at once, and
			// the row updates in handler case 5.
			ifSendMsg = data.getStringExtra("ifSendMsg");
			remindDate = data.getStringExtra("rdate");
			remindTime = data.getStringExtra("rtime");
			doSaveRemind();
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication)this.getApplication();
		setContentView(R.layout.backlog_edit);
		Intent intent = getIntent();
		backlog = (Backlog)intent.getSerializableExtra("backlog");
		String infoNo = intent.getStringExtra("InfoNo");
		
		iniView();             
		
		if (backlog != null) {
			// Editability is decided only from the backlog extra, before any fetch by InfoNo: no
			// executor number keeps the save button and makes the item editable.
			if (backlog.getOrderManNo().equals("") || backlog.getOrderManNo().equalsIgnoreCase("null")) {
				isOrder = true;
				saveBtn.setVisibility(View.VISIBLE);
				titleTxt.setText("修改事项");
			} else {
				saveBtn.setVisibility(View.GONE);
				titleTxt.setText("待办详细");
			}
		} 
		
		// InfoNo takes precedence: a blank Backlog is filled from the server, then what 6 loads
		// the reminder and what 4 fills the form. With neither extra the screen stays in create
		// mode.
		if (infoNo != null) {
			backlog = new Backlog();
			getDataByNet(infoNo);
		} else if (backlog != null) {		
			// Goes through the same handler step as the InfoNo path, so both routes reach
			// getRemindInfoByNet.
			Message msg = new Message();
			msg.what = 6;
			mHandler.sendMessage(msg);
		}		
	}
	
	/**
	 * Binds the views and creates mHandler; it must run before any network call because every
	 * worker posts to mHandler.
	 */
	private void iniView() {
		mainRel = (RelativeLayout)findViewById(R.id.bl_edit_main);
		buttomRel = (RelativeLayout)findViewById(R.id.bl_edit_bottom);
		
		titleTxt = (TextView)findViewById(R.id.bl_edit_head_txt);
		
		returnBtn = (RelativeLayout)findViewById(R.id.bl_edit_cansel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout)findViewById(R.id.bl_edit_save);
		saveBtn.setOnClickListener(this);
		popMenuBtn = (RelativeLayout)findViewById(R.id.backlog_edit_popmenu_rel);
		popMenuBtn.setOnClickListener(this);
		
		orderManRel = (RelativeLayout)findViewById(R.id.bl_edit_orderman);
		ordermanEdt = (EditText)findViewById(R.id.bl_edit_orderman_edt);
		// Only an exactly empty executor number hides the row here; the text "null" leaves the row
		// as the layout sets it.
		if (backlog != null && backlog.getOrderManNo().equals("")) {
			orderManRel.setVisibility(View.GONE);
		}
		regdateTxt = (TextView)findViewById(R.id.bl_edit_reg_date_txt);
		
		sDateTimeRel = (RelativeLayout)findViewById(R.id.bl_edit_start_date);
		sdateTxt = (TextView)findViewById(R.id.bl_edit_start_date_txt);
		
		cDateTimeRel = (RelativeLayout)findViewById(R.id.bl_edit_date);
		cdateTxt = (TextView)findViewById(R.id.bl_eidt_date_txt);
		
		titleEdt = (EditText)findViewById(R.id.bl_edit_title_edt);
		contEdt = (EditText)findViewById(R.id.bl_edit_context);
		
		rDateTimeRel = (RelativeLayout)findViewById(R.id.bl_edit_remind);
		rdateTxt = (TextView)findViewById(R.id.bl_edit_remind_txt);
		
		// Runs on the main thread. Workers post these what codes: 1 save or delete, 2 open picker,
		// 3 completion toggle, 4 reminder loaded, 5 reminder saved, 6 start reminder fetch, 8
		// current toggle, -1 failure.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				  case 1 :	
				  	String res1 = msg.obj.toString();
				  	// Shared by create, edit and delete: "1" reports RESULT_OK and closes the
				  	// screen, "0" shows a toast, and any other reply does nothing.
				  	if (res1.equals("1")) {
				  		setResult(RESULT_OK);
				  		finish();
				  	} else if (res1.equals("0")) {
				  		UIHelper.showCustomTost(BacklogEditActivity.this, 1, "删除失败", Toast.LENGTH_SHORT);
				  	} 				
				  	break;
				  case 2 :
					if (manList4O.size() == 0) {
						UIHelper.showCustomTost(BacklogEditActivity.this, 3, "暂无可选员工!", Toast.LENGTH_SHORT);
					} else {
						showSelManView();
					}
					break;
				  case 3 :
					String res3 = msg.obj.toString();
					if (res3.equals("1")) {
						UIHelper.showCustomTost(BacklogEditActivity.this, 1, "设置成功", Toast.LENGTH_SHORT);
						setResult(RESULT_OK);
						// The local flag flips only after the server reports "1", so the popup
						// label read from getIfComp follows the server state.
						backlog.setIfComp(backlog.getIfComp().equals("1") ? "0" : "1");
					} else if (res3.equals("0")) {
						UIHelper.showCustomTost(BacklogEditActivity.this, 1, "设置失败", Toast.LENGTH_SHORT);
					}	
					break;
				  case 4 :
					// The form is filled only after a successful reminder reply, whether or not a
					// reminder exists; a failed fetch leaves the screen in create mode.
					fillEditData();
					String res4 = msg.obj.toString();
					if (! res4.equalsIgnoreCase("null")) {
						// The reply is read by fixed positions. Index 0 is the SMS flag, indices 2
						// to 11 hold the ten-character yyyy-MM-dd date and 13 to 17 the
						// five-character HH:mm time. Any reply other than "null" must therefore be
						// at least 18 characters long.
						ifSendMsg = res4.substring(0, 1);
						remindDate = res4.substring(2, 12);
						remindTime = res4.substring(13, 18);
						rDateTimeRel.setVisibility(View.VISIBLE); 
						String temp = remindDate + " " + remindTime;
					    rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt, temp,
							ifSendMsg.equals("0") ? "" : "短信提醒"));
					} 
					break;
				  case 5 :
					String res5 = msg.obj.toString();
					if (res5.equals("1")) {
						// After a successful save, an empty reminder date means the reminder was
						// cleared, so the row hides.
						if (! remindDate.equals("")) {
							rDateTimeRel.setVisibility(View.VISIBLE); 
							String temp = remindDate + " " + remindTime;
						    rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt, temp,
								ifSendMsg.equals("0") ? "" : "短信提醒"));
						} else {
							rDateTimeRel.setVisibility(View.GONE); 
						}						
					} else if (res5.equals("0")) {
						UIHelper.showCustomTost(BacklogEditActivity.this, 1, "设置失败", Toast.LENGTH_SHORT);
					}					
					break;
				  case 6 :
					// what 6 is a step rather than a result: it starts the reminder fetch, whose
					// reply comes back as what 4.
					getRemindInfoByNet();
					break;	
				  case 8 :
					   if (msg.obj.toString().equals("1")) {
						   UIHelper.showCustomTost(BacklogEditActivity.this, 1, "设置成功", Toast.LENGTH_SHORT);
						   setResult(RESULT_OK);
						   backlog.ifCurr = !backlog.ifCurr;
					   } else {
						   UIHelper.showCustomTost(BacklogEditActivity.this, 2, "设置失败", Toast.LENGTH_SHORT);
					   }
					   break;
				  case -1 : 
					// The activity itself is passed as the Context for this toast.
					UIHelper.showConnetionErrorTost(BacklogEditActivity.this, (ExceptionType)msg.obj);
					break;
				 }				
			}
		};
	}
	
	/**
	 * Copies the item into the form and sets inputType to 2, so later saves go to EditBacklog and
	 * the popup shows the edit-mode entries.
	 */
	private void fillEditData() {
		inputType = 2;
		titleEdt.setText(backlog.getTitle());
		contEdt.setText(backlog.getBacklogText());
		regdateTxt.setText("登记时间：" + backlog.getRegTime());
		if (! backlog.getOrderMan().equalsIgnoreCase("null") && ! backlog.getOrderMan().equalsIgnoreCase("")) {
			ordermanEdt.setText(backlog.getOrderMan());
			ordermanNo = backlog.getOrderManNo();
			orderManRel.setVisibility(View.VISIBLE);
		}
		// Stored times are parsed as yyyy-MM-dd HH:mm and split into the separate date and time
		// fields that the pickers and save requests use; text that fails to parse is logged and
		// leaves the start fields as they were.
		if (! backlog.getStartTime().equalsIgnoreCase("null") && ! backlog.getStartTime().equalsIgnoreCase("")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = format.parse(backlog.getStartTime());
				String sdate = StringUtils.getFormatDateTime(date, "yyyy-MM-dd");
				String stime = StringUtils.getFormatDateTime(date, "HH:mm");
				if (! sdate.equals("")) {
					startDate = sdate;
					startTime = stime;		
					sdateTxt.setText("开始时间：" + sdate + " " + stime);	
					sDateTimeRel.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		// Same parsing as for the start time, applied to the completion time.
		if (! backlog.getCompTime().equalsIgnoreCase("null") && ! backlog.getCompTime().equalsIgnoreCase("")) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date date = format.parse(backlog.getCompTime());
				String cdate = StringUtils.getFormatDateTime(date, "yyyy-MM-dd");
				String ctime = StringUtils.getFormatDateTime(date, "HH:mm");
				if (! cdate.equals("")) {
					compDate = cdate;
					compTime = ctime;		
					cdateTxt.setText("要求完成时间：" + cdate + " " + ctime);	
					cDateTimeRel.setVisibility(View.VISIBLE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Loads every employee, with empty Emp and DeptNo filters, into manList4O and posts what 2 so
	 * the handler opens the picker or reports that none are available.
	 */
	private void getManListForOrder() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("Emp", "");
				param.put("DeptNo", "");
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()){
					dataSet = res.getResultDs();
					if (manList4O != null) {
						manList4O.clear();
					} else {
						manList4O = new HashMap<String, SelItem>();
					}
					// Only the first row whose name equals the current user's name is skipped;
					// later rows with the same name stay selectable.
					boolean keepcheck = true;
					String UserNm = ia.getUserName();
					dataSet.first();
					while (! dataSet.eof()) {
						String selNo = dataSet.getFieldValue("EmpNo");
						String selNm = dataSet.getFieldValue("EmpNm");
						if (keepcheck && selNm.equals(UserNm)) {
							keepcheck = false;
							dataSet.next();
							continue;
						}
						SelItem item = new SelItem();		
						item.setselNo(selNo);
						item.setselName(selNm);
						// selCode holds the first-letter pinyin for Chinese names and the name
						// itself otherwise.
						if (HanziUtil.isChineseChar(selNm)) {
							selNm = HanziUtil.getFirstPinYin(selNm);
						}
						item.setselCode(selNm);
						dataSet.next();
						manList4O.put(item.getselNo(), item);
					}
					msg.what = 2;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();;
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * Hands the cached map to the picker; its SelNms and SelNos reply comes back under
	 * ALTER_ORDER.
	 */
	private void showSelManView() {
		Intent intent = new Intent(this, CareSelManActivity.class);
		intent.putExtra("Datas", (Serializable)manList4O);
		startActivityForResult(intent, ALTER_ORDER);
	}
	
	/**
	 * The current content goes out as val, and the edited text comes back under the same key.
	 */
	private void openContextDetail() {
		Intent intent = new Intent(this, BacklogDetailActivity.class);
		intent.putExtra("val", contEdt.getText().toString());
		startActivityForResult(intent, ALTER_CONT);
	}
	
	/**
	 * Start and completion times share one picker activity, told apart by title and request code;
	 * the current values prefill it.
	 */
	private void openSetStartTimeView() {
		Intent intet = new Intent(this, BacklogSetCompTimeActivity.class);
		intet.putExtra("title", getResources().getString(R.string.backlog_set_starttime));
		intet.putExtra("cdate", startDate);
		intet.putExtra("ctime", startTime);
		startActivityForResult(intet, ALTER_STARTT);
	}
	
	private void openSetCompTimeView() {
		Intent intet = new Intent(this, BacklogSetCompTimeActivity.class);
		intet.putExtra("title", getResources().getString(R.string.backlog_ctime));
		intet.putExtra("cdate", compDate);
		intet.putExtra("ctime", compTime);
		startActivityForResult(intet, ALTER_COMPT);
	}
	
	/**
	 * The current reminder values prefill the picker; its result is saved at once in
	 * onActivityResult.
	 */
	private void openSetRmindView() {
		Intent intet = new Intent(this, SetRemindActivity.class);
		intet.putExtra("ifSendMsg", ifSendMsg);
		intet.putExtra("rdate", remindDate);
		intet.putExtra("rtime", remindTime);
		startActivityForResult(intet, ALTER_REMIND);
	}
	
	/**
	 * Requires a non-empty title of at most 100 bytes in GB2312, where a Chinese character takes
	 * two bytes and ASCII takes one. So 50 Chinese characters (100 bytes) pass, 51 (102) fail, and
	 * up to 100 Latin letters pass. If the encoding is unavailable, the length check is skipped
	 * and the title is accepted.
	 */
	private boolean checkVal() {
		boolean ifSave = false;
		String titletext = titleEdt.getText().toString();
		if (titletext.equals("")) {
			UIHelper.showCustomTost(this, 3, "请填写事项标题!", Toast.LENGTH_SHORT);
		} else {
			try {
				if (titletext.toString().getBytes("gb2312").length > 100) {
					UIHelper.showCustomTost(this, 3, "标题超过50字，请删减字数!", Toast.LENGTH_SHORT);
					return ifSave;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ifSave = true;
		}
		return ifSave;
	}
	
	/**
	 * Creates the item with IsCare fixed to "1"; the reply goes to handler case 1.
	 */
	private void doNewBacklog() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogTitle", titleEdt.getText().toString());
				if (! contEdt.equals("")) {
					param.put("BacklogText", contEdt.getText().toString());
				}
				if (! ordermanEdt.equals("")) {
					param.put("OrderManNo", ordermanNo);
				}
				// A completion date yyyy-MM-dd with time HH:mm is sent as one value, yyyy-MM-dd
				// HH:mm:00; an empty date leaves CompTime out.
				String cdate = compDate;
				if (! cdate.equals("")) {
					cdate = cdate + " " + compTime + ":00";
					param.put("CompTime", cdate);
				}
				String sdate = startDate;
				if (! sdate.equals("")) {
					sdate = sdate + " " + startTime + ":00";
					param.put("StartTime", sdate);
				}
				param.put("IsCare", "1");
				HttpTools ht = new HttpTools(ia, "NewBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}
	
	/**
	 * Same parameters as creation plus BacklogNo and without IsCare, sent to EditBacklog; the
	 * reply also goes to case 1.
	 */
	private void doEditBacklog() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo().toString());
				param.put("BacklogTitle", titleEdt.getText().toString());
				if (! contEdt.equals("")) {
					param.put("BacklogText", contEdt.getText().toString());
				}
				if (! ordermanEdt.equals("")) {
					param.put("OrderManNo", ordermanNo);
				}
				String cdate = compDate;
				if (! cdate.equals("")) {
					cdate = cdate + " " + compTime + ":00";
					param.put("CompTime", cdate);
				}
				String sdate = startDate;
				if (! sdate.equals("")) {
					sdate = sdate + " " + startTime + ":00";
					param.put("StartTime", sdate);
				}
				HttpTools ht = new HttpTools(ia, "EditBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据保存中", false, false);
	}
	
	/**
	 * Listeners and visibilities are applied again on every show, because the popup view is reused
	 * and the item's state may have changed since the last opening.
	 */
	private void showPopMenu(View anchor, View button) { 
		View view = null;
        if (pw == null) { 
            LayoutInflater lay = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view = lay.inflate(R.layout.backlog_edit_setting, null);
            pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        } else { 
            view = pw.getContentView();
        } 
        setOrderMan = (RelativeLayout)view.findViewById(R.id.bl_set_orderman);
        setOrderMan.setOnClickListener(this);
        cancelOrderMan = (RelativeLayout)view.findViewById(R.id.bl_set_cancel);
        cancelOrderMan.setOnClickListener(this);
        setStartTime = (RelativeLayout)view.findViewById(R.id.bl_set_starttime);
        setStartTime.setOnClickListener(this);
        setCompTime = (RelativeLayout)view.findViewById(R.id.bl_set_comptime);
        setCompTime.setOnClickListener(this);
       
        careRel = (RelativeLayout)view.findViewById(R.id.bl_set_care);  
        careRel.setOnClickListener(this);
        
        View tempLine = view.findViewById(R.id.temp_line_six);
        
        // The cancel-executor entry appears only while the executor row is visible.
        if (orderManRel.getVisibility() == View.VISIBLE) {
        	cancelOrderMan.setVisibility(View.VISIBLE);
        } else {
        	cancelOrderMan.setVisibility(View.GONE);
        }
        // In edit mode the delete, reminder and completion entries are shown, and their labels
        // follow the completion and current flags; in create mode only the care entry is hidden
        // here.
        if (inputType == 2) {
        	setDelete = (RelativeLayout)view.findViewById(R.id.bl_set_delete);
            setDelete.setOnClickListener(this);
            setDelete.setVisibility(View.VISIBLE);
            setRemind = (RelativeLayout)view.findViewById(R.id.bl_set_remind);
            setRemind.setOnClickListener(this);
            setRemind.setVisibility(View.VISIBLE);
            setComp = (RelativeLayout)view.findViewById(R.id.bl_set_comp);
            setComp.setOnClickListener(this);
            setComp.setVisibility(View.VISIBLE);
            TextView temp = (TextView)view.findViewById(R.id.comp_txt);
            if (backlog.getIfComp().equals("0")) {
            	temp.setText("完成");
            } else {
            	temp.setText("取消完成");
            }    
            // Items that have an executor keep only the reminder, completion and current entries;
            // assignment, times and delete are hidden.
            if (! isOrder) {
             	setOrderMan.setVisibility(View.GONE);
            	cancelOrderMan.setVisibility(View.GONE);
            	setStartTime.setVisibility(View.GONE);
            	setCompTime.setVisibility(View.GONE);  
            	tempLine.setVisibility(View.GONE);
            	setDelete.setVisibility(View.GONE);
            }
            TextView tempC = (TextView)view.findViewById(R.id.care_txt);
            if (backlog.ifCurr) {
            	tempC.setText("取消当前事项"); 
            } else {
            	tempC.setText("设为当前事项");
            }
            
        } else {
        	careRel.setVisibility(View.GONE);
        }
        pw.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw.setOutsideTouchable(true);
        // A background drawable is set because PopupWindow needs one before outside touches can
        // dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        
        // Placed at the bottom left of the main layout, 10 dp in from the left and raised by the
        // bottom bar's height so it sits just above that bar.
        int w = UIHelper.dip2px(this, 10);
        pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight()); 
    } 
	
	/**
	 * Builds the confirmation dialog; its buttons reuse onClick, where OK dismisses the dialog and
	 * calls doDelete.
	 */
	private void deleteAlert() {
		LayoutInflater inflater = getLayoutInflater();
		View root = inflater.inflate(R.layout.base_dialog, null);
		String msg = getResources().getString(R.string.backlog_delete_hint);
		msgTxt = (TextView)root.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		cancel = (Button)root.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok = (Button)root.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog = UIHelper.showCustomDialog(root, this, true);
		dialog.show();
	}
	
	/**
	 * Deletes by item number; a "1" reply in case 1 closes the screen with RESULT_OK.
	 */
	private void doDelete() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo());
				HttpTools ht = new HttpTools(ia, "DeleteBacklog", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 1;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据删除中", false, false);
	}
	
	/**
	 * Sends State as the opposite of the current ifComp, so "1" becomes "0" and anything else
	 * becomes "1"; case 3 makes the same flip locally on success.
	 */
	private void doSetComp() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BacklogNo", backlog.getBacklogNo());
				param.put("State", backlog.getIfComp().equals("1") ? "0" : "1");
				HttpTools ht = new HttpTools(ia, "SetBLCompState", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 3;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", false, false);
	}
	
	/**
	 * Asks for the current user's reminder on this item; the reply goes to case 4, where "null"
	 * means no reminder is set.
	 */
	private void getRemindInfoByNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BlNo", backlog.getBacklogNo());
				param.put("BlKindNo", "TDE022");
				param.put("RemindManNo", ia.getUserCode());
				HttpTools ht = new HttpTools(ia, "GetRemindOnTime", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 4;
					msg.obj = value;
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
	 * Saves the reminder just chosen; with an empty date Rtime is left out, and case 5 then hides
	 * the reminder row.
	 */
	private void doSaveRemind() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("BlNo", backlog.getBacklogNo());
				param.put("BlKindNo", "TDE022");
				param.put("IfSendMsg", ifSendMsg);
				if (! remindDate.equals("")) {
					param.put("Rtime", remindDate + " " + remindTime + ":00");
				}				
				HttpTools ht = new HttpTools(ia, "SetRemindOnTime", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 5;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);				
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "设置中...", false, false);
	}
	
	/**
	 * Fetches the item by number and fills backlog on this worker thread before posting what 6, so
	 * the handler's later steps see the filled fields.
	 */
	private void getDataByNet(final String infoNo) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogNo", infoNo);
				HttpTools ht = new HttpTools(ia, "GetBacklogByNo", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet ds = res.getResultDs();
					fillDatas(ds);
					msg.what = 6;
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
	 * Copies each row into the same backlog, so with several rows the last one wins; an empty
	 * result leaves backlog blank.
	 */
	private void fillDatas(DataSet dataSet) {
		dataSet.first();
		while (! dataSet.eof()) {
			backlog.setBacklogNo(dataSet.getFieldValue("BacklogNo"));
			backlog.setTitle(dataSet.getFieldValue("BacklogTitle"));
			backlog.setBacklogText(dataSet.getFieldValue("BacklogText"));
			backlog.setRegManNm(dataSet.getFieldValue("RegManNm"));
			backlog.setRegManNo(dataSet.getFieldValue("RegManNo"));
			backlog.setOrderMan(dataSet.getFieldValue("OrderManNm"));
			backlog.setOrderManNo(dataSet.getFieldValue("OrderManNo"));
			backlog.setStartTime(dataSet.getFieldValue("StartTime"));
			backlog.setCompTime(dataSet.getFieldValue("CompTime"));
			backlog.setRegTime(dataSet.getFieldValue("RegTime"));
			backlog.setIfComp("0");  //详细都是未完成
			dataSet.next();
		}
		
	}
 	
}
