/*
 * Wheel model for a contiguous integer range, where index i maps to minValue + i. The wheel pushes
 * its current index in through setCurrentIndex so that getValues can report the chosen number.
 */
package com.daldedex.oa.base.adapter;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue 的整数。
 * 显示它的 WheelView 会把当前项的索引告诉它，getValues() 即返回选中的数字（不补零）。
 */
public class NumericWheelAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX_VALUE = 9;
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;
	// 当前项的索引，由 WheelView 设置
	private int currentIndex = 0;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// With the range 2010..2020, index 5 gives "2015"; any index outside the range gives
			// null.
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// The count includes both ends, so the default range 0..9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Gives the width of the widest label, plus one for the minus sign when the range has
		// negatives. For -12..5, "12" has length 2, which becomes 3.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}

	/** 由 WheelView 在当前项改变时调用。 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	/** 选中的数字，如 "2015"、"3"。 */
	public String getValues() {
		return Integer.toString(minValue + currentIndex);
	}
}
