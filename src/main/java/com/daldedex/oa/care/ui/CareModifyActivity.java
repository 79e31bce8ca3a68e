/*
 * Lets the user create or edit a "care" backlog item: a title, content text, an optional receiver,
 * and optional start and finish times. onCreate calls iniData and then iniView. iniData takes the
 * Backlog from the launching intent, or starts a new one in add mode, and builds the handler.
 * iniView copies an existing item into the form. A popup menu toggles the receiver and the two
 * times; each choice opens a picker activity whose result onActivityResult writes into both the
 * bean and the visible labels. Saving and loading employees run on worker threads, which post a
 * Message to mHandler; the handler closes the wait dialog on the UI thread and shows the outcome.
 */
package com.daldedex.oa.care.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener so the three popup rows share onClick; the public methods below that
 * take a View never read it.
 */
public class CareModifyActivity extends Activity implements View.OnClickListener{

	private Activity ctx;
	private InfoApplication ia;
	
	/**
	 * The record being built or edited; empty strings mean unset, and its receiver and time fields
	 * are what the save requests send.
	 */
	private Backlog bean;
	
	//弹出框
	private RelativeLayout setRegManRel,setStatTime,setFinishTime;
	
	/**
	 * Inflated once by showPopMenu and reused; onClick is only attached to its rows, so it is
	 * non-null whenever onClick runs.
	 */
	private PopupWindow moreOpera;
	
	//控件
	private TextView title;
	private RelativeLayout reManRel = null;
	private EditText reManEdt = null;
	
	private EditText titleEdt = null;
	private EditText conEdt=null;
	
	private RelativeLayout sTimeRel = null;
	private TextView sTimeTxt = null;
	
	private RelativeLayout fTimeRel = null;
	private TextView fTimeTxt = null;
	
	private RelativeLayout nTimeRel = null;
	private TextView nTimeTxt = null;
	
	/**
	 * The "123" placeholder is replaced by the chosen time; getParam4Date later splits the label
	 * on its "时间：" suffix to recover the date and time.
	 */
	private String sTimeStr = "开始时间："+"123";
	private String fTimeStr = "完成时间："+"123";
	
	private RelativeLayout mainView;
	private RelativeLayout bottomView;
	
	//handler
	private Handler mHandler;
	/**
	 * Message codes for mHandler: AppErr carries an ExceptionType in obj, the add and update codes
	 * carry the server string, and GetManList carries nothing.
	 */
	private final int GetManList = 1;
	private final int AddNewBacklog = 2;
    private final int UpdateBacklog = 3;
	private final int AppErr= -1;
	
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult to route each
	 * picker's result.
	 */
	private final int sIntent4S = 98;
	private final int sIntent4F = 97;
	private final int sIntent4M = 99;
	
	/**
	 * True only when no "bean" extra arrived; showPopMenu uses it to decide whether the receiver
	 * row is offered.
	 */
	private boolean isAdd = false;
	
	/**
	 * Employees keyed by EmpNo, filled by getManListForOrder and kept for reuse; doSetRegMan
	 * refetches only while it is empty.
	 */
	private Map<String,SelItem> manList4O = new HashMap<String,SelItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.care_add);
		iniData();
		iniView();
	}

	@Override
	public void onClick(View v) {
        // Dismissing first means the next showPopMenu rebuilds the labels from the updated bean.
        moreOpera.dismiss();
		switch(v.getId()){
		// Each row toggles its field: when the field is empty it opens the picker, otherwise it
		// clears the bean value and hides the row.
		case R.id.set_reg_man:
			//接收人
			if(bean.getRegManNo().equals("")){
				doSetRegMan(v);
			}else{
				bean.setRegManNm("");
				bean.setRegManNo("");
				reManRel.setVisibility(View.GONE);
				reManEdt.setText("");
			}
			break;
		case R.id.set_start_time:
			//开始时间
			if(bean.getStartTime().equals("")){
				setStartTime(v);
			}else{
				bean.setStartTime("");
				sTimeRel.setVisibility(View.GONE);
				sTimeTxt.setText("");
			}
			
			break;
		case R.id.set_finish_time:
			//完成时间
			if(bean.getCompTime().equals("")){
				setFinishTime(v);
			}else{
				bean.setCompTime("");
				fTimeRel.setVisibility(View.GONE);
				fTimeTxt.setText("");
			}
			
			break;
		}
	}
	
	private void iniData(){
		ia = ((InfoApplication)getApplication());
		ctx = this;
		
		// A null extra means add mode, so a fresh Backlog is used and the update path is never
		// taken.
		bean = (Backlog)getIntent().getSerializableExtra("bean");
		if(bean==null){
			//add
			bean = new Backlog();
			isAdd = true;
		}
		
		// Built on the main thread in onCreate, so handleMessage runs on the UI thread even though
		// the worker threads send to it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each message closes the wait dialog first, including GetManList sent from
				// doSetRegMan when no dialog was shown.
				UIHelper.cancelCustomWaitDialog();
				switch(msg.what){
				case AddNewBacklog:
					
					String result1ToAdd = msg.obj.toString();
					// The server answers "1" on success; setResult(-1) equals RESULT_OK, which
					// tells the caller the list changed.
					if(result1ToAdd.equals("1")){
						UIHelper.showCustomTost(ctx, 1, "添加成功", 0);
						setResult(-1);
						ctx.finish();
					}else{
						UIHelper.showCustomTost(ctx, 2, "添加失败", 0);
					}
					break;
				case UpdateBacklog:
					String result1ToUp = msg.obj.toString();
					if(result1ToUp.equals("1")){
						UIHelper.showCustomTost(ctx, 1, "更新成功", 0);
						setResult(-1);
						ctx.finish();
					}else{
						UIHelper.showCustomTost(ctx, 2, "更新失败", 0);
					}
					break;
				case GetManList:
					if(manList4O.size()==0){
						UIHelper.showCustomTost(ctx, 3, "暂无可选员工!", 0);
					}else{
						showSelManView();
					}
					break;
				case AppErr:
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				}
			}
		};
	}
	
	private void iniView(){
		title = (TextView)findViewById(R.id.care_add_head_txt);
		reManRel = (RelativeLayout)findViewById(R.id.care_add_regman);
		reManEdt = (EditText)findViewById(R.id.care_add_regman_edt);
		
		titleEdt = (EditText)findViewById(R.id.bl_edit_title_edt);
		conEdt=(EditText)findViewById(R.id.bl_edit_context);
		
		sTimeRel = (RelativeLayout)findViewById(R.id.care_add_start_date);
		sTimeTxt = (TextView)findViewById(R.id.care_add_start_date_txt);
		
		fTimeRel = (RelativeLayout)findViewById(R.id.care_add_date);
		fTimeTxt = (TextView)findViewById(R.id.bl_eidt_date_txt);
		
		nTimeRel = (RelativeLayout)findViewById(R.id.care_add_remind);
		nTimeTxt = (TextView)findViewById(R.id.care_add_remind_txt);
		
		mainView = (RelativeLayout)findViewById(R.id.care_add_main);
		bottomView = (RelativeLayout)findViewById(R.id.care_add_bottom);
		
		///////if update//////////
		if(bean!=null && !bean.getBacklogNo().equals("")){
			title.setText("修改关注事项");
			/***reg man***/
			String userCode = ia.getUserCode();
			// The receiver is shown only when it differs from the signed-in user's code, so an
			// item addressed to oneself shows no receiver.
			if(!bean.getRegManNo().equals("") && !bean.getRegManNo().equalsIgnoreCase("null")
					&&!bean.getRegManNo().equalsIgnoreCase(userCode)){
				reManRel.setVisibility(View.VISIBLE);
				reManEdt.setText(bean.getRegManNm());
			}
			/***backlog title***/
			if(!bean.getTitle().equals("") && !bean.getTitle().equalsIgnoreCase("null") ){
				titleEdt.setText(bean.getTitle());
			}
			/***backlog content***/
			if(!bean.getBacklogText().equals("") && !bean.getBacklogText().equalsIgnoreCase("null") ){
				conEdt.setText(bean.getBacklogText());
			}
			/***start time***/
			if(!bean.getStartTime().equals("") && !bean.getStartTime().equalsIgnoreCase("null") ){
				sTimeRel.setVisibility(View.VISIBLE);
				sTimeTxt.setText(sTimeStr.replace("123", bean.getStartTime()));
			}
			/***finish time**/
			if(!bean.getCompTime().equals("") && !bean.getCompTime().equalsIgnoreCase("null") ){
				fTimeRel.setVisibility(View.VISIBLE);
				fTimeTxt.setText(fTimeStr.replace("123", bean.getCompTime()));
			}
		}
	}

	public void showPopMenu(View v){
		View morView;
		
		// The view is inflated once, but listeners and labels are reapplied on every call, so they
		// track the current bean.
		if(moreOpera==null){
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	        morView=layoutInflater.inflate(R.layout.care_more_opera_pw, null);
	        moreOpera = new PopupWindow(morView,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		}else{
			morView = moreOpera.getContentView();
		}
    	
    	//设置接收人
    	setRegManRel = (RelativeLayout)morView.findViewById(R.id.set_reg_man);
    	setRegManRel.setOnClickListener(this);
    	TextView rmTxt = (TextView)setRegManRel.findViewById(R.id.reg_man_txt);
    	// In add mode the receiver row is always offered; in edit mode it is offered only when the
    	// current user placed the order, and is hidden otherwise.
    	if(isAdd){
    		//add
    		if(bean.getRegManNm().equals("")){
    			rmTxt.setText("设置接收人");
    		}else{
    			rmTxt.setText("取消接收人");
    		}
    	}else{
    		if(bean.getOrderManNo().equalsIgnoreCase(ia.getUserCode())){
    			if(bean.getRegManNm().equals("")){
        			rmTxt.setText("设置接收人");
        		}else{
        			rmTxt.setText("取消接收人");
        		}
    		}else{
    			setRegManRel.setVisibility(View.GONE);
    		}
    	}
    	
    	
    	
    	//设置开始时间
    	setStatTime = (RelativeLayout)morView.findViewById(R.id.set_start_time);
    	setStatTime.setOnClickListener(this);
    	TextView stTxt = (TextView)setStatTime.findViewById(R.id.start_time_txt);
    	// Unlike onClick, these labels also treat "null" as unset when choosing between the set
    	// and cancel texts.
    	if( bean.getStartTime().equals("") || bean.getStartTime().equalsIgnoreCase("null")){
    		stTxt.setText("设置开始时间");
    	}else{
    		stTxt.setText("取消开始时间");
    	}
    	
    	
    	//设置完成时间
    	setFinishTime = (RelativeLayout)morView.findViewById(R.id.set_finish_time);
    	setFinishTime.setOnClickListener(this);
    	TextView ftTxt = (TextView)setFinishTime.findViewById(R.id.finish_time_txt);
    	if( bean.getCompTime().equals("") || bean.getCompTime().equalsIgnoreCase("null")){
			ftTxt.setText("设置完成时间");
    	}else{
			ftTxt.setText("取消完成时间");
    	}
    	
    	
        
        
        
        // Focus, outside touch and a background drawable together let a tap outside the popup
        // close it.
        moreOpera.setFocusable(true);
        morView.setFocusable(true); 
        morView.setFocusableInTouchMode(true);
        moreOpera.setOutsideTouchable(true);
        //设置背景
        moreOpera.setBackgroundDrawable(new BitmapDrawable());
        //设置坐标的位置
        int w = UIHelper.dip2px(this, 10);
        
        // Anchors to mainView's bottom-left, 10dp in from the left, raised by the bottom bar's
        // height so the popup sits just above it.
        moreOpera.showAtLocation(mainView, Gravity.LEFT | Gravity.BOTTOM,w, bottomView.getHeight());
	}
	
	public void onSaveClick(View v){
		// Title then content must be non-empty; text is not trimmed, so spaces alone pass. A
		// non-empty BacklogNo selects update over add.
		if(titleEdt.getText().toString().equals("")){
			///have not title
			UIHelper.showCustomTost(ctx, 3, "请输入标题...", 0);
		}else if(conEdt.getText().toString().equals("")){
			///have not content
			UIHelper.showCustomTost(ctx, 3, "请输入内容...", 0);
		}else{
			if(bean.getBacklogNo().equals("")){
				doAddBacklog();
			}else{
				doUpdateBacklog();
			}
		}
	}
	
	private void doUpdateBacklog(){
		// Runs off the UI thread and reads the EditText text there; the outcome returns only
		// through mHandler.
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());//UserMark
				param.put("BacklogNo", bean.getBacklogNo());
				param.put("BacklogTitle", titleEdt.getText().toString());//标题
				param.put("BacklogText", conEdt.getText().toString());
				param.put("StartTime", bean.getStartTime());//开始时间
				param.put("CompTime", bean.getCompTime());//完成时间
				// If the order man is empty or "null", the item is sent as self-addressed with the
				// user as receiver. If the user is the order man, the user is sent as orderer with
				// the bean's receiver. Otherwise the bean's order man number is kept.
				if(bean.getOrderMan().equals("") || bean.getOrderMan().equalsIgnoreCase("null")){
					param.put("OrderManNo", "");
					param.put("RegManNo", ia.getUserCode());
				}else{
					if(bean.getOrderMan().equalsIgnoreCase(ia.getUserCode())){
						param.put("OrderManNo", ia.getUserCode());
						param.put("RegManNo", bean.getRegManNo());//接收人
					}else{
						param.put("OrderManNo", bean.getOrderManNo());
						param.put("RegManNo", bean.getRegManNo());	
					}
				}
				param.put("isCare","1");//关注事项参数
				HttpTools ht= new HttpTools(ia, "EditBacklog", param);
				// On success the raw server string goes to the handler, which compares it with
				// "1"; on failure only the exception type is sent on.
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String value = res.getResultStr();
					msg.what = UpdateBacklog;
					msg.obj=value;
				}else{
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		// The dialog opens after start, but the handler runs on this same main thread only after
		// this method returns, so it cannot close the dialog before it is shown.
		UIHelper.showCustomWaitDialog(ctx,"保存中...", false, false);
	}
	
	private void doAddBacklog(){
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("BacklogTitle", titleEdt.getText().toString());//标题
				param.put("BacklogText", conEdt.getText().toString());//内容
				param.put("StartTime", bean.getStartTime());//开始时间
				param.put("CompTime", bean.getCompTime());//完成时间
				// With no receiver (empty or "null"), OrderManNo is empty and the user is the
				// receiver; with a receiver, the user becomes the orderer.
				if(bean.getRegManNo().equals("") || bean.getRegManNo().equalsIgnoreCase("null")){
					param.put("OrderManNo", "");
					param.put("RegManNo", ia.getUserCode());
				}else{
					param.put("OrderManNo", ia.getUserCode());
					param.put("RegManNo", bean.getRegManNo());
				}
				param.put("isCare","1");//关注事项参数
				HttpTools ht= new HttpTools(ia, "NewBacklog", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					String value = res.getResultStr();
					msg.what = AddNewBacklog;
					msg.obj=value;
				}else{
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx,"保存中...", false, false);
	}
	
	public void onReturnClick(View v){
		//返回
		this.finish();
	}
	
	/************************************/
	/****  设置接收人    ****************/
	/************************************/
	public void doSetRegMan(View v){
		// A cached list skips the network and posts GetManList directly, which opens the selection
		// screen.
		if(manList4O == null || manList4O.size()==0 ){
			getManListForOrder();
		}else{
			Message msg = new Message();
			msg.what = GetManList;
			mHandler.sendMessage(msg);
		}
	}
	
	/************************************/
	/****  设置完成时间    ****************/
	/************************************/
	public void setFinishTime(View v){
		// Presets the picker from the current label; an empty label gives "" for both date and
		// time.
		String[] tempF = getParam4Date(fTimeTxt.getText().toString());
		openSetCompTimeView(tempF[0], tempF[1], sIntent4F,"设置完成时间");
	}
	
	/************************************/
	/****  设置开始时间    ****************/
	/************************************/
	public void setStartTime(View v){
		String[] tempS = getParam4Date(sTimeTxt.getText().toString());
		openSetCompTimeView(tempS[0], tempS[1], sIntent4S,"设置开始时间");
	}
	
	private void getManListForOrder(){
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// Empty Emp and DeptNo are sent as the filters; the reply is read as a DataSet.
				param.put("Emp", "");
				param.put("DeptNo", "");
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet = res.getResultDs();
					if(manList4O!=null){
						manList4O.clear();
					}else{
						manList4O = new HashMap<String,SelItem>();
					}
					
					if(dataSet.getRecordCount()!=0){
						// Only the first record whose EmpNm equals the user's name is skipped, so
						// the user cannot pick themselves; later records with the same name are
						// kept.
						boolean keepcheck = true;
						String UserNm = ia.getUserName();
						dataSet.first();
						while(!dataSet.eof()){
							String selNo = dataSet.getFieldValue("EmpNo");
							String selNm= dataSet.getFieldValue("EmpNm");
							
							if(keepcheck && selNm.equals(UserNm)){
								keepcheck = false;
								dataSet.next();
								continue;
							}
							
							SelItem item = new SelItem();
							item.setselNo(selNo);
							item.setselName(selNm);
							
							//add py
							if(HanziUtil.isChineseChar(selNm)){
								selNm= HanziUtil.getFirstPinYin(selNm);
							}
							item.setselCode(selNm);
							
							dataSet.next();
							// Keyed by EmpNo, so a repeated number keeps the last record read.
							manList4O.put(item.getselNo(), item);
						}
					}
					msg.what = GetManList;
					mHandler.sendMessage(msg);
				}else{
					msg.what = AppErr;
					msg.obj = res.getErrMsg().getExcType();
					mHandler.sendMessage(msg);
				}
				
			};
		};
		t.start();
		// Unlike the save dialog, this one passes true as its first flag.
		UIHelper.showCustomWaitDialog(ctx,"数据加载中", true, false);
	}
	
	private void showSelManView(){
		Intent intent = new Intent(this, CareSelManActivity.class);
		// The HashMap is sent whole under "Datas"; the cast works because HashMap is Serializable.
		intent.putExtra("Datas", (Serializable)manList4O);
		startActivityForResult(intent, sIntent4M);
	}
	
	/************************************/
	/****  设置时间View    ***************/
	/************************************/
	private void openSetCompTimeView(String date,String time,int requsetCode,String titleStr){
		// The request code alone decides which field the returned date and time fill.
		Intent intent = new Intent(ctx,CareSetTimeActivity.class);
		intent.putExtra("date", date);
		intent.putExtra("time", time);
		intent.putExtra("titleStr", titleStr);
		startActivityForResult(intent, requsetCode);
	}
	
	/**
	 * For example, "完成时间：D T" splits into ["完成", "D T"], and then into ["D", "T"]. Text without
	 * that suffix gives ["", ""].
	 */
	private String[] getParam4Date(String target){
		String[] temp = target.split("时间：");
		if(temp!=null && temp.length==2){
			temp = temp[1].split(" ");
		}else{
			temp = new String[]{"",""};
		}
		return temp;
	}
	
	/************************************/
	/****  选择人员返回    ***************/
	/************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker leaves the bean and the labels unchanged.
		if(resultCode==RESULT_OK){
			//选择员工返回
			if(requestCode==sIntent4M && data!=null){
				String selMan = data.getStringExtra("SelNms");
				String selManNo = data.getStringExtra("SelNos");
				// An empty name returns nothing new, so the earlier receiver stays.
				if(!selMan.equals("")){
					reManRel.setVisibility(View.VISIBLE);
					reManEdt.setText(selMan);
					bean.setRegManNm(selMan);
					bean.setRegManNo(selManNo);
				}
			}
			//选择开始时间返回
			if(requestCode==sIntent4S && data!=null){
				String cdate = data.getStringExtra("date");
				String ctime = data.getStringExtra("time");
				String tagStr = operaResData(cdate, ctime);
				// An empty combined value clears the start time from the label and the bean alike.
				if(tagStr.equals("")){
					sTimeRel.setVisibility(View.GONE);
					sTimeTxt.setText("");
					bean.setStartTime("");
				}else{
					sTimeRel.setVisibility(View.VISIBLE);
					sTimeTxt.setText(sTimeStr.replace("123", tagStr));
					bean.setStartTime(tagStr);
				}
			}
			//选择完成时间返回
			if(requestCode==sIntent4F && data!=null){
				String cdate = data.getStringExtra("date");
				String ctime = data.getStringExtra("time");
				String tagStr = operaResData(cdate, ctime);
				if(tagStr.equals("")){
					fTimeRel.setVisibility(View.GONE);
					fTimeTxt.setText("");
					bean.setCompTime("");
				}else{
					fTimeRel.setVisibility(View.VISIBLE);
					fTimeTxt.setText(fTimeStr.replace("123", tagStr));
					bean.setCompTime(tagStr);
				}
			}
		}
	}
	
	//处理返回的时间日期
	private String operaResData(String date, String time){
		// Both given gives "date time"; only a date gives the date; only a time gives
		// StringUtils.getToday() and drops the time; neither gives "".
		if(date.equals("") && !time.equals("")){
			return StringUtils.getToday();
		}else if(!date.equals("") && time.equals("")){
			return date;
		}else if(date.equals("") && time.equals("")){
			return "";
		}else if(!date.equals("") && !time.equals("")){
			return date+" "+time;
		}else{
			return "";
		}
	}
}
