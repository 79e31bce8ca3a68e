/*
 * Shows every entry of a hint label array as an icon cell, pairing each label with a fixed
 * drawable at the same index. Cells reuse convertView and, in landscape, are sized from the screen
 * width. No position tag is set, unlike the other icon adapters.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valbenor.oa.R;

public class UseHintIconsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] icons;
	private int[] iconImg;
	private Context con;
	public static final String TAG="IconsAdapter";
	
	public UseHintIconsAdapter(Context context) {
		con=context;
		icons=context.getResources().getStringArray(R.array.icons_hint);
		// The image array is as long as the label array, but only the first 17 slots are filled.
		// The label array therefore needs at least 17 entries or the constructor throws; any slots
		// past 16 stay 0.
		iconImg=new int[icons.length];
		iconImg[0]=R.drawable.message;
		iconImg[1]=R.drawable.topic;
		iconImg[2]=R.drawable.meeting;
		iconImg[3]=R.drawable.linkman;
		
		iconImg[4]=R.drawable.task;
		iconImg[5]=R.drawable.work_evaluation;
		iconImg[6]=R.drawable.backlog;
		iconImg[7]=R.drawable.today;
		
		iconImg[8]=R.drawable.schedule;
		iconImg[9]=R.drawable.memo;
		iconImg[10]=R.drawable.note;
		iconImg[11]=R.drawable.resource;
	
		iconImg[12]=R.drawable.news;
		iconImg[13]=R.drawable.notice;
		iconImg[14]=R.drawable.blog;
		iconImg[15]=R.drawable.ratify;
		
		iconImg[16] = R.drawable.crm;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its earlier layout params; every cell gets the same size, so reuse
		// changes nothing.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.oa_main_icons_items, null);
		}

		ImageView iconsImg = (ImageView) convertView
				.findViewById(R.id.icons_img);
		// In landscape each icon is a square of width / 3 / 4, e.g. a 960 px wide screen gives 80
		// px.
		if(con.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){	
			WindowManager wm= (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
			int size=wm.getDefaultDisplay().getWidth();
			size=size/3/4;
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(size,size);
			ll.gravity= Gravity.CENTER_HORIZONTAL;
			iconsImg.setLayoutParams(ll);
		}
			
				
				
		iconsImg.setImageResource(iconImg[position]);
		return convertView;
	}

}
