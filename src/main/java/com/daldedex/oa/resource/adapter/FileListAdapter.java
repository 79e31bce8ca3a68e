/*
 * Feeds a list view from FileData items: each row is inflated anew, filled with file name, empNm
 * and a formatted size, and tagged with the item, its position and its hint TextView. setDatas
 * swaps the list and triggers a refresh.
 */
package com.daldedex.oa.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.resource.entity.FileData;
import com.valbenor.oa.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<FileData> datas ;
	public FileListAdapter(Context ctx,List<FileData> allData){
		inflater  = LayoutInflater.from(ctx);
		datas = allData;
	}
	@Override
	public int getCount() {
		// The list must be non-null, as the constructor and setDatas store it as given.
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null for every position; the row's FileData is reachable through the view tag set
		// in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void setDatas(List<FileData> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		FileData filedata = datas.get(position);
		// convertView is ignored, so each call inflates a new row; with a null root the layout's
		// root params are not applied against parent.
		View view = inflater.inflate(R.layout.resource_file_list_item, null);
		TextView filename = (TextView)view.findViewById(R.id.file_name);
		TextView empname = (TextView)view.findViewById(R.id.emp_name);
		TextView fileSize = (TextView)view.findViewById(R.id.file_size);
		filename.setText(filedata.getDataFileName());
		empname.setText(filedata.getEmpNm());
		fileSize.setText(FileUtil.FormetFileSize(filedata.getDataSize()));
		TextView hintTv = (TextView)view.findViewById(R.id.hint_text);
		view.setTag(filedata);
		// Keyed tags sit beside the plain tag, so getTag() still returns the FileData.
		view.setTag(R.id.data_pos,position);
		view.setTag(R.id.object_hint,hintTv);
		return view;
	}

}
