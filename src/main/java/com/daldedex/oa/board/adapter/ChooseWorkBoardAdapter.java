package com.daldedex.oa.board.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.board.entity.Board;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 布置工作时选择看板的列表：每行只显示看板标题，行视图在R.id.data_object下带着它的Board。
 */
public class ChooseWorkBoardAdapter extends BaseAdapter {
	private List<Board> datas;
	LayoutInflater inflater = null;

	public ChooseWorkBoardAdapter(List<Board> datas, Context ctx) {
		this.inflater = LayoutInflater.from(ctx);
		// A null argument becomes an empty list, so getCount() never sees null.
		this.datas = (datas == null) ? new ArrayList<Board>() : datas;
	}

	/**
	 * Null clears the held list in place; any other list replaces it without copying.
	 */
	public void setNewDatas(List<Board> datas) {
		if (datas == null) {
			this.datas.clear();
		} else {
			// The list is held by reference, so a later clear() through null also empties the
			// caller's list.
			this.datas = datas;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers read the Board from the row's R.id.data_object tag instead, since this returns
		// null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.board_item, null);
		Board board = datas.get(position);
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(board.lookBoardTitle);
		// Only number and title are loaded for this list, so the manager and time lines stay
		// empty.
		((TextView) v.findViewById(R.id.man)).setText("");
		((TextView) v.findViewById(R.id.time)).setText("");
		v.setTag(R.id.data_object, board);
		return v;
	}
}
