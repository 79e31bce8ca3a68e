/*
 * Loads and shows the messages the server returns for one InfoNo taken from the launching intent,
 * and offers per-message actions in a popup menu. onCreate first wires the views and a main-thread
 * Handler, then applies the saved background colour, then starts a worker thread. That thread
 * reports back to the Handler with a message code. The confirm and mark-important network calls
 * also run off the main thread. A tap or long-press stores the row's tag map and position, which
 * the menu actions read later, and results from the reply and colour-picker screens arrive through
 * onActivityResult.
 */
package com.daldedex.oa.message.ui;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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

public class MoreMessageActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {

	/**
	 * Backing list handed to the adapter and refilled in place by fillDataList; each row is a Map
	 * keyed by field names such as "InfoNo" and "UISendTime".
	 */
	private List<Map<String, String>> mList;
	private ListView mLV;
	private InfoGetSendAdapter mAdapter;
	/**
	 * Colour choices for the picker, loaded from ColorsUtil on first use and reused afterwards.
	 */
	private int[] cols;
	private RelativeLayout returnBtn;
	private RelativeLayout menuBtn;
	private RelativeLayout mainViewRel;
	private RelativeLayout footLin;
	/**
	 * Background popup, inflated on the first menu-button press and reused on later presses.
	 */
	private PopupWindow pw;
	private Context ctx;
	private InfoApplication ia = null;
	/**
	 * Tag map of the last clicked row view; the copy and forward actions read their text from it.
	 */
	private Map<String, String> ClickContent = null;
	/**
	 * Position of the last clicked row, set before the menu is built; the actions index
	 * mAdapter.lst with it.
	 */
	private int mSelectIndex;
	private RelativeLayout emptyView;
	private String infoNo;
	private Handler mHandler;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they share values
	 * with the Handler codes below, but the two sets are never compared with each other.
	 */
	private final int TO_REBAKE = 1;
	private final int TO_CHANGE_BG = 2;
	private final int MENU_REBACK = 3;
	private final int MENU_AFFIRE = 4;
	private final int MENU_COPY = 5;
	private final int MENU_TRANSPOND = 6;
	private final int MENU_ADJUNCTNO = 7;
	/**
	 * Message.what codes for mHandler: -1 carries an ExceptionType in obj, and UPDATE_IMPSTATE
	 * carries the server's reply string.
	 */
	private final int GET_DATE_ERROR = -1;
	private final int GET_IMT_DATE_SUCC = 1;
	private static final int UPDATE_IMPSTATE = 3;
	/**
	 * Kept in a field so the item listener created in onCreateContextMenu can dismiss the popup it
	 * belongs to.
	 */
	MessageMenu contextMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_more_list);

		ctx = this;
		ia = (InfoApplication) this.getApplication();
		infoNo = (String) getIntent().getSerializableExtra("InfoNo");

		// Order matters: iniView creates mainViewRel and mHandler, which iniBackground and the
		// worker thread started by iniData both use.
		iniView();
		iniBackground();
		iniData();
	}

	private void iniView() {
		mainViewRel = (RelativeLayout) findViewById(R.id.msg_more_all_rel);
		footLin = (RelativeLayout) findViewById(R.id.msg_more_button_rel);
		returnBtn = (RelativeLayout) findViewById(R.id.msg_more_return_rel);
		returnBtn.setOnClickListener(this);
		menuBtn = (RelativeLayout) findViewById(R.id.msg_more_more_rel);
		menuBtn.setOnClickListener(this);
		mLV = (ListView) findViewById(R.id.msg_more_listview);
		mLV.setOnItemClickListener(this);
		mLV.setOnItemLongClickListener(this);
		// Registering the list lets a long-press, or the performLongClick in onItemClick, reach
		// onCreateContextMenu.
		registerForContextMenu(mLV);
		mList = new ArrayList<Map<String, String>>();
		mAdapter = new InfoGetSendAdapter(ctx,mList);
		mAdapter.UIType="3";
		mLV.setAdapter(mAdapter);
		
		// Created on the main thread with no Looper argument, so it binds to the main looper and
		// can touch views for messages sent from worker threads.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				int resutl=msg.what;
				switch(resutl){
				case GET_DATE_ERROR:
					if (msg.obj != null) {
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					}
					break;
					
				case UPDATE_IMPSTATE:
					UIHelper.cancelCustomWaitDialog();
					// Only the reply string "1" counts as success; any other reply shows the
					// failure toast.
					if(msg.obj.toString().equals("1")){
						UIHelper.showCustomTost(ctx, 1, "设置成功",Toast.LENGTH_SHORT);
					}else{
						UIHelper.showCustomTost(ctx, 2, "设置失败",Toast.LENGTH_SHORT);
					}
					break;
					
				case GET_IMT_DATE_SUCC:
					// mList was filled on the worker thread; handing it to the adapter here
					// refreshes the rows on the main thread.
					mAdapter.setNewDatas(mList);
				}
				
				// Reached after every case, so the wait dialog shown by iniData or SetImportantMsg
				// closes on both success and failure.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.msg_more_return_rel:
			finish();
			break;
		case R.id.msg_more_more_rel:
			showMoreView(mainViewRel, footLin);
			break;
		case R.id.change_bg_btn:
			// The popup closes before the colour picker opens; the picker's result arrives in
			// onActivityResult under TO_CHANGE_BG.
			pw.dismiss();
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			startActivityForResult(intentBg, TO_CHANGE_BG);
			break;

		default:
			break;
		}
	}

	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ClickContent = (Map<String, String>) view.getTag();
		mSelectIndex = position;
		// Simulates a long-press on the list, so a short tap opens the same action menu with the
		// row just recorded.
		mLV.performLongClick();
	}
	
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,
			long id) {
		ClickContent = (Map<String, String>) view.getTag();
		mSelectIndex = position;
		// Returning false leaves the long-press unconsumed, so the ListView goes on to show the
		// registered context menu.
		return false;
	}

	private void iniData() {
		// The request runs off the main thread because Android rejects network I/O there; results
		// reach the UI only through mHandler.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("InfoNo", infoNo);
				// Asks the "GetInfoListByInfoNo" service for the messages of infoNo under the
				// signed-in user mark and expects a DataSet.
				HttpTools ht=new HttpTools(ia, "GetInfoListByInfoNo", param);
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
		UIHelper.showCustomWaitDialog(ctx, "数据加载中", true, false);
	}

	private void fillDataList(DataSet dataSet) {
		// Cleared first so that a reload after a reply does not append duplicates; an empty
		// DataSet leaves the list empty.
		mList.clear();
		if (dataSet.getRecordCount() != 0) {
			dataSet.first();
			// Holds the day of the last row that got a full date label; later rows from the same
			// day show only the time.
			String tempDate = "";
			while (!dataSet.eof()) {
				String SendTime = dataSet.getFieldValue("SendTime");
				// Only values longer than 10 characters are reformatted; shorter ones are shown as
				// received and leave tempDate unchanged.
				if (SendTime.length() > 10) {
					Date date = StringUtils.formatString2YMDHMS(SendTime);
					SendTime = StringUtils.getFormatDateTime(date, "MM.dd  HH:mm");
					// Example: for "03.15  09:30" followed by "03.15  10:05", the first row sets
					// tempDate to "03.15" and keeps the full text. The second row matches, so "
					// 10:05" (substring(6), which skips the date and the first space) goes into
					// get_send_format_sendtime.
					if (tempDate.equalsIgnoreCase(SendTime.substring(0, 5))) {
						SendTime = String.format(getResources().getString(
								R.string.get_send_format_sendtime), SendTime
								.substring(6));
					} else {
						tempDate = StringUtils.getFormatDateTime(date, "MM.dd");
					}
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("InfoNo", dataSet.getFieldValue("InfoNo"));
				map.put("InfoManHandleType", dataSet
						.getFieldValue("InfoManHandleType"));
				map.put("ParentInfoNo", dataSet.getFieldValue("ParentInfoNo"));
				map.put("NoPath", dataSet.getFieldValue("NoPath"));
				map.put("SendManNm", dataSet.getFieldValue("SendManNm"));
				map.put("ReceiveManNm", dataSet.getFieldValue("ReceiveManNm"));
				// The raw server time stays under SendTime for the attachment screen; the
				// shortened label goes under UISendTime.
				map.put("SendTime", dataSet.getFieldValue("SendTime"));
				map.put("InfoText", dataSet.getFieldValue("InfoText"));
				map.put("AffirmTime", dataSet.getFieldValue("AffirmTime"));
				map.put("SendManNo", dataSet.getFieldValue("SendManNo"));
				map.put("IFAllAffirm", dataSet.getFieldValue("IFAllAffirm"));
				// The map key is "AdJunctNo" while the field is "AdjunctNo"; onCreateContextMenu
				// reads this key.
				map.put("AdJunctNo", dataSet.getFieldValue("AdjunctNo"));
				map.put("UISendTime", SendTime);
				map.put("IfHaveMore", "0");
				mList.add(map);
				dataSet.next();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		// Reads the adapter's list at the position stored by onItemClick or onItemLongClick, which
		// run before this callback.
		Map<String, String> map = mAdapter.lst.get(mSelectIndex);
		String InfoManHandleType = map.get("InfoManHandleType");
		String AffirmTime = map.get("AffirmTime");
		String InfoNo = map.get("AdJunctNo");
		// Each entry pairs a display "name" with a "tag" string that the item listener below
		// dispatches on. The ContextMenu passed in stays empty, and MessageMenu shows its own
		// popup over mainViewRel.
		List<HashMap<String,String>> menulist = new ArrayList<HashMap<String, String>>();
		// Reply needs InfoManHandleType "1", and confirm also needs AffirmTime to be the text
		// "null". Example: type "1", AffirmTime "null" and AdJunctNo "null" give reply, confirm,
		// forward, copy and important, five entries.
		if (InfoManHandleType.equalsIgnoreCase("1")) {
			HashMap<String, String> reback = new HashMap<String, String>();
			reback.put("name", "回复");
			reback.put("tag", "MENU_REBACK");
			menulist.add(reback);
		}
		if (InfoManHandleType.equalsIgnoreCase("1")
				&& AffirmTime.equalsIgnoreCase("null")) {
			HashMap<String, String> confirm = new HashMap<String, String>();
			confirm.put("name", "确认");
			confirm.put("tag", "MENU_AFFIRE");
			menulist.add(confirm);
		}
		HashMap<String, String> transpond = new HashMap<String, String>();
		transpond.put("name", "转发");
		transpond.put("tag", "MENU_TRANSPOND");
		menulist.add(transpond);
		HashMap<String, String> copy = new HashMap<String, String>();
		copy.put("name", "复制");
		copy.put("tag", "MENU_COPY");
		menulist.add(copy);
		HashMap<String, String> imt = new HashMap<String, String>();
		imt.put("name", "设为重要消息");
		imt.put("tag", "MENU_IMT");
		menulist.add(imt);
		// The attachment entry is added only when AdJunctNo is not the text "null"; it carries a
		// tag but no name.
		if (!InfoNo.equalsIgnoreCase("null")) {
			HashMap<String, String> adjuct = new HashMap<String, String>();
			adjuct.put("tag", "MENU_ADJUNCTNO");
			menulist.add(adjuct);
		}
		
		contextMenu = new MessageMenu();
		contextMenu.showContextMenuView(this, mainViewRel, menulist,new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String tag = view.getTag().toString();
        		contextMenu.contextMenu.dismiss();
        		if("MENU_REBACK".equalsIgnoreCase(tag)){
        			ReBackMessage();
        		}else if("MENU_AFFIRE".equalsIgnoreCase(tag)){
        			AffireMessage();
        		}else if("MENU_COPY".equalsIgnoreCase(tag)){
        			// Copy and forward use ClickContent, while the other actions re-read the row
        			// through mSelectIndex.
        			String content = ClickContent.get("InfoText");
        			UIHelper.COPY_CONTENT(ctx, content);
            		Toast.makeText(ctx, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
        		}else if("MENU_TRANSPOND".equalsIgnoreCase(tag)){
        			Intent intentEx = new Intent(ctx, InfoSelect_Man.class);
        			intentEx.putExtra("UserMark", ia.getUserMarkNo());
        			intentEx.putExtra("OldSelect", "");
        			intentEx.putExtra("ManNo", "");
        			intentEx.putExtra("ManNm", "");
        			intentEx.putExtra("NearManNos", "");
        			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
        			startActivity(intentEx);
        		}else if("MENU_ADJUNCTNO".equalsIgnoreCase(tag)){
        			Intent intentAN = new Intent(ctx, AccessoryActivity.class);
        			Map<String, String> map = mAdapter.lst.get(mSelectIndex);
        			String InfoNo = map.get("InfoNo");
        			intentAN.putExtra("InfoNo", InfoNo);
        			intentAN.putExtra("SendMan", map.get("SendManNm"));
        			intentAN.putExtra("SendTime", map.get("SendTime"));
        			startActivity(intentAN);
        		}else if("MENU_IMT".equalsIgnoreCase(tag)){
        			String InfoNo_imt = mAdapter.lst.get(mSelectIndex).get("InfoNo");
        			// The server call runs on a worker thread, and its reply comes back to
        			// mHandler as UPDATE_IMPSTATE.
        			SetImportantMsg(InfoNo_imt);
        		}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		// Dispatches on the numeric menu ids; copy on this path shows no toast, unlike the popup
		// path.
		switch (aItem.getItemId()) {
		case MENU_REBACK:
			ReBackMessage();
			break;
		case MENU_AFFIRE:
			AffireMessage();
			break;
		case MENU_COPY:
			String content = ClickContent.get("InfoText");
			UIHelper.COPY_CONTENT(ctx, content);
			break;
		case MENU_TRANSPOND:
			Intent intentEx = new Intent(ctx, InfoSelect_Man.class);
			intentEx.putExtra("UserMark", ia.getUserMarkNo());
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", "");
			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
			startActivity(intentEx);
			break;
		case MENU_ADJUNCTNO:
			Intent intentAN = new Intent(ctx, AccessoryActivity.class);
			Map<String, String> map = mAdapter.lst.get(mSelectIndex);
			String InfoNo = map.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan", map.get("SendManNm"));
			intentAN.putExtra("SendTime", map.get("SendTime"));
			startActivity(intentAN);
			break;
		default:
			break;
		}
		return true;
	}

	private void ReBackMessage() {
		Map<String, String> map = mAdapter.lst.get(mSelectIndex);
		String InfoNo = map.get("InfoNo");
		String InfoText = map.get("InfoText");
		String mManNo = map.get("SendManNo");
		String mManNm = map.get("SendManNm");
		// Passes the sender as the reply target; the result returns under TO_REBAKE, and
		// resultCode 1 triggers a reload.
		Intent intentEx = new Intent(ctx, InfoReback.class);
		intentEx.putExtra("ManNo", mManNo);
		intentEx.putExtra("ManNm", mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);
		startActivityForResult(intentEx, TO_REBAKE);
	}

	private void AffireMessage() {
		// The confirm request does network I/O, so it runs on its own thread; it shows no wait
		// dialog, and failures are only printed as a stack trace.
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				AffireMessageURL();
			}
		});
		t1.start();
	}

	private void AffireMessageURL() {
		HttpURLConnection conn = null;
		try {
			// The row is captured before the request, so a later change of mSelectIndex cannot
			// redirect the update.
			final Map<String, String> row = mAdapter.lst.get(mSelectIndex);
			String InfoNo = row.get("InfoNo");

			URL u = new URL(ia.getSERVER_PATH()
					+ "/WebOA.dll/AffireMessage?" + "UserMark="
					+ ia.getUserMarkNo() + "&InfoNo=" + InfoNo);
			conn = (HttpURLConnection) u.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			// Reading one line forces the request to complete, and getInputStream throws on an
			// error response before the row is touched; the body itself is ignored.
			br.readLine();
			// 本地标记为已确认: only once the request has succeeded
			mHandler.post(new Runnable() {
				public void run() {
					// Any AffirmTime other than the text "null" drops the confirm entry the next
					// time the menu is built.
					row.put("AffirmTime", "2013-01-01");
					mAdapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void showMoreView(View anchor, View button) {
		View view;
		// Inflated once; later calls reuse the content view but set the click listener again.
		if (pw == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.msg_change_background_pw,
					null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		RelativeLayout ChangeBgLin = (RelativeLayout) view
				.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);
		// 让PopView获取焦点
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// 再点屏幕，点就PopView就会消失
		pw.setOutsideTouchable(true);
		// PopupWindow needs a background for outside taps to dismiss it on older Android releases.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Example: at density 2.0 this is 20 px from the left edge; the y offset equals the footer
		// height, so the popup sits just above the button bar.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, w,
				button.getHeight());
	}

	private void iniBackground() {
		SharedPreferences mSharedPreferences = this.getSharedPreferences(
				"daldedex", Context.MODE_PRIVATE);
		// Falls back to opaque light grey 0xfff7f7f7 when nothing has been saved.
		int bgColor = mSharedPreferences
				.getInt("oaMsgBackground", 0xfff7f7f7);
		mainViewRel.setBackgroundColor(bgColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; results without data are ignored.
		if (requestCode == TO_CHANGE_BG && data != null && resultCode ==-1) {
			int color = data.getIntExtra("Color", Color.argb(
					0x00, 0x00, 0x00, 0xff));
			// Positive values are treated as resource ids and all others as ARGB colours. Example:
			// 0xfff7f7f7 is a negative int, so it goes to setBackgroundColor.
			if (color > 0) {
				mainViewRel.setBackgroundResource(color);
			} else {
				mainViewRel.setBackgroundColor(color);
			}
			// Saved under the same preference file and key that iniBackground reads; commit writes
			// synchronously.
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = this.getSharedPreferences(
					"daldedex", Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(editorName, color);
			mEditor.commit();
		}else if(requestCode == TO_REBAKE && resultCode == 1){
			iniData();
		}
		
	}
	/**
	 * Sends ImportantState "1" for one message; success or failure returns to mHandler, which
	 * closes the wait dialog.
	 */
	private void SetImportantMsg(final String InfoNo) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				String mUserMark = ia.getUserMarkNo();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("InfoNo", InfoNo);
				param.put("ImportantState", "1");
				HttpTools ht=new HttpTools(ia, "SetInfoImportantState", param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
					msg.what=UPDATE_IMPSTATE;
					msg.obj=res.getResultStr();
				}else{
					msg.what=GET_DATE_ERROR;
					msg.obj=res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "设置中", false, false);
	}
	
}
