/*
 * Shows a list of ways to share a text and sends the text through the one the user picks.
 * getShareList asks the PackageManager for activities that accept ACTION_SEND with text/plain and
 * keeps only apps whose label is in a fixed set. When mIsObject is true, it also puts an in-app
 * message entry with no ResolveInfo at the front. The list is cached in static fields and rebuilt
 * only when it is empty or when the mode differs. onItemClick either opens InfoSelect_Man with the
 * text or sends the text to the chosen package, then closes the dialog.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.adapter.ShareListAdapter;
import com.daldedex.oa.base.entity.ShareTheWay;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoSelect_Man;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAppDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
	private Context mContext;
	private RelativeLayout closeRel;
	
	private ListView alertLv;
	private ShareListAdapter sAdapter;
	/**
	 * This is static, so the app list is built once per process and shared by every instance. A
	 * dialog created with a different isObject rebuilds the list for its mode.
	 */
	private static List<ShareTheWay> target;
	private static boolean targetIsObject;
	
	private String content;
	/**
	 * This is true by default, and the two-argument constructor leaves it that way, which means
	 * the in-app entry and the wider label filter are used.
	 */
	private boolean mIsObject = true;

	public ShareAppDialog(Context context,String shareContent) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		content = shareContent;
	}
	public ShareAppDialog(Context context,String shareContent,boolean isObject) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		content = shareContent;
		mIsObject = isObject;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog);
		
		iniView();
		// Only the close button or picking an entry closes the dialog; touching outside does not.
		this.setCanceledOnTouchOutside(false);
	}

	private void iniView() {
		// In object mode the title bar gets a different background.
		if(mIsObject){
			RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.share_title);
			titleLayout.setBackgroundResource(R.drawable.schedule_top_bg);
		}
		closeRel = (RelativeLayout)findViewById(R.id.sys_alert_close);
		closeRel.setOnClickListener(this);
		
		alertLv = (ListView)findViewById(R.id.sys_alert_lv);
		// A cached list from the other mode is replaced, so alternating modes between dialogs
		// repeats the PackageManager query.
		if(target == null || target.size() == 0 || targetIsObject != mIsObject){
			//app信息只获取1次
			target = getShareList();
			targetIsObject = mIsObject;
		}
		sAdapter = new ShareListAdapter(mContext,target);
		alertLv.setAdapter(sAdapter);	
		alertLv.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();

		switch (vid) {
		case R.id.sys_alert_close:
			cancel();
			break;

		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// A null tag on the row is treated as the in-app message entry.
		ResolveInfo appInfo = (ResolveInfo) view.getTag();
		if(appInfo == null){
			//发送oa消息
			Intent intentEx = new Intent(mContext,InfoSelect_Man.class);		
			
			//获得调用者的usermark
			String tempName = ((InfoApplication)((Activity)mContext).getApplication()).getUserMarkNo();
			
			// The sender mark above comes from casting mContext to an Activity whose Application
			// is an InfoApplication, so the dialog must be created with such an Activity. The
			// other selection extras start out empty.
			intentEx.putExtra("UserMark", tempName);	
			intentEx.putExtra("OldSelect", "");
			intentEx.putExtra("ManNo", "");
			intentEx.putExtra("ManNm", "");
			intentEx.putExtra("NearManNos", "");
			intentEx.putExtra("InfoText", content);
			intentEx.putExtra("FromMainView", true);
			mContext.startActivity(intentEx);			
		}else{
			ActivityInfo tmp_ai = appInfo.activityInfo;			  	
	        Intent shareIntent = new Intent(Intent.ACTION_SEND); 
	        shareIntent.setType("text/plain"); 
	        // setPackage limits the send to the chosen app, and FLAG_ACTIVITY_NEW_TASK is set on
	        // the intent before it is started.
	        shareIntent.setPackage(tmp_ai.packageName); 
	        shareIntent.putExtra(Intent.EXTRA_TEXT, content); 
	        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	        mContext.startActivity(shareIntent); 
		}
		// Both branches close the dialog after starting their activity.
		cancel();
	}
	
	private List<ResolveInfo> getShareTargets(Context context) { 
        final Intent intent = new Intent(Intent.ACTION_SEND, null); 
        intent.addCategory(Intent.CATEGORY_DEFAULT); 
        intent.setType("text/plain"); 
        final PackageManager pm = context.getPackageManager(); 
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0); 
        return infos; 
    }
	 
	 public List<ShareTheWay> getShareList() {
		List<ShareTheWay> list = new ArrayList<ShareTheWay>();
		
		List<ResolveInfo> appList = getShareTargets(mContext);	
		Map<String,String> appInfo = new HashMap<String,String>();
		ShareTheWay stw;
        
        //发送OA消息
        if(this.mIsObject){
     		// The in-app label is also added to the seen map, so an installed app with exactly
     		// that label is skipped later.
     		appInfo.put("OA消息", "OA消息");
 			stw = new ShareTheWay();
        	stw.setWayName("OA消息");
        	stw.setrInfo(null);
        	list.add(stw);
        }
        
        // Both branches return list. With no matching apps it holds only the in-app entry, or
        // nothing outside object mode.
        if(appList.size() > 0)
        { 
            for(int i = 0;i < appList.size();i ++)
            {  
            	ResolveInfo tmp_ri = appList.get(i);  
            	ApplicationInfo apinfo = tmp_ri.activityInfo.applicationInfo; 
                String tmp_appName = apinfo.loadLabel(mContext.getPackageManager()).toString(); 

                boolean bl = false;
                
                // Object mode accepts five labels; the other mode accepts three.
                if(this.mIsObject){
                	//另外允许QQ,微博
                	if(tmp_appName.equals("信息") || tmp_appName.equals("微信") || tmp_appName.equals("短信") || tmp_appName.equals("QQ") || tmp_appName.equals("微博")){
                		bl = true;
                	}
                }else{
                	if(tmp_appName.equals("信息") || tmp_appName.equals("微信") || tmp_appName.equals("短信")){
                		bl = true;
                	}
                }                
                if(bl == false){
                	continue;
                }
                
                // Labels are deduplicated, so when one app exposes several send activities only
                // the first one the query returned is listed.
                if(!appInfo.containsKey(tmp_appName)){
                	appInfo.put(tmp_appName, tmp_appName);
                    stw = new ShareTheWay();
                    stw.setWayName(tmp_appName);
                    stw.setrInfo(tmp_ri);
                    list.add(stw);                
                }                
            }          
            return list;
        } 
        else
        	return list;
	
	
	}

	
	
	
	
}
