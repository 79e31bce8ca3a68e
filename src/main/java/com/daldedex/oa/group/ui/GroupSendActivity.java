/*
 * Composes a text entry for a group discussion, with optional @-mentioned members and image
 * attachments, posts it to the server and returns RESULT_OK to the caller. A send click runs
 * ThreadSenMessage on a worker thread. That thread builds request parameters from the Group, posts
 * them, and on success queues one UploadFile per attachment. Results reach mHandler as what codes
 * -1, 1 or 2. Code 1 either starts UploadProgressDialog (request 98) for queued files or finishes
 * at once; a successful upload re-enters the handler as code 2, which navigates and finishes.
 * Mention picking (request 1) and attachment editing (request 99) come back through
 * onActivityResult and update mManNo, mManNm and uf.
 */
package com.daldedex.oa.group.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.UploadFile;
import com.daldedex.oa.base.service.MessageService;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.PhoneHelper;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.base.widget.UploadProgressDialog;
import com.daldedex.oa.group.entity.Group;
import com.daldedex.oa.message.InfoApplication;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.ui.InfoMainActivity;
import com.valbenor.oa.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSendActivity extends Activity {

    private Context ctx;

    /**
     * Group taken from the "GROUP" extra; its discuss point number decides which request keys
     * ThreadSenMessage sends and which picker type SelectMan passes.
     */
    private Group group;

    private InfoApplication ia;

    /**
     * When true, a successful send opens the main message screen before this activity finishes.
     */
    private boolean isMain = false;

    /**
     * When true, a successful send launches the main message activity through an explicit launcher
     * intent carrying IsShare.
     */
    private boolean isShare = false;

    /**
     * mManNo holds the picked member numbers with square brackets stripped and is sent as
     * AiteManList; mManNm holds their comma-separated names for display; mParentInfoNo comes from
     * the ParentInfoNo extra.
     */
    private String mManNo, mManNm, mParentInfoNo;

    /**
     * Result string of the post request; used as SpeakNo for each attachment, compared against
     * ia.mInfoNoNew, and used as the prefix of the SMS text.
     */
    private String InfoNo;

    private EditText mEditText = null;

    // 发表信息
    private RelativeLayout mButton = null;
    // 选择信息显示用的标签
    private RelativeLayout mSelButton = null;

    private RelativeLayout updateRel = null;
    private RelativeLayout returnRel = null;

    private View mAiteLayout;
    private TextView linkManList = null;
    private TextView adjunctCount = null;

    private Dialog dialogExit;

    private boolean isClickSend = false;

    private String infoText = "";

    /**
     * Attachments picked for this entry; replaced wholesale by the list returned from request 99,
     * and its size decides whether empty text is allowed.
     */
    private List<ImageAdjunct> uf;

    /**
     * Filled on the worker thread and read on the UI thread in handler case 1, where it is handed
     * to UploadProgressDialog.
     */
    private List<UploadFile> filelist;

    private RelativeLayout adjunctRel = null;

    // 发送中标志
    private boolean Sending = false;

    // 数据返回处理
    private Handler mHandler = new Handler() {

        // Runs on the UI thread; the wait dialog is cancelled first, so every outcome, error
        // included, removes it.
        public void handleMessage(Message msg) {
            UIHelper.cancelCustomWaitDialog();
            switch (msg.what) {
            // Worker reported a failed request; msg.obj carries the exception type to show, and
            // the screen stays open so the user can retry.
            case -1: // 有异常--显示信息
                UIHelper.showConnetionErrorTost(ctx, (ExceptionType) msg.obj);
                break;
            case 1:
                UIHelper.cancelCustomWaitDialog();
                // Attachments were queued, so finishing waits for the upload screen, whose result
                // comes back as request 98.
                if (filelist.size() > 0) {
                    Intent intent = new Intent(GroupSendActivity.this,
                            UploadProgressDialog.class);
                    intent.putExtra("data", (Serializable) filelist);
                    startActivityForResult(intent, 98);
                } else {
                    if (isMain == true) {
                        Intent intentEx = new Intent(GroupSendActivity.this,
                                InfoMainActivity.class);
                        intentEx.putExtra("UserMark",
                                ((InfoApplication) getApplication())
                                        .getUserMarkNo());
                        intentEx.putExtra("FromInfoSend", true);
                        startActivity(intentEx);
                    }
                    if (isShare == true) {

                        // Explicit component with CLEAR_TOP so an existing instance of the main
                        // message activity is brought forward instead of stacking a new one.
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("UserMark", ia.getUserMarkNo());
                        intent.putExtra("IsShare", true);
                        intent.putExtra("FromInfoSend", true);
                        ComponentName cn = new ComponentName("com.valbenor.oa",
                                "com.daldedex.oa.message.ui.InfoMainActivity");
                        intent.setComponent(cn);

                        startActivity(intent);
                    }
                    // Shared static flag is set before RESULT_OK is returned and the activity
                    // finishes.
                    MessageService.isSendMsg = true;
                    Intent data = new Intent();
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            // Reached after a successful upload (request 98) or from sendSMS; it performs the same
            // navigation and finish as the no-attachment branch of case 1.
            case 2:
                if (isMain == true) {
                    Intent intentEx = new Intent(GroupSendActivity.this,
                            InfoMainActivity.class);
                    intentEx.putExtra("UserMark",
                            ((InfoApplication) getApplication()).getUserMarkNo());
                    intentEx.putExtra("FromInfoSend", true);
                    startActivity(intentEx);
                }
                if (isShare == true) {

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("UserMark", ia.getUserMarkNo());
                    intent.putExtra("IsShare", true);
                    intent.putExtra("FromInfoSend", true);
                    ComponentName cn = new ComponentName("com.valbenor.oa",
                            "com.daldedex.oa.message.ui.InfoMainActivity");
                    intent.setComponent(cn);

                    startActivity(intent);
                }
                MessageService.isSendMsg = true;
                Intent data = new Intent();
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            }
        }
    };

    /**
     * Views are looked up before getData runs at the end, because getData writes to mAiteLayout
     * and linkManList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_send);
        ctx = this;
        ia = (InfoApplication) getApplication();

        isClickSend = false;
        Intent FIntent = getIntent();
        // 传过来的分组
        group = (Group) FIntent.getSerializableExtra("GROUP");

        mParentInfoNo = FIntent.getStringExtra("ParentInfoNo");

        uf = new ArrayList<ImageAdjunct>();

        filelist = new ArrayList<UploadFile>();

        adjunctRel = (RelativeLayout) findViewById(R.id.adjunct_gb);
        adjunctCount = (TextView) findViewById(R.id.adjunct_count);

        mEditText = (EditText) findViewById(R.id.editMan);

        mEditText.setText(infoText);

        mAiteLayout = findViewById(R.id.send_msg_top_linman);

        TextView mAiteLbl = (TextView) findViewById(R.id.send_man_lbl);
        mAiteLbl.setText("@");

        linkManList = (TextView) findViewById(R.id.send_msg_title_mans);

        mButton = (RelativeLayout) this.findViewById(R.id.bt_SendMessage);
        // Blocks a send only when the text is empty and the attachment list is empty. With empty
        // text and, say, 2 images, the editor is filled with a placeholder so the posted Text is
        // not blank.
        mButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String aText = mEditText.getText().toString();
                if (aText.equalsIgnoreCase("") == true && uf != null
                        && uf.size() == 0) {
                    Toast.makeText(GroupSendActivity.this, "消息内容不允许为空。",
                            Toast.LENGTH_LONG).show();
                    return;
                } else if (aText.equalsIgnoreCase("") == true && uf != null &&
                        uf.size() > 0) {
                    mEditText.setText("【图片】");
                }

                Log.e("AppendORRevertNewInfo21111", "点击");

                // Sending becomes true on the UI thread before the worker starts, so a second tap
                // during a send is ignored.
                if (Sending == false) {
                    ThreadSenMessage();
                }

            }
        });

        updateRel = (RelativeLayout) this.findViewById(R.id.update_file);
        updateRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current attachments go to the editor screen; the edited list comes back
                // under request 99.
                Intent intent = new Intent(GroupSendActivity.this,
                        UpdateFileListActivity.class);
                intent.putExtra("UpdateFile", (Serializable) uf);
                startActivityForResult(intent, 99);
            }
        });

        returnRel = (RelativeLayout) this.findViewById(R.id.msg_send_return);
        returnRel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm dialog is skipped only when nothing is typed and no attachments are
                // picked; otherwise leaving asks first.
                boolean ifshow = true;

                if (mEditText.getText().toString().equalsIgnoreCase("") &&
                        uf != null &&
                        uf.size() == 0) {
                    ifshow = false;
                }
                if (ifshow) {
                    confirmExit();
                } else {
                    finish();
                }
            }
        });

        // 选择联系人设定
        mSelButton = (RelativeLayout) this.findViewById(R.id.Select_bt);
        mSelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SelectMan();
            }
        });

        // 画面值设定
        getData();
    }

    /********
     * Function Name : ThreadSenMessage Description: 当点击右边的发送按钮的时候 执行，具体的消息发送
     * 事件 Parameters : 无 Return Values : 无
     ********/
    public void ThreadSenMessage() {

        // Set here rather than inside the worker so the flag is already true when the click
        // handler returns.
        Sending = true;

        // 启动消息发送
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // 消息句柄初始化
                Message msg = new Message();
                // 参数初始化
                Map<String, String> param = new HashMap<String, String>();

                // T6 or T8 sends AscrpID only; T2 or T3 sends TopicNo and AscrpID; T1 sends
                // TopicNo only; any other value sends neither. AscrpID falls back to BlNo when aId
                // is null, empty or the literal "null". For example, T2 with aId "null" and BlNo
                // "B1" gives TopicNo=B1 and AscrpID=B1.
                String clsNo = group.getDiscussPointNo();
                String aId = group.getAscrpID();

                if (clsNo.equalsIgnoreCase("T6")
                        || clsNo.equalsIgnoreCase("T8")) {
                    if (aId == null || StringUtils.isEmpty(aId)
                            || aId.equals("null")) {
                        param.put("AscrpID", group.getBlNo());
                    } else {

                        param.put("AscrpID", aId);

                    }

                } else if (clsNo.equalsIgnoreCase("T2")
                        || clsNo.equalsIgnoreCase("T3")) {
                    param.put("TopicNo", group.getBlNo());

                    if (aId == null || StringUtils.isEmpty(aId)
                            || aId.equals("null")) {
                        param.put("AscrpID", group.getBlNo());
                    } else {

                        param.put("AscrpID", aId);

                    }

                } else if (clsNo.equalsIgnoreCase("T1")) {
                    param.put("TopicNo", group.getBlNo());
                }

                // 获取当前用户信息
                param.put("UserMark", ((InfoApplication) getApplication())
                        .getUserMarkNo());
                // 判别
                param.put("DiscussPointNo", group.getDiscussPointNo());
                // 大分类
                param.put("OrgTopicCls", group.getClsNo());

                // 父编号
                param.put("ParentInfoNo", mParentInfoNo);

                // @人员
                param.put("AiteManList", mManNo);
                // 信息内容
                param.put("Text", mEditText.getText().toString());

                // 获取连接对象
                HttpTools ht = new HttpTools(ia, "AppendORRevertNewInfo2",
                        param);

                // 接收结果
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                // Cleared before rebuilding, so a repeated send after a failure does not queue
                // files twice.
                filelist.clear();
                if (res.isIsSuccess() == true) {
                    InfoNo = res.getResultStr();

                    // A result of "0" skips attachment queuing. The same param map is cleared and
                    // reused for each file's request.
                    if (!InfoNo.equals("0") && uf != null && uf.size() > 0) {
                        for (ImageAdjunct iadjunct : uf) {
                            UploadFile uploadfile = new UploadFile();
                            File f = new File(iadjunct.getFilePath());
                            param.clear();
                            param.put("UserMark",
                                    ((InfoApplication) getApplication())
                                            .getUserMarkNo());
                            param.put("SpeakNo", InfoNo);
                            param.put("AttachName", iadjunct.getFileName());
                            // File.length() is the size in bytes, and 0 for a path that does not
                            // exist, sent as a decimal string.
                            param.put("FileSize", f.length() + "");
                            HttpTools ht1 = new HttpTools(ia, "UpdateGouTongInfoAttach",
                                    param);
                            uploadfile.setFile(f);
                            uploadfile.setFileName(iadjunct.getFileName());
                            // Only the request URL is built here; the bytes are sent later by
                            // UploadProgressDialog.
                            uploadfile.setApi(ht1.getRequestURL());
                            filelist.add(uploadfile);
                        }
                    }

                    // Keeps ia.mInfoNoNew at the larger number: old "120" and new "125" store
                    // "125", while new "118" leaves "120". If either value is not an integer, the
                    // exception is swallowed and nothing changes.
                    try {
                        int oldInfoNo = Integer
                                .parseInt(ia.mInfoNoNew);
                        int newInfoNo = Integer.parseInt(InfoNo);

                        if (oldInfoNo < newInfoNo) {
                            ia.mInfoNoNew = InfoNo;
                        }
                    } catch (Exception ex) {
                        // 看后台所得如果返回值不是int型数值，后台程序错误
                    }
                    msg.what = 1;

                } else {
                    // 异常处理
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }

                // Cleared before the result is posted, so sending is re-enabled after failures
                // too.
                Sending = false;

                mHandler.sendMessage(msg);
            }
        });

        // 发送信息
        t.start();

        // Shown after the thread starts; mHandler cancels it whatever the result.
        UIHelper.showCustomWaitDialog(this, "请等待", false, false);
    }

    /**
     * Asks the server for a comma-separated phone list and texts each number InfoNo, then "@",
     * then the editor text. It reports code 2 on success, so the activity then finishes like a
     * normal send.
     */
    public void sendSMS() {

        // 启动消息发送
        Thread t = new Thread() {

            @Override
            public void run() {

                // 消息句柄初始化
                Message msg = new Message();
                // 参数初始化
                Map<String, String> param = new HashMap<String, String>();

                // 获取当前用户信息
                param.put("UserMark", ((InfoApplication) getApplication())
                        .getUserMarkNo());
                // An empty ReManNos is sent, so no recipients are named in the request.
                param.put("ReManNos", "");

                // 获取连接对象
                HttpTools ht = new HttpTools(ia, "GetNotOnLineCallsList",
                        param);
                // 接收结果
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                // 分析结果
                if (res.isIsSuccess() == true) {
                    String resPhone = res.getResultStr();
                    // A literal "null" result means no numbers, so no SMS is sent, but code 2
                    // still follows.
                    if (!resPhone.equalsIgnoreCase("null")) {
                        // 正常处理
                        String[] phones = resPhone.split(",");

                        // 发送短信
                        PhoneHelper.sendSmsByPhone(phones, InfoNo + "@" +
                                mEditText.getText().toString());
                    }
                    msg.what = 2;

                } else {
                    // 异常处理
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }

                mHandler.sendMessage(msg);
            }
        };

        t.start();

        UIHelper.showCustomWaitDialog(this, "正在发短信", false, false);
    }

    /********
     * Function Name : SelectMan Description: 点击“@”图片执行的事件 Parameters : 无 Return
     * Values : 无
     ********/
    protected void SelectMan() {

        // Picker type 1 is passed for T6 and 2 for T8; other discuss points pass no type extra.
        Intent intentEx = new Intent(this, AiteGroupAcitivity.class);

        String tStr = group.getDiscussPointNo();
        if (tStr.equalsIgnoreCase("T6") == true) {
            intentEx.putExtra("type", 1);
        } else if (tStr
                .equalsIgnoreCase("T8") == true) {
            intentEx.putExtra("type", 2);
        }

        intentEx.putExtra("BlNo", group.getBlNo());
        // 将以前选择的@人员传递
        intentEx.putExtra("OldSelect", mManNo);
        startActivityForResult(intentEx, 1);
    }

    /********
     * Function Name : onActivityResult Description: 联系人画面对应Activity返回，处理事件
     * Parameters : int requestCode, int ResultCode, Intent data Return Values :
     * 无
     ********/
    @Override
    protected void onActivityResult(int requestCode, int ResultCode, Intent data) {
        // Request 1 reacts only to result code 1, not RESULT_OK, which is -1.
        super.onActivityResult(requestCode, ResultCode, data);
        // 检查标识
        switch (requestCode) {
        case (1):
            if (ResultCode == 1) {
                doUpdate(data);
            }
            break;
        case (99):
            if (ResultCode == RESULT_OK) {
                // A null or empty list restores the default upload icon and hides the badge;
                // otherwise the badge shows the count, for example "3".
                uf = (List<ImageAdjunct>) data
                        .getSerializableExtra("UpdateFile");
                if (uf == null || uf.size() == 0) {
                    adjunctRel.setBackgroundResource(R.drawable.update_file);
                    adjunctCount.setText("");
                    adjunctCount.setVisibility(View.GONE);
                } else {
                    adjunctRel.setBackgroundResource(R.drawable.empty);
                    adjunctCount.setText(uf.size() + "");
                    adjunctCount.setVisibility(View.VISIBLE);
                }
            }
            break;
        case (98):
            // Result 1 means all files uploaded and is turned into handler code 2. Result -2 only
            // shows a toast and the screen stays open; the entry itself was already posted.
            if (ResultCode == 1) {
                Message msg = new Message();
                msg.what = 2;
                mHandler.sendMessage(msg);
            } else if (ResultCode == -2) {
                UIHelper.showCustomTost(GroupSendActivity.this,
                        2, "附件上传失败", 1);

            }
            break;
        }

    }

    /********
     * Function Name : doUpdate Description: 接收传递过来的数据进行显示 Parameters : Intent data
     * Return Values : 无
     ********/
    private void doUpdate(Intent data) {

        // 获取人员代码
        mManNo = data.getStringExtra("ParticManNos");

        // Strips list brackets from the returned numbers, so "[a,b]" becomes "a,b" before it is
        // sent as AiteManList.
        mManNo = mManNo.replace("[", "");
        mManNo = mManNo.replace("]", "");

        // 获取人员名字
        mManNm = data.getStringExtra("ParticManNames");

        // 画面表示
        getData();
    }

    /*******
     * FunctionName: getData Description: 显示已选择的@人员名单 Parameters : 无 Return Values : 无
     *******/
    private void getData() {
        // Builds ",A,B,C", and the substring after the first comma drops the leading separator.
        // The block is skipped for null, empty or "null" names, which hides the mention row.
        StringBuffer linkMan = new StringBuffer();
        if ((!StringUtils.isEmpty(mManNm)) && (!mManNm.equalsIgnoreCase("null")) &&
                (!mManNm.equalsIgnoreCase(""))) {
            String[] mManNmList = mManNm.split(",");

            for (int i = 0; i <= mManNmList.length - 1; i++) {
                linkMan.append("," + mManNmList[i].toString());
            }
            String temp = linkMan.toString();
            temp = temp.substring(temp.indexOf(",") + 1);

            // Up to 5 names are shown in full. With 7 names A to G the label becomes "A,B,C等7人",
            // the first three names plus the count.
            if (mManNmList.length > 5) {
                temp = mManNmList[0].toString() + "," + mManNmList[1].toString()
                        +
                        "," + mManNmList[2].toString() + "等" + mManNmList.length +
                        "人";
            }

            mAiteLayout.setVisibility(View.VISIBLE);

            linkManList.setText(temp);
        } else {
            mAiteLayout.setVisibility(View.GONE);
        }
    }

    /*********
     * Function Name : onStart Description: 各种画面重新开始装入，重新开始画面活动,强制键盘弹出
     * Parameters : 无 Return Values : 无
     *********/
    @Override
    protected void onStart() {
        // Runs on every start, including the return from the picker and the attachment screens, so
        // the editor regains focus each time.
        super.onStart();
        // 跳出输入键盘
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        // The soft keyboard is toggled only when the input method manager reports it is active.
        if (isOpen) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);// 显示和隐藏输入法
        }
    }

    /**
     * The dialog is kept in dialogExit so both button listeners can dismiss it; OK then finishes
     * without posting.
     */
    private void confirmExit() {
        View view = getLayoutInflater().inflate(R.layout.base_dialog, null);
        TextView message = (TextView) view
                .findViewById(R.id.base_alert_msg);
        message.setText("是否退出编辑？");
        Button cancel = (Button) view
                .findViewById(R.id.base_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
            }
        });
        Button ok = (Button) view.findViewById(R.id.base_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogExit.dismiss();
                finish();
            }
        });

        dialogExit = UIHelper.showCustomDialog(view, ctx, true);

        dialogExit.show();
    }
}
