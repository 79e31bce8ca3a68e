/*
 * Shows a list of topics that switches between the user's followed topics and all topics. Each
 * list is fetched from the server on a background thread and handed to the UI thread through a
 * Handler, whose message code (1 all, 2 followed, -1 error) decides how the list, empty view and
 * error view update. Two stale flags decide whether switching lists from the popup menu refetches
 * or reuses the cached list, and an OK result from the detail or add screen sets them. Tapping a
 * row opens the detail screen, and the popup menu sends its two rows back into onClick.
 */
package com.daldedex.oa.topic.ui;

import android.annotation.SuppressLint;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.topic.adapter.TopicAdapter;
import com.daldedex.oa.topic.entity.Topic;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicMainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private RelativeLayout returnBtn;
	private TextView mtxtTitle;
	private RelativeLayout mrelOperate;// 操作
	private RelativeLayout mrelAdd;
	private RelativeLayout mrelFooter;
	private RelativeLayout emptyRel;
	private RelativeLayout errorRel;
	private PopupWindow mPwOperate;
	private RelativeLayout mrelAll;
	private RelativeLayout mrelFocus;
	private ListView topicLv;
	private TopicAdapter tAdapter;

	private List<Topic> mFocusTopicList;// 关注话题
	/**
	 * Both lists are null until their first successful fetch, and each fetch replaces the list
	 * with a new one rather than clearing it.
	 */
	private List<Topic> mAllTopicList;

	/**
	 * Which list the screen means to show; it decides what onActivityResult refetches and which
	 * popup row gets the selection mark.
	 */
	private boolean mIsFocusShow;

	/**
	 * Last server result, written on a worker thread and read by fillDatas or fillFocusDatas on
	 * that same thread before the message is posted.
	 */
	private DataSet dataSet;
	private Handler mHandler;
	/**
	 * Request code for the add screen; the detail screen uses the literal 99.
	 */
	private final int OPEN_ADD = 1;

	private boolean isRefreshFocus = true;//是否需要重新读取关注话题
	private boolean isRefreshAll = true;//是否需要重新读取全部话题

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.topic_main);
		// Views and mHandler must exist before the first fetch, because the fetch hides the error
		// and empty views and its worker posts to mHandler.
		iniView();
		mIsFocusShow = true;
		//默认显示关注话题
		getFocusDataForNet();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The Topic comes from the row view's tag, not from the adapter by position.
		Topic topic = (Topic) view.getTag();
		Intent intent = new Intent(this, TopicDetailActivity.class);
		intent.putExtra("TOPIC", topic);
		startActivityForResult(intent, 99);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_return_btn:
			finish();
			break;
		case R.id.topic_operate_btn:
			// The footer is both the anchor and the source of the vertical offset, so the popup
			// opens just above it.
			showPopMenu(mrelFooter, mrelFooter);
			break;
		case R.id.topic_add_btn:
			Intent intent = new Intent(this, TopicAddActivity.class);
			startActivityForResult(intent, OPEN_ADD);
			break;

		case R.id.topic_lv_error:
			// Tapping the error view always retries the all-topics request.
			getDataForNet();
			break;
		case R.id.topic_oper_rel_all:
			mtxtTitle.setText("全部话题");
			mIsFocusShow = false;
			mPwOperate.dismiss();
			emptyRel.setVisibility(View.GONE);
			if (isRefreshAll || mAllTopicList == null) {//如果需要重新读取服务器数据，重新读取；否则使用已有数据
				getDataForNet();
			} else {
				// mAllTopicList is non-null here, because a list that was never loaded is fetched
				// above.
				if (mAllTopicList.size() == 0) {
					emptyRel.setVisibility(View.VISIBLE);
				}
				tAdapter.setNewDatas(mAllTopicList);
			}
			break;
		case R.id.topic_oper_rel_focus:
			mtxtTitle.setText("关注话题");
			mIsFocusShow = true;
			mPwOperate.dismiss();
			emptyRel.setVisibility(View.GONE);
			if (isRefreshFocus || mFocusTopicList == null) {//如果需要重新读取服务器数据，重新读取；否则使用已有数据
				getFocusDataForNet();
			} else {
				// An empty followed list falls back to showing all topics and fetches them first
				// if they were never loaded, the same as handler case 2.
				if (mFocusTopicList.size() == 0) {
					if (mAllTopicList == null) {
						getDataForNet();
						return;
					}
					if (mAllTopicList.size() == 0) {
						emptyRel.setVisibility(View.VISIBLE);
					}
					tAdapter.setNewDatas(mAllTopicList);
				} else {
					tAdapter.setNewDatas(mFocusTopicList);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		//从话题详情返回
		if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
			// After an OK from the detail screen, both lists are marked stale; the visible one
			// reloads now and the other reloads on its next switch.
			isRefreshFocus = true;
			isRefreshAll = true;
			if (mIsFocusShow) {
				getFocusDataForNet();
			} else {
				getDataForNet();
			}
		}
		
        //从新建话题返回：显示全部话题时重新读取；显示关注话题时标记全部话题需要重新读取
		if (requestCode == OPEN_ADD && resultCode == Activity.RESULT_OK) {
			// A new topic only changes the all-topics list, so while followed topics show, that
			// list is just marked stale.
			if(mIsFocusShow){
				isRefreshAll = true;
			}else{
				getDataForNet();
			}
		}
	}	
	
	@SuppressLint("HandlerLeak")
	private void iniView() {
		returnBtn = (RelativeLayout) this.findViewById(R.id.topic_return_btn);
		returnBtn.setOnClickListener(this);
		errorRel = (RelativeLayout) this.findViewById(R.id.topic_lv_error);
		errorRel.setOnClickListener(this);
		mrelOperate = (RelativeLayout) this
				.findViewById(R.id.topic_operate_btn);
		mrelOperate.setOnClickListener(this);
		mrelAdd = (RelativeLayout) this.findViewById(R.id.topic_add_btn);
		mrelAdd.setOnClickListener(this);
		mrelFooter = (RelativeLayout) this.findViewById(R.id.topic_foot);
		emptyRel = (RelativeLayout) this.findViewById(R.id.topic_lv_empty);
		mtxtTitle = (TextView) this.findViewById(R.id.topic_text);
		topicLv = (ListView) this.findViewById(R.id.topic_lv);
		tAdapter = new TopicAdapter(this, mAllTopicList);
		topicLv.setAdapter(tAdapter);
		topicLv.setOnItemClickListener(this);

		// A Handler built without a Looper binds to the creating thread's looper, so handleMessage
		// runs on the main thread and may touch views.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Every fetch shows the wait dialog, so each result, success or error, closes it
				// here.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1:
					mtxtTitle.setText("全部话题");
					mIsFocusShow = false;
					// fillDatas ran on the worker before this message was sent, so the list is
					// non-null here.
					if (mAllTopicList.size() == 0) {
						emptyRel.setVisibility(View.VISIBLE);
					}
					tAdapter.setNewDatas(mAllTopicList);
					break;
				case 2:
					mIsFocusShow = true;
					// With no followed topics, the operate button is hidden and all topics are
					// shown instead; if they were never loaded, the nested fetch's case 1 renders
					// them and sets the title.
					if (mFocusTopicList.size() == 0) {
						mrelOperate.setVisibility(View.GONE);
						if (mAllTopicList == null) {
							getDataForNet();
							return;
						}
						if (mAllTopicList.size() == 0) {
							emptyRel.setVisibility(View.VISIBLE);
						}
						tAdapter.setNewDatas(mAllTopicList);
					} else {
						mtxtTitle.setText("关注话题");
						tAdapter.setNewDatas(mFocusTopicList);
					}
					break;
				case -1:
					// The error view stays visible until the next fetch hides it.
					errorRel.setVisibility(View.VISIBLE);
					UIHelper.showConnetionErrorTost(TopicMainActivity.this,(ExceptionType) msg.obj);
					break;
				}
			}
		};
	}

	// 获取数据
	private void getDataForNet() {
		// The flag is cleared before the request succeeds, so a failed reload of an already loaded
		// list is not retried on the next switch; only the error view retries it.
		isRefreshAll = false;
		errorRel.setVisibility(View.GONE);
		emptyRel.setVisibility(View.GONE);
		// The blocking HTTP call runs off the main thread; the worker only builds data and sends
		// one message.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetAllTopic", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					msg.what = 1;
					// The list is filled before sendMessage, so the handler never reads a list
					// that is still being built.
					fillDatas();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(TopicMainActivity.this, "数据载入中...",
				false, false);
	}

	// 获取数据
	private void getFocusDataForNet() {
		// Mirrors getDataForNet for the followed-topics request, and clears its stale flag up
		// front in the same way.
		isRefreshFocus = false;
		errorRel.setVisibility(View.GONE);
		emptyRel.setVisibility(View.GONE);
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetMyFocusTopic", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					msg.what = 2;
					fillFocusDatas();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(TopicMainActivity.this, "数据载入中...",
				false, false);
	}

	// 填充话题数据
	private void fillDatas() {
		// A fresh list is created even when dataSet is null, so a null result shows as an empty
		// list and the empty view.
		mAllTopicList = new ArrayList<Topic>();
		if (dataSet != null) {
			// Rewinds the cursor, then maps each row to a Topic until eof; StartTime and
			// StartManName go straight into public fields.
			dataSet.first();
			while (!dataSet.eof()) {
				Topic topic = new Topic();
				topic.setTopicNo(dataSet.getFieldValue("TopicNo"));
				topic.setTopicName(dataSet.getFieldValue("TopicName"));
				topic.setStartManNo(dataSet.getFieldValue("StartManNo"));
				topic.setParticNoList(dataSet.getFieldValue("ParticNoList"));
				topic.setTopicTypeNo(dataSet.getFieldValue("TopicTypeNo"));
				topic.startTime = dataSet.getFieldValue("StartTime");
				topic.startMan = dataSet.getFieldValue("StartManName");
				mAllTopicList.add(topic);
				dataSet.next();
			}
		}
	}

	// 填充关注话题数据
	private void fillFocusDatas() {
		// Same row mapping as fillDatas, but into the followed list.
		mFocusTopicList = new ArrayList<Topic>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Topic topic = new Topic();
				topic.setTopicNo(dataSet.getFieldValue("TopicNo"));
				topic.setTopicName(dataSet.getFieldValue("TopicName"));
				topic.setStartManNo(dataSet.getFieldValue("StartManNo"));
				topic.setParticNoList(dataSet.getFieldValue("ParticNoList"));
				topic.setTopicTypeNo(dataSet.getFieldValue("TopicTypeNo"));
				topic.startTime = dataSet.getFieldValue("StartTime");
				topic.startMan = dataSet.getFieldValue("StartManName");
				mFocusTopicList.add(topic);
				dataSet.next();
			}
		}
	}

	/**
	 * The popup is inflated once and reused, while listeners and selection marks are applied again
	 * on every call so the mark follows mIsFocusShow.
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		if (mPwOperate == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.topic_main_operate_pw, null);
			mPwOperate = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

		} else {
			view = mPwOperate.getContentView();
		}

		mrelAll = (RelativeLayout) view.findViewById(R.id.topic_oper_rel_all);
		mrelAll.setOnClickListener(this);
		mrelFocus = (RelativeLayout) view
				.findViewById(R.id.topic_oper_rel_focus);
		mrelFocus.setOnClickListener(this);
		if (mIsFocusShow) {
			mrelAll.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			mrelFocus.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
		} else {
			mrelAll.findViewById(R.id.lable_is_sel).setVisibility(
					View.VISIBLE);
			mrelFocus.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
		}

		// 隐藏键盘
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// Focusable, outside-touchable and a non-null background together let a tap outside the
		// popup or the back key dismiss it.
		mPwOperate.setFocusable(true);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);

		mPwOperate.setOutsideTouchable(true);
		mPwOperate.setBackgroundDrawable(new BitmapDrawable());
		// 10dp becomes pixels for the left offset. The bottom offset equals the footer's height,
		// so a 48px footer puts the popup's lower edge 48px above the bottom of the screen.
		int w = UIHelper.dip2px(this, 10);
		// 设置pop窗口显示的位置
		mPwOperate.showAtLocation(anchor, Gravity.LEFT
				| Gravity.BOTTOM, w, button.getHeight());
		
	}
}
