/*
 * Binds Folder objects to rows: each row shows the folder name, with the file count in full-width
 * parentheses when present, and a special icon for folder numbers "-2" and "-1". The row is tagged
 * with the Folder and its position. A null list at construction becomes empty, but setDatas stores
 * its argument as given.
 */
package com.daldedex.oa.resource.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.resource.entity.Folder;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {
	LayoutInflater inflater = null;
	private List<Folder> datas=null;
	public FolderListAdapter(Context ctx, List<Folder> allData) {
		inflater  = LayoutInflater.from(ctx);
		datas = allData==null?new ArrayList<Folder>():allData;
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
	public void setDatas(List<Folder> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.resource_folder_list_item, null);
		Folder folder = datas.get(position);
		TextView folderText = (TextView)view.findViewById(R.id.folder_object);
		ImageView icon = (ImageView)view.findViewById(R.id.folder_icon);
		// getDataFolderNo() must be non-null since equals is called on it; other numbers set no
		// icon here, and the fresh inflation means no icon carries over from another row.
		if(folder.getDataFolderNo().equals("-2")){
			icon.setImageResource(R.drawable.messge_common_folder_icon);
		}else if(folder.getDataFolderNo().equals("-1")){
			icon.setImageResource(R.drawable.messge_lately_folder_icon);
		}
		// Example: name Docs with count 3 shows Docs（3）, and a null count shows just Docs.
		if(folder.getFileCount() != null){
			folderText.setText(folder.getDataFolderName()+"（"+folder.getFileCount()+"）");
		}else{
			folderText.setText(folder.getDataFolderName());
		}
		view.setTag(folder);
		view.setTag(R.id.data_pos,position);
		return view;
	}


}
