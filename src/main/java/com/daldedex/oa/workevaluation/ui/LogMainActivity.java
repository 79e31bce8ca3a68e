/*
 * Shows the current user's work log list. onCreate builds the list view and a main-thread Handler,
 * then getDataForNet queries the server on a worker thread, refills listWo through fillWorkevaList
 * and posts a message; the Handler then refreshes the adapter, toggles the empty view or shows an
 * error toast, and closes the wait dialog. Tapping a row opens the detail screen with the entry
 * number and the whole list, and a RESULT_OK from any activity started here triggers a fresh load.
 * A lazily built popup offers add choices, and showAddSummary opens the edit screen.
 */
package com.daldedex.oa.workevaluation.ui;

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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.workevaluation.adapter.LogMainAdapter;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人工作日志的主界面Activity
 */
public class LogMainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {


	private LogMainAdapter lAdapter;
	/**
	 * Stays null until the first successful load; after that the same instance is cleared and
	 * refilled on each reload.
	 */
	private List<Workeva> listWo;

	private Context ctx;

	private RelativeLayout addBtn;
	private RelativeLayout searchBtn;

	private ListView resultLView;

	private InfoApplication ia;

	private Handler mHandler;

	private RelativeLayout buttonRel;

	private RelativeLayout errorRel;
	private RelativeLayout emptyRel;
	private RelativeLayout mainRel;
	private RelativeLayout exitBtn;
	private Calendar resultEndDate;
	/**
	 * Created on first use in showAddSelView and reused afterwards.
	 */
	private PopupWindow pwAdd;
	private RelativeLayout addPlan, addSummary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workeva_result_list);
		ia = (InfoApplication) this.getApplication();
		ctx = this;
		iniView();
		getDataForNet();
	}

	/**
	 * Runs before getDataForNet starts, so mHandler is assigned before any reply reaches it.
	 */
	private void iniView() {
		resultLView = (ListView) findViewById(R.id.we_result_lv);
		emptyRel = (RelativeLayout) findViewById(R.id.we_result_empty);
		// listWo is still null here; the adapter receives real data later through setNewDataList.
		lAdapter = new LogMainAdapter(ctx, listWo);
		resultLView.setAdapter(lAdapter);
		resultLView.setOnItemClickListener(this);

		// Built on the main thread during onCreate, so handleMessage runs on the UI thread even
		// though messages are sent from the worker thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 正常
					lAdapter.setNewDataList(listWo);
					// Message 1 is sent only after fillWorkevaList, which always leaves listWo
					// non-null, so size() is safe here.
					if (listWo.size() == 0) {
						emptyRel.setVisibility(View.VISIBLE);
					} else {
						emptyRel.setVisibility(View.GONE);
					}
					break;
				// On failure the list and adapter keep their previous contents; a toast appears
				// only when an exception type came back.
				case -1:
					if (msg.obj != null) {
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					}
					break;
				default:
					break;

				}
				// Runs for every message code, so the wait dialog closes on success, failure and
				// unknown codes alike.
				UIHelper.cancelCustomWaitDialog();
			}

		};
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The entry comes from the row view's tag rather than from listWo by position, so the tag
		// must hold a Workeva.
		Workeva wo = (Workeva) view.getTag();
		Intent intent = new Intent(ctx, WorkevaDetailActivity.class);
		intent.putExtra("NO", wo.getDocNo());
		intent.putExtra("IsSelf", true);
		intent.putExtra("IsNotRecept", false);
		// The cast works because listWo is an ArrayList of Serializable Workeva objects.
		intent.putExtra("WOS", (Serializable) listWo);
		startActivityForResult(intent, 99);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so both the detail screen (99) and the edit screen (98)
		// trigger a reload on RESULT_OK.
		if (resultCode == RESULT_OK) {
			getDataForNet();
		}
	}

	/**
	 * @Description: 从网络获取最近的日志数据
	 */
	private void getDataForNet() {
		Thread t = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();

				// Fixed query filters: PlanType 1, KindNo AB, CourseType 0 and empty date bounds.
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("PlanType", "1");
				param.put("KindNo", "AB");
				param.put("CourseType", "0");
				param.put("DtFrom", "");
				param.put("DtTo", "");

				HttpTools ht = new HttpTools((InfoApplication)getApplication(),"GetTAM022DataOfCond", param);
				// Blocking network call, which is why this runs on a separate thread.
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet ds = result.getResultDs();
					fillWorkevaList(ds);

					msg.what = 1;
				} else {
				   msg.what = -1;
				   msg.obj = result.getErrMsg().getExcType();
				}
				LogMainActivity.this.mHandler.sendMessage(msg);

			}
		};
		t.start();
		// Shown after the thread starts, yet still before any dismissal, because the reply is
		// handled on this main thread only after the current call returns.
		UIHelper.showCustomWaitDialog(this, "加载中..", false, false);
	}

	/**
	 * @Description: 解析服务器返回的DataSet，填充List<Workeva>
	 * @param: ds
	 */
	private void fillWorkevaList(DataSet ds) {
		if (listWo == null) {
			listWo = new ArrayList<Workeva>();
		} else {
			listWo.clear();
		}

        String tmpDate = "";// 用于 判断是否出现重复的时间
		// A null DataSet leaves listWo empty, so the Handler shows the empty view.
		if (ds != null) {
			// Cursor-style walk over the DataSet: first() resets, eof() ends the loop, next()
			// advances.
			for (ds.first(); !ds.eof(); ds.next()) {
				Workeva wo = new Workeva();
				wo.setDocNo(ds.getFieldValue("DocNo"));
				wo.setDocName(ds.getFieldValue("DocName"));
				wo.setCourseType(ds.getFieldValue("CourseType"));
				wo.setKindNo(ds.getFieldValue("KindNo"));
				wo.setDocText(ds.getFieldValue("DocText"));
				wo.setDocDt(ds.getFieldValue("DocDt"));

				String dateStr = ds.getFieldValue("DocDt");
				dateStr = StringUtils.getFormatDateTime(
						StringUtils.formatString2YMD(dateStr), "MM.dd");

				// Only adjacent rows are compared: three consecutive rows on one day give a label,
				// then two empty strings; a later row on that same day after another date gets its
				// own label again.
				if(tmpDate.equalsIgnoreCase(dateStr)){
					wo.docResultDt = "";
				} else{
					wo.docResultDt = dateStr;
				}
				tmpDate = dateStr;

				listWo.add(wo);
			}

		}
	}

	/**
	 * The popup view is inflated once, but the click listeners are reattached on every call.
	 */
	private void showAddSelView(View anchor, View button) {
		View view = null;
		if (pwAdd == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.workeva_add_sel_pw, null);

			pwAdd = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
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
		// A background drawable lets outside touches and the back key dismiss the popup.
		pwAdd.setBackgroundDrawable(new BitmapDrawable());

		// Anchored at bottom centre and lifted by the button's height, so it appears just above
		// that button.
		pwAdd.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, button.getHeight());
	}

	private void showAddSummary(String type){

		// Closes the choice popup before leaving; it may be null if the popup was never opened.
		if(pwAdd!=null){
			pwAdd.dismiss();
		}

		Intent intent = new Intent(this,WorkevaOperationActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("PLANTYPE", "1");
		intent.putExtra("Lock", true);
		intent.putExtra("CourseType", "0");

		// Request code 98; onActivityResult reloads the list when this screen returns RESULT_OK.
		startActivityForResult(intent, 98);
	}
}
