/*
 * Shows the user's resource folders in one of two modes, all folders (mIntShowType 0) or common
 * folders (1), and switches between them from the return button, a popup menu and a tapped
 * pseudo-entry. Each mode's list is fetched once on a background thread through HttpTools, kept in
 * mlistAll or mlistCommon, and handed to the main thread through mHandler, which fills the list
 * and closes the wait dialog. Later switches reuse the kept list and fetch only while it is still
 * null. The screen also starts the upload picker and the file lists, and routes their results
 * through onActivityResult.
 */
package com.daldedex.oa.resource.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.resource.adapter.FolderListAdapter;
import com.daldedex.oa.resource.entity.Folder;
import com.daldedex.oa.resource.util.ResourceUtil;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The suppression covers the anonymous Handler subclass created in iniView.
 */
@SuppressLint("HandlerLeak")
public class FolderListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout relReturn;
    private RelativeLayout addRel;
    private TextView mtxtTitle;
    private ListView lvFolderList;
    private PopupWindow pw;

    private RelativeLayout mrelOperate;
    private RelativeLayout mrelBottom;
    private RelativeLayout relNull;

    /**
     * Message codes for mHandler. A failed request sends -1 instead, carrying the exception type
     * in obj.
     */
    private final int REFRESH_ALLFOLDER = 1;
    private final int REFRESH_COMMONFOLDER = 2;
    /**
     * 0 means all folders and 1 means common folders. fillData and fillAdapter both read it, so
     * every path sets it before loading or filling.
     */
    private int mIntShowType;
    private FolderListAdapter adapter;
    /**
     * A null list means that mode has never loaded. An empty list means it loaded and returned
     * nothing.
     */
    private List<Folder> mlistAll;
    private List<Folder> mlistCommon;
    /**
     * Upload list handed to UpdateFileListActivity, then replaced by the list it returns.
     */
    private List<ImageAdjunct> uf;
    private Handler mHandler;

    private static final int COMMONFILE_REQUEST = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resource_folder_list);
        // Without the extra, the screen opens in all-folders mode.
        mIntShowType = getIntent().getIntExtra("ShowType", 0);
        iniView();
    }

    private void iniView() {
        uf = new ArrayList<ImageAdjunct>();
        relReturn = (RelativeLayout) findViewById(R.id.resource_return_rel);
        relReturn.setOnClickListener(this);
        mtxtTitle = (TextView) findViewById(R.id.resource_title_text);

        addRel = (RelativeLayout) findViewById(R.id.resource_add_rel);
        addRel.setOnClickListener(this);

        mrelOperate = (RelativeLayout) findViewById(R.id.resource_operate_rel);
        mrelOperate.setOnClickListener(this);
        mrelOperate.setVisibility(View.GONE);

        mrelBottom = (RelativeLayout) findViewById(R.id.resource_button_line);

        relNull = (RelativeLayout) findViewById(R.id.resource_ls_empty);
        lvFolderList = (ListView) findViewById(R.id.resource_list);
        lvFolderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                    long arg3) {
                // Relies on each row view carrying its Folder as the tag, not on the position
                // argument.
                Folder folder = (Folder) view.getTag();
                // "-2" marks the pseudo-entry that fillData puts at the head of the all-folders
                // list.
                if ("-2".equalsIgnoreCase(folder.getDataFolderNo()))
                {
                    // The mode changes before the fetch so that fillData skips the pseudo-entries
                    // and fillAdapter sets the common title.
                    mIntShowType = 1;
                    if (mlistCommon == null)
                        iniCommonFolderData();
                    else
                        fillAdapter(mlistCommon);
                }
                else
                {              
                    // Every other entry, including the "-1" pseudo-entry, opens its file list
                    // under request code 1, which onActivityResult ignores.
                    Intent intent = new Intent(FolderListActivity.this, FileListActivity.class);
                    intent.putExtra("Folder", folder);
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Created on the main thread, so handleMessage runs there. That is why the background
        // threads only set fields and post a message instead of touching views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:// 有异常--弹出错误消息
                        UIHelper.showConnetionErrorTost(FolderListActivity.this, (ExceptionType) msg.obj);
                        break;
                    case REFRESH_ALLFOLDER:
                        fillAdapter(mlistAll);
                        break;
                    case REFRESH_COMMONFOLDER:
                        fillAdapter(mlistCommon);
                }
                // Runs for every message, errors included, so the dialog shown by either loader
                // always closes.
                UIHelper.cancelCustomWaitDialog();
                super.handleMessage(msg);
            }
        };
        // Initial load for the mode taken from the intent.
        if (mIntShowType == 0)
            iniAllFolderData();
        else
            iniCommonFolderData();
    }

  //填充数据
    private void fillAdapter(List<Folder> list) {
        // A null list is treated as empty, so the empty view shows instead of failing.
        if (list == null)
            list = new ArrayList<Folder>();
        // The adapter is created once. Later fills swap its data, so both modes share one adapter.
        if (adapter == null) {
            adapter = new FolderListAdapter(this, list);
            lvFolderList.setAdapter(adapter);
        } else
            adapter.setDatas(list);

        // Exactly one of the empty view and the list is visible.
        if (list.size() == 0) {
            relNull.setVisibility(View.VISIBLE);
            lvFolderList.setVisibility(View.GONE);
        } else {
            relNull.setVisibility(View.GONE);
            lvFolderList.setVisibility(View.VISIBLE);
        }

        if (mIntShowType == 0)
            mtxtTitle.setText("资料夹");
        else {
            mtxtTitle.setText("常用资料");
            // If the common list holds a single folder numbered "0", its files open at once as all
            // common files. When that screen returns, COMMONFILE_REQUEST sends this screen back to
            // all folders.
            if (list.size() == 1) {
                Folder f = list.get(0);
                if ("0".equalsIgnoreCase(f.getDataFolderNo())) {
                    Intent intent = new Intent(FolderListActivity.this, FileListActivity.class);
                    intent.putExtra("Folder", f);
                    intent.putExtra("isAllCommon", true);
                    startActivityForResult(intent, COMMONFILE_REQUEST);
                }

            }
        }
    }

    //获取全部资料夹数据
    private void iniAllFolderData() {
        // The result is stored in mlistAll from this worker thread. The UI reads it only after
        // REFRESH_ALLFOLDER arrives through mHandler.
        Thread t = new Thread() {
            public void run() {
                InfoApplication ia = (InfoApplication) getApplication();
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
                param.put("FolderType", "3");
                param.put("BlNo", ia.getUserCode());
                HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetFolderList", param);
                HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
                if (result.isIsSuccess()) {
                    DataSet dataSet = result.getResultDs();
                    mlistAll = fillData(dataSet);
                    msg.what = REFRESH_ALLFOLDER;
                } else {
                    msg.what = -1;
                    msg.obj = result.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        // The dialog opens right after the thread starts and is closed by mHandler when the result
        // message arrives.
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }

    //获取常用资料夹数据
    private void iniCommonFolderData() {
        // Same flow as iniAllFolderData, but it fills mlistCommon and posts REFRESH_COMMONFOLDER.
        Thread t = new Thread() {
            public void run() {
                InfoApplication application = (InfoApplication) getApplication();
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
                HttpTools ht = new HttpTools((InfoApplication) getApplication(), "GetCommonFolderList", param);
                HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
                if (result.isIsSuccess()) {
                    DataSet dataSet = result.getResultDs();
                    mlistCommon = fillData(dataSet);
                    msg.what = REFRESH_COMMONFOLDER;
                } else {
                    msg.what = -1;
                    msg.obj = result.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        UIHelper.showCustomWaitDialog(FolderListActivity.this, "数据加载中", true, false);
    }

    //获取的dataset转化为list
    private List<Folder> fillData(DataSet dataSet) {
        List<Folder> result = new ArrayList<Folder>();
        if (dataSet != null) {
            // Rewinds to the first record before the eof loop.
            dataSet.first();
            // The two pseudo-entries are added only in all mode and only when the server returned
            // records. For example, 3 records give 5 entries ("-2", "-1", then the 3). Zero
            // records give an empty list, and the empty view shows.
            if (dataSet.getRecordCount() > 0 && mIntShowType == 0) {
                Folder folder = new Folder();
                folder.setDataFolderNo("-2");
                folder.setDataFolderName("常用资料");
                folder.setIfUp(false);
                folder.setCY(false);
                result.add(folder);
            }

            if (dataSet.getRecordCount() > 0 && mIntShowType == 0) {
                Folder folder = new Folder();
                folder.setDataFolderNo("-1");
                folder.setDataFolderName("最近资料");
                folder.setIfUp(false);
                folder.setCY(false);
                result.add(folder);
            }

            while (!dataSet.eof()) {
                Folder folder = new Folder();
                folder.setDataFolderNo(dataSet.getFieldValue("DataFolderNo"));
                folder.setDataFolderName(dataSet.getFieldValue("DataFolderName"));
                // ifUp is true only for "1". IsCY is false only for "0", so any other value counts
                // as common.
                folder.setIfUp(dataSet.getFieldValue("ifUp").equalsIgnoreCase("1") ? true : false);
                folder.setCY(dataSet.getFieldValue("IsCY").equalsIgnoreCase("0") ? false : true);
                result.add(folder);
                dataSet.next();
            }

        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resource_return_rel:
            	// From common mode, the return button goes back to all folders instead of closing
            	// the screen.
            	if (mIntShowType == 1){
            		mIntShowType = 0;
                    if (mlistAll == null)
                    	iniAllFolderData();
                    else
                        fillAdapter(mlistAll);
            	}
                else
                    finish();
                
            	break;
            case R.id.resource_add_rel:
            	// Cleared first so the picker starts with no files already chosen.
            	uf.clear();
				Intent intent = new Intent(FolderListActivity.this, UpdateFileListActivity.class);
				intent.putExtra("UpdateFile", (Serializable) uf);
				startActivityForResult(intent, 99);
                break;
            case R.id.resource_operate_rel:
                // The same view serves as both the anchor and the height source for the popup
                // offset.
                showOperateView(mrelBottom, mrelBottom);
                break;
            case R.id.resource_all_resource:
            	// These ids belong to views inside the popup, so pw already exists whenever they
            	// are clicked.
            	pw.dismiss();
            	mIntShowType = 0;
                if (mlistAll == null)
                	iniAllFolderData();
                else
                    fillAdapter(mlistAll);
                break;
            case R.id.resource_common_resource:
                pw.dismiss();
                mIntShowType = 1;
                if (mlistCommon == null)
                	iniCommonFolderData();
                else
                    fillAdapter(mlistCommon);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the auto-opened common folder, whatever its result code, resets to
        // all-folders mode. This check stands apart from the request-code chain below.
        if (requestCode == COMMONFILE_REQUEST) {//常用资料专用
            mIntShowType = 0;
            if (mlistAll == null)
            	iniAllFolderData();
            else
                fillAdapter(mlistAll);
        }
		if (requestCode == 99) {
			if (resultCode == RESULT_OK) {
				// The returned list replaces uf. A null or empty list leaves without uploading.
				uf = (List<ImageAdjunct>) data.getSerializableExtra("UpdateFile");
				if (uf == null || uf.size() == 0)
					return;
				ResourceUtil.uploadFile(uf, FolderListActivity.this);
			}
		} else if (requestCode == 98) {
			// Result code 1 opens the unclassified folder, built here with an empty number and
			// upload allowed. Result code -2 shows an upload-failure toast.
			if (resultCode == 1) {
				Intent intent = new Intent(this, FileListActivity.class);
				Folder folder = new Folder();
				folder.setDataFolderNo("");
				folder.setDataFolderName("未分类");
				folder.setIfUp(true);
				intent.putExtra("Folder", folder);
				startActivityForResult(intent, 1);
			} else if (resultCode == -2) {
				UIHelper.showCustomTost(this, 2, "附件上传失败", 1);
			}
		}
    }

    @SuppressWarnings("deprecation")
    private void showOperateView(final View anchor, final View button) {
        View view;
        // The popup is inflated only once. Later calls reuse its content view and re-bind the two
        // click listeners.
        if (pw == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.resource_folder_operate_pw, null);
            pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw.getContentView();
        }

        RelativeLayout relAllFolder = (RelativeLayout) view.findViewById(R.id.resource_all_resource);
        relAllFolder.setOnClickListener(this);
        RelativeLayout relCommonFolder = (RelativeLayout) view.findViewById(R.id.resource_common_resource);
        relCommonFolder.setOnClickListener(this);

        pw.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw.setOutsideTouchable(true);
        // A background drawable is set together with setOutsideTouchable, so that touches outside
        // the popup dismiss it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        // Places the popup 10dp from the left edge and raises it from the bottom by the bottom
        // bar's height, so it sits just above the bar.
        int w = UIHelper.dip2px(this, (float) 10.0);
        pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w, button.getHeight());
    }

}
