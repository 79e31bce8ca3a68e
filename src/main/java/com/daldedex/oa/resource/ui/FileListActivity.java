/*
 * Shows one resource folder's files in a list and runs file operations on them. iniView reads the
 * folder and flags from the launching intent. It then starts either iniData or iniCommonData,
 * which fetch a DataSet on a worker thread, turn it into Adjunct rows through iniAllData, and post
 * a message to mHandler. mHandler runs on the thread that created it. It rebuilds or refreshes the
 * adapter, shows result toasts, reloads after a successful delete or set-common, and closes the
 * wait dialog. Popup menu items route clicks back to onClick, which reads the adapter's selection
 * and starts the delete, set-common or download work.
 */
package com.daldedex.oa.resource.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.FileDownloadAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.DownloadProgressDialog;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.main.ui.SystemShareDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.Adjunct;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.resource.entity.Folder;
import com.daldedex.oa.resource.util.ResourceUtil;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen drives both loading and editing: worker threads share dataSet and listFile with the
 * handler, and every background job reports back only through mHandler using the what codes below.
 */
@SuppressLint("HandlerLeak")
public class FileListActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout relReturn;
	private RelativeLayout relAdd;
	private RelativeLayout relOperate;
	private RelativeLayout relBottom;
	private TextView txtTitle;
	private ListView lvFileList;
	private Handler mHandler;
	/**
	 * Replaced, not cleared, by iniAllData on a worker thread; the handler hands the new list to
	 * the adapter after the load message arrives.
	 */
	private List<Adjunct> listFile;
	private Folder folder;
	private PopupWindow pw;
	/**
	 * Files picked for upload; sent empty to UpdateFileListActivity and replaced by the list it
	 * returns.
	 */
	private List<ImageAdjunct> uf;
	/**
	 * Latest server result; written by the loading thread before it sends its message, so the
	 * handler never sees a half-set value for that load.
	 */
	private DataSet dataSet;
	private FileDownloadAdapter madapter;
	/**
	 * Set once in iniView; chooses the common-file endpoint and which popup the more button opens.
	 */
	private boolean isAllCommon;
	/**
	 * Set by the popup builders just before a menu is shown, and read in onClick to decide whether
	 * a file request sets or cancels the common flag.
	 */
	private boolean isCommon;
	/**
	 * Starts from the folder's own flag and flips only when the server confirms a folder change.
	 */
	private boolean isCommonFolder;
	/**
	 * Read from the "isAdd" extra, default true; controls the add button, the delete item and
	 * which list endpoint is used.
	 */
	private boolean isSelfFile;
	private boolean isShare;
	/**
	 * Handler what codes; 1 (list loaded) and -1 (request failed) are used as literals.
	 */
	private final int DELETE_SUCESS = 2;
	private final int SET_COMMON_SUCESS = 3;
	private final int SET_COMMON_FOLDER_SUCESS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_file_list);
		iniView();
	}

	private void iniView() {
		listFile = new ArrayList<Adjunct>();
		uf = new ArrayList<ImageAdjunct>();
		relReturn = (RelativeLayout) findViewById(R.id.resource_return_rel);
		relReturn.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.resource_title_text);
		Intent intent = getIntent();
		isShare = intent.getBooleanExtra("isShare", false);
		folder = (Folder) intent.getSerializableExtra("Folder");
		txtTitle.setText(folder.getDataFolderName());
		isCommonFolder = folder.isCY();
		isAllCommon = intent.getBooleanExtra("isAllCommon", false);
		lvFileList = (ListView) findViewById(R.id.resource_list);
		isSelfFile = intent.getBooleanExtra("isAdd", true);
		relAdd = (RelativeLayout) findViewById(R.id.resource_add_rel);
		relOperate = (RelativeLayout) findViewById(R.id.resource_more_rel);
		relBottom = (RelativeLayout) findViewById(R.id.resource_button_line);
		if (isSelfFile) {
			relAdd.setVisibility(View.VISIBLE);
			relAdd.setOnClickListener(this);
		}
		relOperate.setOnClickListener(this);
		// Built on the UI thread during onCreate, so handleMessage may touch views even though
		// every sender is a worker thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				boolean flag = true;
				int result = msg.what;
				String text = msg.obj.toString();
				switch (result) {
				case 1:
					if (madapter == null) {
						madapter = new FileDownloadAdapter(FileListActivity.this, listFile);
						lvFileList.setAdapter(madapter);
					} else {
						madapter.setNewDatas(listFile);
					}
					break;
				case DELETE_SUCESS:
					// The server replies with the string "1" for success; any other text counts as
					// failure.
					if ("1".equalsIgnoreCase(text)) {
						UIHelper.showCustomTost(FileListActivity.this, 1, "删除成功", 1);
						// Reloads the same way iniView first loaded, so the list stays on the
						// common or folder endpoint it started with.
						if (isAllCommon || "0".equalsIgnoreCase(folder.getDataFolderNo())) {
							iniCommonData();
						} else {
							iniData();
						}
					} else {
						UIHelper.showCustomTost(FileListActivity.this, 3, "删除失败", 1);
					}
					break;

				case SET_COMMON_SUCESS:
					if ("1".equalsIgnoreCase(text)) {
						UIHelper.showCustomTost(FileListActivity.this, 1, "设置成功", 1);
						if (isAllCommon || "0".equalsIgnoreCase(folder.getDataFolderNo())) {
							iniCommonData();
						} else {
							iniData();
						}
					} else {
						UIHelper.showCustomTost(FileListActivity.this, 3, "设置失败", 1);
					}
					break;
				case SET_COMMON_FOLDER_SUCESS:
					if ("1".equalsIgnoreCase(text)) {
						UIHelper.showCustomTost(FileListActivity.this, 1, "设置成功", 1);
						// flag is always true, so this just flips the value: true becomes false
						// and false becomes true.
						isCommonFolder = isCommonFolder ? false : flag;
						folder.setCY(isCommonFolder);
					} else {
						UIHelper.showCustomTost(FileListActivity.this, 3, "设置失败", 1);
					}
					break;
				case -1:
					UIHelper.showConnetionErrorTost(FileListActivity.this, (ExceptionType) msg.obj);
					break;
				}
				// Runs for every message, including codes that never showed a wait dialog.
				UIHelper.cancelCustomWaitDialog();
			}
		};
		// Folder number "0" marks the common-file list, which has its own endpoint.
		if (isAllCommon || "0".equalsIgnoreCase(folder.getDataFolderNo())) {
			iniCommonData();
		} else {
			iniData();
		}
	}

	/**
	 * Own files use GetFileListByFolderNo, others' files use GetOrgFileByFolderNo plus AscrpNo.
	 * The wait dialog opens right after the thread starts and is closed by the handler.
	 */
	private void iniData() {
		Thread t = new Thread() {
			public void run() {
				String url;
				if (!isSelfFile) {
					url = "GetOrgFileByFolderNo";
				} else {
					url = "GetFileListByFolderNo";
				}
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DataFolderNo", folder.getDataFolderNo());
				if (!isSelfFile) {
					param.put("AscrpNo", folder.getAscrpNo());
				}
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), url, param);

				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);

				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					iniAllData();
					msg.what = 1;
					msg.obj = result.getResultStr();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Same flow as iniData but asks for the user's common files, with no folder number; AscrpNo is
	 * added only for others' files.
	 */
	private void iniCommonData() {
		Thread t = new Thread() {
			public void run() {

				String url = "GetCommonFileList";
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				if (!isSelfFile) {
					param.put("AscrpNo", folder.getAscrpNo());
				}
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), url, param);

				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);

				if (result.isIsSuccess()) {
					dataSet = result.getResultDs();
					iniAllData();
					msg.what = 1;
					msg.obj = result.getResultStr();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}

	/**
	 * Runs on the worker thread. It walks the DataSet from its first row to eof, building one
	 * Adjunct per row. DataNo fills both the info and attach numbers, and each row gets the
	 * request URL of a DownLoadFile call for that DataNo. A null dataSet leaves an empty list.
	 */
	private void iniAllData() {
		listFile = new ArrayList<Adjunct>();
		if (dataSet != null) {
			dataSet.first();
			while (!dataSet.eof()) {
				Adjunct adjunct = new Adjunct();
				adjunct.setInfoNo(dataSet.getFieldValue("DataNo"));
				adjunct.setAttachName(dataSet.getFieldValue("DataFileName"));
				adjunct.setFileSize(dataSet.getFieldValue("DataSize"));
				adjunct.setSendMan(dataSet.getFieldValue("EmpNm"));
				adjunct.setSendTime(dataSet.getFieldValue("UpLoadTime"));
				adjunct.setAttachNo(dataSet.getFieldValue("DataNo"));
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DataNo", adjunct.getInfoNo());
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "DownLoadFile", param);
				adjunct.setHttpTools(ht.getRequestURL());
				listFile.add(adjunct);
				dataSet.next();
			}
		}
	}

	/**
	 * Joins the info numbers of selected rows with commas. For selected rows "A" and "B" the loop
	 * builds ",A,B", and the substring drops the leading comma, giving "A,B". With no adapter or
	 * nothing selected it returns "".
	 */
	private String getMarkNoList() {
		String aBlNos = "";
		if (madapter != null && madapter.selCount > 0) {
			List<Adjunct> list = madapter.getListDatas();
			for (Adjunct a : list) {
				if (a.isSel()) {
					aBlNos = aBlNos + "," + a.getInfoNo();
				}
			}
			if (!aBlNos.equalsIgnoreCase("")) {
				aBlNos = aBlNos.substring(1);
			}
			return aBlNos;
		}
		return aBlNos;
	}

	/**
	 * Popup items call pw.dismiss() first; those views live only inside pw, so pw exists whenever
	 * they can be clicked.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		String aBlNos;
		switch (id) {
		case R.id.file_delete:
			pw.dismiss();
			aBlNos = getMarkNoList();
			if (!"".equalsIgnoreCase(aBlNos)) {
				doDelete(aBlNos);
			} else {
				UIHelper.showCustomTost(FileListActivity.this, 3, "请先选择需下载的文件！", 1);
			}
			break;
		case R.id.resource_cancel_common:
		// Both items share one path; the direction comes from isCommon as set when the popup was
		// shown.
		case R.id.file_set_common:
			pw.dismiss();
			aBlNos = getMarkNoList();
			if (!"".equalsIgnoreCase(aBlNos)) {
				setCommonFile(aBlNos, isCommon);
			} else {
				UIHelper.showCustomTost(FileListActivity.this, 3, "请先选择需设置的文件！", 1);
			}
			break;
		case R.id.folder_set_common:
			pw.dismiss();
			// Passes the folder's current state, so setCommonFolder sends the opposite value.
			setCommonFolder(folder.getDataFolderNo(), isCommonFolder);
			break;
		case R.id.file_download:
			pw.dismiss();
			if (madapter != null && madapter.selCount > 0) {
				// Sends the whole adapter list, selected or not, under request code 98.
				Intent downloadIntent = new Intent(FileListActivity.this, DownloadProgressDialog.class);
				downloadIntent.putExtra("data", (Serializable) madapter.getListDatas());
				startActivityForResult(downloadIntent, 98);
			} else {
				UIHelper.showCustomTost(FileListActivity.this, 3, "请先选择需下载的文件！", 1);
			}
			break;
		case R.id.resource_return_rel:
			// When opened from a share, the app's package is launched before this screen closes; a
			// missing package is only logged.
			if (isShare) {
				try {
					SystemShareDialog.openApp(FileListActivity.this, "com.valbenor.oa");
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			finish();
			break;
		case R.id.resource_add_rel:
			// Cleared first so the picker starts with no files chosen.
			uf.clear();
			Intent intent = new Intent(this, UpdateFileListActivity.class);
			intent.putExtra("UpdateFile", (Serializable) uf);
			startActivityForResult(intent, 99);
			break;
		case R.id.resource_more_rel:
			// isAllCommon never changes after iniView, so one activity always opens the same
			// popup.
			if (!isAllCommon) {
				showOperateView(relBottom, relBottom);
			} else {
				showCommonView(relBottom, relBottom);
			}
			break;
		case R.id.resource_all_resource:
			pw.dismiss();
			// Replaces this screen with the folder list instead of stacking on top of it.
			Intent intentFolder = new Intent(FileListActivity.this, FolderListActivity.class);
			startActivity(intentFolder);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * IsCY is the inverse of the current state: "0" when the files are common now (cancel), "1"
	 * otherwise. The reply is reported under SET_COMMON_SUCESS.
	 */
	private void setCommonFile(final String BlNos, final boolean isCommon) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DataNo", BlNos);
				param.put("IsCY", isCommon ? "0" : "1");
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "SetCommonFile", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String res = result.getResultStr();
					msg.what = SET_COMMON_SUCESS;
					msg.obj = res;
					msg.obj = result.getResultStr();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据处理中", true, false);
	}

	/**
	 * Same inversion as setCommonFile, keyed by DataFolderNo; on success the handler flips
	 * isCommonFolder and the folder's flag.
	 */
	private void setCommonFolder(final String BlNos, final boolean isCommon) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("DataFolderNo", BlNos);
				param.put("IsCY", isCommon ? "0" : "1");
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "SetCommonFolder", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String res = result.getResultStr();
					msg.what = SET_COMMON_FOLDER_SUCESS;
					msg.obj = res;
					msg.obj = result.getResultStr();
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}

	/**
	 * Sends the comma-joined numbers as BlNo; the handler reloads the list only if the reply is
	 * "1".
	 */
	private void doDelete(final String BlNos) {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
				param.put("BlNo", BlNos);
				HttpTools ht = new HttpTools((InfoApplication) getApplication(), "DeleteFileByNo", param);
				HttpTools.Result result = ht.getResult(HttpTools.GetResultType.String);
				if (result.isIsSuccess()) {
					String res = result.getResultStr();
					msg.what = DELETE_SUCESS;
					msg.obj = res;
				} else {
					msg.what = -1;
					msg.obj = result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 99 is the upload picker, 98 the download dialog.
		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				uf = (List<ImageAdjunct>) data.getSerializableExtra("UpdateFile");
				// A cancelled or empty pick uploads nothing.
				if (uf == null || uf.size() == 0) {
					return;
				}
				ResourceUtil.uploadFile(uf, FileListActivity.this);
			}
		} else if (requestCode == 98) {
			if (resultCode == 1) {
				// Result code 1 switches the screen to a new folder with an empty number and
				// reloads it through iniData; an empty number is not "0", so the folder endpoint
				// is used.
				folder = new Folder();
				folder.setDataFolderNo("");
				folder.setDataFolderName("未分类");
				folder.setIfUp(true);
				txtTitle.setText(folder.getDataFolderName());
				iniData();
			} else if (resultCode == -2) {
				UIHelper.showCustomTost(FileListActivity.this, 2, "附件上传失败", 1);
			}
		}
	}

	// /// show operate view
	private void showOperateView(View anchor, View button) {
		// pw is built once from this layout and reused. Because the same popup method runs each
		// time, the content view always matches.
		View view;
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.filedownload_operate_pw, null);

			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}

		RelativeLayout relDelete = (RelativeLayout) view.findViewById(R.id.file_delete);
		relDelete.setOnClickListener(this);

		RelativeLayout relDownload = (RelativeLayout) view.findViewById(R.id.file_download);
		relDownload.setOnClickListener(this);

		RelativeLayout relSetCommonFile = (RelativeLayout) view.findViewById(R.id.file_set_common);
		relSetCommonFile.setOnClickListener(this);
		TextView txtSetCommonFile = (TextView) view.findViewById(R.id.txt_set_common_file);

		RelativeLayout relSetCommonFolder = (RelativeLayout) view.findViewById(R.id.folder_set_common);
		relSetCommonFolder.setOnClickListener(this);
		TextView txtSetCommonFolder = (TextView) view.findViewById(R.id.txt_set_common_folder);

		// Reset each time, because the same popup is reused across folders.
		isCommon = false;
		// In the common list ("0"), the file item cancels instead of sets, and the folder item is
		// hidden.
		if ("0".equalsIgnoreCase(folder.getDataFolderNo())) {
			relSetCommonFolder.setVisibility(View.GONE);
			txtSetCommonFile.setText("取消常用资料");
			isCommon = true;
		} else {
			txtSetCommonFile.setText("设置常用资料");
			relSetCommonFolder.setVisibility(View.VISIBLE);
		}

		// A folder number of the text "null" hides the folder item; isCommon stays false here,
		// since "null" is not "0".
		if ("null".equalsIgnoreCase(folder.getDataFolderNo())) {
			txtSetCommonFile.setText("设置常用资料");
			relSetCommonFolder.setVisibility(View.GONE);
		}
		if (isCommonFolder) {
			txtSetCommonFolder.setText("取消常用资料夹");
		} else {
			txtSetCommonFolder.setText("设置常用资料夹");
		}

		// Others' files cannot be deleted from here.
		if (!isSelfFile) {
			relDelete.setVisibility(View.GONE);
		}
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// A background is set along with outside touchability so that taps outside the popup can
		// dismiss it.
		pw.setBackgroundDrawable(new BitmapDrawable());

		// Shown 10 dp from the left edge and raised by the bottom bar's height, so it sits just
		// above that bar.
		int w = UIHelper.dip2px(this, 10);

		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}

	// /// show common view
	private void showCommonView(View anchor, View button) {
		// Used only for the all-common list. It shares pw with showOperateView but inflates a
		// different layout.
		View view;
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mLayoutInflater.inflate(R.layout.resource_folder_operate_pw, null);

			pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pw.getContentView();
		}
		// Both navigation items are hidden, which leaves cancel-common as the only visible action.
		RelativeLayout relAllFolder = (RelativeLayout) view.findViewById(R.id.resource_all_resource);
		relAllFolder.setOnClickListener(this);
		relAllFolder.setVisibility(View.GONE);

		RelativeLayout relCommonFolder = (RelativeLayout) view.findViewById(R.id.resource_common_resource);
		relCommonFolder.setOnClickListener(this);
		relCommonFolder.setVisibility(View.GONE);

		RelativeLayout relCancelCommon = (RelativeLayout) view.findViewById(R.id.resource_cancel_common);
		relCancelCommon.setOnClickListener(this);
		relCancelCommon.setVisibility(View.VISIBLE);
		// Always true here, so setCommonFile will send IsCY "0" and clear the common flag.
		isCommon = true;
		pw.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		int w = UIHelper.dip2px(this, 10);

		pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
	}
}
