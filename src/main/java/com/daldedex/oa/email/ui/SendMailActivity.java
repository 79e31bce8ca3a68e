/*
 * Composes and sends a new mail made of a title, an optional body, a target mailbox and image
 * attachments. The mailbox comes from the launching intent or from SelMailBoxActivity through the
 * SEL_MAILBOX result. Attachments in uf come from a shared-stream extra or from
 * UpdateFileListActivity through the SEL_ATTACH result. Sending runs checkVal, then confirmAlert,
 * then doSaveMail on a worker thread, which calls NewMail and prepares one UploadFile per
 * attachment in filelist. The main-thread handler then either starts UploadProgressDialog for
 * UPLOAD_ATTACH or goes to EmailListForMineActivity.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 新建邮件模块
 *
 */
public class SendMailActivity extends Activity implements View.OnClickListener {
    
	private EditText titleEdt;
	private EditText contEdt;
	
	private Handler mHandler;
	private InfoApplication ia;
	private Dialog dialog ;
	private TextView msgTxt;
	private Button cancel ;
	private Button ok ;
	private Context ctx;
	
	private RelativeLayout saveBtn;
	private RelativeLayout returnBtn;
	private RelativeLayout selBoxBtn;
	private TextView mailBoxTxt;
	private RelativeLayout selAttBtn;
	/**
	 * Rebuilt by the worker in doSaveMail before it posts SaveSucces, and read by the handler only
	 * after that.
	 */
	private  List<UploadFile> filelist;		
	
	private final byte AppError = -1;
	private final byte SaveSucces = 1;
	
	private String mailBoxNo;
	private String mailBoxNm;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final byte SEL_MAILBOX =100;
	private final byte SEL_ATTACH = 99;
	private final byte UPLOAD_ATTACH = 98;
	
	private RelativeLayout adjunctRel= null;
	private TextView adjunctCount = null;
	private List<ImageAdjunct> mAdjuncts=null;
	/**
	 * True when the compose screen was opened from a share, which changes where a finished upload
	 * leads.
	 */
	private boolean isShare =false;
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SEL_MAILBOX && resultCode ==RESULT_OK){
			// select sec box
			
			mailBoxNo = data.getStringExtra("MailBoxNo");
			mailBoxNm = data.getStringExtra("MailBoxNm");
			mailBoxTxt.setText(mailBoxNm);
		}else if(requestCode == SEL_ATTACH && resultCode==RESULT_OK){
			// The picker's list replaces uf entirely. A null or empty list restores the empty
			// attachment icon and hides the count, and any other list shows its size.
			uf  = (List<ImageAdjunct>) data.getSerializableExtra("UpdateFile");
			if(uf==null||uf.size()==0){
				adjunctRel.setBackgroundResource(R.drawable.update_file);
				adjunctCount.setText("");
				adjunctCount.setVisibility(View.GONE);
			}else{
				adjunctRel.setBackgroundResource(R.drawable.empty);
				adjunctCount.setText(uf.size()+"");
				adjunctCount.setVisibility(View.VISIBLE);
			}
			
		}else if(requestCode == UPLOAD_ATTACH){
			// Result code 1 ends the send and leaves this screen, -2 shows the upload-failure
			// toast, and any other code does nothing.
			if(resultCode == 1){
				setResult(RESULT_OK);
				if(isShare){
					// In share mode the mail list is started by explicit component with launcher
					// category and CLEAR_TOP, and it is told through the isShare and FromInfoSend
					// extras.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("isShare", true);
					intent.putExtra("FromInfoSend", true);
					ComponentName cn = new ComponentName("com.valbenor.oa","com.daldedex.oa.email.ui.EmailListForMineActivity");
					intent.setComponent(cn);
					startActivity(intent);
					finish();
				}else{
					Intent intentEx  = new Intent(SendMailActivity.this,EmailListForMineActivity.class);
					startActivity(intentEx);
					finish();
					
				}
				
			}else if(resultCode == -2){
				UIHelper.showCustomTost(SendMailActivity.this, 2,"附件上传失败", Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_add);
		ctx = this;
		// Starts as an empty list so size() calls work before any attachment is picked.
		uf = new ArrayList<ImageAdjunct>();
		Intent intent = getIntent();
		mailBoxNo = intent.getStringExtra("MailBoxNo");
		mailBoxNm = intent.getStringExtra("MailBoxNm");
		adjunctRel = (RelativeLayout)findViewById(R.id.adjunct_gb);
		adjunctCount =(TextView)findViewById(R.id.adjunct_count);
		// Only a share launch from SelMailBoxActivity sets this extra, so its presence alone
		// switches on share mode and preloads the attachments.
		List<ImageAdjunct> mReciveAdjunct = (List<ImageAdjunct>)intent.getSerializableExtra("android.intent.extra.STREAM_daldedex");
		if(mReciveAdjunct!=null){
			isShare = true;
			uf = mReciveAdjunct;
			adjunctRel.setBackgroundResource(R.drawable.empty);
			adjunctCount.setText(uf.size()+"");
			adjunctCount.setVisibility(View.VISIBLE);
		}
		// adjunctRel and adjunctCount are looked up above instead of in iniView because the share
		// branch needs them first.
		iniObject();
		iniView();	
	}

	private void iniView(){
		returnBtn = (RelativeLayout)findViewById(R.id.send_mail_cancel);
		returnBtn.setOnClickListener(this);
		saveBtn = (RelativeLayout)findViewById(R.id.send_mail_save);
		saveBtn.setOnClickListener(this);
		
		selBoxBtn = (RelativeLayout)findViewById(R.id.send_mail_sel_box);
		selBoxBtn.setOnClickListener(this);
		selAttBtn = (RelativeLayout)findViewById(R.id.send_mail_sel_att);
		selAttBtn.setOnClickListener(this);
		
		mailBoxTxt =(TextView)findViewById(R.id.send_mail_selmb_txt);
		mailBoxTxt.setText(mailBoxNm);
		mailBoxTxt.setOnClickListener(this);
		
		
		contEdt = (EditText)findViewById(R.id.send_mail_cont_edt);
		titleEdt = (EditText)findViewById(R.id.send_mail_title_edt);
	}
	
	private void iniObject(){		
		ia = (InfoApplication) getApplication();	
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {		
				UIHelper.cancelCustomWaitDialog();				
				switch(msg.what){
				case AppError:
					UIHelper.showConnetionErrorTost(                       
							ctx,(ExceptionType)msg.obj);
					break;
				case SaveSucces:		     
					// NewMail answers "0" when it stored no letter.
					if(msg.obj.equals("0")){
						UIHelper.showCustomTost(SendMailActivity.this, 2, "发送失败", Toast.LENGTH_SHORT);
						break;
					}
					// A non-empty filelist hands the upload URLs to UploadProgressDialog, whose
					// result arrives under UPLOAD_ATTACH.
					if(filelist.size()>0){
				    	Intent intent = new Intent(SendMailActivity.this,UploadProgressDialog.class);
				    	intent.putExtra("data", (Serializable)filelist);
				    	startActivityForResult(intent, UPLOAD_ATTACH);
				    	
				    }else{
				    	setResult(RESULT_OK);
						Intent intentEx  = new Intent(SendMailActivity.this,EmailListForMineActivity.class);
						startActivity(intentEx);
						finish();
				    }
					break;
				default:
					break;
				}
			}
		};
	}	
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.send_mail_sel_box:
			SelectBox();
			break;
		case R.id.send_mail_sel_att:
			intent = new Intent(SendMailActivity.this,UpdateFileListActivity.class);
			// The current uf is passed so the picker opens with the existing selection.
			intent.putExtra("UpdateFile", (Serializable)uf);
			startActivityForResult(intent,SEL_ATTACH);
			break;
		case R.id.send_mail_save:
			if(checkVal()){
				confirmAlert();
			}		
			break;
		case R.id.send_mail_cancel:
			finish();
			Intent intentEx  = new Intent(SendMailActivity.this,EmailListForMineActivity.class);
			startActivity(intentEx);
			break;
		case R.id.send_mail_selmb_txt:
			SelectBox();
			break;
		default:
			break;
		}
		
	}
	
	/* 
	 * 附件的添加要使用另一个附件列表Activity
	 */
	private List<ImageAdjunct> uf;
	/**
	 * An empty title shows a toast; an empty mailbox number opens the mailbox picker instead of
	 * sending. True is returned only when both are filled.
	 */
	private boolean checkVal(){
		boolean flag = false;
		if(titleEdt.getText().toString().equals("")){
			UIHelper.showCustomTost(this, 3,"信件标题不允许为空。",Toast.LENGTH_SHORT);
		}else if(mailBoxNo.equalsIgnoreCase("")){
			SelectBox();
		}else{
			flag= true;
		}
		return flag;
	}
	
	/**
	 * Sending starts only from the OK button, which closes the dialog before calling doSaveMail;
	 * Cancel just closes it.
	 */
	private void confirmAlert(){
		 View view = this.getLayoutInflater().inflate(R.layout.base_dialog, null);
		
		
		String msg = getResources().getString(R.string.send_mail_hint);
		
		msgTxt = (TextView) view.findViewById(R.id.base_alert_msg);	
		msgTxt.setText(msg);
		
		cancel = (Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
		ok = (Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				dialog.dismiss();
				doSaveMail();
		   }
		});	
		dialog =UIHelper.showCustomDialog(view,this,true);		
		dialog.show();
		
	}
	
	private void doSaveMail(){
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				Map<String,String> param = new HashMap<String,String>();
				param.put("UserMark", ia.getUserMarkNo());
				param.put("MailBoxNo", mailBoxNo);
				param.put("MailTitle", titleEdt.getText().toString());
				// MailText is sent only when the body is non-empty.
				if(!contEdt.getText().toString().equals("")){
					param.put("MailText", contEdt.getText().toString());
				}
				
				HttpTools ht = new HttpTools(ia,"NewMail",param);
				HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
				if(res.isIsSuccess()){
				
				    String value = res.getResultStr();
				    // A fresh list on each send keeps entries from an earlier attempt out of this
				    // upload.
				    filelist = new ArrayList<UploadFile>();
				    // A return value of "0" (no letter stored) skips all attachments. Any other
				    // value is used as the mail number.
				    if(!value.equals("0")){
				    	
				    	if(uf.size()>0){
				    		for(ImageAdjunct iadjunct : uf){
								UploadFile uploadfile = new UploadFile();
								File f = new File(iadjunct.getFilePath());
								// The NewMail request is already done, so the map is reused.
								// Clearing it gives each attachment request exactly its own four
								// parameters.
								param.clear();
								param.put("UserMark",ia.getUserMarkNo());
								param.put("MailNo", value);
								param.put("AttachName", iadjunct.getFileName());
								// File.length() gives 0 for a file that does not exist.
								param.put("FileSize",f.length()+"");
								HttpTools ht1 = new HttpTools(ia,"UpDateMailAttach",param);
								uploadfile.setFile(f);
								uploadfile.setFileName(iadjunct.getFileName());
								// Only the request URL is kept here; the upload itself happens
								// later in UploadProgressDialog.
								uploadfile.setApi(ht1.getRequestURL());
								filelist.add(uploadfile);
							}
				    	}
				    	
				    }
				    msg.what   = SaveSucces;
				    msg.obj = value;
				}else{
					msg.what = AppError;
					msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
		};
		t.start();		
		// The worker reports only through mHandler, whose handler closes this dialog on any
		// message.
		UIHelper.showCustomWaitDialog(SendMailActivity.this,"发送中",false,false);
	}
	
	protected void SelectBox(){		
		Intent intentEx  = new Intent(SendMailActivity.this,SelMailBoxActivity.class);
		// Passing false makes SelMailBoxActivity return the chosen box as its result instead of
		// opening another compose screen.
		intentEx.putExtra("IsFromMain", false);
		startActivityForResult(intentEx,SEL_MAILBOX);
	}
}
