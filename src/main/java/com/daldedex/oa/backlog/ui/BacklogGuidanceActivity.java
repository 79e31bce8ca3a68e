/*
 * Opens the backlog list with a filter chosen by the tapped button, passed as the Type extra, and
 * exit closes this screen.
 */
package com.daldedex.oa.backlog.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valbenor.oa.R;

public class BacklogGuidanceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_guidance_activity);
    }
    
    public void showView(View view){
        Intent intent = new Intent(this , BacklogMainActivity.class);
        switch (view.getId()) {
            case R.id.backlog_to_me:
                // These values become the list screen's type, which it sends to the server as
                // BType.
                intent.putExtra("Type", 0);
                break;
                
            case R.id.backlog_to_other:
                intent.putExtra("Type", 1);
                break;
                
            case R.id.backlog_from_other:
                intent.putExtra("Type", 2);
                break;

            // Any other view starts the list with no Type extra, and the list screen then falls
            // back to type 2.
            default: break;
        }
        startActivity(intent);
    }
    
    public void exit(View view){
        finish();
    }
}
