/*
 * Binds a list of User records to rows that show each user's name, and stores the User in the
 * row's tag for click handlers. getOldDatas hands back the list currently held, not a copy.
 */
package com.daldedex.oa.workevaluation.adapter;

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
 *         Description 列表适配器
 */
public class EmpAdapter extends BaseAdapter{
	LayoutInflater inflater = null;
	private List<User> datas;

	public EmpAdapter(Context context,List<User> allData) {
		datas = allData == null ? (new ArrayList<User>()) : allData;
		inflater = LayoutInflater.from(context);
	}

	public List<User> getOldDatas(){
		return datas;
	}
	
	/**
	 * A null argument empties the held list in place, and that list is the one the caller passed
	 * in earlier. Any other list is adopted as it is and the view is refreshed.
	 */
	public void setNewDatas(List<User> allData){
		if(allData==null){
			datas.clear();
		}else datas =allData;
		notifyDataSetChanged();
	}
	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.blog_user_item, null);
		User imp=datas.get(position);
		TextView bContent = (TextView)view.findViewById(R.id.blog_object);
		bContent.setText(imp.getuName());

		//将数据保存在tag里，便于调用
		view.setTag(imp);
		return view;
	}

}
