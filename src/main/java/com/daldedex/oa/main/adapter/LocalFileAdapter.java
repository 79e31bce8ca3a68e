/*
 * Lists local files with their name, size, sender and send time, each row with an open button and
 * a check box. Marks are stored on each LocalFile's isSel field, so the chosen files can be read
 * from the list after the rows are gone. The open button hands the file path to OpenFileUtil and
 * either starts the activity it returns or shows a toast.
 */
package com.daldedex.oa.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.util.OpenFileUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.entity.LocalFile;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件ListView数据适配器
 */
public class LocalFileAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	
	/**
	 * Public so callers can read the isSel marks back from the entries.
	 */
	public List<LocalFile> mListDatas;
	private Context mctx;

	public LocalFileAdapter(Context context, List<LocalFile> allData) {
		if (allData == null)
			mListDatas = new ArrayList<LocalFile>();
		else
			mListDatas = allData;
		this.mctx = context;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return mListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	   /**
	    * Null gives a new empty list, leaving any list passed earlier untouched, unlike the
	    * adapters that clear in place.
	    */
	   public void setNewDatas(List<LocalFile> allData) {
			if (allData == null)
				mListDatas = new ArrayList<LocalFile>();
			else {
				mListDatas = allData;
			}
			notifyDataSetChanged();
		}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, ignoring convertView, so no listener or check
		// state from another row carries over.
		LocalFile f = mListDatas.get(position);
		//获取本地文件列表项目布局
		View view = inflater.inflate(R.layout.local_file_list_item, null);
		
		//获取文件名称控件
		TextView tvFileName = (TextView) view.findViewById(R.id.localfile_tv_name);
		tvFileName.setText(f.getFileName());
		
		//获取文件大小控件
		TextView tvFileSize = (TextView) view.findViewById(R.id.localfile_tv_filesize);
		tvFileSize.setText(f.getFileSize());
		
		//获取发送人控件
		TextView tvSendMan = (TextView) view.findViewById(R.id.localfile_tv_sendman);
		tvSendMan.setText(f.getSendMan());
		
		//获取发送时间控件
		TextView tvSendTime = (TextView) view.findViewById(R.id.localfile_tv_sendtime);
		tvSendTime.setText(f.getSendTime());
		
		//获取行容器
		RelativeLayout  layout= (RelativeLayout)view.findViewById(R.id.localfile_content);
		
		//获取文档打开按钮，并设置点击事件
		RelativeLayout downloadIcon = (RelativeLayout) view.findViewById(R.id.file_download_icon);
		
		// Captured as final so the click listener can use it after getView returns.
		final String path = f.getPath();
		downloadIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					//尝试使用手机软件打开该文件
					Intent intent = OpenFileUtil.openFile(path);
					// A null intent means no app on the device can open the file. MyException is
					// taken to mean the file is missing at that path.
					if(intent != null)
					{
						mctx.startActivity(intent);
					}else
					{
						//手机端无法打开该文件
						UIHelper.showCustomTost(mctx, 3, "手机无法打开该附件，请至PC上查看", Toast.LENGTH_SHORT);
					}
				} catch (MyException e)
				{
					//文件路径对应文件不存在
					UIHelper.showCustomTost(mctx, 3, " 附件不存在！", Toast.LENGTH_SHORT);
				}
			}
		});
		
		//获取勾选操作按钮，并设置点击事件
		final CheckBox cbMark=(CheckBox)view.findViewById(R.id.localfile_cb_mark);
		// Set before the listener is attached, so restoring the saved mark does not fire
		// onCheckedChanged.
		cbMark.setChecked(f.isSel);
		
		//设置行容器点击事件，点击后选中勾选框
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// performClick toggles the box and fires its listener, so clicking anywhere on the
				// row updates isSel the same way as ticking the box.
				cbMark.performClick();
			}
		});
		
		//设置勾选操作按钮，选中后将标识位置为true，未选中则将标识位置为false，表示取消选择
		final int pos=position;
		cbMark.setOnCheckedChangeListener(new  OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(
					CompoundButton buttonView,
					boolean isChecked){
				// Selection is kept on the LocalFile itself, so it lasts after the row view is
				// dropped; the box is set from isSel when a row is built.
				mListDatas.get(pos).isSel=isChecked;
			}			
		});
		
		view.setTag(f);
		return view;

	}

}
