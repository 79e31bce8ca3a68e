/*
 * Abstract Handler that acts on the outcome of a login attempt, showing toasts and opening the
 * right screen; subclasses supply onSucceed. Message what -1 and -4 carry an ExceptionType: both
 * show a connection-error toast and reopen login through onError, and -4 first reloads the server
 * path and database name from the "daldedex" preferences. what 1 carries the server's answer as a
 * string. "-2", "-3", "null" and "-1" reopen login, and "-4" opens RegisterAfterActivity. Any
 * other string is taken as the user mark number, clears cached message lists, restarts
 * MessageService, and then forces a password change or calls onSucceed. In share mode login is
 * opened through the launcher intent built in the constructor, otherwise LoginActivity is started
 * directly, and the wait dialog is canceled after every message.
 */
package com.daldedex.oa.base.widget;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.config.ui.selft.PasswordUpdateActivity;
import com.daldedex.oa.main.ui.LoginActivity;
import com.daldedex.oa.main.ui.RegisterAfterActivity;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoAllManActivity;
import com.daldedex.oa.message.ui.InfoGetSendActivity;
import com.daldedex.oa.message.ui.InfoManActivity;
import com.valbenor.oa.R;

import java.util.List;

public abstract class UserLoginHandler extends Handler{
	/**
	 * Private codes matched against msg.what; 1 is also the value of REQUEST_LOGIN.
	 */
	private final int LoginOK = 1,PathError = -4, ServerError = -1;
	public static final int REQUEST_LOGIN = 1;
	/**
	 * Chooses between the share launcher intent and a direct LoginActivity intent whenever login
	 * must be shown again.
	 */
	private boolean isShare;
	private Activity lmContext;
	private InfoApplication iapp;
	private Intent LoginIntentFromShare;
	public UserLoginHandler(Activity context){
		this.lmContext = context;
		this.isShare = false;
		// The activity's Application must be an InfoApplication, or this cast throws
		// ClassCastException.
		iapp = (InfoApplication)context.getApplication();
		
		// Launcher intent for the login screen of package com.valbenor.oa, used when the handler was
		// built for a share flow; NEW_TASK is set so it starts in its own task.
		LoginIntentFromShare = new Intent(Intent.ACTION_MAIN);
		LoginIntentFromShare.addCategory(Intent.CATEGORY_LAUNCHER);
		LoginIntentFromShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		LoginIntentFromShare.putExtra("isShare", true);
		LoginIntentFromShare.putExtra("fromReLogin", true);
        ComponentName cn = new ComponentName("com.valbenor.oa","com.daldedex.oa.main.ui.LoginActivity");  
        LoginIntentFromShare.setComponent(cn);
	}
	public UserLoginHandler(Activity context, boolean isShare){
		// builds the share login intent as well
		this(context);
		// Overrides the false set by the delegated constructor, which has already built the share
		// intent.
		this.isShare = isShare;
	}
	public void handleMessage(Message msg){
		switch (msg.what) {
		case ServerError:
			UIHelper.showConnetionErrorTost(lmContext, (ExceptionType)msg.obj);
			onError();
			break;
		case PathError:
			UIHelper.showConnetionErrorTost(lmContext, (ExceptionType)msg.obj);
			// After a path error the server path and database name are reloaded from the saved
			// "daldedex" preferences.
			SharedPreferences sp = lmContext.getSharedPreferences("daldedex", Context.MODE_PRIVATE);
			iapp.setSERVER_PATH(sp.getString("SERVER_PATH", null));
			iapp.setDB_NAME(sp.getString("DB_NAME", null));
			onError();
			break;
		case LoginOK:
			// Built for every what 1 message but used only by the four branches that reopen login.
			Intent intentLogin = new Intent(lmContext, LoginActivity.class);
			intentLogin.putExtra("fromReLogin", true);
			intentLogin.putExtra("isShare", isShare);
			String reuslt = msg.obj.toString();
			// "-2" and "-3" also clear the password held in InfoApplication before login is
			// reopened.
			if (reuslt.equals("-2")) {
				iapp.setPWD("");
				UIHelper.showCustomTost(
						lmContext,
						2,
						lmContext.getResources().getString(R.string.login_username_null), 0);
				if(isShare)
					lmContext.startActivityForResult(LoginIntentFromShare, REQUEST_LOGIN);
				else
					lmContext.startActivityForResult(intentLogin, REQUEST_LOGIN);
			} else if (reuslt.equals("-3")) {
				iapp.setPWD("");
				UIHelper.showCustomTost(
						lmContext,
						2,
						lmContext.getResources().getString(R.string.login_userpwd_error), 0);
				if(isShare)
					lmContext.startActivityForResult(LoginIntentFromShare, REQUEST_LOGIN);
				else
					lmContext.startActivityForResult(intentLogin, REQUEST_LOGIN);
			} else if (reuslt.equals("null")) {
				UIHelper.showCustomTost(
						lmContext,
						2,
						lmContext.getResources().getString(R.string.login_server_not_response), 0);
				if(isShare)
					lmContext.startActivityForResult(LoginIntentFromShare, REQUEST_LOGIN);
				else
					lmContext.startActivityForResult(intentLogin, REQUEST_LOGIN);
			}else if (reuslt.equals("-1")) {
				UIHelper.showCustomTost(
						lmContext,
						2,
						lmContext.getResources().getString(R.string.login_erroe), 0);
					if(isShare)
						lmContext.startActivityForResult(LoginIntentFromShare, REQUEST_LOGIN);
					else
						lmContext.startActivityForResult(intentLogin, REQUEST_LOGIN);
			}
			else if (reuslt.equals("-4")) {
				// "-4" opens RegisterAfterActivity with request code 1, the same value as
				// REQUEST_LOGIN.
				UIHelper.showCustomTost(
						lmContext,
						3,
						lmContext.getResources().getString(R.string.login_check), 0);
				Intent intent2 = new Intent(lmContext, RegisterAfterActivity.class);
				lmContext.startActivityForResult(intent2, 1);
			} else {
				// Any other answer counts as success and is stored as the user mark number; the
				// static message counters reset to "0" and the static lists, possibly never
				// created, are cleared only when non-null.
				iapp.setUserMarkNo(reuslt);
				InfoAllManActivity.mInfoNo = "0";
				if(InfoAllManActivity.Nearlist != null)
					InfoAllManActivity.Nearlist.clear();
				if(InfoAllManActivity.Comlist != null)
					InfoAllManActivity.Comlist.clear();
				if(InfoAllManActivity.Alllist != null)
					InfoAllManActivity.Alllist.clear();
				
				InfoGetSendActivity.mInfoNo = "0";
				if(InfoGetSendActivity.Alllist != null)
					InfoGetSendActivity.Alllist.clear();
				
				if(InfoManActivity.AllInfolist != null)
					InfoManActivity.AllInfolist.clear();
				
				isServiceWorked();
				
				// getPWD must not be null here; a password equal to this literal, ignoring case,
				// opens PasswordUpdateActivity with TYPE 2 instead of calling onSucceed.
				if(iapp.getPWD().equalsIgnoreCase("123456")){
					Intent intent2 = new Intent(lmContext, PasswordUpdateActivity.class);
					intent2.putExtra("TYPE", 2);
					lmContext.startActivityForResult(intent2, 1);
				}
				else{
					onSucceed();
				}
			}
			break;
		default:
			break;
		}
		// Runs after every message, including what values that match no case.
		UIHelper.cancelCustomWaitDialog();
	}
	
	/**
	 * Reopens login after a connection or path error, using the share launcher intent or a direct
	 * LoginActivity intent as isShare decides.
	 */
	private void onError(){
		if(isShare)
			lmContext.startActivityForResult(LoginIntentFromShare, REQUEST_LOGIN);
		else{
			Intent intentLogin1 = new Intent(lmContext, LoginActivity.class);
			intentLogin1.putExtra("isShare", isShare);
			intentLogin1.putExtra("fromReLogin", true);
			lmContext.startActivityForResult(intentLogin1, REQUEST_LOGIN);
		}
	}
	
	private void isServiceWorked(){
        // Scans all running services for MessageService by class name; if found, it is stopped,
        // and in every case a new start is requested, so the service restarts after each
        // successful login.
        ActivityManager myManager=(ActivityManager) lmContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        boolean service_sms = false;
        for(int i = 0 ; i<runningService.size();i++){
                if(runningService.get(i).service.getClassName().toString().equals("com.daldedex.oa.base.service.MessageService")){
                		service_sms = true;
                }
        }
        Log.i("yeah",service_sms+"");
        if(service_sms){
        	Intent aIntent=new Intent(lmContext, MessageService.class);
        	lmContext.stopService(aIntent);
        }
        Intent aIntent=new Intent(lmContext, MessageService.class);
        aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lmContext.startService(aIntent);
	}
	
	/**
	 * Called only when the login answer is a user mark number and the password does not match the
	 * literal checked above.
	 */
	protected abstract void onSucceed();
}
