/*
 * Shows a grid of colours, taken from the int array extra "Colors" or else from the twelve
 * built-in ARGB values, and returns the chosen one as int extra "Color" with RESULT_OK. Tapping a
 * cell records the colour and returns at once. Save returns the current selItem, while cancel and
 * exit close the screen without setting a result.
 */
package com.daldedex.oa.base.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.adapter.SelColorAdapter;
import com.valbenor.oa.R;

public class SelectColorActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final int[] cols = { 0xFF009999, 0xFF009966, 0xFFCC9966,
			0xFF8F8F8F, 0xFF4682B4, 0xFF666600, 0xFFC86D74, 0xFF606060,
			0xFF1B315E, 0xFF4D5035, 0xFF993333, 0xFF030303 }; // 预存的颜色数组

	private int[] colorList; // 要显示的颜色数组

	private RelativeLayout cancelBtn; // 取消按钮

	private RelativeLayout saveBtn; // 保存按钮

	private RelativeLayout exitBtn; // 退出按钮

	private GridView mGridView; // 颜色列表网格

	private SelColorAdapter cAdapter; // 颜色列表适配器

	private int selItem; // 当前选中的颜色

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_chg_bg_exit: // 关闭当前Activity
		case R.id.main_chg_bg_cancel: // 关闭当前Activity
			// With no setResult call, the caller receives RESULT_CANCELED.
			finish();
			break;
		case R.id.main_chg_bg_save: // 选择当前颜色并退出
			doSave();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cell's colour value and grid index come from view tags and are parsed from their
		// string form.
		int item = Integer.parseInt(view.getTag(R.id.data_int).toString());
		int pos = Integer.parseInt(view.getTag(R.id.data_pos).toString());
		// Marks the cell in the adapter before returning.
		cAdapter.setSel(pos);
		selItem = item;
		doSave();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_main_change_bg);

		colorList = getIntent().getIntArrayExtra("Colors");
		if (colorList == null)
			colorList = cols;
		iniView();
	}

	/**
	 * 初始化组件
	 */
	private void iniView() {
		cancelBtn = (RelativeLayout) this.findViewById(R.id.main_chg_bg_cancel);
		cancelBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) this.findViewById(R.id.main_chg_bg_save);
		saveBtn.setOnClickListener(this);
		exitBtn = (RelativeLayout) this.findViewById(R.id.main_chg_bg_exit);
		exitBtn.setOnClickListener(this);

		mGridView = (GridView) this.findViewById(R.id.main_chg_bg_icons_gv);
		mGridView.setOnItemClickListener(this);
		cAdapter = new SelColorAdapter(SelectColorActivity.this, colorList);
		mGridView.setAdapter(cAdapter);
		// A transparent selector leaves the adapter's own marking as the only highlight.
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 将被选择的颜色信息返回
	 */
	private void doSave() {
		Intent intent = new Intent();
		// If save is pressed before any cell is tapped, selItem is still 0.
		intent.putExtra("Color", selItem);
		setResult(RESULT_OK, intent);
		finish();
	}
}
