/*
 * Lets the user edit a search keyword for frequently used contacts and hands it back to the
 * activity that started it. The box opens with the caller's "keywords" extra. The search button,
 * the cancel button and the back key each finish with a result intent that carries the trimmed box
 * text under the same key. Only the result code differs: RESULT_OK for search and RESULT_CANCELED
 * otherwise, so the caller must start this screen for a result and read both cases.
 */
package com.daldedex.oa.linkman.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

/***
 *
 * 常用联系人查找主界面
 *
 *
 */
public class LinkmanCUSearchActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced in iniView by the intent extra, which is null when the caller sent none.
     */
    private String keywords = "";

    private Button searchBtn = null;

    private RelativeLayout cancelBtn = null;

    private EditText searchEdt = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.linkman_cu_searchemp);
        iniView();
    }

    /****
     *
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.linkman_cu_cancel_btn://点击取消按钮
                doCancel();
                break;
            case R.id.linkman_cu_search_btn://点击搜索按钮
                doFinish();
                break;
            default:
                break;
        }
    }

    /***
     *
     * 初始化界面
     */
    private void iniView() {
        keywords = this.getIntent().getStringExtra("keywords");
        searchBtn = (Button) this.findViewById(R.id.linkman_cu_search_btn);
        cancelBtn = (RelativeLayout) this.findViewById(R.id.linkman_cu_cancel_btn);
        searchEdt = (EditText) this.findViewById(R.id.linkman_cu_search_edt);
        searchBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        searchEdt.setText(keywords);
        // Puts the cursor after the prefilled text so typing continues the keyword.
        searchEdt.setSelection(searchEdt.getText().toString().length());
    }


    /***
     *
     * 当需要立即返回查找结果时，调用此方法
     */
    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("keywords", searchEdt.getText().toString().trim());
        this.setResult(Activity.RESULT_OK, intent);
        this.finish();
    }


    /***
     *
     * 当取消查询时，调用此方法
     */
    private void doCancel() {
        Intent intent = new Intent();
        // The current text is returned even on cancel, so the caller can keep what the user typed.
        intent.putExtra("keywords", searchEdt.getText().toString().trim());
        this.setResult(Activity.RESULT_CANCELED, intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key are ignored, so doCancel
        // runs once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doCancel();
        }
        return false;
    }


}
