/*
 * Lets the user enter bills for one subject. It reads the Subject, an optional row list and an
 * optional detail map from the intent. It then loads the subject's bill types from
 * "TCA004_BillType" on a worker thread and, if no rows were passed in, builds them from the
 * result. MyExpenseHandler then creates the adapter. Tapping a row opens a detail editor under
 * ADD_EXPENSE, and the edited details replace that type's entry in mdetaillist and update the
 * row's count and money. OK posts the rows and details with the chosen date to "NewTCA035", and a
 * non-"0" reply finishes with RESULT_OK. The worker threads and the UI thread share mlist and
 * mdetaillist.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.expense.adapter.ExpenseDeatilAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.utils.ExpenseUtils;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillPoolDetailActivity extends Activity implements View.OnClickListener{
	
	private ListView mlvList;
	private MyExpenseHandler mHandler;
	private List<ExpenseDetail> mlist;
	private RelativeLayout mrelReturn;
	private RelativeLayout mrelOk;
	private RelativeLayout mrelAddBill;
	private TextView mtvTitle;
	private TextView mtvCount;
	private TextView mtvDate;
	private ExpenseDetail mselectItem;
	/**
	 * Set to false in iniView when a list arrives through the intent; iniData only overwrites
	 * mlist while it is true.
	 */
	private boolean startAdd=true;//true:未传入列表，按服务端数据填充

	private Subject mSubject;
	private Map<String,List<ExpenseDetail>> mdetaillist;
	private ExpenseDeatilAdapter mAdapter;
	private PublicImpl impl;
	
	private final int OPEN_ADD_BILL=2;
	/**
	 * Computed once per instance in yyyy-MM-dd, the same format the date picker writes back.
	 */
	final String curdate=StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd");
	private final static int REFRESH_LIST=1;
	/**
	 * Used both as the request code for the detail editor and as Message.what for a successful
	 * submit.
	 */
	private final static int ADD_EXPENSE=2;
	private final static int MESSAGE_ERROR =-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expense_bill_pool_detail_activity);
		mHandler=new MyExpenseHandler(this);
		iniView();
	}

	/**
	 * 初始化视图
	 */
	private void iniView() {
		//获取上个页面传来的数据
		Intent intent=getIntent();
		// Subject must be present: its name fills the title and its number goes into both service
		// calls.
		mSubject=(Subject) intent.getSerializableExtra("Subject");
		mlist=(List<ExpenseDetail>) intent.getSerializableExtra("List");		
		mdetaillist=(HashMap<String, List<ExpenseDetail>>) intent.getSerializableExtra("detaillist");
		
		mtvTitle=(TextView) findViewById(R.id.expense_tv_subject1);
		mtvTitle.setText("报销科目："+mSubject.subjectName);
		
		//日期默认赋值为当前日期，可更改
		mtvDate=(TextView) findViewById(R.id.expense_tv_date);
		mtvDate.setText(curdate);
		mtvDate.setOnClickListener(this);
		
		//创建impl
		mtvCount=(TextView) findViewById(R.id.expense_bill_sigma_ammount);
		// Handed to the adapter when it is created. When invoked, it shows the adapter's cal total
		// prefixed with "￥".
		impl=new PublicImpl() {
			@Override
			public void publicMethod() {
				if(mAdapter!=null){
					//重新计算总数
					mtvCount.setText("￥"+mAdapter.cal);
				}
			}
		};
		
		mlvList=(ListView) findViewById(R.id.expense_list);
		mrelReturn=(RelativeLayout) findViewById(R.id.expense_return_rel);
		mrelReturn.setOnClickListener(this);
		mrelOk=(RelativeLayout) findViewById(R.id.expense_ok_rel);
		mrelOk.setOnClickListener(this);
		mrelAddBill=(RelativeLayout) findViewById(R.id.expense_bill_add_detail);
		mrelAddBill.setOnClickListener(this);
		
		mlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中项,打开明细页
				ExpenseDetail e=(ExpenseDetail)view.getTag(R.id.data_object);
				mselectItem=e;
				// 打开明细界面
				List<ExpenseDetail> elist=mdetaillist.get(e.billTypeNo);
				// elist is null when this type has no details yet. The returned list is stored
				// right away, and edited details arrive later in onActivityResult.
				elist=ExpenseUtils.openExpenseDetailActivity(BillPoolDetailActivity.this, elist, e, ADD_EXPENSE);
				//将返回结果放进mdetaillist中
				mdetaillist.put(e.billTypeNo,elist);
			}
		});
		
		if(mlist!=null)startAdd=false;
		
		// Guarantees a map for the item click, doAdd and onActivityResult, which all use it
		// without a null check.
		if(mdetaillist==null)mdetaillist=new HashMap<String,List<ExpenseDetail>>();
		//读取报销类型信息
		iniData();
	}
	
	/**
	 * 初始化数据
	 */
	private void iniData(){
		Thread t=new Thread(){
			public void run() {
				Message msg=new Message();
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("SubjectNo", mSubject.subjectNo);
				HttpTools ht=new HttpTools((InfoApplication)getApplication(), "TCA004_BillType",param);
				HttpTools.Result result=ht.getResult(HttpTools.GetResultType.DataSet);
				if (result.isIsSuccess()) {
					DataSet dataSet=result.getResultDs();
					// When rows were passed in, the fetched data set is dropped, but REFRESH_LIST
					// is still sent so the adapter is built over the passed list.
					if(startAdd)//进入的时候没传值进来
					mlist=fillData(dataSet);
					msg.what=REFRESH_LIST;
				} else {
					msg.what=MESSAGE_ERROR ;
					msg.obj=result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
	}
	
	/**
	 * 将数据集填充为ExpenseDetail
	 * @param dataSet 数据集
	 */
	protected List<ExpenseDetail> fillData(DataSet dataSet) {
		List<ExpenseDetail> result=new ArrayList<ExpenseDetail>();
		if(dataSet!=null){
			dataSet.first();
			int i=0;
			while (!dataSet.eof()) {
				ExpenseDetail e=new ExpenseDetail();
				e.position=(i++);
				e.billTypeNo=dataSet.getFieldValue("BillTypeNo");
				e.billTypeName=dataSet.getFieldValue("BillTypeName");
				result.add(e);
				dataSet.next();
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.expense_return_rel:
			//返回
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.expense_ok_rel:
			doAdd();
			break;
		case R.id.expense_tv_date:
			//设定日期
			showDateSwitch(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 新增动作
	 */
	private void doAdd(){
		Thread t=new Thread(){
			public void run() {
				Map<String, String> param=new HashMap<String, String>();
				param.put("UserMark", ((InfoApplication)getApplication()).getUserMarkNo());
				param.put("SubjectNo", mSubject.subjectNo);
				// The date text is sent as shown, so after Clear it is an empty string.
				param.put("pDt", mtvDate.getText().toString());
				//报销项
				String detail="";
				// Only rows that pass isNotZero for both count and money are sent, each as
				// "type|count|money| " joined by ';'. For example, two rows give "T1|2|30.00|
				// ;T2|1|5.00| ".
				if(mlist!=null)for (ExpenseDetail e:mlist) {
					if(StringUtils.isNotZero(e.billCount)&&StringUtils.isNotZero(e.billMoney)){
						String temp=e.billTypeNo+"|"+e.billCount+"|"+e.billMoney+"| ";
						if(detail.equalsIgnoreCase("")){
							detail=temp;
						}else{
							detail=detail+";"+temp;
						}
					}
				}
				param.put("BillList", detail);
				//明细
				String detaillist="";
				for (String no : mdetaillist.keySet()) {
					List<ExpenseDetail> list=mdetaillist.get(no);
					if(list!=null){
						//解析类型明细
						for (ExpenseDetail e : list) {
							if(StringUtils.isNotZero(e.billCount)&&StringUtils.isNotZero(e.billPrice)){
								//重新计算Money
								e.billMoney=(Double.parseDouble(e.billPrice)*Integer.parseInt(e.billCount))+"";
								String temp=no+"|"+e.billCount+"|"+e.billMoney+"|"+e.billMemo;
								if(detaillist.equalsIgnoreCase("")){
									detaillist=temp;
								}else{
									detaillist=detaillist+";"+temp;
								}
							}
						}
					}
				}
				param.put("BillDetail", detaillist);
				Message msg=new Message();
				HttpTools ht=new HttpTools((InfoApplication)getApplication(), "NewTCA035",param);
				HttpTools.Result result=ht.getResult(HttpTools.GetResultType.String);
				if(result.isIsSuccess()){
					msg.what=ADD_EXPENSE;
					msg.obj=result.getResultStr();
				}else{
					msg.what=MESSAGE_ERROR ;
					msg.obj=result.getErrMsg().getExcType();
				}
				mHandler.sendMessage(msg);
			};
		};
		t.start();
		UIHelper.showCustomWaitDialog(this, "正在新增...", true, false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_EXPENSE :
			// 修改id字段对应数值
			if(-1==resultCode){//确定返回值
				//读回list，保存到类型对应的hashmap中
				List<ExpenseDetail> elist=(List<ExpenseDetail>) data.getSerializableExtra("result");
				double cal=0;
				int count=0;
				//保存
				mdetaillist.put(mselectItem.billTypeNo,elist);
				//重算：金额、个数。重新计算 支出项中的“支出数”和“金额”，刷进list里，在刷进adapter里，刷新面板
				for (ExpenseDetail e : elist) {
					// Only entries with both count and price non-empty count. For example, counts
					// 2 and 1 with prices 10 and 5.5 give count 3 and cal 25.5, shown as "3" and
					// "25.50".
					if(e.billCount!=null&&!"".equals(e.billCount)&&e.billPrice!=null&&!"".equals(e.billPrice)){
						cal+=(Integer.parseInt(e.billCount)*Double.parseDouble(e.billPrice));
						count+=Integer.parseInt(e.billCount);
					}
				}
				// The summary row is updated even for a zero total, so clearing all details resets
				// its count and money.
				mlist.get(mselectItem.position).billCount=count+"";
				// Locale.US keeps a dot as the decimal separator whatever the device locale.
				mlist.get(mselectItem.position).billMoney=String.format(Locale.US, "%.2f", cal);
				mAdapter.setNewDatas(mlist);//更新数据
				// Recomputes the overall total after the row data is replaced.
				mAdapter.calMoney();//更新总数
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Holds the activity weakly so a pending message does not keep a finished activity alive; mctx
	 * can be null after that and the message is then ignored.
	 */
	static class MyExpenseHandler extends Handler{
		WeakReference<BillPoolDetailActivity> mActivity;
		
		public MyExpenseHandler(BillPoolDetailActivity aActivity) {
			mActivity=new WeakReference<BillPoolDetailActivity>(aActivity);
		}
		
		public void handleMessage(Message msg) {
			BillPoolDetailActivity mctx=mActivity.get();
			// The wait dialog is cancelled before the null check, so it closes even when the
			// activity is gone.
			UIHelper.cancelCustomWaitDialog();
			if(mctx==null)return;
			switch (msg.what) {
			case MESSAGE_ERROR :
				UIHelper.showConnetionErrorTost(mctx,(ExceptionType)msg.obj);
				break;
			case REFRESH_LIST :
				// The adapter is created only once; later REFRESH_LIST messages leave the list as
				// it is.
				if(mctx.mAdapter==null){
					mctx.mAdapter=new ExpenseDeatilAdapter(mctx.mlist, mctx,mctx.impl);
					mctx.mlvList.setAdapter(mctx.mAdapter);
				}
				break;
			case ADD_EXPENSE :
				// The service reply "0" means failure; any other string counts as success.
				if (msg.obj.toString().equals("0")) {
					UIHelper.showCustomTost(mctx, 3, "新增失败！", 1);
				}else {
					UIHelper.showCustomTost(mctx, 1, "新增成功！", 1);
					mctx.setResult(RESULT_OK);
					mctx.finish();
				}
				break;
			default:
				break;
			}
		}
	}
	
	private PopupWindow pwDate;
	private NumericWheelAdapter year_adapter;
	private NumericWheelAdapter month_adapter;
	private NumericWheelAdapter day_adapter;
	@SuppressLint("InflateParams")
	private void showDateSwitch(View tagView) {
		View view = null;
		if (pwDate == null) {
		
			//下拉框
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.choose_date, null);
			
			pwDate = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			view = pwDate.getContentView();
		}
		Date date = new Date();
		// Empty text, such as after Clear, falls back to today.
		if (!((TextView) tagView).getText().toString().equals(""))
			date = StringUtils.formatString2YMD((((TextView) tagView).getText().toString()));
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setVisibleItems(5);
		year.setLabel("年");
		// Years 2014–2100, so a year's wheel index is year − 2014.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setVisibleItems(5);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setVisibleItems(5);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);
		LinearLayout sure = (LinearLayout) view.findViewById(R.id.cdate_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击确定
				String y = year_adapter.getValues();
				String m = month_adapter.getValues();
				String d = day_adapter.getValues();
				// Pads single digits so the text matches yyyy-MM-dd, e.g. "3" becomes "03".
				m = m.length() != 2 ? "0" + m : m;
				d = d.length() != 2 ? "0" + d : d;
				String data = y + "-" + m + "-" + d;
				((TextView) tagView).setText(data);
				pwDate.dismiss();
			}
		});
		LinearLayout cencal = (LinearLayout) view.findViewById(R.id.cdate_cencal);
		cencal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击取消
				pwDate.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击清空
				((TextView) tagView).setText("");
				pwDate.dismiss();
			}
		});

		// Converts the date into wheel indexes. For 2016-03-09 these are year 2, month 2
		// (Calendar.MONTH counts from 0) and day 8.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH) - 1;
		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);

		pwDate.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pwDate.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup can dismiss it.
		pwDate.setBackgroundDrawable(new BitmapDrawable());
		pwDate.showAsDropDown(tagView, 0, 0);
	}
}
