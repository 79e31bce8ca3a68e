package com.daldedex.oa.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.NotificationBean;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows notification counts, one row per NotificationBean with its kind name and number. It
 * inflates a new row on each call and tags the row with its bean.
 */
public class NotificationAdapter extends BaseAdapter{

	private LayoutInflater inflater = null;
	private List<NotificationBean> datas;

	public NotificationAdapter(Context ctx, List<NotificationBean> cols) {
		super();
		inflater = LayoutInflater.from(ctx);

		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (cols == null) {
			datas = new ArrayList<NotificationBean>();
		} else {
			datas = cols;
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		final View view = inflater.inflate(R.layout.notification_alert_item, null);

		TextView blKind = (TextView) view.findViewById(R.id.blKind_text);
		TextView num = (TextView) view.findViewById(R.id.num_text);

		final NotificationBean nb = datas.get(position);

		blKind.setText(nb.getBlKindNm());
		num.setText(nb.getNum());
		// The bean is stored as the row's tag so click handlers can read it back.
		view.setTag(nb);

		return view;
	}
}
