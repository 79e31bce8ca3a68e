/*
 * Loads one detail table of the current bill from the server on a background thread and shows it
 * as a fixed-width, horizontally sized grid. onCreate reads the table index from the arguments,
 * starts the request in mutual, and builds the handler that receives the reply on the main thread.
 * Reply code 1 means a data set arrived, 0 means none came back, and -1 carries the exception type
 * of a failed request. On code 1 the handler flattens the data set into a list of cells and then
 * sizes the grid and gives it an adapter over that list.
 */
package com.daldedex.oa.ratify.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.ratify.adapter.FramentsAdapter2;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentModule2 extends Fragment {

	/**
	 * Number of fields and number of records in the received data set, set by iniData before
	 * iniEvent reads colum to size the grid.
	 */
	int colum;
	int row;
	/**
	 * Position of the detail table to request, sent to the server as the Index parameter.
	 */
	private int index;
	/**
	 * Written by the request thread and read on the main thread only after it posts code 1, so
	 * iniData never sees it still null.
	 */
	private DataSet dataSet;
	private Handler mHandler;

	private View countView;
	private TextView countTxt;
	private GridView grid;

	/**
	 * Cells in reading order: every field header first, then each record's values in field order,
	 * so a grid with colum columns lays them out as a table.
	 */
	private List<String> data;

	public FragmentModule2() {
	}

	// The index is kept in the arguments, so a fragment that Android recreates reads it back in
	// onCreate.
	public FragmentModule2(int indexNum) {
		Bundle args = new Bundle();
		args.putInt("index", indexNum);
		setArguments(args);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding "index", which only the int constructor sets, so the fragment
		// must be created through it.
		index = getArguments().getInt("index");
		mutual();
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				UIHelper.cancelCustomWaitDialog();
				// A reply that arrives after the fragment has left its page is dropped.
				if (getActivity() == null)
					return;
				switch (msg.what) {
				case 1:
					// Times the grid setup in nanoseconds for the log line below.
					long startTime = System.nanoTime();
					iniData();
					iniEvent();
					getCount();
					long consumingTime = System.nanoTime();
					long elapsedTime = consumingTime - startTime;

					Log.e("yeah", "handleMessage执行时间" + elapsedTime);
					break;
				case 0:
					break;
				case -1:
					UIHelper.showConnetionErrorTost(getActivity(),
							(ExceptionType) msg.obj);
					break;
				default:
					break;
				}
			}

		};
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ratify_details_fragment2,
				container, false);

		grid = (GridView) view.findViewById(R.id.ratify_details_frament_table);
		return view;
	};

	/**
	 * get data from server
	 */
	private void mutual() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// Sends the current user mark, bill kind and bill number from RatifyVar plus this
				// fragment's index, and asks for the reply as a data set.
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				String url = "GetUnExDetailData";
				param.put("UserMark",
						((InfoApplication) getActivity().getApplication())
								.getUserMarkNo());
				param.put("BlKindNo", RatifyVar.BLKINDNO);
				param.put("BlNo", RatifyVar.BLNO);
				param.put("Index", index + "");
				HttpTools ht = new HttpTools(
						(InfoApplication) getActivity().getApplication(), url,
						param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					if (dataSet != null) {
						msg.what = 1;
					} else {
						msg.what = 0;
					}
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}

				mHandler.sendMessage(msg);
			}
		};
		t.start();

	}

	private void iniData() {
		colum = dataSet.getFieldCount();
		row = dataSet.getRecordCount();
		data = new ArrayList<String>();
		// With no records the list stays empty, headers included. With 3 fields and 2 records it
		// holds 3 headers and 6 values, 9 cells in all.
		if (dataSet.getRecordCount() != 0) {
			int i = 0;
			/**
			 * get Column
			 */
			for (i = 0; i < colum; i++) {
				data.add(dataSet.getFieldDisplay(i));
			}
			/**
			 * get raw data
			 */
			dataSet.first();
			String showText = "";
			while (!dataSet.eof()) {
				for (i = 0; i < colum; i++) {
					showText = dataSet.getFieldValue(i);
					data.add(showText);
				}
				dataSet.next();
			}
		}
	}

	private void getCount() {
	}

	private void iniEvent() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		// Each column gets 150 dp plus 4 dp of room, scaled by density. For 3 columns at density
		// 2.0 that is 3 × 154 × 2 = 924 px wide, with items 300 px wide.
		int gridviewWidth = (int) (colum * (150 + 4) * density);
		int itemWidth = (int) (150 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.FILL_PARENT);
		grid.setLayoutParams(params);
		grid.setColumnWidth(itemWidth);
		grid.setHorizontalSpacing(5);
		// NO_STRETCH keeps columns at itemWidth, so the grid's total width, not the screen,
		// decides the layout.
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setNumColumns(colum); // 设置列数量=列表集合数
		FramentsAdapter2 qAdapter = new FramentsAdapter2(getActivity(), data);
		grid.setAdapter(qAdapter);
	}

}
