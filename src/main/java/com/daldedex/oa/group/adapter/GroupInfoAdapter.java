/*
 * Shows a group's messages as chat rows. Each row holds both a sent-by-me layout and a received
 * layout, and getView shows one and hides the other depending on whether the sender number equals
 * the logged-in user's code from InfoApplication. setNewItem and setNewItems append messages to
 * the end of the list, and getTopNo reports the InfoNo of the last one. SelectIndex marks one row
 * to draw in red bold text.
 */
package com.daldedex.oa.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.group.entity.GroupInfo;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<GroupInfo> datas;
	/**
	 * Position of the highlighted row; -1 matches no position, so no row is highlighted.
	 */
	public int SelectIndex = -1;

	private InfoApplication ia;

	public GroupInfoAdapter(Context context, List<GroupInfo> allData) {
		inflater = LayoutInflater.from(context);
		datas = allData == null ? new ArrayList<GroupInfo>() : allData;
		// The context must be an Activity, since the application is taken from it.
		ia = (InfoApplication) ((Activity) context).getApplication();
	}

	public List<GroupInfo> getOldDatas() {
		return this.datas;
	}

	public void setNewDatas(List<GroupInfo> allData) {
		// A null argument clears the current list in place, so a list obtained from getOldDatas is
		// emptied too.
		if (allData == null) {
			datas.clear();
		} else {
			this.datas = allData;
		}

		notifyDataSetChanged();
	}

	public String getTopNo() {
		return datas == null || datas.size() == 0 ? "0" : datas.get(datas.size()
				- 1).getInfoNo();
	}

	public void setNewItem(GroupInfo ti) {
		this.datas.add(ti);
		notifyDataSetChanged();
	}

	/**
	 * tis must not be null; its items are added after the current ones.
	 */
	public void setNewItems(List<GroupInfo> tis) {
		this.datas.addAll(tis);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return this.datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		TextView msgFrom;
		TextView msgTo;
		TextView sendTime;
		View myContent;
		TextView myTxt;
		TextView myToSomeOneTxt;
		ImageView myMore;
		View otherContent;
		TextView otherTxt;
		TextView otherToSomeOneTxt;
		ImageView otherMore;
		ImageView AdJunctIcon;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_send, null);
			holder = new ViewHolder();
			holder.msgFrom = (TextView) convertView
					.findViewById(R.id.msg_from_man);
			holder.msgTo = (TextView) convertView
					.findViewById(R.id.msg_send_by_me);
			holder.sendTime = (TextView) convertView.findViewById(R.id.SendTime);
			holder.AdJunctIcon = (ImageView) convertView.findViewById(R.id.adjunct_no);
			holder.myContent = (RelativeLayout) convertView
					.findViewById(R.id.info_mySend1);
			holder.myTxt = (TextView) convertView
					.findViewById(R.id.infoText);
			holder.myToSomeOneTxt = (TextView) convertView.findViewById(R.id.to_someone_txt);
			holder.myMore = (ImageView) convertView
					.findViewById(R.id.more_image);
			holder.otherContent = (RelativeLayout) convertView
					.findViewById(R.id.info_myReceive3);
			holder.otherTxt = (TextView) convertView
					.findViewById(R.id.infoText1);
			holder.otherToSomeOneTxt = (TextView) convertView.findViewById(R.id.to_someone_txt1);
			holder.otherMore = (ImageView) convertView
					.findViewById(R.id.more_image1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupInfo imp = datas.get(position);
		String AdJunctNo = imp.getAdjunctNo();
		String aite = imp.getAiteEmpNmList();
		// Rows sent by the current user show "我:" and fill the sent-by-me layout. All other rows
		// show the sender's name and fill the received layout.
		if (ia.getUserCode().equals(imp.getSendManNo())) {
			holder.msgFrom.setText("");
			holder.msgTo.setText("我:");
			// The text "null" in the mention list means nobody was mentioned and hides the @ line;
			// aite itself must not be null.
			if (!aite.equalsIgnoreCase("null")) {
				holder.myToSomeOneTxt.setText("@" + aite);
				holder.myToSomeOneTxt.setVisibility(View.VISIBLE);
			} else {
				holder.myToSomeOneTxt.setVisibility(View.GONE);
			}
			holder.myTxt.setText(imp.getInfoText());

			holder.myContent.setVisibility(View.VISIBLE);
			holder.otherContent.setVisibility(View.GONE);
		} else {
			holder.msgFrom.setText(imp.getSendManNm() + ":");
			holder.msgTo.setText("");
			if (!aite.equalsIgnoreCase("null")) {
				holder.otherToSomeOneTxt.setText("@" + aite);
				holder.otherToSomeOneTxt.setVisibility(View.VISIBLE);
			} else {
				holder.otherToSomeOneTxt.setVisibility(View.GONE);
			}
			holder.otherTxt.setText(imp.getInfoText());
			holder.otherContent.setVisibility(View.VISIBLE);
			holder.myContent.setVisibility(View.GONE);
		}
		holder.sendTime.setText(imp.getSendTime());
		// When there is no attachment, marked by the text "null", INVISIBLE hides the icon but
		// keeps its space in the layout.
		if(AdJunctNo.equalsIgnoreCase("null")){
			holder.AdJunctIcon.setVisibility(View.INVISIBLE);
		}else{
			holder.AdJunctIcon.setVisibility(View.VISIBLE);
		}
		// Both text views are styled because a recycled row may switch between the two layouts.
		// Resetting to black in the else branch undoes a highlight left on a reused view.
		if (SelectIndex == position) {
			holder.myTxt.setTextColor(Color.RED);
			holder.otherTxt.setTextColor(Color.RED);
			holder.myTxt.getPaint().setFakeBoldText(true);
			holder.otherTxt.getPaint().setFakeBoldText(true);
		} else {
			holder.myTxt.setTextColor(Color.BLACK);
			holder.otherTxt.setTextColor(Color.BLACK);
			holder.myTxt.getPaint().setFakeBoldText(false);
			holder.otherTxt.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}
}
