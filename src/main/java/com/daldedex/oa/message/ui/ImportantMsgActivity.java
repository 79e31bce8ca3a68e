/*
 * Lists important messages for the application's user mark and lets the user act on one of them.
 * onCreate builds the views and a main-thread Handler, applies the saved background colour, and
 * starts a worker thread. That thread fetches GetImportantInfoList, turns each record into a
 * string map and posts a result code back to the Handler, which refreshes the adapter and closes
 * the wait dialog. Tapping or long-pressing a row records its position and tag, then opens a
 * custom menu that can reply, confirm, copy, forward, open attachments, view related messages or
 * clear the important flag. The chosen background colour is kept in shared preferences.
 */
package com.daldedex.oa.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter;
import com.daldedex.oa.message.helper.MessageMenu;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：重要消息列表<br>
 */
public class ImportantMsgActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private InfoApplication ia=null;
	
	private Context ctx=null;

	private RelativeLayout returnBtn;

	private RelativeLayout turnbackBtn;

	private RelativeLayout menuBtn;

	private RelativeLayout mainViewRel;

	private ListView imtLV;

	private RelativeLayout emptyView;
	
	private InfoGetSendAdapter imtAdapter=null;
	
	private Handler mHandler;
	
	/**
	 * Rows built by fillDataList on the loading thread, one map per record, later handed to the
	 * adapter on success.
	 */
	private List<Map<String, String>> imtList;

	private RelativeLayout footLin;

	/**
	 * Popup holding the change-background button; created on first use by showMoreView and reused
	 * afterwards.
	 */
	private PopupWindow pw;

	private MessageMenu contextMenu;

	/**
	 * Position of the row last tapped or long-pressed. The menu actions, the confirm worker thread
	 * and the cancel result handler all index imtAdapter.lst with it.
	 */
	private int mSelectIndex;
	
	/**
	 * Tag of the tapped row view, taken as that row's map; copy, forward and related-message
	 * actions read InfoText and InfoNo from it rather than from imtAdapter.lst.
	 */
	private Map<String, String> ClickContent=null;

	/**
	 * Request code for the colour picker, checked in onActivityResult; it shares the value 2 with
	 * SET_CANCEL_IMT_STATE, but the two are matched in separate places.
	 */
	private final int TO_CHANGE_BG=2;

	/**
	 * Item ids matched in onContextItemSelected; the custom menu built in onCreateContextMenu uses
	 * string tags instead.
	 */
	private final int MENU_REBACK=3;

	private final int MENU_AFFIRE=4;

	private final int MENU_COPY=5;
	
	private final int MENU_TRANSPOND=6;

	private final int MENU_ADJUNCTNO=7;

	private final int MENU_IMT=8;

	private final int MENU_MORE=9;
	
	/**
	 * Handler message codes; error messages carry an ExceptionType in obj, and the cancel result
	 * carries the server's reply string.
	 */
	private final int GET_DATE_ERROR=-1;
	
	private final int GET_IMT_DATE_SUCC=1;
	
	private final int SET_CANCEL_IMT_STATE=2;
	
	/**
	 * Confirmation dialog from cancelAlert; kept in a field so its button listeners can dismiss
	 * it.
	 */
	private Dialog dialog;
	
	/**
	 * Palette passed to SelectColorActivity, loaded from ColorsUtil the first time it is needed.
	 */
	private int[] cols;
	/*
	 * (non-Javadoc)
	 * @see com.daldedex.oa.base.widget.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_important_list);
		this.ctx=this;
		ia=(InfoApplication) getApplication();
		// iniView must run first, because iniBackground colours mainViewRel and iniData relies on
		// imtList and mHandler that iniView creates.
		iniView();
		iniBackground();
		iniData();
	}
	
	/**
	 * 初始化界面
	 */
	private void iniView(){
		mainViewRel=(RelativeLayout) findViewById(R.id.msg_imt_all_rel);
		footLin=(RelativeLayout) findViewById(R.id.msg_imt_button_rel);
		turnbackBtn=(RelativeLayout) findViewById(R.id.message_important_turnback_btn);
		turnbackBtn.setOnClickListener(this);
		returnBtn=(RelativeLayout) findViewById(R.id.msg_imt_return_rel);
		returnBtn.setOnClickListener(this);
		menuBtn=(RelativeLayout) findViewById(R.id.msg_imt_more_rel);
		menuBtn.setOnClickListener(this);
		
		imtLV=(ListView) findViewById(R.id.msg_imt_listview);
		emptyView=(RelativeLayout) findViewById(R.id.msg_imt_list_null);
		// While the adapter has no rows, the ListView shows emptyView in place of the list.
		imtLV.setEmptyView(emptyView);
		imtLV.setOnItemClickListener(this);
		imtLV.setOnItemLongClickListener(this);
		// Registering the list lets performLongClick in the item listeners open a context menu,
		// which leads to onCreateContextMenu.
		registerForContextMenu(imtLV);
		imtList=new ArrayList<Map<String,String>>();
		imtAdapter=new InfoGetSendAdapter(ctx, imtList);
		// UI type 3 is handed to the shared adapter, which also serves other message lists.
		imtAdapter.UIType = "3";
		imtLV.setAdapter(imtAdapter);
		
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views
		// and the adapter for the worker threads.
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int resutl=msg.what;
				switch (resutl) {
				case GET_DATE_ERROR:
					if(msg.obj!=null)
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					break;
				case GET_IMT_DATE_SUCC:
					imtAdapter.setNewDatas(imtList);
					break;
				case SET_CANCEL_IMT_STATE:
					UIHelper.cancelCustomWaitDialog();
					// The server answers "1" when the flag was cleared; only then is the row at
					// mSelectIndex removed from the list shown.
					if(msg.obj.toString().equals("1")){
						imtAdapter.lst.remove(mSelectIndex);
						imtAdapter.notifyDataSetChanged();
					}else{
						UIHelper.showCustomTost(ctx, 2, "设置失败", Toast.LENGTH_SHORT);
					}
					break;
				default:
					break;
				}
				// Runs after every message, errors included, so the wait dialog from iniData or
				// CancelImportantMsg closes whatever the outcome.
				UIHelper.cancelCustomWaitDialog();
			}
			
		};
		
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.message_important_turnback_btn:
			finish();
			break;
		case R.id.msg_imt_return_rel:
			finish();
			break;
		case R.id.msg_imt_more_rel:
			showMoreView(mainViewRel, footLin);
			break;
		case R.id.change_bg_btn:/*更改我的聊天背景*/
			pw.dismiss();
			// The palette is built once and kept, so later visits to the picker reuse it.
			if(cols==null){
				ColorsUtil c=new ColorsUtil();
				cols=c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			startActivityForResult(intentBg, TO_CHANGE_BG); // 跳转到选择页
			break;
		default:
			break;
		}
	}



	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A plain tap behaves like a long press: it records the row, then opens the list's context
		// menu.
		ClickContent=(Map<String, String>) view.getTag();
		mSelectIndex=position;
		imtLV.performLongClick();
	
	}
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		ClickContent=(Map<String, String>) view.getTag();
		mSelectIndex=position;
		imtLV.performLongClick();
		// Returning true consumes the long press, so the tap listener does not also fire.
		return true;
	}
	
	/**
	 * @方法功能：初始化数据
	 */
	private void iniData(){
		// The request runs off the main thread, and the result goes back through mHandler with
		// GET_IMT_DATE_SUCC or GET_DATE_ERROR.
		Thread t=new Thread(){
			
			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				
				HttpTools ht=new HttpTools(ia, "GetImportantInfoList", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()){
					DataSet dataSet=res.getResultDs();
					fillDataList(dataSet);
					msg.what=GET_IMT_DATE_SUCC;
				}else{
					msg.what=GET_DATE_ERROR;
					msg.obj=res.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog is shown after the thread starts; handleMessage closes it when the
		// result arrives.
		UIHelper.showCustomWaitDialog(ctx, "数据加载中", true, false);
	}
	
	/**
	 * @方法功能：填充数据
	 * @param dataSet 相关信息在数据集中
	 */
	private void fillDataList(DataSet dataSet){
		// Clearing first means a reload replaces rows rather than appending; an empty data set
		// leaves the list empty.
		imtList.clear();
		if(dataSet.getRecordCount()==0)
			return;
		dataSet.first();
		String tempDate="";
		while(!dataSet.eof()){
			String SendTime=dataSet.getFieldValue("SendTime");
			
			// Values longer than 10 characters are taken to include a time and are reformatted to
			// "MM.dd  HH:mm", with two spaces. The first row of a day keeps the date and stores it
			// in tempDate. Each later row whose first five characters match that date drops it and
			// shows only the part from index 6 through the resource format. Example: 03.05 09:30
			// then 03.05 14:10 gives "03.05  09:30", then the format applied to " 14:10".
			if(SendTime.length()>10){
				Date date=StringUtils.formatString2YMDHMS(SendTime);
				SendTime=StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
				if(tempDate.equalsIgnoreCase(SendTime.substring(0, 5)))
					SendTime=String.format(getResources().getString(R.string.get_send_format_sendtime), SendTime.substring(6));
				else
					tempDate=StringUtils.getFormatDateTime(date, "MM.dd");
			}
			Map<String, String> map=new HashMap<String, String>();
			map.put("InfoNo", dataSet.getFieldValue("InfoNo"));
			map.put("InfoManHandleType", dataSet.getFieldValue("InfoManHandleType"));
			map.put("ParentInfoNo", dataSet.getFieldValue("ParentInfoNo"));
			map.put("NoPath", dataSet.getFieldValue("NoPath"));
			map.put("SendManNm", dataSet.getFieldValue("SendManNm"));
			map.put("ReceiveManNm", dataSet.getFieldValue("ReceiveManNm"));
			// The raw server time is kept under SendTime for the attachment screen; the display
			// form goes under UISendTime.
			map.put("SendTime", dataSet.getFieldValue("SendTime"));
			map.put("InfoText", dataSet.getFieldValue("InfoText"));
			map.put("AffirmTime", dataSet.getFieldValue("AffirmTime"));
			map.put("SendManNo", dataSet.getFieldValue("SendManNo"));
			map.put("IFAllAffirm", dataSet.getFieldValue("IFAllAffirm"));
			// The AdjunctNo field is stored under the key AdJunctNo, which onCreateContextMenu
			// reads.
			map.put("AdJunctNo", dataSet.getFieldValue("AdjunctNo"));
			map.put("UISendTime", SendTime);
			map.put("IfHaveMore", dataSet.getFieldValue("IfHasChild"));
			imtList.add(map);
			dataSet.next();
		}
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Items are chosen from the row at mSelectIndex, so the item listeners must set it before
		// the menu opens.
		Map<String, String> map=imtAdapter.lst.get(mSelectIndex);
		String InfoManHandleType=map.get("InfoManHandleType");
		String AffirmTime=map.get("AffirmTime");
		String IfHaveMore=map.get("IfHaveMore");//是否有关联消息
		String InfoNo=map.get("AdJunctNo");//是否有附件
		List<HashMap<String, String>> menulist= new ArrayList<HashMap<String,String>>();
		// Reply and confirm are offered only when InfoManHandleType is "1". Confirm also needs
		// AffirmTime to be the text "null", which stands for an unconfirmed message.
		if(InfoManHandleType.equalsIgnoreCase("1")){
			HashMap<String, String> reback=new HashMap<String, String>();
			reback.put("name", "回复");
			reback.put("tag", "MENU_REBACK");
			menulist.add(reback);
		}
		if(InfoManHandleType.equalsIgnoreCase("1") && AffirmTime.equalsIgnoreCase("null")){
			HashMap<String, String> confirm=new HashMap<String, String>();
			confirm.put("name", "确认");
			confirm.put("tag", "MENU_AFFIRE");
			menulist.add(confirm);
		}
		// Forward, copy and cancel-important are always offered, so the menu has at least three
		// entries.
		HashMap<String, String> transpond=new HashMap<String, String>();
		transpond.put("name", "转发");
		transpond.put("tag", "MENU_TRANSPOND");
		menulist.add(transpond);
		
		HashMap<String, String> copy=new HashMap<String, String>();
		copy.put("name", "复制");
		copy.put("tag", "MENU_COPY");
		menulist.add(copy);
		
		HashMap<String, String> imt=new HashMap<String, String>();
		imt.put("name", "取消重要消息");
		imt.put("tag", "MENU_IMT");
		menulist.add(imt);
		
		if(IfHaveMore.equalsIgnoreCase("1")){
			HashMap<String, String> more=new HashMap<String, String>();
			more.put("name", "查看关联消息");
			more.put("tag", "MENU_MORE");
			menulist.add(more);
		}
		
		// An attachment entry is added only when AdJunctNo is not the text "null"; it carries a
		// tag but no name.
		if(!InfoNo.equalsIgnoreCase("null")){
			HashMap<String, String> adjuct=new HashMap<String, String>();
			adjuct.put("tag", "MENU_ADJUNCTNO");
			menulist.add(adjuct);
		}
		contextMenu=new MessageMenu();
		contextMenu.showContextMenuView(this,mainViewRel,menulist,
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Each menu row's tag is the tag string set above, which picks the action.
						String tag = view.getTag().toString();
						contextMenu.contextMenu.dismiss();
						if("MENU_REBACK".equalsIgnoreCase(tag)){//回复
							ReBackMessage();
						}else if ("MENU_AFFIRE".equalsIgnoreCase(tag)) {//确认
							AffireMessage();
						}else if ("MENU_COPY".equalsIgnoreCase(tag)) {//复制
							String content=ClickContent.get("InfoText");
							UIHelper.COPY_CONTENT(ctx,content);
							Toast.makeText(ctx, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
						}else if ("MENU_TRANSPOND".equalsIgnoreCase(tag)) {//转发
							Intent intentEx=new Intent(ctx, InfoSelect_Man.class);
							intentEx.putExtra("UserMark", ia.getUserMarkNo());
							intentEx.putExtra("OldSelect", "");
							intentEx.putExtra("ManNo", "");
							intentEx.putExtra("ManNm", "");
							intentEx.putExtra("NearManNos", "");
							intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
							startActivity(intentEx);
						}else if ("MENU_ADJUNCTNO".equalsIgnoreCase(tag)) {//附件相关
							Intent intentAN=new Intent(ctx, AccessoryActivity.class);
							// Attachments use the adapter row at mSelectIndex and send the raw
							// SendTime, not the display form.
							Map<String, String> map=imtAdapter.lst.get(mSelectIndex);
							String InfoNo=map.get("InfoNo");
							intentAN.putExtra("InfoNo", InfoNo);
							intentAN.putExtra("SendMan", map.get("SendManNm"));
							intentAN.putExtra("SendTime", map.get("SendTime"));
							startActivity(intentAN);
						}else if ("MENU_IMT".equalsIgnoreCase(tag)) {//取消重要消息
							cancelAlert();
						}else if ("MENU_MORE".equalsIgnoreCase(tag)) {//查看关联消息
							toMoreInfo();
						}
					}
		});
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case MENU_REBACK:
			ReBackMessage();
			break;
		case MENU_AFFIRE:
			AffireMessage();
			break;
		case MENU_COPY:
			String content=ClickContent.get("InfoText");
			UIHelper.COPY_CONTENT(ctx,content);
			break;
		case MENU_TRANSPOND:
			Intent intentEx=new Intent(ctx, InfoSelect_Man.class);
			intentEx.putExtra("UserMark", ia.getUserMarkNo());
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", "");
			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
			startActivity(intentEx);
			break;
		case MENU_ADJUNCTNO:
			Intent intentAN=new Intent(ctx, AccessoryActivity.class);
			Map<String, String> map=imtAdapter.lst.get(mSelectIndex);
			String InfoNo=map.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan", map.get("SendManNm"));
			intentAN.putExtra("SendTime", map.get("SendTime"));
			startActivity(intentAN);
			break;
		case MENU_IMT:
			cancelAlert();
			break;
		case MENU_MORE:
			toMoreInfo();
			break;
		default:
			break;
		}
		
		return true;
	}

	/**
	 * @方法功能：回复当前消息
	 * @return void
	 */
	private void ReBackMessage(){
		Map<String, String> map=imtAdapter.lst.get(mSelectIndex);
		String InfoNo=map.get("InfoNo");
		String InfoText=map.get("InfoText");
		String mManNo=map.get("SendManNo");
		String mManNm=map.get("SendManNm");
		Intent intentEx=new Intent(ctx, InfoReback.class);
		intentEx.putExtra("UserMark", ia.getUserMarkNo());
		intentEx.putExtra("ManNo", mManNo);
		intentEx.putExtra("ManNm", mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);
		// Request code 1 is not acted on in onActivityResult, which handles only TO_CHANGE_BG, so
		// returning from the reply screen leaves this list unchanged.
		startActivityForResult(intentEx,1);
	}
	
	/**
	 * 
	 * @方法功能：确认
	 */
	private void AffireMessage(){
		// Confirmation does its network work off the main thread and shows no wait dialog;
		// AffireMessageURL reports only through mHandler.post.
		Thread t1 = new Thread(new Runnable() {

			@Override
			public void run() {
				AffireMessageURL();
			}
		});
		t1.start();
	}

	private void AffireMessageURL(){
		HttpURLConnection conn = null;
		String InfoNo = "";
		try {
			// mSelectIndex is read on the worker thread as soon as it starts.
			final Map<String, String> row = imtAdapter.lst.get(mSelectIndex);
			InfoNo = row.get("InfoNo");
			// The request is a GET to the WebOA.dll AffireMessage path on the server from the
			// application, with the user mark and message number in the query.
			URL u = new URL(ia.getSERVER_PATH() + "/WebOA.dll/AffireMessage?"
					+ "UserMark=" + ia.getUserMarkNo() + "&InfoNo=" + InfoNo);
			conn = (HttpURLConnection) u.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			// Reading the first line makes the request complete; its content is not checked, so
			// any reply that does not throw counts as success.
			br.readLine();
			// Only a request that succeeded marks the row. Any text other than "null" in AffirmTime
			// hides the confirm item in onCreateContextMenu, so this placeholder date only has to
			// differ from "null".
			mHandler.post(new Runnable() {
				public void run() {
					row.put("AffirmTime", "2013-01-01");
					imtAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			// On any failure the exception is printed and the row keeps its AffirmTime, so confirm
			// stays offered.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// The connection is released whether the request succeeded or threw.
				conn.disconnect();
			}
		}
	}


	
	/**
	 * Asks for confirmation before clearing the important flag; only the OK button sends the
	 * request.
	 */
	private void cancelAlert(){
		View view=getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg=getResources().getString(R.string.msg_imt_cancel_hint);
		TextView msgTxt=(TextView) view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		Button cancel=(Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button ok=(Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The message number is read when OK is pressed, from the row at mSelectIndex at
				// that moment.
				String InfoNo=imtAdapter.lst.get(mSelectIndex).get("InfoNo");
				CancelImportantMsg(InfoNo);
			}
		});
		
		dialog=UIHelper.showCustomDialog(view, ctx, true);
		dialog.show();
	}

	
	private void CancelImportantMsg(final String InfoNo){
		Thread t=new Thread(){

			@Override
			public void run() {
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo", InfoNo);
				// State "0" clears the important flag for this message; the string result goes to
				// handleMessage as SET_CANCEL_IMT_STATE.
				param.put("ImportantState", "0");
				
				HttpTools ht=new HttpTools(ia, "SetInfoImportantState", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					msg.what=SET_CANCEL_IMT_STATE;
					msg.obj=res.getResultStr();
				}else{
					msg.what=GET_DATE_ERROR;
					msg.obj=res.getErrMsg().getExcType();
				}
				
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// This wait dialog has no text; handleMessage closes it after the result.
		UIHelper.showCustomWaitDialog(ctx, "", false, false);
	}
	
	private void toMoreInfo(){
		Intent intentEx=new Intent(this, MoreMessageActivity.class);
		// Uses the tapped row's tag map, which onItemClick or onItemLongClick sets.
		intentEx.putExtra("InfoNo", ClickContent.get("InfoNo"));
		startActivity(intentEx);
	}
	
	private void showMoreView(View anchor, View button) {
		View view = null;
		// The popup view is inflated only once; later calls reuse its content view, and the click
		// listener is reattached each time.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.msg_change_background_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		RelativeLayout ChangeBgLin = (RelativeLayout) view.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable together with outside touch and focus lets a tap outside or the
		// back key dismiss the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());

		int w = UIHelper.dip2px(this, 10.0F);
		// Placed at the bottom-left, 10dp from the left edge and raised by the footer's height, so
		// it sits just above the footer bar.
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}
	
	/**
	 * 设置聊天背景颜色
	 */
	private void iniBackground() {

		String editorName = "oaMsgBackground";
		SharedPreferences mSharedPreferences = getSharedPreferences("daldedex",
				Context.MODE_PRIVATE);
		// Reads the colour saved by onActivityResult under the same file and key, and falls back
		// to light grey 0xFFF7F7F7 when nothing is stored.
		int bgColor = mSharedPreferences.getInt(editorName, 0xFFF7F7F7);// 默认浅灰色
		mainViewRel.setBackgroundColor(bgColor);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*跳转到更换聊天背景*/
        if (requestCode == TO_CHANGE_BG && data != null) {
            if (resultCode == Activity.RESULT_OK) { // 判断返回结果(单个颜色+背景图)
                int color = data.getIntExtra("Color",
                        Color.argb(0, 0, 0, 255)); // 获取返回结果---最终选择的颜色
                // Opaque ARGB colours have the sign bit set and are negative ints (0xFFF7F7F7 is
                // negative), so they take the setBackgroundColor branch. A positive value is used
                // as a resource id instead.
                if (color > 0) {
                    mainViewRel.setBackgroundResource(color);
                } else {
                	mainViewRel.setBackgroundColor(color);
                }

                // 存储
                String editorName = "oaMsgBackground";
                SharedPreferences mSharedPreferences = getSharedPreferences(
                        "daldedex", Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                // Either kind of value is saved under the key iniBackground reads, and commit
                // writes it synchronously.
                mEditor.putInt(editorName, color);
                mEditor.commit();
            }
        }
	}
}
