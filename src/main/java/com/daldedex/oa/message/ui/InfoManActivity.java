/*
 * Shows the message history with one contact, fetched from a server as Base64 text of zipped JSON
 * and kept current by a background poll. On create, a static per-contact cache either fills the
 * list at once or a worker thread runs RemoteGata, whose result reaches MainHandler on the main
 * thread; the handler parses new rows with getData, refilters the adapter and starts the
 * five-second poller. Each poll asks RemoteInfoNo for the newest message number and fetches again
 * only when it differs from mInfoNo. A popup menu built per tapped row starts reply, confirm,
 * forward, copy, attachment, related-message and mark-important actions, with the network ones on
 * worker threads that post back to MainHandler.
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
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.PhoneHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.main.ui.LocalFileListActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.helper.MessageMenu;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoManActivity extends FragmentActivity implements OnClickListener {
	private InfoApplication myApplication;
	/**
	 * Numeric item ids matched in onContextItemSelected; the popup built in onCreateContextMenu
	 * dispatches on string tags instead.
	 */
	private final int MENU_SEND = 0;
	private final int MENU_REBACK = 1;
	private final int MENU_AFFIRE = 2;
	private static final int MENU_COPY = 5;
	private static final int MENU_TRANSPOND = 6;
	private static final int MENU_ADJUNCTNO = 7;

	/**
	 * Last server response: first the raw Base64 line, then the unzipped JSON that getData parses;
	 * an empty or "null" value is skipped by getData.
	 */
	private String mText = "";
	/**
	 * Rows gathered across all fetches; getData only appends to it, and onDestroy stores it in
	 * AllInfolist under the contact number.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private InfoGetSendAdapter adapter = null;
	private ListView mListview;
	private CheckBox mCheckNew;
	private CheckBox mtvGet_chk;
	private CheckBox mtvSend_chk;
	private CheckBox mtvGetSend_chk;
	/**
	 * Stays null until the first UPDATE_UI is handled, so RemoteGata and MainHandler also use it
	 * to tell the first load from later polls.
	 */
	private Thread Thread4GetData;
	/**
	 * Position of the last clicked row, used to index adapter.lst in the menu, confirm and result
	 * code paths.
	 */
	private int mSelectIndex;
	/**
	 * what codes handled by MainHandler; UPDATE_ERROR carries an ExceptionType and UPDATE_IMPSTATE
	 * carries the server result string.
	 */
	private final int UPDATE_UI = 1;
	private static final int UPDATE_ERROR = -1;
	private static final int UPDATE_IMPSTATE = 3;
	private final int SENDMESSAGE_MSG = 10;
	private final int SENDSMS_MSG = 11;
	private final int CLEARREMIND_MSG= 12;
	private Handler mHandler  = new MainHandler();
	private String infolistStr = "";

	/**
	 * switchFootBar sets "1" for the received button, "2" for the sent button and "3" for both;
	 * FilterDate copies it into adapter.UIType.
	 */
	protected String ViewInfoType = "3";
	private String mManNo;
	private String mManNm, NearManNos;
	private Map<String, String> ClickContent = null;
	private RelativeLayout moreBtn, turnbackBtn;
	private ImageButton sendImageBtn;

	private EditText mEditText;
	private List<ImageAdjunct> uf;
	private List<UploadFile> filelist;
	private boolean MessageSending = false;
	private LinearLayout footRel;
	private RelativeLayout mainRel;
	private RelativeLayout returnBtn;
	private RelativeLayout sendBtn;
	/**
	 * Mirrors mCheckNew and becomes the filter text, "1" when checked and "0" when not.
	 */
	private Boolean mCheck_State =true;
	private String InfoNo;
	/**
	 * mCurInfoNo is sent as MinInfoNo on the next fetch, mInfoNoNew is the highest number the
	 * server reported, and mInfoNo is the number the list was last fetched up to.
	 */
	private String mCurInfoNo = "0";
	private String mInfoNoNew = "0";
	private String mInfoNo = "0";
	/**
	 * IsDestroy ends the poll loop; IsActive, set in onResume and cleared in onPause, skips
	 * polling while the screen is not in front.
	 */
	private boolean IsDestroy = false;
	private boolean IsActive;
	private PopupWindow pw;

	private int[] cols;
	/**
	 * Taken from the launching intent; while true, every UPDATE_UI also sends the remind-clearing
	 * request.
	 */
	private boolean NeedClearRemindState = false;
	/**
	 * Grows with each parsed row that has a parent, each number wrapped in commas, e.g. parents 12
	 * then 15 give ",12,,15,"; handed to adapter.setParentInfo after each parse.
	 */
	private String parents = "";
	
	private MessageMenu contextMenu;
	/**
	 * The loop sleeps 5000 ms per pass even when inactive, so after onDestroy sets IsDestroy it
	 * ends within one more sleep; an interrupt is only printed and the loop goes on.
	 */
	public void Thread_GetRemoveData() {
		Thread4GetData = new Thread(new Runnable() {
			@Override
			public void run() {
				while (IsDestroy == false) {
					try {
						//获取信息管理页面调出状态
						if(IsActive)
							GetRemoveData();
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		Thread4GetData.start();
	}

	// 每次刷新 都需要获取最新的 InfoNoNew值

	public void GetRemoveData() {
		// Example: mInfoNo is "40" and the server now reports "45": mCurInfoNo becomes 40, mInfoNo
		// 45, and RemoteGata asks for rows with MinInfoNo=40.
		RemoteInfoNo();
		if (!mInfoNoNew.equalsIgnoreCase(mInfoNo) ) {
			mCurInfoNo = mInfoNo;
			mInfoNo = mInfoNoNew;
			RemoteGata();
		}

	}

	/**
	 * Reads one line, splits it on commas and uses only the first field as the newest number; any
	 * failure, including a null line giving a NullPointerException on split, is caught and leaves
	 * mInfoNoNew unchanged.
	 */
	public void RemoteInfoNo() {

		HttpURLConnection conn = null;
		try {
			String mUserMark = myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GN?" + "U=" + mUserMark + "&M=" + mManNo);
			conn = (HttpURLConnection) u.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String[] InfoArr = br.readLine().split(",");
			String A = InfoArr[0];
			String B = "";
			if (InfoArr.length > 1)
				B = InfoArr[1];

			// mInfoNoNew only rises: with it at "45" a reply of "44" keeps 45; a non-numeric value
			// counts as 0, so it is taken only while mInfoNoNew is itself 0 or non-numeric.
			if (strToInt(A, 0) >= strToInt(mInfoNoNew, 0)) {
				mInfoNoNew = A;

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();

		}
	}

	/**
	 * Runs on worker threads and asks for at most 50 rows using mCurInfoNo as MinInfoNo; the
	 * single response line is Base64-decoded, unzipped by ZipHelper into mText, and parsing is
	 * left to MainHandler on the main thread.
	 */
	public void RemoteGata() {

		HttpURLConnection conn2 = null;
		String mUserMark = myApplication.getUserMarkNo();
		try {
			URL u2 = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetNewSortText?"
					+ "UserMark="
					+ mUserMark
					+ "&ManNo=" + mManNo + "&MaxCount=50&MinInfoNo="+ mCurInfoNo);

			conn2 = (HttpURLConnection) u2.openConnection();
			BufferedReader br2 = new BufferedReader(new InputStreamReader(
					conn2.getInputStream()));

			mText = br2.readLine();

			byte[] data = Base64.decode(mText, Base64.DEFAULT);
			mText = ZipHelper.unZipByteToString(data);
			mHandler.sendEmptyMessage(UPDATE_UI);
		} catch (Exception e) {
			e.printStackTrace();
			// Lets the next poll ask again from the same number.
			mInfoNo = mCurInfoNo;
			// Before the poller exists this is the first load, so an empty text is still posted;
			// the handler then closes the wait dialog and getData skips the empty text.
			if (Thread4GetData == null) {
				mText = "";
				mHandler.sendEmptyMessage(UPDATE_UI);
			}
		} finally {
			if (conn2 != null)
				conn2.disconnect();

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Parses the TABLE array of mText and appends one map per element, walking from the last index
	 * down to 0; a JSONException stops the walk but rows already appended stay in list.
	 */
	private List<Map<String, String>> getData() {
		if (!mText.equalsIgnoreCase("null")
				&& !mText.equalsIgnoreCase("")) {
			try {
				JSONObject jo = new JSONObject(mText);
				JSONArray ja = jo.getJSONArray("TABLE");
				
				for (int i = ja.length()-1; i >=0; i--) {// 倒序取 保证前面数据取得的为最新数据
					JSONObject jr = ja.getJSONObject(i);
					String InfoNo = jr.getString("F0");
					// Its value is discarded, but getString still throws when F1 is absent, ending
					// the parse for that row and every row after it.
					jr.getString("F1");
					String ParentInfoNo = jr.getString("F2");
					String NoPath = jr.getString("F3");
					String SendTime = jr.getString("F4");
					
					String InfoText = jr.getString("F5");
					// F5 (message text) and F9 (sender name) arrive Base64-encoded and are turned
					// into Strings with the platform default charset.
					byte[] b6 = Base64.decode(InfoText, Base64.DEFAULT);
					String InfoText1 = new String(b6);
					
					String AffirmTime = jr.getString("F6");
					String SendManNo = jr.getString("F7");
					String IFAllAffirm = jr.getString("F8");
					String SendManNm = jr.getString("F9");
					String AdJunctNo = jr.getString("F12");		//F12 附件No

					byte[] b9 = Base64.decode(SendManNm, Base64.DEFAULT);
					String SendManNm1 = new String(b9);

					Map<String, String> map = new HashMap<String, String>();  //用来存放json读取的数据
					map.put("InfoNo", InfoNo);
					map.put("NoPath", NoPath);
					map.put("ParentInfoNo", ParentInfoNo);
					map.put("SendTime", SendTime);
					map.put("InfoText", InfoText1);
					map.put("AffirmTime", AffirmTime);
					map.put("SendManNo", SendManNo);
					map.put("IFAllAffirm", IFAllAffirm);
					map.put("SendManNm", SendManNm1);
					// mManNo is the contact of this screen, so rows sent by the contact get "1";
					// onCreateContextMenu offers reply and confirm only for "1".
					if (mManNo.equalsIgnoreCase(SendManNo)) {
						map.put("InfoManHandleType", "1"); // 接收信息
					} else {
						map.put("InfoManHandleType", "0"); // 发送信息
					}
					map.put("AdJunctNo", AdJunctNo);
					// A parent number that is neither the text "null" nor empty marks the row as
					// related, which adds the related-messages entry to its menu.
					if(!(ParentInfoNo.equalsIgnoreCase("null")||ParentInfoNo.equals(""))){
						parents = parents+","+ParentInfoNo+",";
						map.put("IfHaveMore", "1");
					}else{
						map.put("IfHaveMore", "0");
					}
					list.add(map);
					// Index 0 is handled last, so mInfoNo ends as the InfoNo of the array's first
					// element, which is also the last row appended to list.
					if(i==0)
						mInfoNo = InfoNo;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}


	@Override
	protected void onDestroy() {
		// Caching the rows lets a later visit to the same contact skip the blocking first load;
		// clearing Thread4GetData lets a late RemoteGata failure take its first-load branch.
		AllInfolist.put(mManNo, list);
		IsDestroy = true;
		Thread4GetData = null;
		super.onDestroy();

	}

	/**
	 * Static, so the cache outlives this activity and is shared by every instance; onCreate
	 * creates it lazily and values are the row lists keyed by contact number.
	 */
	public static Map<String, Object> AllInfolist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (InfoApplication) getApplication();
		setContentView(R.layout.activity_info_man);

		mListview = (ListView) findViewById(R.id.InfoManlist);
		 
		mCheckNew = (CheckBox) findViewById(R.id.checkBox1);
		
		
		TextView chkText = (TextView) findViewById(R.id.info_get_send_txt);
		chkText.setOnClickListener(this);

		mainRel = (RelativeLayout) findViewById(R.id.LinearLayout1);
		footRel = (LinearLayout) findViewById(R.id.info_man_button_Lin);

		moreBtn = (RelativeLayout) findViewById(R.id.info_man_more_rel);
		moreBtn.setOnClickListener(this);
		sendBtn = (RelativeLayout) findViewById(R.id.info_man_add_rel);
		sendBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.info_man_return_rel);
		returnBtn.setOnClickListener(this);

		// 发送消息
		turnbackBtn = (RelativeLayout) findViewById(R.id.message_emp_turnback_btn);
		turnbackBtn.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.info_emp_edit_et);
		mEditText.setOnClickListener(this);
		sendImageBtn = (ImageButton) findViewById(R.id.info_emp_sendbtn);
		sendImageBtn.setOnClickListener(this);
		RelativeLayout mtvGet = (RelativeLayout) findViewById(R.id.main_button_get_msg);
		mtvGet.setOnClickListener(this);
		RelativeLayout mtvSend = (RelativeLayout) findViewById(R.id.main_button_send_msg);
		mtvSend.setOnClickListener(this);
		RelativeLayout mtvGetSend = (RelativeLayout) findViewById(R.id.main_button_get_send);
		mtvGetSend.setOnClickListener(this);

		mtvGet_chk = (CheckBox)mtvGet.findViewById(R.id.btn_checkbox);
		mtvSend_chk = (CheckBox) mtvSend.findViewById(R.id.btn_checkbox);
		mtvGetSend_chk = (CheckBox) mtvGetSend.findViewById(R.id.btn_checkbox);
		
		
		mtvGet_chk.setChecked(false);
		mtvSend_chk.setChecked(false);
		mtvGetSend_chk.setChecked(false);
		// ViewInfoType starts as "3", so only the both-directions checkbox begins checked.
		if (ViewInfoType == "1") {
			mtvGet_chk.setChecked(true);
		} else if (ViewInfoType == "2") {
			mtvSend_chk.setChecked(true);
		} else if (ViewInfoType == "3") {
			mtvGetSend_chk.setChecked(true);
		}

		TextView ManNmTxt = (TextView)findViewById(R.id.TextinfoType);

		Intent FIntent = getIntent();
		mManNo = FIntent.getStringExtra("ManNo");
		mManNm = FIntent.getStringExtra("ManNm");
		NearManNos = FIntent.getStringExtra("NearManNos");
		NeedClearRemindState = FIntent.getBooleanExtra("NeedClearRemindState", false);
		
		ManNmTxt.setText(mManNm);
		uf = new ArrayList<ImageAdjunct>();
		filelist = new ArrayList<UploadFile>();

		// 背景修改
		iniBackground();

		// An absent or empty cache entry means a first load on a worker thread behind a wait
		// dialog; otherwise cached rows are copied in and UPDATE_UI is posted with empty mText, so
		// only filtering and poller start run.
		if (AllInfolist == null)
			AllInfolist = new HashMap<String, Object>();
		// 通过Map键值对 存储各个联系人的消息值 以便减少连接服务器
		List<Map<String, String>> Templist = (List<Map<String, String>>) AllInfolist
				.get(mManNo);

		if (Templist == null || Templist.size() == 0) {
			mInfoNo = "0";
			mInfoNoNew = "0";
			// 首次
			Thread t1 = new Thread(new Runnable() {
				@Override
				public void run() {
					RemoteGata();
				}
			});
			t1.start();
			UIHelper.showCustomWaitDialog(InfoManActivity.this,
					"请稍候" , true, false);
		} else {
			list.addAll(Templist);
			// The last cached row holds the newest fetched number; with mInfoNoNew reset to "0",
			// the first poll raises it to the server's value and fetches only if it differs.
			mInfoNo = list.get(list.size() - 1).get("InfoNo");
			mInfoNoNew = "0";
			mHandler.sendEmptyMessage(UPDATE_UI);
		}
		
		// The adapter wraps list itself, so rows added by getData reach it after FilterDate runs.
		adapter = new InfoGetSendAdapter(InfoManActivity.this, list);
		adapter.isAllUsed = false;
		adapter.UIType = ViewInfoType;
		adapter.setDataSetChangedListener(mListener);
		
		mListview.setAdapter(adapter);

		mCheckNew.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mCheck_State = isChecked;
				FilterDate();
			}
		});

		// A plain tap records the row and its tag map, highlights it through SelectIndex, then
		// long-clicks the list to open the context menu registered below.
		mListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mSelectIndex = arg2;
				ClickContent = (Map<String, String>) arg1.getTag();
				adapter.SelectIndex = mSelectIndex;
				adapter.notifyDataSetChanged();
				mListview.performLongClick();

			}
		});

		mListview.setOnItemLongClickListener(itemLongClick);
		registerForContextMenu(mListview);

		// Done after the listener is set, so when the box was unchecked this change runs
		// FilterDate with the adapter already in place.
		mCheckNew.setChecked(true);

	}
	
	/**
	 * Same steps as a tap; returning true consumes the event.
	 */
	OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0,
				View view, int arg2, long arg3) {
			
			mSelectIndex = arg2;
			ClickContent = (Map<String, String>) view.getTag();
			adapter.SelectIndex = mSelectIndex;
			adapter.notifyDataSetChanged();
			mListview.performLongClick();

			return true;
		}
	};

	private InfoGetSendAdapter.DataSetChangedListener mListener = new InfoGetSendAdapter.DataSetChangedListener() {
		@Override
		public void afterFilterChanged() {
			
			// Runs after each filter pass and moves the selection toward the end of the list.
			mListview.setSelection(mListview.getBottom());
			if (mListview.getLastVisiblePosition() < mListview.getBottom()) {
				mListview.getLastVisiblePosition();
				mListview.setSelection(mListview.getBottom());
			}
		}
	};
	
	public void FilterDate() {
		// The adapter's filter decides what the "1" and "0" texts mean together with UIType.
		adapter.UIType = ViewInfoType;
		adapter.getFilter().filter(mCheck_State ? "1" : "0");
	}

	@Override
	public void onClick(View v) {
		// Also receives clicks from the popup rows wired in showAddSelView; ids not listed go to
		// switchFootBar.
		int vid = v.getId();
		switch (vid) {
		case R.id.info_get_send_txt:
			// Toggling the box fires its listener, which updates mCheck_State and refilters.
			mCheckNew.setChecked(!mCheck_State); 
			break;
		case R.id.message_emp_turnback_btn:
			finish();
			break;
		case R.id.info_emp_edit_et:// 输入框单击
			SendMessage();
			break;
		case R.id.info_emp_sendbtn:// 发送按钮
			SendMessage();
			break;
		
		case R.id.info_man_more_rel:
			showAddSelView(mainRel, footRel);
			break;
		case R.id.info_man_add_rel:
			SendMessage();
			break;
		case R.id.info_man_return_rel:
			finish();
			break;
		case R.id.change_bg_btn:
			pw.dismiss();
			// The palette comes from ColorsUtil on first use and is reused; requestCode 2 routes
			// the picked color to onActivityResult.
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			startActivityForResult(intentBg, 2);
			break;
		case R.id.important_msg: // 重要消息
			pw.dismiss();
			openImportantMsg();
			break;
		case R.id.view_accessory: // 附件
			pw.dismiss();
			openAccessory();
			break;
		default:
			switchFootBar(vid);	
			break;
		}
	}

	/**
	 * Keeps exactly one of the three footer checkboxes checked; an unknown id changes nothing but
	 * still refilters through FilterDate.
	 */
	private void switchFootBar(int vid) {

		switch (vid) {
		case R.id.main_button_get_msg:
			if (ViewInfoType != "1") {
				ViewInfoType = "1";
				mtvGet_chk.setChecked(true);
				mtvSend_chk.setChecked(false);
				mtvGetSend_chk.setChecked(false);
			}
			break;
		case R.id.main_button_send_msg:
			if (ViewInfoType != "2") {
				ViewInfoType = "2";
				mtvGet_chk.setChecked(false);
				mtvSend_chk.setChecked(true);
				mtvGetSend_chk.setChecked(false);
			}
			break;
		case R.id.main_button_get_send:
			if (ViewInfoType != "3") {
				ViewInfoType = "3";
				mtvGet_chk.setChecked(false);
				mtvSend_chk.setChecked(false);
				mtvGetSend_chk.setChecked(true);
			}
			break;
		
		}
		FilterDate();
	
	}

	

	/**
	 * Builds name/tag maps and shows them in a MessageMenu popup anchored at mainRel rather than
	 * in the platform menu; a negative mSelectIndex offers only forward and copy.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		mEditText.clearFocus();
		List<HashMap<String, String>> menulist = new ArrayList<HashMap<String, String>>();

		if (mSelectIndex >= 0) {
			Map<String, String> map = adapter.lst
					.get(mSelectIndex);
			String InfoManHandleType = map.get("InfoManHandleType");
			String AffirmTime = map.get("AffirmTime");
			// Despite its name this holds the row's AdJunctNo; the attachment entry is added only
			// when that is not the text "null".
			String InfoNo = map.get("AdJunctNo");
			String IfHaveMore = map.get("IfHaveMore");
			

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
			
			if(IfHaveMore.equalsIgnoreCase("1")){
				HashMap<String, String> more = new HashMap<String, String>();
				more.put("name", "查看关联消息");
				more.put("tag", "MENU_MORE");
				menulist.add(more);
			}
			HashMap<String, String> imt = new HashMap<String, String>();
			imt.put("name", "设为重要消息");
			imt.put("tag", "MENU_IMT");
			menulist.add(imt);
			if (!InfoNo.equalsIgnoreCase("null")) {
				HashMap<String, String> adjuct = new HashMap<String, String>();
				// This entry gets only a tag and no name.
				adjuct.put("tag", "MENU_ADJUNCTNO");
				menulist.add(adjuct);
			}
		} else {
			HashMap<String, String> transpond = new HashMap<String, String>();// <String,String>
																				// 是定义的泛型
			transpond.put("name", "转发");
			transpond.put("tag", "MENU_TRANSPOND");
			menulist.add(transpond);
			HashMap<String, String> copy = new HashMap<String, String>();
			copy.put("name", "复制");
			copy.put("tag", "MENU_COPY");
			menulist.add(copy);
		}
		
		contextMenu = new MessageMenu();
		contextMenu.showContextMenuView(this, mainRel, menulist, new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked item view's tag selects the action; the popup is dismissed first.
				String tag = view.getTag().toString();
				contextMenu.contextMenu.dismiss();
				if("MENU_REBACK".equalsIgnoreCase(tag)){
					ReBackMessage();
				}else if("MENU_AFFIRE".equalsIgnoreCase(tag)){
					AffireMessage();
				}else if("MENU_COPY".equalsIgnoreCase(tag)){
					String content = ClickContent.get("InfoText");
					UIHelper.COPY_CONTENT(InfoManActivity.this, content);
					Toast.makeText(InfoManActivity.this, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
				}else if("MENU_TRANSPOND".equalsIgnoreCase(tag)){
					Intent intentEx = new Intent(InfoManActivity.this, InfoSelect_Man.class);
					intentEx.putExtra("UserMark",myApplication.getUserMarkNo());
					intentEx.putExtra("OldSelect","");
					intentEx.putExtra("ManNo", "");
					intentEx.putExtra("ManNm", "");
					intentEx.putExtra("NearManNos", NearManNos);
					intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
					startActivity(intentEx);	
				}else if("MENU_ADJUNCTNO".equalsIgnoreCase(tag)){
					Intent intentAN = new Intent(InfoManActivity.this,AccessoryActivity.class);
					String  InfoNo= ClickContent.get("InfoNo");
					intentAN.putExtra("InfoNo", InfoNo);
					intentAN.putExtra("SendMan",  ClickContent.get("SendManNm"));
					intentAN.putExtra("SendTime",ClickContent.get("SendTime"));
					startActivity(intentAN);
				}else if("MENU_IMT".equalsIgnoreCase(tag)){
					// This entry reads the row from adapter.lst by mSelectIndex, while the others
					// use ClickContent from the tapped view.
					String InfoNo =  adapter.lst.get(mSelectIndex).get("InfoNo");
					SetImportantMsg(InfoNo);
				}else if("MENU_MORE".equalsIgnoreCase(tag)){
					toMoreInfo();
				}
			}
			
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		IsActive=true;
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		IsActive=false;
	}

	/**
	 * Handles platform menu items by the numeric MENU ids; unlike the popup's copy entry, copy
	 * here shows no toast.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case MENU_SEND:
			SendMessage();
			break;
		case MENU_REBACK:
			ReBackMessage();
			break;
		case MENU_AFFIRE:
			AffireMessage();
			break;
		case MENU_COPY:
			String content = ClickContent.get("InfoText");
			UIHelper.COPY_CONTENT(InfoManActivity.this, content);
			break;
		case MENU_TRANSPOND:
			Intent intentEx = new Intent(InfoManActivity.this, InfoSelect_Man.class);
			intentEx.putExtra("UserMark",myApplication.getUserMarkNo());
			intentEx.putExtra("OldSelect","");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", NearManNos);
			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
			startActivity(intentEx);
			break;
		case MENU_ADJUNCTNO:
			Intent intentAN = new Intent(InfoManActivity.this,AccessoryActivity.class);
			String  InfoNo= ClickContent.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan",  ClickContent.get("SendManNm"));
			intentAN.putExtra("SendTime",ClickContent.get("SendTime"));
			startActivity(intentAN);
			break;

		}
		return true;
	}

	// 发送消息
	public void SendMessage() {
		Intent data = new Intent();
		data.putExtra("EmpNos", mManNo);
		data.putExtra("EmpNms", mManNm);
		data.putExtra("UserMark", myApplication.getUserMarkNo());
		data.putExtra("OldSelect", "");
		data.putExtra("ManNo", "");
		data.putExtra("ManNm", "");
		data.putExtra("NearManNos", NearManNos);
		data.setClass(InfoManActivity.this, InfoSend.class);
		startActivity(data);
	}
	// 回复消息
	public void ReBackMessage() {
		String InfoNo = ClickContent.get("InfoNo");
		String InfoText = ClickContent.get("InfoText");
		Intent intentEx = new Intent(InfoManActivity.this, InfoReback.class);
		intentEx.putExtra("UserMark", myApplication.getUserMarkNo());
		intentEx.putExtra("ManNo", mManNo);
		intentEx.putExtra("ManNm", mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);
		startActivityForResult(intentEx, 1);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int ResultCode, Intent data) {
		
		super.onActivityResult(requestCode, ResultCode, data);
		// Any result code 1 marks the row at mSelectIndex confirmed locally by giving AffirmTime a
		// fixed non-"null" text, which drops the confirm entry the next time the menu is built.
		if(ResultCode==1){
			adapter.lst.get(mSelectIndex).put("AffirmTime", "2013-01-01");
			adapter.notifyDataSetChanged();
		}
		if (requestCode == 2) {// 背景
			if (data != null && ResultCode == RESULT_OK) {
				// Positive values are used as a resource id, others as a color; colors with a high
				// alpha byte are negative ints, so they take the second branch.
				int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
				if (color > 0)
					mainRel.setBackgroundResource(color);
				else
					mainRel.setBackgroundColor(color);
				// 修改消息背景
				String editorName = "oaMsgBackground";
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"daldedex", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// Stored under the key iniBackground reads on the next start.
				mEditor.putInt(editorName, color);
				mEditor.commit();
			}
		}
		// Code 98 is the upload progress dialog opened by MainHandler: result 1 goes on to the SMS
		// step, -2 shows an upload failure toast.
		if (requestCode == 98) {
			if(ResultCode==1){
				sendSMS();
			}else if(ResultCode==-2){
				UIHelper.showCustomTost(InfoManActivity.this, 2,
						"附件上传失败", 1);
			}
		}
		
	}
      
	// 确认消息
	public void AffireMessage() {
		// Keeps the network call off the main thread; the result comes back through mHandler.post.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				AffireMessageURL();
			}
		});
		t1.start();

	}

	public void AffireMessageURL() {

		HttpURLConnection conn = null;
		String mUserMark = myApplication.getUserMarkNo();
		try {
			// The row map is captured before the request, so the update lands on that map even if
			// mSelectIndex changes meanwhile.
			final Map<String, String> row = adapter.lst.get(mSelectIndex);
			String InfoNo = row.get("InfoNo");
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/AffireMessage?" + "UserMark=" + mUserMark
					+ "&InfoNo=" + InfoNo);
			conn = (HttpURLConnection) u.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// The response line is read only to finish the request; its content is not checked.
			br.readLine();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					row.put("AffirmTime", "2013-01-01");
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelper.showCustomTost(InfoManActivity.this,
							2, "确认失败", 0);
				}
			});
		} finally {
			if (conn != null)
				conn.disconnect();

		}
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		// Clears the row highlight set by the click listeners.
		adapter.SelectIndex = -1;
		adapter.notifyDataSetChanged();
		super.onContextMenuClosed(menu);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		FilterDate();// 重新启动界面，重新赋色过滤
	}

	/**
	 * Built on the main thread as a field initializer, so it handles messages there; every message
	 * first cancels any wait dialog.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what) {
			case UPDATE_UI: // 数据获取完成
				getData();
				// NeedClearRemindState is never cleared here, so every refresh repeats the
				// remind-clearing request.
				if (NeedClearRemindState) {
					clearEmpRemindData();
				}
				adapter.setParentInfo(parents);
				FilterDate();
				// The poller starts once the first load ends, whether or not it succeeded.
				if (Thread4GetData == null)
					Thread_GetRemoveData();
				UIHelper.cancelCustomWaitDialog();
				break;
			case UPDATE_ERROR: // 请求出错
				if (msg.obj != null) {
					UIHelper.showConnetionErrorTost(InfoManActivity.this,
							(ExceptionType) msg.obj);
				}
				break;
			case UPDATE_IMPSTATE:
				UIHelper.cancelCustomWaitDialog();
				// obj holds the server's result string, and only "1" counts as success.
				if(msg.obj.toString().equals("1")){
					UIHelper.showCustomTost(InfoManActivity.this,
							1, "设置成功", 0);
				}else{
					UIHelper.showCustomTost(InfoManActivity.this,
							2, "设置失败", 0);
				}
				break;
			case SENDMESSAGE_MSG:
				// With attachments queued the progress dialog uploads them first and reports back
				// under code 98; otherwise the SMS step runs at once.
				if (filelist.size() > 0) {
					Intent intent = new Intent(InfoManActivity.this, UploadProgressDialog.class);
					intent.putExtra("data", (Serializable)filelist);
					startActivityForResult(intent,98);
				}else{
					sendSMS();
				}
				break;
			case SENDSMS_MSG:
				//完成，重置相关的参数
				mEditText.setText("");
				//通知界面更新数据刷新
				MessageService.isSendMsg = true;
				switchFootBar(R.id.main_button_get_send);
				break;
			case CLEARREMIND_MSG:
				break;
			default: // 获取数据异常
				UIHelper.showCustomTost(InfoManActivity.this,
						2, "获取数据异常", 0);
				break;
			}
		}
	};

	/**
	 * Returns defaultValue on any parse failure, e.g. "45" gives 45 while "abc" or null gives 0.
	 */
	private int strToInt(String value, int defaultValue) {
		try {
			return Integer.valueOf(value);
		} catch (Exception e) {
		}
		return defaultValue;
	}
	
	private void iniBackground() {
		SharedPreferences settings = getSharedPreferences("daldedex",
				Context.MODE_PRIVATE);
		// Applies the stored value with setBackgroundColor; the second argument is the fallback
		// when nothing was saved.
		int bgColor = settings.getInt("oaMsgBackground",
				-526345);
		mainRel.setBackgroundColor(bgColor);
	}

	private void showAddSelView(View anchor, View button) {
		View view;
		// The popup is built once and reused; listeners are bound again on every show.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.msg_main_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else
			view = pw.getContentView();

		RelativeLayout ImpMsgRel = (RelativeLayout) view
				.findViewById(R.id.important_msg);
		ImpMsgRel.setOnClickListener(this);
		RelativeLayout aryRel = (RelativeLayout) view
				.findViewById(R.id.view_accessory);
		aryRel.setOnClickListener(this);
		
		RelativeLayout ChangeBgLin = (RelativeLayout) view
				.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);
		pw.setFocusable(true);
		view.setFocusable(true); // 这个很重要
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set with the outside-touchable flag so touches outside the
		// window dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Placed at the bottom left, 10 dp in from the left and raised by the footer's height.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}
	
	/**
	 * Sends ImportantState 1 for the given message on a worker thread; success reports the result
	 * string as UPDATE_IMPSTATE, failure the exception type as UPDATE_ERROR.
	 */
	private void SetImportantMsg(final String InfoNo){
		Thread t = new Thread(){

			@Override
			public void run() {
				Message msg = new Message();
				String mUserMark = myApplication.getUserMarkNo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("InfoNo", InfoNo);
				param.put("ImportantState", "1");
				HttpTools ht = new HttpTools(myApplication,"SetInfoImportantState", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if(res.isIsSuccess()){
					msg.what = UPDATE_IMPSTATE;
					msg.obj = res.getResultStr();
				}else{
					msg.what = UPDATE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(InfoManActivity.this,
				"设置中" , false, false);
	}
	
	private void toMoreInfo(){
		Intent intentEx = new Intent(InfoManActivity.this, MoreMessageActivity.class);
		intentEx.putExtra("InfoNo", ClickContent.get("InfoNo"));
		startActivity(intentEx);
	}

	// 点击pw事件
	private void openImportantMsg() {// 打開重要消息
		Intent intentEx = new Intent(InfoManActivity.this,
				ImportantMsgActivity.class);
		startActivity(intentEx);
	}

	private void openAccessory() {// 打开附件
		Intent intentLocalfile = new Intent(InfoManActivity.this,
				LocalFileListActivity.class);
		startActivity(intentLocalfile);
	}

	/*
	 * 方法名称:DirectSendMessage 方法作用:发送消息 参数描述:无 返回值:void
	 */	
	private void DirectSendMessage() {

		String aText = mEditText.getText().toString();
		// Empty text with no images is refused; empty text with images gets a fixed label so the
		// request still carries text; MessageSending blocks a second send while one runs.
		if (aText.equalsIgnoreCase("") && uf != null && uf.size() == 0) {
			Toast.makeText(this, "消息内容不允许为空。", Toast.LENGTH_LONG).show();
		} else {
			if (aText.equalsIgnoreCase("") && uf != null && uf.size() > 0) {
				String text = "【图片】";
				mEditText.setText(text);
			}

			if (!MessageSending) {
				DirectSendMessageThread();
			}
		}

	}

	private void DirectSendMessageThread() {
		// Set before the thread starts and cleared just before the result message is sent, so the
		// next send is allowed once this one ends.
		MessageSending = true;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", myApplication.getUserMarkNo());
				param.put("OrgID", "0");
				param.put("InfoType", "0");
				param.put("ManList", mManNo);
				param.put("Text", mEditText.getText().toString());
				HttpTools ht = new HttpTools(myApplication, "RevertTo", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				// Cleared first so attachments from an earlier send are not uploaded again.
				filelist.clear();
				if (res.isIsSuccess()) {
					InfoNo = res.getResultStr();// 获取到数据，InfoNo
					// The server returns the new message number; "0" or no images means no
					// UploadFile entries are built.
					if (!InfoNo.equals("0") && uf.size() > 0) {
						File f = null;
						UploadFile uploadfile = null;
						for (ImageAdjunct iadjunct : uf) {
							uploadfile = new UploadFile();

							f = new File(iadjunct.getFilePath());
							param.clear();
							param.put("UserMark", myApplication.getUserMarkNo());
							param.put("InfoNo", InfoNo);
							param.put("AttachName", iadjunct.getFileName());
							param.put("FileSize", f.length() + "");
							ht = new HttpTools(myApplication,
									"UpdateInfoAttach", param);
							uploadfile.setFile(f);
							uploadfile.setFileName(iadjunct.getFileName());
							// Each upload gets its own request URL built for UpdateInfoAttach with
							// the new message number, name and size.
							uploadfile.setApi(ht.getRequestURL());
							filelist.add(uploadfile);
						}
					}
				
					try{
						// Raises the application-wide newest number when the new one is higher;
						// non-numeric values are ignored.
						int oldInfoNo= Integer.parseInt(myApplication.mInfoNoNew);
						int newInfoNo = Integer.parseInt(InfoNo);
						if(oldInfoNo < newInfoNo){
							myApplication.mInfoNoNew = InfoNo;
						}
					}catch(Exception e){
						
					}	
					msg.what = SENDMESSAGE_MSG;
				} else {
					msg.what = UPDATE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				MessageSending = false;
				mHandler.sendMessage(msg);
			}
		});
		t.start();
		UIHelper.showCustomWaitDialog(InfoManActivity.this,
				"正在发送" , false, false);
	}
	
	public void sendSMS(){
		Thread t = new Thread(){

			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", myApplication.getUserMarkNo());
				param.put("ReManNos", mManNo);
				HttpTools ht = new HttpTools(myApplication, "GetNotOnLineCallsList", param);
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if(res.isIsSuccess()){
					String resPhone = res.getResultStr();
					if(!resPhone.equalsIgnoreCase("null")){
						String[] phones = resPhone.split(",");
						// The server returns comma-separated numbers or the text "null"; the SMS
						// body is the message number, "@", then the text, e.g. 120 and "hi" give
						// "120@hi".
						PhoneHelper.sendSmsByPhone(phones, InfoNo+"@"+mEditText.getText().toString());
					}
					msg.what = SENDSMS_MSG;
				}else{
					msg.what = UPDATE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(InfoManActivity.this,
				"正在发短信" , false, false);
	}
	
	/**
	 * Joins the message numbers of list's trailing rows into infolistStr, last row first, and
	 * sends them to DeleteRemindInfo on a worker thread; an empty list sends nothing.
	 */
	private void clearEmpRemindData(){
		infolistStr = "";
		for (int i = list.size()-1; i >=0; i--) {
			// Keeps only rows where size minus index is below 50, i.e. the last 49: with 100 rows,
			// indexes 99 down to 51.
			if (list.size()-i< 50) {// 只取最近的消息，多的话忽略
				String mInfoNo = list.get(i).get("InfoNo");
				if (infolistStr != "") {
					infolistStr += "," + mInfoNo;
				} else {
					infolistStr = mInfoNo;
				}
			}
		}
		if (infolistStr != "") {
			Thread t = new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", myApplication.getUserMarkNo());
					param.put("BlKindNo", "TDA002_Remind");
					param.put("BlNo", infolistStr);
					HttpTools ht = new HttpTools(myApplication,
							"DeleteRemindInfo", param);
					HttpTools.Result res = ht.getResult(GetResultType.String);
					if (res.isIsSuccess()) {
						msg.what = CLEARREMIND_MSG;
					} else {
						msg.what = UPDATE_ERROR;
						msg.obj = res.getErrMsg().getExcType();
					}
					mHandler.sendMessage(msg);
				}
			};
			t.start();
		}
	}
}
