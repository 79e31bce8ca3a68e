/*
 * Hosts the news list screen. It hands the NewsMainView this activity with the return button
 * shown, which starts the first load. On destroy it closes any wait dialog that load left open.
 */
package com.daldedex.oa.news.ui;

import android.app.Activity;
import android.os.Bundle;

import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.news.widget.NewsMainView;
import com.valbenor.oa.R;

public class NewsMainActivity extends Activity {
	private NewsMainView newsMainContent;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_main);
		newsMainContent=(NewsMainView)findViewById(R.id.news_main_content);
		newsMainContent.setActivity(this,false);
	}
	protected void onDestroy() {
		UIHelper.cancelCustomWaitDialog();
		super.onDestroy();
	}	
}
