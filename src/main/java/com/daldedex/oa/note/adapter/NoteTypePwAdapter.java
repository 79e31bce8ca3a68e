/*
 * Shows note types in a selectable popup list. The row at currPos gets a check image, and each
 * label gets the doc-type name and count appended. The type with tid "B" is filtered out both at
 * construction and on each setNewDataSet. The removal works because NoteType.equals compares only
 * tid, so a bare probe with tid "B" matches the stored entry. setCurPos moves the marked row and
 * redraws.
 */
package com.daldedex.oa.note.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.note.entity.NoteType;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class NoteTypePwAdapter extends BaseAdapter {
	LayoutInflater inflater = null;

	private List<NoteType> datas;
	public int currPos = -1;

	public NoteTypePwAdapter(Context context, List<NoteType> allData) {
		inflater = LayoutInflater.from(context);
		this.datas = allData == null ? new ArrayList<NoteType>() : allData;
		NoteType nt = new NoteType();
		nt.setTid("B");
		// List.remove(Object) drops only the first match, and it changes the list the caller
		// passed in.
		datas.remove(nt);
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
		NoteType nt = new NoteType();
		nt.setTid("B");
		datas.remove(nt);
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.note_type_pw_list_item, null, false);
		TextView tvText=(TextView)view.findViewById(R.id.lable_name);
		ImageView cBox=(ImageView)view.findViewById(R.id.lable_is_sel);
		ImageView icon=(ImageView)view.findViewById(R.id.lable_important);

		if (currPos == position)
		{		
			cBox.setVisibility(View.VISIBLE);
		}
		else
			cBox.setVisibility(View.GONE);
		
		NoteType nt = datas.get(position);
		// Types with tid "-1" or "-2" get the extra icon; for others INVISIBLE rather than GONE
		// keeps the icon's space in the row.
		if (nt.getTid().equalsIgnoreCase("-1")||nt.getTid().equalsIgnoreCase("-2"))
			icon.setVisibility(View.VISIBLE);
		else
			icon.setVisibility(View.INVISIBLE);
		String showname = nt.gettName();
		if (nt.gettDocTypeNm()!=null&&!nt.gettDocTypeNm().equals(""))
		{
			showname+="("+nt.gettDocTypeNm()+")";
		}		
		// Example: tName "Work", tDocTypeNm "N" and count "3" give "Work(N)(3)", while count "0"
		// gives "Work(N)".
		if (nt.gettCount()!=null&&!nt.gettCount().equals("")&&!nt.gettCount().equals("0"))
			showname+="("+nt.gettCount()+")";
		tvText.setText(showname);
		view.setTag(R.id.data_pos,position);
		view.setTag(R.id.data_object,nt);
		return view;
	}
}
