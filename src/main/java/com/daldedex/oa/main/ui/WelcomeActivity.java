/*
 * Drives a two-page setup screen where the user points the app at a server, either by a company
 * code that is resolved through a lookup service (doConnect4C) or by a typed intranet address and
 * database name (doConnect4N). onCreate first loads saved settings from SharedPreferences and
 * Intent extras, then builds the pages and a main-thread Handler. Each network call runs on its
 * own Thread and reports back only by sending a Message whose what code the Handler switches on. A
 * successful connection saves the settings to preferences and to the InfoApplication and then
 * starts a chained version check, which ends in the update dialog or in closing the screen.
 */
package com.daldedex.oa.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.inteface.PublicImpl;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.base.widget.BaseDialog;
import com.daldedex.oa.base.widget.UpdateDialog;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首次进入程序页面
 *
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set once in onCreate to this activity, for callers that need a Context from inside the
     * Handler.
     */
    private Context ctx;
    /**
     * Index of the visible page and so the connection mode: 0 is the company-code page, 1 the
     * intranet page; seeded from the "nowType" extra and updated on every page swipe.
     */
    private int nowType = 0;
    /**
     * When false the screen was not opened from the login screen, so each successful exit path
     * starts LoginActivity before finishing; defaults to true when the extra is absent.
     */
    private boolean fromLogin = true;

    private Button cOKBtn;
    private Button cCancelBtn;
    private EditText cloudEdit;
    private Button nOKBtn;
    private Button nCancelBtn;
    private EditText serverEdit;
    private EditText dbEdit;

    /**
     * Holds exactly two pages, cloud first and intranet second, so page index and nowType agree.
     */
    private ViewPager viewPager;//页卡内容
    private ImageView imageView;//滑动的图片
    private ImageView[] imageViews;//用于显示页卡个数，以滑动

    private List<View> views;// Tab页面列表
    private ViewGroup viewPoints;

    private InfoApplication ia;

    /**
     * Created on the main thread in iniView; background threads send it Messages so that toasts,
     * dialogs and preference writes happen on the UI thread.
     */
    private Handler mHandler;
    /**
     * Custom what codes for the Handler; they start at 3 so they stay clear of the connection
     * codes -2 to 2.
     */
    private final int checkUpdate = 3;
    private final int checkUpdateNull = 4;
    private final int checkImpl = 5;
    private final int checkImplNull = 6;
    private final int databaseNull = 7;

    private final int phoneCheckHasRes = 8;
    private final int phoneCheckNoRes = 9;

    /**
     * Written by the checkUpdate thread and read later by doShowUpdateDialog on the main thread,
     * after the checkUpdate message arrives.
     */
    private DataSet dataset;
    private String downLoadFileName;
    private String serverVersionCode;
    private String serverVersionName;
    private String serverSize;
    private String serverUpdateDate;
    private String serverRemark;

    /**
     * Saved company code; when it is empty the intranet fields are refilled from the saved path
     * and dbName instead.
     */
    private String comID = "";
    private String path = "";
    private String dbName = "";
    /**
     * Address of the company-code service, filled by the first successful lookup and then reused,
     * so later attempts skip the validation calls.
     */
    private String SAASPath = "";


    /**
     * 校验企业编号
     *
     */
    private boolean checkNull4C() {
        // Returns true when a company code is entered; the value is not trimmed, so spaces alone
        // pass.
        boolean isNull = true;
        String msg = "";
        if (cloudEdit.getText().toString().equals("")) {
            isNull = false;
            msg = "企业编码不能为空！";
            UIHelper.showCustomTost(this, 3, msg, Toast.LENGTH_SHORT);

        } else {
            isNull = true;
        }
        return isNull;

    }

    /**
     * 校验非企业编码
     *
     */
    private boolean checkNull4N() {
        // Returns true only when both fields hold text after trimming; the server field is checked
        // first, so only one message is shown at a time.
        boolean isNull = true;
        String msg = "";
        if (serverEdit.getText().toString().trim().equals("")) {
            isNull = false;
            msg = "服务器地址不能为空!";
        } else if (dbEdit.getText().toString().trim().equals("")) {
            isNull = false;
            msg = "账套名不能为空!";
        }

        if (isNull == false) {
            UIHelper.showCustomTost(this, 3, msg, Toast.LENGTH_SHORT);
        }

        return isNull;

    }

    /**
     * 点击事件
     */
    public void onClick(View v) {
        // Both pages share the same button ids, so one handler serves them and nowType decides
        // which page's fields to use.
        switch (v.getId()) {
            case R.id.network_setting_ok_btn:
                switch (nowType) {
                    case 0:/* 云办公 */
                        if (checkNull4C()) {
                            doConnect4C();
                        }
                        break;
                    case 1:/* 内网 */
                        if (checkNull4N()) {
                            this.path = serverEdit.getText().toString().trim();
                            if (path.toUpperCase().indexOf("HTTP://") == -1) {
                                this.path = "http://" + path;
                                if (path.lastIndexOf(":") < path.indexOf("//")) {
                                    this.path += ":89";
                                }
                            }

                            // The database name is stored untrimmed here, while doConnect4N sends
                            // the trimmed field text.
                            this.dbName = dbEdit.getText().toString();
                            doConnect4N();
                        }

                        break;

                    default:
                        break;
                }
                break;
            // Closes the screen without saving anything, from either page.
            case R.id.network_setting_cancel_btn: /* 取消按钮 */

                finish();

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        ctx = this;
        // Must run before iniView, which fills the edit fields from comID, path and dbName and
        // opens the page given by nowType.
        getRequestData();
        iniView();
    }

    /**
     * 初始化控件
     */
    private void iniView() {

        viewPoints = (ViewGroup) findViewById(R.id.welcome_viewgroup);
        views = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View cloudView = inflater.inflate(R.layout.welcome_network_setting_cloud, null);
        View nView = inflater.inflate(R.layout.welcome_network_setting_local, null);

        views.add(cloudView);
        views.add(nView);
        // 放入view列表
        viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);

        /*云办公*/
        cOKBtn = (Button) cloudView.findViewById(R.id.network_setting_ok_btn);
        cOKBtn.setOnClickListener(this);
        cCancelBtn = (Button) cloudView.findViewById(R.id.network_setting_cancel_btn);
        cCancelBtn.setOnClickListener(this);

        cloudEdit = (EditText) cloudView.findViewById(R.id.network_saas_userId_edt);
        // Prefills the company code that was saved after the last successful company-code
        // connection.
        cloudEdit.setText(comID);

        /*非云办公*/
        serverEdit = (EditText) nView.findViewById(R.id.network_input_server_edt);
        dbEdit = (EditText) nView.findViewById(R.id.network_input_db_edt);

        nOKBtn = (Button) nView.findViewById(R.id.network_setting_ok_btn);
        nOKBtn.setOnClickListener(this);
        nCancelBtn = (Button) nView.findViewById(R.id.network_setting_cancel_btn);
        nCancelBtn.setOnClickListener(this);

        if (comID.equals("")) {// 无企业编码时回填内网设置
            serverEdit.setText(path);
            dbEdit.setText(dbName);
        }

        // Needs views to be complete, because one indicator dot is created per page.
        addPoints();

        // 设置适配器
        viewPager.setAdapter(new WelcomeAdapter(views));
        // 设置监听器
        viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

        // Selecting page 1 fires onPageSelected, which updates the dots; for page 0 the dots
        // already match the defaults set in addPoints.
        viewPager.setCurrentItem(nowType);

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Every result closes the wait dialog first; the success branches then call
                // checkUpdate, which opens a new one.
                UIHelper.cancelCustomWaitDialog();
                switch (msg.what) {
                    // Sent by doConnect4N when the server answers "-1" to the login probe.
                    case -2:
                        UIHelper.showCustomTost(WelcomeActivity.this, 2, "连接失败，请检查数据库名称！", Toast.LENGTH_SHORT);
                        break;
                    // A failed HTTP call; obj carries the ExceptionType taken from the HttpTools
                    // result.
                    case -1:
                        UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
                        break;
                    // Intranet success: UserKey and INTRANET_PATH are saved empty, so the next
                    // launch treats the setup as intranet and refills the intranet fields.
                    case 0:
                        SharedPreferences sp = getSharedPreferences("daldedex", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("SERVER_PATH", path);
                        editor.putString("DB_NAME", dbName);
                        editor.putString("UserKey", "");
                        editor.putString("INTRANET_PATH", "");
                        editor.commit();

                        // The application object is updated as well, so code already running sees
                        // the new server without rereading preferences.
                        ia.setSERVER_PATH(path);
                        ia.setDB_NAME(dbName);
                        ia.setINTRANET_PATH("");

                        String successHint = getResources().getString(R.string.network_setting_ok);
                        UIHelper.showCustomTost(WelcomeActivity.this, 1, successHint, Toast.LENGTH_SHORT);
                        checkUpdate();

                        break;
                    // Company-code success: obj holds the lookup reply, split on commas, with the
                    // server path at index 0, the intranet path at 1 and the database name at 2;
                    // the reply must have at least three fields.
                    case 1:
                        String[] results = msg.obj.toString().split(",");
                        path = results[0];
                        dbName = results[2];

                        // 设置全局变量
                        if (path != null && !path.equals("")) {
                            if (path.toUpperCase().indexOf("HTTP://") == -1) {
                                path = "HTTP://" + path;
                            }
                            if (path.lastIndexOf(":") < path.indexOf("//")) {
                                path += ":89";
                            }

                        }

                        ia.setINTRANET_PATH(results[1]);
                        ia.setSERVER_PATH(path);
                        ia.setDB_NAME(dbName);

                        // 内网地址存入本地SharedPreferences中
                        SharedPreferences sp1 = getSharedPreferences(
                                "daldedex", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = sp1.edit();
                        editor1.putString("SERVER_PATH", path);
                        editor1.putString("DB_NAME", dbName);
                        editor1.putString("INTRANET_PATH", ia.getINTRANET_PATH());
                        // The company code is saved uppercased as UserKey; this marks the setup as
                        // company-code based, which switches off the intranet prefill in iniView
                        // on the next launch.
                        editor1.putString("UserKey", cloudEdit.getText().toString().toUpperCase());
                        editor1.commit();

                        checkUpdate();

                        break;
                    case 2:
                        UIHelper.showCustomTost(WelcomeActivity.this, 2, "该企业编码不可用，请确认后输入。", Toast.LENGTH_SHORT);
                        break;
                    // Sent only once checkUpdate has stored the version fields read from the
                    // server.
                    case checkUpdate:
                        doShowUpdateDialog();
                        break;
                    // Nothing to update, or the check could not continue; the screen closes, first
                    // starting LoginActivity when it was not opened from the login screen.
                    case checkUpdateNull:
                        if (!fromLogin) {
                            Intent intent = new Intent(WelcomeActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                        UIHelper.showCustomTost(WelcomeActivity.this, 1, " 设置成功！", Toast.LENGTH_SHORT);
                        finish();
                        break;

                    case databaseNull:
                        UIHelper.showCustomTost(WelcomeActivity.this, 3, getResources().getString(R.string.login_erroe), Toast.LENGTH_SHORT);
                        break;
                    // obj must parse as an integer: 1 proceeds to the update check, 2 reports an
                    // application that is still pending, 3 offers registration; other values do
                    // nothing.
                    case phoneCheckHasRes:// 手机入网校验，有值
                        int phoneCheckRes = Integer.parseInt(msg.obj.toString());
                        switch (phoneCheckRes) {
                            case 1:
                                checkUpdate();
                                break;
                            case 2:
                                UIHelper.showCustomTost(WelcomeActivity.this, 3, "该手机已提交申请，等请等待结果.", Toast.LENGTH_SHORT);
                                break;
                            case 3:
                                // Choosing yes opens the registration screen; its result comes
                                // back in onActivityResult with request code 99.
                                BaseDialog bDialog = new BaseDialog(WelcomeActivity.this, "您还未登记成公司员工，是否申请注册？");
                                bDialog.setOnDialogYesClickListener(new PublicImpl() {
                                    public void publicMethod() {
                                        openSubmitApplyView();
                                    }
                                });
                                bDialog.show();
                                break;
                            default:
                                break;
                        }
                        break;
                    case phoneCheckNoRes:// 手机入网校验，无值或错误
                        UIHelper.showCustomTost(WelcomeActivity.this, 2, "服务器繁忙,请稍后重试！", Toast.LENGTH_SHORT);
                        break;
                }
            }
        };

    }

    private void openSubmitApplyView() {
        Intent intent = new Intent(this, EmpRequestActivity.class);
        // The phone number is always sent as an empty string.
        String phone = "";
        intent.putExtra("phoneNumber", phone);
        startActivityForResult(intent, 99);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 99 from openSubmitApplyView is handled, and only a RESULT_OK result closes
        // the screen; other results leave it open.
        if (requestCode == 99) {
            if (resultCode == Activity.RESULT_OK) {
                if (!fromLogin) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                finish();
            }

        }

    }

    /**
     * 页卡切换监听
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        // 适配小圆圈
        @Override
        public void onPageSelected(int position) {
            // Keeps the connection mode in step with the visible page, so the OK button acts on
            // the page the user is looking at.
            nowType = position;
            // Each pass marks the selected dot and unmarks dot i when it differs, so only the dot
            // at position ends up selected.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.net_setting_c);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
                }
            }
        }
    }

    /***
     * 动态添加小圆圈
     */
    private void addPoints() {
        // Clears old dots first, so a repeated call does not add duplicate dots.
        viewPoints.removeAllViews();
        imageViews = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            imageView = new ImageView(this);
            // Each dot is 10dp square, converted to pixels for the current screen density.
            int px = UIHelper.dip2px(this, 10);
            ViewGroup.LayoutParams pl = new ViewGroup.LayoutParams(px, px);
            imageView.setLayoutParams(pl);
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.net_setting_c);// 默认选中第一张图片
            } else {
                imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
            }
            viewPoints.addView(imageViews[i]);
        }
    }

    /**
     * Only reads saved state and extras; it touches no views, which do not exist yet at this
     * point.
     */
    private void getRequestData() {
        ia = (InfoApplication) getApplication();

        Intent intent = getIntent();
        nowType = intent.getIntExtra("nowType", 0);
        fromLogin = intent.getBooleanExtra("FromLogin", true);

        SharedPreferences sp = getSharedPreferences("daldedex", Context.MODE_PRIVATE);
        // An empty UserKey means no company-code setup is saved, so the intranet fields are
        // restored instead.
        comID = sp.getString("UserKey", "");

        if (comID.equals("")) {
            path = sp.getString("SERVER_PATH", "");
            /* 如果有http头，去掉 */
            String httpStr = "HTTP://";
            int index = path.toUpperCase().indexOf(httpStr);
            if (index != -1) {
                path = path.substring(index + httpStr.length());
            }
            // Only the default ":89" is removed, and replace removes every occurrence of it; any
            // other port stays in the field.
            if (path.indexOf(":89") != -1) {
                path = path.replace(":89", "");
            }

            dbName = sp.getString("DB_NAME", "");
        }
    }

    /**
     * Resolves the company code in up to three calls on a background thread: check that the code
     * is active, fetch the service address, then fetch the login info. Each branch sends exactly
     * one Message and returns.
     */
    private void doConnect4C() {
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();

                // The first two calls run only while no service address is cached from an earlier
                // attempt.
                if (SAASPath == null
                        || SAASPath.equalsIgnoreCase("")) {
                    // 校验企业编码是否有效
                    Map<String, String> param = new HashMap<String, String>();
                    // The edit text is read from this background thread when the request is built.
                    param.put("CustNo", cloudEdit.getText().toString());

                    HttpTools ht = new HttpTools(ia, "GetOAOrderState", param);
                    ht.setCustomServerPath(ia.getLinkPath(WelcomeActivity.this), "webloginservice.dll/");
                    HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                    if (res.isIsSuccess() == false) {
                        msg.what = -1;
                        msg.obj = res.getErrMsg().getExcType();
                        mHandler.sendMessage(msg);
                        return;
                    } else {
                        String result = res.getResultStr();
                        // Only a reply of "1" counts as an active company code; any other reply is
                        // reported as an unusable code (what 2).
                        if (result.equals("1")) {
                            HttpTools ht2 = new HttpTools(
                                    ia,
                                    "GetSAASAddr", null);
                            ht2.setCustomServerPath(ia.getLinkPath(WelcomeActivity.this), "webloginservice.dll/");
                            HttpTools.Result res2 = ht2.getResult(HttpTools.GetResultType.String);
                            if (res2.isIsSuccess() == false) {
                                msg.what = -1;
                                msg.obj = res2.getErrMsg().getExcType();
                                mHandler.sendMessage(msg);
                                return;
                            } else {
                                String result2 = res2.getResultStr();
                                // An empty address is treated like an unusable company code.
                                if (result2.equals("")) {
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                    return;
                                } else {
                                    SAASPath = result2;

                                    // Normalised like the intranet path, but with a trailing
                                    // slash, because the service suffix is appended to this value.
                                    if (SAASPath.toUpperCase().indexOf("HTTP://") == -1) {
                                        SAASPath = "http://" + SAASPath;
                                    }
                                    if (SAASPath.lastIndexOf(":") < SAASPath.indexOf("//")) {
                                        SAASPath += ":89/";
                                    }
                                }
                            }
                        } else {
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                            return;
                        }
                    }
                }

                // Runs on every attempt, with either the newly found or the cached service
                // address.
                Map<String, String> param = new HashMap<String, String>();
                param.put("CustNo", cloudEdit.getText().toString());
                HttpTools ht = new HttpTools(ia, "GetLoginInfo", param);
                ht.setCustomServerPath(SAASPath, "SAASService.dll/");
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                if (res.isIsSuccess() == true) {
                    String result = res.getResultStr();
                    // A non-empty reply goes to Handler case 1 for splitting; an empty one means
                    // the code has no login info and is reported as unusable.
                    if (!result.equals("")) {
                        msg.obj = result;
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();

        // The wait dialog is shown after the thread starts and is closed by the Handler when the
        // result arrives.
        UIHelper.showCustomWaitDialog(this, "正在初始化...", false, false);
    }

    /**
     * Tests the intranet server by calling Login with an empty user and password and only the
     * database name filled in.
     */
    private void doConnect4N() {

        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();

                Map<String, String> param = new HashMap<String, String>();
                param.put("UserCode", "");
                param.put("PassWord", "");
                param.put("DataBase", dbEdit.getText().toString().trim());
                param.put("ServerName", "");
                HttpTools ht = new HttpTools(ia, "Login", param);
                // Passing null as the service suffix means the request goes to path as the user
                // gave it, after normalisation in onClick.
                ht.setCustomServerPath(path, null);
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                if (res.isIsSuccess() == true) {
                    String result = res.getResultStr();
                    // A new Message has what 0, so every reply other than "-1", and not only "-2",
                    // reaches the success branch.
                    if (result.equals("-1")) {
                        msg.what = -2;
                    } else if (result.equals("-2")) {
                        msg.what = 0;
                    }
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);

            }
        };
        t.start();

        UIHelper.showCustomWaitDialog(this, "", true, false);
    }

    /* 检查是否有可更新的版本 */
    private void checkUpdate() {
        // Chains up to four calls on a background thread. It continues only while the installed
        // versionCode is below the server values, and every other outcome ends in checkUpdateNull
        // or an error Message.
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();

                String servermaxVersion = "";
                Map<String, String> param = new HashMap<String, String>();
                param.put("APPID", "YOUR_APP_ID");
                HttpTools ht = new HttpTools(ia, "GetMaxAppVersionNo", param);
                ht.setCustomServerPath("http://updates.example:83/", "AppUpdateManage.dll/");
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                if (res.isIsSuccess() == true) {
                    servermaxVersion = res.getResultStr();

                    // "null", "" and "-1" all mean there is no version to offer.
                    if (servermaxVersion == null
                            || servermaxVersion.equalsIgnoreCase("null")
                            || servermaxVersion.equalsIgnoreCase("")
                            || servermaxVersion.equalsIgnoreCase("-1"))// 最大版本号为null，无可升级版本
                    {
                        msg.what = checkUpdateNull;
                        mHandler.sendMessage(msg);
                        return;
                    }
                } else// 请求错误
                {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                    mHandler.sendMessage(msg);
                    return;
                }

                // If the installed version cannot be read, the check simply ends as "no update".
                int nVersion;
                try {
                    nVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (Exception ex) {
                    msg.what = checkUpdateNull;
                    mHandler.sendMessage(msg);
                    return;
                }

                // Must parse as an integer; the earlier checks have already ruled out the empty
                // and "-1" replies. For example, installed 5 and server maximum 7 continues, while
                // installed 7 stops.
                int intmaxServerVersion = Integer.parseInt(servermaxVersion);
                if (nVersion < intmaxServerVersion) {// 比最大版本号小，立即发起获取两版本号
                    InfoApplication infoApplication = (InfoApplication) getApplication();
                    Map<String, String> param2 = new HashMap<String, String>();
                    // Sends the intranet path and database name stored by the connection branches,
                    // so this step depends on the Handler having set them first.
                    param2.put("ServerName", infoApplication.getINTRANET_PATH());
                    param2.put("SuiteNo", infoApplication.getDB_NAME());
                    HttpTools ht2 = new HttpTools(infoApplication, "GetTwoVersionNo", param2);
                    // No custom server path is set here, unlike the other calls in this chain.
                    HttpTools.Result res2 = ht2.getResult(HttpTools.GetResultType.String);
                    if (res2.isIsSuccess() == true) {
                        String twoServerVersion = res2.getResultStr();
                        if (twoServerVersion == null
                                || twoServerVersion.equalsIgnoreCase("null")
                                || twoServerVersion.equalsIgnoreCase("")) {
                            msg.what = checkUpdateNull;
                            mHandler.sendMessage(msg);
                            return;
                        }

                        // The reply is split on commas; index 0 is sent as the PC version and
                        // index 1 as the OA version, so the reply needs at least two fields.
                        String[] temps = twoServerVersion.split(",");
                        Map<String, String> param3 = new HashMap<String, String>();
                        param3.put("APPID", "YOUR_APP_ID");
                        param3.put("PCVersionNO", temps[0]);
                        param3.put("OAVersionNo", temps[1]);
                        HttpTools ht3 = new HttpTools(infoApplication, "GetAPPVersionNo", param3);
                        ht3.setCustomServerPath("http://updates.example:83/", "AppUpdateManage.dll/");
                        HttpTools.Result res3 = ht3.getResult(HttpTools.GetResultType.String);
                        if (res3.isIsSuccess() == true) {
                            String appNeedUpdateVersion = res3.getResultStr();
                            if (appNeedUpdateVersion == null
                                    || appNeedUpdateVersion.equalsIgnoreCase("null")
                                    || appNeedUpdateVersion.equalsIgnoreCase("")
                                    || appNeedUpdateVersion.equalsIgnoreCase("-1")) {
                                msg.what = checkUpdateNull;
                                mHandler.sendMessage(msg);
                                return;
                            }

                            int intappNeedUpdateVersion = Integer.parseInt(appNeedUpdateVersion);

                            // For example, installed 5 and required 6 fetches the release details,
                            // while a required version of 5 ends with no update.
                            if (nVersion < intappNeedUpdateVersion)// 比需升级的版本号小，发起获取版本信息请求
                            {
                                Map<String, String> param4 = new HashMap<String, String>();
                                param4.put("APPID", "YOUR_APP_ID");
                                param4.put("EditionSn", appNeedUpdateVersion);
                                HttpTools ht4 = new HttpTools(infoApplication, "GetVersionInfo", param4);
                                ht4.setCustomServerPath("http://updates.example:83/", "AppUpdateManage.dll/");
                                HttpTools.Result res4 = ht4.getResult(HttpTools.GetResultType.DataSet);
                                if (res4.isIsSuccess() == true) {
                                    dataset = res4.getResultDs();
                                    // An empty result set means there are no release details, so
                                    // no dialog is shown.
                                    if (dataset.getRecordCount() == 0) {
                                        msg.what = checkUpdateNull;
                                        mHandler.sendMessage(msg);
                                        return;
                                    }
                                    dataset.first();
                                    // The version code and name are both the required version
                                    // number from the previous call.
                                    serverVersionCode = appNeedUpdateVersion;
                                    serverVersionName = appNeedUpdateVersion;
                                    // Only the first record is read.
                                    if (!dataset.eof()) {
                                        downLoadFileName = dataset.getFieldValue("APPFileName");
                                        serverSize = dataset.getFieldValue("APPSize");
                                        serverUpdateDate = dataset.getFieldValue("UpdateDate");
                                        serverRemark = dataset.getFieldValue("UpdateMemo");
                                    }

                                    msg.what = checkUpdate;
                                    mHandler.sendMessage(msg);
                                    return;
                                } else {
                                    msg.what = -1;
                                    msg.obj = res4.getErrMsg().getExcType();
                                    mHandler.sendMessage(msg);
                                    return;
                                }
                            } else {
                                msg.what = checkUpdateNull;
                                mHandler.sendMessage(msg);
                                return;
                            }

                        } else {
                            msg.what = -1;
                            msg.obj = res3.getErrMsg().getExcType();
                            mHandler.sendMessage(msg);
                            return;
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = res2.getErrMsg().getExcType();
                        mHandler.sendMessage(msg);
                        return;
                    }

                } else {
                    msg.what = checkUpdateNull;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        };
        t.start();

        UIHelper.showCustomWaitDialog(this, "检查更新...", false, false);
    }

    /**
     * Runs on the main thread after the checkUpdate message and uses the fields set by the
     * background check.
     */
    private void doShowUpdateDialog() {
        try {
            // Compares the versions again; if the installed version is not lower, nothing is shown
            // and the screen stays open.
            int versionCode = Integer.parseInt(serverVersionCode);

            // 获取当前安装版本信息
            int nVersion;
            nVersion = this.getPackageManager().getPackageInfo(this.getPackageName(),
                    0).versionCode;

            if (nVersion < versionCode)// 版本号比服务器小，显示更新对话框
            {
                Map<String, String> values = new HashMap<String, String>();
                values.put("VersionCode", serverVersionCode);
                values.put("VersionName", serverVersionName);
                values.put("UpdateDate", serverUpdateDate);
                values.put("Size", serverSize);
                values.put("Remark", serverRemark);
                values.put("FileName", downLoadFileName);
                UpdateDialog uDialog = new UpdateDialog(this, values);
                // Not cancelable, so the dialog can only be closed through its own controls, which
                // end in the listener below.
                uDialog.setCancelable(false);
                uDialog.show();

                // Closing the dialog closes this screen, first starting LoginActivity when the
                // screen was not opened from the login screen.
                uDialog.setPublicImp(new PublicImpl() {
                    public void publicMethod() {
                        if (!fromLogin) {
                            Intent intent = new Intent(WelcomeActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                });

                // Widens the dialog to the screen width; this is done after show, and any failure
                // here or in the parsing above is only printed to the stack trace.
                WindowManager.LayoutParams lp = uDialog.getWindow().getAttributes();
                lp.width = UIHelper.getWidth(this);
                uDialog.getWindow().setAttributes(lp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
