/*
 * Shows one memo at a time in a three-page ViewPager whose middle page alone holds the memo text
 * and reminder row. Swiping to an outer page moves an index through a memo list and snaps the
 * pager back to the middle. The memo and list come from the launching Intent, or the memo is
 * fetched from the server when only an InfoNo is given. Worker threads call HttpTools operations
 * to delete, toggle storing, and read or save a reminder, then post Messages that one main-thread
 * Handler turns into UI updates. Editing and choosing a reminder happen in other activities whose
 * results update memo, list and map.
 */
package com.daldedex.oa.memo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.SetRemindActivity;
import com.daldedex.oa.memo.entity.Memo;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.AccessoryActivity;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoDetailAcvitity extends Activity implements View.OnClickListener {

	 /**
	  * Set to this in onCreate; the handler uses it for the connection-error toast.
	  */
	 private Context ctx;
	 /**
	  * Supplies the UserMark and user code sent with every server request.
	  */
	 private InfoApplication ia;
	
     /**
      * Bound to memo_detail_delete_lin, which opens the operation popup instead of deleting
      * directly.
      */
     private RelativeLayout operationBtn=null;
     /**
      * Bound to memo_detail_save_lin, which opens the edit screen.
      */
     private RelativeLayout editBtn=null;
     private RelativeLayout returnBtn=null;
     
     private ViewPager mViewPager;
     /**
      * Holds exactly three inflated pages; only the widgets of index 1 are kept in fields.
      */
     private List<View>mViews=null;
     private TextView textInfo=null;
     
     /**
      * Memo currently shown; replaced on paging (message 5) and after an edit returns.
      */
     private Memo memo=null;
     /**
      * Created in iniData; every worker thread posts its result here.
      */
     private Handler mHandler=null;
     
     /**
      * Memos paged through; stays null when opened by InfoNo until fillDatas creates it.
      */
     private List<Memo> list=null;
     /**
      * Index of the shown memo in list; moved and clamped by onPageSelected.
      */
     private int myPosition=0;
     
     /**
      * Same memos keyed by InfoNo, rebuilt by doListToMap and updated after storing or editing.
      */
     private Map<String,Memo> map;
     
     private RelativeLayout saveBtn;
	 private RelativeLayout fjBtn;
	 private RelativeLayout deleteBtn;
	 private RelativeLayout mainRel;
	 private RelativeLayout buttomRel;
	 
	 /**
	  * Created on the first showSettingView call and reused afterwards.
	  */
	 private PopupWindow pw;
	 private TextView msgTxt;
	 private Button cancel;
	 private Button ok;
	 /**
	  * Delete confirmation; its base_ok and base_cancel buttons are handled in onClick.
	  */
	 private Dialog dialog;
	 
	 private RelativeLayout setRemind;
	 private RelativeLayout rDateTimeRel;
	 private TextView rdateTxt;
	 
	 /**
	  * "0" means no SMS notice; an empty remindDate means no reminder. Filled by refData or
	  * SetRemindActivity.
	  */
	 private String ifSendMsg="0";
	 private String remindDate="";
	 private String remindTime="";
	 
	 
	 /**
	  * Message codes for the handler; codes 1, 4, 5 and 6 are used as literals with no constant.
	  */
	 private final byte NET_RESULT_ERROR=-1;
	 private final byte NET_GET_REMIND_RESULT=7;
	 private final byte NET_SET_REMIND_RESULT_OK=8;
	 /**
	  * Request codes that onActivityResult uses to tell the edit result from the reminder result.
	  */
	 private final byte START_EDIT=1;
	 private final byte START_REMIND=2;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memo_detail);
		
		ctx=this;
		ia=(InfoApplication)getApplication();
		
		// The "memo" and "list" extras are set when opening from a list; "InfoNo" alone means the
		// memo must be loaded from the server.
		Intent intent=this.getIntent();
		memo=(Memo)intent.getSerializableExtra("memo");
		list=(List<Memo>)intent.getSerializableExtra("list");
		String infoNo=intent.getStringExtra("InfoNo");
		
		// iniView must come first because refData and the handler use the page widgets it looks
		// up. iniData must come before any network call so the threads have a handler to post to.
		iniView();
		iniData();
		
		// A blank Memo is created here because fillDatas writes the server fields into this
		// object. Otherwise the passed memo gets its reminder loaded, and doListToMap finds its
		// index in list.
		if(infoNo!=null){
		  memo=new Memo();
		  getDataByNet(infoNo);
	    }
		else{
		   getRemindInfoByNet();
		   doListToMap();
		}
	}
	 
	
	private void iniView(){
		
		operationBtn=(RelativeLayout)this.findViewById(R.id.memo_detail_delete_lin);
		operationBtn.setOnClickListener(this);
		
		returnBtn=(RelativeLayout)this.findViewById(R.id.memo_detail_return_lin);
		returnBtn.setOnClickListener(this);
		
		editBtn=(RelativeLayout)this.findViewById(R.id.memo_detail_save_lin);
		editBtn.setOnClickListener(this);
		
		mViewPager=(ViewPager)this.findViewById(R.id.memo_detail_vp);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		
		// Also binds textInfo, rDateTimeRel and rdateTxt, which refData writes to.
		iniViewPagerContext();
        
		mainRel=(RelativeLayout)this.findViewById(R.id.memo_detail_rel);
		// These two views anchor the popup: it is placed against mainRel and lifted by buttomRel's
		// height.
		buttomRel=(RelativeLayout)this.findViewById(R.id.memo_detail_foot);
	}
    
	private void iniData(){
		// Created on the main thread in onCreate, so every message is handled there. Codes: -1
		// network error, 1 delete, 4 store toggle, 5 show list[myPosition], 6 not found, 7
		// reminder loaded, 8 reminder saved.
		mHandler=new Handler(){
			public void handleMessage(Message msg){
			  int resutl=msg.what;
			  switch(resutl){
			     case -1:
			    	 UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
			    	 break;
			     case 1:
			       // The server reply is expected to be "0" or "1"; other numbers do nothing, and
			       // non-numeric text makes parseInt throw.
			       int r=Integer.parseInt(msg.obj.toString());	
			 	   switch(r){
				      case 0:
				    	 UIHelper.showCustomTost(MemoDetailAcvitity.this, 3,"删除失败",0);
				         break;
				      case 1:
				    	 UIHelper.showCustomTost(MemoDetailAcvitity.this, 3,"删除成功",0);
				    	 // RESULT_OK tells the caller its memo list changed.
				    	 MemoDetailAcvitity.this.setResult(Activity.RESULT_OK);
				    	 MemoDetailAcvitity.this.finish();
					     break;
				    }
			 	   break; 
				 case 4:
				    int r4=Integer.parseInt(msg.obj.toString());	
				 	   switch(r4){
					      case 0:
					    	 UIHelper.showCustomTost(MemoDetailAcvitity.this, 3,"操作失败",0);
					         break;
					      case 1:
					    	MemoDetailAcvitity.this.setResult(Activity.RESULT_OK);
					    	String alertMes="收藏成功";
					    	// The local flag is flipped only after the server reports success. If
					    	// it was "1", it becomes "0" and the cancel message is shown.
					    	if(memo.getiFStore().equals("1")){
					    		alertMes="取消成功"; 
					        	memo.setiFStore("0");
					    	}
					    	else{
					    		 memo.setiFStore("1");
					    	}
						    UIHelper.showCustomTost(MemoDetailAcvitity.this, 1,alertMes,0);
						    // Writes the flipped memo back into map under its InfoNo.
						    map.put(memo.getInfoNo(), memo);
						    break;
					    }
				 	   break; 
				 case 5:
					 // Reads myPosition itself rather than msg.obj. A memo whose reminder was
					 // never loaded is fetched first, and that reply (code 7) ends in refData.
					 if(list!=null){
				       memo=list.get(myPosition); 
				       if(memo.getRemindInfo()==null){
				    	   getRemindInfoByNet();
				       }
				       else{
				    	   refData();
				       }
					 }
					break;
				 case 6:
					 UIHelper.showCustomTost(MemoDetailAcvitity.this, 3,"找不到该备忘，请刷新数据",0);
					 break;
                 case 7:
                	String res5=msg.obj.toString();
                	// A reply of "null" in any letter case is stored as the lowercase "null" that
                	// refData checks for.
                	if(!res5.equalsIgnoreCase("null")){
                     memo.setRemindInfo(res5);
                	}
                	else{
                	  memo.setRemindInfo("null");	
                	}
                	refData();
                	break;
                 case 8:
                	 String res6=msg.obj.toString();
                	 // On "1", a non-empty date is stored as flag, comma, date, space, time: the
                	 // fixed layout refData slices. An empty date means the reminder was cleared.
                	 if(res6.equals("1")){
                		 if(!remindDate.equals("")){
                		   rDateTimeRel.setVisibility(View.VISIBLE);
                		   String temp=remindDate+" "+remindTime;
                		   rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt, temp,(ifSendMsg.equals("0")?"":"短信提醒")));
                		   memo.setRemindInfo(ifSendMsg+","+remindDate+" "+remindTime);
                		 }
                		 else{
                		   rDateTimeRel.setVisibility(View.GONE);
                		   memo.setRemindInfo("null");
                		 }
                	 }
                	 else if(res6.equals("0")){
                		UIHelper.showCustomTost(MemoDetailAcvitity.this, 1,"设置失败",0);
                	 }
                	 break;
			  }
			  // Runs after every code, including unknown ones, so each request's wait dialog is
			  // dismissed.
			  UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	
	private void refData(){
		textInfo.setText(memo.getInfoText());
		// Needs a non-null remind info, set by message 7 or by an earlier reminder save.
		if(memo.getRemindInfo().equalsIgnoreCase("null")){
			rDateTimeRel.setVisibility(View.GONE);
			ifSendMsg="0";
			remindDate="";
			remindTime="";
		}
		else{
			String rInfo=memo.getRemindInfo();
			// Fixed offsets: character 0 is the SMS flag, characters 2–11 the date, and 13–17 the
			// time. A string shorter than 18 characters makes substring throw.
			ifSendMsg=rInfo.substring(0, 1);
			remindDate=rInfo.substring(2, 12);
			remindTime=rInfo.substring(13,18);
			String temp=remindDate+" "+remindTime;
			rdateTxt.setText(getResources().getString(R.string.set_remind_info_txt, temp,(ifSendMsg.equals("0")?"":"短信提醒")));
			rDateTimeRel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One listener serves the header buttons, the popup items and the delete dialog buttons.
	 */
	public void onClick(View v) {
		int vid=v.getId();
		switch(vid){
		   case R.id.base_cancel:
		     dialog.dismiss();  
			 break;
		   case R.id.base_ok:
			 dialog.dismiss();  
			 doDel();
			 break;
		   case R.id.memo_detail_return_lin:
			 this.finish();
			 break;
		   case R.id.memo_detail_save_lin:
			  // Only kind "TDA002_3" can be edited; other kinds show a toast naming the kind the
			  // memo came from.
			  if(memo.getBlKindNo().equalsIgnoreCase("TDA002_3")){
				  doSave();
			  }
			  else{
				  UIHelper.showCustomTost(MemoDetailAcvitity.this, 3,"该备忘由"+memo.getBlKindNm()+"转入，无法修改!",0);
			  }
			  break;
		   case R.id.memo_detail_delete_lin:
			   showSettingView(mainRel,buttomRel);
			   break;
		   case R.id.memo_fj_rel:
			   Intent intentAN=new Intent(MemoDetailAcvitity.this,AccessoryActivity.class);
			   intentAN.putExtra("InfoNo", memo.getInfoNo());
			   // TypeNo 3 is passed with the InfoNo to the attachment screen.
			   intentAN.putExtra("TypeNo", 3);														  
			   startActivity(intentAN); 
			   break;
		   case R.id.memo_save_rel:
			   setDraftStoreState();
			   pw.dismiss();
			   break;
		   case R.id.memo_set_remind_rel:
			   pw.dismiss();
			   openSetRemindView();
			   pw.dismiss();
			   break;
		   case R.id.memo_delete_rel:
			   pw.dismiss();
			   deleteAlert();
			   break;
		}
	}
	
	
	/**
	 * Asks the server to set the opposite of the current store flag. The local flag changes only
	 * in handler case 4.
	 */
	private void setDraftStoreState(){
		Thread t=new Thread(){
		  public void run(){
		    Message msg=new Message();
		    Map<String,String> param=new HashMap<String,String>();
		    param.put("UserMark", ia.getUserMarkNo());
		    param.put("InfoNo", memo.getInfoNo());
		    String state="";
			if(memo.getiFStore().equals("1")){
		         state="0";
		    }
			else{
				 state="1";
			}
		    param.put("State", state); 
			HttpTools ht=new HttpTools(ia,"SetDraftStoreState",param);
			HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
			if(res.isIsSuccess()){
			   String reuslt=res.getResultStr();
			   msg.what=4;
			   msg.obj=reuslt;
			}
			else{
			   msg.what=NET_RESULT_ERROR;
			   msg.obj=res.getErrMsg().getExcType();
			}
			mHandler.sendMessage(msg);
		  }
		};
		// The wait dialog is shown after start, but the reply is handled on the main thread only
		// after this method returns. So the dialog is always up before the handler cancels it.
		t.start();
		UIHelper.showCustomWaitDialog(this, "处理中...", true, false);
	}
	
	
	/**
	 * Reply code 1; on "1" the handler closes this screen with RESULT_OK.
	 */
	private void doDel(){
		Thread t=new Thread(){
		  public void run(){
		    Message msg=new Message();
		    Map<String,String> param=new HashMap<String,String>();
		    param.put("UserMark", ia.getUserMarkNo());
		    param.put("InfoNo", memo.getInfoNo());
			HttpTools ht=new HttpTools(ia,"DeleteDraft",param);
			HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
			
			if(res.isIsSuccess()){
			   String reuslt=res.getResultStr();
			   msg.what=1;
			   msg.obj=reuslt;
			}
			else{
			   msg.what=NET_RESULT_ERROR;
			   msg.obj=res.getErrMsg().getExcType();
				
			}
			mHandler.sendMessage(msg);
		  }
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "刪除中", true, false);
	}
	
	
	
	/**
	 * The side pages stay blank. Starting on item 1 lets the user swipe either way, and
	 * onPageSelected then loads the neighbouring memo into the middle page.
	 */
	private void iniViewPagerContext(){
		mViews=new ArrayList<View>();
        for(int i=0;i<3;i++){
    	   View v=getLayoutInflater().inflate(R.layout.memo_detail_vp_context,null);
    	   if(i==1){
    		  textInfo=(TextView)v.findViewById(R.id.memo_detail_text);
    		  rDateTimeRel=(RelativeLayout)v.findViewById(R.id.memo_remind_rel);
    		  rdateTxt=(TextView)v.findViewById(R.id.memo_remind_txt);
    	   }
    	   mViews.add(v);
       }
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setCurrentItem(1);
	}
	
	
	/**
	 * The edited memo comes back in onActivityResult under START_EDIT.
	 */
	private void doSave(){
		Intent intent=new Intent(this,MemoModifyAcvitity.class);
		intent.putExtra("memo", memo);
		startActivityForResult(intent,START_EDIT);
	}
	
	
	/**
	 * The dialog buttons use this activity as listener, so they land in onClick's base_ok and
	 * base_cancel cases.
	 */
	private void deleteAlert(){
		View view=getLayoutInflater().inflate(R.layout.base_dialog, null);
		String msg=getResources().getString(R.string.memo_delete_hint);
		msgTxt=(TextView)view.findViewById(R.id.base_alert_msg);
		msgTxt.setText(msg);
		
		cancel=(Button)view.findViewById(R.id.base_cancel);
		cancel.setOnClickListener(this);
		ok=(Button)view.findViewById(R.id.base_ok);
		ok.setOnClickListener(this);
		dialog=UIHelper.showCustomDialog(view, this, true);
		dialog.show();
	}
	
	
	//分页适配器
	private class MyPagerAdapter extends PagerAdapter{
		
		//销毁View
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager)v).removeView(mViews.get(position));
		}
        
		/**
		 * Like restoreState and startUpdate below, left empty, so the pager does nothing at these
		 * points.
		 */
		public void finishUpdate(View container) {
			
		}

		//返回个数
		public int getCount() {
			// Always 3, the size of mViews.
			return mViews.size();
		}
         
		//初始化View
		public Object instantiateItem(View v, int position) {
			((ViewPager)v).addView(mViews.get(position));
		    // The page view itself is the key, matching the identity test in isViewFromObject.
		    return mViews.get(position);
		}
        
		
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
        
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
        public Parcelable saveState() {
        	
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}
        
		public void startUpdate(View container) {
			
		}
		
	}
	
	//页面监听器
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

		/**
		 * Scroll events are ignored; only onPageSelected acts.
		 */
		public void onPageScrollStateChanged(int state) {
			
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		/**
		 * Page 0 means a swipe back to the previous memo; page 2 means a swipe forward to the
		 * next.
		 */
		@Override
		public void onPageSelected(int position) {
			if(position==0){
				myPosition=myPosition-1;
			}
			else if(position==2){
				myPosition=myPosition+1;
			}
	        // Jumping back to item 1 calls onPageSelected again with position 1, which takes the
	        // else branch and loads. Example: at index 3, a forward swipe gives index 4, then page
	        // 1, then list[4] is loaded.
	        if(mViewPager.getCurrentItem()!=1){
	             mViewPager.setCurrentItem(1);
	        }
	        else{
	        	if(list!=null){
	        		// Clamps past the ends without reloading. With 5 memos at index 4, a forward
	        		// swipe gives 5, which is reset to 4 and the text is left as it is.
	        		if(myPosition==list.size()){
	        			 myPosition=list.size()-1;
	        		}
	        		else if(myPosition<0){
	        				 myPosition=0;
	        		}
	        		else{
	        			// The text is cleared and a wait dialog shown. After a 100 ms sleep,
	        			// message 5 is posted even if the sleep is interrupted.
	        			textInfo.setText("");
	        			UIHelper.showCustomWaitDialog(MemoDetailAcvitity.this, "加载中...", false, false);
	        			Thread t=new Thread(){
	        				public void run(){
	        					Message msg=new Message();
	        					try{
	        						this.sleep(100);
	    		                    msg.what=5;
	    		           		    msg.obj=myPosition;
	    		           		    mHandler.sendMessage(msg);
	        					}catch(Exception e){
	        						msg.what=5;
		           		            msg.obj=myPosition;
		           		            mHandler.sendMessage(msg);
	        					}
	        				}
	        			};
	        			t.start();
	        		}
	        	}
	        }
		}
	}
	@Override
	protected void onDestroy() {
		// Removes any wait dialog still showing so it does not outlive this screen.
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked here; any returned data replaces the memo in map and in
		// list at myPosition, then refreshes the page.
		if(requestCode==START_EDIT && data!=null){
			memo=(Memo)data.getSerializableExtra("memo");
			map.put(memo.getInfoNo(), memo);
			list.set(myPosition, memo);
			refData();
			this.setResult(RESULT_OK);
		}
		// Only a confirmed reminder choice is read and sent to the server.
		if(requestCode==START_REMIND&&resultCode==RESULT_OK){
			ifSendMsg=data.getStringExtra("ifSendMsg");
			remindDate=data.getStringExtra("rdate");
			remindTime=data.getStringExtra("rtime");
			doSaveRemind();
		}
	}
	
	/**
	 * Rebuilds map from list and sets myPosition to the last index whose InfoNo matches memo. If
	 * none matches, myPosition keeps its old value; a repeated InfoNo keeps the later memo in map.
	 */
	private void doListToMap(){
		map=new HashMap<String,Memo>();
		for(int i=0;i<list.size();i++){
			Memo temp=list.get(i);
			if(temp.getInfoNo().equals(memo.getInfoNo())){
				myPosition=i;
			}
			map.put(temp.getInfoNo(), temp);
		}
	}
	
	
	
	/**
	 * Later calls reuse the popup's view but rebind listeners and labels, because memo may have
	 * changed since the last show.
	 */
	private void showSettingView(View anchor, View button){
		 View view=null;
		 if(pw==null){
			 LayoutInflater layoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			 view=layoutInflater.inflate(R.layout.memo_operation_alert, null);
			 pw=new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		 }
		 else{
			 view=pw.getContentView();
		 }
		
		  fjBtn=(RelativeLayout)view.findViewById(R.id.memo_fj_rel);
		  fjBtn.setOnClickListener(this);
		  
		  View  fjLine=view.findViewById(R.id.temp_line_fj);
		  // The attachment row and its divider appear only when IfAttach is "1".
		  if(memo.getIfAttach().equals("1")){
			  fjBtn.setVisibility(View.VISIBLE);
			  fjLine.setVisibility(View.VISIBLE);
		  }
		  else{
			  fjBtn.setVisibility(View.GONE);
			  fjLine.setVisibility(View.GONE);
		  }
		  
		  deleteBtn=(RelativeLayout)view.findViewById(R.id.memo_delete_rel);
		  deleteBtn.setOnClickListener(this);
		  
		  TextView memoSaveLbl=(TextView)view.findViewById(R.id.memo_txt);
		  // The store item's label shows the action that a tap would take.
		  if(memo.getiFStore().equals("1")){
			  memoSaveLbl.setText("取消收藏");
		  }
		  else{
			  memoSaveLbl.setText("收藏备忘");
		  }
		  saveBtn=(RelativeLayout)view.findViewById(R.id.memo_save_rel);
		  saveBtn.setOnClickListener(this);
		  
		  setRemind=(RelativeLayout)view.findViewById(R.id.memo_set_remind_rel);
		  setRemind.setOnClickListener(this);
		  
		  pw.setFocusable(true);
		  view.setFocusable(true);
		  view.setFocusableInTouchMode(true);
		  pw.setOutsideTouchable(true);
		  // PopupWindow needs a background drawable for outside touches to dismiss it.
		  pw.setBackgroundDrawable(new BitmapDrawable());
		  int w=UIHelper.dip2px(this, 10.0f);
		  // Bottom-left, 10dp in from the edge, raised by the footer's height so it sits above the
		  // footer.
		  pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w, button.getHeight());
	}
	
	/**
	 * Fetches the memo as a DataSet. When records come back, fillDatas runs on this worker thread
	 * before message 5 shows list[myPosition]; an empty set gives message 6.
	 */
	private void getDataByNet(final String infoNo){
		Thread t=new Thread(){
			  public void run(){
			    Message msg=new Message();
			    Map<String,String> param=new HashMap<String,String>();
			    param.put("UserMark", ia.getUserMarkNo());
			    param.put("InfoNo", infoNo);
				HttpTools ht=new HttpTools(ia,"GetDraftByNo",param);
				HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
		        if(res.isIsSuccess()){
		           DataSet ds=res.getResultDs();
		           if(ds.getRecordCount()!=0){
		              msg.what=5;
		              msg.obj=myPosition;
		              fillDatas(ds);
		           }
		           else{
		        	  msg.what=6; 
		           }
				}
				else{
					msg.what=NET_RESULT_ERROR;
				    msg.obj=res.getErrMsg().getExcType();
				}
		        mHandler.sendMessage(msg);
			  }
			};
	    t.start();
	    UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}
	
	/**
	 * Each record is written into the same memo object, which is appended to list once per record.
	 * doListToMap then sets myPosition.
	 */
	private void fillDatas(DataSet dataSet){
		dataSet.first();
		while(!dataSet.eof()){
			memo.setInfoNo(dataSet.getFieldValue("InfoNo"));
			memo.setInfoTitle(dataSet.getFieldValue("Title"));
			memo.setInfoText(dataSet.getFieldValue("InfoText"));
			memo.setBlKindNo(dataSet.getFieldValue("BlKindNo"));
			memo.setBlKindNm(dataSet.getFieldValue("BlKindNm"));
			memo.setRegDt(dataSet.getFieldValue("RegDt"));
			memo.setiFStore(dataSet.getFieldValue("IFStore"));
			memo.setIfAttach(dataSet.getFieldValue("IfAttach"));
			if(list==null){
				list=new ArrayList<Memo>();
			}
			list.add(memo);
			dataSet.next();
		}
		doListToMap();
	}
	
	/**
	 * Sends the memo's RealInfoNo as BlNo with its kind and the user code. The reply arrives as
	 * message 7.
	 */
	private void getRemindInfoByNet(){
		Thread t=new Thread(){
		  public void run(){
		    Message msg=new Message();
		    Map<String,String> param=new HashMap<String,String>();
		    param.put("UserMark", ia.getUserMarkNo());
		    param.put("BlNo", memo.getRealInfoNo());
		    param.put("BlKindNo", memo.getBlKindNo());
		    param.put("RemindManNo",ia.getUserCode());
		    HttpTools ht=new HttpTools(ia,"GetRemindOnTime",param);
			HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
			if(res.isIsSuccess()){
			   String value=res.getResultStr();
			   msg.what=NET_GET_REMIND_RESULT;
			   msg.obj=value;
			}
			else{
			   msg.what=NET_RESULT_ERROR;
			   msg.obj=res.getErrMsg().getExcType();
			}
			mHandler.sendMessage(msg);
		  }
		};
        t.start();
	    UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
	}
	
	/**
	 * Passes the current values so the reminder screen opens with them; an empty date means none
	 * is set.
	 */
	private void openSetRemindView(){
		 Intent intent=new Intent(this,SetRemindActivity.class);
		 intent.putExtra("ifSendMsg", ifSendMsg);
		 intent.putExtra("rdate", remindDate);
		 intent.putExtra("rtime", remindTime);
         startActivityForResult(intent, START_REMIND);
	}
	
	/**
	 * When remindDate is empty, Rtime is left out and case 8 hides the reminder row. Otherwise
	 * ":00" seconds are added to the time.
	 */
	private void doSaveRemind(){
		Thread t=new Thread(){
		  public void run(){
		    Message msg=new Message();
		    Map<String,String> param=new HashMap<String,String>();
		    param.put("UserMark", ia.getUserMarkNo());
		    param.put("BlKindNo", memo.getBlKindNo());
		    param.put("BlNo", memo.getRealInfoNo());
		    if(!remindDate.equals("")){
		    	 param.put("Rtime", remindDate+" "+remindTime+":00");
		    }
		    param.put("IfSendMsg", ifSendMsg);
		    HttpTools ht=new HttpTools(ia,"SetRemindOnTime",param);
			HttpTools.Result res=ht.getResult(HttpTools.GetResultType.String);
			if(res.isIsSuccess()){
			   String value=res.getResultStr();
			   msg.what=NET_SET_REMIND_RESULT_OK;
			   msg.obj=value;
			}
			else{
			   msg.what=NET_RESULT_ERROR;
			   msg.obj=res.getErrMsg().getExcType();
			}
			mHandler.sendMessage(msg);
		  }
		};
        t.start();
	    UIHelper.showCustomWaitDialog(this, "设置中...", false, false);
	}
}
