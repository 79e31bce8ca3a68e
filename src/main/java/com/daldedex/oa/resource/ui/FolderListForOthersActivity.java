/*
 * Loads a list of selectable items (organizations when plan type is 1) into a slide-out menu, then
 * fetches the folders that belong to the selected item and shows them in a list; tapping a folder
 * opens FileListActivity. Each network call runs on a worker thread that stores the response in
 * the shared dataSet field, fills a list and posts a code to mHandler, which updates the views on
 * the main thread and closes the wait dialog. The startup order is getRequestData, then iniView,
 * then doGetSlideList, whose success handler picks the selection and chains into getDataForNet. If
 * the user picked another item, the return button hands its number and name back as the activity
 * result.
 */
package com.daldedex.oa.resource.ui;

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
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.resource.adapter.FolderListAdapter;
import com.daldedex.oa.resource.entity.Folder;
import com.daldedex.oa.workevaluation.adapter.WorkevaSlideAdapter;
import com.daldedex.oa.workevaluation.entity.SlideItem;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示所选组织的资料夹列表
 */
@SuppressLint("HandlerLeak")
public class FolderListForOthersActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private RelativeLayout returnBtn, errorRel, moreBtn;
	private LinearLayout BottomRel;
	private RelativeLayout emptyRel;
	private RelativeLayout mainRel;
	private ListView resultList;
	private FolderListAdapter fAdapter;

	private Handler mHandler;
	private List<Folder> listFo;
	private Activity ctx;
	private DataSet dataSet;
	private InfoApplication ia;

	/**
	 * "-1" means no item is selected; this value is sent as BlNo and compared against item
	 * numbers.
	 */
	private String selectedItem = "-1";
	private String typeStr = "";
	private int planType;
	private TextView titleTxt;
	private PopupWindow pwChange;
	/**
	 * Set only when the user picks an item in the slide menu; the return button checks it to
	 * decide whether to set a result.
	 */
	private boolean isChangeSildeNo = false;
	private RelativeLayout changeRel;

	// 滑动部分
	private SlideMenu slideMenu = null;
	private RelativeLayout menuCloseBtn = null;
	private ListView slidelv = null;
	private List<SlideItem> slideItems = null;
	private WorkevaSlideAdapter slideAdapter = null;
	private TextView slideMenuTitle = null;

	/**
	 * Values of msg.what that worker threads post to mHandler.
	 */
	private final int AppErr = -1;
	private final int GetDataSuccess = 1;
	private final int GetSlideDataSuccess = 2;

	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		// The Folder is read from the clicked row's tag, not looked up by position.
		Folder fo = (Folder) view.getTag();
		// 跳转到文件列表页
		Intent intent = new Intent(ctx, FileListActivity.class);
		intent.putExtra("Folder", fo);
		intent.putExtra("isAdd", false);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		switch (vid) {
		case R.id.we_menu_for_all_button:
			slideMenu.closeMenu();
			break;
		case R.id.we_result_change:// 切换组织
			pwChange.dismiss();
			// If the items are already loaded, the menu opens at once; otherwise they are fetched,
			// and that success path reloads the folders instead of opening the menu.
			if (slideItems.size() != 0) {
				slideMenu.openMenu();
			} else {
				doGetSlideList();
			}
			break;
		case R.id.fd_others_return_rel:
			// Without a change, no result is set and the caller receives RESULT_CANCELED.
			if (isChangeSildeNo) {
				Intent intent = new Intent();
				intent.putExtra("SLIDENO", selectedItem);
				intent.putExtra("SLIDENM", typeStr);
				setResult(Activity.RESULT_OK, intent);
			}
			this.finish();
			break;
		case R.id.fd_others_error:
			errorRel.setVisibility(View.GONE);
			// Retry resumes where loading stopped: only the folders if the items exist, otherwise
			// the full item-then-folder chain.
			if (slideItems.size() != 0) {
				getDataForNet();
			} else {
				doGetSlideList();
			}
			break;
		case R.id.fd_others_more_rel:
			// Ignored while the menu is open. Plan type 1 shows a popup with a change entry; other
			// types open the menu directly.
			if (slideMenu.isMainScreenShowing() == true) {
				if (planType == 1) {
					showPopMenu(mainRel, BottomRel);// 弹出切换组织菜单
				} else {
					if (slideItems.size() != 0) {
						slideMenu.openMenu();
					} else {
						doGetSlideList();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		setContentView(R.layout.resource_folder_for_others);
		getRequestData();
		iniView();
	}

	private void getRequestData() {
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		String slideNo = intent.getStringExtra("SLIDENO");
		// 未传入时保持 "-1"（未选择）
		if (slideNo != null) {
			selectedItem = slideNo;
		}
		// A missing extra gives 0. finish() only queues the close, so onCreate still goes on to
		// iniView and its request.
		planType = intent.getIntExtra("PLANTYPE", 0);
		if (planType == 0) {
			UIHelper.showCustomTost(this, 1, "数据错误", 0);
			finish();
		}
		// Starts with no data; the handler supplies the rows through setDatas after each folder
		// load.
		fAdapter = new FolderListAdapter(ctx, null);
	}

	private void iniView() {
		// 滑动
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		slideMenu.lock();
		menuCloseBtn = (RelativeLayout) findViewById(R.id.we_menu_for_all_button);
		menuCloseBtn.setOnClickListener(this);
		slideMenuTitle = (TextView) findViewById(R.id.we_menu_title);
		// Only plan type 1 sets a menu title.
		switch (planType) {
		case 1:
			slideMenuTitle.setText("组织");
			break;
		default:
			break;
		}
		slidelv = (ListView) findViewById(R.id.all_users_list);
		slideItems = new ArrayList<SlideItem>();
		slideAdapter = new WorkevaSlideAdapter(this, slideItems);
		slidelv.setAdapter(slideAdapter);
		slidelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking an item records its number and name, highlights the row and reloads the
				// folders for it.
				isChangeSildeNo = true;
				slideMenu.closeMenu();
				SlideItem bs = (SlideItem) view
						.getTag(R.id.data_object);
				typeStr = bs.getItemDisplayVlue();
				selectedItem = bs.getItemNo();
				// The data_pos tag must hold a numeric string, or parseInt throws.
				int pos = Integer.parseInt(view.getTag(R.id.data_pos)
						.toString());
				slideAdapter.setposition(pos);
				getDataForNet();

			}
		});
		BottomRel = (LinearLayout) findViewById(R.id.fd_others_line);
		mainRel = (RelativeLayout) findViewById(R.id.fd_others_main_rel);
		titleTxt = (TextView) findViewById(R.id.fd_others_title);
		emptyRel = (RelativeLayout) findViewById(R.id.fd_others_empty);
		emptyRel.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.fd_others_lv);
		resultList.setOnItemClickListener(this);
		resultList.setAdapter(fAdapter);
		resultList.setEmptyView(emptyRel);
		errorRel = (RelativeLayout) findViewById(R.id.fd_others_error);
		errorRel.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.fd_others_more_rel);
		moreBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.fd_others_return_rel);
		returnBtn.setOnClickListener(this);

		// Created on the main thread, so the UI updates run there. Every message, errors included,
		// ends by closing the wait dialog.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				switch (mResult) {
				case AppErr:
					// 创建失败 或 网络连接失败显示
					UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
					// 显示网络异常
					errorRel.setVisibility(View.VISIBLE);
					break;
				case GetDataSuccess:
					errorRel.setVisibility(View.GONE);
					fAdapter.setDatas(listFo);
					// An item named Sales gives the title "Sales资料夹".
					titleTxt.setText(typeStr + "资料夹");
					break;
				case GetSlideDataSuccess:
					slideAdapter.setNewDatas(slideItems);
					// For an incoming SLIDENO, the matching item is highlighted and its name
					// taken. If nothing matches, typeStr stays "" and the passed number is still
					// used. The loop does not break, so with duplicate numbers the last match
					// wins.
					if (!selectedItem.equals("-1")) {
						for (int i = 0; i < slideItems.size(); i++) {
							if (slideItems.get(i).getItemNo()
									.equals(selectedItem)) {
								typeStr = slideItems.get(i).getItemDisplayVlue();
								slideAdapter.setposition(i);
							}
						}
					} else {
						// With no SLIDENO, the first item becomes the selection; an empty list
						// leaves "-1" to be sent as BlNo.
						if (slideItems.size() > 0) {
							selectedItem = slideItems.get(0).getItemNo();
							typeStr = slideItems.get(0).getItemDisplayVlue();
						}
					}
					// The folder load always follows a successful item load, even when the list is
					// empty.
					getDataForNet();
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
		doGetSlideList();
	}

	/**
	 * 获得列表数据
	 * 方法类型：GetOrgList
	 * 
	 * userMark：用户Mark序列号
	 * 
	 */

	private void doGetSlideList() {
		// The wait dialog is shown after the thread starts and is closed by mHandler once the
		// result message arrives.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				// 参数设置
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				// Only plan type 1 sets a method name; other values call with an empty one.
				String url = "";
				// 调用业务组件
				switch (planType) {
				case 1:
					url = "GetOrgList";
					break;
				default:
					break;
				}
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(), url, param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					// dataSet is shared with getDataForNet's thread. fillSlideList runs here, off
					// the main thread, and replaces slideItems before the handler hands it to the
					// adapter.
					dataSet = result.getResultDs();
					fillSlideList();
					msg.what = GetSlideDataSuccess;
				} else {
					msg.what = AppErr;
					// The error type travels in msg.obj, and the handler casts it back to
					// ExceptionType.
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	private void fillSlideList() {
		// Each call assigns a fresh list to the field instead of clearing the old one.
		slideItems = new ArrayList<SlideItem>();
		if (dataSet != null) {
			dataSet.first();
			// Declared outside the loop, so for plan types other than 1 every row yields an item
			// with empty number and name.
			String itemno = "";
			String itemvalue = "";
			SlideItem temp = new SlideItem();
			// Walks the cursor from first() until eof(), advancing with next() at the end of each
			// pass.
			while (dataSet.eof() == false) {
				SlideItem slideItem = new SlideItem();
				switch (planType) {
				case 1:
					itemno = dataSet.getFieldValue("OrgNo");
					itemvalue = dataSet.getFieldValue("OrgNm");
					break;
				default:
					break;
				}
				slideItem.setItemNo(itemno);
				slideItem.setItemDisplayVlue(itemvalue);
				slideItems.add(slideItem);
				dataSet.next();
			}
		}
	}

	/**
	 * 获得列表数据
	 * 方法类型：GetFolderList
	 * 
	 * userMark：用户Mark序列号
	 * folderType：资料包类别
	 * blNo：所属主体的业务主键
	 * 
	 */

	private void getDataForNet() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				// 参数设置
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				// The folder type is fixed at "1". BlNo reads selectedItem when the thread runs,
				// not when it was started.
				param.put("FolderType", "1");
				param.put("BlNo", selectedItem);
				// 调用业务组件
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(), "GetFolderList",
						param);
				HttpTools.Result result = ht
						.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					fillFolderList();
					msg.what = GetDataSuccess;
				} else {
					msg.what = AppErr;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	private void fillFolderList() {
		// The same list object is reused and cleared on the worker thread, then handed again to
		// fAdapter.setDatas by the handler.
		if (listFo == null) {
			listFo = new ArrayList<Folder>();
		} else {
			listFo.clear();
		}
		if (dataSet != null) {
			dataSet.first();
			while (dataSet.eof() == false) {
				Folder folder = new Folder();
				folder.setDataFolderNo(dataSet.getFieldValue("DataFolderNo"));
				folder.setDataFolderName(dataSet
						.getFieldValue("DataFolderName"));
				// ifUp is true only when the field equals "1", ignoring case.
				folder.setIfUp(dataSet.getFieldValue("ifUp").equalsIgnoreCase(
						"1"));
				// Each folder records the selected item's number as its owner for
				// FileListActivity.
				folder.setAscrpNo(selectedItem);
				listFo.add(folder);
				dataSet.next();
			}
		}

	}

	private void showPopMenu(View anchor, View button) {
		View view = null;
		// The popup is inflated once and reused; the click listener is attached again on each
		// show.
		if (pwChange == null) {
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.workeva_result_list_pw, null);
			pwChange = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			view = pwChange.getContentView();
		}
		changeRel = (RelativeLayout) view.findViewById(R.id.we_result_change);
		changeRel.setOnClickListener(this);
		if (getCurrentFocus() != null) {
			// 隐藏软键盘
			((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		pwChange.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwChange.setOutsideTouchable(true);
		// The background drawable lets outside touches and the back key dismiss the popup on older
		// Android versions.
		pwChange.setBackgroundDrawable(new BitmapDrawable());
		// Placed at the window's bottom-left, 10dp from the left edge and lifted by the bottom
		// bar's height so it sits just above it.
		int w = UIHelper.dip2px(this, 10);
		pwChange.showAtLocation(anchor, Gravity.LEFT|Gravity.BOTTOM, w,
				button.getHeight());
	}

}
