/*
 * Runs the messaging home screen. It fetches the user's own number and two compressed message
 * lists from the server, then shows one InfoGetSendActivity fragment fed with those lists. Server
 * calls run on worker threads and hand off to the UI thread through MainHandler, which builds the
 * recent-contact list and swaps in the fragment. A second thread polls for the newest message
 * numbers about every six seconds while the screen is resumed, and writes them into the shared
 * InfoApplication. Sending goes through two chained screens: InfoSelect_Man picks the recipients,
 * InfoSend writes the message, and a success result refreshes the fragment.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.ColorsUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectColorActivity;
import com.daldedex.oa.main.ui.LocalFileListActivity;
import com.daldedex.oa.main.ui.SystemShareDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.helper.ZipHelper;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoMainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Read by the polling thread and set from onResume and onPause on the UI thread; the thread
	 * fetches only while this is true.
	 */
	private Boolean IsActive = false;
	/**
	 * Set by onResume to end the polling thread's current wait early; the thread clears it when it
	 * sees it.
	 */
	private Boolean ReStart = false;
	/**
	 * MainHandler codes: UPDATE_UI opens the received view (UIType 1) and ALL_UI opens the
	 * combined view (UIType 3).
	 */
	private static final int UPDATE_UI = 0x0001;
	private static final int ALL_UI = 0x0003;
	/**
	 * Taken from the FromInfoSend extra; it chooses which of the two codes GetInitInfomait posts.
	 */
	private Boolean FromSend = false;

	// 选中列表发送消息至人
	private String SelectManNO;// 人员NO
	private String SelectManNm;// 人员名称

	/**
	 * Static, so these survive the activity being recreated and are shared by every instance.
	 * NearManNos is a comma list of at most 12 contact numbers; the other two hold the unzipped
	 * text from the server.
	 */
	private static String NearManNos = "";
	private static String mAllManInfo = "";
	private static String mNearManInfo = "";

	/**
	 * Created along with the activity on the UI thread, so messages posted from the worker threads
	 * are handled there.
	 */
	private Handler mHandler = new MainHandler();
	/**
	 * The only fragment put into main_content; the first onLinearDo creates it and later calls
	 * reuse it.
	 */
	private InfoGetSendActivity iga_1 = null;
	private InfoGetSendActivity iga_2 = null;
	private InfoGetSendActivity iga_3 = null;

	/**
	 * Colour list handed to SelectColorActivity; filled from ColorsUtil on first use.
	 */
	private int[] cols;// 背景颜色
	private LinearLayout footLin;
	private RelativeLayout mainViewRel;
	/**
	 * Last bottom button chosen: 1 received, 2 sent, 3 both.
	 */
	private int nowType = 1;

	// 按钮
	private RelativeLayout sendNewMsgBtn;// 发信息按钮
	private RelativeLayout menuBtn;// 菜单按钮
	private RelativeLayout returnBtn;// 返回按钮

	private PopupWindow pw;
	/**
	 * Set in onDestroy; volatile so the polling thread sees the change.
	 */
	private volatile boolean mPollStopped = false;

	/**
	 * CODE_SEND_MSG tags the recipient picker's result, and CODE_SEND_END_MSG tags the result of
	 * the send screen opened after it.
	 */
	private int CODE_SEND_MSG=999;
	private int CODE_SEND_END_MSG=998;
	private InfoApplication myApplication;
	/**
	 * From the IsShare extra; when true, leaving calls SystemShareDialog.openApp for
	 * com.valbenor.oa before finishing.
	 */
	private boolean mIsShare;

	View.OnClickListener turnbackbenClick = new turnbackbenClick();
	
	/**
	 * Splits the first reply line on commas: "57,3" gives mInfoNoNew "57" and mGetInfoNoNew "3",
	 * while "57" alone sets the second to "0". Any failure, including a reply with no line, is
	 * printed and leaves both values as they were.
	 */
	public void RemoteInfoNo() {
		HttpURLConnection conn = null;
		try {
			String mUserMark = myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GN?" + "U=" + mUserMark + "&M=-1");
			conn = (HttpURLConnection) u.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String[] InfoArr = br.readLine().split(",");

			String A = InfoArr[0];
			String B = "0";
			if (InfoArr.length > 1) {
				B = InfoArr[1];
			}

			myApplication.mInfoNoNew = A;
			myApplication.mGetInfoNoNew = B;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Each call starts one more thread. It stops after onDestroy sets mPollStopped, at most one
	 * wait (about six seconds) or one fetch later.
	 */
	public void Thread_RemoteInfoNo() {
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				// The loop runs until this activity is destroyed. Each onCreate starts its own
				// thread.
				while(!mPollStopped){
					try {
						if (IsActive) {
							RemoteInfoNo();
						}
						// 约每6秒轮询一次，ReStart 时提前刷新
						for (int i = 120; i > 0; i--) {
							if (ReStart) {
								ReStart = false;
								break;
							}
							Thread.sleep(50);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
				}
			}
		});
		t1.start();
	}
	
	/**
	 * Stores the first reply line with setUserCode as the login number; on failure the stored code
	 * is left unchanged.
	 */
	public void GetSelfNo() {
		HttpURLConnection conn = null;
		try {
			String mUserMark = myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetSelfNo?" + "UserMark=" + mUserMark);
			conn = (HttpURLConnection) u.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String LoginNo = br.readLine();
			myApplication.setUserCode(LoginNo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressLint("NewApi")
	public void GetmAllManInfo() {
		HttpURLConnection conn = null;
		try {
			String mUserMark = myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetAllNewSortText?" + "UserMark=" + mUserMark
					+ "&MaxCount=50" + "&MinInfoNo=0");
			conn = (HttpURLConnection) u.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			mAllManInfo = br.readLine();
			byte[] data = Base64.decode(mAllManInfo, Base64.DEFAULT);
			mAllManInfo = ZipHelper.unZipByteToString(data);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressLint("NewApi")
	public void GetmNearManInfo() {
		HttpURLConnection conn = null;
		try {
			String mUserMark = myApplication.getUserMarkNo();
			URL u = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/GetManNewInfo?" + "UserMark=" + mUserMark
					+ "&MaxCount=100" + "&MinInfoNo=0");
			conn = (HttpURLConnection) u.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			mNearManInfo = br.readLine();
			byte[] data = Base64.decode(mNearManInfo, Base64.DEFAULT);
			mNearManInfo = ZipHelper.unZipByteToString(data);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Runs on a worker thread, so the fetches finish before a message is posted and the handler
	 * always sees the downloaded text. The zero delay only queues the message on the UI thread.
	 */
	public void GetInitInfomait() {
		// Reference comparison, not equals. It only matches while mAllManInfo still holds the
		// initial literal. Once a download assigns any string, even an empty one, the three
		// fetches are skipped for later activity instances, because these fields are static,
		// until iniView finds no message loaded (a new login) and resets it.
		if (mAllManInfo == "") {
			GetSelfNo();
			GetmAllManInfo();
			GetmNearManInfo();
		}

		if (FromSend == false) {
			mHandler.sendEmptyMessageDelayed(UPDATE_UI, 0);
		} else {
			mHandler.sendEmptyMessageDelayed(ALL_UI, 0);
		}
	}

	public void Thread_GetInitInfomait() {
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				GetInitInfomait();
			}
		});
		t1.start();
	}

	/**
	 * Joins the F0 values of the rows under TABLE with commas: rows with F0 5, 8 and 9 give
	 * "5,8,9". It returns as soon as the row at index 11 is added, so it holds at most 12 numbers.
	 * A parse error returns whatever was gathered before it.
	 */
	private String GetNearManNoList(String mText) {
		String aManNos = "";
		// The server sends the literal text "null" when there are no rows. A null mText is
		// skipped as well, because only JSONException is caught below.
		if (mText != null && !mText.equalsIgnoreCase("null")) {
			try {
				JSONObject obj = new JSONObject(mText);
				JSONArray ja = obj.getJSONArray("TABLE");

				for (int i = 0; i <= ja.length() - 1; i++) {
					JSONObject jr = ja.getJSONObject(i);

					if (i == 0) {
						String newInfo = jr.getString("F4");
						InfoApplication myapp = (InfoApplication) getApplication();
					}

					String ManNo = jr.getString("F0");
					if (aManNos.equalsIgnoreCase("")) {
						aManNos = ManNo;
					} else {
						aManNos = aManNos + "," + ManNo;
					}

					if (i > 10) {
						return aManNos;
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return aManNos;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (InfoApplication) getApplication();
		setContentView(R.layout.activity_infomain);

		Intent FIntent = this.getIntent();
		FromSend = FIntent.getBooleanExtra("FromInfoSend", false);
		mIsShare = FIntent.getBooleanExtra("IsShare", false);

		// iniView must run first. It finds the views that iniBackground colours, and it may reset
		// mAllManInfo, which decides whether GetInitInfomait downloads again.
		iniView();
		// MainHandler closes this dialog once the first load is shown.
		UIHelper.showCustomWaitDialog(this, "", true, false);
		iniBackground();
		Thread_GetInitInfomait();
		Thread_RemoteInfoNo();

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the polling thread fetch again and skip the rest of its current wait, so the counts
		// refresh right after the screen returns.
		IsActive = true;
		ReStart = true;
		iniBackground();// 更新界面

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops fetches while the screen is hidden; the thread keeps looping and sleeping.
		IsActive = false;
	}

	@Override
	protected void onDestroy() {
		mPollStopped = true;
		super.onDestroy();
	}

	private void iniView() {
		sendNewMsgBtn = (RelativeLayout) findViewById(R.id.msg_main_add_rel);
		sendNewMsgBtn.setOnClickListener(this);
		menuBtn = (RelativeLayout) findViewById(R.id.msg_main_more_rel);
		menuBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.msg_main_return_rel);
		returnBtn.setOnClickListener(this);

		mainViewRel = (RelativeLayout) findViewById(R.id.LinearLayout1);
		footLin = (LinearLayout) findViewById(R.id.msg_main_button_Lin);

		// When InfoGetSendActivity holds no messages, this is a fresh start. All shared lists and
		// counters are reset, and mAllManInfo goes back to the literal that triggers a new
		// download.
		if (InfoGetSendActivity.Alllist == null
				|| InfoGetSendActivity.Alllist.size() == 0) {
			InfoAllManActivity.Nearlist = new ArrayList<>();
			InfoAllManActivity.Comlist = new ArrayList<>();
			InfoManActivity.AllInfolist = new HashMap<>();
			InfoGetSendActivity.mInfoNo = "0";
			InfoAllManActivity.mInfoNo = "0";
			mAllManInfo = "";
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.msg_main_more_rel:// 菜单按钮
			showAddSelView(mainViewRel, footLin);
			break;
		case R.id.msg_main_add_rel:// 发消息按钮
			// This dialog is closed when the CODE_SEND_MSG result arrives.
			UIHelper.showCustomWaitDialog(this, "正在加载联系人", false, false);
			SendMessage();
			break;
		case R.id.msg_main_return_rel:// 返回按钮
			// A missing package is only printed; the screen still finishes.
			if(mIsShare){
				try {
					SystemShareDialog.openApp(this, "com.valbenor.oa");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		case R.id.change_bg_btn:// 背景更换小窗口
			// pw is set by now, because these three buttons exist only in the popup built by
			// showAddSelView.
			pw.dismiss();				
			if (cols == null) {
				ColorsUtil c = new ColorsUtil();
				cols = c.chatBgCols;
			}
			final Intent intentBg = new Intent();
			intentBg.setClass(this, SelectColorActivity.class);
			intentBg.putExtra("Colors", cols);
			// The choice comes back under request code 2, with the value in the Color extra.
			this.startActivityForResult(intentBg, 2);
			break;
		case R.id.important_msg:// 重要事件按钮
			pw.dismiss();
			openImportantMsg();
			break;
		case R.id.view_accessory:// 附件
			pw.dismiss();
			openAccessory();

			break;
		default:
			onLinearDo(id);// 底部按键
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 点击背景更换小窗口
		if (requestCode == 2 && data != null) {
			if (resultCode == RESULT_OK) {
				// A positive value is used as a drawable resource id and anything else as an ARGB
				// colour. Colours with full alpha, such as 0xfff7f7f7, are negative ints and so
				// take the colour branch.
				int color=data.getIntExtra("Color", Color.argb(0, 0, 0,255));
				if(color>0){
					mainViewRel.setBackgroundResource(color);
				}else{
					mainViewRel.setBackgroundColor(color);
				}
				
				//记录颜色
				String editorName = "oaMsgBackground";
				SharedPreferences mSharedPreferences = getSharedPreferences(
						"daldedex", 0);
				SharedPreferences.Editor mEditor = mSharedPreferences.edit();
				// The same key is read back by iniBackground on every onResume, which applies the
				// stored value by the same rule.
				mEditor.putInt(editorName, color);
				mEditor.commit();
			}
		}
		//选择发送消息人
		if(requestCode==CODE_SEND_MSG){
			UIHelper.cancelCustomWaitDialog();
			//0-取消,1-确定
			if(data!=null){
				// Result code 1 means confirmed. EmpNos and EmpNms carry the chosen numbers and
				// names, which OpenSendMessage forwards to InfoSend.
				if(resultCode==1){
					SelectManNO = data.getStringExtra("EmpNos"); //获取员工编号
					SelectManNm = data.getStringExtra("EmpNms"); //获取员工姓名
					OpenSendMessage();  //打开发短信界面
				}
			}
			
		}
		//发送后刷新json
		if(requestCode==CODE_SEND_END_MSG){
			if(data!=null){
				// iga_1 is null when this screen was recreated (after a turn of the phone) and its
				// first load, which creates it through onLinearDo, has not answered yet.
				if(resultCode==1 && iga_1 != null){
					// Passes the same code 3 that onLinearDo uses for the combined view.
					iga_1.SetShowType("3");
				}
			}
		}
	}

	/**
	 * Maps a bottom button to UIType 1, 2 or 3 and puts the fragment into main_content. The intent
	 * with the shared strings reaches only the first fragment created; later calls put that same
	 * instance back and only update nowType.
	 */
	private void onLinearDo(int vid) {
		Intent intent = new Intent();
		intent.putExtra("NearManNos", NearManNos);
		intent.putExtra("mAllManInfo", mAllManInfo);
		intent.putExtra("mNearManInfo", mNearManInfo);

		//底部按钮点击
		if (R.id.main_button_get_msg == vid) {
			intent.putExtra("UIType", "1");
			nowType = 1;
		}
		if (R.id.main_button_send_msg == vid) {
			intent.putExtra("UIType", "2");
			nowType = 2;
		}
		if (R.id.main_button_get_send == vid) {
			intent.putExtra("UIType", "3");
			nowType = 3;
		}

		if (iga_1 == null) {
			iga_1 = new InfoGetSendActivity(intent);
		}

		Fragment contentView = iga_1;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		fragmentTransaction.replace(R.id.main_content, contentView);
		// 完成切换。显示新的Fragment
		fragmentTransaction.commit();
		// Also closes the dialog opened in onCreate or onClick.
		UIHelper.cancelCustomWaitDialog();
	}

	//发送消息人员选择
	public void SendMessage() {
		String mUserMark =myApplication.getUserMarkNo();// 获取UserMark参数
		Intent intentEx=new Intent(this,InfoSelect_Man.class);
		intentEx.putExtra("UserMark", mUserMark);
		intentEx.putExtra("OldSelect", "");
		intentEx.putExtra("ManNo","");
		intentEx.putExtra("ManNm","");
		intentEx.putExtra("NearManNos", NearManNos);
		intentEx.putExtra("IsNew", false);
		
		startActivityForResult(intentEx, CODE_SEND_MSG);
		
	}

	// 显示小窗口
	private void showAddSelView(View anchor, View button) {
		View view;
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.msg_main_pw, null);

			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		//重要事件
		RelativeLayout ImpMsgRel = (RelativeLayout) view
				.findViewById(R.id.important_msg);
		ImpMsgRel.setOnClickListener(this);
		//附件
		RelativeLayout aryRel = (RelativeLayout) view
				.findViewById(R.id.view_accessory);
		aryRel.setOnClickListener(this);
		//更换背景色
		RelativeLayout ChangeBgLin = (RelativeLayout) view
				.findViewById(R.id.change_bg_btn);
		ChangeBgLin.setOnClickListener(this);

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Setting a background drawable together with outside-touchable lets a tap outside the
		// popup close it.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 10);
		// Placed at the bottom-left of anchor, 10dp in from the left and raised by the footer's
		// height, so it sits just above the bottom buttons.
		pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w, button.getHeight());
	}

	// 初始化颜色
	private void iniBackground() {
		String editorName = "oaMsgBackground";
		SharedPreferences mSharedPreferences = getSharedPreferences("daldedex", 0);
		int bgColor = mSharedPreferences.getInt(editorName, 0xfff7f7f7);
		if (bgColor > 0) {
			mainViewRel.setBackgroundResource(bgColor);
		} else {
			mainViewRel.setBackgroundColor(bgColor);
		}
	}

	// 重要事件
	private void openImportantMsg() {
		Intent intentEx=new Intent(this,ImportantMsgActivity.class);
		startActivity(intentEx);
		
	}

	// 附件,打开本地文件
	private void openAccessory() {
		Intent intentLocalfile=new Intent(this,LocalFileListActivity.class);
		startActivity(intentLocalfile);
	}

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_UI:
				NearManNos = GetNearManNoList(mNearManInfo);
				onLinearDo(R.id.main_button_get_msg);
				break;
			case ALL_UI:
				NearManNos = GetNearManNoList(mNearManInfo);
				onLinearDo(R.id.main_button_get_send);
				break;
			}
			UIHelper.cancelCustomWaitDialog();
		}
	}

	// 打开发送短信界面
	private void OpenSendMessage() {
		Intent data = new Intent(this,InfoSend.class);

		data.putExtra("EmpNos", SelectManNO);
		data.putExtra("EmpNms", SelectManNm);
		
		data.putExtra("UserMark", myApplication.getUserMarkNo());
		data.putExtra("OldSelect", "");
		data.putExtra("ManNo", "");
		data.putExtra("ManNm", "");

		data.putExtra("NearManNos", NearManNos);

		startActivityForResult(data, CODE_SEND_END_MSG);
	}

	/**
	 * Does the same as the return button's case in onClick.
	 */
	class turnbackbenClick implements View.OnClickListener {

		public void onClick(View v) {
			if(mIsShare){
				try {
					SystemShareDialog.openApp(InfoMainActivity.this, "com.valbenor.oa");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}
}
