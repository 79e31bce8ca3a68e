/*
 * Shows a user's backlog items under a numeric filter type, loading them from a server on a
 * background thread and showing them on the main thread. getDataForNet sends the user mark and the
 * current type, stores the returned DataSet in a field and posts a message. The Handler then does
 * one of three things: it rebuilds the list for that type through fillDataList and gives it to the
 * adapter, it reports a connection error, or, when the first load is empty, it switches to type 0
 * and loads again. The popup menu and page changes rewrite the type, and editor screens that
 * return RESULT_OK trigger a reload.
 */
package com.daldedex.oa.backlog.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.backlog.adapter.BacklogMainAdapter;
import com.daldedex.oa.backlog.entity.Backlog;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BacklogMainActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * The popup menu is placed in this layout's window, raised by the footer's height.
     */
    private RelativeLayout mainRel;
    private RelativeLayout buttomRel;

    private TextView titleTxt;
    private TextView subheadTxt;

    private RelativeLayout returnBtn;
    private RelativeLayout addBtn;
    private RelativeLayout popMenuBtn;

    private ViewPager mViewPager;
    /**
     * Holds the pager's pages; only the single page built in iniViewPagerContext, whose list uses
     * mAdapter, is ever added.
     */
    private List<View> mViews = null;

    private TextView emptyTxt;
    private PopupWindow pw;
    private BacklogMainAdapter mAdapter;

    /**
     * There is one list per filter type. Each load clears and refills only the list for the
     * current type, and the adapter is then pointed at it.
     */
    private List<Backlog> allList, currList, odueList, todoList;

    /**
     * The current filter, sent as BType: 0 all, 1 to-do, 2 current, 3 overdue, matching the menu
     * labels. It is written by the menu, by the first-load fallback and by page changes, and read
     * by the loader thread when it runs.
     */
    private int type = 2;
    private Handler mHandler;
    /**
     * The last successful server result; it is written on the loader thread and read by
     * fillDataList on the main thread once the Handler message arrives.
     */
    private DataSet dataSet;
    private Context ctx;

    private InfoApplication ia;
    
    /**
     * Stays true until a load succeeds; only while it is true can an empty result trigger the
     * fallback to type 0.
     */
    private boolean isFirst = true;
    /**
     * Flags keyed by page index as a string ("0" to "2"), all starting false, so the subhead reads
     * as unfinished until one is set true.
     */
    private Map<String,Boolean> pagerTag;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter's current list is the one the rows were drawn from, so the position maps
        // straight to the tapped item.
        Backlog bean = (Backlog) mAdapter.getItem(position);
        openEditView(bean);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();

        switch (vid) {
            case R.id.backlog_return_llayout:
                this.finish();
                break;

            case R.id.backlog_add_llayout:
                openEditView(null);
                break;

            case R.id.backlog_popmenu_rel:
                showPopMenu(mainRel, buttomRel);
                break;

            // Each menu entry closes the popup and reloads only when it picks a type other than
            // the current one; the subhead label changes before the load starts.
            case R.id.backlog_to_all:
                pw.dismiss();
                if (this.type != 0) {
                    this.type = 0;
                    subheadTxt.setText("(全部)");
                    getDataForNet();
                }
                break;

            case R.id.backlog_to_overdue:
                pw.dismiss();
                if (this.type != 3) {
                    this.type = 3;
                    subheadTxt.setText("(逾期)");
                    getDataForNet();
                }
                break;

            case R.id.backlog_to_curr:
                pw.dismiss();
                if (this.type != 2) {
                    this.type = 2;
                    subheadTxt.setText("(当前)");
                    getDataForNet();
                }
                break;

            case R.id.backlog_to_todo:
                pw.dismiss();
                if (this.type != 1) {
                    this.type = 1;
                    subheadTxt.setText("(待办)");
                    getDataForNet();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any editor that returns RESULT_OK triggers a reload, whichever request code (99 or 98)
        // it was opened with.
        if (resultCode == RESULT_OK) {
            getDataForNet();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backlog_main);
        ctx = this;

        // Order matters: iniData builds the adapter that iniView attaches to the list, and iniView
        // creates the Handler and the empty-hint view that the load's response needs.
        iniData();
        iniView();
        
        getDataForNet();
    }

    private void iniData() {
        ia = (InfoApplication) getApplication();
        // Without a Type extra the screen starts on type 2, the current items.
        type = getIntent().getIntExtra("Type", 2);
        
        pagerTag = new HashMap<String, Boolean>();
        pagerTag.put("0", false);
        pagerTag.put("1", false);
        pagerTag.put("2", false);
        
        allList = new ArrayList<Backlog>();
        todoList = new ArrayList<Backlog>();
        currList = new ArrayList<Backlog>();
        odueList = new ArrayList<Backlog>();

        // The adapter starts on allList but is pointed at the current type's list after each load.
        mAdapter = new BacklogMainAdapter(this, allList, 0, ia);
    }

    private void iniView() {
        mainRel = (RelativeLayout) findViewById(R.id.backlog_main);
        buttomRel = (RelativeLayout) findViewById(R.id.backlog_foot);

        titleTxt = (TextView) findViewById(R.id.backlog_title);
        subheadTxt = (TextView) findViewById(R.id.backlog_type_title);
        subheadTxt.setText("(当前)");
        returnBtn = (RelativeLayout) findViewById(R.id.backlog_return_llayout);
        returnBtn.setOnClickListener(this);

        addBtn = (RelativeLayout) findViewById(R.id.backlog_add_llayout);
        addBtn.setOnClickListener(this);

        popMenuBtn = (RelativeLayout) findViewById(R.id.backlog_popmenu_rel);
        popMenuBtn.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.backlog_body_vp);
        iniViewPagerContext();

        mViewPager.setCurrentItem(type);

        // Created on the main thread during onCreate, so messages from the loader thread are
        // handled on the main thread, where views may be changed. The message code is -1 for a
        // failure, 1 for data and 2 for an empty first load.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int rMsg = msg.what;
                switch (rMsg) {
                    case -1:
                        UIHelper.showConnetionErrorTost(ctx,
                                (ExceptionType) msg.obj);
                        break;

                    case 1:
                        fillDataList();
                        // Shows the list just refilled for this type together with its empty hint,
                        // which the ListView shows in place of rows when the list is empty.
                        switch (type) {
                            case 0:
                                mAdapter.setNewDatas(allList);
                                emptyTxt.setText("暂无事项");
                                break;

                            case 1:
                                mAdapter.setNewDatas(todoList);
                                emptyTxt.setText("暂无待办事项");
                                break;

                            case 2:
                                mAdapter.setNewDatas(currList);
                                emptyTxt.setText("暂无当前事项");
                                break;

                            case 3:
                                mAdapter.setNewDatas(odueList);
                                emptyTxt.setText("暂无逾期事项");
                                break;
                        }
                        break;
                        
                    case 2:
                        // first load returned nothing: fall back to all items
                        type = 0;
                        subheadTxt.setText("(全部)");
                        getDataForNet();
                        break;
                }
                // Runs after every message and closes the wait dialog that getDataForNet showed.
                UIHelper.cancelCustomWaitDialog();
            }
        };
    }

    private void iniViewPagerContext() {
        mViews = new ArrayList<View>();
        View view = getLayoutInflater().inflate(
                R.layout.backlog_main_vp_context, null);
        ListView lv = (ListView) view.findViewById(R.id.backlog_body_list);

        RelativeLayout emptyView = (RelativeLayout) view
                .findViewById(R.id.backlog_list_empty);
        emptyTxt = (TextView) emptyView.findViewById(R.id.backlog_txt_hint);

        // The empty view takes the list's place while the adapter has no rows, so emptyTxt is what
        // the user sees for an empty filter.
        lv.setAdapter(mAdapter);
        lv.setEmptyView(emptyView);
        lv.setOnItemClickListener(this);

        mViews.add(view);
        mViewPager.setAdapter(new MyPagerAdapter());
        // Page changes rewrite the type and the title bar through changeViewShowText.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                changeViewShowText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Sets type to the page index, sets the subhead from pagerTag and sets the title per page.
     * Page 2 hides the add button and pages 0 and 1 show it. No reload happens here, so the list
     * keeps its rows until the next load.
     */
    protected void changeViewShowText(int index) {
        type = index;
        boolean showTag = pagerTag.get(String.valueOf(index));
        if (!showTag){
        	subheadTxt.setText("(未完成)");
        }else{
        	subheadTxt.setText("(完成)");
        }
        switch (type) {
            case 0:
                titleTxt.setText("工作事项");
                addBtn.setVisibility(View.VISIBLE);
                break;

            case 1:
                titleTxt.setText("委托事项");
                addBtn.setVisibility(View.VISIBLE);
                break;

            case 2:
                titleTxt.setText("受托事项");
                addBtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Serves the prebuilt views in mViews. instantiateItem adds a view and returns it as the page
     * key, so isViewFromObject is an identity check, and destroyItem removes the view again.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so restoreState has nothing to read.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private void getDataForNet() {
        // The request runs off the main thread and reads type only when the thread runs, so a
        // change made in between sends the newer value.
        Thread t = new Thread() {
            public void run() {
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                param.put("BType", type + "");
                HttpTools ht = new HttpTools(ia, "GetBacklogData", param);
                HttpTools.Result res = ht
                        .getResult(HttpTools.GetResultType.DataSet);
                if (res.isIsSuccess()) {
                    dataSet = res.getResultDs();
            		// Only an empty first load redirects; later empty results show the empty
            		// hint.
            		if (isFirst && (dataSet == null || dataSet.getRecordCount() == 0)){
            			isFirst = false;
            			msg.what = 2;
            			
            		}else{
            			isFirst = false;
            			msg.what = 1;
            		}
                } else {
                    // On failure the exception type goes to the Handler for an error toast.
                    // isFirst stays true, so a later empty success can still trigger the fallback.
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        // Shown on the main thread right after the thread starts; the Handler cancels it when it
        // handles the response message.
        UIHelper.showCustomWaitDialog(this, "数据加载中...", false, false);
    }

    private void fillDataList() {
        // This fresh list survives only if type is outside 0 to 3; otherwise the switch replaces
        // it with that type's own list.
        List<Backlog> aList = new ArrayList<Backlog>();
        switch (type) {
            case 0:
                aList = allList;
                break;

            case 1:
                aList = todoList;
                break;

            case 2:
                aList = currList;
                break;

            case 3:
                aList = odueList;
                break;
        }
        // The list is cleared before the empty check, so a missing or empty result leaves this
        // type's list empty rather than holding old rows.
        aList.clear();
        if (dataSet == null || dataSet.getRecordCount() == 0)
            return;

        // Rewinds the cursor, then builds one Backlog per record until eof, advancing with next;
        // the setters turn null text into empty strings.
        dataSet.first();
        while (!dataSet.eof()) {
            Backlog blg = new Backlog();
            blg.setBacklogNo(dataSet.getFieldValue("BacklogNo"));
            blg.setTitle(dataSet.getFieldValue("BacklogTitle"));
            blg.setBacklogText(dataSet.getFieldValue("BacklogText"));
            blg.setRegManNm(dataSet.getFieldValue("RegManNm"));
            blg.setRegManNo(dataSet.getFieldValue("RegManNo"));
            blg.setOrderMan(dataSet.getFieldValue("OrderManNm"));
            blg.setOrderManNo(dataSet.getFieldValue("OrderManNo"));
            blg.setStartTime(dataSet.getFieldValue("StartTime"));
            blg.setCompTime(dataSet.getFieldValue("CompTime"));
            blg.setRegTime(dataSet.getFieldValue("RegTime"));
            blg.setIfComp(dataSet.getFieldValue("CompMark"));
            if (type == 2)
                blg.ifCurr = true;
            aList.add(blg);
            dataSet.next();
        }
    }

    private void showPopMenu(View anchor, View button) {
        View view;
        // The popup is built once and reused. The entry listeners are set again on every show, and
        // each call replaces the previous listener.
        if (pw == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.backlog_main_pw, null);
            pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        } else {
            view = pw.getContentView();
        }

        RelativeLayout allBtn = (RelativeLayout) view
                .findViewById(R.id.backlog_to_all);
        allBtn.setOnClickListener(this);

        RelativeLayout todoBtn = (RelativeLayout) view
                .findViewById(R.id.backlog_to_todo);
        todoBtn.setOnClickListener(this);

        RelativeLayout currBtn = (RelativeLayout) view
                .findViewById(R.id.backlog_to_curr);
        currBtn.setOnClickListener(this);

        RelativeLayout odueBtn = (RelativeLayout) view
                .findViewById(R.id.backlog_to_overdue);
        odueBtn.setOnClickListener(this);

        // Only the check image of the current type's entry is visible. The others are INVISIBLE,
        // so every entry keeps its layout space.
        switch (type) {
            case 0:
                allBtn.findViewById(R.id.inc_img).setVisibility(View.VISIBLE);
                todoBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                currBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                odueBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                break;

            case 1:
                allBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                todoBtn.findViewById(R.id.inc_img).setVisibility(View.VISIBLE);
                currBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                odueBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                break;

            case 2:
                allBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                todoBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                currBtn.findViewById(R.id.inc_img).setVisibility(View.VISIBLE);
                odueBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                break;

            case 3:
                allBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                todoBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                currBtn.findViewById(R.id.inc_img).setVisibility(View.INVISIBLE);
                odueBtn.findViewById(R.id.inc_img).setVisibility(View.VISIBLE);
                break;
        }

        // Focus, outside touch and a background drawable together let a tap outside the popup, or
        // the back key, dismiss it.
        pw.setFocusable(true);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        pw.setOutsideTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        // Placed from the bottom-left of the anchor's window, 10 dp in from the left and raised by
        // the footer's height. For example, with a 48-pixel footer the popup's bottom edge sits 48
        // pixels up, just above the footer.
        int w = UIHelper.dip2px(this, 10);
        pw.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, w,
                button.getHeight());
    }

    /**
     * Opens the editor with request code 99, passing the tapped item, or null when the add button
     * was used.
     */
    private void openEditView(Backlog blg) {
        Intent intent = new Intent(this, BacklogEditActivity.class);
        intent.putExtra("backlog", blg);
        startActivityForResult(intent, 99);
    }

    /**
     * Like openEditView but opens the order editor with request code 98; onActivityResult reloads
     * for either code.
     */
    private void openOrderEditView(Backlog blg) {
        Intent intent = new Intent(this, BacklogOrderEditActivity.class);
        intent.putExtra("backlog", blg);
        startActivityForResult(intent, 98);
    }

    private void chooseShowDatas() {

    }

    
    private void doModifyData(String condition) {

    }

}
