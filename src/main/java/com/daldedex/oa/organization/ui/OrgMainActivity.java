/*
 * Shows one organization passed in from OrgListActivity, titled with its name, and opens plan or
 * resource screens for it. The plan row starts WorkevaResultActivity and the resource row starts
 * FolderListForOthersActivity, each for a result, with the organization number under SLIDENO. When
 * either returns RESULT_OK with data, the organization number and name are replaced from the
 * result and the title is refreshed.
 */
package com.daldedex.oa.organization.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.organization.entity.Org;
import com.daldedex.oa.resource.ui.FolderListForOthersActivity;
import com.daldedex.oa.workevaluation.ui.WorkevaResultActivity;
import com.valbenor.oa.R;

/**
 * 组织相关主界面
 * 
 */
public class OrgMainActivity extends BaseActivity implements
		View.OnClickListener {
	// 计划和资源控件
	private RelativeLayout orgPlan = null, orgTask = null, orgRes = null,
			returnBtn = null;
	// 标题
	private TextView titleTxt;
	// 查看计划的请求码
	private final byte VIEW_PLAN = 1;
	// 查看资源的请求码
	private final byte VIEW_RES = 2;
	// 获取父界面传递过来的数据
	private Org bean;

	@Override
	public void onClick(View v) {
		Intent intentPlan;
		switch (v.getId()) {
		case R.id.org_main_return:
			finish();
			break;
		case R.id.org_plan:
			intentPlan = new Intent();
			intentPlan.setClass(this, WorkevaResultActivity.class);
			intentPlan.putExtra("PLANTYPE", 4);
			intentPlan.putExtra("SLIDENO", bean.getOrgNo());
			// The byte request code VIEW_PLAN widens to int for startActivityForResult; VIEW_RES
			// below does the same.
			startActivityForResult(intentPlan, VIEW_PLAN);
			break;
		case R.id.org_task:
			UIHelper.showCustomTost(this, 3,
					"功能开发中", 0);
			break;
		case R.id.org_resource:
			Intent intentRes = new Intent();
			intentRes.setClass(this, FolderListForOthersActivity.class);
			intentRes.putExtra("PLANTYPE", 1);
			intentRes.putExtra("SLIDENO", bean.getOrgNo());
			startActivityForResult(intentRes, VIEW_RES);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so results from the plan and resource screens update bean
		// the same way. A cancelled return or missing data changes nothing.
		if (data != null && resultCode == Activity.RESULT_OK) {
			// 从子界面返回后，显示改变后的组织（需要对bean相关数据进行修改）
			bean.setOrgNo(data.getStringExtra("SLIDENO"));
			bean.setOrgName(data.getStringExtra("SLIDENM"));
			titleTxt.setText(bean.getOrgName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.org_main_activity);
		// bean must be read before iniView, which sets the title from it. The activity therefore
		// needs the "bean" extra, as OrgListActivity supplies.
		bean = (Org) getIntent().getSerializableExtra("bean");
		iniView();
	}

	/**
	 * 组织信息栏目初始化
	 */
	private void iniView() {
		orgPlan = (RelativeLayout) this.findViewById(R.id.org_plan);
		orgPlan.setOnClickListener(this);
		orgTask = (RelativeLayout) this.findViewById(R.id.org_task);
		orgTask.setOnClickListener(this);
		orgRes = (RelativeLayout) this.findViewById(R.id.org_resource);
		orgRes.setOnClickListener(this);
		returnBtn = (RelativeLayout) this.findViewById(R.id.org_main_return);
		returnBtn.setOnClickListener(this);
		titleTxt = (TextView) this.findViewById(R.id.org_data_text);
		titleTxt.setText(bean.getOrgName());
	}
}
