/*
 * Shows pending employee applications fetched from the server and lets the user approve or reject
 * the selected ones as a batch. onCreate builds the views and the handler, then a worker thread
 * calls getEmpApplyList; results come back as Message objects to mHandler on the main thread,
 * which fills proList and selList and refreshes the adapter. Approve and reject post AuditApplyEmp
 * with the joined selected numbers from another worker thread; on success the handler clears the
 * selection, texts each entry in reqList after an approval, and reloads. Message codes are -1
 * connection error, 0 failure, 1 success, 2 rows loaded, 3 no data set.
 */
package com.daldedex.oa.proposer.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.proposer.adapter.ProposerAdapter;
import com.daldedex.oa.proposer.bean.Proposer;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProposerListActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private ListView lv;
    private RelativeLayout agreeBtn;
    private RelativeLayout disagreeBtn;
    private RelativeLayout closeBtn;

    private Handler mHandler;

    /**
     * Holds the ProNo values of checked rows; every loaded row starts selected because
     * applyLoadedProposers adds each number, matching the adapter's default checked state.
     */
    private List<String> selList = null;

    private List<Proposer> proList = null;
    /**
     * Filled from an approval response with each EmpCode and MessageReg pair, then read and
     * emptied by sendNotificationSms.
     */
    private List<Proposer> reqList = null;
    private ProposerAdapter proAdapter = null;

    /**
     * True when the last request was an approval; the handler reads it on success to decide
     * whether to send SMS. It is set just after the worker starts, which is still before the
     * handler runs because the handler posts to the main thread executing this code.
     */
    private boolean opearType = false;

    private InfoApplication ia;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The tags come from ProposerAdapter.getView; the state before the toggle decides whether
        // the number leaves or joins selList.
        Proposer pro = (Proposer) view.getTag(R.id.data_object);
        CheckBox cBox = (CheckBox) view.getTag(R.id.data_c_view);

        if (cBox.isChecked()) {
            selList.remove(pro.getProNo());
        } else {
            selList.add(pro.getProNo());
        }

        cBox.toggle();
        // The new state is stored by position so a redrawn row shows the same check.
        proAdapter.chklist.put(position, cBox.isChecked());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.proposer_list_return_rel:
                this.finish();
                break;
            case R.id.proposer_list_disagree_rel:
                doDisagreeEmp();
                break;
            case R.id.proposer_list_agree_rel:
                doAgreeEmp();
                break;
            default:
                break;
        }
    }

    private void doDisagreeEmp() {
        doApproval(false);
        opearType = false;
    }

    private void doAgreeEmp() {
        doApproval(true);
        opearType = true;
    }

    /**
     * With an empty selection only a toast is shown and no request is made.
     */
    private void doApproval(final boolean isAgree) {
        if (selList.size() > 0) {
            Thread t = new Thread() {
                @Override
                public void run() {
                    HttpTools.Result result = null;

                    Message msg = new Message();
                    Map<String, String> param = new HashMap<String, String>();
                    param.put("UserMark", ia.getUserMarkNo());
                    // List.toString gives "[12, 15]"; stripping brackets and spaces yields "12,15"
                    // for ApplyNo.
                    String nos = selList.toString().replace("[", "")
                            .replace("]", "").replace(" ", "");
                    param.put("ApplyNo", nos);
                    param.put("isAgree", isAgree ? "1" : "0");

                    HttpTools ht = new HttpTools((InfoApplication) ProposerListActivity.this.getApplication(),
                            "AuditApplyEmp", param);
                    // An approval expects a DataSet of created accounts, a rejection a plain
                    // string.
                    if (isAgree)
                        result = ht.getResult(HttpTools.GetResultType.DataSet);
                    else
                        result = ht.getResult(HttpTools.GetResultType.String);

                    // res stays empty on approval, so a successful approval request always reaches
                    // msg.what = 1; only a rejection reply of "0" is reported as failure.
                    String res = "";
                    if (result.isIsSuccess()) {
                        if (isAgree) {
                            DataSet data = result.getResultDs();
                            if (data != null) {
                                // reqList is refilled here on the worker thread and read later by
                                // sendNotificationSms on the main thread.
                                reqList.clear();
                                data.first();
                                while (!data.eof()) {
                                    Proposer pro = new Proposer();
                                    pro.setProAbbreviation(data
                                            .getFieldValue("EmpCode"));
                                    pro.setProNumber(data
                                            .getFieldValue("MessageReg"));
                                    reqList.add(pro);

                                    data.next();
                                }
                            }
                        } else
                            res = result.getResultStr();

                        if (res.equals("0")) {
                            msg.what = 0;
                        } else {
                            msg.what = 1;
                        }
                    } else {
                        msg.what = -1;
                        // The ExceptionType carried in obj is what the handler passes to the
                        // connection error toast.
                        msg.obj = result.getErrMsg().getExcType();
                    }

                    mHandler.sendMessage(msg);
                }
            };

            t.start();
            // The wait dialog is shown after the thread starts; the handler cancels it on every
            // message.
            UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
        } else {
            UIHelper.showCustomTost(this, 3, "没有申请人！", 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.proposer_list);
        ia = (InfoApplication) getApplication();
        iniView();
        getProposersFormNet();
    }

    /**
     * Each row maps ApplyNo, ApplyName, ApplyText and ApplyDt onto the Proposer's number, name,
     * ProNumber and date, in DataSet order.
     */
    private void getProposersFormNet() {
        Thread t = new Thread() {
            @Override
            public void run() {
                Message msg = new Message();

                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark",
                        ((InfoApplication) ProposerListActivity.this
                                .getApplication()).getUserMarkNo());

                HttpTools ht = new HttpTools(
                        (InfoApplication) ProposerListActivity.this
                                .getApplication(), "getEmpApplyList", param);
                HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);

                if (result.isIsSuccess()) {
                    DataSet ds = result.getResultDs();
                    // Rows are collected into a new list here; proList and selList are replaced
                    // on the main thread by the handler.
                    List<Proposer> loaded = new ArrayList<Proposer>();
                    msg.obj = loaded;
                    if (ds != null) {
                        ds.first();
                        while (!ds.eof()) {
                            Proposer pro = new Proposer();
                            pro.setProNo(ds.getFieldValue("ApplyNo"));
                            pro.setProName(ds.getFieldValue("ApplyName"));
                            pro.setProNumber(ds.getFieldValue("ApplyText"));
                            pro.setProDate(ds.getFieldValue("ApplyDt"));

                            loaded.add(pro);

                            ds.next();
                        }

                        // Code 2 is sent whenever a DataSet came back, even with no rows; code 3
                        // means no DataSet, and the handler then applies the empty list and shows
                        // a notice.
                        msg.what = 2;
                    } else {
                        msg.what = 3;
                    }
                } else {
                    msg.what = -1;
                    msg.obj = result.getErrMsg().getExcType();
                }

                mHandler.sendMessage(msg);
            }
        };

        t.start();
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }

    @SuppressLint("HandlerLeak")
    private void iniView() {
        agreeBtn = (RelativeLayout) this
                .findViewById(R.id.proposer_list_agree_rel);
        agreeBtn.setOnClickListener(this);
        disagreeBtn = (RelativeLayout) this
                .findViewById(R.id.proposer_list_disagree_rel);
        disagreeBtn.setOnClickListener(this);
        closeBtn = (RelativeLayout) this
                .findViewById(R.id.proposer_list_return_rel);
        closeBtn.setOnClickListener(this);

        lv = (ListView) this.findViewById(R.id.proposer_list_view);
        lv.setOnItemClickListener(this);

        proList = new ArrayList<Proposer>();
        proAdapter = new ProposerAdapter(this, proList);
        lv.setAdapter(proAdapter);

        selList = new ArrayList<String>();
        reqList = new ArrayList<Proposer>();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message, including unknown codes, closes the wait dialog first.
                UIHelper.cancelCustomWaitDialog();
                switch (msg.what) {
                    case -1:
                        UIHelper.showConnetionErrorTost(
                                ProposerListActivity.this,
                                (ExceptionType) msg.obj);
                        break;
                    case 0:
                        UIHelper.showCustomTost(ProposerListActivity.this,
                                3, "操作失败", 0);
                        break;
                    case 1:
                        UIHelper.showCustomTost(ProposerListActivity.this,
                                1, "操作成功", 0);
                        // The selection is cleared before reloading; the reload then selects every
                        // returned row again.
                        selList.clear();
                        if (opearType) {
                            sendNotificationSms();
                        }

                        // Reloading starts another worker and wait dialog, so the list reflects
                        // the server after the audit.
                        getProposersFormNet();
                        break;
                    case 2:
                        applyLoadedProposers(msg.obj);
                        // proList is the list the adapter was built with, so setNewDatas keeps
                        // that reference and resets every flag to checked.
                        proAdapter.setNewDatas(proList);
                        break;
                    case 3:
                        applyLoadedProposers(msg.obj);
                        proAdapter.setNewDatas(proList);
                        UIHelper.showCustomTost(ProposerListActivity.this,
                                1, "暂无员工申请!", 0);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Replaces the contents of proList and selList in place on the main thread, selecting every
     * loaded row.
     */
    @SuppressWarnings("unchecked")
    private void applyLoadedProposers(Object obj) {
        List<Proposer> loaded = (List<Proposer>) obj;
        proList.clear();
        selList.clear();
        for (Proposer pro : loaded) {
            proList.add(pro);
            selList.add(pro.getProNo());
        }
    }

    /**
     * Sends one text per approved account to its MessageReg number, then empties reqList so a
     * later approval does not resend to the same entries.
     */
    protected void sendNotificationSms() {
        SmsManager sms = SmsManager.getDefault();
        for (Proposer pro : reqList) {
            String phoneNumber = pro.getProNumber();
            String Abbreviation = pro.getProAbbreviation();
            String msg = "你的提交申请已通过。\n用户名称：" + Abbreviation + "\n初始密码：123456";
            sms.sendTextMessage(phoneNumber, null, msg, null, null);
        }
        reqList.clear();
    }
}
