/*
 * Shows a filterable, multi-select list of people and returns the chosen numbers and names to the
 * caller. onCreate reads the intent (preselected numbers, a target number and a list type),
 * collects any shared image URIs as attachments, then starts a background thread that asks the
 * server for the member list. The reply is posted to a main-thread Handler, which copies rows into
 * mAlllist, the list the adapter shows. Taps toggle numbers in mSelList, a set shared with the
 * adapter, and the OK button turns that set into comma-separated extras.
 */
package com.daldedex.oa.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.group.adapter.AiteGroupAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.adapter.InfoSelectManListAdapter;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AiteGroupAcitivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Backing list of the adapter; rows are maps with the fixed keys ParticManName and ParticManNo
	 * whatever the server's column names, and fillDatas appends to it on the main thread.
	 */
	private List<Map<String, String>> mAlllist = new ArrayList<Map<String, String>>();
	private ListView ManList_vl;
	private RelativeLayout mOK_bt;
	private RelativeLayout mCancel_bt;
	private AiteGroupAdapter mComadapter = null;
	private Context ctx;
	/**
	 * Selected numbers; the same set object is handed to the adapter in iniView, so changes here
	 * alter which rows it shows as chosen, and a number can appear only once.
	 */
	private HashSet<String> mSelList = new HashSet<String>();
	/**
	 * Written by the background thread in GetmManList and read by fillDatas only after the Handler
	 * message arrives.
	 */
	private DataSet dataSet = null;
	private EditText EdtFilter;
	private List<ImageAdjunct> mAdjuncts = null;	
	private String BlNo;
	/**
	 * Comma-separated numbers passed in as OldSelect, used to pre-check rows; null becomes an
	 * empty string.
	 */
	private String mOldSelect;
	
	private int mType = 0;   // 0=群  1=组织架构 2=部门
	/**
	 * Server column names for name and number, chosen in onCreate from mType: ParticManName and
	 * ParticManNo for a group, EmpNm and EmpNo otherwise.
	 */
	private String nameTag = "";
	private String noTag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_aite_group);
		ctx = this;	
		// Views and adapter exist before the intent is read; the list stays empty until the server
		// reply arrives.
		iniView();
		// 为当前页面赋值
		Intent FIntent = getIntent();
		mOldSelect = FIntent.getStringExtra("OldSelect");
		if (mOldSelect == null)
		{
			mOldSelect = "";
		}
		BlNo = FIntent.getStringExtra("BlNo");
		// mType and BlNo must be set before Thread_GetmManList runs, because the background
		// request reads both to pick the method and parameter.
		mType = FIntent.getIntExtra("type", 0);
		if(mType == 0){
			nameTag = "ParticManName";
			noTag = "ParticManNo";
		}else{
			nameTag = "EmpNm";
			noTag = "EmpNo";
		}
		// 取得附件
		String action = FIntent.getAction();
		String type = FIntent.getType();
		ArrayList<Uri> receivedUriList = null;
		// A single send keeps its one stream URI whatever the MIME type; a multiple send is only
		// taken when the type starts with image/.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			// 获取单张图片的uri
			receivedUriList = new ArrayList<Uri>();
			Uri receivedUri = FIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (receivedUri != null)
				receivedUriList.add(receivedUri);
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				// 获取多张图片的uri
				receivedUriList = FIntent
						.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			}
		}
		if (receivedUriList != null) {
			this.mAdjuncts = new ArrayList<ImageAdjunct>();
			for (Uri u : receivedUriList) {
				String path = u.getPath();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Ask the content provider for the file path column; when the cursor is missing,
				// lacks the column or is empty, the URI's own path is used instead.
				Cursor actualimagecursor = managedQuery(u, proj, null, null,
						null);
				String img_path;
				if (actualimagecursor != null) {
					// 获得用户选择的图片的索引值
					int actual_image_column_index = actualimagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					// 最后根据索引值获取图片路径
					img_path = actual_image_column_index >= 0 && actualimagecursor.moveToFirst() ? actualimagecursor
							.getString(actual_image_column_index) : null;
				} else {
					img_path = null;
				}
				if (img_path == null) {
					img_path = path;
				}
				ImageAdjunct adjunct = new ImageAdjunct();
				adjunct.setFilePath(img_path);
				// The file name is what follows the last slash, e.g. /sdcard/DCIM/a.jpg gives
				// a.jpg; with no slash lastIndexOf gives -1, so the whole path is kept.
				adjunct.setFileName(img_path
						.substring(img_path.lastIndexOf("/") + 1));
				mAdjuncts.add(adjunct);
			}
		}
		// 用户列表
		if(!mOldSelect.equalsIgnoreCase("") )
		{
			// 如果不为空，就把选择的值设置
			String[] aa = mOldSelect.split(",");
			// Entries are trimmed, so an OldSelect of A1, B2 preselects A1 and B2.
			for (int i = 0; i < aa.length; i++) {
				this.mSelList.add(aa[i].trim());
			}
		}
		// The member list is fetched off the main thread; the outcome comes back through mHandler.
		Thread_GetmManList();
		UIHelper.cancelCustomWaitDialog(); // 隐藏进度条
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		SelectMan(position, mComadapter);
	}

	/**
	 * 选择人员
	 * 
	 * @param position
	 * @param adapter
	 */
	public void SelectMan(int position, AiteGroupAdapter adapter) {

		@SuppressWarnings("unchecked")
		String ParticManNo = ((Map<String, String>) adapter.getItem(position))
				.get("ParticManNo");
		// HashSet.add returns false when the number is already there, so a second tap removes it
		// and each tap toggles the row.
		if (!this.mSelList.add(ParticManNo))
			this.mSelList.remove(ParticManNo);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 初始化
	 */
	private void iniView() {
		mOK_bt = (RelativeLayout) findViewById(R.id.Select_bt);
		mCancel_bt = (RelativeLayout) findViewById(R.id.Cancel_bt);

		ManList_vl = (ListView) findViewById(R.id.ManList_vl);
		mOK_bt.setOnClickListener(this);
		mCancel_bt.setOnClickListener(this);

		mComadapter = new AiteGroupAdapter(this, mAlllist);
		// Share the selection set with the adapter instead of copying it.
		mComadapter.mSelectList = this.mSelList;
		ManList_vl.setAdapter(mComadapter);
		ManList_vl.setOnItemClickListener(this);

		this.EdtFilter = (EditText) this.findViewById(R.id.filter_man_edit);
		MyTextWatcher myTextWatcher = this.new MyTextWatcher();
		this.EdtFilter.addTextChangedListener(myTextWatcher);

	}

	public void Thread_GetmManList() {
		Thread t1;

		t1 = new Thread(new Runnable() {
			public void run() {

				GetmManList();

			}

		});

		t1.start();

	}

	/**
	 * Runs on the worker thread and does not touch views; it reports to mHandler with what 1
	 * (dataSet filled) or -1 (error type in obj).
	 */
	public void GetmManList() {
		// 依次将数据加入到map中
		Map<String, String> param = new HashMap<String, String>();
		param.put("UserMark", ((InfoApplication) getApplication())
				.getUserMarkNo());
		// 单据文号
		String method;
		// Type 2 sends BlNo as DeptNo to GetDeptEmp, type 1 as OrgNO to GetOrgMember, anything
		// else as TopicNo to GetTopicParticMan; the user mark goes with each.
		if(mType == 2){
			method = "GetDeptEmp";
			param.put("DeptNo", BlNo);
		}else if(mType == 1){
			method = "GetOrgMember";
			param.put("OrgNO", BlNo);
		}else{
			method = "GetTopicParticMan";
			param.put("TopicNo", BlNo);
		}
		
		
		HttpTools ht = new HttpTools((InfoApplication) getApplication(),
				method, param);
		HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
		Message msg = new Message();
		if (result.isIsSuccess()) {
			dataSet = result.getResultDs();
			msg.what = 1;
		} else {
			msg.what = -1;// 返回异常
			msg.obj = result.getErrMsg().getExcType();
		}
		mHandler.sendMessage(msg);

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there, where the list and adapter may be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 加载数据
				fillDatas();
				mComadapter.notifyDataSetChanged();
				UIHelper.cancelCustomWaitDialog();
				break;
			case -1:
				UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
				break;
			}
			// The wait dialog is dismissed for every message, including unknown codes.
			UIHelper.cancelCustomWaitDialog();
		};
	};

	/**
	 * 加载数据
	 */
	private void fillDatas() {

		if (dataSet != null) {
			InfoApplication myApplication = ((InfoApplication) getApplication());
			Map<String, String> map = new HashMap<String, String>();
			// Rewind before walking to eof; every path through the loop must call next or it would
			// never end.
			dataSet.first();
			while (!dataSet.eof()) {

				String name = dataSet.getFieldValue(this.nameTag);
				String manNo = dataSet.getFieldValue(this.noTag);
				// 如果是组织架构，去除掉管理者
				if(mType == 1 && dataSet.getFieldValue("IsManage").equals("1")){
					dataSet.next();
					continue;
				}
				// 不添加自己
				if (!myApplication.getUserCode().equalsIgnoreCase(manNo) && !manNo.equals(myApplication.getUserCode())) {
					map = new HashMap<String, String>();
					map.put("ParticManName", name);
					map.put("ParticManNo", manNo);
					mAlllist.add(map);
				}
				dataSet.next();

			}

		}

	}
	
	public void SelectMan(int position, InfoSelectManListAdapter adapter) {

		@SuppressWarnings("unchecked")
		String ParticManNo = ((Map<String, String>) adapter.getItem(position))
				.get("ParticManNo");
		if (!this.mSelList.add(ParticManNo))
			this.mSelList.remove(ParticManNo);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.Cancel_bt:

			// Cancel returns code 2 with no data.
			setResult(2, null);
			finish();

			break;

		case R.id.Select_bt:

			if (this.mSelList.size() != 0) {

				// A set holding A1 and B2 prints as [A1, B2] (order not fixed), which the three
				// replaces turn into A1,B2.
				String ManList = mSelList.toString();
				ManList = ManList.replace("[", "");
				ManList = ManList.replace("]", "");
				ManList = ManList.replace(" ", "");
				// 返回数据
				Intent data = new Intent();
				data.putExtra("ParticManNos", ManList);

				// 获取选中的姓名
				int aItemCount = mAlllist.size();
				String ParticManNo;
				String ParticManNames = new String("");
				// Wrapping in commas makes indexOf match whole numbers: ,A1,B2, contains ,A1, but
				// not ,A, so a number that is a prefix of another is not picked up.
				String TempManList = "," + ManList + ",";

				for (int i = 0; i <= aItemCount - 1; i++) {
					Map<String, String> map = mAlllist.get(i);
					ParticManNo = map.get("ParticManNo");
					if (TempManList.indexOf("," + ParticManNo + ",") >= 0) {
						String ParticManName = map.get("ParticManName");
						// Names are joined in list order, not selection order, and a selected
						// number with no row in mAlllist contributes no name.
						if (ParticManNames.equalsIgnoreCase("")) {
							ParticManNames = ParticManName;
						} else {
							ParticManNames = ParticManNames + "," + ParticManName;
						}
					}

				}

				data.putExtra("ParticManNames", ParticManNames);

				// Result code 1 carries the ParticManNos and ParticManNames extras.
				setResult(1, data);
				finish();// 销毁当前的activity

			} else {
				// With nothing selected the activity stays open.
				Toast.makeText(this, "请勾选联系人！", Toast.LENGTH_LONG).show();
				return;
			}
			break;

		}

	}

	// 内部类MyTextWatcher实现TextWatcher接口
	class MyTextWatcher implements TextWatcher {
		// 在输入字符前需要进行的动作
	
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		// 输入字符时进行的动作
		
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Each keystroke hands the current text to the adapter's Filter; the before and after
			// callbacks do nothing.
			AiteGroupAcitivity.this.mComadapter.getFilter().filter(arg0);
		}

		// 在输入字符后进行的动作
		
		public void afterTextChanged(Editable arg0) {

		}

	}
	
}
