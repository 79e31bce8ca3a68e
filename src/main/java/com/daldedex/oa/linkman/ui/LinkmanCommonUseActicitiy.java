/*
 * Shows the signed-in user's contacts in one list that switches between all staff, frequent
 * contacts, recent contacts, a keyword filter and a chosen group. Each server load runs on a
 * worker thread, which queues a refill of its list on the UI thread and then sends a numbered
 * message to mHandler; the handler updates the adapter, the title and the wait dialog, and at
 * startup it chains further loads. currType records which list is shown and drives the filter
 * popup markers, the settings popup contents and the restore after a search. Maintainers can also
 * add staff by hand or import phone contacts. Once needMsg is set, the added staff and the message
 * text are handed back to the caller when the screen closes.
 */
package com.daldedex.oa.linkman.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SelectActivity;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.config.entity.IniConfig;
import com.daldedex.oa.config.entity.Self;
import com.daldedex.oa.config.ui.employee.IniEmployeeAdd;
import com.daldedex.oa.linkman.adapter.LinkManCUAdapter;
import com.daldedex.oa.linkman.adapter.LinkmanGroupingAdapter;
import com.daldedex.oa.linkman.entity.LinkMan;
import com.daldedex.oa.linkman.entity.LinkManCls;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for every button and popup entry it wires up, and as the item
 * listener for the main list.
 */
@SuppressLint("NewApi")
public class LinkmanCommonUseActicitiy extends Activity implements
		OnClickListener, OnItemClickListener {

	// 主页-ListView界面
	private InfoApplication ia = null;
	private ListView linkmanList = null;
	/**
	 * The three list fields are created once in onCreate and only refilled in place by refill. The
	 * adapter can therefore keep the same object across reloads.
	 */
	private List<LinkMan> commonUseList = null;//常用联系人
	private List<LinkMan> recentlyList = null;//最近联系人
	private List<LinkMan> alllist = null;//全部成员
	/**
	 * Holds the members of the group picked in the filter popup, which are shown when currType is
	 * 4.
	 */
	private List<LinkMan> tagerShowList = null;
	private Handler mHandler = null;
	private LinkManCUAdapter lmAdapter = null;
	private RelativeLayout refresh = null;// 刷新按钮
	private RelativeLayout returnLin = null;// 返回按钮
	private RelativeLayout selmoreRel = null;// 筛选按钮
	private RelativeLayout cusetRel = null;// 常用联系人设置按钮
	private RelativeLayout queryRel = null;// 查询按钮
	private RelativeLayout nullBtnRel = null, nullMBtnRel = null;// 预留位
	// ~筛选弹出框(PopupWindows)
	private PopupWindow pw = null;// 筛选弹出框
	private RelativeLayout mainViewRel = null;// 主界面
	private LinearLayout footBarRel = null;// 底部条
	// 筛选框红点
	private RelativeLayout commonBtn = null;// 常用联系人按钮
	private RelativeLayout allLinkManBtn = null;// 全部联系人按钮
	private RelativeLayout recentlyBtn = null;// 最近联系人按钮

	// ~常用联系人设置弹出框
	private PopupWindow cusetPw = null;// 常用联系人设置弹出框
	private RelativeLayout cusetAdd = null;// 常用设置弹出框-添加
	private RelativeLayout cusetDel = null;// 常用设置弹出框-删除
	private RelativeLayout empAdd = null;// 手动添加成员
	private RelativeLayout empImport = null;// 导入本机联系人

	// 底部取消，保存条
	private RelativeLayout footTFBarRel = null;// 底部条
	private RelativeLayout cancelBtn = null;// 底部条-取消
	private RelativeLayout saveBtn = null;// 底部条-保存

	// 分组查询相关变量
	private List<LinkManCls> grouplist = null;// 联系人分组列表
	private ListView groupLv = null;// 联系人分组列表
	private LinkmanGroupingAdapter gpAdapter = null;// 联系人分组列表
	private LinearLayout grouplin = null;// 联系人分组框
	/**
	 * Group number and name of the last group picked; the name is reused as the title when a
	 * search is cancelled.
	 */
	private String currgroup = "0";// 当前组别
	private String currgroupNm = "";// 当前组别名称

	/**
	 * Employee numbers ticked while in frequent-contact delete mode; it is created or cleared each
	 * time delete mode is entered.
	 */
	private List<String> selList = null;//已选联系人
	/**
	 * The SelNos string returned by the frequent-contact picker, which addCommonMan sends to the
	 * server unchanged.
	 */
	private String unselList = "";//未选联系人
	private int currType = 0; // 当前的列表类型[0--全部联系人，1--常用联系人,2--最近联系人,3--查询到的联系人，4--分组查询]
	/**
	 * The list type that was shown before the last keyword search; filterEmp(false) restores it.
	 */
	private int oldType = 0;// 临时保存旧的名单类型
	/**
	 * Position of the row last tapped outside edit mode. fillLinkMan and doOpenCallView both read
	 * this row from the adapter.
	 */
	private int currItem = 0;
	private boolean ifEdit = false; // 是否编辑状态
	private TextView TitleTxl = null;// 列表名

	// 常用留弹出框-待选列表
	private Map<String, SelItem> unselItemList = new HashMap<String, SelItem>();
	/**
	 * Set by doShowView when the full staff list has 20 or fewer entries.
	 */
	private boolean allUserSizeIsSmall = false;// 人数是否少于20人-参数
	private boolean hasPrivilege = false;//是否有维护权限
	/**
	 * Once true, leaving through the return button or the back key returns needMsgEmps and msgStr
	 * through setResult.
	 */
	private boolean needMsg = false;//是否需要发送短信
	private String msgStr;
	/**
	 * Accumulates every added employee (code and phone) across hand entries and imports while this
	 * screen is open.
	 */
	private List<Employee> needMsgEmps;//返回栈使用
    /**
     * Holds only the current import batch; getEmpCode treats its codes as taken, and a successful
     * save copies it into needMsgEmps.
     */
    private List<Employee> needMsgEmpsTemp;


	// 通过导航添加成员
	private Map<String, SelItem> linkmanMap4D = new HashMap<String, SelItem>();// 待弹出列表
	private Map<String, Employee> linkmanMap4N = new HashMap<String, Employee>();// 缓存使用

	
	// 通过关键字查询成员
	private String queryKey = "";
	private PopupWindow queryPw = null;// 联系人列表查询弹出框
	private RelativeLayout queryEmp = null;// 联系人-查询成员
	private RelativeLayout queryCancel = null;// 联系人-取消搜索

	// 页面跳转
	private Context ctx = null;
	/**
	 * Request codes for the hand-entry, import and search screens; the frequent picker and the
	 * contact detail screen both use request code 1.
	 */
	private final byte ADD_EMP = (byte) 99;
	private final byte IMPORT_EMP = (byte) 98;
	private final byte QUERY_EMP = (byte) 97;
	
	// 通过导航添加联系人相关参数
	private static final String[] PHONES_PROJECTION = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * 点击某个联系人
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		// Outside edit mode the tap triggers a detail lookup by name; handler code 4 then opens
		// the contact screen for the remembered row.
		if (!ifEdit) {// 非编辑状态执行打开联系方式界面
			currItem = position;
			doSearchLinkMan(lmAdapter.datas.get(position).getEmpNm());
		} else {// 编辑状态切换联系人的选中状态
			// The row view carries its LinkMan and CheckBox as tags. The checkbox state is read
			// before toggling to decide whether to remove or add, and chklist then stores the new
			// state by position.
			LinkMan man = (LinkMan) view.getTag(R.id.data_object);
			CheckBox cBox = (CheckBox) view.getTag(R.id.data_c_view);
			if (cBox.isChecked()) {
				selList.remove(man.getEmpNo());
			} else {
				selList.add(man.getEmpNo());
			}
			cBox.toggle();
			lmAdapter.chklist.put(position, cBox.isChecked());
		}
	}

	// 按钮单击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkmen_cu_return_llayout:
			// When staff were added, their codes and phones and the message text are returned as
			// the result before finishing.
			if(needMsg){
				Intent intent = new Intent();
				intent.putExtra("Emps", (Serializable) needMsgEmps);
				intent.putExtra("MsgStr", msgStr);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.linkman_cu_res_btn:
			// 重新加载联系人列表
			doSreachAllMan(1);
			getGroupingList();
			break;
		case R.id.linkmen_cu_more_menu:
			showMoreSelView(mainViewRel, footBarRel);
			break;
		case R.id.linkmen_cu_set_menu:
			showCUSetView(mainViewRel, footBarRel);
			break;
		case R.id.linkmen_cu_query_rel:
			// While search results are shown, a popup offers to search again or cancel. Otherwise
			// the search screen opens with an empty key.
			if (currType == 3) {
				showQueryView(mainViewRel, footBarRel);
			} else {
				doQueryEmp();
			}
			break;
		// The three filter entries each set currType, the title and the adapter data, then recheck
		// the settings button and the spacers, and close the popup.
		case R.id.linkman_allman_btn:// 全部联系人
			currType = 0;
			TitleTxl.setText(this.getResources().getString(
					R.string.linkman_cu_all_str));
			cusetRel.setVisibility(View.GONE);
			lmAdapter.setNewDatas(alllist, -1);
			doShowAddBtn();
			pw.dismiss();
			break;
		case R.id.linkman_common_btn:// 常用联系人
			currType = 1;
			TitleTxl.setText(this.getResources().getString(
					R.string.linkman_common_use_trim));
			cusetRel.setVisibility(View.VISIBLE);
			lmAdapter.setNewDatas(commonUseList, 1);
			doShowAddBtn();
			pw.dismiss();
			break;
		case R.id.linkman_recently_btn:// 最近联系人
			currType = 2;
			TitleTxl.setText(this.getResources().getString(
					R.string.linkman_recently_str));
			cusetRel.setVisibility(View.GONE);
			lmAdapter.setNewDatas(recentlyList, 2);
			doShowAddBtn();
			pw.dismiss();
			break;
		case R.id.linkmen_cu_cancel:
			// Leaves delete mode without saving: hides the checkboxes, shows the frequent list
			// again and swaps the bottom bars back.
			ifEdit = false;
			lmAdapter.setChkVisibel(false);
			lmAdapter.setNewDatas(commonUseList, 1);
			footTFBarRel.setVisibility(View.GONE);
			footBarRel.setVisibility(View.VISIBLE);
			TitleTxl.setText(this.getResources().getString(
					R.string.linkman_common_use_trim));
			break;
		case R.id.linkman_add_emp:// 手动添加成员--跳转界面
			cusetPw.dismiss();
			addEmpByHand();
			break;
		case R.id.linkman_import_emp:// 导航添加成员
			cusetPw.dismiss();
			doGetNavieLinkMan();// 获取联系人
			break;
		case R.id.linkmen_cu_save:
			// Deletion requires at least one ticked contact; deleteCommonMan's string building
			// depends on this check.
			if (selList.size() == 0) {
				UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this,
						3, "请选择联系人", 0);
				return;
			}
			deleteCommonMan();
			break;
		case R.id.linkman_cuset_add:// 常用联系人添加
			cusetPw.dismiss();
			// 获取待选择的成员
			doGetUnselMan();

			break;
		case R.id.linkman_cuset_del:// 常用联系人删除
			// Delete mode is only entered when there is at least one frequent contact to tick.
			if (commonUseList.size() == 0) {
				UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this,
						3, "暂无常用联系人", 0);
				return;
			}
			cusetPw.dismiss();
			ifEdit = true;
			if (selList == null)
				selList = new ArrayList<String>();
			else
				selList.clear();
			lmAdapter.setChkVisibel(true);
			footTFBarRel.setVisibility(View.VISIBLE);
			footBarRel.setVisibility(View.INVISIBLE);
			TitleTxl.setText(this.getResources().getString(
					R.string.linkman_cu_set_del));
			break;
		case R.id.linkman_search:
			queryPw.dismiss();
			doQueryEmp();
			break;
		case R.id.linkman_cancel_search:
			queryPw.dismiss();
			// Cancelling a search restores the list type and data that were shown before it.
			filterEmp(false);
			break;
		default:
			break;
		}

	}

	// 初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ia = (InfoApplication) this.getApplication();// 获取全局变量
		this.setContentView(R.layout.linkman_common_use_man);
		// The privilege string containing "101" grants maintenance. Only then are the message
		// fields set up here; for other users an import sets them up.
		if(ia.getPrivilege(this).indexOf("101")!=-1)
		{//有维护权限
			hasPrivilege=true;
			iniInformMsg();
		}
		ctx = this;
		iniView();
		// These lists must exist before the loads below, because the loads refill them in place.
		commonUseList = new ArrayList<LinkMan>();
		recentlyList = new ArrayList<LinkMan>();
		tagerShowList = new ArrayList<LinkMan>();
		alllist = new ArrayList<LinkMan>();
		grouplist = new ArrayList<LinkManCls>();
		// Code 1 makes the handler load frequent contacts next (code 2), then recent contacts
		// (code 3), and code 3 calls doShowView. The first list is therefore chosen only after all
		// three are in.
		doSreachAllMan(1);
		getGroupingList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is shared with the contact detail screen; only a result with data is
		// treated as a frequent-contact selection.
		if (requestCode == 1 && data != null && resultCode == RESULT_OK) {
			unselList = data.getStringExtra("SelNos");
			addCommonMan();
		}else{
			// Hand-entered staff are copied into needMsgEmps. Because this is not the import or
			// query branch, the final else-if below also reloads the current list.
			if (requestCode == ADD_EMP && data != null && resultCode == RESULT_OK)// 员工信息录入确认后，离开
			{
				// 立即发送短信
				List<Employee> alist = (List<Employee>) data.getSerializableExtra("Emps");
				doFillEmps(alist);
				needMsg=true;
			}
			if (requestCode == IMPORT_EMP && resultCode == RESULT_OK) {
				// SelNos holds keys of linkmanMap4N. They are turned into one name-code-phone
				// string and saved, with the answer arriving as handler code 13.
				String selNos = data.getStringExtra("SelNos");
				String empList = doGetResult(selNos);
				doSaveEmployee(empList);
			}
			else if(requestCode == QUERY_EMP){
				// The list is filtered only when the search screen returns OK with a non-empty
				// key.
				queryKey=data.getStringExtra("keywords");
				if(resultCode==RESULT_OK&&!queryKey.equals("")){
					TitleTxl.setText("查询："+queryKey);
					filterEmp(true);
				} 
			}
			else if(resultCode == RESULT_OK){
				// Any other OK result reloads the list that is shown: type 1 uses code 7, type 2
				// uses code 10, and everything else reloads all staff with code 11.
				switch (currType) {
				case 1:
					doSreachCommonMan(7);	
					break;
				case 2:
					doSreachRecentlyMan(10);
					break;
				default:
					doSreachAllMan(11);
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Closes any open wait dialog before the activity goes away.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

	private void iniView() {
		returnLin = (RelativeLayout) this
				.findViewById(R.id.linkmen_cu_return_llayout);
		returnLin.setOnClickListener(this);

		linkmanList = (ListView) this.findViewById(R.id.linkman_cu_list_view);
		linkmanList.setOnItemClickListener(this);
		// The adapter starts with no data; each list is handed to it later through setNewDatas.
		lmAdapter = new LinkManCUAdapter(this, null);
		linkmanList.setAdapter(lmAdapter);

		selmoreRel = (RelativeLayout) this.findViewById(R.id.linkmen_cu_more_menu);
		selmoreRel.setOnClickListener(this);

		mainViewRel = (RelativeLayout) this.findViewById(R.id.linkmen_cu_main);
		footBarRel = (LinearLayout) this.findViewById(R.id.linkmen_cu_foot);

		refresh = (RelativeLayout) this.findViewById(R.id.linkman_cu_res_btn);
		refresh.setOnClickListener(this);

		cusetRel = (RelativeLayout) this.findViewById(R.id.linkmen_cu_set_menu);
		cusetRel.setOnClickListener(this);

		footTFBarRel = (RelativeLayout) this
				.findViewById(R.id.linkmen_cu_foot_tf);
		cancelBtn = (RelativeLayout) this.findViewById(R.id.linkmen_cu_cancel);
		cancelBtn.setOnClickListener(this);

		saveBtn = (RelativeLayout) this.findViewById(R.id.linkmen_cu_save);
		saveBtn.setOnClickListener(this);
		queryRel = (RelativeLayout) this.findViewById(R.id.linkmen_cu_query_rel);
		queryRel.setOnClickListener(this);
		nullBtnRel = (RelativeLayout) this.findViewById(R.id.linkmen_cu_btn_null);
		nullMBtnRel = (RelativeLayout) this
				.findViewById(R.id.linkmen_cu_mbtn_null);
		TitleTxl = (TextView) this.findViewById(R.id.linkmen_cu_text);
		if (hasPrivilege)
			cusetRel.setVisibility(View.VISIBLE);
		else
			cusetRel.setVisibility(View.GONE);
		// Worker threads report here by message code, so every view update runs on the UI thread.
		// Code -1 carries an ExceptionType for the connection error toast.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -1:// 有异常--给出提示
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(ctx,(ExceptionType) msg.obj);
					break;
				case 1:
					// Codes 1 and 2 form the startup chain: the all-staff load is followed by the
					// frequent load and then the recent load.
					doSreachCommonMan(2);
					break;
				case 2:
					doSreachRecentlyMan(3);
					break;
				case 3:
					doShowView();
					UIHelper.cancelCustomWaitDialog();
					break;
				case 4:// 开启拨号界面
					doOpenCallView();
					break;
				case 5:// 常用联系人添加操作
					// For codes 5 and 6, msg.obj is the server's reply string parsed as an int. A
					// value of 0 shows a failure toast, and 1 reloads the frequent list with code
					// 7.
					int result5 = Integer.parseInt(msg.obj.toString());
					switch (result5) {
					case 0:// 未成功
						UIHelper.cancelCustomWaitDialog();
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 3, "操作失败", 0);
						break;
					case 1:// 成功
						doSreachCommonMan(7);
						break;
					default:
						break;
					}
					break;
				case 6:// 常用联系人删除操作
					int result6 = Integer.parseInt(msg.obj.toString());
					switch (result6) {
					case 0:
						UIHelper.cancelCustomWaitDialog();
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 3, "操作失败", 0);
						break;
					case 1:
						// A successful delete leaves edit mode before reloading, so the refreshed
						// frequent list shows no checkboxes.
						ifEdit = false;
						lmAdapter.setChkVisibel(false);
						footTFBarRel.setVisibility(View.GONE);
						footBarRel.setVisibility(View.VISIBLE);
						TitleTxl.setText(LinkmanCommonUseActicitiy.this.getResources().getString(R.string.linkman_common_use_trim));
						doSreachCommonMan(7);
						break;
					default:
						break;
					}
					break;
				case 7:// 常用联系人列表加载完成
					lmAdapter.setNewDatas(commonUseList, 1);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 8:// 分类列表加载完成
					// Group members loaded: the screen switches to type 4, with the group name as
					// the title and the settings button hidden.
					currType = 4;
					TitleTxl.setText(currgroupNm);
					cusetRel.setVisibility(View.GONE);
					lmAdapter.setNewDatas(tagerShowList, 4);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 9:// 常用联系人筛选待选列表加载完成
					// The picker opens only when there are staff left to add.
					if (unselItemList.size() == 0) {
						UIHelper.cancelCustomWaitDialog();
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 3, "暂无待添加员工!", 0);
						return;
					}
					showUnselView();
					UIHelper.cancelCustomWaitDialog();
					break;
				case 10:// 最近联系人列表加载完成
					lmAdapter.setNewDatas(recentlyList, 2);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 11:// 所有联系人列表加载完成
					lmAdapter.setNewDatas(alllist, -1);
					UIHelper.cancelCustomWaitDialog();
					break;
				case 12:// 通过导航添加--待加成员
					UIHelper.cancelCustomWaitDialog();
					showLinkmanDialog();
					break;
				case 13:// 返回本地添加的结果
					UIHelper.cancelCustomWaitDialog();
					// Reply "1" means the import was saved: all staff are reloaded, the batch is
					// moved into needMsgEmps, and needMsg is set. Replies "0", "-1" and "-2" each
					// show their own failure toast.
					if (((String) msg.obj).equals("1")) {
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 1, "保存成功", 0);
						doSreachAllMan(11);
						doFillEmps(needMsgEmpsTemp);
						needMsg=true; 
					} else if (((String) msg.obj).equals("0")) {
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 2, "保存不成功", 0);
					} else if (((String) msg.obj).equals("-1")) {
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 2,"保存失败,名称已存在", 0);
					} else if (((String) msg.obj).equals("-2")) {
						UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this, 2,
								"保存失败,简称已存在", 0);
					}
					break;
				default:
					break;
				}
			}
		};

	}

	private void doShowView() {
		int commonCount = commonUseList.size();
		int recentlyCount = recentlyList.size();
		// With more than 20 staff, the start list is recent if any exist, else frequent, else all.
		// For example, 35 staff with 0 recent and 4 frequent opens on frequent. With 20 or fewer,
		// it always opens on all staff and the filter button is hidden.
		if (alllist.size() > 20) {
			if (recentlyCount != 0) {
				currType = 2;
				lmAdapter.setNewDatas(recentlyList, 2);
				TitleTxl.setText(this.getResources().getString(R.string.linkman_recently_str));
			} else if (commonCount != 0) {
				currType = 1;
				lmAdapter.setNewDatas(commonUseList, 1);
				TitleTxl.setText(this.getResources().getString(R.string.linkman_common_use_trim));
			} else {
				currType = 0;
				lmAdapter.setNewDatas(alllist, 0);
				TitleTxl.setText(this.getResources().getString(R.string.linkman_cu_all_str));
			}
		} else// 人数不多于20人
		{
			currType = 0;
			lmAdapter.setNewDatas(alllist, 0);
			TitleTxl.setText(this.getResources().getString(R.string.linkman_cu_all_str));
			allUserSizeIsSmall = true;// 人数少于20.给参数赋值
			selmoreRel.setVisibility(View.GONE);
		}
		if (hasPrivilege)
			cusetRel.setVisibility(View.VISIBLE);
		else
			cusetRel.setVisibility(View.GONE);
		// Button visibilities changed above, so the spacer layout is recomputed.
		doRefreshBtnPos();
	}

	// 通过网络返回数据解析最近联系人
	private void analysisNetData4Recently(DataSet dataSet) {
		// A null DataSet leaves the list empty rather than stale.
		List<LinkMan> rows = new ArrayList<LinkMan>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				LinkMan linkMan = new LinkMan();
				// The recent-contact rows use the columns ManNo and ManNm, and they have no code
				// column.
				linkMan.setEmpNo(dataSet.getFieldValue("ManNo"));
				linkMan.setEmpNm(dataSet.getFieldValue("ManNm"));
				linkMan.setPCOnline(dataSet.getFieldValue("PCOnLine"));
				linkMan.setPhoneOnline(dataSet.getFieldValue("PhoneOnLine"));
				dataSet.next();
				rows.add(linkMan);
			}
		}
		// The refill is queued before the worker's message, so the handler sees the new rows.
		refill(recentlyList, rows);
	}

	private void showMoreSelView(View main, View footBar) {
		View view;
		// The popup is built once and reused. Its group section reflects grouplist as it was at
		// the first build: it is hidden if grouplist was empty then.
		if (pw == null) {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linkman_cu_selmenu_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

			allLinkManBtn = (RelativeLayout) view
					.findViewById(R.id.linkman_allman_btn);
			allLinkManBtn.setOnClickListener(this);

			commonBtn = (RelativeLayout) view
					.findViewById(R.id.linkman_common_btn);
			commonBtn.setOnClickListener(this);

			recentlyBtn = (RelativeLayout) view
					.findViewById(R.id.linkman_recently_btn);
			recentlyBtn.setOnClickListener(this);
			// 分组查询
			if (grouplist.size() != 0) {
				groupLv = (ListView) view.findViewById(R.id.linkman_group_lv);
				gpAdapter = new LinkmanGroupingAdapter(this, grouplist);
				groupLv.setAdapter(gpAdapter);
				groupLv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int arg2, long arg3) {
						pw.dismiss();
						// The row's position and its LinkManCls come from view tags set by the
						// group adapter; the load reports back with code 8.
						int pos = Integer.parseInt(view.getTag(R.id.data_pos).toString());
						LinkManCls lms = (LinkManCls) view.getTag(R.id.data_object);
						currgroup = lms.getNo();
						currgroupNm = lms.getClsName();
						gpAdapter.setCurrPos(pos);
						doSreachGroupMan(currgroup);
					}
				});
				LinearLayout.LayoutParams rel = (LinearLayout.LayoutParams) groupLv
						.getLayoutParams();
				rel.width = RelativeLayout.LayoutParams.FILL_PARENT;
				// The height set in the layout is multiplied by the number of groups, so all
				// groups show at once. For example, 40 px per row and 3 groups give 120 px.
				rel.height = rel.height * grouplist.size();
				groupLv.setLayoutParams(rel);
			}else{
				grouplin = (LinearLayout)view.findViewById(R.id.linkman_group);
				grouplin.setVisibility(View.GONE);
			}
		} else {
			view = pw.getContentView();
		}
		// Types 0 to 2 mark exactly one of the three fixed entries and clear the group highlight.
		// Type 4, and a search started from a group, clear all three markers.
		if (currType == 0) {
			allLinkManBtn.findViewById(R.id.lable_is_sel)
					.setVisibility(View.VISIBLE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
			if (gpAdapter != null){
				gpAdapter.setCurrPos(-1);
			}
		}
		if (currType == 1) {
			allLinkManBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			if (gpAdapter != null){
				gpAdapter.setCurrPos(-1);
			}
		}
		if (currType == 2) {
			allLinkManBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(View.VISIBLE);
			if (gpAdapter != null){
				gpAdapter.setCurrPos(-1);
			}
		}
		if (currType == 3 && oldType == 4) {
			allLinkManBtn.findViewById(R.id.lable_is_sel)
					.setVisibility(View.GONE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
		}
		if (currType == 4) {
			allLinkManBtn.findViewById(R.id.lable_is_sel)
					.setVisibility(View.GONE);
			commonBtn.findViewById(R.id.lable_is_sel).setVisibility(View.GONE);
			recentlyBtn.findViewById(R.id.lable_is_sel).setVisibility(
					View.GONE);
		}
		// The soft keyboard is hidden before the popup shows.
		if (this.getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Outside touches only dismiss a PopupWindow when it has a background drawable, so an
		// empty one is set.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int w = UIHelper.dip2px(this, 5f);
		// The popup is anchored at the bottom left, 5 dp in from the edge and raised by the footer
		// height, so it sits just above the bottom bar.
		pw.showAtLocation(mainViewRel, Gravity.BOTTOM | Gravity.LEFT, w, footBar.getHeight());// 选择列表初衷的位置

	}

	/**
	 * 获取常用联系人列表
	 */
	private void doSreachCommonMan(final int what) {
		// what is the code sent on success, so the caller chooses the next step: 2 continues the
		// startup chain and 7 only refreshes the list.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetRegManData", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					analysisNetData(commonUseList, dataSet);
					msg.what = what;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		// The dialog is shown on the UI thread right after the worker starts; the handler closes
		// it when the chosen code arrives.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * 请求最近联系人列表
	 */
	private void doSreachRecentlyMan(final int what) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// The server is asked for at most 20 recent contacts.
				param.put("MaxCount", "20");
				HttpTools ht = new HttpTools(ia, "GetManNewInfo", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// 解析
					analysisNetData4Recently(dataSet);
					msg.what = what;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/*
	 * 开启拨号界面前获取联系人详细信息，填充为联系人选择号码界面的数据
	 */
	private void doSearchLinkMan(final String userName) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpNm", userName);
				HttpTools ht = new HttpTools(ia, "GetEmpDetailData", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// The detail rows are parsed on this worker thread into the LinkMan at
					// currItem, before code 4 opens the contact screen. No wait dialog is shown
					// for this load.
					fillLinkMan(dataSet);
					msg.what = 4;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/*
	 * 先解析出数据，最后发送消息，开启拨号界面
	 */
	private void fillLinkMan(DataSet dataSet) {
		// 解析
		LinkMan lm = lmAdapter.datas.get(currItem);
		// Only the first record is used. Fields from index 6 onward become label/value pairs, and
		// values that are null or the text "null" are skipped. For example, 9 fields means indices
		// 6, 7 and 8 are checked. With 6 or fewer fields, the row keeps its previous contact list.
		if (lm != null) {
			dataSet.first();
			if (!dataSet.eof()) {
                if(dataSet.getFieldCount()>6){
                    List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
                    for (int i = 6; i < dataSet.getFieldCount(); i++) {//前6个字段为基本信息
                        Map<String, String> map = new HashMap<String, String>();
                        String lbl = dataSet.getFieldDisplay(i);
                        String val = dataSet.getFieldValue(i);
                        if (val != null && !val.equals("null")) {
                            map.put("key", lbl);
                            map.put("value", val);
                            listTemp.add(map);
                        }
                    }
                    lm.setContactWay(listTemp);
                }
			}
		}
	}

	/**
	 * 开启拨号界面
	 */
	private void doOpenCallView() {
		List<Map<String, String>> listTemp = lmAdapter.datas.get(currItem)
				.getContactWay();

		// Started with request code 1, which onActivityResult shares with the frequent-contact
		// picker.
		Intent intentEx = new Intent(this, LinkmanEmpOperateActivity.class);
		intentEx.putExtra("phones", (Serializable) listTemp);
		intentEx.putExtra("linkmanNo", lmAdapter.datas.get(currItem).getEmpNo());
		intentEx.putExtra("linkmanNm", lmAdapter.datas.get(currItem).getEmpNm());
		this.startActivityForResult(intentEx, 1);
	}

	/**
	 * 切换联系人列表时显示或隐藏 常用联系人设置按钮
	 */
	private void doShowAddBtn() {
		// The settings button appears on the all-staff list for maintainers (hand add and import)
		// and on the frequent list for everyone (add and delete).
		if ((currType == 0 && hasPrivilege) || currType == 1) {
			cusetRel.setVisibility(View.VISIBLE);
		} else {
			cusetRel.setVisibility(View.GONE);
		}
		doRefreshBtnPos();
	}

	/**
	 * 刷新底部按钮状态
	 */
	private void doRefreshBtnPos() {
		// With the filter button visible, the wide spacer shows only when both the query and
		// settings buttons are gone. With it hidden, the narrow spacer shows when exactly one of
		// those two is visible. Otherwise both spacers are hidden.
		if (selmoreRel.getVisibility() == View.VISIBLE) {
			if (queryRel.getVisibility() == View.GONE
					& cusetRel.getVisibility() == View.GONE) {// 查询与设置按钮均隐藏时显示筛选按钮旁的预留位
				nullBtnRel.setVisibility(View.GONE);
				nullMBtnRel.setVisibility(View.VISIBLE);
			} else {
				nullBtnRel.setVisibility(View.GONE);
				nullMBtnRel.setVisibility(View.GONE);
			}
		} else {
			if (queryRel.getVisibility() == View.GONE
					& cusetRel.getVisibility() == View.VISIBLE) {
				nullBtnRel.setVisibility(View.VISIBLE);
				nullMBtnRel.setVisibility(View.GONE);
			} else if (queryRel.getVisibility() == View.VISIBLE & cusetRel.getVisibility() == View.GONE) {
				nullBtnRel.setVisibility(View.VISIBLE);
				nullMBtnRel.setVisibility(View.GONE);
			}else{
				nullBtnRel.setVisibility(View.GONE);
				nullMBtnRel.setVisibility(View.GONE);
			}
		}
	}

	private void showCUSetView(View main, View footBar) {
		View view;
		if (cusetPw == null) {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linkman_cu_setmenu_pw,null);
			cusetPw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			cusetAdd = (RelativeLayout) view
					.findViewById(R.id.linkman_cuset_add);
			cusetAdd.setOnClickListener(this);

			cusetDel = (RelativeLayout) view
					.findViewById(R.id.linkman_cuset_del);
			cusetDel.setOnClickListener(this);

			empAdd = (RelativeLayout) view.findViewById(R.id.linkman_add_emp);
			empAdd.setOnClickListener(this);

			empImport = (RelativeLayout) view
					.findViewById(R.id.linkman_import_emp);
			empImport.setOnClickListener(this);
		} else {
			view = cusetPw.getContentView();
		}
		// On the frequent list the popup offers add and delete; on any other list it offers hand
		// entry and phone import.
		if (currType == 1) {
			empAdd.setVisibility(View.GONE);
			empImport.setVisibility(View.GONE);
			cusetAdd.setVisibility(View.VISIBLE);
			cusetDel.setVisibility(View.VISIBLE);
		} else {
			empAdd.setVisibility(View.VISIBLE);
			empImport.setVisibility(View.VISIBLE);
			cusetAdd.setVisibility(View.GONE);
			cusetDel.setVisibility(View.GONE);
		}

		if (this.getCurrentFocus() != null) {
			((InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		cusetPw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		cusetPw.setOutsideTouchable(true);
		cusetPw.setBackgroundDrawable(new BitmapDrawable());
		double w = UIHelper.dip2px(this, 75f);
		// The popup's left edge is the centre of the settings button minus 75 dp. For example,
		// x=300, width 80 and 75 dp = 150 px give 300 + 40 − 150 = 190.
		cusetPw.showAtLocation(mainViewRel, Gravity.BOTTOM | Gravity.LEFT,
				(int) cusetRel.getX() + cusetRel.getWidth() / 2 - (int) w,
				footBar.getHeight());// 选择列表初衷的位置

	}

	/**
	 * 添加常用联系人
	 */
	private void addCommonMan() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpNo", unselList);
				HttpTools ht = new HttpTools(ia, "AddToRegMan", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					// The raw reply string travels in msg.obj; handler code 5 parses it.
					msg.what = 5;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();

	}

	/**
	 * 删除常用联系人
	 */
	private void deleteCommonMan() {
		Thread t = new Thread() {
			public void run() {
				// Each number is wrapped in quotes with a comma in front, and then the first comma
				// is cut. For example, [A01, B02] gives "'A01','B02'". The save handler guarantees
				// at least one entry.
				String s = "";
				for (int i = 0; i < selList.size(); i++)
					s += ",'" + selList.get(i) + "'";
				s = s.substring(1);
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("EmpNo", s);
				HttpTools ht = new HttpTools(ia, "RemoveFromReg", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 6;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * 显示待添加联系人列表
	 */
	private void showUnselView() {
		Intent intent = new Intent(this, SelectActivity.class);
		// The map is passed whole as the picker's data; the choice comes back as SelNos under
		// request code 1.
		intent.putExtra("Datas", (Serializable) unselItemList);
		startActivityForResult(intent, 1);
	}

	/**
	 * 获取待选联系人列表
	 */
	private void doGetUnselMan() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetUnRegManData", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// The map is emptied before refilling, so each fetch replaces the previous
					// candidates.
					if (unselItemList != null)
						unselItemList.clear();
					else
						unselItemList = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));
							
							//设置首字母
							String temp = item.getselName();
							// Chinese names get their pinyin initials as the sort code; other
							// names keep the name itself.
							if(HanziUtil.isChineseChar(temp)){
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							
							dataSet.next();
							unselItemList.put(item.getselNo(), item);
						}
						
					}
					// Code 9 is sent even when no rows came back; the handler checks for an empty
					// map.
					msg.what = 9;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * 请求所有联系人列表
	 */
	private void doSreachAllMan(final int what) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// Empty name and department filters ask the server for all staff.
				param.put("Emp", "");
				param.put("DeptNo", "");
				HttpTools ht = new HttpTools(ia, "QueryEmp", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// 解析--全部员工名单
					analysisNetData(alllist, dataSet);
					msg.what = what;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * @param list
	 *            列表
	 * @param dataSet
	 *            数据源
	 */
	private void analysisNetData(List<LinkMan> list, DataSet dataSet) {
		// Refills the list passed in, so the same list object stays held by the adapter and the
		// fields.
		List<LinkMan> rows = new ArrayList<LinkMan>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				LinkMan linkMan = new LinkMan();
				linkMan.setEmpNo(dataSet.getFieldValue("EmpNo"));
				linkMan.setEmpNm(dataSet.getFieldValue("EmpNm"));
				linkMan.setEmpCode(dataSet.getFieldValue("EmpCode"));
				linkMan.setPCOnline(dataSet.getFieldValue("PCOnLine"));
				linkMan.setPhoneOnline(dataSet.getFieldValue("PhoneOnLine"));
				dataSet.next();
				rows.add(linkMan);
			}
		}
		refill(list, rows);
	}

	/**
	 * Puts the rows read on a worker thread into the list on the UI thread, where the adapter that
	 * may hold it reads it, before the message the worker sends next.
	 */
	private void refill(final List<LinkMan> list, final List<LinkMan> rows) {
		mHandler.post(new Runnable() {
			public void run() {
				list.clear();
				list.addAll(rows);
				// The adapter may be holding this same list, so it is told that the data changed.
				lmAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 通过员工名称或编码筛选
	 * 
	 * @param ifQuery true为按关键字查询，false为恢复原列表
	 */
	private void filterEmp(boolean ifQuery) {
		List<LinkMan> tempList = new ArrayList<LinkMan>();
		if (ifQuery) {
			// The current type is saved so that cancelling can restore it, and type 3 marks the
			// search results.
			oldType = currType;
			currType = 3;
			for (int i = 0; i < alllist.size(); i++) {
				boolean hasName = false;
				boolean hasCode = false;
				// Names match case-sensitively against the key as typed. Codes match
				// case-insensitively against the trimmed key. For example, the key "li" matches
				// the code "LI01", but it matches a name only if the name contains "li" exactly.
				if (alllist.get(i).getEmpNm() != null) {
					if (alllist.get(i).getEmpNm()
							.indexOf(queryKey) != -1) {
						hasName = true;
					} else
						hasName = false;
				}
				if (alllist.get(i).getEmpCode() != null) {
					if (alllist.get(i).getEmpCode().toUpperCase()
							.indexOf(queryKey.trim().toUpperCase()) != -1) {
						hasCode = true;
					} else
						hasCode = false;
				}
				if (hasName || hasCode) {
					tempList.add(alllist.get(i));
				}
			}
			// The search always runs over all staff, whichever list was shown before.
			lmAdapter.setNewDatas(tempList, -1);
		}else{
			currType = oldType;
			List<LinkMan> oldList;
			switch(currType){
			case 1:
				TitleTxl.setText(this.getResources().getString(R.string.linkman_common_use_trim));
				oldList = commonUseList;
				break;
			case 2:
				TitleTxl.setText(this.getResources().getString(R.string.linkman_recently_str));
				oldList = recentlyList;
				break;
			case 4:
				TitleTxl.setText(currgroupNm);
				oldList = tagerShowList;
				break;
			default:
				TitleTxl.setText(this.getResources().getString(R.string.linkman_cu_all_str));
				oldList = alllist;
			    break;
			}
			lmAdapter.getOldDatas();
			lmAdapter.setNewDatas(oldList, -1);
		}
	}

	/**
	 * 获取分类列表
	 */
	private void getGroupingList() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetAddressbookTypeList", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// On success, msg.what stays 0, which the handler's default branch ignores;
					// grouplist is filled on this thread.
					fillGroupingList(dataSet);
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);

			}

		};
		t.start();
	}

	/**
	 * 解析分组数据列表
	 * 
	 * @param dataSet
	 */
	private void fillGroupingList(DataSet dataSet) {
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				LinkManCls lms = new LinkManCls(
						dataSet.getFieldValue("GroupingNo"),
						dataSet.getFieldValue("GroupingName"));
				// Rows are appended to the existing grouplist.
				grouplist.add(lms);
				dataSet.next();
			}
		}
	}

	/**
	 * 查询分类员工
	 * 
	 * @param groupNo
	 *            类别号码
	 */
	private void doSreachGroupMan(final String groupNo) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("GroupingNo", groupNo);
				HttpTools ht = new HttpTools(ia, "GetEmpByTypeNo", param);
				Result res = ht.getResult(GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// 解析
					analysisNetData(tagerShowList, dataSet);
					msg.what = 8;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}

		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);

	}

	//短信初始化
    private void iniInformMsg(){
        // The stored UserKey replaces the placeholder "conCode" in the message template.
        String comID = getSharedPreferences("daldedex", 0).getString("UserKey", "");
        msgStr = this.getResources().getString(R.string.ini_inform_emp_content);
        msgStr = msgStr.replace("conCode", comID);
        // Both employee lists are created here; doGetResult calls this lazily for users without
        // maintenance rights.
        needMsgEmps = new ArrayList<Employee>();
        needMsgEmpsTemp = new ArrayList<Employee>();
    }
	
	// 手动添加员工
	private void addEmpByHand() {
	    Intent intent = new Intent(this, IniEmployeeAdd.class);
	    // The shared IniConfig is given the admin code and the current user before the hand-entry
	    // screen opens, with the result returned under ADD_EMP.
	    IniConfig ini = IniConfig.getInstance(this);
	    ini.setAdminCode(ia.getUserMarkNo());
	    Self self = new Self();
	    self.setUserCode(ia.getUserCode());
	    self.setName(ia.getUserName());
	    ini.setSelf(self);
	    startActivityForResult(intent, ADD_EMP);
	    
	}
	
	/**
	 * 获取通过导航添加的联系人
	 */
	private void doGetNavieLinkMan() {
		Thread t = new Thread() {
			public void run() {
				// 得到ContentResolver对象
				ContentResolver resolver = getContentResolver();
				// 取得电话本中开始一项的光标 Cursor.moveToNext()
				// 再由系统安顺序从头遍历到尾
				Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
						PHONES_PROJECTION, null, null, null);

				// Only entries with a number are kept, and i counts kept entries only, so the keys
				// stay dense. For example, rows with a number, without one, and with one give the
				// keys "0" and "1".
				linkmanMap4D.clear();
				if (phoneCursor != null) {
					linkmanMap4N.clear();
					int i = 0;
					while (phoneCursor.moveToNext()) {
						Employee emp = new Employee();
						SelItem item = new SelItem();
						// 取得号码人姓名
						String contactName = phoneCursor
								.getString(PHONES_DISPLAY_NAME_INDEX);
						// 取得电话号码
						String phoneNumber = phoneCursor
								.getString(PHONES_NUMBER_INDEX);
						if (!TextUtils.isEmpty(phoneNumber)) {
							item.setselNo(i + "");
							item.setselName(contactName);
							
							//设置首字母
							String temp = item.getselName();
							if(HanziUtil.isChineseChar(temp)){
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							
							emp.setName(contactName);
							emp.setPhone(phoneNumber);
							linkmanMap4D.put(i + "", item);
							linkmanMap4N.put(i + "", emp);
							i++;
						}
					}
					// The cursor is closed before code 12 opens the picker over linkmanMap4D.
					phoneCursor.close();
					Message msg = new Message();
					msg.what = 12;
					mHandler.sendMessage(msg);
				}else {
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showCustomTost(LinkmanCommonUseActicitiy.this,
							3, "本机未添加联系人", 0);
				}
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "载入本地联系人", false, false);
	}

	/**
	 * 通过导航添加
	 */
	private void showLinkmanDialog() {
		Intent intent = new Intent(this, SelectActivity.class);
		intent.putExtra("Datas", (Serializable) linkmanMap4D);
		startActivityForResult(intent, IMPORT_EMP);
	}

	/**
	 * 合成选择返回结果
	 * 
	 * @return 包含-分隔符的字符串
	 * @param noStr
	 */
	private String doGetResult(String noStr) {
		// Users without maintenance rights reach this with the lists not yet created, so they are
		// set up here.
		if (needMsgEmpsTemp == null)
			iniInformMsg();
		needMsgEmpsTemp.clear();
		String[] nos = noStr.split(",");
		StringBuffer sb = new StringBuffer();
		for (String s : nos) {
			Employee e = linkmanMap4N.get(s);
			Employee emp = new Employee();
			// The number loses its country prefix and spaces, then every remaining non-digit. For
			// example, "(555) 010-2000" becomes "5550102000".
			String phone = e.getPhone().replace("+86", "").replace(" ", "")
					.replaceAll("[^\\d]", "");
			// The code starts from the name's pinyin initials and is made unique against existing
			// staff and this batch. A result of "#" in either case is replaced by the name.
			String empCode = getEmpCode(HanziUtil.getFirstPinYin(e.getName()), 0, 0);
			if(empCode.equalsIgnoreCase("#"))
				empCode = e.getName();
			// Each entry is name-code-phone-fixed suffix with a comma in front; the first comma is
			// cut on return, and an empty selection returns "".
			sb.append("," + e.getName() + "-" + empCode + "-"//姓名-编码-电话-123456
					+ phone + "-" + "123456");
			emp.setName(e.getName());
			emp.setEmpCode(empCode);
			emp.setPhone(phone);
			needMsgEmpsTemp.add(emp);
		}
		String cStr=sb.toString();
		return cStr.length() > 0 ? sb.toString().substring(1) : "";
	}

	/**
	 * @param tag 汉字首字
	 * @param tPos 序号
	 * @param pos 起始扫描位置
	 * @return 递归获取可使用的员工编码
	 */
	private String getEmpCode(String tag,int tPos,int pos){
		// tPos 0 means the bare tag; higher values append the number. Each retry scans alllist
		// from 0, and codes already given in this batch count as taken.
		String temp;
		if(tPos==0)
			temp = tag;
		else
			temp = tag+tPos;
		// A code already given in this batch is retried with the next number.
		for(Employee e : needMsgEmpsTemp){
			if(temp.equals(e.getEmpCode()))
				return getEmpCode(tag,tPos+1,0);
		}
		// A clash with existing staff also moves to the next number. For example, the tag "ZS"
		// with "ZS" and "ZS1" taken yields "ZS2".
		for(int i=0;i<alllist.size();i++){
			if(alllist.get(i).getEmpCode().equals(temp)){
				temp = getEmpCode(tag,tPos+1,i);
				break;
			}
		}
		return temp;
	}
	
	private void doSaveEmployee(final String empList) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				// The whole batch goes in one request, and handler code 13 reports the outcome.
				param.put("EmpNmList", empList);
				HttpTools ht = new HttpTools(ia, "AppendEmp", param);
				Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					msg.what = 13;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "添加中...", false, false);
	}
	
	/*
	 * 单个添加完后，返回 添加的员工信息，赋给 发送的msg 的实体国
	 */
	private void doFillEmps(List<Employee> alist){
		// Only the code and the phone are copied into needMsgEmps.
		for(int i=0;i<alist.size();i++){
			Employee e = alist.get(i);
			Employee emp = new Employee();
			emp.setEmpCode(e.getEmpCode());
			emp.setPhone(e.getPhone());
			needMsgEmps.add(emp);
		}
		// The source list is emptied after copying, so a batch is never added twice.
		alist.clear();
	}
	
	//监听返回按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the first back press the same way as the return button, handing back the added
		// staff when needMsg is set.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if(needMsg){
				Intent intent = new Intent();
				intent.putExtra("Emps", (Serializable) needMsgEmps);
				intent.putExtra("MsgStr", msgStr);
				setResult(RESULT_OK, intent);
			} 
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void doQueryEmp() {
		// The previous key is kept only while search results are shown, so the search screen opens
		// pre-filled for refining the search.
		if (currType != 3) {
			queryKey = "";
		} 
		Intent intent = new Intent(this,LinkmanCUSearchActivity.class);
		intent.putExtra("keywords", queryKey);
		startActivityForResult(intent, QUERY_EMP);
	}
	private void showQueryView(View main, View footBar) {
		View view;
		if (queryPw == null) {
			view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.linkman_search_pw,null);
			queryPw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			queryEmp = (RelativeLayout) view.findViewById(R.id.linkman_search);
			queryEmp.setOnClickListener(this);
			queryCancel = (RelativeLayout) view.findViewById(R.id.linkman_cancel_search);
			queryCancel.setOnClickListener(this);
		}else{
			view = queryPw.getContentView();
		}
		if (this.getCurrentFocus() != null) {
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		queryPw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		queryPw.setOutsideTouchable(true);
		queryPw.setBackgroundDrawable(new BitmapDrawable());
		double w = UIHelper.dip2px(this, 65f);
		// The popup's left edge is the centre of the query button minus 65 dp, and it is raised by
		// the footer height.
		queryPw.showAtLocation(mainViewRel, Gravity.BOTTOM | Gravity.LEFT,
				(int) queryRel.getX() + queryRel.getWidth() / 2 - (int) w,footBar.getHeight());// 选择列表初衷的位置
	}
	
}
