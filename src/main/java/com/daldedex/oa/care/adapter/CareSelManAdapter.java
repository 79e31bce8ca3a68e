/*
 * Lists users by name in the same row layout the backlog list uses, tagging each row with its
 * User. The adapter keeps the given list, or an empty one for null; setNewDatas replaces or clears
 * it and redraws. getItem and getItemId return placeholders.
 */
package com.daldedex.oa.care.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.entity.User;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选人员适配
 * @Project com.daldedex.oa
 *
 */
public class CareSelManAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<User> datas;

	public CareSelManAdapter(Context context,List<User> allData){
		inflater=LayoutInflater.from(context);  //将一个xml文件转成view对象
		datas= allData == null ? new ArrayList<User>() : allData ;
	}


	public void setNewDatas(List<User> allData) {
		if(allData == null){
			// Null clears the held list in place, which may be the caller's own list.
			datas.clear();
		}else{
			this.datas= allData;
		}
		this.notifyDataSetChanged(); //更新数据后，记得通知adapter刷新页面，否则视图不会更新
	}
	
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A new row is inflated on every call, and only its content text is set; the
		// completion-time view in this layout keeps whatever the layout defines.
		view= inflater.inflate(R.layout.care_main_item, null);

		User user = datas.get(position); //根据位置在集合中得到一个对象
		TextView blgText =(TextView)view.findViewById(R.id.care_content);
		blgText.setText(user.getuName());
		view.setTag(user);
		return view;
	}
}
