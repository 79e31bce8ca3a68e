/*
 * Binds User records to rows that show each user's name and keeps the User in the row's tag. It
 * reuses the Workeva result row layout.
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
 *         Description  目标适配器
 */
public class TargetObjAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    private List<User> list;
    public TargetObjAdapter(Context context,List<User> data) {
        inflater = LayoutInflater.from(context);
        list =data==null?new ArrayList<User>():data;
    }
    /**
     * A null list is ignored, leaving the current rows on screen. Only a non-null list replaces
     * the data and triggers a redraw.
     */
    public void setNewDataList(List<User> data){
        if(data != null)
        {
            list=data;
            notifyDataSetChanged();
        }

    }
    public int getCount() {
        return list.size();
    }
    /**
     * Returns no item, so callers must take the User from the row view's tag.
     */
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.workeva_result_list_item, null);
        User user = list.get(position);
        TextView uText = (TextView) view.findViewById(R.id.workeva_title);
        uText.setText(user.getuName());


        //将数据保存在tag里，便于调用
        view.setTag(user);

        return view;
    }

}
