/*
 * Builds the row list and launch intent for the expense detail screen, and turns the server's
 * bill-type data set into ExpenseDetail rows. The three openExpenseDetailActivity overloads follow
 * one pattern. When the caller has no list yet, they seed one with a row copied from a template
 * plus two blank rows. They then attach the list as the "Data" extra with a "Type" of 0, 1 or 2,
 * start the screen for a result, and return the list so the caller can keep it. getExpenseDetail
 * fetches the bill types for a subject and hands the data set to fillData.
 */
package com.daldedex.oa.expense.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.ui.ExpenseAddDetailListActivity;
import com.daldedex.oa.message.InfoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpenseUtils {
	/**
	 * Type 0 launch from a single template row. Only detail's type name, type number and money are
	 * copied, and only when elist is null; a non-null elist is sent as given.
	 */
	public static List<ExpenseDetail> openExpenseDetailActivity(Activity ctx,List<ExpenseDetail> elist,
			ExpenseDetail detail,int requestCode){
		// The wait dialog is cancelled again before the screen starts, so it only covers building
		// the list and intent.
		UIHelper.showCustomWaitDialog(ctx, "数据处理中", false, true);
		Intent intentAddBill = new Intent(ctx, ExpenseAddDetailListActivity.class);
		ExpenseDetail firstItem = new ExpenseDetail();
		firstItem.billTypeName = detail.billTypeName;
		firstItem.billTypeNo = detail.billTypeNo;
		firstItem.billMoney = detail.billMoney;
		firstItem.billCount = "1";
		if (elist == null) {
			elist = new ArrayList<ExpenseDetail>();
			elist.add(firstItem);
			// Each of the two trailing rows is its own blank object.
			for (int i = 0; i < 2; i++) {
				ExpenseDetail blankItem = new ExpenseDetail();
				blankItem.billCount = "";
				blankItem.billMoney = "";
				elist.add(blankItem);
			}
		}
		intentAddBill.putExtra("Data", (Serializable) elist);
		intentAddBill.putExtra("Type", 0);
		UIHelper.cancelCustomWaitDialog();
		ctx.startActivityForResult(intentAddBill, requestCode);
		return elist;

	}
	/**
	 * Type 1 launch. The template is the first row of main, so main must hold at least one item;
	 * main and the subject also go along as the "DetailList" and "Subject" extras.
	 */
	public static List<ExpenseDetail> openExpenseDetailActivity(Activity ctx,List<ExpenseDetail> elist,
			List<ExpenseDetail> main,Subject s,int requestCode){
		UIHelper.showCustomWaitDialog(ctx, "数据处理中", false, true);
		Intent intentAddBill = new Intent(ctx, ExpenseAddDetailListActivity.class);
		ExpenseDetail firstItem = new ExpenseDetail();
		ExpenseDetail mainItem = main.get(0);
		firstItem.billTypeName = mainItem.billTypeName;
		firstItem.billTypeNo = mainItem.billTypeNo;
		firstItem.billMoney = mainItem.billMoney;
		firstItem.billCount = "1";
		if (elist == null) {
			elist = new ArrayList<ExpenseDetail>();
			elist.add(firstItem);
			for (int i = 0; i < 2; i++) {
				ExpenseDetail blankItem = new ExpenseDetail();
				blankItem.billCount = "";
				blankItem.billMoney = "";
				elist.add(blankItem);
			}
		}
		intentAddBill.putExtra("Data", (Serializable) elist);
		intentAddBill.putExtra("DetailList", (Serializable) main);
		intentAddBill.putExtra("Type", 1);
		intentAddBill.putExtra("Subject",s);
		UIHelper.cancelCustomWaitDialog();
		ctx.startActivityForResult(intentAddBill, requestCode);
		return elist;
	}
	/**
	 * Type 2 launch: the same as the Type 1 overload, plus blNo under "ExpenseNo".
	 */
	public static List<ExpenseDetail> openExpenseDetailActivity(Activity ctx,List<ExpenseDetail> elist,
			List<ExpenseDetail> main,String blNo,Subject s,int requestCode){
		UIHelper.showCustomWaitDialog(ctx, "数据处理中", false, true);
		Intent intentAddBill = new Intent(ctx, ExpenseAddDetailListActivity.class);
		ExpenseDetail firstItem = new ExpenseDetail();
		ExpenseDetail mainItem = main.get(0);
		firstItem.billTypeName = mainItem.billTypeName;
		firstItem.billTypeNo = mainItem.billTypeNo;
		firstItem.billMoney = mainItem.billMoney;
		firstItem.billCount = "1";
		if (elist == null) {
			elist = new ArrayList<ExpenseDetail>();
			elist.add(firstItem);
			for (int i = 0; i < 2; i++) {
				ExpenseDetail blankItem = new ExpenseDetail();
				blankItem.billCount = "";
				blankItem.billMoney = "";
				elist.add(blankItem);
			}
		}
		intentAddBill.putExtra("Data", (Serializable) elist);
		intentAddBill.putExtra("DetailList", (Serializable) main);
		intentAddBill.putExtra("ExpenseNo", blNo);
		intentAddBill.putExtra("Subject", s);
		intentAddBill.putExtra("Type", 2);
		UIHelper.cancelCustomWaitDialog();
		ctx.startActivityForResult(intentAddBill, requestCode);
		return elist;
	}
	/**
	 * Asks the TCA004_BillType service for the bill types of a subject on behalf of the current
	 * user. It returns null when the call reports failure, and otherwise the rows built by
	 * fillData, which may be empty.
	 */
	public static List<ExpenseDetail> getExpenseDetail(InfoApplication ia,String subjectNo){
		Message msg = new Message();
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ia.getUserMarkNo());
		param.put("SubjectNo", subjectNo);
		HttpTools ht = new HttpTools(ia, "TCA004_BillType", param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		List<ExpenseDetail> mlist;
		if (result.isIsSuccess()) {
			DataSet dataSet = result.getResultDs();
			mlist = fillData(dataSet);
		}else{
			mlist=null;
		}
		return mlist;
	}

	/**
	 * Makes one ExpenseDetail per data set row, holding only BillTypeNo, BillTypeName and its
	 * 0-based position, so three rows get positions 0, 1 and 2. A null data set gives an empty
	 * list, not null.
	 */
	public static List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result = new ArrayList<ExpenseDetail>();
		if (dataSet != null) {
			int i = 0;
			for (dataSet.first(); !dataSet.eof(); dataSet.next()) {
				ExpenseDetail temp = new ExpenseDetail();

				temp.position = i;
				i++;
				temp.billTypeNo = dataSet.getFieldValue("BillTypeNo");
				temp.billTypeName = dataSet.getFieldValue("BillTypeName");
				result.add(temp);
			}
		}

		return result;
	}

	/**
	 * Sum / Pages as a row's unit price, for example "30" over "3" gives "10.0"; a field that does
	 * not parse (a non-integer Pages) gives "".
	 */
	public static String unitPrice(String money, String count) {
		// A Pages of "0" does not throw: "30" over "0" gives "Infinity", and "0" over "0" gives
		// "NaN".
		try {
			return Double.parseDouble(money) / Integer.parseInt(count) + "";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
