/*
 * Signs the saved user in against the server on a background thread and reports the outcome to a
 * UserLoginHandler. The constructor reloads the stored settings and copies the login name and
 * password. Login then runs doPost, which sends Login and, on success, passes the returned text as
 * the user mark to UpdateTopicState, GetUserNameByUserMark and GetEmpNo in turn on the same worker
 * thread. The handler receives one Message: what 1 with the mark, or -1 with the failure's
 * exception type.
 */
package com.daldedex.oa.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.daldedex.oa.base.widget.UserLoginHandler;
import com.daldedex.oa.message.InfoApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录 请求线程
 */
public class UserLoginUtil {
    /**
     * Values written into Message.what by doPost.
     */
    class Msg {
        public static final int LoginOK = 1;
        public static final int PathError = -4;

        public static final int ServerError = -1;
    }

    private Activity lmContext;
    private UserLoginHandler lmHandler;

    private InfoApplication iapp;
    private String userName;
    private String userPwd;

    public UserLoginUtil(Activity context, UserLoginHandler handler) {
        this.lmContext = context;
        this.lmHandler = handler;
        // The Activity's Application must be an InfoApplication, or this cast throws.
        iapp = (InfoApplication) context.getApplication();

        // reSpData runs before the getters, so the credentials are read after it. They are copied
        // once here and not re-read on each Login.
        iapp.reSpData();
        userName = iapp.getLoginName();
        userPwd = iapp.getPWD();
    }

    public void Login() {
        doPost();
        // appIsRun is set as soon as the worker starts, before the server has answered.
        iapp.appIsRun = true;
    }

    public boolean IsLogining() {
        // Reads the "logining" flag from the "daldedex" preferences. The flag defaults to false when
        // absent.
        SharedPreferences sp = lmContext.getSharedPreferences("daldedex", Context.MODE_PRIVATE);
        boolean result = sp.getBoolean("logining",false);
        return result;
    }

    private void doPost() {
        Thread t = new Thread() {
            @Override
            public void run() {
                String strUserName = userName;
                // The cached password is written back to the application before the request is
                // built.
                iapp.setPWD(userPwd);
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                // The user code is sent upper-cased and trimmed, while the password is sent as
                // stored.
                param.put("UserCode", strUserName.toUpperCase().trim());
                param.put("PassWord", userPwd);
                param.put("DataBase", iapp.getDB_NAME());
                param.put("ServerName", iapp.getINTRANET_PATH());
                HttpTools ht = new HttpTools(iapp, "Login", param);
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                if (res.isIsSuccess()) {
                    String result = res.getResultStr();
                    // The Login reply is used as the user mark for all three follow-up calls. The
                    // topic-state result is ignored.
                    upTopicState(result);
                    //获取Name、No
                    HttpTools.Result userNameRes = getUserName(result);
                    HttpTools.Result userNoRes = getUserNo(result);
                    // A failed or empty name lookup leaves the stored user name as it was and does
                    // not stop the login.
                    if (userNameRes.isIsSuccess()) {
                        String empNm = userNameRes.getResultStr();
                        if (empNm != null && !empNm.equalsIgnoreCase("")) {
                            iapp.setUserName(empNm);
                        }
                    }
                    // Only the employee-number lookup decides the outcome. If it fails, the login
                    // is reported as ServerError with that lookup's exception type, even though
                    // Login itself succeeded.
                    if (userNoRes.isIsSuccess()) {
                        String empNo = userNoRes.getResultStr();
                        if (empNo != null && !empNo.equalsIgnoreCase("")) {
                            iapp.setUserCode(empNo);
                        }
                        msg.what = Msg.LoginOK;
                        msg.obj = result;
                    } else {
                        msg.what = Msg.ServerError;
                        msg.obj = userNoRes.getErrMsg().getExcType();
                    }
                } else {
                    msg.what = Msg.ServerError;
                    msg.obj = res.getErrMsg().getExcType();
                }
                // Handler.sendMessage queues the Message for the thread that owns the handler's
                // Looper, not this worker.
                lmHandler.sendMessage(msg);
            }
        };
        t.start();
        // Runs on the caller's thread right after start, so the dialog shows while the request is
        // in flight.
        UIHelper.showCustomWaitDialog(lmContext, "", false, false);
    }

    /**
     * 更新话题状态 UpdateTopicState
     *
     * @param UserMarkNo
     * @return
     */
    private HttpTools.Result upTopicState(String UserMarkNo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserMark", UserMarkNo);
        HttpTools ht = new HttpTools(iapp, "UpdateTopicState", param);
        HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
        return res;
    }

    /**
     * 获取用户编号 GetEmpNo
     *
     * @param UserMarkNo
     * @return
     */
    private HttpTools.Result getUserNo(String UserMarkNo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserMark", UserMarkNo);
        HttpTools ht = new HttpTools(iapp, "GetEmpNo", param);
        HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
        return res;
    }

    private HttpTools.Result getUserName(String UserMarkNo) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("UserMark", UserMarkNo);
        HttpTools ht = new HttpTools(iapp, "GetUserNameByUserMark", param);
        HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
        return res;
    }


}
