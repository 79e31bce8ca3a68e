/*
 * Backs a list of note types, one row per type inflated from note_type_list_item, showing only the
 * type name, with the NoteType set as the row's tag. The list passed in is held by reference.
 * setNewDatas replaces it, or clears it in place when given null, then asks the list view to
 * redraw.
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

public class NoteTypeAdapter extends BaseAdapter{
	LayoutInflater inflater = null;
	private List<NoteType> datas;
	public NoteTypeAdapter(Context context,List<NoteType> allData) {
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
		// A new row view is inflated on every call and convertView is not reused.
		View view = inflater.inflate(R.layout.note_type_list_item,null);	
		NoteType nt = datas.get(position);
		TextView memoText =(TextView)view.findViewById(R.id.note_object);
		memoText.setText(nt.gettName());
		view.setTag(nt);
		return view;
	}
}
