/*
 * Binds a list of AllJob records to list rows. Each record gets one inflated row showing its
 * title, kind name and registration date. The record is also stored in the row's tag so click
 * handlers can read it back. A null list, at construction or in setDatas, is replaced by an empty
 * one, so getCount never sees null.
 */
package com.daldedex.oa.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.work.entity.AllJob;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *     Description    全部工作列表适配器
 */
public class AllJobAdapter extends BaseAdapter{

	
	LayoutInflater inflater=null;
	private List<AllJob>datas;
	public AllJobAdapter(Context ctx, List<AllJob> allData) {
		super();
		inflater=LayoutInflater.from(ctx);
		datas=allData==null?(new ArrayList<AllJob>()):allData;
	}
	
	
	@Override
	public int getCount() {
		return datas.size();
	}
	
	/**
	 * Returns no item, so callers take the AllJob from the row view's tag instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public void setDatas(List<AllJob>datas){
		this.datas=datas==null?(new ArrayList<AllJob>()):datas;
		notifyDataSetChanged();
	}
	

	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.work_alljob_item, null);
		AllJob alljob=datas.get(position);
		TextView tvTitle=(TextView) view.findViewById(R.id.all_job_title);
		tvTitle.setText(alljob.getTitle());
		TextView tvContent=(TextView) view.findViewById(R.id.all_job_type);
		tvContent.setText(alljob.getBlKindNm());
		TextView tvDate=(TextView) view.findViewById(R.id.all_job_date);
		
		// AllJob.setDt turns null or the text "null" into an empty string, so such rows show a
		// blank date instead of the prefixed label.
		if(alljob.getDt().equals(""))
		{
			tvDate.setText("");
		}
		else
		{
			tvDate.setText("登记时间:"+alljob.getDt());
		}
		
		//将数据保存在tag里，便于调用
		view.setTag(alljob);
		return view;
		
	}
}
