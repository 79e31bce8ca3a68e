/*
 * Shows the messages of one message class fetched from the server, filtered by a three-way footer
 * tab and a checkbox, with per-row actions in a popup menu. onCreate reads the class number and
 * name from the launching intent, then RefreshUIData fetches up to 50 rows on a worker thread.
 * FillDataList turns those rows into maps in the shared list, and an UPDATE_UI message on
 * MainHandler builds the adapter once and refilters it. Row clicks store mSelectIndex and
 * ClickContent, which the menu actions read. Child screens report back through onActivityResult,
 * whose request codes decide whether the list reloads.
 */
package com.daldedex.oa.message.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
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
 * One onClick serves the back button, the checkbox label, the add button and the three footer
 * buttons; any id not matched explicitly is treated as a footer button.
 */
public class MessageClsInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * These "what" codes are what MainHandler switches on; a message with any other code falls to
	 * its default branch and shows a data-error toast.
	 */
	private static final int CLEARREMIND_MSG = 12;
	private static final int UPDATE_UI = 20;
	/**
	 * Tab code set by switchFootBar: "1" for the get button, "2" for send and "3" for getSend; it
	 * is copied into adapter.UIType before every filter, and the first load starts on "3".
	 */
	protected String ViewInfoType = "3";
	/**
	 * Mirrors newCheckBox; FilterDate turns it into the filter string "1" when true and "0" when
	 * false.
	 */
	private Boolean mCheck_State = true;
	private RelativeLayout trunbackBtn;
	private CheckBox newCheckBox;
	private RelativeLayout mainRel;
	private ListView infoListView;
	private InfoGetSendAdapter adapter = null;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * Tag of the row view last clicked or long-clicked; copy, forward, reply and related-message
	 * actions read the row from here.
	 */
	private Map<String, String> ClickContent = null;
	/**
	 * Position of that row, used to index adapter.lst and to set the adapter's highlight.
	 */
	private int mSelectIndex;
	private InfoApplication myApplication;
	/**
	 * Item ids matched only in onContextItemSelected.
	 */
	private final int MENU_SEND = 0;
	private final int MENU_REBACK = 1;
	private final int MENU_AFFIRE = 2;
	private static final int MENU_COPY = 5;
	private static final int MENU_TRANSPOND = 6;
	private static final int MENU_ADJUNCTNO = 7;
	/**
	 * Recipient numbers and names returned by the selector screen, forwarded to the compose screen
	 * by OpeninfoSend.
	 */
	private String EmpNoStr = "";
	private String EmpNmStr = "";
	/**
	 * Sender of the selected row, captured in onCreateContextMenu and passed on by ReBackMessage,
	 * so the menu must have been built for that row first.
	 */
	private String mManNo;
	private String mManNm;
	/**
	 * Comma-wrapped ParentInfoNo values of the loaded rows: rows with parents 7 and 9 give
	 * ",7,,9,"; rebuilt by FillDataList and handed to the adapter on each load.
	 */
	private String parents = "";
	/**
	 * Request codes for child screens; onActivityResult also treats request code 2 as the
	 * background-colour picker.
	 */
	private static final int CODE_SEND_MSG = 10;
	private static final int CODE_SEND_MSG_END = 11;
	private static final int CODE_REBACK = 13;
	private static final int CODE_TRANSPORT = 14;

	private TextView newCkText;
	private RelativeLayout AddBtn;
	private CheckBox mtvGet_chk;
	private CheckBox mtvSend_chk;
	private CheckBox mtvGetSend_chk;
	private TextView TopText;
    /**
     * Taken from the intent; when true, every successful load also clears server reminders through
     * clearEmpRemindData.
     */
    private boolean NeedClearRemindState = false;
	private static final int UPDATE_ERROR = -1;
	private static final int UPDATE_IMPSTATE = 3;
	private DataSet InfoDs;
	private String NearManNos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// iniView must run before RefreshUIData: it reads InfoClsNo from the intent, which the
		// worker thread sends, and finds the views the handler later touches.
		super.onCreate(savedInstanceState);
		myApplication = (InfoApplication) getApplication();
		setContentView(R.layout.message_cls_list);
		iniView();
		iniBackground();
		RefreshUIData();
	}

	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.message_cls_list_rl);
		infoListView = (ListView) findViewById(R.id.message_cls_listview);
		trunbackBtn = (RelativeLayout) findViewById(R.id.message_cls_turnback_btn);
		trunbackBtn.setOnClickListener(this);
		newCheckBox = (CheckBox) findViewById(R.id.message_cls_new_ckb);
		newCkText = (TextView) findViewById(R.id.message_cls_new_tv);
		newCkText.setOnClickListener(this);
		RelativeLayout mtvGet = (RelativeLayout) findViewById(R.id.message_cls_get_btn);
		mtvGet.setOnClickListener(this);
		RelativeLayout mtvSend = (RelativeLayout) findViewById(R.id.message_cls_send_btn);
		mtvSend.setOnClickListener(this);
		RelativeLayout mtvGetSend = (RelativeLayout) findViewById(R.id.message_cls_getSend_btn);
		mtvGetSend.setOnClickListener(this);
		// Each footer button holds its own checkbox with the same id, so the lookup is scoped to
		// that button's layout.
		mtvGet_chk = (CheckBox) mtvGet.findViewById(R.id.btn_checkbox);
		mtvSend_chk = (CheckBox) mtvSend.findViewById(R.id.btn_checkbox);
		mtvGetSend_chk = (CheckBox) mtvGetSend.findViewById(R.id.btn_checkbox);
		mtvGet_chk.setChecked(false);
		mtvSend_chk.setChecked(false);
		mtvGetSend_chk.setChecked(false);
		AddBtn = (RelativeLayout) findViewById(R.id.message_cls_add_btn);
		AddBtn.setOnClickListener(this);
		// getStringExtra returns null for a missing extra, which then replaces the "" default of
		// InfoClsNo and InfoClsNm.
		Intent FIntent = getIntent();
		InfoClsNo = FIntent.getStringExtra("InfoClsNo");
		InfoClsNm = FIntent.getStringExtra("InfoClsNm");
		NearManNos = FIntent.getStringExtra("NearManNos");
		NeedClearRemindState = FIntent.getBooleanExtra("NeedClearRemindState",
				false);
		TopText = (TextView) findViewById(R.id.message_cls_text_tv);
		TopText.setText(InfoClsNm);
		// Also fires when UPDATE_UI or the label click calls setChecked, so every change of the
		// box refilters the list.
		newCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						MessageClsInfoActivity.this.mCheck_State = Boolean
								.valueOf(isChecked);

						FilterDate();

					}
				});

		// A plain tap does the same as a long press: it stores the row, highlights it and
		// long-clicks the list, which is registered for a context menu, so onCreateContextMenu
		// runs for the stored row.
		infoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageClsInfoActivity.this.mSelectIndex = position;
				MessageClsInfoActivity.this.ClickContent = (Map<String, String>) view
						.getTag();
				// The highlight stays until onContextMenuClosed sets it back to -1.
				MessageClsInfoActivity.this.adapter.SelectIndex = MessageClsInfoActivity.this.mSelectIndex;
				MessageClsInfoActivity.this.adapter.notifyDataSetChanged();
				infoListView.performLongClick();
			}
		});
		infoListView.setOnItemLongClickListener(itemLongClick);
		registerForContextMenu(infoListView);
	}

	private void iniBackground() {
		// Reads the colour saved by onActivityResult under the same preferences file and key; when
		// nothing is saved, 0xFFF7F7F7 gives an opaque light grey.
		SharedPreferences mSharedPreferences = getSharedPreferences(
				"daldedex", MODE_PRIVATE);
		int bgColor = mSharedPreferences.getInt("oaMsgBackground", 0xFFF7F7F7);
		mainRel.setBackgroundColor(bgColor);
	}

	/**
	 * Created during construction on the main thread, so messages posted from the worker threads
	 * are handled on the UI thread.
	 */
	private Handler mHandler = new MainHandler();

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message closes any open wait dialog, including the one SetImportantMsg shows.
			UIHelper.cancelCustomWaitDialog();
			switch (msg.what) {
			// A failure with no exception type attached shows nothing; reminder-clearing failures
			// also arrive here.
			case UPDATE_ERROR:
				if (msg.obj != null) {
					UIHelper.showConnetionErrorTost(
							MessageClsInfoActivity.this,
							(ExceptionType) msg.obj);
				}
				break;
			case UPDATE_IMPSTATE: {
				UIHelper.cancelCustomWaitDialog();
				// The server's reply string "1" means success; any other value shows the failure
				// toast.
				if (msg.obj.toString().equals("1")) {
					UIHelper.showCustomTost(MessageClsInfoActivity.this, 1,
							"设置成功", 0);
				} else {
					UIHelper.showCustomTost(MessageClsInfoActivity.this, 2,
							"设置失败", 0);
				}
			}
				break;
			// Reminder clearing needs no UI update; the case exists so its success does not fall
			// into the default error toast.
			case CLEARREMIND_MSG: {

			}

				break;
			case UPDATE_UI: {
				// The adapter is created only on the first successful load. Later loads reuse it
				// and only change its data through the filter. The context menu expects it to
				// exist.
				if (firstShow) {

					adapter = new InfoGetSendAdapter(
							MessageClsInfoActivity.this, list);
					adapter.isAllUsed = false;
					adapter.UIType = ViewInfoType;
					adapter.setDataSetChangedListener(mListener);
					infoListView.setAdapter(adapter);
					// Checking the box fires its listener, which already filters once before
					// FilterDate below filters again.
					newCheckBox.setChecked(true);
					if (ViewInfoType == "1") {
						mtvGet_chk.setChecked(true);
					} else if (ViewInfoType == "2") {
						mtvSend_chk.setChecked(true);
					} else if (ViewInfoType == "3") {
						mtvGetSend_chk.setChecked(true);
					}
					firstShow = false;

				}
				// Parent numbers are rebuilt on every load, so they are passed to the adapter each
				// time, not only on first show.
				adapter.setParentInfo(parents);
				FilterDate();
				if (NeedClearRemindState)
					clearEmpRemindData();
			}
				break;
			default:
				UIHelper.showCustomTost(MessageClsInfoActivity.this, 2,
						"获取数据异常", 0);
				break;
			}
		}
	}

	private void RefreshUIData() {
		// FillDataList runs on this worker thread and fills list before UPDATE_UI is sent, so the
		// handler sees the complete result.
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				String mUserMark = myApplication.getUserMarkNo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				// The server is asked for at most 50 rows of class InfoClsNo.
				param.put("MaxCount", "50");
				param.put("InfoClsNo", InfoClsNo);
				HttpTools ht = new HttpTools(myApplication,
						"GetAllNewSortText", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					InfoDs = res.getResultDs();
					FillDataList(InfoDs);
					msg.what = UPDATE_UI;
				} else {
					msg.what = UPDATE_ERROR;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		});
		t1.start();
	}

	/**
	 * After each filter the selection is moved toward the end of the list, where FillDataList put
	 * the row from the dataset's first record.
	 */
	private InfoGetSendAdapter.DataSetChangedListener mListener = new InfoGetSendAdapter.DataSetChangedListener() {
		public void afterFilterChanged() {
			infoListView.setSelection(infoListView.getBottom());
			if (infoListView.getLastVisiblePosition() < infoListView.getBottom()) {
				infoListView.getLastVisiblePosition();
				infoListView.setSelection(infoListView.getBottom());
			}
		}
	};

	public void FilterDate() {
		// Before the first load there is no adapter; that load filters by the tab and checkbox
		// chosen meanwhile.
		if (adapter == null)
			return;
		// UIType must be set before filter() so the adapter filters by the current tab as well as
		// the checkbox string.
		adapter.UIType = ViewInfoType;
		adapter.getFilter().filter(mCheck_State.booleanValue() ? "1" : "0");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 means the reply was sent, so the row is also marked as
		// confirmed.
		if ((requestCode == CODE_REBACK) && (resultCode == 1)) {
			// any value other than "null" marks the message as confirmed
			adapter.lst.get(mSelectIndex).put("AffirmTime", "2013-01-01");
			adapter.notifyDataSetChanged();
			RefreshUIData();
		}
		// The list is reloaded whatever the result.
		if (requestCode == CODE_TRANSPORT) {
			RefreshUIData();
		}
		// Result code -1 is Activity.RESULT_OK; the colour is applied at once and saved with
		// commit, which writes synchronously, so iniBackground finds it next time.
		if ((requestCode == 2) && (data != null) && (resultCode == -1)) {
			int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
			// positive values are drawable resource ids, others are colors
			if (color > 0)
				this.mainRel.setBackgroundResource(color);
			else {
				this.mainRel.setBackgroundColor(color);
			}
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = getSharedPreferences(
					"daldedex", MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putInt(editorName, color);
			mEditor.commit();
		}
		// The chosen recipients are passed on to the compose screen.
		if ((requestCode == CODE_SEND_MSG) && (data != null) && (resultCode == 1)) {
			this.EmpNoStr = data.getStringExtra("EmpNos");
			this.EmpNmStr = data.getStringExtra("EmpNms");
			OpeninfoSend();
		}
		// After a send, the list reloads and the view switches to the
		// combined received and sent tab.
		if ((requestCode == CODE_SEND_MSG_END) && (data != null) && (resultCode == 1)) {
			RefreshUIData();
			switchFootBar(R.id.message_cls_getSend_btn);
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.message_cls_turnback_btn:
			this.finish();
			break;

		case R.id.message_cls_new_tv:
			// Toggling the checkbox goes through its change listener, which updates mCheck_State
			// and refilters.
			newCheckBox.setChecked(!mCheck_State);
			break;
		case R.id.message_cls_add_btn:
			SendMessage();
			break;
		default:
			switchFootBar(vid);
			break;

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from another activity refilters the current list without reloading it from the
		// server.
		FilterDate();
	}

	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			MessageClsInfoActivity.this.mSelectIndex = position;

			MessageClsInfoActivity.this.ClickContent = (Map<String, String>) view
					.getTag();
			MessageClsInfoActivity.this.adapter.SelectIndex = MessageClsInfoActivity.this.mSelectIndex;
			MessageClsInfoActivity.this.adapter.notifyDataSetChanged();
			infoListView.performLongClick();

			return true;
		}
	};
	private MessageMenu contextMenu;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu entries are built as name and tag maps for MessageMenu rather than as ContextMenu
		// items. Fields hold the literal string "null" when empty, hence those comparisons.
		// Example: handle type "1", AffirmTime "null", IfHaveMore "0" and AdJunctNo "null" give
		// reply, confirm, forward, copy and mark-important, five entries.
		super.onCreateContextMenu(menu, v, menuInfo);
		Map<String, String> map = adapter.lst.get(mSelectIndex);
		String InfoManHandleType = map.get("InfoManHandleType");
		String AffirmTime = map.get("AffirmTime");
		String IfHaveMore = map.get("IfHaveMore");
		String InfoNo = map.get("AdJunctNo");
		// Stored here because ReBackMessage reads the sender from these fields, not from
		// ClickContent.
		mManNo = map.get("SendManNo");
		mManNm = map.get("SendManNm");

		List<HashMap<String, String>> menulist = new ArrayList<HashMap<String, String>>();

		if (InfoManHandleType.equalsIgnoreCase("1")) {
			HashMap<String, String> reback = new HashMap<String, String>();
			reback.put("name", "回复");

			reback.put("tag", "MENU_REBACK");
			menulist.add(reback);
		}
		if ((InfoManHandleType.equalsIgnoreCase("1"))
				&& (AffirmTime.equalsIgnoreCase("null"))) {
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
		if (IfHaveMore.equalsIgnoreCase("1")) {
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
			// This entry gets a tag but no name.
			adjuct.put("tag", "MENU_ADJUNCTNO");
			menulist.add(adjuct);
		}

		contextMenu = new MessageMenu();
		contextMenu.showContextMenuView(this,
				infoListView, menulist, new AdapterView.OnItemClickListener() {
					@SuppressLint("ShowToast")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tag of the tapped menu row picks the action; the popup is dismissed
						// before any action runs.
						String tag = view.getTag().toString();
						contextMenu.contextMenu.dismiss();
						if ("MENU_REBACK".equalsIgnoreCase(tag)) {
							ReBackMessage();
						} else if ("MENU_AFFIRE".equalsIgnoreCase(tag)) {
							AffireMessage();
						} else if ("MENU_COPY".equalsIgnoreCase(tag)) {
							String content = ClickContent
									.get("InfoText");
							UIHelper.COPY_CONTENT(MessageClsInfoActivity.this,
									content);
							Toast.makeText(MessageClsInfoActivity.this,
									"内容已复制到剪贴板", 0).show();
						} else if ("MENU_TRANSPOND".equalsIgnoreCase(tag)) {
							String mUserMark = myApplication.getUserMarkNo();
							Intent intentEx = new Intent();
							intentEx.setClass(MessageClsInfoActivity.this,
									InfoSelect_Man.class);
							intentEx.putExtra("UserMark", mUserMark);
							intentEx.putExtra("OldSelect", "");
							intentEx.putExtra("ManNo", "");
							intentEx.putExtra("ManNm", "");
							intentEx.putExtra("NearManNos",
									MessageClsInfoActivity.this.NearManNos);
							intentEx.putExtra("InfoText",
									ClickContent.get("InfoText"));
							intentEx.putExtra("InfoClsNo", InfoClsNo);
							// The forward result comes back as CODE_TRANSPORT, which reloads the
							// list whatever the outcome.
							startActivityForResult(intentEx, CODE_TRANSPORT);
						} else if ("MENU_ADJUNCTNO".equalsIgnoreCase(tag)) {
							Intent intentAN = new Intent();
							intentAN.setClass(MessageClsInfoActivity.this,
									AccessoryActivity.class);
							// The attachment entry reads the row from adapter.lst at mSelectIndex,
							// while copy and forward use ClickContent.
							Map<String, String> map = adapter.lst
									.get(mSelectIndex);
							String InfoNo = map.get("InfoNo");
							intentAN.putExtra("InfoNo", InfoNo);
							intentAN.putExtra("SendMan",
									map.get("SendManNm"));
							intentAN.putExtra("SendTime",
									map.get("SendTime"));
							startActivity(intentAN);
						} else if ("MENU_IMT".equalsIgnoreCase(tag)) {

							String InfoNo = adapter.lst
									.get(mSelectIndex).get("InfoNo");
							SetImportantMsg(InfoNo);
						} else if ("MENU_MORE".equalsIgnoreCase(tag)) {
							toMoreInfo();
						}
					}
				});
	}

	public boolean onContextItemSelected(MenuItem item) {
		// Maps the MENU_ ids to the same actions as the MessageMenu handler; here MENU_ADJUNCTNO
		// reads ClickContent and MENU_COPY shows no toast.
		switch (item.getItemId()) {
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
			UIHelper.COPY_CONTENT(this, content);
			break;

		case MENU_TRANSPOND:
			Intent intentEx = new Intent();
			intentEx.setClass(this, InfoSelect_Man.class);
			intentEx.putExtra("UserMark", myApplication.getUserMarkNo());
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", NearManNos);
			intentEx.putExtra("InfoText",
					ClickContent.get("InfoText"));
			intentEx.putExtra("InfoClsNo", InfoClsNo);
			startActivityForResult(intentEx, CODE_TRANSPORT);
			break;

		case MENU_ADJUNCTNO:
			Intent intentAN = new Intent();
			intentAN.setClass(this, AccessoryActivity.class);
			String InfoNo = ClickContent.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan", ClickContent.get("SendManNm"));
			intentAN.putExtra("SendTime", ClickContent.get("SendTime"));

			startActivity(intentAN);
		}

		return true;
	}

	public void onContextMenuClosed(Menu menu) {
		// Removes the highlight set by the row click listeners.
		adapter.SelectIndex = -1;
		adapter.notifyDataSetChanged();
		super.onContextMenuClosed(menu);
	}

	public void SendMessage() {
		// Shows a wait dialog, then opens the recipient selector; a result of 1 returns through
		// CODE_SEND_MSG to OpeninfoSend.
		UIHelper.showCustomWaitDialog(this, "正在加载联系人", false, false);
		String mUserMark = myApplication.getUserMarkNo();
		Intent intentEx = new Intent();
		intentEx.setClass(MessageClsInfoActivity.this, InfoSelect_Man.class);
		intentEx.putExtra("UserMark", mUserMark);
		intentEx.putExtra("OldSelect", "");
		intentEx.putExtra("ManNo", "");
		intentEx.putExtra("ManNm", "");
		intentEx.putExtra("NearManNos", NearManNos);
		intentEx.putExtra("IsNew", false);
		intentEx.putExtra("InfoClsNo", InfoClsNo);
		startActivityForResult(intentEx, CODE_SEND_MSG);
	}

	private void OpeninfoSend() {
		// Hands the chosen recipients to the compose screen; its result of 1 reloads the list and
		// switches to the getSend tab.
		Intent data = new Intent();
		data.putExtra("EmpNos", this.EmpNoStr);
		data.putExtra("EmpNms", this.EmpNmStr);
		data.putExtra("UserMark", this.myApplication.getUserMarkNo());
		data.putExtra("OldSelect", "");
		data.putExtra("ManNo", "");
		data.putExtra("ManNm", "");
		data.putExtra("NearManNos", NearManNos);
		data.putExtra("InfoClsNo", InfoClsNo);
		data.setClass(this, InfoSend.class);
		startActivityForResult(data, CODE_SEND_MSG_END);
	}

	public void ReBackMessage() {

		// Message number and text come from ClickContent; the sender comes from mManNo and mManNm
		// set when the menu was built.
		String InfoNo = ClickContent.get("InfoNo");
		String InfoText = ClickContent.get("InfoText");
		Intent intentEx = new Intent();
		intentEx.setClass(MessageClsInfoActivity.this, InfoReback.class);
		intentEx.putExtra("UserMark", this.myApplication.getUserMarkNo());
		intentEx.putExtra("ManNo", this.mManNo);
		intentEx.putExtra("ManNm", this.mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);
		intentEx.putExtra("InfoClsNo", InfoClsNo);
		startActivityForResult(intentEx, CODE_REBACK);
	}

	public void AffireMessage() {
		// The confirm request opens a network connection, so it runs off the main thread.
		Thread t1 = new Thread(new Runnable() {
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

			String AffireMessageURL;
			// The row is captured before the request, so the later UI update marks this row even
			// if mSelectIndex changes meanwhile.
			final Map<String, String> row = this.adapter.lst.get(mSelectIndex);
			// The request is a plain GET to the server path with UserMark and InfoNo appended as
			// query parameters.
			AffireMessageURL = this.myApplication.getSERVER_PATH()
					+ "/WebOA.dll/AffireMessage?" + "UserMark=" + mUserMark
					+ "&InfoNo=" + row.get("InfoNo");

			URL u = new URL(AffireMessageURL);
			conn = (HttpURLConnection) u.openConnection();
			// The request runs on a worker thread. The server's reply line is read but not
			// inspected; a failed request is only printed to the log and leaves the row unconfirmed.
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String strLine;
			strLine = br.readLine();
			// Any non-"null" AffirmTime hides the confirm menu entry.
			mHandler.post(new Runnable() {
				public void run() {
					row.put("AffirmTime", "2013-01-01");
					adapter.notifyDataSetChanged();
				}
			});
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void SetImportantMsg(final String InfoNo) {
		// Sets ImportantState to "1" for this InfoNo; the reply reaches MainHandler as
		// UPDATE_IMPSTATE or UPDATE_ERROR.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				String mUserMark = myApplication.getUserMarkNo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("InfoNo", InfoNo);
				param.put("ImportantState", "1");
				HttpTools ht = new HttpTools(myApplication,
						"SetInfoImportantState", param);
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
		// The dialog is shown after the thread starts and closed by MainHandler when the reply
		// message arrives.
		UIHelper.showCustomWaitDialog(this, "设置中", false, false);
	}

	private void toMoreInfo() {
		// Opens the related-message screen for the clicked row's message number.
		Intent intentEx = new Intent(this, MoreMessageActivity.class);
		intentEx.putExtra("InfoNo", this.ClickContent.get("InfoNo"));
		startActivity(intentEx);
	}

	private void FillDataList(DataSet dataSet) {
		// Both list and parents are reset, so each load replaces the previous rows instead of
		// adding to them.
		this.list.clear();
		this.parents = "";
		if (dataSet.getRecordCount() != 0) {
			dataSet.first();
			String tempDate = "";
			while (!dataSet.eof()) {
				String SendTime = dataSet.getFieldValue("SendTime");
				// Times longer than 10 characters are reformatted to "MM.dd  HH:mm" with two
				// spaces, so substring(0, 5) is the day part and substring(6) is the time with one
				// leading space, as in " 09:30"; null or shorter values are shown unchanged.
				if ((SendTime != null) && (SendTime.length() > 10)) {
					Date date = StringUtils.formatString2YMDHMS(SendTime);
					SendTime = StringUtils.getFormatDateTime(date,
							"MM.dd  HH:mm");
					// same day as the previous entry: show only the time part
					if (tempDate.equalsIgnoreCase(SendTime.substring(0, 5))) {
						SendTime = String.format(
								getResources().getString(
										R.string.get_send_format_sendtime),
								new Object[] { SendTime.substring(6) });
					} else
						tempDate = StringUtils
								.getFormatDateTime(date, "MM.dd");
				}
				Map map = new HashMap();
				map.put("InfoNo", dataSet.getFieldValue("InfoNo"));
				map.put("NoPath", dataSet.getFieldValue("NoPath"));
				map.put("ParentInfoNo", dataSet.getFieldValue("ParentInfoNo"));
				// The raw time stays in "SendTime", while the display text goes to "UISendTime".
				map.put("SendTime", dataSet.getFieldValue("SendTime"));
				map.put("InfoText", dataSet.getFieldValue("InfoText"));
				map.put("AffirmTime", dataSet.getFieldValue("AffirmTime"));
				map.put("SendManNo", dataSet.getFieldValue("SendManNo"));
				map.put("IFAllAffirm", dataSet.getFieldValue("IFAllAffirm"));
				map.put("SendManNm", dataSet.getFieldValue("SendManNm"));
				map.put("InfoManHandleType",
						dataSet.getFieldValue("InfoManHandleType"));
				map.put("AdJunctNo", dataSet.getFieldValue("AdjunctNo"));
				map.put("UISendTime", SendTime);
				// A parent of null, "null" or "" means the row has no related messages, so the
				// related-message menu entry is not offered.
				if ((dataSet.getFieldValue("ParentInfoNo") == null)
						|| (dataSet.getFieldValue("ParentInfoNo")
								.equalsIgnoreCase("null"))
						|| (dataSet.getFieldValue("ParentInfoNo").equals(""))) {
					map.put("IfHaveMore", "0");
				} else {
					this.parents = (this.parents + ","
							+ dataSet.getFieldValue("ParentInfoNo") + ",");
					map.put("IfHaveMore", "1");
				}
				// Each row is inserted at the front, so the list ends in the reverse of the
				// dataset's order.
				this.list.add(0, map);
				dataSet.next();
			}
		}
	}

	private void switchFootBar(int vid) {
		// The checkboxes change only when the tab actually changes, but FilterDate runs for any
		// id, including ids that match no case.
		switch (vid) {
		case R.id.message_cls_get_btn:
			if (ViewInfoType != "1") {
				ViewInfoType = "1";
				mtvGet_chk.setChecked(true);
				mtvSend_chk.setChecked(false);
				mtvGetSend_chk.setChecked(false);
			}
			break;
		case R.id.message_cls_send_btn:
			if (ViewInfoType != "2") {
				ViewInfoType = "2";
				mtvGet_chk.setChecked(false);
				mtvSend_chk.setChecked(true);
				mtvGetSend_chk.setChecked(false);
			}
			break;
		case R.id.message_cls_getSend_btn:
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
	 * Cleared by the first UPDATE_UI so the adapter is built only once.
	 */
	private boolean firstShow = true;
	private String InfoClsNo = "";
	private String InfoClsNm = "";
	/**
	 * Kept as a field so the worker thread in clearEmpRemindData can read the joined list.
	 */
	private String infolistStr;

	// clears the reminders of the most recent messages on the server
	private void clearEmpRemindData() {

		infolistStr = "";
		// Walks from the end of the list, and the check size minus i below 50 keeps at most 49
		// rows: with 60 rows, i runs from 59 down to 11, so 49 message numbers are joined with
		// commas.
		for (int i = list.size() - 1; i >= 0; i--) {
			if ((list.size() - i) < 50) {
				String mInfoNo = list.get(i).get("InfoNo");
				if (infolistStr != "")
					infolistStr = (infolistStr + "," + mInfoNo);
				else {
					infolistStr = mInfoNo;
				}
			}
		}
		// With no rows the string stays empty and no request is sent.
		if (infolistStr != "") {
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", myApplication.getUserMarkNo());
					// Reminders are deleted on the server by kind "TDA002_Remind" and the
					// comma-joined message numbers.
					param.put("BlKindNo", "TDA002_Remind");
					param.put("BlNo", infolistStr);
					HttpTools ht = new HttpTools(myApplication,
							"DeleteRemindInfo", param);
					HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
					if (res.isIsSuccess()) 
						msg.what = CLEARREMIND_MSG;
					
					 else {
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
