/*
 * Lays out one month as a six-week grid of 42 day cells that starts on a Monday, and marks each
 * cell with the plan and summary records falling on it. When data is set, records are split by
 * course type into day ("0") and week ("1") lists. getView formats each cell's date and checks the
 * day lists; for Mondays of the shown month it also checks the week lists. It collects the
 * matching records into a list stored in the cell's tag together with the date. Cell height is the
 * given height divided by the row count.
 */
package com.daldedex.oa.workevaluation.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldedex.oa.base.util.DateTools;
import com.daldedex.oa.base.util.StringUtils;
import com.daldedex.oa.base.util.UIHelper;
import com.daldedex.oa.workevaluation.entity.Workeva;
import com.valbenor.oa.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 *
 *     Description 月日历适配器
 */
public class WeCgViewAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Also serves as the grid cursor: getDates moves it to the first grid cell and then 42 days
     * past it.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Starts as now, so today's cell is highlighted until setSelectedDate picks another day.
     */
    private Calendar calSelected = Calendar.getInstance();
    private Calendar calToday = Calendar.getInstance();
    private int iMonthViewCurrentMonth = 0;
    private int row=0;
    private List<Workeva> day=null;
    private List<Workeva> week=null;
    private List<Workeva> datas=null;
    private Resources resources;
    private ArrayList<Date> dates;
    private int hight;

    private LayoutInflater mInflater;
    private int itemHeight;

    private Calendar calCalendar;
    private AbsListView.LayoutParams param;

    public WeCgViewAdapter(Activity act, Calendar cld, int hights, List<Workeva> lisr) {
        // The Calendar passed in is used directly, so getDates below changes the caller's object.
        calStartDate = cld == null ? Calendar.getInstance() : cld;
        this.resources = act.getResources();

        // dates must be built before getRow, which divides dates.size() by 7.
        this.dates = getDates();
        this.datas = lisr==null?new ArrayList<Workeva>():lisr;
        this.day=new ArrayList<Workeva>();
        this.week=new ArrayList<Workeva>();
        hight=hights;

        // A record whose course type is neither "1" nor "0" lands in neither list and gets no
        // marker.
        for(Workeva wo:datas){
            if(wo.getCourseType().equalsIgnoreCase("1")){
                week.add(wo);
            }
            if(wo.getCourseType().equalsIgnoreCase("0")){
                day.add(wo);
            }
        }

        mInflater = LayoutInflater.from(act);
        row =getRow();
        // With 42 dates, getRow gives 6, so a height of 600 pixels gives 100 pixels plus 2dp per
        // row.
        itemHeight=hight /row+ UIHelper.dip2px(mInflater.getContext(), 2);
        this.calCalendar = Calendar.getInstance();
        param=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight);
    }

    /**
     * 设置选中日期
     */
    public void setSelectedDate(Calendar cal) {
        // Only the month field is compared, so a date from another month is ignored and the
        // selection stays unchanged.
        if (iMonthViewCurrentMonth == cal.get(Calendar.MONTH)) {
            this.calSelected = cal;
            this.notifyDataSetChanged();
        }
    }

    /**
     * 重置开始日期
     */
    private void UpdateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        int iDay = 0;
        int iFirstDayOfWeek = Calendar.MONDAY;
        if (iFirstDayOfWeek == Calendar.MONDAY) {
            // Counts days back to the Monday on or before the 1st. For a Wednesday, DAY_OF_WEEK is
            // 4, giving 2; for a Sunday it is 1, giving -1, which becomes 6.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        if (iFirstDayOfWeek == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // A negative add on DAY_OF_WEEK moves the date back across a month boundary when needed.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * 得到日期
     */
    private ArrayList<Date> getDates() {
        UpdateStartDateForMonth();
        ArrayList<Date> alArrayList = new ArrayList<Date>();
        // Forty-two cells make six full weeks, enough for any month however its first day falls,
        // since 31 days plus a 6-day offset is 37.
        for (int i = 1; i <= 42; i++) {
            alArrayList.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return alArrayList;
    }

    /**
     * New records replace the existing day and week lists, and the cld argument is not used.
     */
    public void setNewData(Calendar cld,List<Workeva> lisr){
        // Both lists are emptied first, so a null list leaves the grid without any markers.
        day.clear();
        week.clear();
        if(lisr==null){
            this.datas=new ArrayList<Workeva>();
        }else{
            this.datas =lisr;
            for(Workeva wo:datas){
                if(wo.getCourseType().equalsIgnoreCase("1")){
                    week.add(wo);
                }
                if(wo.getCourseType().equalsIgnoreCase("0")){
                    day.add(wo);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setNewValue(Activity act,Calendar cld, int hights,List<Workeva> lisr){
        calStartDate = cld == null ? Calendar.getInstance() : cld;
        this.activity =act;
        this.resources = activity.getResources();

        this.dates = getDates();


        hight=hights;

        if(lisr == null){
            List<Workeva> temp=new ArrayList<Workeva>();
            datas=temp;
        }else{
            this.datas = lisr;
            this.day=new ArrayList<Workeva>();
            this.week=new ArrayList<Workeva>();
            for(Workeva wo:datas){
                if(wo.getCourseType().equalsIgnoreCase("1")){
                    week.add(wo);
                }
                if(wo.getCourseType().equalsIgnoreCase("0")){
                    day.add(wo);
                }
            }
        }

        mInflater = LayoutInflater.from(act);

        this.row=getRow();
        // Unlike the constructor, no 2dp is added to the row height here.
        this.itemHeight=hight / row;
        param =new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight);
        notifyDataSetChanged();
    }

    public int getItemRow(){
        return itemHeight;
    }

    /**
     * 得到 数
     */
    public int getCount() {
        return this.dates.size();
    }

    /**
     * 得到记录
     */
    public Object getItem(int position) {
        return this.dates.get(position);
    }

    /**
     * 得到行
     */
    private int getRow(){

        // Ceiling of the cell count over 7, so 42 gives 6.
        int row =getCount()/7;
        int a = getCount()%7;
        if(a !=0){
            row+=1;
        }
        return row;
    }


    public long getItemId(int position) {
        return position;
    }

    /**
     * 显示视图
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = mInflater.inflate(R.layout.we_title_week_item,
                null);
        TextView iconsText = (TextView) view
                .findViewById(R.id.sc_item_context);
        TextView hasPlan=(TextView)view.findViewById(R.id.sc_plan_cont);
        TextView hasSummary=(TextView)view.findViewById(R.id.sc_summary_cont);
        TextView hasPlanW=(TextView)view.findViewById(R.id.sc_plan_cont_week);
        TextView hasSummaryW=(TextView)view.findViewById(R.id.sc_summary_cont_week);



        view.setLayoutParams(param);
        Date myDate = (Date) getItem(position);
        calCalendar.setTime(myDate);
        int iMonth = calCalendar.get(Calendar.MONTH);
        int iDay = calCalendar.get(Calendar.DAY_OF_WEEK);
        view.setBackgroundColor(resources.getColor(R.color.main_bg));
        // 当年月日是选中日期的设置背景色
        if (equalsDate(calSelected.getTime(), myDate)) {
            view.setBackgroundDrawable(resources.getDrawable(R.drawable.select_bg));
        }
        // 是今天的设置下划线
        if ( equalsDate(calToday.getTime(), myDate)) {
            iconsText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        // Collects every record matched for this cell and becomes the data_list tag on the cell
        // view.
        List<Workeva> temoList=new ArrayList<Workeva>();

        // Day records are compared in this zero-padded form, which fillZero also produces from
        // their dates.
        String temp=StringUtils.getFormatDateTime(myDate, "yyyy-MM-dd");


        if(hasPlans(temp,temoList)){
            hasPlan.setVisibility(View.VISIBLE);
        }
        if(hasSummarys(temp,temoList)){
            hasSummary.setVisibility(View.VISIBLE);
        }
        // Weekday colours and week markers apply only to cells of the shown month; cells of
        // neighbouring months get the noMonth colour.
        if (iMonth == iMonthViewCurrentMonth) {
            if (iDay == 7 || iDay == 1)// 周六周日字体改成红色
                iconsText.setTextColor(resources.getColor(R.color.sc_red_for_zm));// 字体颜色
            else if(iDay == 2){
                iconsText.setTextColor(resources.getColor(R.color.Text));// 字体颜色
                String tempW=StringUtils.getFormatDateTime(myDate, "yyy-MM-dd");
                if(hasPlansW(tempW,temoList)){
                    hasPlanW.setVisibility(View.VISIBLE);
                }
                if(hasSummarysW(tempW,temoList)){
                    hasSummaryW.setVisibility(View.VISIBLE);
                }
            } else
                iconsText.setTextColor(resources.getColor(R.color.Text));// 字体颜色
        } else {

            iconsText.setTextColor(resources.getColor(R.color.noMonth));// 字体颜色
        }
        // Adds the week records for this cell's week, whether or not the cell is a Monday or in
        // the shown month.
        todayInWeek(myDate,temoList);
        int day = myDate.getDate();
        iconsText.setText(String.valueOf(day));
        iconsText.setId(position + 500);

        view.setTag(R.id.data_list, temoList);
        view.setTag(R.id.data_str, myDate);

        return view;
    }

    private Boolean equalsDate(Date date1,Date date2){
        // Compares local calendar year, month and day only, ignoring the time of day.
        if(date1.getYear()==date2.getYear()&&date1.getMonth()==date2.getMonth()&&date1.getDate()==date2.getDate()){
            return true;
        }
        return false;
    }

    /**
     * 是否有计划
     */
    private boolean hasPlans(String data,List<Workeva> temoList){
        boolean isHas=false;
        for(Workeva sow:day){
            // Plans are day records of kind "A" whose date matches after padding. Each match is
            // also added to temoList.
            if(fillZero(sow.getDocDt()).equals(data)&&sow.getKindNo().equals("A")){
                isHas=true;
                temoList.add(sow);
            }
        }
        return isHas;
    }

    /**
     * 是否有总结
     */
    private boolean hasSummarys(String data,List<Workeva> temoList){
        boolean isHas=false;
        for(Workeva sow:day){
            // Summaries are day records of kind "B", and each match is added to temoList the same
            // way as plans.
            if(fillZero(sow.getDocDt()).equals(data)&&sow.getKindNo().equals("B")&&sow.getCourseType().equals("0")){
                isHas=true;
                temoList.add(sow);
            }
        }
        return isHas;
    }

    /**
     * 周计划
     */
    private boolean hasPlansW(String data,List<Workeva> temoList){
        boolean isHas=false;
        for(Workeva sow:week){
            // Stops at the first kind "A" week record with an exact date match and adds nothing to
            // temoList; todayInWeek supplies the week records instead.
            if(data.equals(sow.getDocDt())&&sow.getKindNo().equals("A")){
                isHas=true;
                return isHas;
            }
        }
        return isHas;
    }

    /**
     * 周总结
     */
    private boolean hasSummarysW(String data,List<Workeva> temoList){
        boolean isHas=false;
        for(Workeva sow:week){
            if(data.equals(sow.getDocDt())&&sow.getKindNo().equals("B")){
                isHas=true;
                return isHas;
            }
        }
        return isHas;
    }

    private boolean todayInWeek(Date data,List<Workeva> temoList){
        boolean isHas=false;
        // A week record matches when its date equals the string DateTools.getWeeksMonday returns
        // for the cell's date, so it is added to every cell that shares that string.
        String tempMonday=DateTools.getWeeksMonday(data);
        for(Workeva wo:week){
            if(wo.getDocDt().equalsIgnoreCase(tempMonday) )
            {
                temoList.add(wo);
            }
        }
        return isHas;
    }

    /**
     * Pads month and day to two digits, so yyyy-3-5 becomes yyyy-03-05. The input must have at
     * least three dash-separated parts.
     */
    private String fillZero(String old){
        String[] olds=old.split("-");
        olds[1]=olds[1].length() < 2?"0"+olds[1]:olds[1];
        olds[2]=olds[2].length() < 2?"0"+olds[2]:olds[2];
        return olds[0]+"-"+olds[1]+"-"+olds[2];
    }
}
