/*
 * Shows the call history for one contact: the Intent supplies the name, office number and cell
 * number, the call log is queried for calls to either number, newest first, and each row becomes a
 * PhoneLog for the adapter. The adapter also receives the cell number, and the title's "XXX"
 * placeholder is replaced with the name.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.crm.adapter.CrmLog4PAdapter;
import com.daldedex.oa.crm.bean.PhoneLog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 通话记录界面
 */
public class CrmLog4PActivity extends Activity implements View.OnClickListener {
    private TextView title;
    private RelativeLayout closeBtn;
    private ListView logLv;
    private List<PhoneLog> list;
    private String phone;
    private String cellPhone;
    private CrmLog4PAdapter clp=null;
    
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.crm_close_rel:
			finish();
			break;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_log_for_phone);
		// iniView must run first because iniNativeData writes to `title` and sets the adapter on
		// `logLv`.
		iniView();
		iniNativeData();
	}
	private void iniView(){
		title=(TextView)findViewById(R.id.log_for_phone_title_text);
		closeBtn=(RelativeLayout)findViewById(R.id.crm_close_rel);
		closeBtn.setOnClickListener(this);
		logLv=(ListView)findViewById(R.id.crm_phone_log_list_view);
	}
	private void iniNativeData(){
		Intent i=getIntent();
		String userName=i.getStringExtra("Name");
		phone=i.getStringExtra("Phone");
		cellPhone=i.getStringExtra("CellPhone");
		// Needs a "Name" extra: String.replace throws NullPointerException when the replacement is
		// null.
		title.setText(title.getText().toString().replace("XXX", userName));
		list=new ArrayList<PhoneLog>();
		// The log is read before the adapter is built, so the adapter starts with the full list.
		getCallLog();
		clp=new CrmLog4PAdapter(this, list,cellPhone);
		logLv.setAdapter(clp);
	}
	private void getCallLog(){
		// Clearing first means a repeated call replaces the entries instead of duplicating them.
		list.clear();
		// Calls to either the cell or the office number are matched exactly, newest first. A null
		// number is replaced by the other number, or by the text "null" when both are missing, so
		// it adds no extra match.
		Cursor cursor=getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
				"number=? or number=? ",new String[]{cellPhone!=null?cellPhone:String.valueOf(phone),
						phone!=null?phone:String.valueOf(cellPhone)}, " date desc ");
		// With no matching calls the cursor is empty and the list stays empty.
		if(cursor.moveToFirst()){
			do{
				int numberIndex=cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int typeIndex=cursor.getColumnIndex(CallLog.Calls.TYPE);
				int dateIndex=cursor.getColumnIndex(CallLog.Calls.DATE);
				String phoneNumber=cursor.getString(numberIndex);
				String type=cursor.getString(typeIndex);
				String date=cursor.getString(dateIndex);
				PhoneLog pl=new PhoneLog();
				// Appending "" turns a null type into the text "null" rather than storing null.
				pl.setLogType(type+"");
				pl.setPhoneNumber(phoneNumber);
				pl.setDate(date);
				list.add(pl);
			}while(cursor.moveToNext());
		}
	}
}
