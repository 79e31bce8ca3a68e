/*
 * Shows the SMS conversation with one contact, whose name and cell number come from the starting
 * Intent. It looks up the thread id of a stored SMS whose address equals the cell number, then
 * loads every message of that thread from the SMS content provider, oldest first, into MsgLog
 * items for the adapter. The title's "XXX" placeholder is replaced with the contact's name.
 */
package com.daldedex.oa.crm.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.crm.adapter.CrmLog4MAdapter;
import com.daldedex.oa.crm.bean.MsgLog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 短信记录界面
 */
public class CrmLog4MActivity extends Activity implements View.OnClickListener {
    private TextView title;
    private RelativeLayout closeBtn;
    private ListView logLv;
    private List<MsgLog> list;
    private CrmLog4MAdapter clm=null;
    private  String cellPhone;
    public static final String CONTENT_URI_SMS="content://sms";
    
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.crm_close_rel:
			finish();
			break;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crm_log_for_message);
		// iniView must run first because iniNativeData writes to `title` and sets the adapter on
		// `logLv`.
		iniView();
		iniNativeData();
	}
	private void iniView(){
		title=(TextView)findViewById(R.id.log_for_msg_title_text);
		closeBtn=(RelativeLayout)findViewById(R.id.crm_close_rel);
		closeBtn.setOnClickListener(this);
		logLv=(ListView)findViewById(R.id.crm_message_log_list_view);
	}
	private void iniNativeData(){
		Intent i=getIntent();
		String userName=i.getStringExtra("Name");
		String phone=i.getStringExtra("Phone");
		cellPhone=i.getStringExtra("CellPhone");
		// Needs a "Name" extra: String.replace throws NullPointerException when the replacement is
		// null.
		title.setText(title.getText().toString().replace("XXX", userName));
		list=new ArrayList<MsgLog>();
		// The list is filled before the adapter is built, so the adapter starts with every message
		// already loaded.
		getMsgList();
		clm=new CrmLog4MAdapter(this, list);
		logLv.setAdapter(clm);
	}
	// Returns the SMS thread id for cellPhone, or "-1" if there is none
	private String getThreadsID(){  
		String threadsID = "-1";  
		if(cellPhone==null){
			return threadsID;
		}
		// Address must equal cellPhone exactly, so the same number stored in another format finds
		// no thread and leaves "-1".
		Cursor cursor = this.getContentResolver().query(Uri.parse(CONTENT_URI_SMS), null, "address = ?", new String[]{cellPhone}, null); 
		// Only the first matching row is read; every message in one conversation shares its thread
		// id.
		if(!cursor.moveToFirst()){  
			return threadsID;  
		}  
		int threadsIDColumn = cursor.getColumnIndex("thread_id");  
		threadsID = cursor.getString(threadsIDColumn);  
		return threadsID;  
	}
	private void getMsgList(){  

		String threadsID = getThreadsID();  
		// "-1" is the sentinel getThreadsID returns when no thread was found, leaving the list
		// empty.
		if(!threadsID.equals("-1")){
			// The thread id is joined straight into the selection text; results come back by date
			// ascending, so the oldest message is first.
			Cursor cursor=getContentResolver().query(Uri.parse(CONTENT_URI_SMS), null, "thread_id  = " + threadsID, null, "date asc");
			if(cursor.moveToFirst()){
				do{
					int dateColumn = cursor.getColumnIndex("date");
					int addressColumn = cursor.getColumnIndex("address");
					int personColumn = cursor.getColumnIndex("person");
					int bodyColumn = cursor.getColumnIndex("body");
					int typeColumn = cursor.getColumnIndex("type");
					// Every column, including date and type, is read as a string and stored
					// unchanged in MsgLog.
					String date = cursor.getString(dateColumn);
					String address = cursor.getString(addressColumn);
					String person = cursor.getString(personColumn);
					String body = cursor.getString(bodyColumn);
					String type = cursor.getString(typeColumn);
					MsgLog ml=new MsgLog();
					ml.setAddress(address);
					ml.setDate(date);
					ml.setPerson(person);
					ml.setBody(body);
					ml.setType(type);
					list.add(ml);
				}while(cursor.moveToNext());
			}
		}

	}
}
