/*
 * Lets the user pick a city from a sectioned list and returns its CityNo and CityName with
 * RESULT_OK. The lists come from the application object when it already holds them; otherwise two
 * worker threads fetch the common-city and full-city data sets. Each worker posts one message to a
 * main-thread Handler. Once both have reported, fillCityList builds the rows, and the lists and
 * the letter-to-row map are cached back into the application. Typing in the search box filters the
 * adapter and hides the letter bar, and a tap on a letter scrolls to that section's header row
 * through the position map.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.CityAdapter;
import com.daldedex.oa.base.entity.City;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.SharedPreferencesUtil;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCityActivity extends Activity {

	/**
	 * Application object that caches city lists across launches of this screen.
	 */
	private InfoApplication ia;

	private SharedPreferencesUtil spUtil;

	private ListView mlvData;

	private CityAdapter mAdapter = null;

	private RelativeLayout mrllReturn;

	private EditText medtSearch;

	private LinearLayout mllvNavigation;

	private Handler mHandler;
	/**
	 * Value of msg.what for a successful fetch; a failed fetch posts -1 with its ExceptionType in
	 * msg.obj.
	 */
	private final int MSG_REFRESH_DATA = 1;

	/**
	 * Rows shown in the list: the common-city block first, then cities grouped by first code, each
	 * group led by a header row with isTag set.
	 */
	private List<City> datas;
	/**
	 * Only the letter-grouped part, header rows included.
	 */
	private List<City> allDatas;
	/**
	 * Only the common-city part, its header row included.
	 */
	private List<City> cyDatas;
	/**
	 * Assigned on a worker thread and read by fillCityList on the main thread only after that
	 * thread's message arrives.
	 */
	private DataSet allCityDs;
	private DataSet cyCityDs;

	/**
	 * Incremented once by each of the two fetch threads, success or failure. The list is built
	 * only when the handler sees it above 1, which means both fetches have reported, and the count
	 * is cleared then, so the second message does not build the list again.
	 */
	private int countFinshData = 0;
	/**
	 * Maps header text (a letter or "#") to the row index in datas, for the letter bar.
	 */
	private Map<String, Integer> position;

	private TextView otherTag;

	/**
	 * Comma-joined CityNo values of the common cities.
	 */
	private String CommonCityNos = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_activity);

		ia = (InfoApplication) this.getApplication();

		// iniView must run first: iniData fills datas and drives the adapter that iniView creates.
		iniView();
		iniData();

	}

	private void iniView() {
		position = new HashMap<String, Integer>();
		otherTag = (TextView) this.findViewById(R.id.other);

		mlvData = (ListView) this.findViewById(R.id.city_body_list);

		mrllReturn = (RelativeLayout) this.findViewById(R.id.city_return_llayout);
		mrllReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns no intent data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		datas = new ArrayList<City>();
		mAdapter = new CityAdapter(this, datas);
		mlvData.setAdapter(mAdapter);
		mlvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the City stored as the row view's tag; header rows ignore taps.
				City item = (City) view.getTag();
				if (!item.isTag) {
					Intent intent = new Intent();
					intent.putExtra("CityNo", item.getCityNo());
					intent.putExtra("CityName", item.getCityName());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mllvNavigation = (LinearLayout) this.findViewById(R.id.city_navigation);
		medtSearch = (EditText) this.findViewById(R.id.city_search_edt);
		medtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text clears the filter, and only then is the letter bar shown, since its
				// row indices hold only for the unfiltered list.
				if (TextUtils.isEmpty(medtSearch.getText().toString())) {
					mAdapter.getFilter().filter("");
					mllvNavigation.setVisibility(View.VISIBLE);
				} else {
					mAdapter.getFilter().filter(medtSearch.getText().toString());
					mllvNavigation.setVisibility(View.GONE);
				}
			}
		});

		iniNavigation();
	}

	private void iniData() {
		// Created on the main thread here, so messages from the fetch threads run on the UI
		// thread, where views and the counter are touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// each request that has reported, counted on the main thread
				countFinshData++;
				switch (msg.what) {
				case -1:
					UIHelper.cancelCustomWaitDialog();
					UIHelper.showConnetionErrorTost(SelectCityActivity.this, (ExceptionType) msg.obj);
					break;
				case MSG_REFRESH_DATA:
					// both requests have to finish before the list is built
					if (countFinshData > 1) {
						countFinshData = 0;
						fillCityList();
						// The adapter gets the full rows, plus the letter section on its own
						// through setFliterDatas.
						mAdapter.setNewDatas(datas);
						mAdapter.setFliterDatas(allDatas);

						// Caching here makes the next launch take the cached branch below and skip
						// the network.
						ia.setCityDatas(allDatas);
						ia.setCYCityDatas(cyDatas);
						ia.setCityCharactorPosition(position);
						UIHelper.cancelCustomWaitDialog();
					}
					break;
				default:
					break;
				}
			}
		};

		// Cached path: rebuilds datas and position without any request.
		if (ia.getCityDatas() != null && ia.getCityDatas().size() != 0) {
			allDatas = ia.getCityDatas();
			cyDatas = ia.getCYCityDatas();
			// The common block and the "other" label appear only if cached common cities exist.
			if (cyDatas != null && cyDatas.size() != 0) {
				otherTag.setVisibility(TextView.VISIBLE);
				datas.addAll(cyDatas);
			}
			datas.addAll(allDatas);
			position = new HashMap<String, Integer>();

			// Each header row's trimmed name maps to its index. "#" is reset to 0 on every pass,
			// which points it at the top of the list.
			for (int i = 0; i < datas.size(); i++) {
				City c = datas.get(i);
				position.put("#", 0);
				if (c.isTag) {
					position.put(c.getCityName().trim(), i);
				}
			}

			mAdapter.setNewDatas(datas);
			mAdapter.setFliterDatas(allDatas);

		} else {
			// Both requests start together. Only getCityDataForNet shows the wait dialog, and the
			// handler dismisses it on an error or after the list is built.
			getCYCityForNet();

			getCityDataForNet();
		}

	}

	private void getCityDataForNet() {

		Thread t = new Thread() {
			public void run() {
				// Exactly one message per thread, success or failure, so the handler's count can
				// reach 2.
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetCityList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					allCityDs = result.getResultDs();
					msg.what = MSG_REFRESH_DATA;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(SelectCityActivity.this, "数据载入中...", false, false);
	}

	private void getCYCityForNet() {

		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();

				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetCYCityList", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					cyCityDs = result.getResultDs();
					msg.what = MSG_REFRESH_DATA;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Appends to datas without clearing it, and runs once after both fetches have reported.
	 */
	private void fillCityList() {
		allDatas = new ArrayList<City>();
		cyDatas = new ArrayList<City>();
		int pos = 0;
		CommonCityNos = "";

		// The common block is built only when the data set reports more than one field.
		if (cyCityDs != null && cyCityDs.getFieldCount() > 1) {
			otherTag.setVisibility(TextView.VISIBLE);
			City cityTag = new City();
			cityTag.setCityName("常用城市");
			// The header goes at the current end of datas; with datas empty it is row 0, so "#"
			// maps to 0.
			pos = datas.size();
			cityTag.setCityPosition(pos);
			position.put("#", pos);
			cityTag.isTag = true;
			cyDatas.add(cityTag);
			datas.add(cityTag);

			cyCityDs.first();
			while (!cyCityDs.eof()) {
				position.put("#", pos);
				City city = new City();
				city.setCityNo(cyCityDs.getFieldValue("CityNo"));
				city.setCityName(cyCityDs.getFieldValue("CityName"));
				// Common-city rows all carry position 0.
				city.setCityPosition(0);
				// For CityNo 12 and 34 this builds ",12,34", and the substring below trims it to
				// "12,34". With no common cities, ia.commonCityNos keeps its earlier value.
				CommonCityNos += "," + city.getCityNo();
				cyDatas.add(city);
				datas.add(city);

				cyCityDs.next();

			}

		}

		if (CommonCityNos.length() > 1) {
			CommonCityNos = CommonCityNos.substring(1);
			ia.commonCityNos = CommonCityNos;
		}

		if (allCityDs != null) {

			// Rows are grouped by CityFirstCode, with a new header each time the code changes,
			// ignoring case. For codes A, A, B the rows become header A, city, city, header B,
			// city. A null or empty code falls under "#".
			String firstcode = "";
			allCityDs.first();
			while (!allCityDs.eof()) {
				String temp = allCityDs.getFieldValue("CityFirstCode");
				if (!StringUtils.isNotNullEmpty(temp))
					temp = "#";
				if (!temp.equalsIgnoreCase(firstcode)) {
					City city = new City();
					firstcode = temp;
					city.setCityName(firstcode);
					char[] temp1 = temp.toCharArray();
					// The header's first code is the first character of the group's code.
					city.setCityFirstCode(temp1[0]);
					pos = datas.size();
					city.setCityPosition(pos);
					position.put(temp, new Integer(pos));
					city.isTag = true;
					allDatas.add(city);
					datas.add(city);
				}

				City city = new City();
				city.setCityNo(allCityDs.getFieldValue("CityNo"));
				city.setCityName(allCityDs.getFieldValue("CityName"));
				city.setCityCode(allCityDs.getFieldValue("CityCode"));
				char[] temp1 = temp.toCharArray();
				city.setCityFirstCode((temp1[0]));
				// Each city keeps the row index of its group's header.
				city.setCityPosition(pos);
				allDatas.add(city);
				datas.add(city);

				allCityDs.next();
			}

		}
	}

	/**
	 * One shared listener serves every letter TextView; a tap looks up the view's text in
	 * position.
	 */
	private void iniNavigation() {
		NavigationOnClick onclick = new NavigationOnClick();
		TextView tv = (TextView) this.findViewById(R.id.other);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.a);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.a);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.b);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.c);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.d);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.e);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.f);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.g);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.h);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.j);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.k);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.l);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.m);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.n);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.p);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.q);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.r);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.s);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.t);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.w);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.x);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.y);
		tv.setOnClickListener(onclick);
		tv = (TextView) this.findViewById(R.id.z);
		tv.setOnClickListener(onclick);
	}

	class NavigationOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TextView txt = (TextView) v;
			Integer pos = position.get(txt.getText().toString());
			// A letter with no section has no key, and the tap does nothing.
			if (pos != null) {
				mlvData.setSelection(pos);
			}
		}

	}

}
