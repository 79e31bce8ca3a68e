/*
 * Shows one contact's details and lets the user call, text or message that contact, or search for
 * another by name. The starting intent supplies a LinkMan whose name goes to the GetEmpDetailData
 * service on a worker thread. The reply DataSet is stored in a shared field, and a Handler message
 * brings control back to the UI thread, where fillLinkMan rebuilds the contact and fills the
 * views. A name search goes to QueryEmp the same way: one match is then loaded in place through
 * the detail request, several are returned to the caller as this activity's result, and none gives
 * a toast. Message code 1 means search results, 2 means details and -1 means an error.
 */
package com.daldedex.oa.linkman.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.linkman.adapter.LinkManOtherLinkAdapter;
import com.daldedex.oa.linkman.entity.LinkMan;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.ui.InfoSend;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 *
 * 联系人明细
 *
 *
 */
public class LinkmanDetailActivity extends Activity implements
        View.OnClickListener {

    private Context ctx;

    private InfoApplication ia;

    private EditText searchEdt = null;

    private ImageView searchBtn = null;

    private TextView nameTxl = null;

    private TextView comTxl = null;

    private TextView deptTxl = null;

    private TextView seltTxt = null;

    private ListView otherLink = null;

    private LinearLayout callBtn = null;

    private LinearLayout smsBtn = null;

    private LinearLayout msgBtn = null;

    private LinearLayout returnBtn = null;

    /**
     * Contact currently shown; replaced by each detail load and by a single-match search, and read
     * by the call, SMS and message actions.
     */
    private LinkMan lm = null;

    private LinkManOtherLinkAdapter lolAdapter = null;

    private Handler mHandler = null;

    /**
     * Last reply from either request, written by a worker thread just before it posts a message
     * and read by the Handler on the UI thread.
     */
    private DataSet dataSet = null;

    /**
     * Contacts built by fillData from a name search; the size of the list decides between loading
     * the detail, returning results and showing a toast.
     */
    private List<LinkMan> list = null;


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.linkman_de_call_llayout://点击了拨打电话
                this.doOpenCallView();
                break;
            case R.id.linkman_de_sms_llayout://点击了发送短信
                this.doOpenSendSmsView();
                break;
            case R.id.linkman_de_msg_llayout://点击了站内信
                // checkMySelf(0) shows a toast and returns false when the shown name equals the
                // logged-in user's name, so messaging oneself is refused.
                if (this.checkMySelf(0)) {
                    this.doOpenMsgView();
                }
                break;
            case R.id.linkman_return_llayout:
                finish();
                break;
            case R.id.linkman_de_search_img:
                doSreachManByName(searchEdt.getText().toString().trim());
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.linkman_detail);
        ctx = this;
        ia = (InfoApplication) getApplication();
        // iniView must run first because iniData starts a request whose reply handler writes into
        // these views.
        iniView();
        iniData();
    }

    private void iniView() {
        searchEdt = (EditText) this.findViewById(R.id.linkman_de_search_edt);
        searchBtn = (ImageView) this.findViewById(R.id.linkman_de_search_img);
        searchBtn.setOnClickListener(this);
        nameTxl = (TextView) this.findViewById(R.id.user_name);
        comTxl = (TextView) this.findViewById(R.id.com_name);
        deptTxl = (TextView) this.findViewById(R.id.dept_name);
        seltTxt = (TextView) this.findViewById(R.id.self_descr_val);
        otherLink = (ListView) this
                .findViewById(R.id.other_link_way_list_view);
        callBtn = (LinearLayout) this
                .findViewById(R.id.linkman_de_call_llayout);
        callBtn.setOnClickListener(this);
        smsBtn = (LinearLayout) this
                .findViewById(R.id.linkman_de_sms_llayout);
        smsBtn.setOnClickListener(this);
        msgBtn = (LinearLayout) this
                .findViewById(R.id.linkman_de_msg_llayout);
        msgBtn.setOnClickListener(this);
        returnBtn = (LinearLayout) this
                .findViewById(R.id.linkman_return_llayout);
        returnBtn.setOnClickListener(this);
    }

    private void iniData() {
        // Requires the starting intent to carry a LinkMan under "linkMan"; its name is used at
        // once to request the full detail.
        lm = (LinkMan) this.getIntent()
                .getSerializableExtra("linkMan");
        // Created on the UI thread, so handleMessage runs there and may touch views even though
        // messages are sent from worker threads.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int mid = msg.what;
                switch (mid) {
                    case -1://错误
                        UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
                        break;
                    case 1://加载联系人
                        if (dataSet != null) {
                            fillData();
                            // A single match is shown by requesting its detail. The dialog is
                            // closed first, and return skips the closing call below, because
                            // doSearchLinkMan opens a new wait dialog that the code 2 reply will
                            // close.
                            if (list.size() == 1) {
                                lm = list.get(0);
                                UIHelper.cancelCustomWaitDialog();
                                doSearchLinkMan(lm.getEmpNm().trim());
                                return;
                            } else if (list.size() > 1) {
                                // Several matches go back to the caller as the result: the list,
                                // serializable because ArrayList and LinkMan both are, plus the
                                // searched keywords.
                                Intent intent = new Intent(LinkmanDetailActivity.this, LinkmanCommonUseActicitiy.class);
                                intent.putExtra("linkMans", (Serializable) list);
                                intent.putExtra("keywords", searchEdt.getText().toString().trim());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                UIHelper.showCustomTost(LinkmanDetailActivity.this, 3, "没有符合条件的联系人", 0);
                            }
                        } else {
                            UIHelper.showCustomTost(LinkmanDetailActivity.this, 3, "查无此人", 0);
                        }
                        break;
                    case 2://成功加载了联系人明细
                        if (dataSet != null) {
                            fillLinkMan();
                        }
                        break;
                }
                // Runs after every case except the single-match return, closing the wait dialog
                // opened with the request.
                UIHelper.cancelCustomWaitDialog();
            }
        };
        doSearchLinkMan(lm.getEmpNm());
    }


    private void fillLinkMan() {
        // Only the first row is read; an empty reply leaves lm and the views unchanged.
        dataSet.first();
        if (!dataSet.eof()) {
            lm = new LinkMan();
            lm.setEmpNo(dataSet.getFieldValue("EmpNo"));
            lm.setEmpPhoto(dataSet.getFieldValue("EmpPhoto"));
            lm.setEmpNm(dataSet.getFieldValue("EmpNm"));
            lm.setComNm(dataSet.getFieldValue("ComNm"));
            lm.setDeptNm(dataSet.getFieldValue("DeptNm"));
            // Falls back to 无 when the field is missing or holds the text "null".
            String selt = "无";
            if (dataSet.getFieldValue("SelfDescr") != null
                    && !dataSet.getFieldValue("SelfDescr").equals("null"))
                selt = dataSet.getFieldValue("SelfDescr");
            lm.setSelfDescr(selt);
            // Columns from index 6 onward are treated as contact ways, labelled by their display
            // names. With 9 columns, indices 6, 7 and 8 are read, and any holding null or "null"
            // is dropped, so the list may end up empty. With 6 or fewer columns, contactWay stays
            // null.
            if (dataSet.getFieldCount() > 6) {
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 6; i < dataSet.getFieldCount(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    String lbl = dataSet.getFieldDisplay(i);
                    String val = dataSet.getFieldValue(i);
                    if (val != null && !val.equals("null")) {
                        map.put("key", lbl);
                        map.put("value", val);
                        list.add(map);
                    }
                }
                lm.setContactWay(list);
            }

            nameTxl.setText(lm.getEmpNm());
            comTxl.setText(this.getResources().getString(R.string.linkman_de_com_name, lm.getComNm()));
            deptTxl.setText(this.getResources().getString(R.string.linkman_de_com_name, lm.getDeptNm()));
            seltTxt.setText(lm.getSelfDescr());
            // The adapter is made once and then fed the new contact-way list on later loads.
            if (lolAdapter == null) {
                lolAdapter = new LinkManOtherLinkAdapter(this, lm.getContactWay());
                otherLink.setAdapter(lolAdapter);
            } else {
                lolAdapter.setNewDatas(lm.getContactWay());
            }
        }

    }

    /***
     *
     * 获取联系人信息
     * @param userName 联系人名字
     */
    private void doSearchLinkMan(final String userName) {
        // Network work runs on a new thread; the result reaches the UI only through mHandler, with
        // code 2 on success or -1 and the error's exception type.
        final Thread t = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                param.put("EmpNm", userName);
                HttpTools ht = new HttpTools(ia, "GetEmpDetailData", param);
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    dataSet = res.getResultDs();
                    msg.what = 2;
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        // The wait dialog is shown after the thread starts and is closed by the Handler when the
        // reply arrives.
        UIHelper.showCustomWaitDialog(this, "加载中...", true, false);
    }

    /***
     *
     * 将查询结果填充为联系人列表
     */
    private void fillData() {
        dataSet.first();
        // Starts a fresh list on each call, so earlier results are discarded; each row becomes one
        // LinkMan, built the same way as in fillLinkMan.
        list = new ArrayList<LinkMan>();
        while (!dataSet.eof()) {
            LinkMan lm2r = new LinkMan();
            lm2r.setEmpNo(dataSet.getFieldValue("EmpNo"));
            lm2r.setEmpPhoto(dataSet.getFieldValue("EmpPhoto"));
            lm2r.setEmpNm(dataSet.getFieldValue("EmpNm"));
            lm2r.setComNm(dataSet.getFieldValue("ComNm"));
            lm2r.setDeptNm(dataSet.getFieldValue("DeptNm"));
            String selt = "无";
            if (dataSet.getFieldValue("SelfDescr") != null
                    && !dataSet.getFieldValue("SelfDescr").equals("null"))
                selt = dataSet.getFieldValue("SelfDescr");
            lm2r.setSelfDescr(selt);
            if (dataSet.getFieldCount() > 6) {
                // This local list holds the row's contact ways and shadows the field only inside
                // this block; the add after the block goes to the field list of contacts.
                List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                for (int i = 6; i < dataSet.getFieldCount(); i++) {
                    Map<String, String> map = new HashMap<String, String>();
                    String lbl = dataSet.getFieldDisplay(i);
                    String val = dataSet.getFieldValue(i);
                    if (val != null && !val.equals("null")) {
                        map.put("key", lbl);
                        map.put("value", val);
                        list.add(map);
                    }
                }
                lm2r.setContactWay(list);
            }
            list.add(lm2r);
            dataSet.next();
        }
    }

    /***
     *
     * 打开站内信界面
     */
    private void doOpenMsgView() {
        Intent intent = new Intent(this, InfoSend.class);
        intent.putExtra("UserMark", ia.getUserMarkNo());
        intent.putExtra("OldSelect", "");
        intent.putExtra("ManNo", lm.getEmpNo());
        intent.putExtra("ManNm", lm.getEmpNm());
        intent.putExtra("EmpNms", lm.getEmpNm());
        // The recipient number is sent wrapped in brackets, so 1001 becomes "[1001]", alongside
        // the plain number in ManNo.
        intent.putExtra("EmpNos", "[" + lm.getEmpNo() + "]");
        intent.putExtra("NearManNos", "");
        this.startActivity(intent);

    }

    /***
     *
     * 打开拨打电话界面
     */
    private void doOpenCallView() {
        // Needs contact ways from a detail load; a null or empty list stops here with a toast.
        List<Map<String, String>> listTemp = lm.getContactWay();
        if (listTemp == null || listTemp.size() == 0) {
            UIHelper.showCustomTost(this, 3, "联系人未提供号码。", 0);
            return;
        }
        String phone = "";
        // Later matches overwrite earlier ones, so the number used is the last entry, in list
        // order, whose key is 手机号码, 办公电话 or 家庭电话. A list with 手机号码 then 家庭电话 dials the 家庭电话 value.
        // If no key matches, phone stays empty and nothing happens.
        for (Map<String, String> temp : listTemp) {
            if (temp.get("key").equals("手机号码")) {
                phone = temp.get("value");
            }
            if (temp.get("key").equals("办公电话")) {
                phone = temp.get("value");
            }
            if (temp.get("key").equals("家庭电话")) {
                phone = temp.get("value");
            }
        }
        if (!phone.equals("")) {
            // The CALL action dials directly instead of opening the dialer, so the app needs the
            // phone-call permission.
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
            this.startActivity(intent);
        }
    }

    /***
     *
     * 打开发送短信接口
     */
    private void doOpenSendSmsView() {
        List<Map<String, String>> listTemp = lm.getContactWay();
        if (listTemp == null || listTemp.size() == 0) {
            UIHelper.showCustomTost(this, 3, "联系人未提供号码。", 0);
            return;
        }
        String phone = "";
        // Only 手机号码 entries are used for SMS, and the last one in the list wins; with none, no SMS
        // screen opens.
        for (Map<String, String> temp : listTemp) {
            if (temp.get("key").equals("手机号码")) {
                phone = temp.get("value");
            }
        }
        if (!phone.equals("")) {
            Uri uri = Uri.parse("smsto://" + phone);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            // An empty sms_body opens the composer with no prefilled text.
            intent.putExtra("sms_body", "");
            this.startActivity(intent);
        }
    }

    /***
     *
     * 判断选择人是否是自己
     *
     * @return false 选择了自己 true 没选自己
     */
    private boolean checkMySelf(int type) {
        boolean isNotMySelt = true;
        // Compares display names, not employee numbers, with the logged-in user's name.
        if (lm.getEmpNm().equals(
                ((InfoApplication) this.getApplication()).getUserName())) {
            isNotMySelt = false;
            String msg = "";
            // Type 0 gives the messaging text and type 1 the add-to-frequent-contacts text; any
            // other type shows an empty toast.
            switch (type) {
                case 0:
                    msg = "不能发消息给自己";
                    break;
                case 1:
                    msg = "不能将自己加入常用联系人列表";
                    break;
            }
            UIHelper.showCustomTost(this, 3,
                    msg, 0);
        }
        return isNotMySelt;
    }

    /***
     *
     * 搜索人
     */
    private void doSreachManByName(final String keyworld) {
        // Posts code 1 with the QueryEmp reply, or -1 on failure.
        final Thread t = new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                param.put("Emp", keyworld.trim());
                HttpTools ht = new HttpTools(ia, "QueryEmp", param);
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    dataSet = res.getResultDs();
                    msg.what = 1;
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }

        };
        // Blank or whitespace-only input is rejected with a toast, and the thread, though built,
        // is not started.
        if (keyworld.trim().equals("")) {
            UIHelper.showCustomTost(this, 3, "查询内容不能为空", 0);
        } else {
            t.start();
            UIHelper.showCustomWaitDialog(this, "查询中...", true, false);
        }
    }

    /***
     *
     * 关闭对话框等控件
     */
    @Override
    protected void onDestroy() {
        // Closes a wait dialog still open if the screen is left before a reply arrives.
        UIHelper.cancelCustomWaitDialog();
        super.onDestroy();
    }

}
