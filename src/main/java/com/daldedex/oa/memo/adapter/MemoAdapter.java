/*
 * Adapter that fills memo_main_item rows from a list of Memo objects. Recycled rows keep their
 * child views in a MemoHolder stored as the row tag. Each row shows a title, or the first line of
 * the memo text when there is no title. It also shows the registration time when one exists and an
 * attachment icon when IfAttach is "1". setNewDatas swaps in or clears the backing list and
 * refreshes the view.
 */
package com.daldedex.oa.memo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.memo.entity.Memo;
import com.valbenor.oa.R;

import java.util.List;

/**
 * @ClassName: MemoAdapter
 * @Description: 备忘录适配器
 */
public class MemoAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Memo> datas;

	public MemoAdapter(Context context, List<Memo> allData) {
		inflater = LayoutInflater.from(context);
		// The caller's list is kept by reference, not copied.
		this.datas = allData;
	}

	/**
	 * @Title: getOldDatas
	 * @Description: 获取老数据
	 */
	public List<Memo> getOldDatas() {
		return this.datas;
	}

	/**
	 * @param allData
	 * @Title: setNewDatas
	 * @Description: 设置当前新数据
	 */
	public void setNewDatas(List<Memo> allData) {
		if (allData == null) {
			// A null argument empties the held list in place, which is the same object the
			// constructor received, rather than replacing it.
			this.datas.clear();
		} else {
			this.datas = allData;
		}
		notifyDataSetChanged();
	}

	/**
	 * @Title: getCount
	 * @Description: 获得数据的条数
	 */
	public int getCount() {
		return datas.size();
	}

	/**
	 * @Title: getItem
	 * @Description: 获得数据通过索引
	 * @param arg0
	 */
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	/**
	 * @Title: getItemId
	 * @Description: 获得item编码
	 * @param arg0
	 */
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	/**
	 * @Title: getView
	 * @Description: 设置标题的每个子组件
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		MemoHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.memo_main_item, null);
			holder = new MemoHolder();
			holder.memoText = (TextView) convertView
					.findViewById(R.id.memo_text);
			holder.memoTime = (TextView) convertView
					.findViewById(R.id.memo_time);
			holder.memoImg = (ImageView) convertView.findViewById(R.id.memo_fj);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the child views found when the row was first inflated.
			holder = (MemoHolder) convertView.getTag();
		}
		Memo memo = datas.get(position);
		String content;
		// The literal string "null" is treated the same as a missing title.
		if (memo.getInfoTitle() != null
				&& !memo.getInfoTitle().equalsIgnoreCase("null")) {
			content = memo.getInfoTitle();
		} else {
			content = memo.getInfoText();
			int index = content.indexOf("\n");
			// Only text before the first newline is kept. For example, "Buy milk\nat 5" shows "Buy
			// milk". A leading newline (index 0) or no newline (-1) leaves the whole text.
			if (index > 0) {
				String firsttext = content.substring(0, index);
				content = firsttext;
			}
		}

		String time;
		if (memo.getRegDt() == null
				|| "null".equalsIgnoreCase(memo.getRegDt()))
			time = null;
		else
			time = memo.getRegDt();
		if (time != null)
			holder.memoTime.setText("登记时间:" + time);
		else
			holder.memoTime.setText("");

		holder.memoText.setText(content);
		String ifattach = memo.getIfAttach();
		// The icon is hidden again on a recycled row whose memo has no attachment, so a previous
		// row's state does not carry over.
		if (!StringUtils.isEmpty(ifattach) && ifattach.equals("1")) {
			holder.memoImg.setVisibility(View.VISIBLE);
		} else {
			holder.memoImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * @ClassName: MemoHolder
	 * @Description: 备忘录holder定义
	 */
	private class MemoHolder {
		public TextView memoText;
		public TextView memoTime;
		public ImageView memoImg;
	}

}
