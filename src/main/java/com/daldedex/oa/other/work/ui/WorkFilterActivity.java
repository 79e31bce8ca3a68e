/*
 * Lets the user pick one person from a map of users passed under "Mans" and returns that user's
 * code under "No". iniData copies the map values into list before iniView hands that list to the
 * adapter, so the order of these calls matters. The "type" extra picks the title: 1 and 2 set a
 * text, and any other value keeps the layout's own title.
 */
package com.daldedex.oa.other.work.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.User;
import com.daldedex.oa.care.adapter.CareSelManAdapter;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WorkFilterActivity extends Activity implements AdapterView.OnItemClickListener {

	private Activity ctx;
	private TextView title;
	private ListView lv;
	private RelativeLayout emptyView;
	
	private CareSelManAdapter csmAdapter;
	private List<User> list = new ArrayList<User>();
	private Map<String, User> users;
	
	private int workType = -1;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row view's tag is expected to hold its User, so this reads the tag and ignores the
		// position.
		User temp = (User) view.getTag();
		
		// 数据是使用Intent返回
		Intent intent = new Intent();
		// 把返回数据存入Intent
		intent.putExtra("No", temp.getuCode());

		// 设置返回数据
		this.setResult(RESULT_OK, intent);

		this.ctx.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_filter_man_view);
		iniData();
		iniView();
	}

	private void iniData() {
		ctx = this;
		users = (Map<String, User>) getIntent().getSerializableExtra("Mans");
		workType = getIntent().getIntExtra("type", -1);
		map2list();
	}

	private void iniView() {
		title = (TextView) findViewById(R.id.care_title);
		switch (workType) {
		case 1:
			title.setText("选择接收人");
			break;
		case 2:
			title.setText("选择下达人");
			break;
		}
		lv = (ListView) findViewById(R.id.care_body_list);
		emptyView = (RelativeLayout) findViewById(R.id.care_body_list_null);
		csmAdapter = new CareSelManAdapter(ctx, list);
		lv.setAdapter(csmAdapter);
		// The empty view is shown in place of the list when the map held no users.
		lv.setEmptyView(emptyView);
		lv.setOnItemClickListener(this);
	}

	private void map2list() {
		// Rows follow the map's key iteration order, and duplicate values would appear once per
		// key.
		Iterator<String> names = users.keySet().iterator();
		while(names.hasNext())
			list.add(users.get(names.next()));
	}

	public void doExit(View v) {
		ctx.finish();
	}
}
