/*
 * Feeds a list view with notes, one row per note inflated fresh from note_list_item. Each row
 * shows the note's content when its type is "B" and its title otherwise, followed by its time. The
 * note and its position are set as tags on the row view.
 */
package com.daldedex.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.note.entity.Note;
import com.valbenor.oa.R;

import java.util.List;

public class NoteAdapter extends BaseAdapter{

	LayoutInflater inflater = null;
	
	private List<Note> datas;
	public NoteAdapter(Context context,List<Note> allData) {
		inflater = LayoutInflater.from(context);
		this.datas = allData;
	}
	public List<Note> getOldDatas()
	{
		return this.datas;
	}
	
	/**
	 * A null list empties the current list in place rather than swapping it, so any reference
	 * taken from getOldDatas is emptied as well.
	 */
	public void setNewDatas(List<Note> allData)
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
		View view = inflater.inflate(R.layout.note_list_item,null);	
		Note nt = datas.get(position);
		TextView noteText =(TextView)view.findViewById(R.id.note_object);
		TextView noteTime =(TextView)view.findViewById(R.id.note_time);
		if (nt.getnType().equals("B"))
			noteText.setText(nt.getnContext());
		else
			noteText.setText(nt.getnTitle());
		noteTime.setText("登记时间:"+nt.noteTime);
		// The untagged slot holds the note and the data_pos key holds its index, so the row view
		// alone is enough to recover both.
		view.setTag(nt);
		view.setTag(R.id.data_pos,position);
		return view;
	}

}
