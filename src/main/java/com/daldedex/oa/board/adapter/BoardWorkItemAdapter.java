/*
 * Shows WorkItem records as an expandable list where each group is one work item with at most one
 * child, the item's explanation text. childCount caches each group's child count, 0 or 1, every
 * time the list is set. getChildrenCount reads that cache and getGroupView uses it to show or hide
 * the expand indicator. Tapping a group title starts the work-item screen for a result with the
 * item, its board number and its edit flag.
 */
package com.daldedex.oa.board.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.board.entity.WorkItem;
import com.daldedex.oa.board.ui.BoardAddWorkItemActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class BoardWorkItemAdapter extends BaseExpandableListAdapter{
	private List<WorkItem> datas;
	private Context ctx;

	LayoutInflater inflater = null;
	/**
	 * Parallel to datas: childCount[i] is 1 or 0 for group i. It must be rebuilt whenever datas is
	 * replaced, as setNewDatas does.
	 */
	private int[] childCount;
	private OnExpendClickListener onExpend;
	private OnTitleClickListener onTitle;
	
	public BoardWorkItemAdapter(Context ctx,List<WorkItem> datas)
	{
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		if(datas==null) datas = new ArrayList<WorkItem>();
		this.datas = datas;
		childCount = new int[datas.size()];
		
		// A group gets one child only when proceedingExp is non-empty and is not the placeholder
		// text, compared case-insensitively.
		for(int i=0 ;i<datas.size();i++)
		{	
		if(StringUtils.isNotNullEmpty(datas.get(i).proceedingExp)&&!datas.get(i).proceedingExp.equalsIgnoreCase("暂无说明"))
			{childCount[i] = 1;}
			else
			{childCount[i] = 0;}
		}
		onExpend = new OnExpendClickListener();
		onTitle = new OnTitleClickListener();
	}
	
	public List<WorkItem> getOldDatas()
	{
		return datas;
	}
	
	/**
	 * A null argument empties the current list and resizes the counts to match. A non-null
	 * argument replaces the list and recomputes the counts as the constructor does.
	 */
	public void setNewDatas(List<WorkItem> datas)
	{
		if(datas==null)
		{
			this.datas.clear();
			// After clear the size is 0, so this yields an empty array.
			childCount = new int[this.datas.size()];

		}
		else
		{
			this.datas = datas;
			childCount = new int[datas.size()];
			for(int i=0 ;i<datas.size();i++)
			{

			if(StringUtils.isNotNullEmpty(datas.get(i).proceedingExp)&&!datas.get(i).proceedingExp.equalsIgnoreCase("暂无说明"))
				{childCount[i] = 1;}
				else
				{childCount[i] = 0;}
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		return this.datas.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		// A position at or past the array length yields 0 instead of throwing. For example, with a
		// length-3 array, position 3 returns 0.
		if(childCount.length<=groupPosition)
		{
			return 0;
		}
		else
		{
			return childCount[groupPosition];
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because a group never has more than one child.
		WorkItem m   = this.datas.get(groupPosition);
		return m.proceedingExp;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids reuse the group position; with at most one child per group, this stays unique
		// within the group.
		return groupPosition;
	}

	//判断组和子选项是否稳定
	@Override
	public boolean hasStableIds() {
		return true;
	}

	//组界面的绑定事件
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		// convertView is not reused, so every call inflates a new group row.
		View v = inflater.inflate(R.layout.board_work_item, null);
		WorkItem workitem = datas.get(groupPosition);
		TextView title = (TextView)v.findViewById(R.id.title);
		TextView man = (TextView)v.findViewById(R.id.man);
		ImageView img = (ImageView)v.findViewById(R.id.item_expend);
		// Groups without a child hide the icon with INVISIBLE, so the icon keeps its space. Others
		// show item_less when expanded and item_more when collapsed.
		if(getChildrenCount(groupPosition)==0)
		{
			img.setVisibility(View.INVISIBLE);
		}
		else
		{
			img.setVisibility(View.VISIBLE);
			
			if(isExpanded)
				img.setBackgroundResource(R.drawable.item_less);
			else
				img.setBackgroundResource(R.drawable.item_more);	
		}
		
		
		if(StringUtils.isNotNullEmpty(workitem.proceedingText))
		{	
			title.setText(workitem.proceedingText);
		}
		else
		{
			// An empty or null proceedingText falls back to a fixed title string.
			title.setText("空标题");
		}
		
		// When there is no charge person, the man view keeps the layout's own text.
		if(StringUtils.isNotNullEmpty(workitem.chargeManName))
			man.setText(workitem.chargeManName);
		
		
		// The tag gives OnTitleClickListener the WorkItem for this group.
		title.setTag(workitem);
		title.setOnClickListener(onTitle);

		v.setTag(workitem);
		return v;
	}

	//子选项界面的绑定事件
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.board_work_info_item, null);
		WorkItem workitem = datas.get(groupPosition);
		TextView info = (TextView)v.findViewById(R.id.info);	
		// A child exists only when proceedingExp is non-empty, so this check just guards the set.
		if(StringUtils.isNotNullEmpty(workitem.proceedingExp))
			{info.setText(workitem.proceedingExp);}
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}

	
	class OnExpendClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
		}
	}
	
	class OnTitleClickListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			WorkItem workitem = (WorkItem)v.getTag();
			Intent intent = new Intent(ctx,BoardAddWorkItemActivity.class);
			intent.putExtra("No", workitem.proceedingNo);
			intent.putExtra("BoardNo", workitem.lookBoardNo);
			// Putting the whole WorkItem as an extra compiles only if it is Serializable or
			// Parcelable.
			intent.putExtra("WorkItem", workitem);
			intent.putExtra("ifCanEdit", workitem.ifCanEdit);
			((Activity)ctx).startActivityForResult(intent,20);
		}
		
	}

}
