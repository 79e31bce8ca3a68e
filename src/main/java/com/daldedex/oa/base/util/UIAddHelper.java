/*
 * Launches the screen behind each entry of the main page's add menu. Every method builds an
 * explicit Intent for one activity, adds the extras that screen is given, and starts it from the
 * passed Context. No method returns anything or keeps state. addResource is the only method that
 * asks for a result, so it needs an Activity, and the answer arrives in that Activity's
 * onActivityResult with request code 99.
 */
package com.daldedex.oa.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daldedex.oa.backlog.ui.BacklogEditActivity;
import com.daldedex.oa.backlog.ui.BacklogOrderEditActivity;
import com.daldedex.oa.base.widget.UpdateFileListActivity;
import com.daldedex.oa.board.ui.BoardAddActivity;
import com.daldedex.oa.care.ui.CareModifyActivity;
import com.daldedex.oa.email.ui.SelMailBoxActivity;
import com.daldedex.oa.expense.ui.ChooseSubjectActivity;
import com.daldedex.oa.meeting.ui.MeetingAddActivity;
import com.daldedex.oa.memo.ui.MemoOperatAcvitity;
import com.daldedex.oa.message.entity.ImageAdjunct;
import com.daldedex.oa.message.ui.InfoSelect_Man;
import com.daldedex.oa.note.ui.NoteAddActivity;
import com.daldedex.oa.schedule.ui.ScheduleAddActivity;
import com.daldedex.oa.schedule.ui.ScheduleAddActivityEx;
import com.daldedex.oa.topic.ui.TopicAddActivity;
import com.daldedex.oa.webdoc.ui.WebDocDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用主页+号所有事件列表
 */
public class UIAddHelper {
    /**
     * 发消息
     *
     * @param cont
     * @param UserNo
     */
    public static void showSendMessage(Context cont, String UserNo) {
        // Opens the recipient picker with empty prior selections. UserNo travels as UserMark, and
        // FromMainView marks this as the main-page entry.
        Intent intent = new Intent(cont, InfoSelect_Man.class);
        intent.putExtra("UserMark", UserNo);
        intent.putExtra("OldSelect", "");
        intent.putExtra("ManNo", "");
        intent.putExtra("ManNm", "");
        intent.putExtra("NearManNos", "");
        intent.putExtra("FromMainView", true);
        cont.startActivity(intent);
    }

    /**
     * 关注事项
     */
    public static void addCareMatter(Context cont) {
        Intent intent = new Intent(cont, CareModifyActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 日程
     */
    public static void addSchedule(Context cont) {
        Intent intent = new Intent(cont, ScheduleAddActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 计划
     */
    public static void addPlan(Context cont, int CalendarMode) {
        Intent intent = new Intent(cont, ScheduleAddActivityEx.class);
        // Passes today's date as yyyy-MM-dd under dataStr, with the CalendarMode given by the
        // caller, to the extended schedule screen.
        String selectDate = StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd");
        intent.putExtra("dataStr", selectDate);
        intent.putExtra("CalendarMode", CalendarMode);
        cont.startActivity(intent);
    }

    /**
     * 总结
     */
    public static void addSummary(Context cont, int CalendarMode) {
        // A summary reuses the plain schedule screen. It differs from addSchedule only by the
        // dataStr, CalendarMode and ShowMode 2 extras.
        Intent intent = new Intent(cont, ScheduleAddActivity.class);
        String selectDate = StringUtils.getFormatDateTime(new Date(), "yyyy-MM-dd");
        intent.putExtra("dataStr", selectDate);
        intent.putExtra("CalendarMode", CalendarMode);
        intent.putExtra("ShowMode", 2);
        cont.startActivity(intent);
    }

    /**
     * 添加个人代办事宜
     */
    public static void addBacklog_To_Me(Context cont) {
        Intent intent = new Intent(cont, BacklogEditActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 添加他人代办事宜
     */
    public static void addBacklog_To_Other(Context cont) {
        Intent intent = new Intent(cont, BacklogOrderEditActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 写邮件 跳转到选择邮箱 Activity
     */
    public static void addMail(Context cont) {
        Intent intent = new Intent(cont, SelMailBoxActivity.class);
        // IsFromMain tells the mailbox picker that it was opened from the main page.
        intent.putExtra("IsFromMain", true);
        cont.startActivity(intent);
    }

    /**
     * 上传公共资源文件
     */
    public static void addResource(Context cont) {
        // An empty list makes the upload screen start with no files chosen.
        List<ImageAdjunct> uf = new ArrayList<ImageAdjunct>();
        Intent intent = new Intent(cont, UpdateFileListActivity.class);
        // The cast picks the Serializable overload of putExtra, which ArrayList satisfies. The
        // next line casts cont to Activity, so any other Context throws ClassCastException there.
        intent.putExtra("UpdateFile", (Serializable) uf);
        ((Activity) cont).startActivityForResult(intent, 99);
    }

    /**
     * 写备忘录
     */
    public static void addMemo(Context cont) {
        Intent intent = new Intent(cont, MemoOperatAcvitity.class);
        // TYPE is sent as the String "1", not as an int extra.
        intent.putExtra("TYPE", "1");
        cont.startActivity(intent);
    }

    /**
     * 写知识管理
     */
    public static void addNote(Context cont) {
        Intent intent = new Intent(cont, NoteAddActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 写文件
     */
    public static void addWebDoc(Context cont) {
        Intent intent = new Intent(cont, WebDocDetailActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 写报销单 跳转到选择科目主页
     */
    public static void addExpense(Context cont) {
        Intent intent = new Intent(cont, ChooseSubjectActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 申请会议室
     */
    public static void addMeeting(Context cont) {
        Intent intent = new Intent(cont, MeetingAddActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 添加通知
     */
    public static void addBoard(Context cont) {
        Intent intent = new Intent(cont, BoardAddActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 发起投票
     */
    public static void addTopic(Context cont) {
        Intent intent = new Intent(cont, TopicAddActivity.class);
        cont.startActivity(intent);
    }

}
