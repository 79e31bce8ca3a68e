/*
 * Shows a list of ImageAdjunct attachments in a grid, lets the user add more through
 * FileChooserActivity and remove one by tapping it. The list arrives in the "UpdateFile" extra. It
 * is passed to the chooser as "SelectFileList" under request code 99 and replaced by the list the
 * chooser returns. The return button hands it back to the caller as "UpdateFile" with RESULT_OK. A
 * null or empty incoming list opens the chooser straight from onCreate.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.daldedex.oa.message.adapter.UpdateFileAdapter;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpdateFileListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private List<ImageAdjunct> adjuncts;
	private UpdateFileAdapter uAdapter;
	private GridView list;
	private RelativeLayout returnBtn, addBtn;
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Sends back the current list, with any removals and chooser results applied, as this
		// activity's result.
		case R.id.msg_main_return:
			Intent intentUF = new Intent();
			intentUF.putExtra("UpdateFile", (Serializable) adjuncts);
			setResult(RESULT_OK,intentUF);
			
			finish();
			break;
		case R.id.msg_file_add:
			// The current list goes to the chooser so it can show what is already picked; its
			// reply arrives in onActivityResult under 99.
			intent = new Intent(UpdateFileListActivity.this, FileChooserActivity.class);
			intent.putExtra("SelectFileList", (Serializable) adjuncts);
			startActivityForResult(intent, 99);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_update_file_list);
		adjuncts = (List<ImageAdjunct>)this.getIntent().getSerializableExtra("UpdateFile");
		// A null extra becomes an empty list so the size(), remove() and adapter calls below
		// always have a list; an empty list then opens the chooser at once.
		if(adjuncts == null)
			adjuncts = new ArrayList<ImageAdjunct>();
		if(adjuncts.size() == 0){
			Intent intent;
			intent = new Intent(UpdateFileListActivity.this, FileChooserActivity.class);
			intent.putExtra("SelectFileList", (Serializable) adjuncts);
			startActivityForResult(intent, 99);
		}
		// The adapter is created here in onCreate, before any chooser result can be delivered, so
		// onActivityResult can use uAdapter.
		iniView();
	}

	private void iniView(){
		list = (GridView)findViewById(R.id.accaccessory_lv);
		uAdapter = new UpdateFileAdapter(this, adjuncts);
		list.setOnItemClickListener(this);
		list.setAdapter(uAdapter);
		addBtn = (RelativeLayout)findViewById(R.id.msg_file_add);
		addBtn.setOnClickListener(this);
		returnBtn = (RelativeLayout)findViewById(R.id.msg_main_return);
		returnBtn.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any reply for 99 that carries an intent replaces the whole list, whatever its
		// resultCode; a null intent keeps the current list.
		if (requestCode == 99 && data != null) {
			adjuncts = (List<ImageAdjunct>)data.getSerializableExtra("SelectFileList");
			uAdapter.setNewDatas(adjuncts);
		}		
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The index comes from the tapped view's tag under R.id.data_pos, not from arg2; its
		// string form must parse as an int within the list.
		adjuncts.remove(Integer.parseInt((arg1.getTag(R.id.data_pos).toString())));
		uAdapter.setNewDatas(adjuncts);
	}

}
