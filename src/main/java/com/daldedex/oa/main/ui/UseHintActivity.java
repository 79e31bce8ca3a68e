/*
 * Shows a start screen that offers either register and login buttons or a hint panel with a back
 * control, chosen by the fromWhere extra. Tapping a grid icon opens WelcomeMi with the tapped
 * position as the Type extra. The login button reads the daldedex preferences for a server setting
 * and opens either WelcomeActivity or LoginActivity.
 */
package com.daldedex.oa.main.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.main.adapter.UseHintIconsAdapter;
import com.valbenor.oa.R;

public class UseHintActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	
	/* 注册 */
	private Button unReBtn;
	
	/* 登陆 */
	private Button edReBtn;
	
	/* Icons */
	private GridView iconsGV;
	private UseHintIconsAdapter mIconsAdapter;
	
	private RelativeLayout hintRel;
	private RelativeLayout registerRel;
	private ImageView logo;
	
	
	private RelativeLayout returnRel;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, WelcomeMi.class);
		intent.putExtra("Type", position);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.wlh_un_btn:
			Intent intentReg = new Intent();

			intentReg.setClass(UseHintActivity.this, RegisterActivity.class);

			startActivity(intentReg);

			break;
		case R.id.wlh_ed_btn:
			Intent intentLog = new Intent();
			/* 检查是否已配置服务器 */
			SharedPreferences sp = getSharedPreferences("daldedex",
					Context.MODE_PRIVATE);
			String serverPathStr = sp.getString("SERVER_PATH", "");
			String dbNameStr = sp.getString("DB_NAME", "");
			// Only when both SERVER_PATH and DB_NAME are empty is the server treated as
			// unconfigured, which leads to WelcomeActivity with FromLogin false. Either stored
			// value alone is enough to go to LoginActivity.
			if (serverPathStr.equals("") && dbNameStr.equals("")) {
				intentLog.setClass(UseHintActivity.this, WelcomeActivity.class);
				intentLog.putExtra("FromLogin", false);
			} else {
				intentLog.setClass(UseHintActivity.this, LoginActivity.class);
			}
			startActivity(intentLog);
			break;
			case R.id.buttom_returl_rel:
				finish();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_welcome_use_hint);
		
		// The views must be bound first, because the switch below changes the panels and the logo.
		iniView();
		// fromWhere defaults to 0, which shows the register panel with the main logo, while 1
		// shows the hint panel instead. Other values leave the layout's own visibility.
		int fromWhere = getIntent().getIntExtra("fromWhere", 0);
		switch (fromWhere) {
		case 0:
			hintRel.setVisibility(View.GONE);
			registerRel.setVisibility(View.VISIBLE);
			logo.setImageResource(R.drawable.main_logo);
			break;
		case 1:
			hintRel.setVisibility(View.VISIBLE);
			registerRel.setVisibility(View.GONE);
			break;
		
		}
	}
	
	private void iniView() {
		/* 注册 */
		unReBtn = (Button) findViewById(R.id.wlh_un_btn);
		unReBtn.setOnClickListener(this);
		
		/* 登陆 */
		edReBtn = (Button) findViewById(R.id.wlh_ed_btn);
		edReBtn.setOnClickListener(this);
		
		iconsGV = (GridView)findViewById(R.id.oa_main_icons_gv);
		mIconsAdapter = new UseHintIconsAdapter(this);
		iconsGV.setAdapter(mIconsAdapter);
		iconsGV.setOnItemClickListener(this);
		
		hintRel = (RelativeLayout) findViewById(R.id.buttom_hint_rlayout);
		registerRel = (RelativeLayout) findViewById(R.id.buttom_register_rlayout);
		returnRel = (RelativeLayout) findViewById(R.id.buttom_returl_rel);
		returnRel.setOnClickListener(this);		
		
		logo = (ImageView)findViewById(R.id.oa_main_logo_img);
		
	}

}
