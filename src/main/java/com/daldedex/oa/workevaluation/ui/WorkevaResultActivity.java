/*
 * Lists work plans and summaries for a department, an employee or an organization, chosen by the
 * PLANTYPE extra, and lets the user switch between them from a slide menu. Loading runs in two
 * network steps on background threads, and each step reports to mHandler on the UI thread: first
 * the switch-menu entries are fetched, then the handler picks the current entry and fetches that
 * entry's documents. The full result is kept in listWo, and the shown list is cut from it locally
 * by the period code cType, so changing the period never refetches. Popups offer adding a plan or
 * summary, choosing the period, and, for organizations, opening the switch menu. Return hands the
 * picked entry back to the caller when it was changed.
 */
package com.daldedex.oa.workevaluation.ui;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SlideMenu;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.WorkevaAdapter;
import com.daldedex.oa.workevaluation.adapter.WorkevaSlideAdapter;
import com.daldedex.oa.workevaluation.entity.SlideItem;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工作评估总结计划、工作便捷
 */
public class WorkevaResultActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView resultList = null;
	private RelativeLayout addBtn = null;
	private RelativeLayout returnBtn = null;
	private RelativeLayout mainRel = null;
	private RelativeLayout filterBtn = null;// 设置按钮
	private RelativeLayout errorRel = null;// 提示加载失败
	private RelativeLayout emptyRel = null;// 空提示
	private RelativeLayout searchBtn = null;
	private RelativeLayout buttonRel = null;// 底部按钮所在层
	private RelativeLayout changeRel = null;// 切换组织按钮
	private PopupWindow pwAdd = null;// 添加窗口
	private TextView titleTxt = null;// 标题
	private RelativeLayout addPlan = null;// 选择添加我的计划
	private RelativeLayout addSummary = null;// 选择添加我的总结
	private RelativeLayout relYear = null;// 选择年度
	private RelativeLayout relSeason = null;// 选择季度
	private RelativeLayout relMonth = null;// 选择月度
	private RelativeLayout relWeek = null;// 选择周计划
	private RelativeLayout relDay = null;// 选择日计划
	private ImageView imgYear = null;// 选中图标
	private ImageView imgSeason = null;// 选中图标
	private ImageView imgMonth = null;// 选中图标
	private ImageView imgWeek = null;// 选中图标
	private ImageView imgDay = null;// 选中图标
	private PopupWindow pwFilter = null;// 选择计划类型窗口
	private PopupWindow pwChange = null;// 组织、部门、员工切换提示窗口
	private WorkevaAdapter wAdapter = null;// 对应的adapter
	private InfoApplication ia = null;
	private Handler mHandler = null;
	private String kSrt = "AB";// 种类
	/**
	 * Period code used by doFiltList and setTitleStr: 4 year, 3 season, 2 month, 1 week, 0 day;
	 * starts at year.
	 */
	private int cType = 4;// 类别
	/**
	 * "-1" means no entry picked yet; the handler replaces it with the first menu entry once the
	 * menu loads, and it is sent as Emp_Dept_No.
	 */
	private String selectedItem = "-1";// 部门No、员工No、组织No
	private int planType = 0;// 制定 2-部门计划,3-人员计划,4-组织计划
	private String kCondition = "";// 结果过滤条件
	private String cCondition = "";// 结果过滤条件
	/**
	 * Whole unfiltered result of the last successful load; doFiltList derives the visible list
	 * from it and detail screens receive all of it.
	 */
	private List<Workeva> listWo = null;
	private String typeStr = "未接收";// 标题部门名
	/**
	 * Only when true does the return button hand SLIDENO and SLIDENM back through setResult.
	 */
	private boolean isChangeSildeNo = false;// 记录是否修改过选择组织（或部门或员工）

	private SlideMenu slideMenu = null;
	private RelativeLayout menuCloseBtn = null;// 切换菜单关闭到主菜单
	private ListView slidelv = null;
	private List<SlideItem> slideItems = null;
	private WorkevaSlideAdapter slideAdapter = null;
	private TextView slideMenuTitle = null;// 菜单标题

	/**
	 * 重写onCreate父类方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// getRequestData must run before iniView, which reads planType and attaches wAdapter to
		// the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_result_list);
		getRequestData();
		iniView();
	}

	/**
	 * 获取Intent参数
	 */
	private void getRequestData() {
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		// A missing extra becomes "-1", so later equals calls on selectedItem never see null.
		selectedItem = intent.getStringExtra("SLIDENO");// 获取第一个切换菜单的No
		if (selectedItem == null) {
			selectedItem = "-1";
		}
		planType = intent.getIntExtra("PLANTYPE", 0);// 制定类型
		// Zero is the default getIntExtra returns when the caller sent no PLANTYPE.
		if (planType == 0) {
			UIHelper.showCustomTost(this, 1, "数据错误", 0);
			this.finish();
		}
		wAdapter = new WorkevaAdapter(ia, null);
	}

	/**
	 * 初始界面消息
	 */
	@SuppressLint("HandlerLeak")
	private void iniView() {
		slideMenu = (SlideMenu) findViewById(R.id.slide_menu);
		// Organization plans start with the slide menu locked and open it through the change popup
		// instead; the handler's menu-loaded case can unlock it again once entries arrive.
		if (typeStr.equals("本人") || planType == 4) {
			slideMenu.lock();
		}
		menuCloseBtn = (RelativeLayout) findViewById(R.id.we_menu_for_all_button);
		menuCloseBtn.setOnClickListener(this);
		slideMenuTitle = (TextView) findViewById(R.id.we_menu_title);
		switch (planType) {
		case 2:
			slideMenuTitle.setText("部门");
			break;
		case 3:
			slideMenuTitle.setText("员工");
			break;
		case 4:
			slideMenuTitle.setText("组织");
			break;

		default:
			break;
		}

		slidelv = (ListView) findViewById(R.id.all_users_list);
		slideItems = new ArrayList<SlideItem>();
		slideAdapter = new WorkevaSlideAdapter(WorkevaResultActivity.this,
				slideItems);
		slidelv.setAdapter(slideAdapter);
		slidelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks the pick so the return button reports it to the caller.
				isChangeSildeNo = true;// 已修改组织（或部门或员工）
				slideMenu.closeMenu();
				SlideItem item = (SlideItem) view.getTag(R.id.data_object);
				// For employee plans the "-1" entry gets a prefix in the title, e.g. a display
				// value X becomes "他人X".
				if (item.getItemNo().equalsIgnoreCase("-1")
						&& planType == 3) {
					typeStr = "他人" + item.getItemDisplayVlue();
				} else {
					typeStr = item.getItemDisplayVlue();// 这里获取点击的切换菜单的信息重新填冲数据
				}
				selectedItem = item.getItemNo();// 这里获取点击的切换菜单的编号
				// The row position comes from the view's data_pos tag, not from the position
				// argument, and is given to the adapter as its selected row.
				int pos = Integer.parseInt((view.getTag(R.id.data_pos))
						.toString());
				slideAdapter.setposition(pos);
				getDataForNet();
			}
		});

		buttonRel = (RelativeLayout) findViewById(R.id.we_rl_foot);
		mainRel = (RelativeLayout) findViewById(R.id.we_rl_main_rel);
		titleTxt = (TextView) findViewById(R.id.we_data_text);
		emptyRel = (RelativeLayout) findViewById(R.id.we_result_empty);
		emptyRel.setVisibility(View.GONE);
		resultList = (ListView) findViewById(R.id.we_result_lv);
		resultList.setOnItemClickListener(this);
		resultList.setAdapter(wAdapter);
		resultList.setEmptyView(emptyRel);
		errorRel = (RelativeLayout) findViewById(R.id.we_result_error);
		errorRel.setOnClickListener(this);
		searchBtn = (RelativeLayout) findViewById(R.id.we_rl_search_rel);
		searchBtn.setOnClickListener(this);
		addBtn = (RelativeLayout) findViewById(R.id.we_rl_add_rel);
		addBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout) findViewById(R.id.we_rl_return_rel);
		returnBtn.setOnClickListener(this);
		filterBtn = (RelativeLayout) findViewById(R.id.we_rl_setting_rel);
		filterBtn.setOnClickListener(this);

		// Message codes: 1 means the document list was filled, 2 means the switch menu was filled,
		// -1 carries an ExceptionType in obj; the wait dialog is closed after any code, including
		// 0.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int mResult = msg.what;
				switch (mResult) {
				case 1:// 计划总结列表加载成功
					errorRel.setVisibility(View.GONE);
					// listWo was filled on the worker thread before this message was sent, so the
					// filter sees the new rows.
					doFiltList();
					break;
				case 2:// 加载切换菜单成功
					if (slideItems.size() == 0) {
						searchBtn.setVisibility(View.INVISIBLE);
						slideMenu.lock();
					} else {
						searchBtn.setVisibility(View.VISIBLE);// 有切换菜单信息时显示，无时自动恢复为不现实
						slideMenu.unlock();
						// fillSlideList put a new list in slideItems, so the adapter is handed
						// that list here.
						slideAdapter.setNewDatas(slideItems);
						if (!selectedItem.equals("-1")) {// 初始化加编号最合适的菜单项，位置或许不合适
							// The loop does not stop at a match, so if two entries share the
							// number the last one sets the title and row.
							for (int i = 0; i < slideItems.size(); i++) {// 定位到编号相同的菜单项
								if (slideItems.get(i).getItemNo()
										.equals(selectedItem)) {
									typeStr = slideItems.get(i)
											.getItemDisplayVlue();
									slideAdapter.setposition(i);
								}
							}
						} else {
							if (slideItems.size() > 0) {
								// With nothing picked yet, the first entry becomes current, e.g.
								// the first department returned.
								selectedItem = slideItems.get(0).getItemNo();
								typeStr = slideItems.get(0).getItemDisplayVlue();
							}
						}
					}
					// Runs in both branches, so an empty menu still loads documents with
					// selectedItem left at "-1".
					getDataForNet();
					break;
				case -1:// 失败
					UIHelper.showConnetionErrorTost(WorkevaResultActivity.this,
							(ExceptionType) msg.obj);
					errorRel.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
		iniData();
	}

	/**
	 * 初始化页面数据
	 */
	private void iniData() {
		doGetSlideList(planType);
	}

	/**
	 * 通过网络获取数据
	 */
	private void getDataForNet() {
		// The request carries the current planType, kSrt and selectedItem; period filtering is not
		// sent and happens later in doFiltList.
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				param.put("PlanType", "" + planType);
				param.put("KindNo", kSrt);
				param.put("CourseType", "5");
				param.put("DtFrom", "");
				param.put("DtTo", "");
				param.put("Emp_Dept_No", selectedItem);
				HttpTools ht = new HttpTools(
						(InfoApplication) getApplication(),
						"GetTAM022DataOfCond",
						param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet ds = result.getResultDs();
					msg.what = 1;
					// Filled on this worker thread before the message is sent, so the handler
					// reads a complete listWo.
					fillWorkevaList(ds);
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The dialog opens after the thread starts and is closed by the handler when the result
		// message arrives.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);

	}

	/**
	 * 填充列表
	 * 
	 * @param ds
	 *            原始数据源
	 */
	private void fillWorkevaList(DataSet ds) {
		// The list object is reused and cleared instead of replaced, so its previous rows never
		// mix with the new ones.
		if (listWo == null) {
			listWo = new ArrayList<Workeva>();
		} else {
			listWo.clear();
		}
		if (ds != null) {
			// Walks the DataSet cursor from the first row until eof, copying six columns per row
			// into a Workeva.
			ds.first();
			while (!ds.eof()) {
				Workeva wo = new Workeva();
				wo.setDocNo(ds.getFieldValue("DocNo"));
				wo.setDocName(ds.getFieldValue("DocName"));
				wo.setCourseType(ds.getFieldValue("CourseType"));
				wo.setKindNo(ds.getFieldValue("KindNo"));
				wo.setDocDt(ds.getFieldValue("DocDt"));
				wo.setDocText(ds.getFieldValue("DocText"));
				listWo.add(wo);
				ds.next();
			}
		}
	}

	/**
	 * 对列表进行过滤
	 */
	private void doFiltList() {
		List<Workeva> temp = new ArrayList<Workeva>();
		Workeva wo = null;
		String tempC = "";
		// listWo is filled by message 1 for network loads. A period choice made before the first
		// successful load finds listWo still null and shows an empty list.
		for (int i = 0; listWo != null && i < listWo.size(); i++) {
			wo = listWo.get(i);
			tempC = wo.getCourseType();
			// Matches the trimmed CourseType against the period code as text, ignoring case; with
			// cType 2 a row whose CourseType is " 2 " is kept.
			if (tempC.trim().equalsIgnoreCase(cType + "")) {
				temp.add(wo);
			}
		}
		// The empty view is also registered with the ListView, but its visibility is set here
		// directly from the filtered count.
		if (temp.size() == 0) {
			emptyRel.setVisibility(View.VISIBLE);
		} else {
			emptyRel.setVisibility(View.GONE);
		}
		wAdapter.setNewDataList(temp);
		// The title is rebuilt after each filter so it shows the current entry name and period.
		setTitleStr();
	}

	/**
	 * 设置标题
	 */
	private void setTitleStr() {
		// Maps cType to a period word, falling back to year for codes outside 0 to 4.
		String Type = "";
		switch (cType) {
		case 4:
			Type = "年度";
			break;
		case 3:
			Type = "季度";
			break;
		case 2:
			Type = "月";
			break;
		case 1:
			Type = "周";
			break;
		case 0:
			Type = "日";
			break;
		default:
			Type = "年度";
			break;
		}
		// E.g. typeStr holding a department name and cType 1 give that name followed by "计划总结(周)".
		titleTxt.setText(typeStr + "计划总结" + "(" + Type + ")");
	}

	/**
	 * 获取切换菜单数据部门，员工，组织
	 * 
	 * @param type
	 *            1-本人 2-部门 3-人员 4-组织
	 */
	private void doGetSlideList(final int type) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication())
						.getUserMarkNo());
				HttpTools ht = null;
				HttpTools.Result result = null;
				// Each plan type calls its own service; for any other type no request is made and
				// the message keeps what 0, so the handler only closes the wait dialog.
				switch (type) {
				case 2:
					ht = new HttpTools(
							(InfoApplication) getApplication(),
							"GetTAM022DeptForLook", param);
					result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						DataSet ds2 = result.getResultDs();
						msg.what = 2;
						fillSlideList(ds2);
					} else {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					break;
				case 3:
					ht = new HttpTools(
							(InfoApplication) getApplication(),
							"GetTAM022EmpForLook",
							param);
					result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						DataSet ds3 = result.getResultDs();
						msg.what = 2;
						fillSlideList(ds3);
					} else {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					break;
				case 4:
					ht = new HttpTools(
							(InfoApplication) getApplication(),
							"GetOrgList", param);
					result = ht.getResult(HttpTools.GetResultType.DataSet);
					if (result.isIsSuccess()) {
						DataSet ds1 = result.getResultDs();
						msg.what = 2;
						fillSlideList(ds1);
					} else {
						msg.what = -1;
						msg.obj = result.getErrMsg().getExcType();
					}
					break;

				default:
					break;
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	/**
	 * 填充切换菜单数据
	 * 
	 * @param ds
	 */
	private void fillSlideList(DataSet ds) {
		// A new list replaces the old one, so entries from an earlier load are dropped; the
		// handler then hands it to the adapter.
		slideItems = new ArrayList<SlideItem>();
		if (ds != null) {
			ds.first();
			String itemno = "";
			String itemvalue = "";
			SlideItem item = new SlideItem();
			while (!ds.eof()) {
				item = new SlideItem();
				// The key and display columns depend on planType; for other values each row reuses
				// the previous strings, which start empty.
				switch (planType) {
				case 2:
					itemno = ds.getFieldValue("AscrpDeptNo");
					itemvalue = ds.getFieldValue("DeptNm");
					break;
				case 3:
					itemno = ds.getFieldValue("EmpNo");
					itemvalue = ds.getFieldValue("EmpNm");
					break;
				case 4:
					itemno = ds.getFieldValue("OrgNo");
					itemvalue = ds.getFieldValue("OrgNm");
					break;
				default:
					break;
				}
				item.setItemNo(itemno);
				item.setItemDisplayVlue(itemvalue);
				slideItems.add(item);
				ds.next();
			}
		}
	}

	/**
	 * onclick 事件监听
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.we_rl_return_rel:
			// When nothing was picked the caller gets no intent and Android's default canceled
			// result.
			if (isChangeSildeNo) { // 修改过默认部门则返回
				Intent intent = new Intent();
				intent.putExtra("SLIDENO", selectedItem);
				intent.putExtra("SLIDENM", typeStr);
				WorkevaResultActivity.this.setResult(
						WorkevaResultActivity.RESULT_OK, intent);
			}
			WorkevaResultActivity.this.finish();
			break;
		case R.id.we_result_error:
			// Tapping the error layer retries only the document load, not the menu load.
			getDataForNet();
			break;
		case R.id.we_menu_for_all_button:
			slideMenu.closeMenu();
			break;
		case R.id.we_add_sel_plan:
			showAddSummary("A");
			break;
		case R.id.we_add_sel_summary:
			showAddSummary("B");
			break;
		case R.id.we_year:
			// Each period choice closes the popup, sets cType and refilters the stored list
			// without a network call.
			pwFilter.dismiss();
			cType = 4;
			doFiltList();
			break;
		case R.id.we_season:
			pwFilter.dismiss();
			cType = 3;
			doFiltList();
			break;
		case R.id.we_month:
			pwFilter.dismiss();
			cType = 2;
			doFiltList();
			break;
		case R.id.we_week:
			pwFilter.dismiss();
			cType = 1;
			doFiltList();
			break;
		case R.id.we_day:
			pwFilter.dismiss();
			cType = 0;
			doFiltList();
			break;
		case R.id.we_rl_search_rel:
			// Closes the add popup first so two popups are never shown together.
			if (pwAdd != null) {
				pwAdd.dismiss();
			}
			// Ignored while the slide menu is open.
			if (slideMenu.isMainScreenShowing()) {
				if (planType == 4) {
					// 组织按钮时显示
					showPopMenu(mainRel, searchBtn);
				} else if (slideItems.size() != 0) {
					slideMenu.openMenu();
				} else {
					// An empty menu means the earlier load gave no entries or failed, so it is
					// fetched again instead of opening.
					doGetSlideList(planType);
				}
			}
			break;
		case R.id.we_rl_setting_rel:
			slideMenu.closeMenu();
			// The filter popup is anchored and offset by the same button.
			showFilterSelView(filterBtn, filterBtn);
			break;
		case R.id.we_rl_add_rel:
			slideMenu.closeMenu();
			showAddSelView(mainRel, buttonRel);
			break;
		case R.id.we_result_change:
			pwChange.dismiss();
			if (slideItems.size() != 0) {
				slideMenu.openMenu();
			} else {
				doGetSlideList(planType);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击事件
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row view's tag must hold the Workeva for that row, since the intent is built from
		// it.
		Workeva wo = (Workeva) (view.getTag());
		Intent intent = new Intent(this, WorkevaDetailActivity.class);
		intent.putExtra("NO", wo.getDocNo());
		// True only when the caller passed PLANTYPE 1.
		intent.putExtra("IsSelf", planType == 1);
		intent.putExtra("IsNotRecept",
				selectedItem.equalsIgnoreCase("-1") ? true : false);
		// Detail receives the whole unfiltered list, not only the rows shown for the current
		// period.
		intent.putExtra("WOS", (Serializable) listWo);
		startActivityForResult(intent, 99);
	}

	/**
	 * 显示添加界面选择（添加计划、添加总结）窗口
	 * 
	 * @param anchor
	 */
	private void showAddSelView(View anchor, View button) {
		View view;
		// The popup view is inflated once and reused; listeners are bound again on each show.
		if (pwAdd == null) {
			// 主菜单
			view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.workeva_add_sel_pw, null);
			pwAdd = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pwAdd.getContentView();
		}
		addPlan = (RelativeLayout) view.findViewById(R.id.we_add_sel_plan);
		addPlan.setOnClickListener(this);
		addSummary = (RelativeLayout) view.findViewById(R.id.we_add_sel_summary);
		addSummary.setOnClickListener(this);
		pwAdd.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwAdd.setOutsideTouchable(true);
		// A background drawable lets touches outside close the popup on older Android versions.
		pwAdd.setBackgroundDrawable(new BitmapDrawable());
		// Shown bottom-centered and lifted by the footer bar's height so it sits just above that
		// bar.
		pwAdd.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, button.getHeight());
	}

	/**
	 * 显示筛选周期类型窗口
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showFilterSelView(View anchor, View button) {
		View view;
		if (pwFilter == null) {
			// 主菜单
			view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.workeva_course_type_pw, null);
			pwFilter = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pwFilter.getContentView();
		}
		relYear = (RelativeLayout) view.findViewById(R.id.we_year);
		relYear.setOnClickListener(this);
		relSeason = (RelativeLayout) view.findViewById(R.id.we_season);
		relSeason.setOnClickListener(this);
		relMonth = (RelativeLayout) view.findViewById(R.id.we_month);
		relMonth.setOnClickListener(this);
		relWeek = (RelativeLayout) view.findViewById(R.id.we_week);
		relWeek.setOnClickListener(this);
		relDay = (RelativeLayout) view.findViewById(R.id.we_day);
		relDay.setOnClickListener(this);
		imgYear = (ImageView) view.findViewById(R.id.year_is_sel);
		imgSeason = (ImageView) view.findViewById(R.id.season_is_sel);
		imgMonth = (ImageView) view.findViewById(R.id.month_is_sel);
		imgWeek = (ImageView) view.findViewById(R.id.week_is_sel);
		imgDay = (ImageView) view.findViewById(R.id.day_is_sel);
		// All check marks are hidden first, then only the one for cType is shown, e.g. cType 3
		// marks season.
		imgYear.setVisibility(View.GONE);
		imgSeason.setVisibility(View.GONE);
		imgMonth.setVisibility(View.GONE);
		imgWeek.setVisibility(View.GONE);
		imgDay.setVisibility(View.GONE);
		switch (cType) {
		case 4:
			imgYear.setVisibility(View.VISIBLE);
			break;
		case 3:
			imgSeason.setVisibility(View.VISIBLE);
			break;
		case 2:
			imgMonth.setVisibility(View.VISIBLE);
			break;
		case 1:
			imgWeek.setVisibility(View.VISIBLE);
			break;
		case 0:
			imgDay.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		pwFilter.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwFilter.setOutsideTouchable(true);
		pwFilter.setBackgroundDrawable(new BitmapDrawable());
		// Placed at the bottom left, shifted right to the filter button's left edge and up by its
		// height.
		pwFilter.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT,
				button.getLeft(), button.getHeight());
	}

	/**
	 * 显示添加计划或添加总结
	 * 
	 * @param type
	 */
	private void showAddSummary(String type) {
		if (pwAdd != null) {
			pwAdd.dismiss();
		}
		// type is "A" from the add-plan row and "B" from the add-summary row; request code 98 is
		// answered in onActivityResult.
		Intent intent4S = new Intent(this, WorkevaOperationActivity.class);
		intent4S.putExtra("TYPE", type);
		intent4S.putExtra("PLANTYPE", planType);
		this.startActivityForResult(intent4S, 98);
	}

	/**
	 * 此处接收添加或修改后返回的状态 98-添加或修改 99-修改
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After an add, the kind and period reset to "AB" and year before reloading, so the new
		// entry's list shows under the year filter.
		if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
			kSrt = "AB";
			cType = 4;
			getDataForNet();
		} else if (requestCode == 99 && data == null
				&& resultCode == Activity.RESULT_OK) {// 详细中有修改或接收
			getDataForNet();
		} else if (requestCode == 99 && data != null
				&& resultCode == Activity.RESULT_OK) {
			kCondition = data.getStringExtra("KindNos");// 用于计划类别对应实际（CourseType）
			cCondition = data.getStringExtra("PlanTypes");// 用于计划周期类型
			// Title and filter are refreshed with the current cType; the returned conditions are
			// only stored, and the all-kinds value "AB" and the all-periods value "43210" are
			// blanked afterwards.
			setTitleStr();
			doFiltList();
			if (kCondition.equalsIgnoreCase("AB")) {
				kCondition = "";
			}
			if (cCondition.equalsIgnoreCase("43210")) {
				cCondition = "";
			}
		}
	}

	/**
	 * 显示修改对应计划的菜单（类似总控件的修改窗口）
	 * 
	 * @param anchor
	 * @param button
	 */
	private void showPopMenu(View anchor, View button) {
		View view;
		if (pwChange == null) {
			// 主菜单
			view = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.workeva_result_list_pw, null);
			pwChange = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pwChange.getContentView();
		}
		changeRel = (RelativeLayout) view.findViewById(R.id.we_result_change);
		changeRel.setOnClickListener(this);
		// Hides the soft keyboard first when any view holds focus.
		if (getCurrentFocus() != null) {
			InputMethodManager ims = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			ims.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		pwChange.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwChange.setOutsideTouchable(true);
		pwChange.setBackgroundDrawable(new BitmapDrawable());
		// The left offset is 10dp converted to pixels for this screen's density.
		int w = UIHelper.dip2px(WorkevaResultActivity.this, 10f);
		pwChange.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());

	}
}
