/*
 * Lets the user split a set of items passed in through the launching Intent into selected and
 * unselected lists, move items between them by tapping, filter the unselected list by typed text,
 * and return the chosen keys and names. onCreate builds the two HashMaps from the "Datas" and
 * "selItems" extras. The list click handlers, the text watcher and doSave all read and change
 * these two shared maps. The "more" popup lists the "MenuData" strings with a listener taken from
 * the "Impl" extra, and cancel ends with RESULT_CANCELED.
 */
package com.daldedex.oa.base.widget;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.adapter.SelectMainAdapter;
import com.daldedex.oa.base.adapter.SelectPWAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.SelItem;
import com.daldedex.oa.base.util.HanziUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.List;

/**
 * One onClick serves the ok, cancel and more buttons by view id; the count area is registered too
 * but has no case there.
 */
public class SelectActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private Handler mHandler = null;
	private DataSet dataSet = null;
	private List<String> menuData = null;

	/**
	 * Both maps are keyed by selNo, and moving an item always removes it from one map and puts it
	 * into the other.
	 */
	private HashMap<String, SelItem> selData;
	private HashMap<String, SelItem> unselData;

	private SelectMainAdapter sAdapter4S = null;
	private SelectMainAdapter sAdapter4US = null;

	private RelativeLayout cancelBtn = null;
	private RelativeLayout okBtn = null;
	private RelativeLayout moreBtn = null;
	private RelativeLayout countRel = null;
	private EditText searchEdt = null;
	private TextView countTxt = null;

	private PopupWindow pw = null;
	private RelativeLayout mainViewRel = null;
	private LinearLayout footBarRel = null;
	private ListView MenuLv = null;

	private SelectPWAdapter muAdapter = null;
	private ListView selLv = null;
	private ListView unselLv = null;
	/**
	 * Taken from the "singleSel" extra; when true, OK only goes through with exactly one item
	 * selected.
	 */
	private Boolean singleSel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 取消标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取传入参数
		Intent intent = this.getIntent();
		// 创建更多菜单所用数据集
		this.menuData = intent.getStringArrayListExtra("MenuData");
		// 创建未选择项数据集
		unselData = (HashMap<String, SelItem>) intent
				.getSerializableExtra("Datas");
		// 创建已选择项数据集
		String selItems = intent.getStringExtra("selItems");
		selData = new HashMap<String, SelItem>();
		// Only runs when selItems is non-empty, and it then needs the "Datas" map to be present.
		if (selItems != null && !"".equalsIgnoreCase(selItems)) {
			// Wrapping in commas makes the lookup match whole entries only: "3,12" becomes
			// ",3,12,", so key "12" matches ",12," but key "1" does not match ",1,".
			selItems = "," + selItems + ",";
			for (String key : unselData.keySet()) {
				if (selItems.indexOf("," + key + ",") >= 0) {
					selData.put(key, unselData.get(key));
				}
			}
			// Removal happens in a second pass because removing from unselData while iterating its
			// keySet would throw ConcurrentModificationException.
			for (String key : selData.keySet()) {
				unselData.remove(key);
			}
		}
		// 创建更多菜单所用监听器
		this.OnpwItemClick = (OnItemClickListener) intent
				.getSerializableExtra("Impl");
		// 是否单选
		singleSel = intent.getBooleanExtra("singleSel", false);

		// 赋值窗口
		setContentView(R.layout.select_dialog);

		// Must come after setContentView, since iniView looks up views in that layout.
		iniView();
		this.countTxt.setText(String.valueOf(selData.size()));
	}

	private void iniView() {
		countTxt = (TextView) findViewById(R.id.sel_count);

		sAdapter4US = new SelectMainAdapter(this, unselData);
		sAdapter4S = new SelectMainAdapter(this, selData);

		this.searchEdt = (EditText) findViewById(R.id.sel_search_edt);
		this.searchEdt.addTextChangedListener(new MyTextWatcher());

		this.cancelBtn = (RelativeLayout) findViewById(R.id.sel_cancel_btn);
		cancelBtn.setOnClickListener(this);
		this.okBtn = (RelativeLayout) findViewById(R.id.sel_ok_btn);
		okBtn.setOnClickListener(this);
		this.moreBtn = (RelativeLayout) findViewById(R.id.sel_more_btn);
		moreBtn.setOnClickListener(this);
		// With no menu data the more button is hidden, so showMorePW can only run when menuData
		// has entries, which its height calculation multiplies by.
		if (this.menuData == null || this.menuData.isEmpty()) {
			moreBtn.setVisibility(View.GONE);
		}
		this.countRel = (RelativeLayout) findViewById(R.id.sel_count_rel);
		countRel.setOnClickListener(this);

		this.mainViewRel = (RelativeLayout) findViewById(R.id.sel_main);
		this.footBarRel = (LinearLayout) findViewById(R.id.sel_foot);

		this.selLv = (ListView) findViewById(R.id.sel_list);
		selLv.setAdapter(sAdapter4S);
		selLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's SelItem comes from the view tag under R.id.data_object, not from the
				// position.
				SelItem si = (SelItem) view.getTag(R.id.data_object);
				selData.remove(si.getselNo());
				unselData.put(si.getselNo(), si);
				countTxt.setText(String.valueOf(selData.size()));
				sAdapter4S.setNewDatas(selData);
				sAdapter4US.setNewDatas(unselData);
				sAdapter4S.notifyDataSetChanged();
				sAdapter4US.notifyDataSetChanged();
				// Clearing the search text fires afterTextChanged with an empty string, which
				// hands the full unselData back to the unselected adapter.
				searchEdt.setText("");
			}
		});

		this.unselLv = (ListView) findViewById(R.id.unsel_list);
		unselLv.setAdapter(sAdapter4US);
		unselLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SelItem si = (SelItem) view.getTag(R.id.data_object);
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

		// A message with what -1 carries a MyException that is shown as a toast; every message, of
		// any kind, also closes the wait dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				case -1:
					((MyException) msg.obj).showToast(SelectActivity.this);
					break;
				}
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {
		case R.id.sel_ok_btn:
			// Requiring at least one selection also means doSave never works on empty strings when
			// it calls substring(1).
			if (selData.size() == 0) {
				UIHelper.showCustomTost(SelectActivity.this,
						3, "请选择员工！",
						0);
				break;
			}
			if (singleSel) {
				if (selData.size() != 1) {
					UIHelper.showCustomTost(SelectActivity.this,
							3, "只能选择一名员工！",
							0);
					break;
				}
			}
			this.doSave();
			break;
		case R.id.sel_cancel_btn:
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.sel_more_btn:
			showMorePW(mainViewRel, footBarRel);
			break;
		}
	}

	@SuppressLint("NewApi")
	private void showMorePW(View main, View footBar) {
		View view;

		// The popup and its menu list are built on the first tap only and reused after that.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.select_dialog_more_pw, null);

			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			MenuLv = (ListView) view.findViewById(R.id.sel_more_lv);

			muAdapter = new SelectPWAdapter(this, menuData);

			MenuLv.setAdapter(muAdapter);
			MenuLv.setOnItemClickListener(this.OnpwItemClick);

			// 菜单列表高度按菜单项数放大
			LayoutParams rel = (LayoutParams) MenuLv.getLayoutParams();
			// The list height from the layout is multiplied by the number of entries, e.g. 40 px
			// and 3 entries gives 120 px.
			rel.height = rel.height * menuData.size();
			MenuLv.setLayoutParams(rel);
		} else {
			view = pw.getContentView();
		}

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Setting a background lets the focusable, outside-touchable popup close when the user
		// touches outside it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// Places the popup 10 dp from the left edge and raises it by the footer's height, so it
		// sits just above the footer bar.
		int w = UIHelper.dip2px(this, 10);
		pw.showAtLocation(main, Gravity.LEFT | Gravity.BOTTOM, w,
				footBar.getHeight());

	}

	/**
	 * Assigned in onCreate from the "Impl" extra and attached to the popup menu list.
	 */
	public OnItemClickListener OnpwItemClick;

	/**
	 * 处理数据集
	 */
	public void afterGetDataset(DataSet dataSet, String NoTxt, String NmTxt) {
		this.unselData.clear();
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

	public void fillData(DataSet dataSet, String NoTxt, String NmTxt) {

		this.unselData.clear();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				SelItem item = new SelItem();
				item.setselNo(dataSet.getFieldValue(NoTxt));
				item.setselName(dataSet.getFieldValue(NmTxt));
				// selCode is what the non-Chinese search branch compares against.
				item.setselCode(HanziUtil.getFirstPinYin(item.getselName()));
				dataSet.next();
				unselData.put(item.getselNo(), item);
			}
		}
	}

	/**
	 * Filters only the unselected items: Chinese input is matched as a substring of the name, any
	 * other input is uppercased and matched as a substring of selCode. Empty input restores the
	 * whole unselected map.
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
						for (String key : b4Map4US.keySet()) {
							SelItem si = b4Map4US.get(key);
							if (si.getselName().indexOf(temp) != -1) {
								resultMap4US.put(si.getselNo(), si);
							}
						}
					}

				} else {
					if (b4Map4US != null) {
						for (String key : b4Map4US.keySet()) {
							SelItem si = b4Map4US.get(key);
							if (si.getselCode().indexOf(
									temp.toString().toUpperCase()) != -1) {
								resultMap4US.put(si.getselNo(), si);
							}
						}
					}
				}
				// Only the adapter gets the filtered map; unselData keeps every item, so taps
				// still move items between the full maps.
				sAdapter4US.setNewDatas(resultMap4US);
			} else {
				sAdapter4US.setNewDatas(unselData);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/**
	 * Each key and name is added with a leading comma, and substring(1) then drops the first one,
	 * e.g. keys "3" and "12" give ",3,12" and then "3,12". Both strings come from one pass over
	 * selData, so the names line up with the keys. The result is returned as "SelNos" and "SelNms"
	 * with RESULT_OK.
	 */
	private void doSave() {
		String selNos = "";
		String selNms = "";

		for (Object key : selData.keySet()) {
			SelItem si = selData.get(key);
			selNos = selNos + "," + si.getselNo();
			selNms = selNms + "," + si.getselName();
		}

		Intent intent = new Intent();
		intent.putExtra("SelNos", selNos.substring(1));
		intent.putExtra("SelNms", selNms.substring(1));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
