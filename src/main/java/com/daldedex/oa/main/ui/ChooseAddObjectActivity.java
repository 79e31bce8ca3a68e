/*
 * Shows a list of Receipts that the caller passes as the serializable extra "CanAddList". Tapping
 * a row returns that row's number to the caller as the "BlNo" extra with RESULT_OK and closes the
 * screen.
 */
package com.daldedex.oa.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldedex.oa.base.entity.Receipts;
import com.daldedex.oa.main.adapter.CanAddObjectAdapter;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 选择可以创建回执的货运单号页面展示
 * 
 */
public class ChooseAddObjectActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private List<Receipts> datas;
	private ListView objLv;
	private CanAddObjectAdapter caoAdapter;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Relies on each row view carrying its number as its tag; the number is read from the
		// view, not from datas.
		String blNo = arg1.getTag().toString();
		Intent intent = new Intent();
		intent.putExtra("BlNo", blNo);
		setResult(RESULT_OK, intent);
		// exit ignores its View argument, so passing null only finishes the activity after the
		// result is set.
		exit(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.can_add_obj_list_main);

		// Unchecked cast: the caller must put a List of Receipts under "CanAddList".
		datas = (List<Receipts>) this.getIntent().getSerializableExtra(
				"CanAddList");
		objLv = (ListView) this.findViewById(R.id.caol_body_list);
		objLv.setOnItemClickListener(this);
		caoAdapter = new CanAddObjectAdapter(this, datas);
		objLv.setAdapter(caoAdapter);
	}

	public void exit(View v) {
		this.finish();
	}
}
