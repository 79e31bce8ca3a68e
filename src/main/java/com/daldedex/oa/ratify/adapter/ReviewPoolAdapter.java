/*
 * Lists the records of the review pool. Each row shows a number and two text lines cut from the
 * record's showText, plus a delete button. Deleting a row removes the record from this list and
 * its number from the shared RatifyVar.REVIEWPOOL. Once that pool is empty, the context passed in,
 * which must be an Activity, is finished and the ratify list is opened.
 */
package com.daldedex.oa.ratify.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.ratify.entity.RatifyObject;
import com.daldedex.oa.ratify.utils.RatifyVar;
import com.valbenor.oa.R;

import java.util.List;

public class ReviewPoolAdapter extends BaseAdapter implements
		View.OnClickListener {
	private LayoutInflater inflater = null;
	private Context mContext;

	public ReviewPoolAdapter(Context context, List<RatifyObject> allData) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		datas = allData;
	}

	private List<RatifyObject> datas;

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setDatas(List<RatifyObject> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder holder = null;
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.review_pool_list_item, null);
			holder.blNo = (TextView) view
					.findViewById(R.id.review_pool_list_item_BlNo);
			holder.upTxt = (TextView) view
					.findViewById(R.id.review_pool_list_item_text_up);
			holder.dowTxt = (TextView) view
					.findViewById(R.id.review_pool_list_item_text_dow);
			holder.delBtn = (Button) view
					.findViewById(R.id.review_pool_list_item_delelte);
			holder.ll = (LinearLayout) view
					.findViewById(R.id.review_pool_list_item_delete_llayout);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		RatifyObject o = datas.get(position);
		holder.data = o.showText;
		// showText must hold a number, then "*-*", then two lines joined by "<回车>". For example,
		// "A01*-*first<回车>second" gives number A01, upper text "first" and lower text "second".
		// Fewer parts throw ArrayIndexOutOfBoundsException.
		String[] tempStr = holder.data.split("\\*-\\*");
		holder.blNo.setText(tempStr[0]);
		String[] str = tempStr[1].split("<回车>");
		holder.upTxt.setText(str[0]);
		holder.dowTxt.setText(str[1]);
		holder.delBtn.setOnClickListener(this);
		// The holder travels on the button's tag, so onClick can recover the row's full showText
		// and number without a position.
		holder.delBtn.setTag(holder);
		return view;
	}

	@Override
	public void onClick(View v) {
		Holder holder = (Holder) v.getTag();
		// A throwaway object with the same showText is enough for remove, because
		// RatifyObject.equals compares only showText, ignoring case.
		RatifyObject o = new RatifyObject();
		o.showText = holder.data;
		datas.remove(o);
		String no = holder.blNo.getText().toString();
		RatifyVar.REVIEWPOOL.remove(no);
		notifyDataSetChanged();
		if (RatifyVar.REVIEWPOOL.size() == 0) {
			UIHelper.showCustomTost(mContext, 1, "预审池已无数据！即将返回待审池。",
					Toast.LENGTH_SHORT);
			UIHelper.showRatifyList(mContext);
			((Activity) mContext).finish();
		}
	}

	class Holder {
		TextView blNo;
		TextView upTxt;
		TextView dowTxt;
		Button delBtn;
		String data;
		LinearLayout ll;
	}
}
