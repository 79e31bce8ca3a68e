/*
 * Lists note types for management, each row showing the type name and a count in parentheses,
 * built from note_list_item. A null starting list becomes an empty ArrayList, so getCount and
 * setNewDataSet work before any data arrives. setNewDataSet replaces or clears the list and
 * redraws, and setCurPos stores a selected position and redraws.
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

import java.util.ArrayList;
import java.util.List;

public class NoteTypeManageAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	private List<NoteType> datas;
	public int currPos = -1;

	public NoteTypeManageAdapter(Context context, List<NoteType> allData) {
		inflater = LayoutInflater.from(context);
		this.datas = allData == null ? new ArrayList<NoteType>() : allData;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	public void setCurPos(int curPos)
	{
		currPos = curPos;
		this.notifyDataSetChanged();
	}

	public void setNewDataSet(List<NoteType> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			this.datas = allData;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.note_list_item, null, false);
		TextView tvText=(TextView)view.findViewById(R.id.note_object);
		TextView tvTextCount=(TextView)view.findViewById(R.id.note_object_count);
		
		NoteType nt = datas.get(position);
		String showname = nt.gettName();
		tvText.setText(showname);
		// A null, empty or "0" count all show as "(0)"; any other string is shown as is, e.g. "12"
		// gives "(12)".
		if (nt.gettCount()==null || nt.gettCount().equals("")||nt.gettCount().equals("0"))
			tvTextCount.setText("(0)");
		else
			tvTextCount.setText("("+nt.gettCount()+")");
		// Position and NoteType go under separate tag keys here, unlike the single untagged slot
		// used by NoteTypeAdapter.
		view.setTag(R.id.data_pos,position);
		view.setTag(R.id.data_object,nt);
		return view;
	}
}
