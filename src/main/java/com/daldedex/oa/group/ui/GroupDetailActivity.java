/*
 * Shows one discussion group's messages in a list and keeps the list current by polling. The Group
 * arrives in the "GROUP" intent extra. onCreate loads the full list on a worker thread, and the
 * main-thread handler installs it and then starts a loop that polls every five seconds while the
 * activity sits between onResume and onPause. Each poll sends the newest known InfoNo as MaxInfoNo
 * and appends the rows that come back. Worker threads reach the UI only through mHandler codes: 1
 * for a finished load, -1 for a failed load, 3 to poll now and 4 for a new batch. Tapping or
 * long-pressing a row opens a popup menu with reply, copy and attachment entries; replies and new
 * posts open GroupSendActivity, and a successful return triggers an immediate poll.
 */
package com.daldedex.oa.group.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.group.adapter.GroupInfoAdapter;
import com.daldedex.oa.group.entity.Group;
import com.daldedex.oa.group.entity.GroupInfo;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.helper.MessageMenu;
import com.daldedex.oa.message.ui.AccessoryActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The anonymous Handler below is an inner class that holds the activity, and this annotation
 * silences the lint warning about it.
 */
@SuppressLint("HandlerLeak")
public class GroupDetailActivity extends Activity implements OnClickListener,OnItemClickListener{
	/**数据集**/
	private DataSet dataSet;
	/**我参与的消息集数据**/
	private List<GroupInfo> tiList;
	/**新数据**/
	private List<GroupInfo> newTiList;
	/**
	 * Serializes the poll threads, so one poll's MaxInfoNo read, its newTiList refill and its
	 * maxInfoNo update all finish before the next poll starts.
	 */
	private final Object newMsgLock = new Object();
	/**newest InfoNo fetched by a poll, which the handler may not have appended yet**/
	private String maxInfoNo;
	/**
	 * Receives the full load through setNewDatas and each poll batch through setNewItems; its
	 * SelectIndex marks the row the context menu acts on.
	 */
	private GroupInfoAdapter giAdapter;
	/**
	 * Set in onDestroy; the polling loop checks it before each pass.
	 */
	private boolean IsDestroy = false;
	public static Map<String, Object> AllGrouplist;
	/** 选择列表 **/
	private int mSelectIndex;
	/**
	 * Kept in a field so the menu's item listener can dismiss the popup it belongs to.
	 */
	private MessageMenu contextMenu;
	private Group group;
	/**
	 * The row whose context menu was last built; the copy action reads its text.
	 */
	GroupInfo info;
	/**控件**/
	private EditText editTxt;
	private ListView topicInfoLv;
	private RelativeLayout emptyRel, errorRel;
	private TextView title;
	
	private View send,backImg;
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://ListView数据发生变化时,通知vlist更新当前显示的视图
				// The empty view is toggled here as well as through setEmptyView.
				if(tiList.size()==0){
					emptyRel.setVisibility(View.VISIBLE);
				}else{
					emptyRel.setVisibility(View.GONE);
				}
				giAdapter.setNewDatas(tiList);
				errorRel.setVisibility(View.GONE);
				topicInfoLv.setSelection(giAdapter.getOldDatas().size());
				// Polling starts only once the full list is in the adapter, because the first poll
				// falls back to giAdapter.getTopNo() for MaxInfoNo. Every successful full load
				// starts another polling loop.
				checkNewTopic();
				UIHelper.cancelCustomWaitDialog();
				break;
			case -1://异常
				UIHelper.cancelCustomWaitDialog();
				// errorRel is clickable, and clicking it retries getDataForNet.
				errorRel.setVisibility(View.VISIBLE);
				UIHelper.showConnetionErrorTost(GroupDetailActivity.this, (ExceptionType) msg.obj);
				break;
			case 3:
				// Posted by onActivityResult after a message has been sent.
				doGetNewMsg();
				break;
			case 4:
				// Case 4 is sent only after fillNewTopicInfos has run, so obj holds a copy of the
				// new batch. An empty batch leaves the list as it is.
				List<GroupInfo> newItems = (List<GroupInfo>) msg.obj;
				if (newItems.size() != 0) {
					emptyRel.setVisibility(View.GONE);
					giAdapter.setNewItems(newItems);
					// ALWAYS_SCROLL makes the list follow later appends to the bottom.
					topicInfoLv.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					topicInfoLv.setSelection(giAdapter.getOldDatas().size());
				}
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		mSelectIndex = position;
		// A plain tap shares the long-press path. It records the position for the adapter, and
		// performLongClick then opens the context menu registered on the list.
		giAdapter.SelectIndex = mSelectIndex;
		topicInfoLv.performLongClick();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_emp_turnback_imge:
			finish();
			break;
		case R.id.group_emp_edit_et:
		case R.id.group_emp_sendbtn:
			Intent intent = new Intent(GroupDetailActivity.this,GroupSendActivity.class);
			intent.putExtra("GROUP", group);
			// Posting and replying both use request code 99, which onActivityResult checks.
			startActivityForResult(intent, 99);
			break;
		case R.id.group_detail_lv_error:
			getDataForNet();
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		// The group must be read first, since iniView sets the title from it and getDataForNet
		// builds its request from it.
		iniRequestData();
		iniView();
		getDataForNet();
	}
	private void iniRequestData() {
		group = (Group) getIntent().getSerializableExtra("GROUP");
	}
	private void iniView() {
		///返回
		backImg = findViewById(R.id.group_emp_turnback_imge);
		backImg.setOnClickListener(this);
		//编辑
		editTxt = (EditText) findViewById(R.id.group_emp_edit_et);
		editTxt.setOnClickListener(this);
		//空视图
		emptyRel = (RelativeLayout) findViewById(R.id.group_detail_lv_empty);
		//异常返回的视图
		errorRel = (RelativeLayout) findViewById(R.id.group_detail_lv_error);
		errorRel.setOnClickListener(this);
		//列表展示
		topicInfoLv = (ListView) findViewById(R.id.group_detail_lv);
		topicInfoLv.setEmptyView(emptyRel);
		// tiList is still null here; the loaded list reaches the adapter later through setNewDatas
		// in handler case 1.
		giAdapter = new GroupInfoAdapter(GroupDetailActivity.this, tiList);
		topicInfoLv.setAdapter(giAdapter);
		//注册listView点击事件
		topicInfoLv.setOnItemClickListener(this);
		topicInfoLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectIndex = position;
				giAdapter.SelectIndex = mSelectIndex;
				// Returning false leaves the event unconsumed, so the list still goes on to create
				// the context menu.
				return false;
			}
		});
		//注册上下文栏事件
		registerForContextMenu(topicInfoLv);
		/**设置头部标题**/
		title = (TextView)findViewById(R.id.group_title);
		title.setText(group.getBlNm());
		send = findViewById(R.id.group_emp_sendbtn);
		send.setOnClickListener(this);
	}
	private void getDataForNet(){
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("OrgTopicId", group.getBlNo());
				param.put("OrgTopicCls", group.getClsNo());
				String num = group.getUnReadCount();
				// 有未读消息时请求清除
				if (StringUtils.isEmpty(num) || num.equals("null") || num.equals("0")) 
					param.put("IfClean", "0");
				else
					param.put("IfClean", "1");
				param.put("DiscussPointNo", group.getDiscussPointNo());
				HttpTools ht = new HttpTools((InfoApplication)getApplication(), "GetOrgTopicInfo", param);
				// A blocking network call, which is why this runs off the main thread.
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if(result.isIsSuccess()){
					dataSet = result.getResultDs();
					fillTopicInfos();
					msg.what = 1;
				}else{
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; handler case 1 or -1 cancels it.
		UIHelper.showCustomWaitDialog(this, "载入数据", false, false);
	}
	/**
	 * Rebuilds tiList in place, creating it on the first call, by copying eleven fields from each
	 * dataSet row from first to eof. A null dataSet leaves the list empty.
	 */
	private void fillTopicInfos() {
		if(tiList == null){
			tiList = new ArrayList<GroupInfo>();
		}else{
			tiList.clear();
		}
		if(dataSet != null){
			dataSet.first();
			while(!dataSet.eof()){
				GroupInfo gi = new GroupInfo();
				gi.setInfoNo(dataSet.getFieldValue("InfoNo"));
				gi.setParentInfoNo(dataSet.getFieldValue("ParentInfoNo"));
				gi.setNoPath(dataSet.getFieldValue("NoPath"));
				gi.setSendManNo(dataSet.getFieldValue("SendManNo"));
				gi.setSendManNm(dataSet.getFieldValue("SendManNm"));
				gi.setInfoText(dataSet.getFieldValue("infoText"));
				gi.setSendTime(dataSet.getFieldValue("SendTime"));
				gi.setAdjunctNo(dataSet.getFieldValue("AdjunctNo"));
				gi.setAiteEmpNoList(dataSet.getFieldValue("AiteEmpNoList"));
				gi.setAiteEmpNmList(dataSet.getFieldValue("AiteEmpNmList"));
				gi.setSendType(dataSet.getFieldValue("SendType"));
				tiList.add(gi);
				dataSet.next();
			}
		}
	}
	private void checkNewTopic(){
		Thread t = new Thread(){
			public void run() {
				// The exit check happens only at the top of each pass, so the loop ends up to five
				// seconds after onDestroy.
				while(!IsDestroy){
					try {
						// While paused the loop keeps sleeping but makes no requests.
						if(IsActive){
							doGetNewMsg();
						}
						// Any exception, including an interrupt, is swallowed and the loop goes
						// on.
						sleep(5*1000);
					} catch (Exception e) {
					}
				}
			}	
		};
		t.start();
	}
	/**
	 * Each call starts its own thread, and newMsgLock makes concurrent calls run one after
	 * another.
	 */
	private void doGetNewMsg() {
		Thread t = new Thread() {
			public void run() {
				synchronized (newMsgLock) {
					String aId = group.getAscrpID();
					// An empty AscrpID, or the text "null" in any case, falls back to the group's
					// BlNo.
					if(StringUtils.isEmpty(aId)||aId.equalsIgnoreCase("null")){
						aId = group.getBlNo();
					}
					Message msg = new Message();
					Map<String, String> param = new HashMap<String, String>();
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("TopicNo", group.getBlNo());
					param.put("AscrpID", aId);
					param.put("DisCussPointNo",group.getDiscussPointNo());
					// Sends the newest InfoNo already fetched (or shown) as MaxInfoNo, so a poll
					// does not fetch again what the one before it got.
					param.put("MaxInfoNo", maxInfoNo != null ? maxInfoNo : giAdapter.getTopNo());
					HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetTopicNewInfo2", param);
					HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						dataSet = result.getResultDs();
						fillNewTopicInfos();
						// An empty batch keeps the previous maxInfoNo, so the next poll asks from
						// the same point.
						if (newTiList.size() != 0) {
							maxInfoNo = newTiList.get(newTiList.size() - 1).getInfoNo();
						}
						// A copy is sent because the next poll clears and refills newTiList before
						// the handler may have read it.
						msg.obj = new ArrayList<GroupInfo>(newTiList);
						if(dataSet!=null){
							// Runs after every successful poll that returns a dataset, even an
							// empty one.
							clearEmpRemindData();
						}
						msg.what = 4;
					}
					// On failure msg.what stays 0, which the handler's default case ignores, so
					// failed polls show no error.
					mHandler.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	/**
	 * Same row-to-GroupInfo copy as fillTopicInfos, but into newTiList, which holds only the
	 * latest poll's batch.
	 */
	private void fillNewTopicInfos() {
		if(newTiList == null){
			newTiList = new ArrayList<GroupInfo>();
		}else{
			newTiList.clear();
		}
		if(dataSet != null){
			dataSet.first();
			while(!dataSet.eof()){
				GroupInfo gi = new GroupInfo();
				gi.setInfoNo(dataSet.getFieldValue("InfoNo"));
				gi.setParentInfoNo(dataSet.getFieldValue("ParentInfoNo"));
				gi.setNoPath(dataSet.getFieldValue("NoPath"));
				gi.setSendManNo(dataSet.getFieldValue("SendManNo"));
				gi.setSendManNm(dataSet.getFieldValue("SendManNm"));
				gi.setInfoText(dataSet.getFieldValue("infoText"));
				gi.setSendTime(dataSet.getFieldValue("SendTime"));
				gi.setAdjunctNo(dataSet.getFieldValue("AdjunctNo"));
				gi.setAiteEmpNoList(dataSet.getFieldValue("AiteEmpNoList"));
				gi.setAiteEmpNmList(dataSet.getFieldValue("AiteEmpNmList"));
				gi.setSendType(dataSet.getFieldValue("SendType"));
				newTiList.add(gi);
				dataSet.next();
			}
		}
	}
	@Override
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		// Ends the polling loop; threads already inside a request still run to completion.
		IsDestroy = true;
		super.onDestroy();
	}
	/**
	 * Set true in onResume and false in onPause; it gates polling.
	 */
	private boolean IsActive;
	@Override
	protected void onPause() {
		IsActive = false;
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		IsActive = true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a send that returns RESULT_OK triggers the immediate poll.
		if(requestCode == 99 && resultCode == RESULT_OK ){
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void onContextMenuClosed(Menu menu) {
		// Clears the adapter's selected row and redraws it once the menu is gone.
		giAdapter.SelectIndex = -1;
		giAdapter.notifyDataSetChanged();
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		List<HashMap<String, String>> menulist = new ArrayList<HashMap<String, String>>();
		// mSelectIndex starts at 0 and is set only to list positions in this code.
		if (mSelectIndex >= 0) {
			/**设置指定item对象**/
			info = (GroupInfo) giAdapter.getItem(mSelectIndex);
			String InfoManHandleType = info.getSendType();
			info.getSendTime();
			String AdjunctNo = info.getAdjunctNo();
			info.getAdjunctNo();
			// The reply entry is left out when SendType equals "1", ignoring case.
			if (!InfoManHandleType.equalsIgnoreCase("1")) {
				HashMap<String, String> reback = new HashMap<String, String>();
				reback.put("name", "回复");
				reback.put("tag", "MENU_REBACK");
				menulist.add(reback);
			}
			HashMap<String, String> copy = new HashMap<String, String>();
			copy.put("name", "复制");
			copy.put("tag", "MENU_COPY");
			menulist.add(copy);
			// The attachment entry appears only when AdjunctNo is non-empty and not the text
			// "null".
			if (!StringUtils.isEmpty(AdjunctNo) && !AdjunctNo.equalsIgnoreCase("null")) {
				HashMap<String, String> adjuct = new HashMap<String, String>();
				adjuct.put("tag", "MENU_ADJUNCTNO");
				menulist.add(adjuct);
			}
		} else {
			HashMap<String, String> copy = new HashMap<String, String>();
			copy.put("name", "复制");
			copy.put("tag", "MENU_COPY");
			menulist.add(copy);
		}
		contextMenu = new MessageMenu();
		// The popup comes from MessageMenu, with emptyRel as the view it is shown against.
		contextMenu.showContextMenuView(this, emptyRel, menulist,new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Actions are chosen by the clicked row's tag, which matches the "tag" values put
				// in menulist.
				String tag = arg1.getTag().toString();
				contextMenu.contextMenu.dismiss();
				if ("MENU_REBACK".equalsIgnoreCase(tag)) {
					ReBackMessage();
				} else if ("MENU_AFFIRE".equalsIgnoreCase(tag)) {
				} else if ("MENU_COPY".equalsIgnoreCase(tag)) {
					// Reads the info field set when this menu was built, not the row at the
					// current mSelectIndex.
					String  content = info.getInfoText();
					UIHelper.COPY_CONTENT(GroupDetailActivity.this, content);
					Toast.makeText(GroupDetailActivity.this, "内容已复制到剪贴板", Toast.LENGTH_SHORT).show();
				} else if ("MENU_TRANSPOND".equalsIgnoreCase(tag)) {
				} else if ("MENU_ADJUNCTNO".equalsIgnoreCase(tag)) {
					openADJUNCTNO();
				} else if ("MENU_IMT".equalsIgnoreCase(tag)) {
				} else if ("MENU_MORE".equalsIgnoreCase(tag)) {
				}
			}

		});
	}

	/** 显示附件 **/
	private void openADJUNCTNO() {
		/**设置指定item对象**/
		GroupInfo info = (GroupInfo) giAdapter.getItem(mSelectIndex);
		// Looks the row up again by mSelectIndex, in a local that shadows the info field. It
		// passes that row's InfoNo, TypeNo 2, sender number and send time to AccessoryActivity.
		Intent intentAN = new Intent(GroupDetailActivity.this, AccessoryActivity.class);
		String InfoNo = info.getInfoNo();
		intentAN.putExtra("InfoNo", InfoNo);
		intentAN.putExtra("TypeNo", 2);
		intentAN.putExtra("SendMan", info.getSendManNo());
		intentAN.putExtra("SendTime", info.getSendTime());
		startActivity(intentAN);
	}

	/** 回复 **/
	private void ReBackMessage() {
		Intent intent = new Intent(GroupDetailActivity.this, GroupSendActivity.class);
		// ParentInfoNo ties the reply to the selected row; its result returns through request code
		// 99 like a new post.
		intent.putExtra("ParentInfoNo",((GroupInfo) giAdapter.getItem(mSelectIndex)).getInfoNo());
		intent.putExtra("GROUP", group);
		startActivityForResult(intent, 99);
	}
	/**
	 * Sends CleanTopicRemind for this topic and discussion point on its own thread, without
	 * waiting.
	 */
	private void clearEmpRemindData() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("TopicNo", group.getBlNo());
				param.put("DisCussPointNo", group.getDiscussPointNo());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(),
						"CleanTopicRemind", param);
				// The result is discarded, so a failed clean-up goes unnoticed.
				ht.getResult(HttpTools.GetResultType.DataSet);
			}
		};
		t.start();
	}
}
