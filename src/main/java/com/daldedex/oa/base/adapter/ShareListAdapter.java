/*
 * Builds each share-option row in code as a single TextView with an icon on its left. An entry
 * with a ResolveInfo shows that app's icon, loaded through the PackageManager; an entry without
 * one shows the built-in message drawable. The ResolveInfo is stored as the row's tag so a click
 * handler can read it back from the view.
 */
package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ShareTheWay;
import com.valbenor.oa.R;

import java.util.List;

/**
 * 分享方式列表：每行显示应用图标和名称，行的 tag 是该应用的 ResolveInfo（"OA消息" 为 null）。
 */
public class ShareListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ShareTheWay> list;
	private int iconSize;

	public ShareListAdapter(Context context, List<ShareTheWay> list) {
		this.mContext = context;
		this.list = list;
		// Converts 40dp to pixels. On a density-2.0 screen this is 80px, which gives 20px of
		// padding below.
		this.iconSize = (int) (40 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows come from this method, which only builds TextViews, so the cast holds.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			int pad = iconSize / 4;
			tv.setPadding(pad, pad, pad, pad);
			tv.setCompoundDrawablePadding(pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		ShareTheWay way = list.get(position);
		tv.setText(way.getWayName());
		Drawable icon;
		if (way.getrInfo() != null) {
			PackageManager pm = mContext.getPackageManager();
			icon = way.getrInfo().loadIcon(pm);
		} else {
			icon = mContext.getResources().getDrawable(R.drawable.message);
		}
		if (icon != null) {
			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to the square icon size first.
			icon.setBounds(0, 0, iconSize, iconSize);
		}
		tv.setCompoundDrawables(icon, null, null, null);
		tv.setTag(way.getrInfo());
		return tv;
	}
}
