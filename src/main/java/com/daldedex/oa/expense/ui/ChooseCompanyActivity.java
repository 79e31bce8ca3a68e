/*
 * Shows the companies available to the current user and returns the one tapped to the caller.
 * iniView first binds an empty list to the adapter. A background thread then requests the company
 * data set, turns each row into a Company and posts one message to the handler. On the main thread
 * the handler closes the wait dialog and either hands the new list to the adapter or shows a
 * connection error toast. A tap puts the chosen Company into the result under "Company" and
 * finishes with RESULT_OK, while the return button finishes without setting a result.
 */
package com.daldedex.oa.expense.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.config.entity.Company;
import com.daldedex.oa.expense.adapter.CompanyListAdapter;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择公司Activity
 *
 */
@SuppressLint("HandlerLeak")
public class ChooseCompanyActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes sent from the loading thread to the handler: REFRESH_LIST on success,
     * MESSAGE_ERROR with an ExceptionType in obj on failure.
     */
    private static final int REFRESH_LIST = 1;
    private static final int MESSAGE_ERROR = -1;

    private MyExpenseHandler mHandler;

    /** 公司列表 */
    private List<Company> mlist;
    /** 公司列表 */
    private ListView mListView;
    private CompanyListAdapter mAdapter;

    /** 返回按钮 */
    private RelativeLayout mrelReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expense_choose_company_activity);
        // The handler must exist before iniView, because iniView ends by starting the thread that
        // posts to it.
        mHandler = new MyExpenseHandler(this);
        iniView();
    }

    private void iniView() {
        mListView = (ListView)findViewById(R.id.expense_list);

        mrelReturn = (RelativeLayout) findViewById(R.id.expense_return_rel);
        mrelReturn.setOnClickListener(this);

        mlist= new ArrayList<Company>();
        mAdapter = new CompanyListAdapter(mlist, this);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row's Company comes from the view tag stored under R.id.data_object, not
                // from position, so the adapter has to set that tag on each row.
                Company c = (Company)view.getTag(R.id.data_object);
                Intent intent = new Intent();
                intent.putExtra("Company", c);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        iniData();
    }

    private void iniData() {
        /** 异步访问 */
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                /** 访问HttpServer */
                Map<String, String> param = new HashMap<String, String>();
                // The only request parameter is the user's mark number, so the server decides
                // which companies belong to this user.
                param.put("UserMark", ((InfoApplication)getApplication())
                        .getUserMarkNo());
                HttpTools ht = new HttpTools(
                        (InfoApplication) getApplication(), "TCA004_MyCom",
                        param);
                HttpTools.Result result = ht.getResult(HttpTools.GetResultType.DataSet);
                if (result.isIsSuccess()) {
                    DataSet dataSet = result.getResultDs();
                    // mlist is replaced on the worker thread; the adapter keeps showing its
                    // original empty list until the handler passes this new list to setNewDatas.
                    mlist = fillData(dataSet);
                    msg.what = REFRESH_LIST;
                } else {
                    msg.what = MESSAGE_ERROR;
                    msg.obj = result.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        // The dialog is opened after the thread starts and is closed by the handler whichever
        // message arrives.
        UIHelper.showCustomWaitDialog(this, "数据加载中", true, false);
    }

    private List<Company> fillData(DataSet dataSet) {
        List<Company> result = new ArrayList<Company>();
        if (dataSet != null) {
         // 迭代offset，读取完整的原始数据
            for (dataSet.first();!dataSet.eof();) {
                Company m = new Company();
                /** 公司代码 */
                m.setCompanyCode(dataSet.getFieldValue("ComNo"));
                /** 公司名称 */
                m.setCompanyNm(dataSet.getFieldValue("ComNm"));
                result.add(m);
                dataSet.next();
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
            finish();
    }

    class MyExpenseHandler extends Handler {
        WeakReference<ChooseCompanyActivity> mActivity;
        public MyExpenseHandler(ChooseCompanyActivity aActivity) {
            mActivity = new WeakReference<ChooseCompanyActivity>(aActivity);
        }
        @Override
        public void handleMessage(Message msg) {
            // The weak reference can be cleared once the activity is gone, so mctx may be null; it
            // is used only for the error toast.
            ChooseCompanyActivity mctx = mActivity.get();
         // 取消对话框显示
            UIHelper.cancelCustomWaitDialog();
            switch(msg.what) {
                case MESSAGE_ERROR :
                    UIHelper.showConnetionErrorTost(mctx, (ExceptionType)msg.obj);
                    break;

                case REFRESH_LIST :
                    if (mAdapter == null) {
                        mAdapter.setNewDatas(mlist);
                    } else {
                        mAdapter.setNewDatas(mlist);
                    }
                    break;
            }
        }
    }
}
