/*
 * Composes a message to chosen recipients, with optional image attachments, and sends it in up to
 * three steps. The send button checks the input and, if no recipient is set, opens the picker
 * first; a picker result then restarts the send. ThreadSenMessage posts the text and turns each
 * attachment into an upload job. The main-thread handler either starts the upload screen or calls
 * sendSMS, which texts offline recipients. The final handler step leaves the screen. The threads
 * and the handler share mManNo, uf, filelist and InfoNo.
 */
package com.daldedex.oa.message.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.PhoneHelper;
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

public class InfoSend extends Activity {
	/**
	 * Comma-separated recipient numbers, sent as ManList and ReManNos; an empty string means
	 * nobody is chosen yet.
	 */
	private String mManNo;
	private String mManNm;
	/**
	 * isMain and isShare only decide which screens are opened after a successful send.
	 */
	private boolean isMain = false;
	private boolean isShare = false;
	private EditText mEditText = null;
	private RelativeLayout mButton = null;
	private RelativeLayout mSelButton = null;
	private RelativeLayout updateRel = null;
	private RelativeLayout returnRel = null;
	private TextView linkManList = null;
	private Context ctx;
	/**
	 * Set when send is pressed with no recipients, so the picker's result can restart the send;
	 * cleared when the picker returns code 2.
	 */
	private boolean isClickSend = false;

	// 短信发送用
	private String InfoNo;
	private String InfoClsNo = "";

	private String infoText = "";
	private InfoApplication ia;

	private Handler mHandler = null;

	/**
	 * Upload jobs for the current send, rebuilt by each run of ThreadSenMessage and read by the
	 * handler.
	 */
	private List<UploadFile> filelist;
	private List<ImageAdjunct> uf;
	private RelativeLayout adjunctRel = null;
	private TextView adjunctCount = null;

	private String NearManNos;
	/**
	 * Stops the send button from starting a second send thread while one is running.
	 */
	private boolean Sending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_send);
		ctx = this;
		ia = (InfoApplication) this.getApplication();
		isClickSend = false;
		// 接收传递过来的参数

		Intent FIntent = getIntent();
		uf = new ArrayList<ImageAdjunct>();
		filelist = new ArrayList<UploadFile>();
		mManNo = FIntent.getStringExtra("ManNo");
		mManNm = FIntent.getStringExtra("ManNm");
		adjunctRel = (RelativeLayout) findViewById(R.id.adjunct_gb);
		adjunctCount = (TextView) findViewById(R.id.adjunct_count);

		NearManNos = FIntent.getStringExtra("NearManNos");
		InfoClsNo = FIntent.getStringExtra("InfoClsNo");

		List<ImageAdjunct> mReciveAdjunct = (List<ImageAdjunct>) FIntent
				.getSerializableExtra("android.intent.extra.STREAM_daldedex");

		// Attachments shared from elsewhere arrive in this extra; when it is present the screen is
		// in share mode and the icon becomes a count badge.
		if (mReciveAdjunct != null) {
			isShare = true;
			uf = mReciveAdjunct;
			adjunctRel.setBackgroundResource(R.drawable.empty);
			adjunctCount.setText(uf.size() + "");
			adjunctCount.setVisibility(View.VISIBLE);
		}

		// Recipients are taken from EmpNos with the brackets removed, so "[12,34]" becomes
		// "12,34"; null names and numbers turn into "" just below so later equalsIgnoreCase calls
		// cannot hit null.
		mManNo = FIntent.getStringExtra("EmpNos");
		if (mManNo != null) {
			mManNo = mManNo.replace("[", "");
			mManNo = mManNo.replace("]", "");
		}

		mManNm = FIntent.getStringExtra("EmpNms");
		isMain = FIntent.getBooleanExtra("FromMainView", false);
		infoText = FIntent.getStringExtra("InfoText");
		if (mManNo == null) {
			mManNo = "";
		}
		if (mManNm == null) {
			mManNm = "";
		}
		mEditText = (EditText) findViewById(R.id.editMan);
		mEditText.setText(infoText);
		linkManList = (TextView) findViewById(R.id.send_msg_title_mans);
		mButton = (RelativeLayout) findViewById(R.id.bt_SendMessage);
		mButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String aText = mEditText.getText().toString();

				if (aText.equalsIgnoreCase("") && uf != null
						&& uf.size() == 0) {
					Toast.makeText(InfoSend.this, "消息内容不允许为空。",
							Toast.LENGTH_LONG).show();
				} else {
					if (mManNo.equalsIgnoreCase("")) { // 判断联系人有无选择
						isClickSend = true;
						SelectMan();
					} else {
						// A message with attachments but no text gets a placeholder text before
						// the thread reads the edit box, so the server never gets empty Text.
						if (aText.equalsIgnoreCase("")
								&& uf != null
								&& uf.size() > 0) {
							mEditText
									.setText("【图片】");
						}
						if (!Sending) {
							ThreadSenMessage();
						}
					}
				}
			}
		});
		updateRel = (RelativeLayout) findViewById(R.id.update_file);
		updateRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InfoSend.this,
						UpdateFileListActivity.class);
				// The editor gets the current attachment list, and its result comes back under
				// request code 99.
				intent.putExtra("UpdateFile", (Serializable) uf);
				startActivityForResult(intent, 99);
			}
		});
		returnRel = (RelativeLayout) findViewById(R.id.msg_send_return);
		returnRel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ifshow = true;
				// Leaving with no text and no attachments closes the screen at once; otherwise the
				// user must confirm.
				if (mEditText.getText().toString().equalsIgnoreCase("")
						&& uf != null && uf.size() == 0) {
					ifshow = false;
				}
				if (ifshow) {
					confirmExit();
				} else {
					finish();
				}

			}
		});
		mSelButton = (RelativeLayout) findViewById(R.id.Select_bt);
		mSelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				SelectMan();
			}
		});

		getData();

		// Created in onCreate, so it runs on the main thread. Each message first closes the wait
		// dialog: what 1 means the text was posted, 2 means the SMS step is done, and -1 carries
		// the failure's ExceptionType.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 隐藏对话框
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 1:
					// 有附件则先上传附件，否则直接发短信
					if (filelist.size() > 0) {
						Intent intent = new Intent(InfoSend.this,
								UploadProgressDialog.class);
						intent.putExtra("data", (Serializable) filelist);
						startActivityForResult(intent, 98);

					} else {
						sendSMS();
					}
					break;
				case 2:
					// 发送成功
					// 发送消息并跳回消息中心Activity
					if (isMain) {
						Intent intentEx = new Intent(InfoSend.this,
								InfoMainActivity.class);
						intentEx.putExtra("UserMark",
								((InfoApplication) getApplication())
										.getUserMarkNo());
						intentEx.putExtra("FromInfoSend", true);
						startActivity(intentEx);
					}
					if (isShare) {
						Intent intent = new Intent(Intent.ACTION_MAIN);

						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("UserMark", ia.getUserMarkNo());
						intent.putExtra("IsShare", true);
						intent.putExtra("FromInfoSend", true);
						ComponentName cn = new ComponentName("com.valbenor.oa",
								"com.daldedex.oa.message.ui.InfoMainActivity");
						intent.setComponent(cn);
						startActivity(intent);
					}

					// The caller gets result code 1, and MessageService.isSendMsg is raised before
					// this screen closes.
					MessageService.isSendMsg = true;
					Intent data = new Intent();
					InfoSend.this.setResult(1, data);
					finish();
					break;
				case -1:
					UIHelper.showConnetionErrorTost(ctx,
							(ExceptionType) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Posts the message to "RevertTo" on a background thread while a wait dialog is shown; OrgID
	 * and InfoType are always "0".
	 */
	public void ThreadSenMessage() {
		// 发送消息线程
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Sending = true;
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("OrgID", "0");
				param.put("InfoType", "0");
				param.put("InfoTypeNo", InfoClsNo);
				param.put("ManList", mManNo);
				param.put("Text", mEditText.getText().toString());
				HttpTools ht = new HttpTools(ia, "RevertTo", param);
				// 获取结果
				HttpTools.Result res = ht.getResult(GetResultType.String);
				// Cleared on every run, so a second send does not upload the same files twice.
				filelist.clear();
				if (res.isIsSuccess()) {
					// 提取结果
					InfoNo = res.getResultStr();
					// If the server answers "0", no upload jobs are built, but the handler still
					// gets what 1 and goes straight to sendSMS.
					if (!InfoNo.equals("0")) {
						if (uf.size() > 0) {
							for (ImageAdjunct iadjunct : uf) {
								UploadFile uploadfile = new UploadFile();
								File f = new File(iadjunct.getFilePath());
								param.clear();
								param.put(
										"UserMark",
										((InfoApplication) getApplication())
												.getUserMarkNo());
								param.put("InfoNo", InfoNo);
								param.put("AttachName", iadjunct.getFileName());
								// Each attachment gets its own "UpdateInfoAttach" request with its
								// name and size in bytes. Only that request's URL is kept as the
								// upload target; UploadProgressDialog does the upload itself.
								param.put("FileSize", f.length() + "");
								HttpTools ht1 = new HttpTools(ia,
										"UpdateInfoAttach", param);
								uploadfile.setFile(f);
								uploadfile.setFileName(iadjunct.getFileName());
								uploadfile.setApi(ht1.getRequestURL());
								filelist.add(uploadfile);
							}
						}
					}

					msg.what = 1;
				} else {
					// 错误提示
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				Sending = false;
				// 回调发送消息
				mHandler.sendMessage(msg);
			}
		});
		// 开始调用
		t.start();
		// 弹出提示对话框
		UIHelper.showCustomWaitDialog(this, "请等待", false, false);
	}

	// 发送短信线程
	public void sendSMS() {
		// 向不在线的联系人发短信
		Thread t = new Thread() {
			@Override
			public void run() {
				// Keeps ia.mInfoNoNew at the largest InfoNo seen, once the message's files are
				// uploaded: the lists fetch the message then, with its attachments. If either value
				// is not an integer, the exception is swallowed and the stored number stays as it was.
				try {
					int oldInfoNo = Integer.parseInt(ia.mInfoNoNew);
					int newInfoNo = Integer.parseInt(InfoNo);
					if (oldInfoNo < newInfoNo) {
						ia.mInfoNoNew = InfoNo;
					}
				} catch (Exception e) {
				}
				// Asks "GetNotOnLineCallsList" for the phones of offline recipients. The reply is
				// either the literal "null" or a comma list such as "p1,p2", which splits into two
				// numbers. The text sent is InfoNo + "@" + body, so message 57 with "hi" becomes
				// "57@hi".
				Message msg = new Message();
				Map<String, String> param = new HashMap<String, String>();
				param.put("UserMark",
						((InfoApplication) getApplication()).getUserMarkNo());
				param.put("ReManNos", mManNo);
				HttpTools ht = new HttpTools(ia, "GetNotOnLineCallsList", param);
				// 获取结果
				HttpTools.Result res = ht.getResult(GetResultType.String);
				if (res.isIsSuccess()) {
					String resPhone = res.getResultStr();
					if (!resPhone.equalsIgnoreCase("null")) {
						String[] phones = resPhone.split(",");
						PhoneHelper.sendSmsByPhone(phones, InfoNo + "@"
								+ mEditText.getText().toString());
					}
					// 发送消息
					msg.what = 2;
				} else {
					// 错误提示
					msg.what = -1;
					msg.obj = res.getErrMsg().getExcType();
				}
				// 回调发送消息
				mHandler.sendMessage(msg);
			}
		};
		// 开始调用
		t.start();
		// 弹出提示对话框
		UIHelper.showCustomWaitDialog(this, "正在发短信", false, false);
	}

	/**
	 * Opens the contact picker with the current selection and NearManNos; the result returns under
	 * request code 1.
	 */
	protected void SelectMan() { // 选择联系人
		Intent intentEx = new Intent(this, InfoSelect_Man.class);
		intentEx.putExtra("UserMark", ia.getUserMarkNo());
		intentEx.putExtra("OldSelect", mManNo);
		intentEx.putExtra("NearManNos", NearManNos);
		intentEx.putExtra("IsNew", false);
		startActivityForResult(intentEx, 1); // 跳转到选择联系人Activity
	}

	@Override
	protected void onActivityResult(int requestCode, int ResultCode, Intent data) { // 由请求码决定操作
		super.onActivityResult(requestCode, ResultCode, data);
		if (requestCode == 1) { // 请求为1，被选择为联系人
			// Picker code 1 means a selection was made, and 2 means it was cancelled.
			if (ResultCode == 1) {
				doUpdate(data);
				// Coming back here means the send button was pressed with no recipients. The send
				// runs now, and the handler closes the screen once it is done, as after a plain send.
				if (isClickSend) {
					ThreadSenMessage();
				}
			} else if (ResultCode == 2) {
				isClickSend = false;
			}
		} else if (requestCode == 99) {
			// 选择附件
			if (ResultCode == -1) {
				uf = (List<ImageAdjunct>) data
						.getSerializableExtra("UpdateFile");
				if (uf == null || uf.size() == 0) {
					adjunctRel.setBackgroundResource(R.drawable.update_file);
					adjunctCount.setText("");
					adjunctCount.setVisibility(View.GONE);

				} else {
					adjunctRel.setBackgroundResource(R.drawable.empty);
					adjunctCount.setText(uf.size() + "");
					adjunctCount.setVisibility(View.VISIBLE);
				}

			}
		} else if(requestCode==98){
			//附件上传	
			if (ResultCode == 1) {
				sendSMS();
			}else if (ResultCode==-2) {
				UIHelper.showCustomTost(this, 2, "附件上传失败", 1);
			}
		}
	}

	/**
	 * Expects the picker to return EmpNos, since replace is called on it directly; it strips
	 * brackets as onCreate does and then refreshes the name line.
	 */
	private void doUpdate(Intent data) {
		mManNo = data.getStringExtra("EmpNos");
		mManNo = mManNo.replace("[", "");
		mManNo = mManNo.replace("]", "");

		mManNm = data.getStringExtra("EmpNms");
		getData();
	}

	/**
	 * Builds the recipient title from comma-separated names and leaves the title unchanged for ""
	 * or "null". For "A,B" the loop builds ",A,B" and the substring drops the leading comma. Six
	 * or more names, such as A to F, give "A,B,C等6人".
	 */
	private void getData() {
		StringBuffer linkMan = new StringBuffer();
		if (mManNm.equalsIgnoreCase("null") || mManNm.equalsIgnoreCase("")) {
			return;
		}
		String[] mManNmList = mManNm.split(",");

		for (int i = 0; i <= mManNmList.length - 1; i++) {
			linkMan.append("," + mManNmList[i].toString());
		}
		String temp = linkMan.toString();
		// Every piece gets a comma in front, so only the first comma has to be cut.
		temp = temp.substring(temp.indexOf(",") + 1);
		if (mManNmList.length > 5) {
			temp = mManNmList[0].toString() + "," + mManNmList[1].toString()
					+ "," + mManNmList[2].toString() + "等" + mManNmList.length
					+ "人";
		}
		linkManList.setText(temp);
	}

	/**
	 * Runs on each start: it puts focus in the edit box and toggles the soft keyboard when the
	 * input method manager reports itself active.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// 编辑框获取焦点
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.requestFocus();
		// 打开软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Kept as a field so the dialog's button listeners, created before the dialog exists, can
	 * dismiss it.
	 */
	private Dialog dialogExit;

	/**
	 * Asks before leaving: the confirm button dismisses the dialog and closes the screen, and
	 * cancel only dismisses it.
	 */
	private void confirmExit() {
		View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
		TextView msg = ((TextView) view.findViewById(R.id.base_alert_msg));
		msg.setText("是否退出编辑？");

		Button cancel = (Button) view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
			}
		});

		Button ok = (Button) view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogExit.dismiss();
				finish();
			}
		});
		dialogExit = UIHelper.showCustomDialog(view, ctx, true);
		dialogExit.show();

	}
}
