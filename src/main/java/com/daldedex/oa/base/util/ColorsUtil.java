package com.daldedex.oa.base.util;

/**
 * 定制一些颜色  结合各个样式Color使用显示颜色效果
 */
public class ColorsUtil {
	//聊天背景颜色
	public final int[] chatBgCols = {
			0xff009999, 0xff009966, 0xfffffce5, 0xffebebeb, 0xff4682b4, 0xff666600,
			0xffc86d74, 0xff606060, 0xff1b315e, 0xff4d5035, 0xff993333, 0xff030303
			,};
}
