/*
 * Builds uppercase initial-letter codes for mixed Chinese and ASCII text using pinyin4j, and tests
 * whether text contains a basic-range CJK ideograph.
 */
package com.daldedex.oa.base.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Pattern;

/**
 * 汉字工具：取拼音首字母作助记码，判断是否含有汉字。
 */
public class HanziUtil {

	/**
	 * Covers U+4E00 to U+9FA5. find() means a single such character anywhere in the string is
	 * enough.
	 */
	private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

	/**
	 * 每个汉字取拼音首字母，字母和数字原样保留，其余字符略去，结果为大写。
	 * 例如 "张三a1" 得到 "ZSA1"；一个字母也得不到时返回 "#"。
	 */
	public static String getFirstPinYin(String str) {
		StringBuilder sb = new StringBuilder();
		if (str != null) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			for (char c : str.toCharArray()) {
				// ASCII is handled directly and its punctuation and spaces are dropped. Only
				// characters at or above 128 go to the pinyin lookup.
				if (c < 128) {
					if (Character.isLetterOrDigit(c)) {
						sb.append(Character.toUpperCase(c));
					}
					continue;
				}
				try {
					String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					// Only the first reading of a character with several pronunciations is used.
					// Non-Chinese characters above 128 get null from pinyin4j and are skipped.
					if (py != null && py.length > 0 && py[0].length() > 0) {
						sb.append(py[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
		}
		return sb.length() == 0 ? "#" : sb.toString();
	}

	/** 字符串中含有汉字时返回 true。 */
	public static boolean isChineseChar(String str) {
		return str != null && CHINESE.matcher(str).find();
	}
}
