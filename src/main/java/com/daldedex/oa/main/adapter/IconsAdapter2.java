/*
 * Builds a grid of icon cells from a chosen run of a label array, pairing each label with the
 * drawable at the same index. Unlike the paged icon adapter, the caller gives a start index and a
 * count directly. Each cell's view is tagged with its index in the full array.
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

public class IconsAdapter2 extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] icons;
	private int[] iconImg;
	private Context con;
	public static final String TAG="IconsAdapter";
	private int currPos=0;
	
	public IconsAdapter2(Context context,int pos,int count) {
		con=context;
		String[] lbls = context.getResources().getStringArray(R.array.icons_test);
		currPos=pos;
		// The 23 drawable slots are written unconditionally, so the label array must hold at least
		// 23 entries or the constructor throws.
		int[] img = new int[lbls.length];
		img[0]=R.drawable.message;
		img[1]=R.drawable.meeting;
		img[2]=R.drawable.topic;
		img[3]=R.drawable.linkman;
		img[4]=R.drawable.mailbox;
		img[5]=R.drawable.backlog;
		img[6]=R.drawable.routine;
		img[7]=R.drawable.schedule;
		img[8]=R.drawable.work_evaluation;
		img[9]=R.drawable.task;
		img[10]=R.drawable.today;
		img[11]=R.drawable.memo;
		img[12]=R.drawable.note;
		img[13]=R.drawable.resource;
		img[14]=R.drawable.web;
		img[15]=R.drawable.my_income;
		img[16]=R.drawable.reimbursement;
		
		img[17]=R.drawable.ratify;
		img[18]=R.drawable.crm;
		img[19]=R.drawable.news;
		img[20]=R.drawable.notice;
		img[21]=R.drawable.blog;
		img[22]=R.drawable.knowledge;
		// The run must fit the array: pos + count may not exceed the label count. With pos 12 and
		// count 11, the cells cover indexes 12 to 22.
		int start=pos;
		int end=pos+count;
		icons = new String[count];
		iconImg=new int[count];
		for(int i=start,j=0;i<end;i++,j++){
			icons[j]=lbls[i];
			iconImg[j]=img[i];
		}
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.oa_main_icons_items, null);
		}

		ImageView iconsImg = (ImageView) convertView
				.findViewById(R.id.icons_img);
		// In landscape the icon is made square at a twelfth of the screen width and centered
		// horizontally.
		if(con.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){	
			WindowManager wm= (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
			int size=wm.getDefaultDisplay().getWidth();
			size=size/3/4;
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(size,size);
			ll.gravity= Gravity.CENTER_HORIZONTAL;
			iconsImg.setLayoutParams(ll);
		}
			
				
				
		iconsImg.setImageResource(iconImg[position]);
		// Tag is the index in the full array: with pos 12, position 3 is tagged 15.
		convertView.setTag(R.id.data_pos, currPos+position);
		return convertView;
	}

}
