/*
 * Builds one page of up to 12 icon cells for a grid. Labels come from a string array resource, and
 * each label is paired with the drawable at the same index. The page number picks the slice. Each
 * cell's view is tagged with its index in the full label array, so a click can be mapped back to
 * the whole set.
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

public class IconsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] icons;
	private int[] iconImg;
	private Context con;
	public static final String TAG="IconsAdapter";
	private int currPos=0;
	
	public IconsAdapter(Context context,int pos) {
		con=context;
		String[] lbls = context.getResources().getStringArray(R.array.icons);
		currPos=pos;
		// Only the first five drawable slots are filled, and they are written unconditionally, so
		// the label array needs at least five entries or these writes throw.
		int[] img = new int[lbls.length];
		img[0]=R.drawable.schedule;
		img[1]=R.drawable.others;
		img[2]=R.drawable.section;
		img[3]=R.drawable.org;
		img[4]=R.drawable.crm;
		// Page slice example: for page 1 with 15 labels, start is 12 and end is min(24, 15) = 15,
		// so the page holds 3 cells.
		int start=pos * 12;
		int end=pos * 12 + 12 > lbls.length?lbls.length:pos * 12 + 12;
		icons = new String[end-start];
		iconImg=new int[end-start];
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
		// In landscape each icon is forced square at a twelfth of the screen width (width / 3 /
		// 4); on a 1200 px wide screen that is 100 px.
		if(con.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){	
			WindowManager wm= (WindowManager)con.getSystemService(Context.WINDOW_SERVICE);
			int size=wm.getDefaultDisplay().getWidth();
			size=size/3/4;
			LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(size,size);
			ll.gravity= Gravity.CENTER_HORIZONTAL;
			iconsImg.setLayoutParams(ll);
		}
			
				
				
		iconsImg.setImageResource(iconImg[position]);
		// Global index: position 2 on page 1 is stored as 1*12+2 = 14.
		convertView.setTag(R.id.data_pos, currPos*12+position);
		return convertView;
	}

}
