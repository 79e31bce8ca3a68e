/*
 * Supplies spinner rows for note types, each inflated from spinner_item. Each row is labelled with
 * the type name, followed by its doc-type name in parentheses when one is set. The backing list is
 * the caller's own. setNewDatas swaps it, or clears it in place on null, and redraws.
 */
package com.daldedex.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.note.entity.NoteType;
import com.valbenor.oa.R;

import java.util.List;

public class SpinnerAdapter extends BaseAdapter{
	LayoutInflater inflater = null;
	
	private List<NoteType> datas;
	public SpinnerAdapter(Context context,List<NoteType> allData) {
		inflater = LayoutInflater.from(context);
		this.datas = allData;
	}	
	public List<NoteType> getOldDatas()
	{
		return this.datas;
	}
	
	public void setNewDatas(List<NoteType> allData)
	{
		if(allData==null)
			this.datas.clear();
		else
			this.datas = allData;
		this.notifyDataSetChanged();
		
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
		// Only getView is overridden, so dropdown rows come from BaseAdapter.getDropDownView,
		// which delegates to getView.
		View view = inflater.inflate(R.layout.spinner_item,null);
		NoteType nt = datas.get(position);
		TextView ntText =(TextView)view.findViewById(R.id.spinner_item);	
		String showname = nt.gettName();
		if (nt.gettDocTypeNm()!=null&&!nt.gettDocTypeNm().equals(""))
			showname+="("+nt.gettDocTypeNm()+")";
		ntText.setText(showname);
		view.setTag(nt);
	
		return view;
	}

}
