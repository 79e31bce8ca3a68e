/*
 * Uploads each UploadFile from the "data" extra as a multipart POST, one after another on a single
 * background thread, while a progress bar shows the bytes sent. The bar's maximum is the total
 * byte count of all files, read up front. After each write of up to 1024 bytes, the upload thread
 * posts a what 0 message with the chunk size, and the Handler adds it to mProcess. A payload of -1
 * finishes the activity with result -2 and the current fileIndex in "data". A what 1 message, sent
 * after the last file gets HTTP 200, finishes it with result 1 after a 500 ms pause. fileIndex is
 * written by the upload thread after each file and read by the handler for the "index/count" text.
 */
package com.daldedex.oa.base.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.util.FileUtil;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UploadProgressDialog extends BaseActivity {
	
	private Handler mHandler;
	private ProgressBar progressbar;
	private TextView progresstxt;
	/**
	 * mProcess is the bytes reported so far, maxSize their expected total, fileIndex the count of
	 * files the upload thread has finished, fileCount the list size.
	 */
	private int mProcess,fileIndex,maxSize,fileCount;
	private LinearLayout mainrel;
	private List<UploadFile> fileList;
	private InfoApplication ia;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_upload_processbar);
		mainrel = (LinearLayout)findViewById(R.id.upload_main);
		fileList = (List<UploadFile>)this.getIntent().getSerializableExtra("data");	
		iniView();
		iniData();
	}
	
	private void iniView(){
		fileCount = fileList.size();
		// An empty list shows a toast and requests finish.
		if(fileCount == 0){
			UIHelper.showCustomTost(this,  3, "没有可以上传的文件！", 1);
			finish();
		}
		maxSize = 0;
		// The bar's maximum is the sum of file sizes, e.g. files of 3000 and 500 bytes give 3500,
		// so each reported chunk moves it proportionally.
		for(UploadFile f : fileList){
			byte[] b = FileUtil.getBytes(f.getFile());
			maxSize += b.length;
		}
		progresstxt = (TextView)findViewById(R.id.progress_txt);
		progresstxt.setText("0/" + fileCount);
		progressbar = (ProgressBar)findViewById(R.id.progress_bar);
		progressbar.setMax(maxSize);
		progressbar.setProgress(0);
	}
	
	private void iniData(){
		mProcess = 0;
		fileIndex = 0;
		// The Handler is built on the thread running onCreate, so its messages are handled there
		// and can touch the views.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					int pro = (Integer)msg.obj;
					mProcess += pro;
					// -1 is the failure payload sent by uploadFile on a non-200 status or an
					// exception.
					if(pro == -1){
						Intent intent = new Intent();
						intent.putExtra("data", fileIndex);
						setResult(-2, intent);
						finish();
					}
					else if(mProcess >= maxSize){
						progressbar.setProgress(maxSize);
						progresstxt.setText(fileIndex + "/" + fileCount);
					}else{
						progressbar.setProgress(mProcess);
						progresstxt.setText(fileIndex + "/" + fileCount);
					}
					break;
				case 1:
					// run() is called directly rather than start(), so the 500 ms sleep,
					// setResult(1) and finish happen on the handler's thread.
					Thread t = new Thread(){
						public void run(){
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							setResult(1);
							finish();
							super.run();
						}
					};
					t.run();
					break;
				}
			}
		};
		uploadFileList();		
	}
	
	private void uploadFileList(){
		// Files go in list order on this one thread; each uploadFile call returns before the next
		// begins, which keeps fileIndex in step with the loop.
		Thread t = new Thread(){
			public void run(){
				for(UploadFile f : fileList){
					uploadFile(f.getApi(), f.getFile(), f.getFileName());
				}
			}
		};
		t.start();
	}

	private void uploadFile(String commitURL, File targetFile, String fileName){
		// The file is read whole into memory again here; its length drives the chunk loop below.
		byte[] b = FileUtil.getBytes(targetFile);
        String endString = "\r\n";
        try {  
            String twoHyphen = "--";
            // The body is "--" plus this boundary, the part headers, a blank line, the file bytes,
            // two CRLFs, then "--" + boundary + "--" to close it.
            String boundary = "----------110714105228453";
            /*建立http连接*/  
            URL url = new URL(commitURL);  
            HttpURLConnection con = (HttpURLConnection) url.openConnection();   
            //下面各行是设置连接http的信息,包括允许输入输出,防止使用缓存,设置表头信息等等.  
            con.setDoInput(true);   
            con.setDoOutput(true);   
            con.setUseCaches(false);   
            con.setRequestMethod("POST");   
            con.setRequestProperty("Connection","Keep-Alive");   
            con.setRequestProperty("Charset","UTF-8");   
            con.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);   
            // Read and connect timeouts are each 100000 ms, 100 seconds.
            con.setReadTimeout(100000);
            con.setConnectTimeout(100000);
            /*建立Data发送流*/  
            DataOutputStream dsDataOutputStream = new DataOutputStream(con.getOutputStream());
            /*发送文件分割线*/   
            dsDataOutputStream.writeBytes(twoHyphen + boundary + endString);   
            /*向发送流写数据*/
            dsDataOutputStream.writeBytes("Content-Disposition:form-data; name=\"myfile\";filename=\""+ fileName +"\"" +endString);   
            dsDataOutputStream.writeBytes("Content-Type:" + endString);   
            dsDataOutputStream.writeBytes(endString);   
            int len = b.length, pos = 0, aPackLen = 0;
            while(pos < len){
            	Message msg = new Message();
            	Log.i("yeah", "hahaha");
            	// Chunks are at most 1024 bytes: a 2500-byte file is written as 1024, 1024 and
            	// 452, each followed by one progress message.
            	aPackLen = (len - pos) > 1024?1024:len-pos;
            	dsDataOutputStream.write(b, pos, aPackLen);
            	pos += aPackLen;
            	msg.what = 0;
            	msg.obj = aPackLen;
            	mHandler.sendMessage(msg);
            }
            Log.i("yeah", "xixixixixi");
            dsDataOutputStream.writeBytes(endString + endString);   
            /*发送文件分割线*/   
            dsDataOutputStream.writeBytes(twoHyphen + boundary + twoHyphen + endString);   
            dsDataOutputStream.writeBytes(endString);   
            /*刷新缓冲*/   
            dsDataOutputStream.flush();   
            dsDataOutputStream.close();
            // getResponseCode waits for the server's reply once the whole body has been written
            // and the stream closed.
            int responseCode = con.getResponseCode();   
            Log.i("yeah", "xixixixixi2");
            StringBuffer buffer = new StringBuffer();  
            int ch;
            // The response body is read only on HTTP 200 and is not used; message 1, which finishes
            // the dialog, is sent only after the last file. Any other status ends it with -1.
            if (responseCode == 200){
            	InputStream isInputStream = con.getInputStream();
                while ((ch = isInputStream.read()) != -1) {   
                	buffer.append((char) ch);   
                }
                // Because fileIndex is incremented only after each file, it equals fileCount - 1
                // only while the last file is being handled.
                if (fileIndex == fileCount - 1){
                	Message msg = new Message();
                	msg.what = 1;
                	mHandler.sendMessage(msg);
                }
            }else{
            	Message msg = new Message();
            	msg.what = 0;
            	msg.obj = -1;
            	mHandler.sendMessage(msg);
            }
        }catch (Exception e){
        	// Errors are sent as a -1 payload, which ends the dialog with result -2.
        	Message msg = new Message();
        	e.printStackTrace();
        	msg.what = 0;
        	msg.obj = -1;
        	mHandler.sendMessage(msg);
        }
        // Runs after success and failure alike, so the loop goes on to the next file even after a
        // -1 was sent.
        fileIndex++;
	}
	
}
