package com.daldedex.oa.base.adapter;

/**
 * Used to feed the items of a wheel-style picker.
 */
public interface WheelAdapter {

	/**
	 * 获取子项的个数
	 *
	 * @return 子项的个数
	 */
	int getItemsCount();

	/**
	 * 根据索引获取子项
	 *
	 * @param index
	 *            子项的索引
	 * @return 子项
	 */
	String getItem(int index);

	/**
	 * 获取最长项的长度 Gets maximum item length.
	 *
	 * @return 最长项的长度
	 */
	int getMaximumLength();
}
