/*
 * Lets the user pick a target mailbox from a server list, and also accepts images shared from
 * other apps. onCreate first turns the stream URIs of an ACTION_SEND or ACTION_SEND_MULTIPLE
 * intent into ImageAdjunct entries, then builds the views and starts a worker thread that calls
 * GetEmpMailBoxList. The worker stores the DataSet in ds and posts a message; the main-thread
 * handler then rebuilds allMboxs from ds. Tapping a row either opens SendMailActivity with the box
 * and the shared attachments (when IsFromMain is true) or hands the box back to the caller as the
 * activity result.
 */
package com.daldedex.oa.email.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.email.adapter.SelMailBoxAdapter;
import com.daldedex.oa.email.entity.MailBox;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择接受该邮件成员
 *
 */
public class SelMailBoxActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	
	private ListView mboxLv;
	private RelativeLayout returnBtn;
	private List<MailBox> allMboxs;
	private SelMailBoxAdapter mbAdapter;
	/**
	 * Set from the IsFromMain extra; true means this screen starts the compose screen itself
	 * instead of returning a result.
	 */
	private boolean isFirstSelBox = false;
	/**
	 * Written by the worker thread in getEmpMailBox and read by the handler only after the success
	 * message arrives.
	 */
	private DataSet ds;
	
	private InfoApplication ia;
	private Handler mHandler;
	private Context ctx;
	
	/**
	 * Values for Message.what; the handler acts on AppError and GetDataSucces only, and any other
	 * value falls to default.
	 */
	private final byte AppError = -1;
	private final byte GetDataSucces = 1;
	private final byte GetDeptDataSucces = 2;
	private final byte QUERY_DEPT =3;
	private String SelDeptNms,DeptNms;
	
	/**
	 * Stays null unless the launching intent carried shared streams.
	 */
	private List<ImageAdjunct> mAdjuncts=null; 
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MailBox mb = (MailBox)view.getTag();
		
		if(isFirstSelBox){
			setResult(RESULT_OK);
			Intent intent = new Intent(SelMailBoxActivity.this,SendMailActivity.class);
			intent.putExtra("MailBoxNo", mb.getMailBoxNo());
			intent.putExtra("MailBoxNm", mb.getMailBoxName());
			// When nothing was shared, mAdjuncts is null here, and SendMailActivity then reads no
			// attachment extra and does not enter share mode.
			intent.putExtra("android.intent.extra.STREAM_daldedex", (Serializable)mAdjuncts);
			startActivity(intent);
		}else{
			Intent intent = new Intent(SelMailBoxActivity.this,SendMailActivity.class);
			intent.putExtra("MailBoxNo", mb.getMailBoxNo());
			intent.putExtra("MailBoxNm", mb.getMailBoxName());
			setResult(RESULT_OK,intent);
		}
		
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sel_mb_return:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		isFirstSelBox = intent.getBooleanExtra("IsFromMain", false);
        String action = intent.getAction();
        String type = intent.getType();
        
        ArrayList<Uri> receivedUriList = null; 
        // ACTION_SEND takes one stream of any MIME type, while ACTION_SEND_MULTIPLE is taken only
        // for image types; in every other case receivedUriList stays null and no attachments are
        // built.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
        	receivedUriList = new ArrayList<Uri>();
        	 Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM); 
        	 if(receivedUri != null){
        		 receivedUriList.add(receivedUri);
        	 }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/"))
            	receivedUriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }
        if(receivedUriList != null){
        	 mAdjuncts = new ArrayList<ImageAdjunct>();
        	 for(Uri u:receivedUriList){
        		 // The raw URI path is kept as the fallback file path.
        		 String path = u.getPath();
        		 String[] proj = {MediaStore.Images.Media.DATA}; 
                 // Content URIs are resolved to a file path through the media DATA column. If the
                 // query returns null, lacks the column or has no row, the raw URI path is used instead.
                 Cursor actualimagecursor = managedQuery(u,proj,null,null,null); 
                 String img_path=""; 
                 // -1 marks a missing cursor, so the next check falls back without touching a null
                 // cursor.
                 int actual_image_column_index = actualimagecursor != null ? actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;  
                 if(actual_image_column_index >= 0 && actualimagecursor.moveToFirst()){  
                	 img_path = actualimagecursor.getString(actual_image_column_index); 
                 }else{
                	 img_path = path;
                 }
                 // Files inside this app's own data directory, or items without a path, are dropped
                 // and never attached.
                 if(img_path == null || isInAppDataDir(img_path)){
                	 continue;
                 }
                 ImageAdjunct adjunct = new ImageAdjunct();
                 adjunct.setFilePath(img_path);
                 // The name is the text after the last slash, e.g. "/sdcard/DCIM/a.jpg" gives
                 // "a.jpg"; with no slash, lastIndexOf is -1 and the whole path is kept.
                 adjunct.setFileName(img_path.substring(img_path.lastIndexOf("/")+1));
                 mAdjuncts.add(adjunct);
        	 }
        }
		// The order matters: iniObject creates mHandler before iniData's thread can post to it,
		// and iniView creates allMboxs and mbAdapter before the handler fills them.
		setContentView(R.layout.emailbox_sel);
		ctx =this;
		iniObject();
		iniView();
		iniData();
	}
	
	/**
	 * Both paths are made canonical, so ".." segments and symlinks are resolved before the prefix
	 * test. Appending the separator keeps a sibling directory whose name merely begins with the
	 * data directory name from matching. If either path cannot be resolved, the IOException branch
	 * returns true, so the item counts as inside and is dropped.
	 */
	private boolean isInAppDataDir(String filePath){
		if(filePath == null){
			return false;
		}
		try{
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		}catch(IOException e){
			return true;
		}
	}
	
	private void iniView(){
		allMboxs  = new ArrayList<MailBox>();
		mboxLv = (ListView)findViewById(R.id.sel_mb_lv);
		mbAdapter = new SelMailBoxAdapter(this,allMboxs);
		mboxLv.setAdapter(mbAdapter);
		mboxLv.setOnItemClickListener(this);
		returnBtn = (RelativeLayout)findViewById(R.id.sel_mb_return);
		returnBtn.setOnClickListener(this);
	}

	private void iniObject(){		
		ia = (InfoApplication) getApplication();	
		// Created on the main thread, so handleMessage runs there. Every message closes the wait
		// dialog first.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {		
				UIHelper.cancelCustomWaitDialog();				
				switch(msg.what){
				case AppError:
					UIHelper.showConnetionErrorTost(                       
							ctx,(ExceptionType)msg.obj);
					break;
				case GetDataSucces:
					// Clearing first means a repeated success replaces the rows instead of
					// appending duplicates.
					allMboxs.clear();
					if(ds !=null){
						analysisData2(ds);
					}
					mbAdapter.setNewDatas(allMboxs);
					break;
				default:
					break;
				}
			}
		};
	}	
	private void iniData(){
		// The network call runs off the main thread. Its result returns only through mHandler, so
		// the wait dialog shown below is always up before the handler can close it.
		Thread t = new Thread(){
			public void run() {
				Message msg = new Message();
				HttpTools.Result res = getEmpMailBox();
				if(res.isIsSuccess()){
					msg.what = GetDataSucces;
				}else{
					 msg.what = AppError;       
				     msg.obj = res.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		UIHelper.showCustomWaitDialog(SelMailBoxActivity.this,"信箱加载中..."
				,false,false);
	}
	
	/**
	 * Sends the user's mark to GetEmpMailBoxList. ds is replaced only on success, so on failure it
	 * keeps its earlier value, which is null on the first load.
	 */
	private HttpTools.Result getEmpMailBox(){
		Map<String,String> param = new HashMap<String,String>();
		param.put("UserMark", ia.getUserMarkNo());
		
		HttpTools ht = new HttpTools(ia,"GetEmpMailBoxList",param);
		HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
		if(res.isIsSuccess()){
			ds = res.getResultDs();
		}
		return res;
	}
	
	/**
	 * Rewinds the set and turns each row into one MailBox until eof. The parameter shadows the ds
	 * field.
	 */
	private void analysisData2(DataSet ds){
		ds.first();
	
		while(!ds.eof()){
			MailBox mb = new MailBox();
			mb.setMailBoxName(ds.getFieldValue("MailBoxName"));
			mb.setMailBoxNo(ds.getFieldValue("MailBoxNo"));
			mb.setDeptName(ds.getFieldValue("DeptNm"));
			allMboxs.add(mb);
			ds.next();
		}
	}	
}
