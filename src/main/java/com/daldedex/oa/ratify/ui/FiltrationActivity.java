/*
 * Lets the user pick filter values for each field in tabs, editing the shared static
 * RatifyVar.CHECKVALUES directly while the screen is open. onCreate snapshots that map, gives each
 * field a fresh copy of its set, then builds one tab per KEYWORLD key. Every tab shares one
 * ListView, whose adapter is replaced on each tab switch. OK leaves the edited map in place, while
 * cancel and back put the snapshot back.
 */
package com.daldedex.oa.ratify.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.ratify.adapter.FiltrationAdapter;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 按全部字段筛选单据：每个RatifyVar.KEYWORLD字段一个标签页，页内勾选该字段的值，
 * 结果写入RatifyVar.CHECKVALUES。确定返回RESULT_OK；取消（或返回键）恢复进入前的筛选值。
 */
public class FiltrationActivity extends BaseActivity implements View.OnClickListener,
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	private TabHost tabHost;
	private ListView list;
	/**
	 * Snapshot of CHECKVALUES taken on entry, put back by doCancel.
	 */
	private Map<String, Set<String>> oldCheckValues;

	/**
	 * Tab keys in KEYWORLD's key order; index 0 is the tab filled first.
	 */
	private String[] mTextviewArray = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filtration_main);
		list = (ListView) this.findViewById(R.id.filtration_tabcontent);
		// Passing the empty array makes toArray allocate a new one of the right size.
		mTextviewArray = RatifyVar.KEYWORLD.keySet().toArray(mTextviewArray);
		// 在点击确定或取消之前先保存上一次的筛选值
		oldCheckValues = new LinkedHashMap<String, Set<String>>(RatifyVar.CHECKVALUES);
		// Each key gets a copy of its earlier selection, so the ticks show again and the saved
		// sets stay untouched for a cancel.
		for (String key : mTextviewArray) {
			Set<String> old = RatifyVar.CHECKVALUES.get(key);
			RatifyVar.CHECKVALUES.put(key, old == null ? new LinkedHashSet<String>()
					: new LinkedHashSet<String>(old));
		}
		Button cencalBtn = (Button) this.findViewById(R.id.filtration_cancel);
		cencalBtn.setOnClickListener(this);
		Button OKBtn = (Button) this.findViewById(R.id.filtration_ok);
		OKBtn.setOnClickListener(this);
		iniTabs();
	}

	private void iniTabs() {
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		tabHost.setup();
		for (String key : mTextviewArray) {
			// The tab tag is the key itself, so onTabChanged receives the key it needs for
			// showValues.
			tabHost.addTab(tabHost.newTabSpec(key).setIndicator(getTabItemView(key))
					.setContent(this));
		}
		// Set after the tabs are added, so the first tab's list is filled once, below.
		tabHost.setOnTabChangedListener(this);
		// With no fields there are no tabs and the list stays empty.
		if (mTextviewArray.length > 0) {
			showValues(mTextviewArray[0]);
		}
	}

	private View getTabItemView(String key) {
		View view = getLayoutInflater().inflate(R.layout.filtration_tab_item, null);
		TextView text = (TextView) view.findViewById(R.id.filtration_tab_text);
		text.setText(key);
		return view;
	}

	private void showValues(String key) {
		// The values are copied into a new list for each adapter, so the adapter never holds
		// KEYWORLD's own collection.
		list.setAdapter(new FiltrationAdapter(this,
				new ArrayList<String>(RatifyVar.KEYWORLD.get(key)), key));
	}

	/**
	 * Every tab shows the same list view; changing tab swaps its adapter.
	 */
	@Override
	public View createTabContent(String tag) {
		return list;
	}

	@Override
	public void onTabChanged(String tabId) {
		showValues(tabId);
	}

	private void doCancel() {
		// Empties the map that was edited on this screen before the variable is pointed back at
		// the snapshot.
		RatifyVar.CHECKVALUES.clear();
		// The snapshot still holds the untouched sets, because onCreate gave each key a copy.
		RatifyVar.CHECKVALUES = oldCheckValues;
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onBackPressed() {
		// The cancel result is set before super finishes the screen, so the caller receives it.
		doCancel();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filtration_cancel:
			doCancel();
			break;
		case R.id.filtration_ok:
			setResult(RESULT_OK);
			break;
		default:
			break;
		}
		// Any click that reaches here ends the screen, whichever button it was.
		finish();
	}
}
