/*
 * Shows a list of things the user can create, built from the map list passed in the "ObjList"
 * intent extra, and dispatches a tapped row by its view tag to the matching UIAddHelper call, or
 * hands a travel choice back to the caller through setResult. For the "msg" row, a user whose
 * privilege string contains "101" first goes through a background check of the employee lists
 * (judgeNeedShowAlert). That check posts its outcome as a what code to mHandler on the UI thread.
 * mHandler then opens the contact picker, a confirmation dialog, an error toast or the message
 * screen, and always closes the wait dialog. Contacts picked under request code 1 come back
 * through onActivityResult and are texted by SMS after the user confirms.
 */
package com.daldedex.oa.main.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIAddHelper;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.config.entity.Employee;
import com.daldedex.oa.linkman.ui.LinkmanCommonUseActicitiy;
import com.daldedex.oa.main.adapter.MainObjAddSelAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.resource.util.ResourceUtil;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 基本新增选择框
 *
 */
@SuppressLint("HandlerLeak")
public class MainObjectAddSelDialog extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{

	private ListView mLv;
	private MainObjAddSelAdapter mAdapter;
	private RelativeLayout closeRel;
	private InfoApplication ia;
	private Context ctx;
	/**
	 * Row data from the "ObjList" extra; it is null when the extra is absent, and is handed to the
	 * adapter as it is.
	 */
	private ArrayList<HashMap<String, String>> objList;
	
	/**
	 * Created in iniView and used by the worker thread of judgeNeedShowAlert to pass results back
	 * to the UI thread, so iniView must run before any row can be tapped.
	 */
	private Handler mHandler=null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obj_add_sel_dialog);
		ia=(InfoApplication)getApplication();
		ctx=this;
		objList=(ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("ObjList");
		iniView();
	}
	private void iniView()
	{
		closeRel=(RelativeLayout)findViewById(R.id.obj_add_sel_close);
		closeRel.setOnClickListener(this);
		mLv=(ListView)findViewById(R.id.obj_add_sel_lv);
		if(objList!=null)
		{
			objList.size();
		}
		mAdapter=new MainObjAddSelAdapter(ctx, objList);
		mLv.setAdapter(mAdapter);
		mLv.setOnItemClickListener(this);
		
		mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				
				int mid=msg.what;
				switch (mid) {
				// -3 opens the contact picker for request 1 and closes this dialog.
				case -3:
					Intent intent=new Intent(ctx,LinkmanCommonUseActicitiy.class);
					startActivityForResult(intent, 1);
					finish();
					break;
				// 1 means the employee check found no pending applications and at most two
				// employees; a yes/no dialog offers to open the contact picker.
				case 1:
					BaseDialog bDialog=new BaseDialog(ctx, "　　企业还未注册员工，无法发送消息，是否立即注册员工？");
					bDialog.setOnDialogYesClickListener(new PublicImpl(){
						@Override
						public void publicMethod() {
							
							Intent i=new Intent(ctx,LinkmanCommonUseActicitiy.class);
							startActivityForResult(i, 1);
						}
					});
					bDialog.show();
					break;
				// 5 is the same check result as 1 when the default code was -3; it opens the
				// picker directly and keeps this activity open.
				case 5:
					Intent intent1=new Intent(ctx,LinkmanCommonUseActicitiy.class);
					startActivityForResult(intent1, 1);
					break;
				case -1:
					if(msg.obj!=null)
					{
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
					}
					break;
				// -4 means the check found nothing to prompt about, so the send-message screen
				// opens and this dialog closes.
				case -4:
					UIAddHelper.showSendMessage(ctx, ia.getUserMarkNo());
					finish();
					break;
				case -2:
					UIHelper.showMessageInfo(ctx);
					finish();
					break;
				}
				
				// Runs after every case, including codes not listed, so the wait dialog opened by
				// judgeNeedShowAlert is dismissed whatever the outcome.
				UIHelper.cancelCustomWaitDialog();
			}
		};
	}
	@Override
	public void onClick(View v) {
		int vid=v.getId();
		switch (vid) {
		case R.id.obj_add_sel_close:
			finish();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The tag set on the row view decides the action, and every comparison ignores case.
		String tag=(String)view.getTag();
	    if(tag.equalsIgnoreCase("msg"))
	    {
	    	// With "101" in the privilege string the employee check runs asynchronously with -4 as
	    	// its default result; other users open the send screen straight away.
	    	if(ia.getPrivilege(ctx).indexOf("101")!=-1)
	    	{
	    		judgeNeedShowAlert(-4);
	    	}
	    	else
	    	{
	    		UIAddHelper.showSendMessage(ctx, ia.getUserMarkNo());
	    	}
	    } 	
	    else if(tag.equalsIgnoreCase("care"))
	    {
	    	UIAddHelper.addCareMatter(ctx);
	    }
	    else if(tag.equalsIgnoreCase("schedule"))
	    {
	    	UIAddHelper.addSchedule(ctx);
	    }
	    else if(tag.equalsIgnoreCase("backlog_to_me"))
	    {
	    	UIAddHelper.addBacklog_To_Me(ctx);
	    }
	    else if(tag.equalsIgnoreCase("backlog_to_other"))
	    {
	    	UIAddHelper.addBacklog_To_Other(ctx);
	    }
	    else if(tag.equalsIgnoreCase("meeting"))
	    {
	    	UIAddHelper.addMeeting(ctx);
	    }
	    else if(tag.equalsIgnoreCase("mail"))
	    {
	    	UIAddHelper.addMail(ctx);
	    }
	    else if(tag.equalsIgnoreCase("topic"))
	    {
	    	UIAddHelper.addTopic(ctx);
	    }
	    else if(tag.equalsIgnoreCase("resource"))
	    {
	    	UIAddHelper.addResource(ctx);
	    }
	    else if(tag.equalsIgnoreCase("memo"))
	    {
	    	UIAddHelper.addMemo(ctx);
	    }
	    else if(tag.equalsIgnoreCase("note"))
	    {
	    	UIAddHelper.addNote(ctx);
	    }
	    else if(tag.equalsIgnoreCase("webdoc"))
	    {
	    	UIAddHelper.addWebDoc(ctx);
	    }
	    else if(tag.equalsIgnoreCase("blog"))
	    {
	    	UIHelper.showCustomTost(ctx, 3, "功能开发中..", 0);
	    }
	    else if(tag.equalsIgnoreCase("expense"))
	    {
	    	UIAddHelper.addExpense(ctx);
	    }
	    else if(tag.equalsIgnoreCase("summary_day"))
	    {
	    	// The second argument picks the period, 0 for day and 1 for week; addPlan below takes
	    	// the same values.
	    	UIAddHelper.addSummary(ctx, 0);
	    }
	    else if(tag.equalsIgnoreCase("summary_week"))
	    {
	    	UIAddHelper.addSummary(ctx, 1);
	    }
	    else if(tag.equalsIgnoreCase("summary_month"))
	    {
	    	UIHelper.showCustomTost(ctx, 3, "功能开发中..", 0);
	    }
	    else if(tag.equalsIgnoreCase("plan_day"))
	    {
	    	UIAddHelper.addPlan(ctx, 0);
	    }
	    else if(tag.equalsIgnoreCase("plan_week"))
	    {
	    	UIAddHelper.addPlan(ctx, 1);
	    }
	    else if(tag.equalsIgnoreCase("plan_month"))
	    {
	    	UIHelper.showCustomTost(ctx, 3, "功能开发中..", 0);
	    }
	    else if(tag.equalsIgnoreCase("board"))
	    {
	    	UIAddHelper.addBoard(ctx);
	    }
	    else if(tag.equalsIgnoreCase("MENU_ITEMCLOSE"))
	    {
	    	// Returns RESULT_OK with no data intent, while the two travel rows below return an
	    	// intent whose "travelTag" extra names the chosen row.
	    	setResult(RESULT_OK, null);
			finish();
	    }
	    else if(tag.equalsIgnoreCase("travelDistance"))
		{
			Intent intent=new Intent();
			intent.putExtra("travelTag", "travelDistance");
			setResult(RESULT_OK, intent);
			finish();
		}
		else if(tag.equalsIgnoreCase("travelNormal"))
		{
			Intent intent=new Intent();
			intent.putExtra("travelTag", "travelNormal");
			setResult(RESULT_OK, intent);
			finish();
		}
	    else
	    {
	    	// Any tag not matched above, like blog, summary_month and plan_month, only shows an
	    	// in-development toast.
	    	UIHelper.showCustomTost(ctx, 3, "功能开发中..", 0);
	    }
	    // Every other tag closes the dialog right after dispatch; "msg" stays open so mHandler can
	    // later finish it or start the picker with this activity as result target, and "resource"
	    // stays open as well.
	    if(!tag.equalsIgnoreCase("resource") && !tag.equalsIgnoreCase("msg"))
	    {
	    	finish();
	    }
	}
	
	/**
	 * 判断是发送消息
	 * 是否需要跳转
	 * @param defaultWhat 没有需要提示的情况时发送的消息
	 */
	private void judgeNeedShowAlert(final int defaultWhat)
	{
		
		// Runs two blocking requests off the UI thread. If getEmpApplyList fails, the code is -1
		// with the exception type. If it returns rows, the default stays. If it returns none,
		// GetAllEmp decides: failure gives -1, more than two rows keeps the default, and two or
		// fewer give 5 for a default of -3 and 1 otherwise. Example: default -4, no applications
		// and 2 employees make the code 1, so the prompt shows; with 3 employees it stays -4.
		Thread t=new Thread(){

			@Override
			public void run() {
				
				Message msg=new Message();
				msg.what=defaultWhat;
				Map<String, String> param=new HashMap<String, String>();
			    param.put("UserMark", ia.getUserMarkNo());
			    HttpTools ht=new HttpTools(ia, "getEmpApplyList", param);
			    HttpTools.Result res=ht.getResult(HttpTools.GetResultType.DataSet);
			    if(res.isIsSuccess())
			    {
			    	DataSet ds=res.getResultDs();
			    	if(ds==null || ds.getRecordCount()==0)
			    	{
			    		HttpTools ht2=new HttpTools(ia, "GetAllEmp", param);
			    		HttpTools.Result res2=ht2.getResult(HttpTools.GetResultType.DataSet);
			    		if(res2.isIsSuccess())
			    		{
			    			if(res2.getResultDs()==null || res2.getResultDs().getRecordCount()<=2)
				    		{
			    				if(defaultWhat==-3)
			    				{
			    					msg.what=5;
			    					
			    				}
			    				else
			    				{
			    					msg.what=1;
			    				}
				    		}
			    			else
			    			{
			    				msg.what=defaultWhat;
			    			}
			    		}
			    		else
			    		{
			    			msg.what=-1;
			    			msg.obj=res2.getErrMsg().getExcType();
			    		}
			    	}
			    }
			    else
			    {
			    	msg.what=-1;
				    msg.obj=res.getErrMsg().getExcType();
			    }
			    mHandler.sendMessage(msg);
			}
			
		};
		t.start();
		// The wait dialog appears after the thread starts; mHandler cancels it once the result
		// message arrives.
		UIHelper.showCustomWaitDialog(ctx, "", false, false);
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A request 1 result carries the chosen employees in "Emps" and the text in "MsgStr";
		// nothing is sent until the user confirms.
		if(requestCode==1 
				&& data!=null && resultCode==RESULT_OK)
		{
			//发送消息
			List<Employee> emps= (List<Employee>)data.getSerializableExtra("Emps");
			String msgStr=data.getStringExtra("MsgStr");
			ShowDlg4MsgToEmp(emps, msgStr);
		}
		else if(requestCode==99 && resultCode==RESULT_OK)
		{
			List<ImageAdjunct> uf=(List<ImageAdjunct>)data.getSerializableExtra("UpdateFile");
			if(uf!=null && uf.size()!=0)
			{
				ResourceUtil.uploadFile(uf, this);
			}
		}
		else if(requestCode==98)
		{
			// For request 98, result 1 shows a success toast and -2 a failure toast, and the
			// dialog closes whatever the result code.
			if(resultCode==1)
			{
				UIHelper.showCustomTost(ctx, 1, "新增成功", 1);
			}
			else if(resultCode==-2)
			{
				UIHelper.showCustomTost(ctx, 2, "新增失败", 1);
			}
			finish();
		}
	}
	
	/**
	 * 短消息展示dlg
	 * @param emps
	 * @param msgStr 
	 */
	private void ShowDlg4MsgToEmp(final List<Employee> emps, final String msgStr)
	{
		// The prompt text comes from the ini_inform_emp string, and sending starts only from the
		// yes button.
		BaseDialog bDialog=new BaseDialog(ctx, getResources().getString(R.string.ini_inform_emp));
		bDialog.setOnDialogYesClickListener(new PublicImpl() {
			@Override
			public void publicMethod() {
				doSendInform(emps, msgStr);
			}
		});
		bDialog.show();
	}
	
	private void doSendInform(List<Employee> emps,String msgStr)
	{
		// Texts each employee through the default SMS manager with no sent or delivery intents, so
		// the final toast only reports that sending was requested.
		SmsManager sms= SmsManager.getDefault();
		for(Iterator<Employee> it=emps.iterator();it.hasNext();)
		{
			Employee emp=it.next();
			// Employees without a phone number are skipped with no notice.
			if(emp.getPhone()==null || emp.getPhone().equals(""))
			{
				continue;
			}
			String temp=msgStr;
			temp=temp.replace("nikeName", emp.getEmpCode());//将“nikeName”显示为编号
			// 70 characters is the single-SMS limit for UCS-2 text such as Chinese; longer text is
			// split by divideMessage and sent as one multipart message, so 100 characters go out
			// in two parts.
			if(temp.length()>70)
			{
				ArrayList<String> msgs=sms.divideMessage(temp);
				sms.sendMultipartTextMessage(emp.getPhone(), null, msgs, null, null);
			}
			else
			{
				sms.sendTextMessage(emp.getPhone(), null, temp, null, null);
			}
		}
		UIHelper.showCustomTost(this, 1, "发送成功!", 0);
		
	}
}
