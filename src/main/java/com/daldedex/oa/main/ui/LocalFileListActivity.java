/*
 * Lists the regular files in the app's file directory, newest-first by their sendMan text, and
 * offers delete, open and share from a popup. iniData scans the directory, builds LocalFile
 * entries and hands them to the adapter. It is run again after a delete so the list matches the
 * disk. Delete removes the files whose isSel flag is set in the adapter's list; open and share
 * only show a notice.
 */
package com.daldedex.oa.main.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.adapter.LocalFileAdapter;
import com.daldedex.oa.main.entity.LocalFile;
import com.valbenor.oa.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 手机本地的文件列表
 * 
 */
public class LocalFileListActivity extends Activity implements View.OnClickListener {

	private RelativeLayout mrelReturn;
	private RelativeLayout mrelOperate;
	private ListView mlv;
	private List<LocalFile> mList;
	private LocalFileAdapter mAdapter;
	/**
	 * Created on the first show and reused afterwards.
	 */
	private PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_file_activity);
		iniView();
		// iniView must run first because iniData sets the adapter on mlv.
		iniData();
	}

	private void iniData() {

		UIHelper.showCustomWaitDialog(LocalFileListActivity.this, "正在刷新列表..",
				true, false);
		mList = new ArrayList<LocalFile>();
		String path = FileUtil.getFilePath(this, "");
		File file = new File(path);
		// Only entries for which isFile is true become list rows, so subdirectories are skipped.
		File[] fileArray = file.listFiles();
		LocalFile lf;
		for (File f : fileArray) {
			if (f.isFile()) {
				lf = new LocalFile();
				// The offset comes from the directory string, e.g. "/d/files/" gives 9, and
				// "/d/files/a.txt".substring(9) is "a.txt".
				String filename = f.getPath().substring(
						path.lastIndexOf("/") + 1);
				lf.setPath(f.getPath());
				// Names with at least four underscore-separated parts are read as
				// infoNo_sender_time_name; the name is the parts from index 3 joined again with
				// underscores, e.g. "12_a_0115_my_doc.txt" gives "my_doc.txt".
				String[] files = filename.split("_");
				if (files.length >= 4) {
					lf.setInfoNo(files[0]);
					lf.setSendMan(files[1]);
					if (files[2].length() == 10)
						files[2] = files[2].substring(2);
					// In this branch sendMan finally holds the file's last-modified time as text
					// ("hh" is a 12-hour clock); the sort below reads it.
					lf.setSendMan("");
					Long time = f.lastModified();
					Calendar cd = Calendar.getInstance();
					cd.setTimeInMillis(time);
					lf.setSendMan(StringUtils.getFormatDateTime(cd.getTime(),
							"yyyy-MM-dd hh:mm"));
					// Passes the byte count as text; setFileSize formats it.
					lf.setFileSize(f.length() + "");
					lf.setSendTime("");
					String name = "";
					for (int i = 3; i < files.length; i++) {
						name += (i > 3 ? "_" : "") + files[i];
					}
					lf.setFileName(name);
				} else {
					lf.setFileName(filename);
					// A blank sendMan compares lowest, and the sort negates the result, so these
					// files come after the timestamped ones.
					lf.setSendMan("");
					lf.setSendTime("");
					lf.setFileSize(f.length() + "");
				}
				mList.add(lf);
			}
		}
		// 集合排序
		Collections.sort(mList, new Comparator<LocalFile>() {

			// Orders by sendMan in descending string order; only 10-character values lose their
			// first two characters, while the 16-character timestamps are compared whole.
			public int compare(LocalFile o1, LocalFile o2) {
				String first = o1.getSendMan();
				String Second = o2.getSendMan();
				if (first.length() == 10) {
					first = first.substring(2);
				}
				if (Second.length() == 10) {
					Second = Second.substring(2);
				}
				return -first.compareTo(Second);
			}
		});
		UIHelper.cancelCustomWaitDialog();

		// The adapter is built once; later rescans hand it the new list.
		if (mAdapter == null) {
			mAdapter = new LocalFileAdapter(LocalFileListActivity.this, mList);
			mlv.setAdapter(mAdapter);
		} else {
			mAdapter.setNewDatas(mList);
		}
	}

	private void iniView() {
		mrelReturn = (RelativeLayout) findViewById(R.id.localfile_return);
		mrelReturn.setOnClickListener(LocalFileListActivity.this);
		mrelOperate = (RelativeLayout) findViewById(R.id.localfile_operate);
		mrelOperate.setOnClickListener(LocalFileListActivity.this);
		mlv = (ListView) findViewById(R.id.localfile_lv);
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.localfile_return:
			this.finish();
			break;
		case R.id.localfile_operate:
			showOperateView(mrelOperate, mrelOperate);
			break;
		case R.id.localfile_delete:
			// The delete, open and share ids exist only in the popup, so pw has already been
			// created when they are clicked.
			pw.dismiss();
			doDeleteFile();
			break;
		case R.id.localfile_open:
		case R.id.local_file_share:
			pw.dismiss();
			UIHelper.showCustomTost(this, 3, "功能正在开发中...",
					1);
			break;
		}
	}

	private void doDeleteFile() {
		UIHelper.showCustomWaitDialog(LocalFileListActivity.this, "正在删除文件",
				true, false);
		// Reads the adapter's own list, so the flags are the ones the list rows set; only existing
		// regular files are removed.
		for (LocalFile lf : mAdapter.mListDatas) {
			if (lf.isSel) {
				File file = new File(lf.getPath());
				if (file.exists() && file.isFile()) {
					file.delete();
				}
			}
		}
		UIHelper.cancelCustomWaitDialog();
		// Rescans the disk, which rebuilds every entry and so clears all selections.
		iniData();
	}

	/**
	 * 操作pop
	 * 
	 * @param anchor
	 */
	private void showOperateView(View anchor, View button) {
		View view;
		// The layout is inflated once, and later calls reuse the same content view.
		if (pw == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.localfile_operate_pw, null);
			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		// Click handlers are attached again on every show; this is harmless because they are the
		// same listener.
		RelativeLayout relDelete = (RelativeLayout) view
				.findViewById(R.id.localfile_delete);
		relDelete.setOnClickListener(LocalFileListActivity.this);
		RelativeLayout relOpen = (RelativeLayout) view
				.findViewById(R.id.localfile_open);
		relOpen.setOnClickListener(LocalFileListActivity.this);
		RelativeLayout relShare = (RelativeLayout) view
				.findViewById(R.id.local_file_share);
		relShare.setOnClickListener(LocalFileListActivity.this);// 分享功能

		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background is set so that outside touches and Back can dismiss the popup.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// Places the popup 10dp from the left edge and the height of the button above the bottom.
		int w = UIHelper.dip2px(LocalFileListActivity.this, 10.0F);
		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
				button.getHeight());
	}
}
