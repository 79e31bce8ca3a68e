/*
 * Lets the user pick participants from one of four categories (companies, departments,
 * organizations, employees) by moving items between an unselected and a selected list, then
 * returns the picked numbers and names as comma-joined strings. Each category is fetched once on a
 * background thread through HttpTools and turned into SelItem entries keyed by number, with a
 * pinyin-initial code for search. The entries are cached in that category's map and handed to the
 * UI thread through mHandler, which swaps the map into unselData and refreshes both adapters. A
 * popup menu sets currPos and calls changeData, which either reuses the cached map or starts the
 * load.
 */
package com.daldedex.oa.meeting.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.adapter.SelectMainAdapter;
import com.daldedex.oa.base.adapter.SelectPWAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPatisipateActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Created in iniView; every loader posts its result here, so it must exist before any doGet*
	 * call runs.
	 */
	private Handler mHandler = null;
	private InfoApplication ia = null;
	private DataSet dataSet = null;
	private List<String> menuData = null;
	private SelectMainAdapter sAdapter4S = null;
	private SelectMainAdapter sAdapter4US = null;
	// all btns
	private RelativeLayout cancelBtn = null;
	private RelativeLayout okBtn = null;
	private RelativeLayout moreBtn = null;
	private RelativeLayout countRel = null;
	// all view
	private EditText searchEdt = null;
	private TextView countTxt = null;
	private TextView titleTxt = null;
	// more view
	private PopupWindow pw = null;
	private RelativeLayout mainViewRel = null;
	private LinearLayout footBarRel = null;
	private ListView MenuLv = null;
	private SelectPWAdapter muAdapter = null;
	// all list
	private ListView selLv = null;
	private ListView unselLv = null;
	// comm args
	private HashMap<String, SelItem> unselData = null;
	private HashMap<String, SelItem> selData = null;
	// catu data map
	private HashMap<String, SelItem> comMap = null;
	private HashMap<String, SelItem> orgMap = null;
	private HashMap<String, SelItem> deptMap = null;
	private HashMap<String, SelItem> convenerMap = null;

	private Boolean singleSel = false;
	// pos
	private int currPos;
	/**
	 * Message codes posted to mHandler share the currPos numbering; -1 is used for a failed
	 * request.
	 */
	private final int GETEMPLIST = 3;
	private final int GETDEPTLIST = 1;
	private final int GETORGLIST = 2;
	private final int GETCOMLIST = 0;

	/**
	 * A new Message has what 0, which equals GETCOMLIST, so a successful but empty company result
	 * reaches the handler as a company load even though what is only set when records exist.
	 */
	private void doGetUnSelCom() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param;
				param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetComList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					// A fresh map is built on the worker thread and assigned before the message is
					// posted, so the handler reads a filled map.
					comMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("ComNo"));
							item.setselName(dataSet.getFieldValue("ComNm"));
							String temp = item.getselName();
							// Chinese names get their pinyin initials as the search code; other
							// names keep the name itself, and the search upper-cases its input
							// before matching this code.
							if (HanziUtil.isChineseChar(temp)) {
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							dataSet.next();
							// Entries are keyed by number, so rows sharing a number leave only the
							// last one.
							comMap.put(item.getselNo(), item);
						}
						msg.what = GETCOMLIST;
					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// The wait dialog opens after the thread starts; the handler closes it for every message,
		// including failures.
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Same flow as the company load but over OrgNo/OrgNm, posting GETORGLIST on any successful
	 * result, empty or not.
	 */
	private void doGetUnSelOrg() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param;
				param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetOrgList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					orgMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("OrgNo"));
							item.setselName(dataSet.getFieldValue("OrgNm"));
							String temp = item.getselName();
							if (HanziUtil.isChineseChar(temp)) {
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							dataSet.next();
							orgMap.put(item.getselNo(), item);
						}
					}
					msg.what = GETORGLIST;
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
	 * Same flow over DeptNo/DeptNm, posting GETDEPTLIST on any successful result.
	 */
	private void doGetUnSelDept() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param;
				param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetDeptList", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					deptMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("DeptNo"));
							item.setselName(dataSet.getFieldValue("DeptNm"));
							String temp = item.getselName();
							if (HanziUtil.isChineseChar(temp)) {
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							dataSet.next();
							deptMap.put(item.getselNo(), item);
						}
					}
					msg.what = GETDEPTLIST;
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
	 * Loads employees through GetUnRegManData; both the empty and the non-empty success branches
	 * post GETEMPLIST.
	 */
	private void doGetUnselMan() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param;
				param = new HashMap<String, String>();
				param.put("UserMark", ia.getUserMarkNo());
				HttpTools ht = new HttpTools(ia, "GetUnRegManData", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
				if (res.isIsSuccess()) {
					DataSet dataSet = res.getResultDs();
					convenerMap = new HashMap<String, SelItem>();
					if (dataSet.getRecordCount() != 0) {
						dataSet.first();
						while (!dataSet.eof()) {
							SelItem item = new SelItem();
							item.setselNo(dataSet.getFieldValue("EmpNo"));
							item.setselName(dataSet.getFieldValue("EmpNm"));
							String temp = item.getselName();
							if (HanziUtil.isChineseChar(temp)) {
								temp = HanziUtil.getFirstPinYin(temp);
							}
							item.setselCode(temp);
							dataSet.next();
							convenerMap.put(item.getselNo(), item);
						}
						msg.what = GETEMPLIST;
					} else {
						msg.what = GETEMPLIST;
					}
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ia = (InfoApplication) getApplication();
		Intent intent = getIntent();
		// The menu order must match the currPos cases in changeData and the message codes.
		menuData = new ArrayList<String>();
		menuData.add("公司");
		menuData.add("部门");
		menuData.add("组织");
		menuData.add("员工");
		unselData = (HashMap<String, SelItem>) intent
				.getSerializableExtra("Datas");
		// Starting category, defaulting to 0 (companies) when the extra is absent.
		currPos = intent.getIntExtra("POS", 0);
		selData = new HashMap<String, SelItem>();
		// Popup row click: the row's position comes from its ViewHolder tag and is copied into
		// both the adapter and currPos, so the highlighted row and the shown category agree before
		// changeData reloads.
		OnpwItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				pw.dismiss();
				SelectPWAdapter.ViewHolder hl = (SelectPWAdapter.ViewHolder) view
						.getTag(R.id.data_holder);
				muAdapter.currPos = hl.pos;
				currPos = hl.pos;
				muAdapter.notifyDataSetChanged();
				changeData();
			}
		};
		// When true, OK accepts exactly one selected item.
		singleSel = intent.getBooleanExtra("singleSel", false);
		setContentView(R.layout.select_patipate_man_dialog);
		iniView();
	}

	public AdapterView.OnItemClickListener OnpwItemClick = null;

	/**
	 * Selected items are first merged back into the current unselected map, so switching
	 * categories returns them to the old category. On a cache hit the new map is swapped in at
	 * once. On a miss a load starts and the adapters refresh now with the old map, then again when
	 * the handler receives the result. Example: moving from cached companies to unloaded
	 * departments keeps showing comMap until the department message arrives. A currPos outside 0–3
	 * only merges and refreshes.
	 */
	public void changeData() {
		unselData.putAll(selData);
		selData.clear();
		switch (currPos) {
		case 0:
			if (comMap == null) {
				doGetUnSelCom();
			} else {
				unselData = comMap;
				selData.clear();
			}
			titleTxt.setText("选择参与公司");
			break;
		case 1:
			if (deptMap == null) {
				doGetUnSelDept();
			} else {
				unselData = deptMap;
				selData.clear();
			}
			titleTxt.setText("选择参与部门");
			break;
		case 2:
			if (orgMap == null) {
				doGetUnSelOrg();
			} else {
				unselData = orgMap;
				selData.clear();
			}
			titleTxt.setText("选择参与组织");
			break;
		case 3:
			if (convenerMap == null) {
				doGetUnselMan();
			} else {
				unselData = convenerMap;
				selData.clear();
			}
			titleTxt.setText("选择参与员工");
			break;
		default:
			break;
		}
		sAdapter4S.setNewDatas(selData);
		sAdapter4US.setNewDatas(unselData);
		sAdapter4S.notifyDataSetChanged();
		sAdapter4US.notifyDataSetChanged();
	}

	/**
	 * Binds views, builds both adapters over empty maps, wires the list taps and the handler, then
	 * calls changeData to show the starting category.
	 */
	private void iniView() {
		countTxt = (TextView) findViewById(R.id.sel_count);
		titleTxt = (TextView) findViewById(R.id.sel_head_text);
		unselData = new HashMap<String, SelItem>();
		selData = new HashMap<String, SelItem>();

		sAdapter4US = new SelectMainAdapter(this, unselData);
		sAdapter4S = new SelectMainAdapter(this, selData);


		searchEdt = (EditText) findViewById(R.id.sel_search_edt);
		searchEdt.addTextChangedListener(new MyTextWatcher());
		cancelBtn = (RelativeLayout) findViewById(R.id.sel_cancel_btn);
		cancelBtn.setOnClickListener(this);
		okBtn = (RelativeLayout) findViewById(R.id.sel_ok_btn);
		okBtn.setOnClickListener(this);
		moreBtn = (RelativeLayout) findViewById(R.id.sel_more_btn);
		moreBtn.setOnClickListener(this);
		if (menuData == null || menuData.equals("")) {
			moreBtn.setVisibility(View.GONE);
		}
		countRel = (RelativeLayout) findViewById(R.id.sel_count_rel);
		countRel.setOnClickListener(this);

		mainViewRel = (RelativeLayout) findViewById(R.id.sel_main);
		footBarRel = (LinearLayout) findViewById(R.id.sel_foot);

		selLv = (ListView) findViewById(R.id.sel_list);
		selLv.setAdapter(sAdapter4S);
		// Tapping a selected row moves it back to unselected by its number key and updates the
		// count shown.
		selLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelItem si = (SelItem) view
						.getTag(R.id.data_object);

				selData.remove(si.getselNo());
				unselData.put(si.getselNo(), si);
				countTxt.setText(String.valueOf(selData.size()));
				sAdapter4S.setNewDatas(selData);
				sAdapter4US.setNewDatas(unselData);
				sAdapter4S.notifyDataSetChanged();
				sAdapter4US.notifyDataSetChanged();
				// Clearing the search fires afterTextChanged with empty text, which points the
				// unselected adapter back at the full unselData and drops any filter.
				searchEdt.setText("");
			}
		});
		unselLv = (ListView) findViewById(R.id.unsel_list);
		unselLv.setAdapter(sAdapter4US);
		// Tapping an unselected row moves it into selData; the row's SelItem is read from the view
		// tag, not from position, so this also works on filtered lists.
		unselLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelItem si = (SelItem) view
						.getTag(R.id.data_object);

				unselData.remove(si.getselNo());
				selData.put(si.getselNo(), si);
				countTxt.setText(String.valueOf(selData.size()));
				sAdapter4S.setNewDatas(selData);
				sAdapter4US.setNewDatas(unselData);
				sAdapter4S.notifyDataSetChanged();
				sAdapter4US.notifyDataSetChanged();
				searchEdt.setText("");
			}
		});

		// Runs on the main thread. On a load code it swaps the freshly loaded map into unselData
		// and clears the selection. Failure and unknown codes leave the data as is. Every path
		// refreshes both adapters and closes the wait dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				// For -1, obj carries the ExceptionType taken from the failed result.
				case -1:
					UIHelper.showConnetionErrorTost(SelectPatisipateActivity.this, (ExceptionType) msg.obj);
					break;
				case GETEMPLIST:
					unselData = convenerMap;
					selData.clear();
					titleTxt.setText("选择参与员工");
					break;
				case GETCOMLIST:
					unselData = comMap;
					selData.clear();
					titleTxt.setText("选择参与公司");
					break;
				case GETDEPTLIST:
					unselData = deptMap;
					selData.clear();
					titleTxt.setText("选择参与部门");
					break;
				case GETORGLIST:
					unselData = orgMap;
					selData.clear();
					titleTxt.setText("选择参与组织");
					break;
				default:
					break;
				}
				sAdapter4S.setNewDatas(selData);
				sAdapter4US.setNewDatas(unselData);
				sAdapter4S.notifyDataSetChanged();
				sAdapter4US.notifyDataSetChanged();
				UIHelper.cancelCustomWaitDialog();
			}
		};
		// This needs the adapters, titleTxt and mHandler (where its load posts) already set up.
		changeData();
	}

	/**
	 * OK requires at least one selection and, in single-selection mode, exactly one. Cancel
	 * finishes with result code 0, the platform's RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.sel_ok_btn:
			if (selData.size() == 0) {
				UIHelper.showCustomTost(this, 3, "请选择员工！", 0);
			} else {
				if (singleSel) {
					if (selData.size() != 1) {
						UIHelper.showCustomTost(this, 3,
								"只能选择一名员工！", 0);
						// Leaves the switch so doSave is skipped while more than one item is
						// selected.
						break;
					}
				}
				doSave();
			}
			break;
		case R.id.sel_cancel_btn:
			setResult(0);
			finish();
			break;
		case R.id.sel_more_btn:
			showMorePW(mainViewRel, footBarRel);
			break;
		}
	}

	/**
	 * The popup and its menu list are built once and reused. Later calls only re-apply focus and
	 * touch settings and show it again, so the popup's highlighted row keeps whatever the menu
	 * clicks set.
	 */
	@SuppressLint("NewApi")
	private void showMorePW(View main, View footBar) {
		View view = null;
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.select_dialog_more_pw,
					null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			MenuLv = (ListView) view.findViewById(R.id.sel_more_lv);
			muAdapter = new SelectPWAdapter(this, menuData);
			muAdapter.currPos = currPos;
			MenuLv.setAdapter(muAdapter);
			MenuLv.setOnItemClickListener(OnpwItemClick);
			android.widget.LinearLayout.LayoutParams rel = (android.widget.LinearLayout.LayoutParams) MenuLv
					.getLayoutParams();
			// The layout's list height is treated as one row's height and scaled by the entry
			// count. For example, a fixed 48px becomes 192px for the four entries.
			rel.height *= menuData.size();
			MenuLv.setLayoutParams(rel);
		} else {
			view = pw.getContentView();
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Setting a background is what makes PopupWindow honour outside touches and the back key
		// on older platform versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		int xPos = UIHelper.dip2px(this, 10.0F);
		// Anchored bottom-left, 10dp in from the edge and raised by the footer's current height so
		// it sits just above the foot bar.
		pw.showAtLocation(main, Gravity.BOTTOM | Gravity.LEFT, xPos,
				footBar.getHeight());
	}

	/**
	 * Clears unselData and refills it from the given number and name columns without setting a
	 * search code. Because unselData may be a category cache, clearing empties that cache too.
	 */
	public void afterGetDataset(DataSet dataSet, String NoTxt, String NmTxt) {
		unselData.clear();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				SelItem item = new SelItem();
				item.setselNo(dataSet.getFieldValue(NoTxt));
				item.setselName(dataSet.getFieldValue(NmTxt));
				dataSet.next();
				unselData.put(item.getselNo(), item);
			}
		}
	}

	/**
	 * Like afterGetDataset but always stores pinyin initials as the code, even for names that are
	 * not Chinese, unlike the loaders, which keep such names as they are.
	 */
	public void fillData(DataSet dataSet, String NoTxt, String NmTxt) {
		unselData.clear();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				SelItem item = new SelItem();
				item.setselNo(dataSet.getFieldValue(NoTxt));
				item.setselName(dataSet.getFieldValue(NmTxt));
				item.setselCode(HanziUtil.getFirstPinYin(item.getselName()));
				dataSet.next();
				unselData.put(item.getselNo(), item);
			}
		}
	}

	/**
	 * Filters only the unselected list and leaves the selected list as it is. Chinese input
	 * matches as a substring of the name. Other input is upper-cased and matched against the code,
	 * so typing "zh" matches a code containing "ZH".
	 */
	class MyTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			HashMap<String, SelItem> b4Map4S = selData;
			HashMap<String, SelItem> b4Map4US = unselData;
			HashMap<String, SelItem> resultMap4S = new HashMap<String, SelItem>();
			HashMap<String, SelItem> resultMap4US = new HashMap<String, SelItem>();
			String temp = s.toString();
			if (!temp.equals("")) {
				if (HanziUtil.isChineseChar(temp)) {
					if (b4Map4US != null) {
						for (Object o : b4Map4US.keySet()) {
							SelItem si = b4Map4US.get(o);
							if (si.getselName().indexOf(temp) != -1) {
								resultMap4US.put(si.getselNo(), si);
							}
						}
					}
				} else {
					if (b4Map4US != null) {
						for (Object o : b4Map4US.keySet()) {
							SelItem si = b4Map4US.get(o);
							if (si.getselCode().indexOf(
									temp.toString().toUpperCase()) != -1) {
								resultMap4US.put(si.getselNo(), si);
							}
						}
					}
				}
				// Results go into a new map, so unselData itself keeps every item while the filter
				// is shown.
				sAdapter4US.setNewDatas(resultMap4US);
			} else {
				sAdapter4US.setNewDatas(unselData);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Each value is added with a leading comma, and substring(1) drops the first comma. For
	 * example, A1 and B2 give ",A1,B2", then "A1,B2". OK only calls this with at least one
	 * selection, so a leading comma is always there. Order follows HashMap iteration, but both
	 * strings share one loop, so numbers and names stay aligned.
	 */
	private void doSave() {
		String selNos = "";
		String selNms = "";
		for (Object str : selData.keySet()) {
			SelItem si = selData.get(str);
			selNos = selNos + "," + si.getselNo();
			selNms = selNms + "," + si.getselName();
		}
		Intent intent = new Intent();
		intent.putExtra("SelNos", selNos.substring(1));
		intent.putExtra("SelNms", selNms.substring(1));
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
