/*
 * Shows one registered task's details and its child tasks, and offers a popup menu to convert the
 * task to a schedule entry or delete it; the menu's decompose entry is hidden. onCreate builds the
 * views, reads the task number and finish date from the Intent, creates the Handler and then
 * starts the first load. Each server call runs on a new background Thread, which fills fields such
 * as tName, tasks and datasets and then sends a Message. The main-thread Handler switches on the
 * Message's what code to update the views, show a toast or finish. A RESULT_OK reply from the
 * decompose screen (request 99) reloads the data.
 */
package com.daldedex.oa.task.ui;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.HttpTools.GetResultType;
import com.daldedex.oa.base.util.HttpTools.Result;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.task.adapter.TaskChildAdapter;
import com.daldedex.oa.task.entity.Task;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 已经登记的任务查看界面
 *
 */
public class TaskRegitDetailActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private TextView tNameTxt;
	private RelativeLayout tManagerRel;
	private RelativeLayout tParticRel;
	private RelativeLayout tAffiliationRel;
	private RelativeLayout tExpRel;
	/**
	 * These start as "" so fillNativeData can call equals on them safely; it treats "" and "null"
	 * (any case) as "no value".
	 */
	private String tName="",tManager="",tFinishdate="",tAffiliation="",tExp=""; 
	private RelativeLayout exitBtn;
	private ListView listview ;
	/**
	 * Stays null until fillTaskChild builds it; handler case 1 passes it to a new
	 * TaskChildAdapter.
	 */
	private List<Task> tasks;
	private TaskChildAdapter adapter;
	private RelativeLayout moreOpera,taskToSchedule,deleteTask,resolveTask;
	private RelativeLayout mainView,footBar;
	/**
	 * Built lazily on the first menu tap and reused after that.
	 */
	private PopupWindow pw = null;
	/**
	 * Holds the raw GetTaskChild result, which fillTaskChild walks to build tasks.
	 */
	private DataSet datasets;
	private String infoNo = "";
	/**
	 * Receives the worker codes: 0 not found, 1 loaded, 3/4 convert ok/failed, 5/6 delete
	 * ok/failed, -1 network error.
	 */
	private Handler mHandler;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_regit_detail_activity);
		iniView();
		Intent intent = getIntent();
		// Sent as TaskNo in every request this screen makes.
		infoNo = intent.getStringExtra("InfoNo");
		// The finish date comes only from the caller; the detail request does not supply it.
		tFinishdate = intent.getStringExtra("finishdate");

		// The Handler must exist before getDataByNet starts a thread that sends to it.
		iniData();
		getDataByNet(infoNo);
	}
	

	@SuppressLint("HandlerLeak")
	private void iniData() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Each reply closes the wait dialog that the starting call showed, whatever the
				// result.
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
				case 0:
					// The caller gets RESULT_OK so it can refresh its list, but this screen stays
					// open.
					setResult(RESULT_OK);
					UIHelper.showCustomTost(TaskRegitDetailActivity.this, 3, "找不到该任务，请刷新数据", 0);
					break;
				case 1:// 列表加载
					// A new adapter is built on every load, so a reload after decompose shows the
					// fresh child list.
					adapter = new TaskChildAdapter(tasks,TaskRegitDetailActivity.this);
					listview.setAdapter(adapter);
					fillNativeData();
					// The divider under the header row appears only when at least one child task
					// exists.
					if(tasks!=null && tasks.size()>0)
						listview.setHeaderDividersEnabled(true);
					else
						listview.setHeaderDividersEnabled(false);
					
					break;
				case 3://任务转换为行事历成功
					UIHelper.showCustomTost(TaskRegitDetailActivity.this,1, "转换成功!", 0);
					break;	
				case 4://任务转换为行事历失败
					UIHelper.showCustomTost(TaskRegitDetailActivity.this,3, "转换失败!", 0);
					break;		
				case 5://删除成功
					UIHelper.showCustomTost(TaskRegitDetailActivity.this,1, "删除成功!", 0);
					// Tells the caller to refresh, then closes this screen.
					setResult(RESULT_OK);
					finish();
					break;	
				case 6://删除失败
					UIHelper.showCustomTost(TaskRegitDetailActivity.this,3, "删除失败，请稍后重试!", 0);
					break;			
				case -1:// 连网错误
					// The worker stored the ExceptionType in msg.obj.
					UIHelper.showConnetionErrorTost(TaskRegitDetailActivity.this, (ExceptionType) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	
	}

	private void iniView() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with no parent and added as the list header, so its widgets are looked up on v
		// rather than on the activity.
		View v = mInflater.inflate(R.layout.task_regit_list_header, null);
		
		tNameTxt = (TextView) v.findViewById(R.id.task_detail_name_txt);
		tManagerRel = (RelativeLayout) v.findViewById(R.id.task_detail_manager);
		tParticRel = (RelativeLayout) v.findViewById(R.id.task_detail_finishstate);
		tExpRel = (RelativeLayout) v.findViewById(R.id.task_detail_exp);
		tAffiliationRel = (RelativeLayout) v.findViewById(R.id.task_detail_affiliation);
		
		exitBtn = (RelativeLayout) findViewById(R.id.scheduel_return_rel);
		exitBtn.setOnClickListener(this);
		
		moreOpera = (RelativeLayout) findViewById(R.id.task_menu_rel);
		moreOpera.setOnClickListener(this);
		
		mainView = (RelativeLayout) findViewById(R.id.we_rl_main_rel);
		footBar = (RelativeLayout) findViewById(R.id.task_button_line);
		
		listview = (ListView) findViewById(R.id.task_result_lv);
		// The header takes list position 0, ahead of the child rows.
		listview.addHeaderView(v); 
		listview.setOnItemClickListener(this);
		// Kept off until a load shows whether there are children.
		listview.setHeaderDividersEnabled(false);
	}

	@Override
	public void onClick(View v) {
		// A single listener serves the title bar buttons and the popup entries.
		switch (v.getId()) {
		case R.id.scheduel_return_rel:	
			finish();
			break;
		case R.id.task_convert_schedule:	//将任务转换为行事历
			// pw is non-null here, because this id exists only in the popup built by
			// showMoreSelView.
			pw.dismiss();
			doConvertSchedule();
			break;		
		case R.id.task_resolve:	//分解任务
			Intent intent = new Intent(this,TaskResolveActivity.class);
			intent.putExtra("ParentTaskNo", infoNo);
			// Request code 99 is what onActivityResult checks before reloading.
			startActivityForResult(intent, 99);
			pw.dismiss();
			break;		
		case R.id.task_delete:	//删除任务
			pw.dismiss();
			doDeleteOpera();
			break;
		case R.id.task_menu_rel:
			showMoreSelView(mainView,footBar);
			break;
		default:
			break;

		}

	}
	//将任务转换为行事历
	private void doConvertSchedule(){
		// Sends Task2Schedule with the user mark and task number; a reply string of "1" (any case)
		// maps to 3, any other string to 4, and a transport failure to -1 with its exception type.
		Thread t = new Thread()
		{
			 public void run()
			    {
			    	Message msg = new Message();
			    	Map<String, String> param = new HashMap<String, String>(); 
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("TaskNo",  infoNo);
					
		    		HttpTools  ht = new HttpTools(((InfoApplication)  	getApplication()),	"Task2Schedule", param);
		    		HttpTools.Result resutl = ht.getResult(GetResultType.String);
		    		
					if(resutl.isIsSuccess())
					{
						if(resutl.getResultStr().equalsIgnoreCase("1"))
						{
							msg.what =3;
						}else
						{
							msg.what =4;
						}
					}else
					{
						msg.what =-1;
						msg.obj = resutl.getErrMsg().getExcType();
					}
						
					mHandler.sendMessage(msg);
			    }
		};
		t.start();
		// Shown just after the thread starts; the Handler cancels it on whatever reply arrives.
		UIHelper.showCustomWaitDialog(this,"任务转换中...",false,false);
		
	}
	//删除
	private void doDeleteOpera(){
		// Sends DeleteTask the same way: "1" maps to 5, any other string to 6, and a failure to
		// -1.
		Thread t = new Thread()
		{
			 public void run()
			    {
			    	Message msg = new Message();
			    	Map<String, String> param = new HashMap<String, String>(); 
					param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
					param.put("TaskNo",  infoNo);
					
		    		HttpTools  ht = new HttpTools(((InfoApplication)  	getApplication()),	"DeleteTask", param);
		    		HttpTools.Result resutl = ht.getResult(GetResultType.String);
		    		
					if(resutl.isIsSuccess())
					{
						if(resutl.getResultStr().equalsIgnoreCase("1"))
						{
							msg.what =5;
						}else
						{
							msg.what =6;
						}
					}else
					{
						msg.what =-1;
						msg.obj = resutl.getErrMsg().getExcType();
					}
						
					mHandler.sendMessage(msg);
			    }
		};
		t.start();
		UIHelper.showCustomWaitDialog(this,"任务删除中...",false,false);
		
	}
	
	



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a RESULT_OK from the decompose screen reloads; all other results are ignored.
		if(requestCode == 99 && resultCode ==RESULT_OK)
		{
			getDataByNet(infoNo);
		}
	}
	


	// 网络获取数据
		private void getDataByNet(final String infoNo) {
			// Runs two requests in order on one thread: GetTaskDetail, then GetTaskChild only if
			// the first succeeded. A later child failure overwrites the code with -1. For example,
			// detail ok but child failing gives -1, a toast and no header update. A null detail
			// dataset with the child request ok gives 0.
			Thread t = new Thread() {
				public void run() {
					Message msg = new Message();
					Map<String, String> param1 = new HashMap<String, String>();

					// 任务详情信息
						param1.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
						param1.put("TaskNo", infoNo); // 任务no
						HttpTools ht1 = new HttpTools(((InfoApplication) getApplication()) ,"GetTaskDetail", param1);
						Result result = ht1.getResult(GetResultType.DataSet);
						if (result.isIsSuccess()) {
							DataSet ds = result.getResultDs();
							if (ds != null) {
								msg.what = 1;
								// Fields are written here on the worker thread and read by
								// fillNativeData on the main thread after the message arrives.
								fillDatas(ds);
							}
							else {
								msg.what = 0;
							}

								// Runs whenever the detail call succeeded, even if its dataset was
								// null.
								Map<String, String> param2 = new HashMap<String, String>();
								param2.put("UserMark", ((InfoApplication) getApplication()).getUserMarkNo());
								param2.put("TaskNo", infoNo); // 任务no
								HttpTools ht2 = new HttpTools(((InfoApplication)getApplication()),"GetTaskChild",param2);
								HttpTools.Result result1 = ht2
										.getResult(GetResultType.DataSet);
								if (result1.isIsSuccess()) {
									datasets = result1.getResultDs();
									// If the child dataset is null, tasks keeps its earlier value,
									// which is null on the first load.
									fillTaskChild();
								} else {
									msg.what = -1;
									msg.obj = result1.getErrMsg().getExcType();
								}
						} else {
							msg.what = -1;
							msg.obj = result.getErrMsg().getExcType();
						}
	
					mHandler.sendMessage(msg);
				}
			};
			t.start();
			UIHelper.showCustomWaitDialog(TaskRegitDetailActivity.this, "数据加载中...",
					false, false);
		}
		
		//填充任务详细信息
		private void fillDatas(DataSet dataSet) {
			// Every row is visited and each assignment overwrites the last, so the final row's
			// values win; an empty dataset leaves the earlier values.
			for(dataSet.first();!dataSet.eof();dataSet.next())
			{
				tName =  dataSet.getFieldValue("TaskNm");
				tExp = dataSet.getFieldValue("TaskDetail");
				tManager = dataSet.getFieldValue("Custodian");
				tAffiliation = dataSet.getFieldValue("affiliation");
			}
		}

		//填充子任务列表
		private void fillTaskChild() {
			if (datasets != null) {
				// Rewinds the cursor first, because datasets is replaced on each load and walked
				// from the start.
				datasets.first();
				// A new list is built on each call, with one Task per row holding child number,
				// name, finish date and carrier.
				tasks = new ArrayList<Task>();
				for (; !datasets.eof(); datasets.next()) {
				   Task t = new Task();
				   t.setTaskNo(datasets.getFieldValue("TaskCNo"));
				   t.setTaskNm(datasets.getFieldValue("TaskCNm"));
				   t.setFinishDate(datasets.getFieldValue("FinishCDate"));
				   t.setCarrier(datasets.getFieldValue("Carrier"));
				   tasks.add(t);
				}
			}
		}	
		
		
		
	/**
	 * Each optional section is made visible and filled only when its value is neither "" nor
	 * "null"; otherwise its view keeps the visibility set by the layout.
	 */
	private void fillNativeData() {
		if(!tName.equals("") && !tName.equalsIgnoreCase("null"))
		{
			tNameTxt.setText(tName);
		}
		
		if(!tManager.equals("") && !tManager.equalsIgnoreCase("null"))
		{
			tManagerRel.setVisibility(View.VISIBLE);		
			final TextView conTxt = (TextView)tManagerRel.findViewById(R.id.task_detail_manager_txt);
			conTxt.setText(tManager);
			
		}
		
		if(!tFinishdate.equals("") && !tFinishdate.equalsIgnoreCase("null"))
		{
			tParticRel.setVisibility(View.VISIBLE);		
			final TextView datetxt = (TextView)tParticRel.findViewById(R.id.task_detail_partic_txt);
			datetxt.setText(tFinishdate);
		}
		
		if(!tAffiliation.equals("") && !tAffiliation.equalsIgnoreCase("null"))
		{
			tAffiliationRel.setVisibility(View.VISIBLE);		
			final TextView afftxt = (TextView)tAffiliationRel.findViewById(R.id.task_detail_affiliation_txt);
			afftxt.setText(tAffiliation);
		}
		
		
		if(!tExp.equals("") && !tExp.equalsIgnoreCase("null"))
		{
			tExpRel.setVisibility(View.VISIBLE);		
			final TextView exptxt = (TextView)tExpRel.findViewById(R.id.task_detail_exp_txt);
			exptxt.setText(tExp);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The row's tag is expected to be a Task; taps on views without one are ignored.
		Task task = (Task)view.getTag();
		if(task != null)
		{
			// Opens the read-only detail screen for the child, using the same two extras this
			// screen's onCreate reads.
			Intent intent = new Intent(this, TaskUnderTakeDetailActivity.class);
			intent.putExtra("InfoNo", task.getTaskNo());
			intent.putExtra("finishdate", task.getFinishDate());
			startActivity(intent);
		}
	}
	
	//更多操作选择
	private void showMoreSelView(View v,View footBar) {
		// Built once; all three entries send their clicks to onClick.
		if (pw == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.task_detail_pw, null);
			pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			taskToSchedule = (RelativeLayout)view.findViewById(R.id.task_convert_schedule);
			taskToSchedule.setOnClickListener(this);		
			
			deleteTask = (RelativeLayout)view.findViewById(R.id.task_delete);
			deleteTask.setOnClickListener(this);
			resolveTask= (RelativeLayout)view.findViewById(R.id.task_resolve);
			resolveTask.setOnClickListener(this);
			// The decompose entry is hidden, so its onClick branch is not reachable from this
			// menu.
			resolveTask.setVisibility(View.GONE);
		}
			
		// Closes the soft keyboard before the popup appears.
		if (getCurrentFocus() !=null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
		pw.setFocusable(true);
		pw.getContentView().setFocusable(true);
		pw.getContentView().setFocusableInTouchMode(true);
		pw.setOutsideTouchable(true);
		// Giving the popup a background lets touches outside it dismiss it on older platform
		// versions.
		pw.setBackgroundDrawable(new BitmapDrawable());
		// A 5dp left margin in pixels. With bottom gravity, a y offset of footBar's height puts
		// the popup's bottom edge just above the foot bar; a 48px bar lifts it 48px.
		int w = UIHelper.dip2px(this, 5) ;
		pw.showAtLocation(v,Gravity.LEFT|Gravity.BOTTOM ,w, footBar.getHeight()); //设置PopupWindow显示的位置
		
		
	}
	
	
	
}
