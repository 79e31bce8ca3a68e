/*
 * Shows a flattened two-level list of BoardDisplayItem entries: parent rows with add and expand
 * buttons, and indented child rows that are either work items or grey placeholders. Three listener
 * instances serve all rows, and each reads its item back from the clicked view's tag. The expand
 * listener toggles the item's isExpend flag and passes the item to one of the two ExpendFunction
 * callbacks supplied by the caller. The add and title listeners start screens for a result with
 * request code 20, which requires ctx to be an Activity.
 */
package com.daldedex.oa.board.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.board.entity.BoardDisplayItem;
import com.daldedex.oa.board.impl.ExpendFunction;
import com.daldedex.oa.board.ui.BoardAddActivity;
import com.daldedex.oa.board.ui.BoardAddWorkItemActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class BoardDisplayAdapter extends BaseAdapter{
	private Context ctx;
	private List<BoardDisplayItem> datas;
	LayoutInflater inflater = null;
	/**
	 * fuction1 is stored here and runs when a parent becomes expanded. fuction2 is stored as
	 * unexpendFunction and runs when it collapses.
	 */
	private ExpendFunction expendFunction;
	private ExpendFunction unexpendFunction;
	private OnExpendClickListener onExpend;
	private OnTitleClickListener onTitle;
	private OnAddClickListener onAdd;
	
	public BoardDisplayAdapter(Context ctx, List<BoardDisplayItem> datas,ExpendFunction fuction1,ExpendFunction fuction2)
	{
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		if(datas==null) datas = new ArrayList<BoardDisplayItem>();
		this.datas = datas;
		this.expendFunction=fuction1;
		this.unexpendFunction=fuction2;
		// One instance of each listener is shared by all rows; the row's identity comes only from
		// the tag on the clicked view.
		onExpend = new OnExpendClickListener();
		onAdd = new OnAddClickListener();
		onTitle = new OnTitleClickListener();
		
	}
	
	public List<BoardDisplayItem> getOldDatas()
	{
		return datas;
	}
	
	/**
	 * A null argument clears the current list in place; otherwise the reference is swapped. Either
	 * way the view redraws.
	 */
	public void setNewDatas(List<BoardDisplayItem> datas)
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
		
		View v = inflater.inflate(R.layout.board_main_item, null);
		BoardDisplayItem m = this.datas.get(position);
		TextView title = (TextView)v.findViewById(R.id.title);
		TextView man = (TextView)v.findViewById(R.id.man);
		ImageView add = (ImageView)v.findViewById(R.id.item_add);
		// These tags and listeners are set for every row. Child rows then hide the add and expand
		// buttons, so for them only the title's tag matters.
		add.setTag(m);
		add.setOnClickListener(onAdd);
		ImageView img =(ImageView)v.findViewById(R.id.item_expend);
		img.setOnClickListener(onExpend);	
		img.setTag(m);
		title.setTag(m);
		
		if(m.isParent)
		{
			
			add.setTag(m);
			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(onAdd);
			
			img.setVisibility(View.VISIBLE);
			img.setOnClickListener(onExpend);
			
			title.setOnClickListener(onTitle);
			
			// Parent rows never show a person's name.
			man.setText("");
			title.setText(m.title);
		}
		else
		{
			//对于没有任务的计划的样式
			if(m.no==null){
				add.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				
				
				// The four leading spaces indent child titles under their parent.
				title.setText("    "+m.title);
	            title.setTextColor(Color.GRAY);
	            title.setTextSize(17);
	            man.setText("");
			}
			else{
			
				add.setVisibility(View.GONE);
				img.setVisibility(View.GONE);
				
				
				title.setText("    "+m.title);
	            title.setTextSize(17);
				title.setTextColor(Color.rgb(85, 85, 85));
				title.setOnClickListener(onTitle);
				// The name is skipped when it is the literal text "null" in any case; the view
				// then keeps the layout's own text.
				if(!m.man.equalsIgnoreCase("null"))
					man.setText(m.man);
		
			}
		}
		
		
		v.setTag(m);
		return v;
	}
	
	class OnExpendClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			BoardDisplayItem m =(BoardDisplayItem)v.getTag();
			// The flag lives on the item, so it survives row re-inflation. For example, false
			// becomes true and expendFunction receives the item.
			m.isExpend = !m.isExpend;
			if(m.isExpend)
			{
				expendFunction.function(m);
			}
			else
			{
				unexpendFunction.function(m);
			}
		}
	}
	class OnAddClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			BoardDisplayItem m =(BoardDisplayItem)v.getTag();
			
			Intent mainIntent = new Intent(ctx, BoardAddWorkItemActivity.class);
			// Only the board's number and the edit flag are passed; no "No" or "WorkItem" extra is
			// sent from this button.
			mainIntent.putExtra("BoardNo", m.no);
			mainIntent.putExtra("ifCanEdit", m.isCanEdit);
			((Activity) ctx).startActivityForResult(mainIntent,20);// 20:回调区分标识
			
		}
	}
	
	class OnTitleClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Parents open BoardAddActivity with their own number as "No". Children open the
			// work-item screen with their own number, the parent's number as "BoardNo" and their
			// workitem.
			BoardDisplayItem m =(BoardDisplayItem)v.getTag();
			Intent intent;
			if(m.isParent)
			{
				intent = new Intent(ctx,BoardAddActivity.class);
				intent.putExtra("No", m.no);
				intent.putExtra("ifCanEdit", m.isCanEdit);
				((Activity)ctx).startActivityForResult(intent,20);
			}
			else
			{
				// Placeholder children never get this listener attached, and this check also keeps
				// them from launching if one is tapped.
				if(m.no!=null){//判断有无任务
				intent =new Intent(ctx,BoardAddWorkItemActivity.class);
				intent.putExtra("No", m.no);
				intent.putExtra("BoardNo", m.parentNo);
				intent.putExtra("WorkItem", m.workitem);
				intent.putExtra("ifCanEdit", m.isCanEdit);
				((Activity)ctx).startActivityForResult(intent,20);
				}
			}
			
		}
		
	}
	
}
