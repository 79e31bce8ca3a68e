/*
 * Offers an app update described by a map of strings and starts the download when asked. initEvent
 * fills the version, size, date and remark texts from the keys VersionName, Size, UpdateDate and
 * Remark and keeps FileName. It has to run after iniView, which finds those views. The update
 * button passes the file name to UpdateService and closes the dialog. The cancel button closes the
 * dialog and then calls the PublicImpl set through setPublicImp, if there is one.
 */
package com.daldedex.oa.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.service.UpdateService;
import com.daldedex.oa.base.util.FileUtil;
import com.valbenor.oa.R;

import java.util.Map;

public class UpdateDialog extends Dialog implements View.OnClickListener {
	private Button updateNow;
	private Button noUpdate;
	private TextView remarkTv;
	private TextView sizeTv;
	private TextView versionTv;
	private TextView dateTv;
	private String fileName = "";
	private Map<String, String> values;
	private PublicImpl pi;

	private Context mContext;

	public UpdateDialog(Context context, Map<String, String> values) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		this.values = values;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);

		iniView();
		initEvent();
	}
    
	private void iniView() {
		this.updateNow = (Button) findViewById(R.id.update_now);
		this.noUpdate = (Button) findViewById(R.id.update_cencal);
		this.remarkTv = (TextView) findViewById(R.id.update_alert_remark_txt);
		this.sizeTv = (TextView) findViewById(R.id.update_alert_size_txt);
		this.versionTv = (TextView) findViewById(R.id.update_alert_version_txt);
		this.dateTv = (TextView) findViewById(R.id.update_alert_update_date_txt);
	}

	private void initEvent() {
		this.updateNow.setOnClickListener(this);
		this.noUpdate.setOnClickListener(this);
		String version = mContext.getResources().getString(
				R.string.update_version, values.get("VersionName"));
		versionTv.setText(version);

		String size = mContext.getResources().getString(R.string.update_size,
				FileUtil.FormetFileSize(values.get("Size")));
		sizeTv.setText(size);

		String date = mContext.getResources().getString(R.string.update_date,
				values.get("UpdateDate"));
		dateTv.setText(date);

		String remark = formatStr(values.get("Remark"));
		remarkTv.setText(remark);

		fileName = values.get("FileName");
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.update_now:
			final Intent aIntent = new Intent(mContext, UpdateService.class);
			aIntent.putExtra("filename", fileName);
			mContext.startService(aIntent);
			this.cancel();
			break;
		case R.id.update_cencal:
			this.cancel();
			if (this.pi != null) {
				// The callback runs only after the dialog is cancelled, and only when setPublicImp
				// was given a non-null value.
				pi.publicMethod();
			}
			break;
		default:
			break;
		}

	}

	public void setPublicImp(PublicImpl temp) {
		pi = temp;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Each "<回车>" marker in the remark becomes a newline, so "a<回车>b" is shown on two lines.
	 */
	private String formatStr(String remark) {
		String f = remark.replace("<回车>", "\n");
		return f;
	}
}
