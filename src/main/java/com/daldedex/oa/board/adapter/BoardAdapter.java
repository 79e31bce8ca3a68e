/*
 * Binds a list of Board records to list rows, inflating a new row for each position and showing
 * the title, the manager name and the earliest time. Rows whose empLookBoardMark flag is set also
 * get a leading icon. setNewDatas replaces the shown list and redraws it.
 */
package com.daldedex.oa.board.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.board.entity.Board;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class BoardAdapter  extends BaseAdapter{
	private List<Board> datas;
	private Context ctx; 
	LayoutInflater inflater = null;
	/**
	 * Loaded once in the constructor and shared by every marked row; its bounds are set before
	 * each use because setCompoundDrawables draws nothing without explicit bounds.
	 */
	Drawable drawable;
	
	public BoardAdapter(Context ctx,List<Board> datas)
	{
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		// A null list becomes an empty one, so getCount and setNewDatas never see null.
		if(datas==null) datas = new ArrayList<Board>();
		drawable= ctx.getResources().getDrawable(R.drawable.work_list);
		this.datas = datas;
	}
	
	public List<Board> getOldDatas()
	{
		return datas;
	}
	
	/**
	 * A null argument clears the current list in place, which is the same object getOldDatas
	 * returned. Any other list replaces the reference without copying.
	 */
	public void setNewDatas(List<Board> datas)
	{
		if(datas==null)
		{
			this.datas.clear();
		}
		else
		{
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// convertView is not reused, so every call inflates a new row.
		View v = inflater.inflate(R.layout.board_item, null);
		Board board = this.datas.get(position);		
		TextView title = (TextView)v.findViewById(R.id.title);
		TextView man = (TextView)v.findViewById(R.id.man);
		TextView time = (TextView)v.findViewById(R.id.time);
		
		title.setText(board.lookBoardTitle);
		if(StringUtils.isNotNullEmpty(board.manageManNm))
			man.setText(board.manageManNm);
		else
			man.setText("");
		if(board.empLookBoardMark)
		{
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			title.setCompoundDrawables(drawable, null, null, null);
		}
		else
			title.setCompoundDrawables(null, null, null, null);
		// When mostEarly is null or empty, the time view keeps the layout's own text.
		if(StringUtils.isNotNullEmpty(board.mostEarly))
			time.setText(board.mostEarly);
		// The row carries its Board as a tag, so code holding only the view can read the item
		// back.
		v.setTag(board);

		return v;
	}

}
