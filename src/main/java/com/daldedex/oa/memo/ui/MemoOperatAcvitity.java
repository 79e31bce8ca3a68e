/*
 * Lets the user type a memo, attach files and save it to the server. Clicking save checks that the
 * text is not empty, then doAdd posts a "NewDraft" request on a worker thread and, for a reply
 * other than "0", builds one upload entry per attachment in filelist. mHandler receives the
 * outcome on the main thread, so filelist is written by the worker before the message is sent and
 * read only after it arrives. With attachments the handler opens UploadProgressDialog (request 98)
 * and waits for its result; otherwise it finishes with RESULT_OK. Attachments are picked through
 * UpdateFileListActivity (request 99) and kept in uf.
 */
package com.daldedex.oa.memo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoOperatAcvitity extends Activity implements View.OnClickListener {

	private RelativeLayout returnBtn = null;
	private RelativeLayout saveBtn = null;
	private RelativeLayout fileBtn = null;
	private RelativeLayout adjunctRel = null;
	private TextView adjunctCount = null;

	private EditText infoText = null;

	/**
	 * Sent as IFImportant on save; nothing in this class reassigns it, so requests carry 0.
	 */
	private int typeInt = 0;

	private Handler mHandler;

	/**
	 * Filled on the worker thread in doAdd and read by the handler's case 1 only after that thread
	 * has posted its message.
	 */
	private List<UploadFile> filelist;
	/**
	 * Current attachment selection; onActivityResult replaces it with the picker's result, which
	 * may be null.
	 */
	private List<ImageAdjunct> uf;

	private Context ctx;

	private InfoApplication ia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_operate);
		ia = (InfoApplication) getApplication();
		ctx = this;
		uf = new ArrayList<ImageAdjunct>();

		filelist = new ArrayList<UploadFile>();

		// Must run after setContentView so findViewById finds the views, and it creates mHandler,
		// which doAdd needs before any save.
		iniView();
	}

	/**
	 * Runs the network calls off the UI thread and reports back through mHandler: what=1 with the
	 * new memo number, what=0 for a "0" reply, what=-1 with the exception type on failure.
	 */
	private void doAdd() {
		Thread t = new Thread() {
			public void run() {
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put(
						"UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("InfoText", infoText.getText().toString());
				param.put("IFImportant", typeInt + "");

				HttpTools ht = new HttpTools(ia, "NewDraft", param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if (res.isIsSuccess()) {
					String value = res.getResultStr();
					// Any reply other than "0" counts as success and is used as the new memo
					// number, e.g. "123" gives what=1 and obj "123".
					msg.what = value.equals("0") ? 0 : 1;
					msg.obj = value;

					if (!value.equals("0")) {
						// Cleared so that a second save does not upload the previous attempt's
						// files again.
						filelist.clear();
						if (uf != null && uf.size() > 0) {
							for (ImageAdjunct iadjunct : uf) {
								UploadFile uploadfile = new UploadFile();

								File f = new File(iadjunct.getFilePath());
								// The same map is reused, so clearing it stops the draft's text
								// fields from being built into the attachment request.
								param.clear();

								param.put(
										"UserMark",
										((InfoApplication) getApplication())
												.getUserMarkNo());
								// Ties each attachment request to the draft number the server just
								// returned.
								param.put("InfoNo", value);
								param.put("AttachName", iadjunct.getFileName());
								// File.length gives 0 for a path that no longer exists, so a
								// missing file is sent with size 0.
								param.put("FileSize", f.length() + "");

								HttpTools ht1 = new HttpTools(ia, "UpDateDraftAttach",
										param);

								uploadfile.setFile(f);
								uploadfile.setFileName(iadjunct.getFileName());
								// Only the request URL is prepared here; the transfer itself
								// happens in UploadProgressDialog.
								uploadfile.setApi(ht1.getRequestURL());

								filelist.add(uploadfile);
							}
						}

					}
				} else {
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();
		// Shown after the thread starts; the handler cancels it after every message, whatever its
		// code.
		UIHelper.showCustomWaitDialog(this, "数据添加中", true, false);

	}

	private void iniView() {
		fileBtn = (RelativeLayout) findViewById(R.id.memo_add_file_llayout);
		fileBtn.setOnClickListener(this);

		returnBtn = (RelativeLayout) findViewById(R.id.memo_add_return_llayout);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout) findViewById(R.id.memo_add_save_llayout);
		saveBtn.setOnClickListener(this);
		infoText = (EditText) findViewById(R.id.memo_info_text);
		adjunctRel = (RelativeLayout) findViewById(R.id.adjunct_gb);

		adjunctCount = (TextView) findViewById(R.id.adjunct_count);

		// Handles results on the main thread. Code 1 comes from doAdd, code 2 from a finished
		// upload, code 0 from a refused doAdd, and code -1 carries an ExceptionType.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int resutl = msg.what;
				switch (resutl) {
				case 1:
					UIHelper.cancelCustomWaitDialog();
					// With attachments the activity stays open and finishes later, when the upload
					// screen reports back under request 98.
					if (filelist.size() > 0) {
						Intent intent = new Intent(MemoOperatAcvitity.this,
								UploadProgressDialog.class);
						intent.putExtra("data", (Serializable) filelist);
						startActivityForResult(intent, 98);
					} else {
						UIHelper.showCustomTost(MemoOperatAcvitity.this, 1,
								"添加成功", 0);
						setResult(RESULT_OK);
						finish();
					}

					break;
				case 2:
					UIHelper.showCustomTost(MemoOperatAcvitity.this, 1, "添加成功", 0);
					setResult(RESULT_OK);
					finish();
					break;

				case 0:
					UIHelper.showCustomTost(MemoOperatAcvitity.this, 2, "添加失败",
							0);
					break;
				case -1:
					UIHelper.showConnetionErrorTost(MemoOperatAcvitity.this, (ExceptionType) msg.obj);
					break;
				}
				// Runs after every branch, including a code that matches no case.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only an OK result replaces the selection; a cancelled picker keeps the previous one.
		if (requestCode == 99
				&& resultCode == RESULT_OK) {
			uf = (List<ImageAdjunct>) data.getSerializableExtra("UpdateFile");
			// An empty or null selection restores the attach icon and hides the badge; three files
			// show "3" instead.
			if (uf == null || uf.size() == 0) {
				adjunctRel.setBackgroundResource(R.drawable.update_file);
				adjunctCount.setText("");
				adjunctCount.setVisibility(View.GONE);
			} else {
				adjunctRel.setBackgroundResource(R.drawable.empty);
				adjunctCount.setText(uf.size() + "");
				adjunctCount.setVisibility(View.VISIBLE);
			}

		} else if (requestCode == 98) {
			// The upload screen answers with its own codes: 1 is routed through the handler as
			// code 2 to share the success path, -2 only shows a toast and leaves the activity
			// open, and any other code does nothing.
			if (resultCode == 1) {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else if (resultCode == -2) {
				UIHelper.showCustomTost(MemoOperatAcvitity.this, 2, "附件上传失败", 1);
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.memo_add_return_llayout:
			finish();
			break;
		case R.id.memo_add_save_llayout:
			// Exact empty-string check, so text made only of spaces still passes.
			if (infoText.getText().toString().equals("")) {
				UIHelper.showCustomTost(MemoOperatAcvitity.this, 3, "请先填写备注内容!",
						0);
				return;
			}

			doAdd();

			break;

		case R.id.memo_add_file_llayout:
			Intent intent = new Intent(this, UpdateFileListActivity.class);
			// The current selection is handed over so the picker starts from what was already
			// chosen.
			intent.putExtra("UpdateFile", (Serializable) uf);
			startActivityForResult(intent, 99);
			break;
		}
	}

	@Override
	protected void onDestroy() {

		// Closes a wait dialog that may still be showing, so it does not outlive the activity.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}

}
