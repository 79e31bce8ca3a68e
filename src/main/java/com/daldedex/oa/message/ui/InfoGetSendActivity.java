/*
 * Shows a filterable list of messages and keeps it growing by polling. A background loop started
 * in onStart checks every 500 ms, while the fragment is resumed, whether the application reports
 * an info number above mInfoNo. If so, RemoteGata fetches up to 50 newer rows, and MainHandler
 * parses them on its own thread through getData into the static Alllist that the adapter draws
 * from. Tabs choose received, sent or both, and the check box picks filter "1" or "0"; both are
 * reapplied after every data change. Tapping or long-pressing a row records its index and map and
 * opens a popup menu whose entries start reply, confirm, forward, copy, attachment,
 * related-message and mark-important actions, the network ones on their own threads with results
 * returned through mHandler.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter;
import com.daldedex.oa.message.helper.MessageMenu;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InfoGetSendActivity extends Fragment implements View.OnClickListener {
	private String UIType = "1";	//1、收到的信息，2、发出的信息、3、收发的信息
	/**
	 * Highest info number already requested. It is static, so every instance shares it and it
	 * survives recreation. The poll compares against it, and a failed fetch sets it back so the
	 * same range is retried.
	 */
	public static String mInfoNo = "";
	/**
	 * Every row parsed so far, static and shared. The adapter is built over this list, and getData
	 * checks it so a row number is never added twice.
	 */
	public static List<Map<String,String>> Alllist = new ArrayList<Map<String,String>>();
	private List<Map<String,String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Created with the fragment, so the handler runs on the looper of the thread that builds it.
	 * Background threads post to it to touch views and the list.
	 */
	private Handler mHandler = new MainHandler();
	/**
	 * Item ids for onContextItemSelected; the popup built in onCreateContextMenu dispatches by
	 * string tags instead.
	 */
	private static final int MENU_SEND = 2;
	private static final int MENU_REBACK = 3;
	private static final int MENU_AFFIRE = 4;
	private static final int MENU_COPY = 5;
	private static final int MENU_TRANSPOND = 6;//转发
	private static final int MENU_ADJUNCTNO = 7;
	private static final int MENU_IMT = 8;//设置重要信息
	private static final int MENU_MORE= 9;//查看更多
	/**
	 * Message codes handled by MainHandler.
	 */
	private static final int UPDATE_ERROR = -1;
	private static final int UPDATE_UI = 1;
	private static final int UPDATE_IMPSTATE = 3;
	/**
	 * Position of the row last tapped or long-pressed; the reply, confirm, attachment and
	 * important actions read adapter.lst at this index.
	 */
	protected int mSelectIndex;
	private InfoApplication myApplication;
	private InfoGetSendAdapter adapter;
	private ListView mListview;
	private CheckBox mNewCheck;
	private ImageView mtvGet_img;
	private ImageView mtvSend_img;
	private ImageView mtvGetSend_img;
	private TextView mtvGet_txt;
	private TextView mtvSend_txt;
	private TextView mtvGetSend_txt;
	/**
	 * Map stored as the tag of the last clicked row view; the copy, forward and related-message
	 * actions read its text and number.
	 */
	private static Map<String, String> ClickContent = null;
	/**
	 * Last check box state, static so that a new instance restores it in onResume.
	 */
	private static boolean NewCheck_State = true;
	private String NearManNos;
	private String mAllManInfo;
	private String mNearManInfo;
	private int mCurInfoPos = -1;
	/**
	 * Parent numbers of parsed rows, each wrapped in commas and appended: parents 12 then 15 give
	 * ",12,,15,". It is passed to the adapter after each parse.
	 */
	private String parents = "";
	/**
	 * Lower bound sent as MinInfoNo: the value mInfoNo had before the latest poll raised it.
	 */
	private String mCurInfoNo = "0";
	private Intent requset = null;
	/**
	 * Set in onResume and cleared in onPause; the poll loop and the UPDATE_UI case do their work
	 * only while it is true.
	 */
	private boolean IsActive;
	/**
	 * Ends the poll loop once onDestroy sets it; onResume clears it again.
	 */
	private boolean IsDestroy = false;
	private Thread Thread4GetData;
	private MessageMenu contextMenu;
	private String mManNo;
	private String mManNm;
	private View view = null;
	private RelativeLayout msgturnback_btn ;

	/**
	 * Android recreates fragments through a public no-argument constructor, so this one must stay.
	 */
	public InfoGetSendActivity() {
	}

	// The extras are kept as the fragment's arguments, so a fragment that Android recreates (after
	// a rotation or a restart of the process) reads them back in onCreate.
	public InfoGetSendActivity(Intent aIntent) {
		setArguments(aIntent.getExtras());
	}

	/**
	 * Starts the poll thread. It loops until IsDestroy is set, calling GetRemoveData only while
	 * IsActive and then sleeping 500 ms, so a paused fragment keeps a sleeping thread but makes no
	 * requests. An interrupt during the sleep is printed and the loop goes on.
	 */
	public void Thread_GetRemoveData() {
		Thread4GetData = new Thread(new Runnable() {
			@Override
			public void run() {
				while (IsDestroy==false) {
					try {
						if(IsActive){		
							GetRemoveData();
						}
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		Thread4GetData.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		IsDestroy = true;
		// Clearing the reference lets onStart start a new poll thread if this instance is started
		// again.
		Thread4GetData = null;
	}

	/**
	 * Parses value as a decimal int and returns defaultValue on any failure, null included:
	 * strToInt("57", 0) gives 57, and strToInt("null", 0) gives 0.
	 */
	public static int strToInt(String value, int defaultValue) {
		int res = defaultValue;
		try {
			res = Integer.valueOf(value);
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Runs on the poll thread. Example: the application reports "105" and mInfoNo is "100", so
	 * mCurInfoNo becomes "100", mInfoNo becomes "105", and RemoteGata asks with MinInfoNo=100. An
	 * equal or smaller number, or an unparseable one (counted as 0), does nothing.
	 */
	public void GetRemoveData() {
		String mInfoNoNew = myApplication.mInfoNoNew;
		if (strToInt(mInfoNoNew, 0) > strToInt(mInfoNo, 0)) {
			mCurInfoNo = mInfoNo;
			mInfoNo = mInfoNoNew;
			RemoteGata();
		}
	}

	public void RemoteGata() {
		// An empty start point is sent as 0.
		if (mCurInfoNo.equalsIgnoreCase("")) {
			mCurInfoNo = "0";
		}
		HttpURLConnection conn = null;
		try {
			String mUserMark =  myApplication.getUserMarkNo();
			String urlx = myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetAllNewSortText?" + "UserMark=" + mUserMark
					+ "&MaxCount=50&MinInfoNo=" + mCurInfoNo;
			URL u = new URL(urlx);
			conn = (HttpURLConnection) u.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// The whole reply is one line of Base64 text of compressed data; it is decoded and
			// unzipped into the JSON that getData reads.
			String NewData = br.readLine();
			mAllManInfo = NewData;
			byte[] data = Base64.decode(mAllManInfo, android.util.Base64.DEFAULT);
			mAllManInfo = ZipHelper.unZipByteToString(data);
			// Parsing is left to MainHandler, so the list and adapter change only on its thread.
			mHandler.sendEmptyMessage(UPDATE_UI);

		} catch (Exception e) {
			e.printStackTrace();
			// Rolling mInfoNo back means the next tick still sees a newer number and retries the
			// same range.
			mInfoNo = mCurInfoNo;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Runs on the handler thread. It walks the TABLE array from its last element to its first,
	 * turns each unseen row into a map keyed by readable names, and appends it to both list and
	 * the shared Alllist. F4, F5 and F7 arrive Base64 encoded and are decoded with the platform
	 * default charset. The literal text "null" means there is nothing to parse. A JSONException
	 * stops the walk but keeps the rows already added.
	 */
	private List<Map<String, String>> getData() {
		String InfoNo = "";
		if(!mAllManInfo.equalsIgnoreCase("null")){
			try {
				JSONObject jo = new JSONObject(mAllManInfo);
				JSONArray ja = jo.getJSONArray("TABLE");
				for (int i = ja.length() - 1; i >= 0; i--) {
					JSONObject jr = ja.getJSONObject(i);
					InfoNo = jr.getString("F0");
					// The first poll can fetch the rows the opening data holds: a listed row is not added twice.
					boolean listed = false;
					for (Map<String, String> m : Alllist) listed |= InfoNo.equals(m.get("InfoNo"));
					if (listed) continue;
					String InfoManHandleType = jr.getString("F1");
					String ParentInfoNo = jr.getString("F2");
					String NoPath = jr.getString("F3");
					String SendManNm = jr.getString("F4");// 需要解码
	
					byte[] b5 = Base64.decode(SendManNm,
							android.util.Base64.DEFAULT);
					SendManNm = new String(b5);
					String ReceiveManNm = jr.getString("F5");// 需要解码
					byte[] b6 = Base64.decode(ReceiveManNm,
							android.util.Base64.DEFAULT);
					ReceiveManNm = new String(b6);
					String SendTime = jr.getString("F6");
					String InfoText = jr.getString("F7");
					byte[] b8 = Base64.decode(InfoText,
							android.util.Base64.DEFAULT);
					InfoText = new String(b8);
					String AffirmTime = jr.getString("F8");
					String SendManNo = jr.getString("F9");
					String IFAllAffirm = jr.getString("F10");
					String AdJunctNo = jr.getString("F13");
					String IFHaveMore = jr.getString("F15");
					Map<String, String> map = new HashMap<String, String>();
					map.put("InfoNo", InfoNo);
					map.put("InfoManHandleType", InfoManHandleType);
					map.put("ParentInfoNo", ParentInfoNo);
					map.put("NoPath", NoPath);
					map.put("SendManNm", SendManNm);
					map.put("ReceiveManNm", ReceiveManNm);
					map.put("SendTime", SendTime);
					map.put("InfoText", InfoText);
					map.put("AffirmTime", AffirmTime);
					map.put("SendManNo", SendManNo);
					map.put("IFAllAffirm", IFAllAffirm);
					map.put("AdJunctNo", AdJunctNo);
					map.put("IfHaveMore", IFHaveMore);
					// Only real parent numbers are recorded; the text "null" and the empty string
					// are skipped.
					if ((ParentInfoNo.equalsIgnoreCase("null") == false)
							&& (ParentInfoNo.equals("") == false)) {
						parents = parents + "," + ParentInfoNo + ",";
					}
					list.add(map);
					Alllist.add(map);
					// Row 0 is handled last, so mInfoNo ends on its number.
					if (i == 0) {
						mInfoNo = InfoNo;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_info_get_send,container,false);
		// iniView needs view to be set, since it finds every child through it.
		iniView();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the server path, the user mark and the newest info
		// number that the poll compares with.
		myApplication = (InfoApplication) getActivity().getApplication();
		// The arguments are wrapped back into an Intent so the extras are read the same way as
		// from a launching Intent.
		requset = new Intent().putExtras(getArguments());
		Intent FIntent = requset;
		NearManNos = FIntent.getStringExtra("NearManNos");
		mAllManInfo = FIntent.getStringExtra("mAllManInfo");
		mNearManInfo = FIntent.getStringExtra("mNearManInfo");
		UIType = FIntent.getStringExtra("UIType");
		// With no rows yet, the opening data passed in mAllManInfo is queued for parsing; the
		// handler parses it only if IsActive is true by then.
		if (Alllist.size() == 0) {
			mHandler.sendEmptyMessage(UPDATE_UI);
			
		}
		 
	}

	
	/**
	 * Records the pressed row's index and map, marks the row in the adapter, then long-clicks the
	 * list itself, which opens the context menu registered in iniView.
	 */
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int arg2, long arg3) {
			mSelectIndex = arg2;
			ClickContent = (Map<String, String>) view.getTag();
			adapter.SelectIndex = mSelectIndex;
			adapter.notifyDataSetChanged();
			mListview.performLongClick();
			return true;
		}
	};
	
	/**
	 * Builds the popup for the row at mSelectIndex from name/tag maps. Reply needs
	 * InfoManHandleType "1"; confirm also needs AffirmTime to still be "null"; forward, copy and
	 * mark-important are always present; related messages need IfHaveMore "1"; the attachment
	 * entry needs AdJunctNo other than "null". The sender's number and name are kept for
	 * ReBackMessage.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		Map<String, String> map = adapter.lst.get(mSelectIndex);
		String InfoManHandleType = map.get("InfoManHandleType");
		String AffirmTime = map.get("AffirmTime");
		String IfHaveMore = map.get("IfHaveMore");
		// InfoNo here holds the AdJunctNo field, not the row number.
		String InfoNo = map.get("AdJunctNo");
		mManNo=map.get("SendManNo");
		mManNm = map.get("SendManNm");
		List<HashMap<String, String>> menulist=new ArrayList<HashMap<String, String>>();
		if (InfoManHandleType.equalsIgnoreCase("1")) {
			HashMap<String, String> reback=new HashMap<String, String>();
			reback.put("name","回复");
			reback.put("tag","MENU_REBACK");
			menulist.add(reback);
		}
		if (InfoManHandleType.equalsIgnoreCase("1")) {
			if (AffirmTime.equalsIgnoreCase("null")) {
				HashMap<String, String> confirm=new HashMap<String, String>();
				confirm.put("name","确认");
				confirm.put("tag","MENU_AFFIRE");
				menulist.add(confirm);
			}
		}
		HashMap<String, String> transpond=new HashMap<String, String>();
		transpond.put("name","转发");
		transpond.put("tag","MENU_TRANSPOND");
		menulist.add(transpond);
		HashMap<String, String> copy=new HashMap<String, String>();
		copy.put("name","复制");
		copy.put("tag","MENU_COPY");
		menulist.add(copy);
		if(IfHaveMore .equalsIgnoreCase("1")) {
			HashMap<String, String> more=new HashMap<String, String>();
			more.put("name","查看关联消息");
			more.put("tag","MENU_MORE");
			menulist.add(more);
		}	
		HashMap<String, String> imt=new HashMap<String, String>();
		imt.put("name","设为重要消息");
		imt.put("tag","MENU_IMT");
		menulist.add(imt);
		if(!InfoNo.equalsIgnoreCase("null")) {
			HashMap<String, String> adjuct=new HashMap<String, String>();
			adjuct.put("tag","MENU_ADJUNCTNO");
			menulist.add(adjuct);
		}
		// A new MessageMenu is built for each opening; the click listener reads its contextMenu to
		// dismiss it before acting on the clicked view's tag.
		contextMenu=new MessageMenu();
		contextMenu.showContextMenuView(
				InfoGetSendActivity.this.getActivity(), mListview , menulist,  
				new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String tag=view.getTag().toString();
						contextMenu.contextMenu.dismiss();
						if("MENU_REBACK".equalsIgnoreCase(tag)) {
							ReBackMessage();
						}else if("MENU_AFFIRE".equalsIgnoreCase(tag)) {
							AffireMessage();	
						}else if ("MENU_COPY".equalsIgnoreCase(tag)){
							String content=ClickContent.get("InfoText");
							UIHelper.COPY_CONTENT(getActivity(), content);
							Toast.makeText(getActivity(), "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
						}else if ("MENU_TRANSPOND".equalsIgnoreCase(tag)){
							String mUserMark =  myApplication.getUserMarkNo();
							Intent intentEx = new Intent(getActivity(),
									InfoSelect_Man.class);
							intentEx.putExtra("UserMark", mUserMark);
							intentEx.putExtra("OldSelect", "");
							intentEx.putExtra("ManNo", "");
							intentEx.putExtra("ManNm", "");
							intentEx.putExtra("NearManNos", NearManNos);
							// Forwarding passes the text of the tapped row, with the recipient
							// fields left empty.
							intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
							startActivity(intentEx);
						}else if ("MENU_ADJUNCTNO".equalsIgnoreCase(tag)){
							Intent intentAN = new Intent(
									getActivity(), AccessoryActivity.class);
							Map<String, String> map = adapter.lst
									.get(mSelectIndex);
							String InfoNo = map.get("InfoNo");
							intentAN.putExtra("InfoNo", InfoNo);
							intentAN.putExtra("SendMan", map.get("SendManNm"));
							intentAN.putExtra("SendTime", map.get("SendTime"));
							startActivity(intentAN);
						}else if ("MENU_IMT".equalsIgnoreCase(tag)){
							String InfoNo=adapter.lst.get(mSelectIndex).get("InfoNo");
							SetImportantMsg(InfoNo);
						}else if ("MENU_MORE".equalsIgnoreCase(tag)) {
							toMoreInfo();
						}
				}
			});
	}

	/**
	 * setChecked fires the change listener only when the state changes. If the box already shows
	 * the saved state, the filter is applied here by hand; otherwise setChecked triggers the
	 * listener, which applies it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mNewCheck.isChecked() == NewCheck_State) {
			mNewCheck.setChecked(NewCheck_State);
			if (NewCheck_State) {
				adapter.getFilter().filter("1");
			} else {
				adapter.getFilter().filter("0");
			}
		} else {
			mNewCheck.setChecked(NewCheck_State);
		}
		// Lets the poll loop fetch again.
		IsActive = true;
		IsDestroy = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The poll thread keeps running but skips GetRemoveData until onResume.
		IsActive = false;
	}

	/**
	 * Handles items of a standard context menu by the ids above. It mirrors the popup's dispatch,
	 * except that MENU_SEND exists only here and copy shows no toast.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem aItem) {
		switch (aItem.getItemId()) {
		case MENU_SEND: {
			UIHelper.showCustomWaitDialog(getActivity(), "正在加载联系人", false, false);
			SendMessage();
			break;
		}
		case MENU_REBACK: {
			ReBackMessage();
			break;
		}
		case MENU_AFFIRE: {
			AffireMessage();
			break;
		}
		case MENU_COPY: {
			String content=ClickContent.get("InfoText");
			UIHelper.COPY_CONTENT(getActivity(), content);
			break;
		}
		case MENU_TRANSPOND: {
			String mUserMark =  myApplication.getUserMarkNo();
			Intent intentEx = new Intent(getActivity(),
					InfoSelect_Man.class);
			intentEx.putExtra("UserMark", mUserMark);
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", NearManNos);
			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
			startActivity(intentEx);
			break;
		}
		case MENU_ADJUNCTNO:{
			Intent intentAN = new Intent(
					getActivity(), AccessoryActivity.class);
			Map<String, String> map = adapter.lst
					.get(mSelectIndex);
			String InfoNo = map.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan", map.get("SendManNm"));
			intentAN.putExtra("SendTime", map.get("SendTime"));
			startActivity(intentAN);
			break;
		}
		case MENU_IMT:{
			String InfoNo=adapter.lst.get(mSelectIndex).get("InfoNo");
			SetImportantMsg(InfoNo);
			break;
		}
		case MENU_MORE:{
			toMoreInfo();
			break;	
		}
		default:
			break;
		}

		return true;
	}

	/**
	 * Opens contact selection for a new message with nothing preselected.
	 */
	public void SendMessage() {
		String mUserMark =  myApplication.getUserMarkNo();
		Intent intentEx = new Intent(getActivity(),
				InfoSelect_Man.class);
		intentEx.putExtra("UserMark", mUserMark);
		intentEx.putExtra("OldSelect", "");
		intentEx.putExtra("ManNo", "");
		intentEx.putExtra("ManNm", "");
		intentEx.putExtra("NearManNos", NearManNos);
		startActivity(intentEx);
	}

	/**
	 * Opens the reply screen for the selected row, addressed to the sender recorded in
	 * onCreateContextMenu; its result arrives in onActivityResult with request code 1.
	 */
	public void ReBackMessage() {
		Map<String, String> map = adapter.lst.get(mSelectIndex);
		String InfoNo = map.get("InfoNo");
		String InfoText = map.get("InfoText");
		Intent intentEx = new Intent(getActivity(),
				InfoReback.class);
		intentEx.putExtra("ManNo", mManNo);
		intentEx.putExtra("ManNm", mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);
		startActivityForResult(intentEx, 1);
	}
	@Override
	public void onActivityResult(int requestCode,int ResultCode,Intent data){
		super.onActivityResult(requestCode,ResultCode,data);
		if(ResultCode==1&&data!=null){
			Map<String, String> map = adapter.lst.get(mSelectIndex);
			if(map.get("InfoNo").equalsIgnoreCase(data.getStringExtra("InfoNo"))){
				map.put("AffirmTime", "2013-01-01");
				if (mNewCheck.isChecked()) {
					adapter.lst.remove(mSelectIndex);
				}
				adapter.notifyDataSetChanged();
		    }
		}
	}
	// The network request runs on its own thread. The row is changed only after the request
	// succeeds, on the main thread. A failed request leaves the row unconfirmed.
	public void AffireMessage() {
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				AffireMessageURL();
			}
		});
		t1.start();
	}

	// Sends the confirmation for the selected row. The response body is read but ignored. On
	// success the row is marked confirmed through mHandler.
	public void AffireMessageURL() {
		HttpURLConnection conn = null;
		try {
			// The row map is captured here, so the posted update changes this same map and removes
			// it by identity even if the selection moves while the request is in flight.
			final Map<String, String> row = adapter.lst.get(mSelectIndex);
			String InfoNo = row.get("InfoNo");
			String mUserMark =  myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/AffireMessage?" + "UserMark=" + mUserMark
					+ "&InfoNo=" + InfoNo);
			conn = (HttpURLConnection) u.openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));  

            br.readLine();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					row.put("AffirmTime", "2013-01-01");
					if (mNewCheck.isChecked()) {
						adapter.lst.remove(row);
					}
					adapter.notifyDataSetChanged();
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

	/**
	 * With no rows yet, mInfoNo is reset to "0" so the first poll asks with MinInfoNo=0. A poll
	 * thread is started only when none exists, and it takes the application's latest number if
	 * mInfoNo is empty. iniData then restores the tab markers.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if(!(Alllist==null)){
			if(Alllist.size() == 0){
		             mInfoNo="0";
		    }
		}
		if (Thread4GetData == null) {
			if(mInfoNo.equals("")){
				mInfoNo=myApplication.mInfoNoNew;
			}
			Thread_GetRemoveData();
		}
		iniData();
	}

	/**
	 * Binds the views once per onCreateView. The adapter is built over the static Alllist, and an
	 * item tap behaves like a long press, so a single tap also opens the menu. The check box
	 * listener stores its state in NewCheck_State before refiltering with "1" for ticked and "0"
	 * otherwise.
	 */
	private void iniView() {
		msgturnback_btn = (RelativeLayout) view.findViewById(R.id.message_all_turnback_btn);
		msgturnback_btn.setOnClickListener(this);
		
	   
		RelativeLayout mtvGet = (RelativeLayout) view.findViewById(R.id.main_button_get_msg);
		mtvGet.setOnClickListener(this);
		RelativeLayout mtvSend = (RelativeLayout) view.findViewById(R.id.main_button_send_msg);
		mtvSend.setOnClickListener(this);
		RelativeLayout mtvGetSend = (RelativeLayout) view.findViewById(R.id.main_button_get_send);
		mtvGetSend.setOnClickListener(this);
		// Each tab layout holds its own marker image and text under the same ids, so they are
		// looked up inside each tab.
		mtvGet_img   = (ImageView) mtvGet.findViewById(R.id.this_is_selected) ;
		mtvSend_img  = (ImageView) mtvSend.findViewById(R.id.this_is_selected) ;
		mtvGetSend_img = (ImageView) mtvGetSend.findViewById(R.id.this_is_selected);
		mtvGet_txt  = (TextView)mtvGet.findViewById(R.id.text);
		mtvSend_txt = (TextView) mtvSend.findViewById(R.id.text);
		mtvGetSend_txt = (TextView) mtvGetSend.findViewById(R.id.text);
		mListview = (ListView) view.findViewById(R.id.listView1);
		mNewCheck = (CheckBox) view.findViewById(R.id.checkBox1);
		TextView  chkText=(TextView) view.findViewById(R.id.info_get_send_txt);
		chkText.setOnClickListener(this);
		adapter = new InfoGetSendAdapter(getActivity(), Alllist);
		adapter.UIType = UIType;
		adapter.setDataSetChangedListener(mListener);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ClickContent = (Map<String, String>) arg1.getTag();
				mSelectIndex = arg2;
				adapter.SelectIndex = mSelectIndex;
				adapter.notifyDataSetChanged();
				mListview.performLongClick();
			}
		});
		mListview.setOnItemLongClickListener(itemLongClick);
		registerForContextMenu(mListview);
		mNewCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				NewCheck_State = isChecked;
				if (isChecked) {
					adapter.getFilter().filter("1");
				} else {
					adapter.getFilter().filter("0");
				}
			}
		});
	}

	/**
	 * Pushes the current UIType to the adapter and the tabs; it runs in onStart, after iniView has
	 * created them.
	 */
	private void iniData() {
		adapter.UIType = UIType;
		changeTopMenu();
	}
    //设置重要之信息
	private void SetImportantMsg(final String InfoNo) {
		// The request runs off the main thread. MainHandler closes the wait dialog shown after the
		// start; it receives UPDATE_IMPSTATE with the reply text on success, or UPDATE_ERROR with
		// the exception type on failure.
		Thread t = new Thread() {
			
			@Override
			public void run() {
				Message msg = new Message();				
				String mUserMark =  myApplication.getUserMarkNo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("InfoNo", InfoNo);
				param.put("ImportantState", "1");
				HttpTools ht = new HttpTools(myApplication, "SetInfoImportantState",
						param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					msg.what = UPDATE_IMPSTATE;
					msg.obj = res.getResultStr();
				} else {
					msg.what = UPDATE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(getActivity(), "", false,false);
	}

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI: {
				if(IsActive){
					getData();
					adapter.setParentInfo(parents);
					if (mNewCheck.isChecked()) {
						adapter.getFilter().filter("1");
					} else {
						adapter.getFilter().filter("0");
					}
				}
				break;
			} case UPDATE_IMPSTATE: {
				UIHelper.cancelCustomWaitDialog();
				// A reply of "1" counts as success; any other text is reported as failure.
				if (msg.obj.toString().equals("1")) {
					UIHelper.showCustomTost(
							getActivity(),
							1, "设置成功",
							0);
				} else {
					UIHelper.showCustomTost(
							getActivity(),
							2, "设置失败",
							0);
				}
				break;
			} case UPDATE_ERROR: {
				if (msg.obj != null) {
					UIHelper.showConnetionErrorTost(getActivity(),
							(ExceptionType) msg.obj);
				}
				break;
			}
			}
			UIHelper.cancelCustomWaitDialog();
		}
	}
	//显示关联消息
	private void toMoreInfo() {
		Intent intentEx = new Intent(getActivity(),
				MoreMessageActivity.class);
		intentEx.putExtra("InfoNo", ClickContent.get("InfoNo"));
		startActivity(intentEx);
	}
	/**
	 * Called by the adapter after each filter pass.
	 */
	InfoGetSendAdapter.DataSetChangedListener mListener = new InfoGetSendAdapter.DataSetChangedListener() {

		@Override
		public void afterFilterChanged() {
			// 滚动到最后一个Item
			mListview.setSelection(mListview.getBottom());
			if (mListview.getLastVisiblePosition() < mListview.getBottom()) {
				mListview.getLastVisiblePosition();
				mListview.setSelection(mListview.getBottom());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_all_turnback_btn:
			RelativeLayout returnbtn = (RelativeLayout) getActivity().findViewById(R.id.msg_main_return_rel);
			returnbtn.performClick();
			break;
		case R.id.info_get_send_txt:
			mNewCheck.setChecked(!NewCheck_State);
			break;
		case R.id.main_button_get_msg:
			if (UIType != "1") {
				UIType = "1";
				adapter.UIType = UIType;
				if (mNewCheck.isChecked()) {
					adapter.getFilter().filter("1");
				} else {
					adapter.getFilter().filter("0");
				}
				changeTopMenu();
			}
			break;
		case R.id.main_button_send_msg:
			if (UIType != "2") {
				UIType = "2";
				adapter.UIType = UIType;
				if (mNewCheck.isChecked()) {
					adapter.getFilter().filter("1");
				} else {
					adapter.getFilter().filter("0");
				}
				changeTopMenu();
			}
			break;
		case R.id.main_button_get_send:
			if (UIType != "3") {
				UIType = "3";
				adapter.UIType = UIType;
				if (mNewCheck.isChecked()) {
					adapter.getFilter().filter("1");
				} else {
					adapter.getFilter().filter("0");
				}
				changeTopMenu();
			}
			break;
		}
	}

	/**
	 * Shows the marker under the tab for UIType and gives that tab's text one colour and the other
	 * two another; any value other than "1" or "2" selects the third tab.
	 */
	private void changeTopMenu() {
		if (UIType.equalsIgnoreCase("1")) {
			mtvGet_img.setVisibility(View.VISIBLE);
			mtvSend_img.setVisibility(View.GONE);
			mtvGetSend_img.setVisibility(View.GONE);
			
			mtvGet_txt.setTextColor(0xff666666);
			mtvSend_txt.setTextColor(0xff8D9FAB);
			mtvGetSend_txt.setTextColor(0xff8D9FAB);
		} else if (UIType.equalsIgnoreCase("2")) {
			mtvGet_img.setVisibility(View.GONE);
			mtvSend_img.setVisibility(View.VISIBLE);
			mtvGetSend_img.setVisibility(View.GONE);
			
			mtvGet_txt.setTextColor(0xff8D9FAB);
			mtvSend_txt.setTextColor(0xff666666);
			mtvGetSend_txt.setTextColor(0xff8D9FAB);
		} else {
			mtvGet_img.setVisibility(View.GONE);
			mtvSend_img.setVisibility(View.GONE);
			mtvGetSend_img.setVisibility(View.VISIBLE);
			
			mtvGet_txt.setTextColor(0xff8D9FAB);
			mtvSend_txt.setTextColor(0xff8D9FAB);
			mtvGetSend_txt.setTextColor(0xff666666);
			
		}
	}
	
	/**
	 * Same switch as a tab click but without the same-tab check. It needs onCreateView to have
	 * run, since it uses adapter, mNewCheck and the tab views.
	 */
	public void SetShowType(String aType) {
		UIType = aType;
		adapter.UIType = UIType;
		if (mNewCheck.isChecked()) {
			adapter.getFilter().filter("1");
		} else {
			adapter.getFilter().filter("0");
		}
		changeTopMenu();
	}

}
