/*
 * Sets up a seven-column grid that fills its parent, with 1-pixel gaps over a solid background
 * color, a small negative right padding, and the scroll bar, fading edge and over-scroll effect
 * all turned off.
 */
package com.daldedex.oa.schedule.widet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valbenor.oa.R;

@SuppressLint("NewApi")
public class CalendarGridView extends GridView{

	public CalendarGridView(Context context) {
		super(context);
		setGirdView();
	}
	
	private void setGirdView(){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        setLayoutParams(params);
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
        setPadding(0, 0, -3, 0);
        // The background color fills the 1-pixel gaps, so it draws lines between cells wherever
        // the cell views cover the rest.
        setCacheColorHint(getResources().getColor(R.color.transparent));
        setBackgroundColor(getResources().getColor(R.color.sc_black_for_zm));
        
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        // A fully transparent selector leaves pressed or selected cells looking unchanged.
        setSelector(new ColorDrawable(0));
	}

}
