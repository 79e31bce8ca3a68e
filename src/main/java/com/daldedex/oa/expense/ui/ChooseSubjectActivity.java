/*
 * Lets the user pick an expense subject from a common list or the full list, with keyword search.
 * At startup one background thread fetches both lists, and the handler builds the grid showing the
 * common list, or the full list when the common one is empty. A tap goes one of three ways set by
 * the launching intent: AddPool opens the bill pool detail, ChooseAccountSubject returns the
 * subject at once, and otherwise the subject's expense details are loaded, with travel expenses
 * first asking how to claim. Any screen opened with OPEN_EXPENSE_DETAIL that returns other than
 * cancelled ends this activity, passing its result code on with the chosen subject.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.base.widget.BaseActivity;
import com.daldedex.oa.expense.adapter.SubjectGridAdapter;
import com.daldedex.oa.expense.entity.ExpenseDetail;
import com.daldedex.oa.expense.entity.Subject;
import com.daldedex.oa.expense.travel.ui.TravelExpenseBillDetailActivity;
import com.daldedex.oa.expense.utils.ExpenseUtils;
import com.daldedex.oa.main.ui.MainObjectAddSelDialog;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择报销科目页面
 */
@SuppressLint({"HandlerLeak", "InflateParams"})
public class ChooseSubjectActivity extends BaseActivity implements View.OnClickListener {

    // Handler message codes; they share values with the request codes below but are compared in a
    // separate place, so the overlap does no harm.
    private static final int MESSAGE_ERROR = -1;
    private static final int REFRESH_LIST = 1;
    private static final int REFRESH_EXPENSE_LIST = 2;

    /* 选项返回 */
    private static final int OPEN_EXPENSE_DETAIL = 1;
    /* 搜索科目 */
    private static final int QUERY = 2;
    /* 差旅费报销方式选择 */
    private static final int TRAVEL = 3;

    // Application object used for the user mark and for ExpenseUtils requests.
    private InfoApplication ia;
    private MyExpenseHandler mHandler;
    /** 科目列表 */
    private GridView mgvSubject;
    // Stays null until the first REFRESH_LIST message creates it; the list switches in onClick
    // check for null before using it.
    private SubjectGridAdapter mAdapter;
    /** 标题 */
    private TextView mtxtTitle;
    /** 全部科目、常用科目 */
    private List<Subject> mlist, mCommonList;
    /** 菜单栏 */
    private RelativeLayout mrelBottom = null;
    /** 返回按钮 */
    private RelativeLayout mrelReturn;
    /** 操作菜单按钮 */
    private RelativeLayout mrelCommonBtn;
    /** 操作菜单按钮 */
    private RelativeLayout mrelQueeryBtn;
    /** 按钮框 */
    private PopupWindow pw;
    /** 按钮框 */
    private PopupWindow queryPw;
    /** 按钮 */
    private RelativeLayout selCommon, selAll, querySubject, queryCancel;
    /** 1为常用，2为全部 */
    private int type = 1;
    /** true:选中科目后直接返回 */
    private boolean isChooseAccountSubject = false;
    /** true:选中科目后打开单据池明细 */
    private boolean isAddPool = false;
    /** 查询关键字 */
    private String queryKey = "";
    /** 选择的科目 */
    private Subject selectedSubject;
    /** 选中的报销明细  */
    private List<ExpenseDetail> selectExpenseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_choose_subject);
        ia = (InfoApplication) getApplication();
        mHandler = new MyExpenseHandler(this);
        // Both mode flags default to false, which selects the path that loads expense details for
        // the tapped subject.
        isChooseAccountSubject = getIntent().getBooleanExtra(
                "ChooseAccountSubject", false);
        isAddPool = getIntent().getBooleanExtra("AddPool", false);
        iniView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned intent is discarded and replaced by one that carries only the selected
        // subject, sent back with the child's own result code.
        if (requestCode == OPEN_EXPENSE_DETAIL && resultCode != RESULT_CANCELED) {
            data = new Intent();
            data.putExtra("Subject", selectedSubject);
            setResult(resultCode, data);
            finish();
        }
        // This is a separate if rather than an else, but the request codes differ, so at most one
        // of the branches handles a given result.
        if (requestCode == QUERY) {
            // data is read before resultCode is checked, but only when the query screen returned
            // an intent.
            if (data != null) {
                queryKey = data.getStringExtra("keywords");
            }
            // A returned keyword is stored even when the result is not OK, but filtering runs only
            // for RESULT_OK with a non-empty keyword.
            if (resultCode == RESULT_OK && !queryKey.equals("")) {
                filter();
            }
        } else if (requestCode == TRAVEL && resultCode == RESULT_OK) {
            // The tag is one of the two values offered by the choice dialog built in iniView:
            // "travelDistance" opens the itinerary detail screen, "travelNormal" loads details as
            // for any other subject.
            String tag = data.getStringExtra("travelTag");
            if (tag.equalsIgnoreCase("travelDistance")) {
                Intent intent = new Intent(ChooseSubjectActivity.this, TravelExpenseBillDetailActivity.class);
                intent.putExtra("Subject", selectedSubject);
                startActivityForResult(intent, OPEN_EXPENSE_DETAIL);
            } else if (tag.equalsIgnoreCase("travelNormal")) {
                getExpenseDetail();
            }
        }
    }

    private void iniView() {
        mgvSubject = (GridView)findViewById(R.id.expense_subject_gridview);
        mgvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Subject s = (Subject) view.getTag(R.id.data_object);
                // Stored in a field because later steps that run asynchronously (getExpenseDetail,
                // the TRAVEL and OPEN_EXPENSE_DETAIL results) read the subject from here.
                selectedSubject = s;
                if (isAddPool) {
                    Intent intent = new Intent(ChooseSubjectActivity.this,
                            BillPoolDetailActivity.class);
                    intent.putExtra("Subject", s);
                    startActivityForResult(intent, OPEN_EXPENSE_DETAIL);
                } else if (!isChooseAccountSubject) {
                    // Any subject other than the travel-expense one loads its details directly;
                    // the travel subject first asks how it should be claimed.
                    if (!"差旅费".equalsIgnoreCase(s.subjectName)) {
                        getExpenseDetail();
                    } else{
                        ArrayList<HashMap<String, String>> alist = new ArrayList<HashMap<String, String>>();
                        final HashMap<String, String> map1 = new HashMap<String, String>();
                        map1.put("name", "按照行程报销");
                        map1.put("tag", "travelDistance");
                        alist.add(map1);
                        // The clone starts with map1's entries and then has both keys overwritten,
                        // giving a second, independent option entry.
                        final HashMap<String, String> map3 = (HashMap<String, String>) map1.clone();
                        map3.put("name", "按照普通报销");
                        map3.put("tag", "travelNormal");
                        alist.add(map3);
                        Intent intent4WorkAdd = new Intent(ChooseSubjectActivity.this, MainObjectAddSelDialog.class);
                        // The dialog receives both options and reports the chosen one back as
                        // "travelTag" under request code TRAVEL.
                        intent4WorkAdd.putExtra("ObjList", alist);
                        startActivityForResult(intent4WorkAdd, TRAVEL);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("Subject", s);
                    // AddPool is always false here, because a true flag is handled by the first
                    // branch.
                    intent.putExtra("AddPool", isAddPool);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
        mrelReturn.setOnClickListener(this);

        // The bottom bar is the anchor and height reference for both popup windows.
        mrelBottom = (RelativeLayout) findViewById(R.id.expense_button_line);

        mrelCommonBtn = (RelativeLayout) findViewById(R.id.expense_operate_rel);
        mrelCommonBtn.setOnClickListener(this);

        mrelQueeryBtn = (RelativeLayout) findViewById(R.id.query_bt);
        mrelQueeryBtn.setOnClickListener(this);

        mtxtTitle = (TextView) findViewById(R.id.expense_title_text);
        mtxtTitle.setText("选择报销科目");

        // Loading starts after all views are found, since the handler touches mgvSubject and
        // mrelCommonBtn when the lists arrive.
        iniData();
    }

    // Reads selectedSubject on the worker thread. A null result becomes MESSAGE_ERROR with no obj,
    // which the handler shows as an unknown error; otherwise the handler decides where to go from
    // the list size.
    public void getExpenseDetail() {
        /** 异步访问 */
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                selectExpenseDetail = ExpenseUtils.getExpenseDetail(
                        ia, selectedSubject.subjectNo);
                if(selectExpenseDetail == null) {
                    msg.what = MESSAGE_ERROR;
                } else {
                    msg.what = REFRESH_EXPENSE_LIST;
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }

    // Both lists are fetched one after the other on the same thread, and a single message is sent
    // after the second request.
    private void iniData() {
        /** 异步访问 */
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
             // 访问HttpServer
                Map<String, String> param;
                HttpTools ht;
                HttpTools.Result result;
                param = new HashMap<String, String>();
                param.put("UserMark", ((InfoApplication)
                        getApplication()).getUserMarkNo());
                ht = new HttpTools((InfoApplication) getApplication(),
                        "TCA004_Subject", param);
                result = ht.getResult(HttpTools.GetResultType.DataSet);
                if (result.isIsSuccess()) {
                    DataSet dataSet = result.getResultDs();
                    mlist = fillData(dataSet);
                    msg.what = REFRESH_LIST;
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.obj = result.getErrMsg().getExcType();
                }
             // 获取常用报销科目的列表
                /** Http服务器请求对象 */
                Map<String, String> param1 = new HashMap<String, String>();
                param1.put("UserMark", ((InfoApplication)
                        getApplication()).getUserMarkNo());
                HttpTools ht1 = new HttpTools((InfoApplication)
                        getApplication(), "TCA004_GetCYSubject",
                        param1);
                // msg.what and msg.obj are assigned again here, so the one message sent carries
                // the outcome of this second request.
                result = ht1.getResult(HttpTools.GetResultType.DataSet);
                if (result.isIsSuccess()) {
                    DataSet dataSet = result.getResultDs();
                    mCommonList = fillData(dataSet);
                    msg.what = REFRESH_LIST;
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.obj = result.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }

    /**
     * @param dataSet
     */
    protected List<Subject> fillData(DataSet dataSet) {
        List<Subject> result = new ArrayList<Subject>();
        if (dataSet != null) {
         // 迭代offset，读取完整的原始数据
            for (dataSet.first(); !dataSet.eof();) {
                Subject s = new Subject();
                s.subjectNo = dataSet.getFieldValue("ChargeSubjectNo");
                s.subjectName = dataSet.getFieldValue("ChargeSubjectName");
                result.add(s);
                dataSet.next();
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_bt: // 查询或者取消查询
                // With no active keyword the search screen opens directly; with one, a popup
                // offers a new search or cancelling the current filter.
                if (queryKey == null || "".equals(queryKey)) {
                    doQuerySubject();
                } else {
                    showQueryView(mrelBottom, mrelBottom);
                }
                break;
            case R.id.expense_return_rel:
                finish();
                break;
            case R.id.expense_operate_rel:
                showPopMenu(mrelBottom, mrelBottom);
                break;
            // These two ids belong to the query popup built in showQueryView.
            case R.id.linkman_search:
                queryPw.dismiss();
                doQuerySubject();
                break;
            case R.id.linkman_cancel_search:
                queryPw.dismiss();
                cancelFilter();
                break;
            // type records which list is shown (2 = all, 1 = common) so that cancelFilter, filter
            // and the menu's check marker can follow it.
            case R.id.subject_all_rel:
                type = 2;
                if (mAdapter != null) {
                    mAdapter.setNewDatas(mlist);
                }
                pw.dismiss();
                break;
            case R.id.subject_common_rel:
                type = 1;
                if (mAdapter != null) {
                    mAdapter.setNewDatas(mCommonList);
                }
                pw.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 搜索
     */
    private void doQuerySubject() {
        Intent intent = new Intent(ChooseSubjectActivity.this,
                QuerySubjectActivity.class);
        intent.putExtra("keywords", queryKey);
        startActivityForResult(intent, QUERY);
    }

    /**
     * 取消搜索
     */
    private void cancelFilter() {
        // Clearing the key also makes the next search button tap open the search screen instead of
        // the popup.
        queryKey = "";
        if (type == 1) {
            mAdapter.setNewDatas(mCommonList);
        } else {
            mAdapter.setNewDatas(mlist);
        }
    }

    /**
     * 根据关键字显示过滤的科目列表
     */
    private void filter() {
        // A blank key restores the list matching type and clears the filter; a real key always
        // filters the full list mlist, so search covers every subject even in common mode.
        if (queryKey.trim().equalsIgnoreCase("")) {
            if (type == 1) {
                mAdapter.setNewDatas(mCommonList);
            } else {
                mAdapter.setNewDatas(mlist);
            }
            mAdapter.getFilter().filter("");
        } else {
            mAdapter.setFilterList(mlist);
            mAdapter.getFilter().filter(queryKey);
        }
    }

    /**
     * 初始化popupwindow
     */
    @SuppressWarnings("deprecation")
    private void showPopMenu(View anchor, View button) {
        View view;
        // The popup is inflated once and reused; its listeners and check markers are looked up
        // again on every call.
        if (pw == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.expense_subject_pw, null);
            pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw.getContentView();
        }
        selCommon = (RelativeLayout) view.findViewById(R.id.subject_common_rel);
        selCommon.setOnClickListener(this);
        View isSelCommon = (View) selCommon
                .findViewById(R.id.lable_is_sel);

        selAll = (RelativeLayout) view.findViewById(R.id.subject_all_rel);
        selAll.setOnClickListener(this);
        View isSelAll = (View) selAll.findViewById(R.id.lable_is_sel);

        // The marker shows beside the entry matching the list now in view.
        if (type == 1) {
            isSelCommon.setVisibility(View.VISIBLE);
            isSelAll.setVisibility(View.GONE);
        } else {
            isSelCommon.setVisibility(View.GONE);
            isSelAll.setVisibility(View.VISIBLE);
        }
        pw.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        // x offset is 10 dp converted to pixels; with BOTTOM gravity the y offset equals the bar's
        // height, so the popup sits just above the bottom bar.
        int w = UIHelper.dip2px(this, 10);
        pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
                button.getHeight());
    }

    /**
     * 初始查询视图
     *
     * @param main 查询容器
     * @param searchView 查询视图
     */
    @SuppressLint("InflateParams")
    private void showQueryView(View main, View searchView) {
        View view;
        // Unlike the menu popup, the search buttons get their listeners only when the window is
        // first created.
        if (queryPw == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(
                    R.layout.expense_query_subject_pw, null);
            queryPw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            querySubject = (RelativeLayout) view
                    .findViewById(R.id.linkman_search);
            querySubject.setOnClickListener(this);
            queryCancel = (RelativeLayout) view
                    .findViewById(R.id.linkman_cancel_search);
            queryCancel.setOnClickListener(this);
        } else {
            view = queryPw.getContentView();
        }

     // 隐藏软键盘
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        queryPw.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        queryPw.setOutsideTouchable(true);
        queryPw.setBackgroundDrawable(new BitmapDrawable());
        int w = UIHelper.dip2px(this, 10);
        // Centered horizontally, shifted by the same 10 dp, and raised by the bar height above the
        // bottom edge.
        queryPw.showAtLocation(main,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, w,
                main.getHeight());
    }

    class MyExpenseHandler extends Handler {
        WeakReference<ChooseSubjectActivity> mActivity;
        public MyExpenseHandler(ChooseSubjectActivity aActivity) {
            mActivity = new WeakReference<ChooseSubjectActivity>(aActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // mctx may be null once the activity is gone; it is passed only to the toast helpers.
            ChooseSubjectActivity mctx = mActivity.get();
         // 取消对话框显示
            UIHelper.cancelCustomWaitDialog();
            switch(msg.what) {
                case MESSAGE_ERROR :
                    // A null obj comes from getExpenseDetail, which sends no ExceptionType.
                    if (msg.obj == null) {
                        UIHelper.showCustomTost(mctx, 2, "未知错误！", 1);
                    } else {
                        UIHelper.showConnetionErrorTost(mctx,
                                (ExceptionType) msg.obj);
                    }
                    break;

                case REFRESH_LIST :
                    // The adapter is created on the first list message, starting with the common
                    // list.
                    if (mAdapter == null) {
                        mAdapter = new SubjectGridAdapter(mCommonList,
                                ChooseSubjectActivity.this);
                        mgvSubject.setAdapter(mAdapter);
                    }
                    // A non-empty common list is shown in common mode; otherwise the full list is
                    // shown, the list-switch button is hidden and type becomes 2.
                    if (mCommonList.size()> 0) {
                        mAdapter.setNewDatas(mCommonList);
                        type = 1;
                    }else {
                        mAdapter.setNewDatas(mlist);
                        mrelCommonBtn.setVisibility(View.GONE);
                        type = 2;
                    }
                    break;
                case REFRESH_EXPENSE_LIST:
                     // More than one detail opens the selection screen; exactly one goes to
                     // ExpenseUtils with a null first list; an empty list reaches the last branch
                     // and shows an unknown error.
                     if (selectExpenseDetail != null && selectExpenseDetail.size()>1) {
                    Intent intent = new Intent(ChooseSubjectActivity.this,
                            ExpenseDetailActivity.class);
                    intent.putExtra("Subject", selectedSubject);
                    intent.putExtra("List", (Serializable)selectExpenseDetail);
                    intent.putExtra("IsFromSubject",true);
                    startActivityForResult(intent, OPEN_EXPENSE_DETAIL);
                    }else if(selectExpenseDetail != null && selectExpenseDetail.size()==1){
                    List<ExpenseDetail> elist=null;
                   ExpenseUtils.openExpenseDetailActivity(
                           ChooseSubjectActivity.this,elist, selectExpenseDetail,
                           selectedSubject, OPEN_EXPENSE_DETAIL);
                   }else if (selectExpenseDetail != null) {
                       UIHelper.showCustomTost(mctx, 2, "未知错误！", 1);
                   }
                    break;
            }
        }
    }
}
