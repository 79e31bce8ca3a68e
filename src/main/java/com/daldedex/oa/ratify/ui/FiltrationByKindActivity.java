/*
 * A filter picker that lists the known values for one keyword, passed as the key extra, and lets
 * the user tick them through FiltrationAdapter. On opening, a copy of the shared
 * RatifyVar.CHECKVALUES is kept and every keyword's selection is reset to an empty set. OK keeps
 * the new selections and returns RESULT_OK, while cancel restores the copy and returns
 * RESULT_CANCELED.
 */
package com.daldedex.oa.ratify.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.ratify.adapter.FiltrationAdapter;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FiltrationByKindActivity extends BaseActivity implements
		View.OnClickListener {

	private Button cencalBtn;
	private Button OKBtn;
	private ListView list;
	private Set<String> values;
	private Map<String, Set<String>> oldCheckValues;
	private String keyStr;
	private TextView title;

	private String[] mTextviewArray = {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.filtration_activity);
		list = (ListView) this.findViewById(R.id.filtration_list_context);
		// The empty array only fixes the element type; toArray returns a new array sized to the
		// key count.
		mTextviewArray = RatifyVar.KEYWORLD.keySet().toArray(mTextviewArray);
		// 在点击确定或取消之前先保存上一次的筛选值
		oldCheckValues = new LinkedHashMap<String, Set<String>>(RatifyVar.CHECKVALUES);
		// Each key gets a new set rather than having its old one cleared, so the sets held by the
		// saved copy keep the previous selections for cancel.
		int count = mTextviewArray.length;
		for (int i = 0; i < count; i++) {
			String key = mTextviewArray[i];
			RatifyVar.CHECKVALUES.put(key, new LinkedHashSet<String>());
		}
		cencalBtn = (Button) this.findViewById(R.id.filtration_cancel);
		cencalBtn.setOnClickListener(this);
		OKBtn = (Button) this.findViewById(R.id.filtration_ok);
		OKBtn.setOnClickListener(this);
		iniEvent();
	}

	private void iniEvent() {
		keyStr = this.getIntent().getStringExtra("key");
		values = RatifyVar.KEYWORLD.get(keyStr);
		List<String> allData = new ArrayList<String>();
		Iterator<String> iter = values.iterator();
		while (iter.hasNext()) {
			String str = iter.next();
			allData.add(str);
		}
		title = (TextView) this.findViewById(R.id.filtration_list_title);
		title.setText("按" + keyStr + "查询");
		FiltrationAdapter fa = new FiltrationAdapter(this, allData, keyStr);
		list.setAdapter(fa);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.filtration_cancel:
			// The current map is emptied before the saved copy replaces it, so anything still
			// holding the old map sees it empty.
			RatifyVar.CHECKVALUES.clear();
			RatifyVar.CHECKVALUES = oldCheckValues;
			setResult(RESULT_CANCELED);
			break;
		case R.id.filtration_ok:
			setResult(RESULT_OK);
			break;
		default:
			break;
		}
		finish();
	}
}
