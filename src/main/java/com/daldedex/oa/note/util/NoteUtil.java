package com.daldedex.oa.note.util;

import android.app.Activity;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.note.entity.NoteType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 笔记相关数据处理帮助类（提供和笔记相关数据的数据及其他相关功能支持）
 * 
 */
public class NoteUtil {
	/**
	 * 笔记类型集合（不包含全部笔记）
	 */
	private static List<NoteType> list = null;
	/**
	 * 所有笔记类型（包含全部笔记）
	 */
	private static List<NoteType> listAll = null;

	/**
	 * 获取笔记类型集合（返回所有的笔记类型或只返回一般的笔记类型）
	 * 
	 * @param cont
	 *            即Activity上下文
	 * @param isAll
	 *            是否返回全部笔记类型（即包含全部笔记类型）
	 * @param isRefresh
	 *            是否联网刷新从服务器获取笔记类型数据
	 * @return 笔记类型集合
	 */
	public static List<NoteType> getNoteTypes(final Activity cont, boolean isAll,
			boolean isRefresh) {
		// Returns the shared static cache when it is non-empty and no refresh is asked for;
		// otherwise fetches, and on failure returns null and posts an error toast to the UI thread.
		List<NoteType> result = null;
		if (list != null && list.size() > 0 && !isAll && !isRefresh) {
			result = list;
		} else if (listAll != null && listAll.size() > 0 && isAll && !isRefresh) {
			result = listAll;
		} else {
			Map<String, String> param = new HashMap<String, String>();
			param.put("UserMark",
					((InfoApplication) cont.getApplication()).getUserMarkNo());
			// IsGetAll is always "1", so one request fills both caches and isAll only picks which
			// list is returned.
			param.put("IsGetAll", "1");
			HttpTools ht = new HttpTools((InfoApplication) cont
					.getApplication(), "GetDocClsList", param);
			// 封装返回结果
			HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
			if (res.isIsSuccess()) {// 判断是否成功
				DataSet dataSet = res.getResultDs();// 取得结果集
				// Both caches are replaced only on success; a failed refresh leaves the previous
				// lists in place.
				list = new ArrayList<NoteType>();
				listAll = new ArrayList<NoteType>();
				NoteType nt = null;
				for (dataSet.first(); !(dataSet.eof()); dataSet.next()) {
					nt = new NoteType();
					nt.setTid(dataSet.getFieldValue("DocClsNo"));
					nt.settName(dataSet.getFieldValue("DocClsName"));
					nt.settDocType(dataSet.getFieldValue("DocType"));
					nt.settCount(dataSet.getFieldValue("Count"));
					listAll.add(nt);
					// 编号为999999的类型只放入全部笔记类型集合
					if (!nt.getTid().equalsIgnoreCase("999999")) {
						list.add(nt);
					}
				}
				result = isAll ? listAll : list;
			} else {
				final ExceptionType expType = res.getErrMsg().getExcType();// 封装后的异常类型
				// Callers run this on worker threads, where a toast cannot be made.
				cont.runOnUiThread(new Runnable() {
					public void run() {
						UIHelper.showConnetionErrorTost(cont, expType);
					}
				});
			}
		}
		return result;
	}
}
