/*
 * Lets the user pick message recipients from an employee list fetched from the server, then either
 * returns the chosen numbers and names to the caller or opens InfoSend with them. onCreate reads
 * the caller's extras and any shared image streams, and blocks on two fetch threads when the
 * cached list or the recent numbers are missing. getData then splits the parsed rows into all,
 * common and recent lists. One adapter shows one list at a time, with nowType recording which one
 * and oldType the list to return to when typed filtering ends. Group lists arrive through mHandler
 * from background threads, and mSelList is shared with the adapter so row taps and the OK button
 * see one selection.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.linkman.adapter.LinkmanGroupingAdapter;
import com.daldedex.oa.linkman.entity.LinkManCls;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoSelectManListAdapter;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSelect_Man extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * Rows whose F4 flag is True; these are the same map objects held in mAlllist, shown under the
	 * common button.
	 */
	private List<Map<String, String>> mComlist = new ArrayList<Map<String, String>>();
	/**
	 * Every parsed row except the signed-in user's; the recent, group, department and typed
	 * filters all draw from it.
	 */
	private List<Map<String, String>> mAlllist = new ArrayList<Map<String, String>>();
	/**
	 * At most 10 rows matched from NearManNosArr, in that array's order.
	 */
	private List<Map<String, String>> mReclist = new ArrayList<Map<String, String>>();
	private InfoSelectManListAdapter mComadapter = null;
	private RelativeLayout mOK_bt;
	private RelativeLayout mCancel_bt;
	private ListView ManList_vl;
	/**
	 * Decoded JSON of all employees, kept in a static field so later instances in the same process
	 * skip the download; set back to the empty literal when the fetch fails or the server sends
	 * null.
	 */
	private static String mManList = "";
	private String mText;
	/**
	 * NearManNos is a comma list of recent employee numbers; DeptNms holds the department names
	 * last returned by TreeActivity.
	 */
	private String NearManNos,DeptNms,InfoClsNo;
	private String[] NearManNosArr;
	private InfoApplication ia;
	/**
	 * Selected employee numbers; the adapter holds this same set, so a toggle shows on the next
	 * redraw. A HashSet keeps each number once but in no fixed order.
	 */
	private HashSet<String> mSelList = new HashSet<String>();
	private PopupWindow pw;
	private String SelDeptNms;
	private boolean isNew = true;
	/**
	 * Department filter last applied, kept so clearing the typed filter can apply it again; empty
	 * means no department filter.
	 */
	private String keyWord = "";
	private boolean isMain = false;
	private String infoText = "";
	/**
	 * List on screen: 0 all, 1 common, 2 recent, 3 department, 4 group, 5 typed filter.
	 */
	private int nowType = 0;
	/**
	 * Written by both the group-type and group-member threads, each reading it right after
	 * assigning it.
	 */
	private DataSet dataSet = null;
	private Handler mHandler = null;
	private List<LinkManCls> grouplist = new ArrayList<LinkManCls>();
	private ListView groupLv = null;
	private LinkmanGroupingAdapter gpAdapter = null;
	private LinearLayout grouplin = null;
	private List<Map<String, String>> mGrouplist = new ArrayList<Map<String, String>>();
	private RelativeLayout recentlyBtn;
	private RelativeLayout detpBtn;
	private RelativeLayout commonBtn;
	/**
	 * List shown before typing began, restored when the filter box becomes empty; it is never set
	 * to 5.
	 */
	private int oldType = 0;
	private String mOldSelect; 
	private EditText EdtFilter;
	/**
	 * Request code for TreeActivity; onActivityResult checks only the result code, not this value.
	 */
	private final byte QUERY_DEPT = 1;
	private RelativeLayout btChangeList;

	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_select__man);
		ctx = this;
		ia = (InfoApplication) getApplication();
		iniView();

		Intent FIntent = this.getIntent();
		mOldSelect = FIntent.getStringExtra("OldSelect");
		// Defaults to empty so the later split never runs on null.
		if (mOldSelect == null){
			mOldSelect = "";
		}
		isNew = FIntent.getBooleanExtra("IsNew", true);
		NearManNos = FIntent.getStringExtra("NearManNos");
		if (NearManNos == null)
			NearManNos = "";
		isMain = FIntent.getBooleanExtra("FromMainView", false);
		InfoClsNo = FIntent.getStringExtra("InfoClsNo");
	    String action = FIntent.getAction();
	    String type = FIntent.getType();
	    List<Uri> receivedUriList = null;;

	    // A single shared item of any MIME type is taken from EXTRA_STREAM; several items are
	    // taken only for image types, otherwise no attachments are built.
	    if (Intent.ACTION_SEND.equals(action) && type != null) {	          
	      receivedUriList = new ArrayList<Uri>();
	      Uri receivedUri = FIntent.getParcelableExtra(Intent.EXTRA_STREAM);	 
	      if (receivedUri != null)
	        receivedUriList.add(receivedUri);	      
	    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
	      if (type.startsWith("image/")) {	         
	    	  	      		  
	        receivedUriList = FIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	      }	     
	    } 
	    
	    // mAdjuncts stays null unless the intent carried streams.
	    if (receivedUriList != null) {
	    		mAdjuncts = new ArrayList<ImageAdjunct>();
	        for (Uri u:receivedUriList) {        	        	
		        String path=u.getPath();
		        
			String[] proj = {MediaStore.Images.ImageColumns.DATA};
		        // Resolves a content Uri to a file path through the DATA column; when no cursor is
		        // returned, or it lacks the column or a row, the Uri's own path is kept.
		        Cursor actualimagecursor = managedQuery(u,proj,null,null,null);
		        String img_path = path;
		        if(actualimagecursor != null)
		        {
		          int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		          if (actual_image_column_index >= 0 && actualimagecursor.moveToFirst())
		            img_path = actualimagecursor.getString(actual_image_column_index);		        
		        }
		        // Files that resolve inside this app's own data directory, or cannot be resolved,
		        // are dropped; only outside files become attachments.
		        if (img_path == null || isInsideAppData(img_path)) {
		          continue;
		        }

		        ImageAdjunct adjunct = new ImageAdjunct();
		        adjunct.setFilePath(img_path);
		        // The name is the text after the last slash; with no slash, lastIndexOf gives -1
		        // and the whole path is used.
		        adjunct.setFileName(img_path.substring(img_path.lastIndexOf("/")+1));
		        mAdjuncts.add(adjunct);	  
	       }
	    }	    
	    infoText = FIntent.getStringExtra("InfoText");

		// Both fetches join their threads, so onCreate waits on the network; mText must be read
		// after the first fetch and NearManNosArr split after the second.
		if (mManList == "") {
			Thread_GetmManList();
		}
		mText = mManList;
		if (NearManNos.equals("")) {
			Thread_GetnManList();
		}
		// An empty string splits into one empty element rather than none.
		NearManNosArr = NearManNos.split(",");

		// Seeds the selection from the caller's comma list with spaces trimmed, e.g. "12, 34"
		// gives {12, 34}.
		if (!mOldSelect.equalsIgnoreCase("")) {
			String[] aa = mOldSelect.split(",");
			for (int i = 0; i < aa.length; i++) {
				mSelList.add(aa[i].trim());
			}
		}
		// Runs on a background thread and is not joined; grouplist stays empty until it finishes
		// (and for good if it fails), so a list-switch popup opened before shows no groups.
		getGroupingList();
		getData();
		// Picks the first non-empty of recent, common and all; e.g. no recent rows but 5 common
		// ones shows the common list with nowType 1 and adapter type -1, while only the all list
		// gets type 0.
		List<Map<String, String>> tmplist = mReclist;		
		nowType = 2;
		int atype = -1;
		if(tmplist.size() == 0 ) {
			if (mComlist.size() == 0 ) {
				tmplist = mAlllist;
				atype = 0;
				nowType = 0; 
			} else {
				tmplist = mComlist;
				nowType = 1; 
			}
		}
		// The adapter receives the same selection set, so SelectMan's changes appear in its rows.
		mComadapter = new InfoSelectManListAdapter(this, tmplist);
		mComadapter.type = atype;
		mComadapter.mSelectList = mSelList;
		ManList_vl.setAdapter(mComadapter);
		ManList_vl.setOnItemClickListener(this);

		UIHelper.cancelCustomWaitDialog();

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		SelectMan(arg2, mComadapter);
	}

	/**
	 * Compares canonical paths, so symlinks and ".." segments are resolved first. Appending the
	 * separator keeps a sibling such as /data/data/app2 from counting as inside /data/data/app. An
	 * IOException counts as inside, which makes onCreate skip that file.
	 */
	private boolean isInsideAppData(String path) {
		try {
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(base) || target.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Binds the buttons and filter box and builds mHandler here on the UI thread, so messages from
	 * the fetch threads are handled on that thread.
	 */
	private void iniView() {
		mOK_bt = (RelativeLayout) this.findViewById(R.id.Select_bt);
		mCancel_bt = (RelativeLayout) this.findViewById(R.id.Cancel_bt);
		ManList_vl = (ListView) this.findViewById(R.id.ManList_vl);
		btChangeList = (RelativeLayout) findViewById(R.id.msg_sel_man_change_rel);
		mOK_bt.setOnClickListener(this);
		mCancel_bt.setOnClickListener(this);
		btChangeList.setOnClickListener(this);
		EdtFilter = (EditText) this.findViewById(R.id.filter_man_edit);
		MyTextWatcher  myTextWatcher = new MyTextWatcher();
		EdtFilter.addTextChangedListener(myTextWatcher);

		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mid = msg.what;
				switch (mid) {
					// -1 carries the ExceptionType of a failed request and 4 means mGrouplist was
					// refilled; any other code, such as the 0 sent after group types load, only
					// closes the wait dialog.
					case -1:			
						UIHelper.showConnetionErrorTost(ctx,(ExceptionType)msg.obj);
						break;
					case 4 :
						nowType = 4;
						mComadapter.type = -1;
						mComadapter.setListValue(mGrouplist);
						break;
				}  
				UIHelper.cancelCustomWaitDialog();
			}

		};

	}

	/**
	 * Runs GetmManList on a new thread and joins it, so the caller waits for the download; an
	 * interrupt ends the wait but not the download.
	 */
	public void Thread_GetmManList() {

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				GetmManList();

			}
		});
		t1.start();
		try {
			t1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same blocking pattern as Thread_GetmManList, for the recent-contact numbers.
	 */
	public void Thread_GetnManList() {

		Thread t1 = new Thread(new Runnable() {
			public void run() {
				GetmNearManInfo();

			}
		});
		t1.start();
		try {
			t1.join();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("NewApi")
	public void GetmManList() {
		HttpURLConnection conn2 = null;
		try {
			InfoApplication myApplication = (InfoApplication) getApplication();
			URL u2 = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetAllManList?"
					+ "UserMark=" + ia.getUserMarkNo());
			conn2 = (HttpURLConnection) u2.openConnection();
			BufferedReader br2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
			mManList = br2.readLine();
			byte[] data = Base64.decode(mManList, Base64.DEFAULT);
			mManList = ZipHelper.unZipByteToString(data);
			if (mManList.equalsIgnoreCase("null")) {
				mManList = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mManList = "";
		} finally {
			// conn2 stays null if the URL or openConnection throws, so it is only disconnected
			// when set.
			if (conn2 != null) {
				conn2.disconnect();
			}
		}

		return;

	}

	@SuppressLint("NewApi")
	private void getData() {
		InfoApplication myApplication = (InfoApplication) getApplication();
		Map<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jo = new JSONObject(mText);
			JSONArray ja = jo.getJSONArray("TABLE");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jr = ja.getJSONObject(i);
				String EmpNo = jr.getString("F0");
				String EmpCode = jr.getString("F1");
				String EmpNm = jr.getString("F2");
				byte[] b3 = Base64.decode(EmpNm, Base64.DEFAULT);
				String EmpNm1 = new String(b3);
				String DeptNm = jr.getString("F3");
				byte[] b4 = Base64.decode(DeptNm, Base64.DEFAULT);
				String DeptNm1 = new String(b4);
				String IfReleva = jr.getString("F4");// 是否相关
				String NoPath = jr.getString("F5");// 路径
				if (DeptNm1.equalsIgnoreCase("null"))
					DeptNm1 = "";
				// Skips the signed-in user, so nobody can pick themselves.
				if (!(myApplication.getUserCode()).equalsIgnoreCase(EmpNo) && !(EmpNo).equals(myApplication.getUserCode())) {
					map = new HashMap<String, String>();
					map.put("EmpNo", EmpNo);
					map.put("EmpCode", EmpCode);
					map.put("EmpNm", EmpNm1);
					map.put("DeptNm", DeptNm1);
					map.put("NoPath", NoPath);
					mAlllist.add(map);
					// The same map object goes into both lists, so there is one row per employee.
					if (IfReleva.equalsIgnoreCase("True")) {
						mComlist.add(map);
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Each recent number is matched to its first row in mAlllist ignoring case, skipping the
		// user's own number and numbers with no row; e.g. numbers 5,9,5 with rows for 5 and 9
		// yield three entries, as repeats are kept.
		Map<String, String> amap;
		String aEmpNo;
		int aCount;
		aCount = 0;
		for (int i = 0; i <= NearManNosArr.length - 1; i++) {
			aEmpNo = NearManNosArr[i].toString();
			if (!myApplication.getUserCode().equalsIgnoreCase(aEmpNo)) {
				for (int j = 0; j < mAlllist.size(); j++) {
					amap = mAlllist.get(j);
					if (amap.get("EmpNo").equalsIgnoreCase(aEmpNo)) {
						mReclist.add(amap);
						aCount++;
						break;
					}
				}
			}
			// Stops once 10 rows have matched, even if more numbers remain.
			if (aCount >= 10)
				break;
		}
	}

	/**
	 * Toggles the tapped row: add returns false when the number is already selected, and it is
	 * then removed. The row is read from the adapter passed in, so position refers to the list
	 * shown at that moment.
	 */
	public void SelectMan(int position, InfoSelectManListAdapter adapter) {

		String EmpNo = ((Map<String, String>) adapter.getItem(position)).get("EmpNo");
		if (!mSelList.add(EmpNo)) {
			mSelList.remove(EmpNo);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.Select_bt:
				// With nothing selected a toast is shown and the activity stays open.
				if (mSelList.size() == 0) {
					Toast.makeText(this, "请勾选联系人！",Toast.LENGTH_LONG).show();
					break; 
				}
				// Set text such as "[12, 34]" becomes "12,34"; the order follows the set, not the
				// screen.
				String ManList = mSelList.toString().replace("[", "").replace("]","");
				ManList = ManList.replace(" ", "");
				Intent data = new Intent();
				data.putExtra("EmpNos", ManList);
				int aItemCount,i;
				String EmpNo,EmpNm;
				Map<String, String> map;
				aItemCount = mAlllist.size();
				// Commas on both sides make the match whole-number only: in ",112,13," a search
				// for ",12," finds nothing. Names come out in mAlllist order.
				String TempManList = "," + ManList + ",";
				String EmpNms = new String("");
				for (i = 0; i <= aItemCount - 1; i++) {
					map = mAlllist.get(i);
					EmpNo = map.get("EmpNo");
					if (TempManList.indexOf("," + EmpNo + ",") >= 0) {
						EmpNm = map.get("EmpNm");
						if (EmpNms.equalsIgnoreCase("")) {
							EmpNms = EmpNm;
						} else {
							EmpNms = EmpNms + "," + EmpNm;
						}
					}
				}
				data.putExtra("EmpNms", EmpNms);

				// A new message opens InfoSend with the selection plus everything received in
				// onCreate, attachments included (null when none were shared); otherwise result
				// code 1 returns the data to the caller.
				if (isNew) {					
					data.putExtra("UserMark", ia.getUserMarkNo());
					data.putExtra("OldSelect", mOldSelect);
					data.putExtra("ManNo", ia.getUserCode());
					data.putExtra("ManNm", ia.getUserName());
					data.putExtra("NearManNos", NearManNos);
					data.putExtra("FromMainView", isMain);
					data.putExtra("InfoText", infoText);							
				    data.putExtra("android.intent.extra.STREAM_daldedex", (Serializable)mAdjuncts);							  
					data.putExtra("InfoClsNo",InfoClsNo);
					data.setClass(this, InfoSend.class);
					this.startActivity(data);

				} else {
					setResult(1, data);
				}
				this.finish();
				break;
			case R.id.Cancel_bt:
				// Result code 2 with no data tells the caller nothing was chosen.
				setResult(2, null);
				this.finish();
				break;
			case R.id.msg_sel_man_change_rel:
				this.showAddSelView(this.btChangeList);
				break;
			case R.id.msg_common_btn:
				// Each popup button dismisses the popup before switching the list.
				pw.dismiss();
				mComadapter.type = -1;
				mComadapter.setListValue(mComlist);
				nowType = 1;
				break;
			case R.id.msg_dept_btn:
				pw.dismiss();
				// Passes the previous department choice, which is null before the first one.
				Intent intentEx = new Intent(this,TreeActivity.class);
				intentEx.putExtra("UserMark", ia.getUserMarkNo());
				intentEx.putExtra("DeptNo", SelDeptNms);
				intentEx.putExtra("DeptNm", DeptNms);
				startActivityForResult(intentEx,QUERY_DEPT);
				break;
			case R.id.msg_recently_btn:
				pw.dismiss();
				mComadapter.type = -1;
				mComadapter.setListValue(mReclist);
				nowType = 2;
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int ResultCode,Intent data){
		super.onActivityResult(requestCode, ResultCode, data);
		if(ResultCode == 1) {
			SelDeptNms = data.getStringExtra("DeptNos");
			DeptNms = data.getStringExtra("DeptNms");
			mComadapter.type = -1;
			if(DeptNms.equalsIgnoreCase("") || DeptNms.equals("全部部门")){
				keyWord = "";
				mComadapter.setListValue(mAlllist);
			}else{
				keyWord = SelDeptNms + "#*$&#";
				mComadapter.setFilterList(mAlllist);		   
				mComadapter.getFilter().filter(keyWord);
			}

			nowType = 3;
		}
	}

	/**
	 * The popup and its buttons are built on the first call only and reused, so the group section
	 * depends on grouplist at that moment: with no groups loaded yet it is hidden and stays
	 * hidden. The marker in the current list's button is then shown and the others hidden.
	 */
	private void showAddSelView(View button) {
		View view ;
		if(null == pw){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.msg_sel_send_man_pw, null);
			pw = new PopupWindow(view,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			commonBtn = (RelativeLayout) view.findViewById(R.id.msg_common_btn);
			commonBtn.setOnClickListener(this);
			recentlyBtn = (RelativeLayout) view.findViewById(R.id.msg_recently_btn);
			recentlyBtn.setOnClickListener(this);
			detpBtn = (RelativeLayout) view.findViewById(R.id.msg_dept_btn);
			detpBtn.setOnClickListener(this);

			if(grouplist.size() != 0 ) {

				groupLv = (ListView) view.findViewById(R.id.msg_group_lv);
				gpAdapter = new LinkmanGroupingAdapter(this,grouplist);
				groupLv.setAdapter(gpAdapter);
				groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						pw.dismiss();
						// Row views carry their position and LinkManCls as tags; the member query
						// runs in the background and the list switches when message 4 arrives.
						int pos = Integer.parseInt(arg1.getTag(R.id.data_pos).toString());
						LinkManCls lms = (LinkManCls)arg1.getTag(R.id.data_object);
						doSreachGroupMan(lms.getNo());
						gpAdapter.setCurrPos(pos);
					}
				});
				LinearLayout.LayoutParams rel = (LinearLayout.LayoutParams) groupLv.getLayoutParams();
				rel.width = LinearLayout.LayoutParams.MATCH_PARENT;
				// The height set in the layout serves as one row's height, e.g. 48 px with 3
				// groups gives 144 px.
				rel.height = rel.height*grouplist.size();
				groupLv.setLayoutParams(rel);
			}
			else {
				grouplin = (LinearLayout)view.findViewById(R.id.msg_group);

				grouplin.setVisibility(View.GONE);
			}
		} else {
			view = pw.getContentView();
		}

		// The group highlight is reset for common, recent and department; with no groups gpAdapter
		// was never created, hence the size checks.
		if (nowType == 1) {
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			if(grouplist.size() != 0 ) {
				gpAdapter.setCurrPos(-1);
			}
		}
		if (nowType == 2) {
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			if(grouplist.size() != 0 ) {
				gpAdapter.setCurrPos(-1);
			}
		}
		if (nowType == 3) {
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			if(grouplist.size() != 0 ) {
				gpAdapter.setCurrPos(-1);
			}
		} 	    
		if (nowType == 0) {
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		} 
		if(nowType == 4) {
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		} 
		// While typing, markers are cleared only if typing began from a group list; otherwise
		// those from the last opening remain.
		if(nowType == 5 && oldType == 4) {
			detpBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background drawable is set so touches outside the popup dismiss it on platform
		// versions that need one.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Drops the popup 1 dp below the button.
		int h = UIHelper.dip2px(this, 1);
		pw.showAsDropDown(button,0,h);
	}

	@SuppressLint("NewApi")
	public void GetmNearManInfo() {
		HttpURLConnection conn2 = null;
		try {
			InfoApplication myApplication = (InfoApplication) getApplication();
			URL u2 = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetManNewInfo?"
					+ "UserMark=" + ia.getUserMarkNo() + "&MaxCount=20&MinInfoNo=0");
			conn2 = (HttpURLConnection) u2.openConnection();
			BufferedReader br2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));
			byte[] data = Base64.decode(br2.readLine(), Base64.DEFAULT);
			String mNearManInfo = ZipHelper.unZipByteToString(data);

			NearManNos = "";
			if (!mNearManInfo.equalsIgnoreCase("null")) {
				JSONObject jo;
				try {
					jo = new JSONObject(mNearManInfo);
					JSONArray ja = jo.getJSONArray("TABLE");
					for (int i = 0; i <= ja.length() - 1; i++) {
						JSONObject jr = ja.getJSONObject(i);
						if (i == 0) {
							String NearManCount = jr.getString("F4");
						}
						String ManNo = jr.getString("F0");
						if (NearManNos.equalsIgnoreCase("")) {
							NearManNos = ManNo;
						} else {
							NearManNos = NearManNos + "," + ManNo;
						}
						if (i > 10)
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn2 != null) {
				conn2.disconnect();
			}
		}
		return;
	}
	/**
	 * Images received through a share intent; null when the activity was not started by one.
	 */
	private List<ImageAdjunct> mAdjuncts = null;
	/**
	 * Loads group types on a background thread. A message is always sent: code 0 after success,
	 * which only closes the wait dialog, or -1 with the error type.
	 */
	private void getGroupingList() {
		Thread t = new Thread(){
			public void run() {

				Message msg = new Message();

				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia,"GetAddressbookTypeList",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()) {
					dataSet = res.getResultDs();
					fillGroupingList();
				}
				else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Builds a fresh list and swaps the reference instead of clearing the old one; it runs on the
	 * fetch thread while showAddSelView reads grouplist on the UI thread.
	 */
	private void fillGroupingList() {

		grouplist = new ArrayList<LinkManCls>();
		if(dataSet != null){

			for(dataSet.first();!dataSet.eof();dataSet.next()) {

				LinkManCls lms = new LinkManCls(dataSet.getFieldValue("GroupingNo"),
					dataSet.getFieldValue("GroupingName"));
				grouplist.add(lms);

			}
		}
	}


	/**
	 * Maps a group's employee numbers onto rows of mAlllist by first case-insensitive match;
	 * numbers without a row, such as the user's own, are left out. mGrouplist is cleared and
	 * refilled on this thread, then message 4 makes the handler show it.
	 */
	private void doSreachGroupMan(final String groupNo) {
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();

				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("GroupingNo", groupNo);
				HttpTools h = new HttpTools(ia,"GetEmpByTypeNo",param);
				HttpTools.Result res = h.getResult(HttpTools.GetResultType.DataSet);
				if(res.isIsSuccess()) {
					dataSet = res.getResultDs();
					mGrouplist.clear();
					if(dataSet.getRecordCount() != 0 ) {
						for(dataSet.first();!dataSet.eof();dataSet.next()) {
							String aEmpNo = dataSet.getFieldValue("EmpNo");
							for (int i = 0; i < mAlllist.size(); i++) {
								Map<String, String> amap = mAlllist.get(i);
								if (amap.get("EmpNo").equalsIgnoreCase(aEmpNo)) {
									mGrouplist.add(amap);
									break;
								}
							}
						}
					}
					msg.what = 4;
				}
				else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};

		t.start();
	
	}
	/**
	 * Switches between the typed filter and the earlier list. E.g. on the recent list (2), typing
	 * "a" stores oldType 2 and sets 5; more typing keeps oldType 2 since nowType is already 5;
	 * clearing the box shows mReclist again.
	 */
	class MyTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(Editable s)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, 
				int start, int count, int after)
		{
		}

		//监听文本框内容的变化  
		@Override
		public void onTextChanged(CharSequence s, 
				int start, int before, int count)
		{
			if (s.toString().equals("")){
				nowType  = oldType; 
				
				List<Map<String, String>> oldList;

				switch (nowType) {
				case 1:
					oldList = mComlist;
					mComadapter.setListValue(oldList);
					break;
				case 2:
					oldList = mReclist;
					mComadapter.setListValue(oldList);
					break;

				case 3:
					mComadapter.type = -1;
					// Applies the department keyword saved in onActivityResult again, or shows the
					// full list when there is none.
					if (keyWord.equals("")){
						mComadapter.setListValue(mAlllist);
					}else{
						mComadapter.setFilterList(mAlllist);		   
						mComadapter.getFilter().filter(keyWord);			
					} 
					break;
				case 4:
					oldList = mGrouplist;
					mComadapter.setListValue(oldList);
					break;
				default:
					oldList = mAlllist;
					mComadapter.setListValue(oldList);
					break;
				}
			} else{
				if (nowType != 5) {
					oldType = nowType;
				}
				nowType = 5; //手工输入关键字筛选
				// Typed text always filters the whole list, not just the one on screen.
				mComadapter.setFilterList(mAlllist);		   
				mComadapter.getFilter().filter(s);
			}
		}           
	};
	
	
}
