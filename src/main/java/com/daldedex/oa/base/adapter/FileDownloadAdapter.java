/*
 * Lists message attachments, downloads one when its icon is tapped and opens it in a viewer once
 * it is saved. onClick turns away file types OpenFileUtil cannot open, offers a
 * reopen-or-redownload dialog when a local copy already exists, and otherwise calls downloadFile.
 * downloadFile streams the file on its own thread and reports each stage through mHandler, which
 * on the UI thread writes downState and tvShowStr into the Adjunct and redraws. getView turns
 * those fields into the icon and hint text.
 */
package com.daldedex.oa.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.MyException;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.util.OpenFileUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.ui.FileReloadDialog;
import com.daldedex.oa.message.entity.Adjunct;
import com.valbenor.oa.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共附件列表适配器
 *
 */
@SuppressLint("HandlerLeak")
public class FileDownloadAdapter extends BaseAdapter implements View.OnClickListener{

	LayoutInflater inflater = null;
	private List<Adjunct> mListDatas;
	private Context mctx;
	/**
	 * onClick writes this and implReload and implOpen read it later, so the dialog acts on the row
	 * tapped most recently.
	 */
	private int mPosition; 				// 当前点击位置

	/**
	 * These values are stored in Adjunct.downState and also serve as the Handler message codes, so
	 * the switch in handleMessage and the one in getView key off the same numbers.
	 */
	private final int DOWNLOAD_PREPARE =2;
	private final int DOWNLOAD_WORK =3;
	private final int DOWNLOAD_OK =4;
	/**
	 * Negative so it cannot clash with the positive progress states.
	 */
	private final int DOWNLOAD_ERROR =-2;
	private Handler mHandler;
	/**
	 * Public count of ticked rows, kept by the checkbox listener in getView: it adds 1 on each
	 * check and subtracts 1 on each uncheck.
	 */
	public int  selCount = 0; // 选中个数

	private TextView mtvDownloadIcon;
	private TextView mtvHint;

	/**
	 * Callbacks handed to FileReloadDialog. Both find their attachment through mPosition when they
	 * are invoked.
	 */
	private PublicImpl implReload;
	private PublicImpl implOpen;

	public FileDownloadAdapter(Context ctx, List<Adjunct> cols) {
		super();
		mctx = ctx;
		iniData();
		if (cols == null) {
			mListDatas = new ArrayList<Adjunct>();
		} else {
			mListDatas = cols;
		}

		inflater = LayoutInflater.from(mctx);
	}

	/**
	 * @return mListDatas
	 */
	public List<Adjunct> getListDatas() {
		return mListDatas;
	}

	private void iniData() {
		// 重新下载
		implReload = new PublicImpl() {
			@Override
			public void publicMethod() {
				downloadFile(mListDatas.get(mPosition));
			}
		};

		// 打开
		implOpen = new PublicImpl() {
			@Override
			public void publicMethod() {
				Adjunct ad = mListDatas.get(mPosition);
				// Rebuilds the same local path that downloadFile writes to, so an existing copy is
				// opened without downloading it again.
				String path = FileUtil.getFilePath(inflater.getContext(), localFileName(ad));
				openFile(path);
			}

		};

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message first dismisses the shared wait dialog, whatever its code.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				// Marks the row as failed so getView shows the download icon again for a retry.
				case DOWNLOAD_ERROR:
					Adjunct sa = (Adjunct) msg.obj;
					sa.downState = DOWNLOAD_ERROR;
					notifyDataSetChanged();
					UIHelper.showCustomTost(mctx,
							2, "下载失败", 0);
					break;

				case DOWNLOAD_PREPARE: // 开始下载
					Adjunct a = (Adjunct) msg.obj;
					a.downState = DOWNLOAD_PREPARE;
					a.tvShowStr = "连接中";
					notifyDataSetChanged();
					break;

				case DOWNLOAD_WORK: // 下载中
					Adjunct ad = (Adjunct) msg.obj;
					ad.downState = DOWNLOAD_WORK;
					// The multiply is done in long, so a download above about 21 MB does not
					// overflow; for example 512 of 2048 bytes gives 25%.
					int res = (int) (ad.downloadSize * 100L / ad.fileAllSize);
					ad.tvShowStr = res+"%";
					notifyDataSetChanged();
					break;

				case DOWNLOAD_OK: // 下载完成
					Adjunct at = (Adjunct) msg.obj;
					at.downState = DOWNLOAD_OK;
					at.tvShowStr = "";
					notifyDataSetChanged();
					String path = at.path;
					openFile(path);
					break;
				// Code -1 carries an ExceptionType in obj instead of an Adjunct and only shows a
				// connection error toast.
				case -1:
					UIHelper.showConnetionErrorTost(mctx,(ExceptionType) msg.obj);
					break;

				default:
					break;
				}
			}
		};
	}



	public void downloadFile(final Adjunct ad) {
		// The network work runs on a separate thread. Its results reach the UI only through
		// sendMessage, which posts to the Handler bound to the thread that built the adapter.
		final Thread t =	new  Thread(){
			public void run() {
				// 获取地址
				String urlPath = ad.getHttpTools(); // 附件路径
				try {
					URL url = new URL(urlPath);
					URLConnection conn = url.openConnection();

					// Both timeouts are 2000 ms. A stalled connect or read throws, and the catch
					// reports it as DOWNLOAD_ERROR.
					conn.setConnectTimeout(2000); // 设置连接的超时时间
					conn.setReadTimeout(2000); // 可以设置读取的超时时间
					InputStream is = conn.getInputStream();

					// The counters are reset so that a repeated download starts its percentage
					// from zero.
					ad.fileAllSize = 0;
					ad.downloadSize = 0;
					ad.fileAllSize = conn.getContentLength();
					// A length below 1, including the -1 returned when the server sends none, is
					// treated as a failure, so the progress division in the Handler never divides
					// by zero.
					if(ad.fileAllSize >= 1 && is!=null){
						sendMessage(DOWNLOAD_PREPARE, ad);


						// path
						String path  = FileUtil.getFilePath(inflater.getContext(), localFileName(ad));
						FileOutputStream  fos = new FileOutputStream(path);
						byte[] bytes = new byte[1024];
						int len = 0;
						// Reads up to 1024 bytes at a time and posts one progress message per
						// read. A 2048-byte file read in two full chunks reports 50% and then
						// 100%.
						while((len = is.read(bytes))!=-1){
							fos.write(bytes, 0, len);
							fos.flush();

							ad.downloadSize = ad.downloadSize + len;
							sendMessage(DOWNLOAD_WORK, ad);
						}

						// path is set before DOWNLOAD_OK is sent so the Handler can open the saved
						// file.
						ad.path = path;
						sendMessage(DOWNLOAD_OK, ad);

						is.close();
						fos.close();
					}else{
						sendMessage(DOWNLOAD_ERROR, ad);

					}
				} catch (Exception e) {
					e.printStackTrace();
					sendMessage(DOWNLOAD_ERROR, ad);
				}

			};
		};
		t.start();

	}

	private void openFile(String path) {
		try {
			// A null intent means no viewer is known for the file type. A MyException from
			// OpenFileUtil is reported as a missing attachment.
			Intent intentOpen = OpenFileUtil.openFile(path);
			if(null != intentOpen){
				mctx.startActivity(intentOpen);
			}else{
				UIHelper.showCustomTost(mctx,
						3, "手机无法打开该附件，请至PC上查看", 0);
			}
		} catch (MyException e) {
			UIHelper.showCustomTost(mctx,
					3, " 附件不存在！", 0);
		}
	}


	/**
	 * 本地保存的附件文件名（不含目录分隔符）
	 */
	private String localFileName(Adjunct ad) {
		// For example, attach number 12, sender "zh", time "t1" and name "a/b.pdf" give
		// "12_zh_t1_a_b.pdf".
		String name = ad.getAttachNo() + "_" + ad.getSendMan() + "_"
				+ ad.getSendTime() + "_" + ad.getAttachName();
		return name.replace('/', '_').replace('\\', '_');
	}

	private void sendMessage(int type, Adjunct ss) {
		// Each message carries the Adjunct itself, so the Handler changes the same object that the
		// list row renders.
		Message msg = new Message();
		msg.what = type;
		msg.obj=ss;
		mHandler.sendMessage(msg);
	}

	/**
	 * @return 老数据
	 */
	public List<Adjunct> getOldDatas() {
		return mListDatas;
	}

	/**
	 * @param cols the cols to set
	 */
	public void setNewDatas(List<Adjunct> cols) {
		if (cols == null) {
			// A null argument empties the current list in place. That is the same list
			// getListDatas and getOldDatas hand out.
			mListDatas.clear();
		} else {
			mListDatas = cols;
		}
		// 调用BaseAdapter的方法，重新加载显示。
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mListDatas.size();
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
	public View getView(final int position, View arg1, ViewGroup arg2) {
		// 变量
		View view = inflater.inflate(R.layout.message_adjunct_item, null);
		RelativeLayout relFileDownloadIcon = (RelativeLayout) view.findViewById(R.id.icon_for_dow_hint);
		RelativeLayout relFileItem = (RelativeLayout) view.findViewById(R.id.file_download_item);
		final CheckBox cbMark = (CheckBox) view.findViewById(R.id.file_cb_mark);

		// 数据
		Adjunct ad = mListDatas.get(position);

		TextView fileName = (TextView) view.findViewById(R.id.file_name_text);
		fileName.setText(ad.getAttachName());

		TextView fileSize = (TextView) view.findViewById(R.id.file_size_text);
		fileSize.setText(FileUtil.FormetFileSize(ad.getFileSize()));

		TextView date = (TextView) view.findViewById(R.id.file_date_text);
		// A send time stored as the text "null", in any letter case, is shown as an empty date.
		if (!"null".equalsIgnoreCase(ad.getSendTime())) {
			date.setText(ad.getSendTime());
		} else {
			date.setText("");
		}

		TextView hintTv = (TextView) view.findViewById(R.id.hint_text);
		hintTv.setText(ad.tvShowStr);

		TextView tvFileDownloadIcon = (TextView) view.findViewById(R.id.file_download_icon);
		// While connecting or downloading, the icon is hidden so only the hint text shows
		// progress. Any state not listed here leaves the icon as the layout inflates it.
		switch (ad.downState) {
			case DOWNLOAD_ERROR:
				tvFileDownloadIcon.setBackgroundResource(R.drawable.file_download);
				tvFileDownloadIcon.setVisibility(View.VISIBLE);
				tvFileDownloadIcon.setText("");
				break;
			case DOWNLOAD_PREPARE: // 连接中
				tvFileDownloadIcon.setVisibility(View.GONE);
				break;
			// 下载
			case DOWNLOAD_WORK:
				tvFileDownloadIcon.setVisibility(View.GONE);
				break;
			// 完成
			case DOWNLOAD_OK:
				tvFileDownloadIcon.setBackgroundResource(R.drawable.file_open);
				tvFileDownloadIcon.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		view.setTag(ad);
		view.setTag(R.id.object_hint, hintTv);

		// onClick reads the position from this tag to find the Adjunct that was tapped.
		relFileDownloadIcon.setTag(R.id.data_pos, position);
		relFileDownloadIcon.setTag(R.id.data_object, hintTv);
		relFileDownloadIcon.setTag(R.id.data_c_view, tvFileDownloadIcon);
		relFileDownloadIcon.setOnClickListener(this);

		final int pos = position;
		// Rows are inflated anew each time, so the box shows the item's sel flag; it is set before
		// the listener, which keeps selCount following the user's changes only.
		cbMark.setChecked(ad.isSel());
		cbMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mListDatas.get(pos).setSel(isChecked);
				if (isChecked) {
					++selCount;
				} else {
					--selCount;
				}
			}
		});

		relFileItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere on the row toggles the checkbox through performClick. That
				// fires the listener above, which updates sel and selCount.
				cbMark.performClick();
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
		// mPosition must be set before the dialog is shown, because its callbacks read it.
		mPosition = (Integer) v.getTag(R.id.data_pos);
		Adjunct ia = mListDatas.get(mPosition);

		// 首先判断是否可以打开，如果不能打开则不能下载
		if(!OpenFileUtil.isCanOpen(ia.getAttachName())){
			UIHelper.showCustomTost(mctx, 3,"手机无法打开该附件，请至PC上查看", 0);
		}else{
			// 首先判断是否本地已经存在。
			String path = FileUtil.getFilePath(inflater.getContext(), localFileName(ia));
			File f =  new File(path);
			// An existing local copy gets a choice between opening it and downloading it again.
			// Otherwise the download starts at once.
			if(f.exists()){
				FileReloadDialog reloadDialog = new FileReloadDialog(mctx);
				reloadDialog.setImplReload(implReload);
				reloadDialog.setImplOpen(implOpen);

				reloadDialog.show();
			}else{
				downloadFile(mListDatas.get(mPosition));
			}
		}
	}
}
