/*
 * Sends a travel leg to the "NewTravelPath" service on a new thread and reports the outcome to the
 * caller's Handler: ADD_TRAVELPATH or ADD_TRAVELRETURNPATH with the result string on success, or
 * -1 with the error's exception type on failure. Each sender shows a wait dialog on the calling
 * thread right after starting its worker. A successful send also records the leg's cities in the
 * application-wide common city state (commonCityNos and the CY city list), which is changed from
 * the worker thread. The OpenAddTravelPath overloads start ExpenseAddTravelPathActivity for a
 * result under OPEN_ADD_TRAVEL, optionally with a TravelPath extra.
 */
package com.daldedex.oa.expense.travel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.daldedex.oa.base.entity.City;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.entity.TravelPath;
import com.daldedex.oa.expense.ui.ExpenseAddTravelPathActivity;
import com.daldedex.oa.message.InfoApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TravelPathUtils {

	/**
	 * Values placed in Message.what for a successful outbound add and a successful return add;
	 * failures use -1 instead.
	 */
	public static final int ADD_TRAVELPATH = 100;
	public static final int ADD_TRAVELRETURNPATH = 200;

	/**
	 * Request code for startActivityForResult, so the caller's onActivityResult can tell this
	 * screen's result apart.
	 */
	public final static int OPEN_ADD_TRAVEL = 30;

	/**
	 * 出差添加行程
	 * 
	 * @param tp
	 * @param travelNo
	 * @param ctx
	 * @param mHandler
	 */
	public static void doAddTravelPath(final TravelPath tp,
			final String travelNo, final Activity ctx, final Handler mHandler) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) ctx.getApplication())
						.getUserMarkNo());
				param.put("TravelNo", travelNo);
				// TravelName joins start and end city names with an arrow, e.g. "A→B".
				param.put("TravelName", tp.startCityName + "→" + tp.endCityName);
				String detail = tp.startCityNo + "|" + tp.endCityNo + "|"
						+ tp.startTime + "|" + tp.endTime;
				// The data holds two ';'-separated records: the full leg, then one with the end
				// city and end time only. For start A, end B and times t1, t2 it becomes
				// "A|B|t1|t2;B||t2|".
				detail += ";" + tp.endCityNo + "||" + tp.endTime + "|";
				param.put("TravelPathData", detail);
				HttpTools ht = new HttpTools((InfoApplication) ctx
						.getApplication(), "NewTravelPath", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					// 保存常用城市
					addCommonTravelPath(ctx, tp);
					String value = res.getResultStr();
					msg.what = ADD_TRAVELPATH;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据添加中...", true, false);
	}

	/** 出差返程添加行程 */
	public static void doAddTravelReturnPath(final String travelName,
			final TravelPath tp, final String travelNo, final Activity ctx,
			final Handler mHandler) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) ctx.getApplication())
						.getUserMarkNo());
				param.put("TravelNo", travelNo);
				// Unlike the outbound add, the return sends a single record.
				String detail = tp.startCityNo + "|" + tp.endCityNo + "|"
						+ tp.startTime + "|" + tp.endTime;
				param.put("TravelPathData", detail);
				// The name is the caller's travelName plus the leg's start city, e.g. "X→A".
				param.put("TravelName", travelName + "→" + tp.startCityName);
				HttpTools ht = new HttpTools((InfoApplication) ctx
						.getApplication(), "NewTravelPath", param);
				HttpTools.Result res = ht
						.getResult(HttpTools.GetResultType.String);

				if (res.isIsSuccess()) {
					// 保存常用城市
					addCommonTravelPath(ctx, tp);
					String value = res.getResultStr();
					msg.what = ADD_TRAVELRETURNPATH;
					msg.obj = value;
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(ctx, "数据添加中...", true, false);
	}

	/**
	 * 打开出差添加行程的页面
	 * 
	 * @param ctx
	 */
	public static void OpenAddTravelPath(Activity ctx) {
		Intent intent = new Intent(ctx, ExpenseAddTravelPathActivity.class);
		ctx.startActivityForResult(intent, OPEN_ADD_TRAVEL);
	}

	/**
	 * 打开出差添加行程的页面
	 * 
	 * @param ctx
	 */
	public static void OpenAddTravelPath(Activity ctx, final TravelPath tp) {
		Intent intent = new Intent(ctx, ExpenseAddTravelPathActivity.class);
		intent.putExtra("TravelPath", tp);
		ctx.startActivityForResult(intent, OPEN_ADD_TRAVEL);
	}

	/**
	 * 保存常用的城市
	 * 
	 * @param ctx
	 * @param tp
	 */
	private static void addCommonTravelPath(Activity ctx, TravelPath tp) {
		InfoApplication ia = (InfoApplication) ctx.getApplication();
		String common = ia.commonCityNos;
		if (common == null) {
			return;
		}
		if (common.equalsIgnoreCase("")) {
			ia.commonCityNos = tp.startCityNo;
			if (StringUtils.isNotNullEmpty(tp.endCityNo)) {
				ia.commonCityNos += "," + tp.endCityNo;
			}
			// The CY city list is built only when none exists yet, and it takes both the start and
			// end entries even when endCityNo is empty.
			if (ia.getCYCityDatas() == null) {
				List<City> citys = new ArrayList<City>();
				City city = new City();
				city.setCityNo(tp.startCityNo);
				city.setCityName(tp.startCityName);
				citys.add(city);

				city = new City();
				city.setCityNo(tp.endCityNo);
				city.setCityName(tp.endCityName);
				citys.add(city);

				ia.setCYCityDatas(citys);
			}

		} else {
			// Both lookups use this snapshot taken before any append. It is wrapped in commas so
			// the first and last entries sit between separators like the middle ones.
			String findString = "," + common + ",";
			List<City> citys = ia.getCYCityDatas();
			if (-1 == findString.indexOf(tp.startCityNo)) {
				ia.commonCityNos += "," + tp.startCityNo;
				City city = new City();
				city.setCityNo(tp.startCityNo);
				city.setCityName(tp.startCityName);
				citys.add(city);
				ia.setCYCityDatas(citys);
			}
			if (-1 == findString.indexOf(tp.endCityNo)) {
				ia.commonCityNos += "," + tp.endCityNo;
				City city = new City();
				city.setCityNo(tp.endCityNo);
				city.setCityName(tp.endCityName);
				citys.add(city);
				ia.setCYCityDatas(citys);
			}
		}

	}

}
