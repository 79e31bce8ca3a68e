package com.daldedex.oa.base.inteface;

/**
 * 日期选择确认回调，参数为 yyyy-MM-dd 格式的日期。
 */
public interface OnDateOkClickListener {

	/**
	 * The date is formatted yyyy-MM-dd, e.g. "2015-03-07".
	 */
	void onokClick(String date);
}
