/*
 * Shows the details of one meeting inside a RelativeLayout that inflates meeting_detail into
 * itself. setActivity looks up widgets through the host Activity, builds a three-page ViewPager
 * with indicator dots, and starts a background fetch. The fetch thread asks the server for a
 * meeting type and then for the meeting record, writes the fields into the shared Meeting object
 * and mTime, and posts a result code to a main-thread Handler that fills the views or reports an
 * error. Clicks from the header buttons and a reusable popup menu switch pages or open other
 * screens. setActivity must run before any click or reload, because ia, mHandler and viewPager are
 * only assigned there.
 */
package com.daldedex.oa.meeting.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldedex.oa.base.entity.ExceptionType;
import com.daldedex.oa.base.entity.DataSet;
import com.daldedex.oa.base.util.HttpTools;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.main.adapter.WelcomeAdapter;
import com.daldedex.oa.meeting.adapter.AttendeesAdapter;
import com.daldedex.oa.meeting.entity.Meeting;
import com.daldedex.oa.meeting.ui.MeetingAddActivity;
import com.daldedex.oa.meeting.ui.MeetingSpeakActivity;
import com.daldedex.oa.meeting.ui.MeetingTopicSpeakActivity;
import com.daldedex.oa.message.InfoApplication;
import com.valbenor.oa.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingDetailContentView extends RelativeLayout implements View.OnClickListener{

    /**
     * Meeting passed in by the host. The fetch thread overwrites its fields in place, and
     * fillNativeData later reads it on the UI thread.
     */
    private Meeting mt;
    /**
     * Display text for the meeting time, built by the fetch thread. It stays empty until a fetch
     * returns a record, and fillNativeData then skips the time row.
     */
    private String mTime = "";
    private RelativeLayout mTimeRel,mPlaceRel,mConvenerRel,moreBtn;
    private RelativeLayout exitBtn,speakBtn,mainRel,buttomRel;
    private AttendeesAdapter aAdapter;
    private ListView attenLv;
    private ViewPager viewPager;
    private List<View> views;
    private ViewGroup viewPoints;
    /**
     * One dot per pager page, indexed the same as views, so dot i belongs to page i.
     */
    private ImageView imageView,imageViews[];
    /**
     * Created lazily by showPopMenu. The menu-item cases in onClick only come from views inside
     * it, so it exists whenever those cases run.
     */
    private PopupWindow pw;
    private Handler mHandler;
    private InfoApplication ia;
    /**
     * Code returned by the IfUnOpenMeeting request. A value of 2 passes isHisMeeting=true to the
     * speak screens, and 1 hides the minutes menu entry. It is written on the fetch thread and
     * read on the UI thread, and it stays 0 until the first fetch succeeds.
     */
    private int type;
    /**
     * Request code for the edit screen. onActivityResult matches it to decide whether to reload.
     */
    private final int OPENEdit = 1;
    private TextView contentTv = null;
    private TextView summaryTv = null;
    private LayoutInflater mLayoutInflater;
    private Activity mActivity;
    private View mView;
    
    /**
     * Only inflates the layout into this view; nothing is wired up until setActivity is called.
     */
    public MeetingDetailContentView(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        mView = mLayoutInflater.inflate(R.layout.meeting_detail, this);
    }

    public MeetingDetailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayoutInflater = LayoutInflater.from(context);
        mView = mLayoutInflater.inflate(R.layout.meeting_detail, this);
    }
    
    /**
     * iniView must come first because getViewShowData uses ia and mHandler, both of which iniView
     * assigns.
     */
    public void setActivity(Activity act,Meeting meeting){
        mt = meeting;
        mActivity = act;
        iniView();
        getViewShowData();
    }
    
    /**
     * One listener serves the header buttons and every popup menu row; dispatch is by view id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.meeting_detail_exit:
                mActivity.finish();
            break;
            case R.id.meeting_speak_btn:
                Intent intent2S = new Intent(mActivity, MeetingSpeakActivity.class);
                intent2S.putExtra("meetingNo",mt.getMeetingNo());
                // Any type other than 2, including the initial 0 before a fetch finishes, sends
                // false.
                intent2S.putExtra("isHisMeeting",type==2?true:false);
                mActivity.startActivity(intent2S);
            break;
            case R.id.meeting_more_btn:
                // The popup is placed against the main layout and lifted by the bottom bar's
                // height.
                showPopMenu(mainRel,buttomRel);
            break;
            case  R.id.meeting_edit_rel:
                pw.dismiss();
                Intent intent = new Intent(mActivity, MeetingAddActivity.class);
                intent.putExtra("Data",mt);
                // The result reaches the host Activity. This view only reloads if the host
                // forwards it to onActivityResult below.
                mActivity.startActivityForResult(intent, OPENEdit);
            break; 
            case  R.id.meeting_topic_speak_rel:
                pw.dismiss();
                Intent intentTS = new Intent(mActivity, MeetingTopicSpeakActivity.class);
                intentTS.putExtra("meetingNo",mt.getMeetingNo());
                intentTS.putExtra("isHisMeeting",type==2?true:false);
                mActivity.startActivity(intentTS);
            break; 
            case  R.id.meeting_content_rel:
                viewPager.setCurrentItem(0);
                pw.dismiss();
            break;  
            case  R.id.meeting_minutes_rel:
                viewPager.setCurrentItem(1);
                pw.dismiss();
            break;  
            case  R.id.participants_rel:
                viewPager.setCurrentItem(2);
                pw.dismiss();
            break;  
        }
    }
    
    /**
     * Ignores every result except a RESULT_OK from the edit screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == OPENEdit){
            if(resultCode== Activity.RESULT_OK){
                // After a successful edit the meeting is fetched again and the views refilled.
                getViewShowData();
            }
        }
    }
    
    /**
     * Runs two requests in sequence on a new thread: first the meeting type, then the full record.
     * The second request runs only if the first succeeds.
     */
    private void getViewShowData(){
        final Thread t = new Thread() {
            @Override
            public void run() {
                // msg.what codes read by mHandler: -1 means a request failed and obj holds its
                // ExceptionType, 0 means no record, and 1 means mt and mTime were filled.
                Message msg = new Message();
                Map<String, String> param = new HashMap<String, String>();
                param.put("UserMark", ia.getUserMarkNo());
                param.put("MeetingNo", mt.getMeetingNo());
                HttpTools ht = new HttpTools(ia, "IfUnOpenMeeting", param);
                HttpTools.Result res = ht.getResult(HttpTools.GetResultType.String);
                if (res.isIsSuccess()) {
                    String mType = res.getResultStr();
                    type = Integer.parseInt(mType);
                    param.clear();
                    ht = new HttpTools(ia, "GetMeetingByNo", param);
                    // The second request sends the same two keys as the first.
                    param.put("UserMark", ia.getUserMarkNo());
                    param.put("MeetingNo", mt.getMeetingNo());
                    res = ht.getResult(HttpTools.GetResultType.DataSet);
                    if (res.isIsSuccess()) {
                        DataSet ds = res.getResultDs();
                        // An empty result is reported as 0 (not found).
                        msg.what = ds.getRecordCount() != 0 ? 1 : 0;
                        if (ds.getRecordCount() != 0) {
                            ds.first();
                            mt.setMotif(ds.getFieldValue("Motif"));
                            mt.setText(ds.getFieldValue("Text"));
                            String st = ds.getFieldValue("StartTime");
                            String et = ds.getFieldValue("EndTime");
                            // A start equal to the end, or an end equal to the sentinel value,
                            // shows only the start. With start "D 00:00" and no real end, the
                            // split gives ["D","00:00"] and mTime becomes "D". With start "D
                            // 09:30" it stays "D 09:30".
                            if (st.equalsIgnoreCase(et)
                                    || et.equalsIgnoreCase("1899-12-30 00:00")) {
                                String[] temp = st.split(" ");
                                if (temp.length == 2 && temp[1].equals("00:00")) {
                                    mTime = temp[0];
                                } else {
                                    mTime = st;
                                }
                            } else {
                                // Example: start "D 09:00" and end "D 11:00" share day D, giving
                                // "D 09:00～11:00". If the days differ, both full values are
                                // joined.
                                String[] tempS = st.split(" ");
                                String[] tempE = et.split(" ");
                                // If either value does not split into exactly a date and a time,
                                // the full values are joined unchanged.
                                if (tempS.length == 2 && tempE.length == 2) {
                                    if (tempS[0].equalsIgnoreCase(tempE[0])) {
                                        mTime = st + "～" + tempE[1];
                                    } else {
                                        mTime = st + "～" + et;
                                    }
                                } else {
                                    mTime = st + "～" + et;
                                }
                            }
                            // Copies the remaining columns of the first row into the shared
                            // Meeting object for fillNativeData and the edit screen.
                            mt.setPlace(ds.getFieldValue("Place"));
                            mt.setContactMan(ds.getFieldValue("ContactMan"));
                            mt.setContactManNo(ds.getFieldValue("ContactManNo"));
                            mt.setParticMan(ds.getFieldValue("ParticMan"));
                            mt.setParticManNo(ds.getFieldValue("ParticManNo"));
                            mt.setParticManType(ds.getFieldValue("ParticManType"));
                            mt.setExamineMan(ds.getFieldValue("ExamineMan"));
                            mt.setSummary(ds.getFieldValue("Summary"));
                            mt.setStartTime(st);
                            mt.setEndTime(et);
                        }
                    } else {
                        msg.what = -1;
                        msg.obj = res.getErrMsg().getExcType();
                    }
                } else {
                    msg.what = -1;
                    msg.obj = res.getErrMsg().getExcType();
                }
                // Delivered to mHandler, whose handleMessage runs on the thread that created it.
                mHandler.sendMessage(msg);
            }
        };
        t.start();
        // The wait dialog is shown after the thread starts. Each of the three handler branches
        // cancels it.
        UIHelper.showCustomWaitDialog(mActivity, "数据获取中...",false,false);        
    }
    
    /**
     * Widgets are found through the Activity's view tree, not through mView, so the host's content
     * must already contain them.
     */
    private void iniView(){
        ia = (InfoApplication) mActivity.getApplication();
        mainRel = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_main);
        buttomRel = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_bottom);
        mTimeRel = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_time);
        mPlaceRel = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_place);
        mConvenerRel = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_convener);
        exitBtn = (RelativeLayout) mActivity.findViewById(R.id.meeting_detail_exit);
        exitBtn.setOnClickListener(this);
        speakBtn = (RelativeLayout) mActivity.findViewById(R.id.meeting_speak_btn);
        speakBtn.setOnClickListener(this);
        // The speak button starts hidden.
        speakBtn.setVisibility(View.GONE);
        moreBtn = (RelativeLayout) mActivity.findViewById(R.id.meeting_more_btn);
        moreBtn.setOnClickListener(this);
        viewPoints = (ViewGroup) mActivity.findViewById(R.id.icon_viewgroup);
        views = new ArrayList<View>();
        viewPager = (ViewPager) mActivity.findViewById(R.id.meeting_context_vp);
        // fillViewGroup must run before addPoints, because the number of dots is taken from
        // views.size(). The adapter then pages over that same list.
        fillViewGroup();
        addPoints();
        viewPager.setAdapter(new WelcomeAdapter(views));
        viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        viewPager.setCurrentItem(0);
        // Created on the calling thread, the UI thread here, so messages from the fetch thread are
        // handled where views may be touched.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case -1:
                    UIHelper.cancelCustomWaitDialog();
                    UIHelper.showConnetionErrorTost(mActivity, (ExceptionType) msg.obj);
                    break;
                case 0:
                    UIHelper.cancelCustomWaitDialog();
                    // Even when the meeting is missing, the host's result is set to RESULT_OK
                    // before the toast is shown.
                    mActivity.setResult(Activity.RESULT_OK);
                    UIHelper.showCustomTost(mActivity, 3, "找不到该会议记录，请刷新数据", 0);
                    break;
                case 1:
                    fillNativeData();
                    UIHelper.cancelCustomWaitDialog();
                    break;
                }
            }
        };
    }
    
    /**
     * 显示的表述点
     */
    private void addPoints() {
        // Clearing the dot container first keeps repeated calls from stacking extra dots.
        viewPoints.removeAllViews();
        imageViews = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            imageView = new ImageView(mActivity);
            // The dot size is converted from 8dp to pixels, but the margins below are raw pixels.
            int px = UIHelper.dip2px(mActivity, 8);
            LinearLayout.LayoutParams pl2 = new LinearLayout.LayoutParams(px,px);
            pl2.width = px;
            pl2.height = px;
            pl2.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(pl2);
            imageViews[i] = imageView;

            if (i == 0) {
                // 默认选中第一个
                imageViews[i].setBackgroundResource(R.drawable.net_setting_c);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
            }
            viewPoints.addView(imageViews[i]);
        }
    }

    @SuppressLint("InflateParams")
    private void fillViewGroup(){
        LayoutInflater inflater = mActivity.getLayoutInflater();
        // Inflated with no parent because the pager adapter attaches these pages, which is why the
        // lint warning is suppressed.
        View meetingCon = inflater.inflate(R.layout.meeting_change_content, null);
        contentTv = (TextView)meetingCon.findViewById(R.id.meeting_change_txt);
        ((TextView)meetingCon.findViewById(R.id.meeting_change_lbl)).setText("会议内容:");
        // Page 0 is the content, page 1 is the minutes and page 2 is the participant list. The
        // menu handlers and setCurrentItem use these indexes.
        views.add(meetingCon);//会议内容
        
        View meetingSum = inflater.inflate(R.layout.meeting_change_content, null);
        summaryTv = (TextView)meetingSum.findViewById(R.id.meeting_change_txt);
        ((TextView)meetingSum.findViewById(R.id.meeting_change_lbl)).setText("会议纪要:");
        views.add(meetingSum);//会议纪要
        
        View meetingPar = inflater.inflate(R.layout.meeting_change_particman, null);
        ((TextView)meetingPar.findViewById(R.id.meeting_change_lbl)).setText("参与人员:");
        attenLv = (ListView)meetingPar.findViewById(R.id.minutes_attendees_lv);
        // The adapter starts with null data. fillNativeData supplies the participant names after
        // the fetch.
        aAdapter = new AttendeesAdapter(mActivity, null);
        attenLv.setAdapter(aAdapter);
        views.add(meetingPar);//参与人员
    }
    
    /**
     * A time, place or convener row is shown only when its value is non-empty and not the text
     * "null". Rows made visible are never hidden again on a reload.
     */
    private void fillNativeData(){
        String mMotif = mt.getMotift().toString();
        if(!mTime.equals("") && !mTime.equalsIgnoreCase("null")){
            mTimeRel.setVisibility(View.VISIBLE);
            ((TextView)mTimeRel.findViewById(R.id.meeting_detail_time_txt)).setText(mTime);
        }
        String mPlace = mt.getPlace().toString();
        if(!mPlace.equals("") && !mPlace.equalsIgnoreCase("null")){
            mPlaceRel.setVisibility(View.VISIBLE);
            ((TextView)mPlaceRel.findViewById(R.id.meeting_detail_place_txt)).setText(mPlace);
        }
        String mConvener = mt.getContactMan().toString();
        if(!mConvener.equals("") && !mConvener.equalsIgnoreCase("null")){
            mConvenerRel.setVisibility(View.VISIBLE);
            ((TextView)mConvenerRel.findViewById(R.id.meeting_detail_convener_txt)).setText(mConvener);
        }
        String tempTx = mt.getText();
        tempTx = "\t\t"+tempTx;
        String tempSu = mt.getSummary();
        tempSu = "\t\t"+tempSu;
        
        // The content text is shown with a two-tab indent, while the summary page shows the raw
        // summary.
        contentTv.setText(tempTx);
        summaryTv.setText(mt.getSummary());
        // Participant names arrive comma-separated, so "A,B,C" becomes three entries. An empty
        // string splits into one empty entry.
        aAdapter.setNewData(mt.getParticMan().split(","));
    }
    
    /**
     * 显示弹出菜单
     */
    private void showPopMenu(View anchor,View button) {
        View contentView;
        // The popup is inflated once and reused. Later calls fetch its existing content view and
        // set the listeners again.
        if (pw == null) {
            // 初始化contentView
            LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.meeting_detail_pw, null);
            pw = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        }else{
            contentView = pw.getContentView();
        }
        RelativeLayout parBtn = (RelativeLayout)contentView.findViewById(R.id.participants_rel);
        parBtn.setOnClickListener(this);
        RelativeLayout mminBtn = (RelativeLayout)contentView.findViewById(R.id.meeting_minutes_rel);
        mminBtn.setOnClickListener(this);
        // Type 1 hides the minutes entry in the popup.
        if(type == 1){
            mminBtn.setVisibility(View.GONE);
        }
        mminBtn.setOnClickListener(this);
        RelativeLayout conRel = (RelativeLayout)contentView.findViewById(R.id.meeting_content_rel);
        conRel.setVisibility(View.VISIBLE);
        conRel.setOnClickListener(this);
        RelativeLayout eidtRel = (RelativeLayout)contentView.findViewById(R.id.meeting_edit_rel);
        eidtRel.setOnClickListener(this);
        RelativeLayout speakRel = (RelativeLayout)contentView.findViewById(R.id.meeting_topic_speak_rel);
        speakRel.setOnClickListener(this);
        // 设置popupwindow里的获取焦点
        pw.setFocusable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // 点击空白取消弹窗
        pw.setOutsideTouchable(true);
        // 设置背景
        pw.setBackgroundDrawable(new BitmapDrawable());
        //popShow
        int w = UIHelper.dip2px(mActivity, 10);        
        // Placed at the bottom-left of the window, 10dp in from the left edge and raised by the
        // bottom bar's height so it sits just above the bar.
        pw.showAtLocation(anchor, Gravity.BOTTOM|Gravity.LEFT, w , button.getHeight());
    }
    
    /**
     * Keeps the indicator dots in step with the selected page and suppresses the pager's edge glow
     * while scrolling.
     */
    private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private EdgeEffectCompat leftEdge;
        private EdgeEffectCompat rightEdge;

        public MyPagerOnPageChangeListener() {
            try {
                // 通过反射取得边缘效果，用于在滑动时隐藏
                Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
                Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
                if (leftEdgeField != null && rightEdgeField != null) {
                    leftEdgeField.setAccessible(true);
                    rightEdgeField.setAccessible(true);
                    leftEdge = (EdgeEffectCompat) leftEdgeField.get(viewPager);
                    rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Each pass marks the selected dot and clears the others. For example, position 1 leaves
         * dot 1 selected and dots 0 and 2 unselected.
         */
        public void onPageSelected(int position) {
            // 设置底部小点选中状态
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[position].setBackgroundResource(R.drawable.net_setting_c);
                if (position != i) {
                    imageViews[i].setBackgroundResource(R.drawable.net_setting_uc);
                }
            }
        }

        /**
         * On every scroll callback, both edge glows are finished and shrunk to zero size so
         * neither is drawn.
         */
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (leftEdge != null && rightEdge != null) {
                leftEdge.finish();
                rightEdge.finish();
                leftEdge.setSize(0, 0);
                rightEdge.setSize(0, 0);
            }
        }

        public void onPageScrollStateChanged(int arg0) {
            
        }
    }    
}
