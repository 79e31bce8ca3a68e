/*
 * Shows the results of a message search in a list. A background thread sends the saved query
 * conditions to the server's GetQueryInfoData call and turns the returned DataSet into row maps.
 * It then posts UPDATE_UI to MainHandler, which passes parent IDs to the adapter and re-filters.
 * FilterDate filters the list by the chosen footer tab (received, sent, all) and by the
 * unconfirmed checkbox. Tapping or long-pressing a row records mSelectIndex and ClickContent and
 * opens a popup menu; its actions read that selection. The query-condition and background screens
 * return through onActivityResult, which reruns the query or stores the new background value in
 * SharedPreferences.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter;
import com.daldedex.oa.message.adapter.InfoGetSendAdapter.DataSetChangedListener;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.entity.MessageQueryBean;
import com.daldedex.oa.message.helper.MessageMenu;
import com.valbenor.oa.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询结果
 */
public class MessageQueryResultActivity extends FragmentActivity implements
		OnClickListener {

	protected String ViewInfoType = "3"; // 1接收 2发件 3全部
	private List<UploadFile> filelist;
	/**
	 * Mirrors newCheckBox. When true, FilterDate passes "1" as the filter constraint; when false
	 * it passes "0".
	 */
	private Boolean mCheck_State = true;
	private String InfoNo;
	private String mManNo, mManNm;
	private DataSet InfoDs;
	private CheckBox newCheckBox;
	private TextView newCkText;
	private RelativeLayout ReQueryBtn;
	private RelativeLayout trunbackBtn;
	private RelativeLayout mainRel;
	private InfoApplication myApplication;

	private InfoGetSendAdapter adapter = null;
	/**
	 * Row maps built by FillDataList and passed to the adapter when it is constructed.
	 * FillDataList clears and refills this same list object.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	private CheckBox mtvGet_chk, mtvSend_chk, mtvGetSend_chk;
	private List<ImageAdjunct> uf;
	private String NearManNos;
	private MessageMenu contextMenu;
	/**
	 * Tag of the row view last tapped or long-pressed. The copy, forward, reply and
	 * related-message actions read their text and InfoNo from it.
	 */
	private Map<String, String> ClickContent = null;
	private String mText = "";
	/**
	 * Parent message IDs gathered by FillDataList, each wrapped in commas. MainHandler passes them
	 * to adapter.setParentInfo when the list updates.
	 */
	private String parents = "";
	private String mInfoNo = "0";
	/**
	 * Menu item IDs that onContextItemSelected switches on.
	 */
	private final int MENU_SEND = 0, MENU_REBACK = 1, MENU_AFFIRE = 2,
			MENU_COPY = 5, MENU_TRANSPOND = 6, MENU_ADJUNCTNO = 7;
	private ListView infoListView;
	/**
	 * Codes for MainHandler. Worker threads post UPDATE_UI after a query, UPDATE_IMPSTATE after
	 * marking a message important, and UPDATE_ERROR after a failed request.
	 */
	private static final int UPDATE_ERROR = -1, UPDATE_IMPSTATE = 3,
			UPDATE_UI = 1;
	/**
	 * Position of the selected row, used as an index into adapter.lst by the context menu, the
	 * confirmation and onActivityResult. It must be set before any of them run.
	 */
	private int mSelectIndex;
	private MessageQueryBean QueryBean;
	/**
	 * Request code for the query-conditions screen, matched in onActivityResult.
	 */
	private int SELECTQUERYCON_MSG = 11;
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new MainHandler();
	private String infolistStr;// 该用户界面关联的所有消息子ID

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// 注意使用的是ApplicationContext上下文
		myApplication = (InfoApplication) this.getApplication();
		setContentView(R.layout.message_query_list);
		// Views and the adapter must exist before RefreshUIData, because its result handler
		// filters through the adapter.
		iniView();
		iniBackground();
		RefreshUIData();
		// Turns the unconfirmed filter on. The checkbox listener re-filters only if this actually
		// changes the box's state.
		newCheckBox.setChecked(true);
	}

	// 控件初始化
	private void iniView() {
		mainRel = (RelativeLayout) findViewById(R.id.message_query_rl);
		infoListView = (ListView) findViewById(R.id.message_query_listview);
		// 0.返回
		trunbackBtn = (RelativeLayout) findViewById(R.id.message_query_turnback_btn);
		trunbackBtn.setOnClickListener(this);
		// 1.将未确认放到最新的位置，做过滤参数
		newCheckBox = (CheckBox) findViewById(R.id.message_query_new_ckb);
		newCkText = (TextView) findViewById(R.id.message_query_new_tv);
		newCkText.setOnClickListener(this);

		// 2.底部3个选项卡 接受 发件 全部
		RelativeLayout mtvGet = (RelativeLayout) findViewById(R.id.message_query_get_btn);
		mtvGet.setOnClickListener(this);
		RelativeLayout mtvSend = (RelativeLayout) findViewById(R.id.message_query_send_btn);
		mtvSend.setOnClickListener(this);
		RelativeLayout mtvGetSend = (RelativeLayout) findViewById(R.id.message_query_getSend_btn);
		mtvGetSend.setOnClickListener(this);

		// 选中框初始化
		mtvGet_chk = (CheckBox) mtvGet.findViewById(R.id.btn_checkbox);
		mtvSend_chk = (CheckBox) mtvSend.findViewById(R.id.btn_checkbox);
		mtvGetSend_chk = (CheckBox) mtvGetSend
				.findViewById(R.id.btn_checkbox);
		// 都初始化为false
		mtvGet_chk.setChecked(false);
		mtvSend_chk.setChecked(false);
		mtvGetSend_chk.setChecked(false);

		// 3.重新查询
		ReQueryBtn = (RelativeLayout) findViewById(R.id.message_query_query_btn);
		ReQueryBtn.setOnClickListener(this);

		// 按当前类型选中对应选项卡，默认为全部
		if (ViewInfoType == "1") {
			// 收件
			mtvGet_chk.setChecked(true);
		} else if (ViewInfoType == "2") {
			mtvSend_chk.setChecked(true);
		} else if (ViewInfoType == "3") {
			mtvGetSend_chk.setChecked(true);
		}

		// 获取查询条件
		QueryBean = myApplication.GetMessageQueryBean();
		// 4.勾选未确认重新进行过滤
		newCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The new state is stored first, because FilterDate reads mCheck_State to
						// build the filter constraint.
						mCheck_State = isChecked;
						FilterDate();
					}
				});

		// 列表事件：短击
		infoListView.setOnItemClickListener(new OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A short tap is handled like a long press: record the selection, highlight it
				// through adapter.SelectIndex, then call performLongClick on the ListView. Because
				// the list is registered for context menus, that call reaches onCreateContextMenu.
				mSelectIndex = position;
				ClickContent = (Map<String, String>) view
						.getTag();
				adapter.SelectIndex = mSelectIndex;
				adapter.notifyDataSetChanged();
				// 通过listView呼出contextMenu
				infoListView.performLongClick();
			}
		});
		// 长击
		infoListView.setOnItemLongClickListener(itemLongClick);

		// This registration is what makes performLongClick on the list lead to
		// onCreateContextMenu.
		this.registerForContextMenu(infoListView);
		adapter = new InfoGetSendAdapter(MessageQueryResultActivity.this,
				list);
		// The adapter starts with the current tab type, and FilterDate sets UIType again before
		// each filter pass.
		adapter.isAllUsed = false;
		adapter.UIType = ViewInfoType;
		adapter.setDataSetChangedListener(mListener);
		infoListView.setAdapter(adapter);
	}

	// 消息体背景设置
	private void iniBackground() {
		SharedPreferences sp = getSharedPreferences("daldedex", 0);
		// Falls back to a built-in value when no background has been saved. onActivityResult
		// writes this key.
		int bgColor = sp.getInt("oaMsgBackground", -526345);
		mainRel.setBackgroundColor(bgColor);
	}

	// 当数据集被Filter之后，保持列表的最后一条可见
	private DataSetChangedListener mListener = new DataSetChangedListener() {

		@Override
		public void afterFilterChanged() {
			infoListView.setSelection(infoListView.getBottom());
			if (infoListView.getLastVisiblePosition() < infoListView
					.getBottom()) {
				infoListView.getLastVisiblePosition();
				infoListView.setSelection(infoListView.getBottom());
			}

		}
	};

	// 刷新
	private void RefreshUIData() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Created before the request so that the success and failure paths fill and send
				// the same Message.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", myApplication.getUserMarkNo());
				// Caps the server result at 50 rows.
				param.put("MaxCount", "50");

				// With no saved query bean, only UserMark and MaxCount are sent. Otherwise each
				// condition is added only when it is non-empty; for example, a bean with only a
				// start date adds StartDt and nothing else.
				if (null != QueryBean) {
					// 对Bean中的值没有判断
					String GetSendManNo = QueryBean.GetGetSendManNo();
					if (!GetSendManNo.equalsIgnoreCase("")) {
						param.put("ManNo", GetSendManNo);
					}

					String StartDate = QueryBean.GetStartDate();
					if (!StartDate.equalsIgnoreCase("")) {
						param.put("StartDt", StartDate);
					}

					String EndDate = QueryBean.GetEndDate();
					if (!EndDate.equalsIgnoreCase("")) {
						param.put("EndDt", EndDate);
					}

					String InfoText = QueryBean.GetInfoText();
					if (!InfoText.equalsIgnoreCase("")) {
						param.put("InfoText", InfoText);
					}

					String InfoNo = QueryBean.GetInfoNo();
					if (!InfoNo.equalsIgnoreCase("")) {
						param.put("InfoNo", InfoNo);
					}
				}

				HttpTools ht = new HttpTools(myApplication,
						"GetQueryInfoData", param);
				// Blocking HTTP call, which is why this work runs on its own thread rather than
				// the UI thread.
				Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					InfoDs = res.getResultDs();
					// The list is rebuilt here. The adapter learns of it only through the
					// UPDATE_UI message, which is handled on the UI thread.
					FillDataList(InfoDs);
					msg.what = UPDATE_UI;
				} else {
					msg.what = UPDATE_ERROR;
					// The exception type goes to MainHandler, which shows a connection-error toast
					// for it.
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		});
		thread.start();
	}

	public void FilterDate() {
		// UIType is set before filtering so the pass uses the current tab. The constraint "1" or
		// "0" carries the unconfirmed checkbox state.
		this.adapter.UIType = ViewInfoType;
		this.adapter.getFilter().filter(mCheck_State ? "1" : "0");
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.message_query_turnback_btn:
			this.finish();
			break;
		// 将checkbox更改
		case R.id.message_query_new_tv:
			// Toggling the checkbox fires its listener, which updates mCheck_State and re-filters.
			newCheckBox.setChecked(!this.mCheck_State);
			break;
		case R.id.message_query_query_btn:
			OpenQueryCon(); // 打开查询设置
			break;
		default:
			// Any other clicked view is treated as one of the three footer tabs.
			switchFootBar(vid);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1, whatever the request code, marks the row at mSelectIndex as
		// confirmed. This hides its confirm option in the menu.
		if (resultCode == 1) {
			adapter.lst.get(mSelectIndex).put("AffirmTime", "2013-01-01");
			adapter.notifyDataSetChanged();
		}

		// 更换屏幕背景图片
		if (requestCode == 2 && null != data && resultCode == -1) {
			// A positive value is applied as a resource ID, anything else as a colour int. Colours
			// with a high alpha byte are negative ints; for example, opaque black 0xFF000000 is
			// -16777216.
			int color = data.getIntExtra("Color", Color.argb(0, 0, 0, 255));
			if (color > 0) {
				mainRel.setBackgroundResource(color);
			} else {
				mainRel.setBackgroundColor(color);
			}
			// 将新的背景图片色彩值保存在配置文件中
			String editorName = "oaMsgBackground";
			SharedPreferences mSharedPreferences = this.getSharedPreferences(
					"daldedex", MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// The value is stored whether it was a resource ID or a colour. iniBackground reads
			// this key at the next start.
			mEditor.putInt(editorName, color);
			mEditor.commit();
		}

		// 更新查询条件
		if (requestCode == SELECTQUERYCON_MSG && null != data
				&& resultCode == -1) {
			// The query screen returns the edited bean. It is saved in the application so the next
			// onCreate of this screen starts from it, and then the query reruns.
			QueryBean = (MessageQueryBean) data
					.getSerializableExtra("MessageQueryBean");
			// 保存查询条件
			myApplication.SetMessageQueryBean(QueryBean);
			// 执行查询
			RefreshUIData();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-applies the filter on return from another screen, so rows marked while away are
		// checked again against the current tab and checkbox.
		FilterDate();
	}

	// ContentextMenu 创建
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Builds the popup from the row at mSelectIndex, which the click handlers set just before
		// performLongClick.
		Map<String, String> map = adapter.lst
				.get(mSelectIndex);
		String InfoManHandleType = map.get("InfoManHandleType");
		String AffirmTime = map.get("AffirmTime");
		String IfHaveMore = map.get("IfHaveMore");
		// Despite the variable name, this holds the attachment number. FillDataList stores the
		// server's AdjunctNo field under the AdJunctNo key.
		String InfoNo = map.get("AdJunctNo");
		// The sender is kept in fields for later use by ReBackMessage and SendMessage.
		this.mManNo = map.get("SendManNo");
		mManNm = map.get("SendManNm");
		// Each entry carries a display name and a tag, and the click handler below dispatches on
		// the tag.
		List<HashMap<String, String>> menulist = new ArrayList<HashMap<String, String>>();
		// 回复，接受人，转发，复制(能)
		if (InfoManHandleType.equalsIgnoreCase("1")) {
			HashMap<String, String> reback = new HashMap<String, String>();
			reback.put("name", "回复");
			reback.put("tag", "MENU_REBACK");
			menulist.add(reback);
		}
		// 确认，接收人，未确认(能)
		if (InfoManHandleType.equalsIgnoreCase("1")
				&& AffirmTime.equalsIgnoreCase("null")) {
			// Confirm is offered only when the handling type is "1" and the server returned the
			// text "null" for AffirmTime.
			HashMap<String, String> confirm = new HashMap<String, String>();
			confirm.put("name", "确认");
			confirm.put("tag", "MENU_AFFIRE");
			menulist.add(confirm);
		}
		// 转发，所有人(能)
		HashMap<String, String> transpond = new HashMap<String, String>();
		transpond.put("name", "转发");
		transpond.put("tag", "MENU_TRANSPOND");
		menulist.add(transpond);
		// 复制，所有人(能)
		HashMap<String, String> copy = new HashMap<String, String>();
		copy.put("name", "复制");
		copy.put("tag", "MENU_COPY");
		menulist.add(copy);

		// 查看关联消息(有内容能)
		if (IfHaveMore.equalsIgnoreCase("1")) {
			HashMap<String, String> more = new HashMap<String, String>();
			more.put("name", "查看关联消息");
			more.put("tag", "MENU_MORE");
			menulist.add(more);
		}

		// 设为重要消息
		HashMap<String, String> imt = new HashMap<String, String>();
		imt.put("name", "设为重要消息");
		imt.put("tag", "MENU_IMT");
		menulist.add(imt);

		// 查看附件(有附件能)
		if (!InfoNo.equalsIgnoreCase("null")) {
			// The server's text "null" for AdjunctNo means the message has no attachment.
			HashMap<String, String> adjuct = new HashMap<String, String>();
			adjuct.put("tag", "MENU_ADJUNCTNO");
			menulist.add(adjuct);
		}
		// A new MessageMenu is built each time. The item handler dismisses its contextMenu popup
		// before acting.
		this.contextMenu = new MessageMenu();
		contextMenu.showContextMenuView(this, infoListView, menulist,
				new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped item view's tag holds the menu tag string.
						String tag = view.getTag().toString();
						contextMenu.contextMenu.dismiss();
						if ("MENU_REBACK".equalsIgnoreCase(tag)) {
							ReBackMessage();
						} else if ("MENU_AFFIRE".equalsIgnoreCase(tag)) {
							AffireMessage();
						} else if ("MENU_COPY".equalsIgnoreCase(tag)) {
							// Copy and forward take their text from ClickContent, while the
							// attachment and mark-important actions read the row through
							// mSelectIndex.
							String content = ClickContent.get("InfoText");
							UIHelper.COPY_CONTENT(
									MessageQueryResultActivity.this, content);
							Toast.makeText(MessageQueryResultActivity.this,
									"内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
						} else if ("MENU_TRANSPOND".equalsIgnoreCase(tag)) {
							String mUserMark = myApplication.getUserMarkNo();
							Intent intentEx = new Intent(
									MessageQueryResultActivity.this,
									InfoSelect_Man.class);
							intentEx.putExtra("UserMark", mUserMark);
							intentEx.putExtra("OldSelect", "");
							intentEx.putExtra("ManNo", "");
							intentEx.putExtra("ManNm", "");
							intentEx.putExtra("NearManNos", NearManNos);
							intentEx.putExtra("InfoText",
									ClickContent.get("InfoText"));
							startActivity(intentEx);
						} else if ("MENU_ADJUNCTNO".equalsIgnoreCase(tag)) {
							Intent intentAN = new Intent(
									MessageQueryResultActivity.this,
									AccessoryActivity.class);
							Map<String, String> map = MessageQueryResultActivity.this.adapter.lst
									.get(mSelectIndex);
							String InfoNo = map.get("InfoNo");
							intentAN.putExtra("InfoNo", InfoNo);
							intentAN.putExtra("SendMan", map.get("SendManNm"));
							intentAN.putExtra("SendTime", map.get("SendTime"));
							MessageQueryResultActivity.this
									.startActivity(intentAN);
						}

						else if ("MENU_IMT".equalsIgnoreCase(tag)) {
							String InfoNo_imt = MessageQueryResultActivity.this.adapter.lst
									.get(mSelectIndex).get("InfoNo");
							SetImportantMsg(InfoNo_imt);
						} else if ("MENU_MORE".equalsIgnoreCase(tag)) {
							toMoreInfo();
						}

					}
				});
	}

	// ContentextMenu事件
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the numeric menu item IDs. Every path returns true, which marks the selection as
		// handled.
		Intent intentEx;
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
			intentEx = new Intent(this, InfoSelect_Man.class);
			intentEx.putExtra("UserMark", myApplication.getUserMarkNo());
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", NearManNos);
			intentEx.putExtra("InfoText", ClickContent.get("InfoText"));
			startActivity(intentEx);

			break;
		case MENU_ADJUNCTNO:
			Intent intentAN = new Intent(this, AccessoryActivity.class);
			String InfoNo = ClickContent.get("InfoNo");
			intentAN.putExtra("InfoNo", InfoNo);
			intentAN.putExtra("SendMan", ClickContent.get("SendManNm"));
			intentAN.putExtra("SendTime", ClickContent.get("SendTime"));
			startActivity(intentAN);
			break;

		}
		return true;
	}

	// 此处处理在ContextMenu关闭时候的事件
	@Override
	public void onContextMenuClosed(Menu menu) {
		// -1 clears the row highlight set by the click handlers.
		adapter.SelectIndex = -1;
		adapter.notifyDataSetChanged();
		super.onContextMenuClosed(menu);
	}

	/**
	 * Opens the compose screen addressed to the sender recorded by onCreateContextMenu.
	 */
	public void SendMessage() {
		Intent data = new Intent();
		data.putExtra("EmpNos", this.mManNo);
		data.putExtra("EmpNms", this.mManNm);
		data.putExtra("UserMark", myApplication.getUserMarkNo());
		data.putExtra("OldSelect", "");
		data.putExtra("ManNo", "");
		data.putExtra("ManNm", "");
		data.putExtra("NearManNos", NearManNos);
		data.setClass(this, InfoSend.class);
		startActivity(data);
	}

	public void ReBackMessage() {
		String InfoNo = this.ClickContent.get("InfoNo");
		String InfoText = this.ClickContent.get("InfoText");
		Intent intentEx = new Intent(this, InfoReback.class);
		intentEx.putExtra("UserMark", myApplication.getUserMarkNo());
		intentEx.putExtra("ManNo", this.mManNo);
		intentEx.putExtra("ManNm", this.mManNm);
		intentEx.putExtra("InfoNo", InfoNo);
		intentEx.putExtra("InfoText", InfoText);

		// Started with request code 1. onActivityResult treats a result code of 1 as confirmation
		// of the selected row.
		startActivityForResult(intentEx, 1);

	}

	// 执行消息确认
	public void AffireMessage() {
		// The confirmation is a blocking network request, so it runs off the UI thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				AffireMessageURL();
			}
		});
		thread.start();
	}

	// 消息确认
	public void AffireMessageURL() {
		HttpURLConnection conn = null;
		String mUserMark = myApplication.getUserMarkNo();
		String InfoNo;
		try {
			// The row is captured once, so the later UI update marks this same map even if
			// mSelectIndex changes in the meantime.
			final Map<String, String> row = adapter.lst.get(mSelectIndex);
			InfoNo = row.get("InfoNo");
			URL url = new URL(myApplication.getSERVER_PATH()
					+ "/WebOA.dll/AffireMessage?" + "UserMark=" + mUserMark
					+ "&InfoNo=" + InfoNo);
			conn = (HttpURLConnection) url.openConnection();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			// Reading a line waits for the server's reply. getInputStream throws on a connection
			// failure or an HTTP error status, which skips the marking below.
			br.readLine();
			// Only a request that succeeded marks the row. The marker time only needs to differ
			// from "null" so the confirm option is hidden for this row.
			mHandler.post(new Runnable() {
				public void run() {
					row.put("AffirmTime", "2013-01-01");
					adapter.notifyDataSetChanged();
				}
			});
		} catch (Exception e) {
			// Failures are only logged, and the row stays unconfirmed.
			e.printStackTrace();
		} finally {
			if (conn != null) {
				// Releases the connection on both the success and failure paths.
				conn.disconnect();
			}
		}
	}

	/**
	 * 设置该条信息为重要信息
	 */
	private void SetImportantMsg(final String InfoNo) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				String mUserMark = myApplication.getUserMarkNo();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", mUserMark);
				param.put("InfoNo", InfoNo);
				// State "1" marks the message as important.
				param.put("ImportantState", "1");
				HttpTools ht = new HttpTools(myApplication,
						"SetInfoImportantState", param);
				// The server replies with a string. MainHandler reports success only when it is
				// exactly "1".
				Result res = ht.getResult(HttpTools.GetResultType.String);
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
		thread.start();

		// The wait dialog is dismissed in the handler on UPDATE_IMPSTATE or UPDATE_ERROR.
		UIHelper.showCustomWaitDialog(this, "设置中", false, false);
	}

	private void toMoreInfo() {
		Intent intentEx = new Intent(this, MoreMessageActivity.class);
		intentEx.putExtra("InfoNo", this.ClickContent.get("InfoNo"));
		startActivity(intentEx);
	}

	// 将查询出来的数据集转换成列表
	private void FillDataList(DataSet dataSet) {
		// The list is cleared even when the result is empty, so an empty search shows no rows.
		this.list.clear();
		if (dataSet.getRecordCount() == 0)
			return;

		// Rewinds the DataSet cursor, then reads each row until eof.
		dataSet.first();
		while (!dataSet.eof()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("InfoNo", dataSet.getFieldValue("InfoNo"));
			map.put("NoPath", dataSet.getFieldValue("NoPath"));
			map.put("ParentInfoNo", dataSet.getFieldValue("ParentInfoNo"));
			map.put("SendTime", dataSet.getFieldValue("SendTime"));
			map.put("InfoText", dataSet.getFieldValue("InfoText"));
			map.put("AffirmTime", dataSet.getFieldValue("AffirmTime"));
			map.put("SendManNo", dataSet.getFieldValue("SendManNo"));
			map.put("IFAllAffirm", dataSet.getFieldValue("IFAllAffirm"));
			map.put("SendManNm", dataSet.getFieldValue("SendManNm"));
			map.put("InfoManHandleType",
					dataSet.getFieldValue("InfoManHandleType"));
			map.put("AdJunctNo", dataSet.getFieldValue("AdjunctNo"));
			map.put("IfHaveMore", dataSet.getFieldValue("IfHaveMore"));

			// Parent IDs that are neither "null" nor empty are wrapped in commas. For example,
			// parents 12 and 15 give ",12,,15,", so each ID stands between its own pair of commas.
			if (!dataSet.getFieldValue("ParentInfoNo").equalsIgnoreCase("null")
					&& !dataSet.getFieldValue("ParentInfoNo").equals(""))
				parents += "," + dataSet.getFieldValue("ParentInfoNo") + ",";

			this.list.add(map);
			dataSet.next();
		}
	}

	private void switchFootBar(int vid) {
		switch (vid) {
		case R.id.message_query_get_btn:
			// Only a change of tab updates ViewInfoType and the three checkboxes. The filter below
			// still reruns on every tap.
			if (this.ViewInfoType != "1") {
				this.ViewInfoType = "1";
				mtvGet_chk.setChecked(true);
				mtvSend_chk.setChecked(false);
				mtvGetSend_chk.setChecked(false);
			}

			break;
		case R.id.message_query_send_btn:
			if (this.ViewInfoType != "2") {
				this.ViewInfoType = "2";
				mtvGet_chk.setChecked(false);
				mtvSend_chk.setChecked(true);
				mtvGetSend_chk.setChecked(false);
			}
			break;
		case R.id.message_query_getSend_btn:
			if (this.ViewInfoType != "3") {
				this.ViewInfoType = "3";
				mtvGet_chk.setChecked(false);
				mtvSend_chk.setChecked(false);
				mtvGetSend_chk.setChecked(true);
			}
			break;

		}
		this.FilterDate();
	}

	// 打开查询条件集合
	private void OpenQueryCon() {
		// The current conditions are passed in so the screen can start from them. Its result comes
		// back under SELECTQUERYCON_MSG.
		Intent aInt = new Intent(this, MessageQueryConActivity.class);
		if (null != QueryBean) {
			aInt.putExtra("MessageQueryBean", QueryBean);
		}

		this.startActivityForResult(aInt, SELECTQUERYCON_MSG);
	}

	// 对于长击某条消息事件进行处理
	OnItemLongClickListener itemLongClick = new OnItemLongClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Same steps as a short tap. Returning true consumes the item's long press, and
			// performLongClick on the ListView then opens the menu.
			mSelectIndex = position;
			ClickContent = (Map<String, String>) view.getTag();
			adapter.SelectIndex = mSelectIndex;
			adapter.notifyDataSetChanged();
			infoListView.performLongClick();
			return true;
		}
	};

	@SuppressLint("HandlerLeak")
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_ERROR:
				// Dismisses the wait dialog shown by SetImportantMsg. Query failures also reach
				// this case.
				UIHelper.cancelCustomWaitDialog();
				if (null != msg.obj)
					UIHelper.showConnetionErrorTost(
							MessageQueryResultActivity.this,
							(ExceptionType) msg.obj);
				break;
			case UPDATE_UI: // 刷新数据
				// parents holds IDs from the rebuilt list. The adapter receives them before the
				// filter pass that redraws the rows.
				MessageQueryResultActivity.this.adapter.setParentInfo(parents);
				MessageQueryResultActivity.this.FilterDate();
				break;

			case UPDATE_IMPSTATE:
				UIHelper.cancelCustomWaitDialog();
				// The server string "1" means the state was saved; anything else is reported as a
				// failure.
				if (msg.obj.toString().equals("1")) {
					UIHelper.showCustomTost(MessageQueryResultActivity.this,
							1, "设置成功", Toast.LENGTH_SHORT);
				} else {
					UIHelper.showCustomTost(MessageQueryResultActivity.this,
							2, "设置失败", Toast.LENGTH_SHORT);
				}
				break;

			default:
				// Any unknown message code is reported as a data error.
				UIHelper.showCustomTost(MessageQueryResultActivity.this,
						2, "获取数据异常", Toast.LENGTH_SHORT);
				break;
			}

		}
	}

}
