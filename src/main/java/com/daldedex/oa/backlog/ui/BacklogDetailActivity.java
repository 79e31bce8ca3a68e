/*
 * Edits one piece of text: it shows the string passed in the val extra in an edit box. When the
 * confirm area is tapped, it returns the edited text under the same key with RESULT_OK. The cancel
 * area closes the screen without setting a result, so the caller gets the default canceled result.
 */
package com.daldedex.oa.backlog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valbenor.oa.R;

public class BacklogDetailActivity extends Activity implements View.OnClickListener{
    private RelativeLayout returnBtn;
    private RelativeLayout sureBtn;
    private EditText context;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bl_detail_ok_rel:
            Intent intent = new Intent();  
            intent.putExtra("val", context.getText().toString());  
            setResult(RESULT_OK,intent);
            break;

        default:
            break;
        }
        // Both buttons end the screen; on confirm this runs after setResult, so the result goes
        // back with it.
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_detail_edit);
        // Must run before setText below, because it is what assigns the edit box field.
        iniView();
        Intent intent = getIntent();
        String val = intent.getStringExtra("val");
        context.setText(val);
    }

    private void iniView(){
        returnBtn = (RelativeLayout)findViewById(R.id.bl_detail_cancel_rel);
        returnBtn.setOnClickListener(this);
        sureBtn = (RelativeLayout)findViewById(R.id.bl_detail_ok_rel);
        sureBtn.setOnClickListener(this);
        context = (EditText)findViewById(R.id.bl_detail_edit);
    }                                       
    
}
