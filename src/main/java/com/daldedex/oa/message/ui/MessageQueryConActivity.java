/*
 * Lets the user edit message search criteria and returns them to the caller as a MessageQueryBean
 * under the extra "MessageQueryBean". Criteria come from the bean the caller passed in, or default
 * to a 15-day range ending today. The person fields are filled by a picker activity started for
 * result, and the dates by a wheel popup that writes through setDate. Those chosen values are kept
 * in string fields. On OK they are copied into the bean with the typed text and number, and the
 * activity finishes with RESULT_OK. Cancel finishes without setting a result.
 */
package com.daldedex.oa.message.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.adapter.NumericWheelAdapter;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.WheelView;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.MessageQueryBean;
import com.valbenor.oa.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息查询条件界面
 */
public class MessageQueryConActivity  extends Activity implements View.OnClickListener{
	private Context ctx;
	private InfoApplication ia;
	
	private EditText GetSendManET,DateStartET,DateEndET,InfoTextET,InfoNoET;
	private RelativeLayout OKbtn,CancelBtn;
	
	/**
	 * These hold the chosen person numbers and names and the two dates. On OK the bean takes its
	 * person and date values from these fields, not from the edit texts.
	 */
	private String SelectManNo = "",SelectManNm = "",StartDate = "",EndDate = "";
	private PopupWindow pw4D;	
	private Handler mHandler= null;
	/**
	 * This is the request code that SelectMan passes to startActivityForResult, and
	 * onActivityResult checks it.
	 */
	private final int SELECTMAN_MSG = 10;
	private MessageQueryBean QueryBean = null;
	
	/**点击监听*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_query_con_ok_btn://确认完成
				//查询条件赋值
				QueryBean.SetGetSendManNo(SelectManNo);
				QueryBean.SetGetSendManNm(SelectManNm);
				QueryBean.SetStartDate(StartDate.toString());
				QueryBean.SetEndDate(EndDate.toString());
				QueryBean.SetInfoText(InfoTextET.getText().toString());
				QueryBean.SetInfoNo(InfoNoET.getText().toString());
				
				Intent intent = new Intent();				
				intent.putExtra("MessageQueryBean", QueryBean);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.msg_query_con_return_btn://取消返回
				finish();
				break;
			case R.id.msg_query_con_man_edt://收发人物-选择
				SelectMan();
				break;
			case R.id.msg_query_con_man_imgbtn://选择收发人物
				SelectMan();
				break;
			case R.id.msg_query_con_date_s_et://开始时间
				showDataSwitch(v);
				break;
			case R.id.msg_query_con_date_e_et://结束时间
				showDataSwitch(v);
				break;	
			default:
				break;
		}			
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_query_condition);
		ctx = this;
		// This is null when the caller passed no bean, and iniView then builds a default one.
		QueryBean = (MessageQueryBean) getIntent()
				.getSerializableExtra("MessageQueryBean");
		// iniView looks up views, so it has to run after setContentView.
		iniView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the picker is accepted. Removing the brackets turns an EmpNos
		// value such as "[12, 34]" into "12, 34".
		if (requestCode == SELECTMAN_MSG && resultCode == 1) {
			if (data != null) {
				SelectManNo = data.getStringExtra("EmpNos");
				SelectManNo = SelectManNo.replace("[", "");
				SelectManNo = SelectManNo.replace("]", "");
				SelectManNm = data.getStringExtra("EmpNms");
				GetSendManET.setText(SelectManNm);
			}
		}
	}
	
	/**初始化*/
	private void iniView()
	{
		// The application object supplies the user mark number that SelectMan sends to the picker.
		ia = (InfoApplication) getApplication();		
		GetSendManET = (EditText)findViewById( R.id.msg_query_con_man_edt );
		GetSendManET.setOnClickListener(this);
		DateStartET = (EditText)findViewById( R.id.msg_query_con_date_s_et );
		DateStartET.setOnClickListener(this);
		DateEndET = (EditText)findViewById( R.id.msg_query_con_date_e_et );
		DateEndET.setOnClickListener(this);
		InfoTextET = (EditText)findViewById( R.id.msg_query_con_text_edt );
		InfoNoET = (EditText)findViewById( R.id.msg_query_con_infono_edt );
		OKbtn = (RelativeLayout)findViewById( R.id.msg_query_con_ok_btn );
		OKbtn.setOnClickListener(this);
		CancelBtn = (RelativeLayout)findViewById( R.id.msg_query_con_return_btn );
		CancelBtn.setOnClickListener(this);
		// When editing existing criteria, the stored fields are filled from the bean, so pressing
		// OK without changes sends the same person and dates back.
		if (QueryBean != null) {//赋值
			SelectManNo = QueryBean.GetGetSendManNo();
			SelectManNm = QueryBean.GetGetSendManNm();
			GetSendManET.setText(QueryBean.GetGetSendManNm());
			StartDate = QueryBean.GetStartDate();
			EndDate = QueryBean.GetEndDate();
			DateStartET.setText(StartDate);
			DateEndET.setText(EndDate);
			InfoTextET.setText(QueryBean.GetInfoText());
			InfoNoET.setText(QueryBean.GetInfoNo());
		}else {//默认赋值15天
			// The end date is today and the start is 15 calendar days earlier, both formatted
			// yyyy-MM-dd. Calendar.add rolls back across month and year boundaries. The new bean
			// gets the dates at once.
			QueryBean = new MessageQueryBean();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
			Calendar curDate = Calendar.getInstance(); 
			EndDate = formatter.format(curDate.getTime());//当前日期
			curDate.add(Calendar.DATE,-15);
			StartDate = formatter.format(curDate.getTime());//15天之前日期
			QueryBean.SetStartDate(StartDate.toString());//开始时间 (查询条件)
			QueryBean.SetEndDate(EndDate.toString());//结束时间 (查询条件)
			
			DateStartET.setText(StartDate);
			DateEndET.setText(EndDate);
		}
		
		
		//中间层消息处理
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//关闭进度条对话框
				UIHelper.cancelCustomWaitDialog();
				switch (msg.what) {
					case -1:// 信息返回失败
						UIHelper.showConnetionErrorTost(ctx, (ExceptionType)msg.obj);
						break;
		
					default:
						break;
				}
			}
		};
		
	}
	
	
	
	/**调用PopupWindow控件*/
	private void showDataSwitch(final View tagView) {
		/**年月日滚轮*/
		NumericWheelAdapter year_adapter = null;
		NumericWheelAdapter month_adapter = null;
		NumericWheelAdapter day_adapter = null;
		View view;
		// The popup is inflated once and reused. Each call rebinds the buttons and adapters on the
		// same view, so the buttons act on the field that opened it this time.
		if (pw4D == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			view = layoutInflater.inflate(R.layout.choose_date, null);
			pw4D = new PopupWindow(view, -1, -2);
		} else {
			view = pw4D.getContentView();
		}
		Date date = null;
		if (tagView.equals("")) {
			date = new Date();
		} else {
			if (tagView.getId() == R.id.msg_query_con_date_s_et) {
				// A stored value of "null", in any letter case, is treated as having no date, and
				// an empty string is parsed instead.
				if (!StartDate.equalsIgnoreCase("null")) {
					date = StringUtils
							.formatString2YMD(StartDate.toString());
				}else {
					date = StringUtils.formatString2YMD("");
				}
			}  else if (tagView.getId() == R.id.msg_query_con_date_e_et) {
				if (!EndDate.equalsIgnoreCase("null")) {
					date = StringUtils
							.formatString2YMD(EndDate.toString());
				}else {
					date = StringUtils.formatString2YMD("");
				}
			}
		}
		WheelView year = (WheelView) view.findViewById(R.id.year);
		year.setLabel("年");
		// The year wheel runs from 2014 to 2100, so a year's wheel index is the year minus 2014.
		// The day wheel always offers 1 to 31, whatever the month.
		year_adapter = new NumericWheelAdapter(2014, 2100);
		WheelView month = (WheelView) view.findViewById(R.id.month);
		month.setLabel("月");
		month_adapter = new NumericWheelAdapter(1, 12);
		WheelView day = (WheelView) view.findViewById(R.id.day);
		day.setLabel("日");
		day_adapter = new NumericWheelAdapter(1, 31);
		final NumericWheelAdapter year_adapter_fina = year_adapter;
		final NumericWheelAdapter month_adapter_fina = month_adapter;
		final NumericWheelAdapter day_adapter_fina = day_adapter;
		LinearLayout ok = (LinearLayout) view.findViewById(R.id.cdate_sure);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				String year = year_adapter_fina.getValues();
				String month = month_adapter_fina.getValues();
				String day = day_adapter_fina.getValues();
				// Single-digit wheel values are zero-padded, so month 3 and day 7 become "03" and
				// "07". This keeps the yyyy-MM-dd form used for the defaults.
				if (month.length() != 2) {
					month = "0" + month;
				}
				if (day.length() != 2) {
					day = "0" + day;
				}
				setDate(tagView, year + "-" + month + "-" + day);
				pw4D.dismiss();
			}
		});
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cdate_cencal);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				pw4D.dismiss();
			}
		});
		LinearLayout clear = (LinearLayout) view.findViewById(R.id.cdate_clear);
		clear.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Clearing stores an empty string as the date and empties the field.
				setDate(tagView, "");
				pw4D.dismiss();
			}
		});
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		
		// Calendar.MONTH is zero-based, so it is already the index on the 1 to 12 wheel. The year
		// and day need offsets: year 2016 gives index 2, June gives 5, and day 9 gives 8.
		int curMonth = c.get(Calendar.MONTH);
		int curYear = c.get(Calendar.YEAR) - 2014;
		int curDay = c.get(Calendar.DAY_OF_MONTH)-1;
		year.setAdapter(year_adapter);
		year.setCurrentItem(curYear);
		month.setAdapter(month_adapter);
		month.setCurrentItem(curMonth);
		day.setAdapter(day_adapter);
		day.setCurrentItem(curDay);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		pw4D.setOutsideTouchable(true);
		// Together with setOutsideTouchable, the background drawable lets a tap outside the popup
		// dismiss it.
		pw4D.setBackgroundDrawable(new BitmapDrawable());
		pw4D.showAsDropDown(tagView, 0, 0);
	}
	
	/** The start or end date that 确定 sends, and its field, as picked or cleared. */
	private void setDate(View tagView, String data) {
		// Only the two date fields change a stored value, but the view is cast to EditText and its
		// text set in any case.
		if (tagView.getId() == R.id.msg_query_con_date_s_et) {
			StartDate = data;
		} else if (tagView.getId() == R.id.msg_query_con_date_e_et) {
			EndDate = data;
		}
		((EditText) tagView).setText(data);
	}

	/**收发人选择*/
	private void SelectMan()
	{
		//创建等待框
		UIHelper.showCustomWaitDialog(this, "正在加载联系人...", false, false);
		//加载通讯录
		Intent  intentEx = new Intent(this, InfoSelect_Man.class);//跳转 
		
		// The picker receives the user mark, the numbers selected so far, an empty recent-sender
		// list and IsNew false. Its answer comes back through onActivityResult under
		// SELECTMAN_MSG.
		intentEx.putExtra("UserMark", ia.getUserMarkNo());
		intentEx.putExtra("OldSelect", SelectManNo);//已选择的人员
		intentEx.putExtra("NearManNos", "");//近期发送人
		intentEx.putExtra("IsNew", false);//是否是新建人物打包
		startActivityForResult(intentEx,SELECTMAN_MSG);
	}

	
}
