/*
 * Holds a row's left and right text views so they are looked up once and reused.
 */
package com.daldedex.oa.base.viewholder;

import android.widget.TextView;

/*
 * 左右形式的说明
 */
public class LineLeftAndRightItemViewHolder {
	public TextView tvLeft;
	public TextView tvRight;
}
