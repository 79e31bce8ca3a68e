/*
 * Shows one row per phone number, each with call and SMS buttons. The number is read from the
 * map's "value" entry. A click on either button starts the device's dialler or messaging screen
 * for that number through the context given to the constructor. The SMS button is hidden for
 * numbers that do not look like mobile numbers.
 */
package com.daldedex.oa.linkman.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkmanOperateAdapter extends BaseAdapter {

	LayoutInflater inflater = null;
	private List<Map<String, String>> datas;
	private Context cont = null;

	public LinkmanOperateAdapter(Context context,List<Map<String, String>> allData) {
		this.cont = context;
		inflater = LayoutInflater.from(context);
		datas = (allData == null) ? new ArrayList<Map<String, String>>() : allData;
	}

	public void setNewDatas(List<Map<String, String>> allData) {
		if (allData == null) {
			datas.clear();
		} else {
			datas = allData;
		}
		this.notifyDataSetChanged();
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
		// A new row is inflated on every call, so there is no stale state from reused rows to
		// reset.
		View view = inflater.inflate(R.layout.linkman_emp_op_list_item, null);

		final Map<String, String> phone = datas.get(position);
		String phonestr = phone.get("value");

		TextView telphone = (TextView) view.findViewById(R.id.linkman_op_phone);
		telphone.setText(phonestr);
		// The whole map is stored as the row's tag for any item-click handler that needs the
		// entry.
		view.setTag(phone);

		RelativeLayout smsbtn = (RelativeLayout) view.findViewById(R.id.linkman_op_sms);
		smsbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the number from the map when the button is clicked, which is the same
				// value shown on the row.
				doOpenSendSmsView(phone.get("value"));
			}
		});
		// Hides SMS for numbers shorter than 11 characters or starting with "0": a 7-character
		// number or "0" followed by ten digits loses the button, while 11 characters starting with
		// another digit keep it. An empty string stops at the length test before substring runs.
		if (phonestr.length() < 11 || (phonestr.substring(0, 1).equals("0"))) {
			smsbtn.setVisibility(View.GONE);
		}
		RelativeLayout callbtn = (RelativeLayout) view.findViewById(R.id.linkman_op_call);
		callbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doOpenCallView(phone.get("value"));
			}
		});
		return view;
	}

	/** 打开拨号页面 */
	private void doOpenCallView(String phone) {
		// An empty number starts nothing. ACTION_CALL places the call without a confirmation
		// screen, so the app needs the call-phone permission.
		if (!phone.equals("")) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phone));
			cont.startActivity(intent);
		}
	}

	/** 打开发送短信页面 */
	private void doOpenSendSmsView(String phone) {
		if (!phone.equals("")) {
			// The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the number,
			// and the extra sets an empty message body.
			Uri uri = Uri.parse("smsto:" + phone);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", "");
			cont.startActivity(it);
		}
	}
}
