/*
 * Feeds a grid of image thumbnails for picking attachments and marks an item as selected when its
 * file name is a key in the selection map. The map is the caller's own object, so addSel and
 * removeSel change the caller's selection too, and getView reflects it on the next redraw. The
 * entry whose path is "sys/shootImg" is drawn as a camera icon instead of a preview.
 */
package com.daldedex.oa.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.ImageManager;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.util.List;
import java.util.Map;

public class FileChooserAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater = null;
	private List<ImageAdjunct> mFileLists;
	private Map<String, ImageAdjunct> selList;
	private Context ctx;

	public FileChooserAdapter(Context context, List<ImageAdjunct> fileLists, 
			Map<String, ImageAdjunct> selRes) {
		mFileLists = fileLists;
		selList = selRes;
		mLayoutInflater = LayoutInflater.from(context);
		ctx = context;
	}

	public int getCount() {
		return mFileLists.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * put replaces any entry that has the same file name.
	 */
	public void addSel(ImageAdjunct ia){
		selList.put(ia.getFileName(), ia);
	}
	
	public void removeSel(ImageAdjunct ia){
		selList.remove(ia.getFileName());
	}
	
	/**
	 * Both the list and the selection map are swapped before the redraw, so rows never pair new
	 * items with the old selection.
	 */
	public void setNewDatas(List<ImageAdjunct> fileLists, Map<String, ImageAdjunct> selRes){
		this.mFileLists = fileLists;
		this.selList = selRes;
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = mLayoutInflater.inflate(R.layout.message_update_file_item, null);

		ImageAdjunct iAdjunct = mFileLists.get(position);

		ImageView  imagePreview  =(ImageView) view.findViewById(R.id.image_preview);
		RelativeLayout isSel = (RelativeLayout) view.findViewById(R.id.icon_for_sel_hint);
		
		//设置图片宽度为:屏幕宽度/4 - (10,左右边界和中间共4*2.5间隔)
		int w = (UIHelper.getWidth(ctx) / 4) - 10;

		//系统自带相机
		if(iAdjunct.getFilePath().equalsIgnoreCase("sys/shootImg")){
			// The path comparison ignores case, so "SYS/SHOOTIMG" also counts as the camera entry.
			imagePreview.setImageDrawable(ctx.getResources().getDrawable(R.drawable.camera));
			
			isSel.setVisibility(View.GONE);
		} else {
			// A ready thumbnail is used first; otherwise ImageManager loads from the path with
			// R.drawable.image_load as placeholder and w by 100 as size, so a 1080 px wide screen
			// gives w = 1080/4 - 10 = 260.
			if(iAdjunct.getThumbnail() != null){
				imagePreview.setImageBitmap(iAdjunct.getThumbnail());
			}else{
				ImageManager.from(mLayoutInflater.getContext()).displayImage(imagePreview 
						, iAdjunct.getFilePath(), R.drawable.image_load, w, 100);
			}
		}

		// Selection is keyed by file name alone, so two files with the same name in different
		// folders share one selected state.
		if(selList.containsKey(iAdjunct.getFileName())){
			isSel.setVisibility(View.VISIBLE);
		}else{
			isSel.setVisibility(View.GONE);
		}
		
		// Code that holds only the row view can get its ImageAdjunct back through getTag.
		view.setTag(iAdjunct);

		return view;
	}
}
