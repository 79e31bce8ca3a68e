/*
 * Renders call log entries as rows: each PhoneLog's date is shown as it is, and its number and log
 * type are turned into a label and an icon. mPhone is fixed at construction and compared with each
 * entry's number to choose between the two number labels.
 */
package com.daldedex.oa.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldedex.oa.crm.bean.PhoneLog;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话日志列表Adapter
 * 
 *
 */
public class CrmLog4PAdapter extends BaseAdapter {
	public List<PhoneLog> datas;
	LayoutInflater inflater = null;
	/**
	 * An entry whose number equals this value gets the "手机" label, and every other entry gets
	 * "电话".
	 */
	private String mPhone = null;

	// 构造函数
	public CrmLog4PAdapter(Context context, List<PhoneLog> pAllData, String pPhone) {
		inflater = LayoutInflater.from(context);
		datas = pAllData == null ? new ArrayList<PhoneLog>() : pAllData;
		mPhone = pPhone;
	}

	// 重新设定数据
	public void setNewDatas(List<PhoneLog> pAllData) {
		if (pAllData == null) {
			datas.clear();
		} else {
			this.datas = pAllData;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = inflater.inflate(R.layout.crm_log_4p_list_item, null);

		TextView phoneText = (TextView) view.findViewById(R.id.crm_log_number);

		TextView dataText = (TextView) view.findViewById(R.id.crm_log_type);

		ImageView typeIcon = (ImageView) view.findViewById(R.id.log_type_icon);

		PhoneLog ce = datas.get(position);

		dataText.setText(ce.getDate());
		
		String phoneTxt;
		
		if (ce.getPhoneNumber().equals(mPhone)) {
			phoneTxt = "手机";
		} else {
			phoneTxt = "电话";
		}
		
		// Type "1" shows the incoming icon with label+"  来电", type "2" the outgoing icon with "拨打
		// "+label, and any other value the missed icon; for example, an entry of type "3" matching
		// mPhone shows "手机  未接".
		if (ce.getLogType().equals("1")) {
			typeIcon.setImageResource(R.drawable.crm_log_come);
			phoneText.setText(phoneTxt + "  来电");
		} else if (ce.getLogType().equals("2")) {
			typeIcon.setImageResource(R.drawable.crm_log_out);
			phoneText.setText("拨打" + "  " + phoneTxt);
		} else {
			typeIcon.setImageResource(R.drawable.crm_log_miss);
			phoneText.setText(phoneTxt + "  未接");
		}
		view.setTag(ce);
		return view;
	}

}
