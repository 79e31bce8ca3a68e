/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the schedule, to-do, care and others' work screens.
 *
 * Tables (seed-schedule.txt):
 * - [WorkPlan] plans and summaries (No, EmpNo, CourseType 0 day / 1 week / 2 month, Course = the day, the week's Monday
 *   or the 1st, CalendarStartTime/CalendarEndTime "yyyy-MM-dd HH:mm:ss" or "", PlanText, SumupText, PlanState -1/0/1/2,
 *   WorkTime). Other people's schedules (QueryCalendar, GetCalendarByNo) are their day plans.
 * - [EmpBoard] staff boards a plan may be published to (LookBoardNo, LookBoardTitle, EmpNos "" = everyone),
 *   [BoardItem] what is published (LookBoardNo, BlNo, BlFromType, EmpNo).
 * - [LookMan] whose schedules a man may view (EmpNo = viewer, RegManNo).
 * - [Backlog] one to-do item shared by the backlog, care and work screens (BacklogNo, BacklogTitle, BacklogText,
 *   RegManNo = receiver, OrderManNo = issuer or "", StartTime, CompTime "yyyy-MM-dd HH:mm" or "", RegTime, CompMark),
 *   [BacklogCare] the 关注/当前 flag of a man on an item (BacklogNo, EmpNo).
 * - [RemindTime] timed reminders (EmpNo, BlKindNo, BlNo, Rtime "yyyy-MM-dd HH:mm:ss", IfSendMsg).
 * The callers send the item's people in two ways: with RegManNo the receiver is RegManNo and the issuer OrderManNo;
 * without it (the to-do editor) OrderManNo is the executor the user picked, who then receives it from the user.
 * Parameter names are matched without case, so IsCare and isCare are one parameter. GetBacklogData: without isCare,
 * BType 0 all / 1 not done / 2 current (关注) / 3 overdue of the caller's received items; isCare=1 the caller's 关注
 * items; isCare=0 BType 1 issued by the caller / 2 received from others.
 * The pickers' employee list (QueryEmp) is the shared one of ProcsMeeting / ProcsConfig.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProcsSchedule {
    private ProcsSchedule() {
    }

    static final String PLAN_FIELDS = "No.WorkoutManNo.WorkoutManNm.Course.CalendarStartTime.CalendarEndTime.PlanText.SumupText.PlanState.WorkTime";
    static final String CAL_FIELDS = "ID.PerformManNo.PerformManNm.Dt.StartTime.EndTime.WorkDescr.PublishState.FinishState.AuditState";
    static final String BL_FIELDS = "BacklogNo.BacklogTitle.BacklogText.RegManNo.RegManNm.OrderManNo.OrderManNm.StartTime.CompTime.RegTime.CompMark";
    static final String BL_TEXT = "BacklogTitle.BacklogText.RegManNm.OrderManNm";

    static void register(Map<String, Proc> p) {
        // ---- plans (日程/计划)
        p.put("GetWorkList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> w : where("WorkPlan", "EmpNo", r.empNo()))
                if (w.get("CourseType").equals(r.p("CourseType")) && w.get("Course").compareTo(r.p("StartTime")) >= 0
                        && w.get("Course").compareTo(r.p("EndTime")) <= 0) out.add(plan(w));
            return table(PLAN_FIELDS, "WorkoutManNm.PlanText.SumupText", out);
        });
        p.put("GetWorkDetail", r -> {
            Map<String, String> w = ownPlan(r, r.p("No"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (w != null) out.add(plan(w));
            return table(PLAN_FIELDS + ".CourseType", "WorkoutManNm.PlanText.SumupText", out);
        });
        // A plan (PlanText) or a summary (SumupText); times "HH:mm:00" on the Course day. Answers the new No.
        p.put("AppendWorkPlan", r -> {
            String text = r.p("PlanText") + r.p("SumupText");
            if (!isDate(r.p("Course")) || text.trim().isEmpty() || !r.p("CourseType").matches("[012]")) return "0";
            String no = nextNo("WorkPlan", "No");
            insert("WorkPlan", "No", no, "EmpNo", r.empNo(), "CourseType", r.p("CourseType"), "Course", r.p("Course"),
                    "CalendarStartTime", at(r.p("Course"), r.p("CalendarStartTime")), "CalendarEndTime", at(r.p("Course"), r.p("CalendarEndTime")),
                    "PlanText", r.p("PlanText"), "SumupText", r.p("SumupText"), "PlanState", "-1",
                    "WorkTime", r.p("WorkTime").isEmpty() ? "0" : r.p("WorkTime"));
            return no;
        });
        p.put("EditWorkPlan", r -> {
            Map<String, String> w = ownPlan(r, r.p("No"));
            if (w == null || !isDate(r.p("Course")) || r.p("PlanText").trim().isEmpty()) return "0";
            w.put("Course", r.p("Course"));
            w.put("CalendarStartTime", at(r.p("Course"), r.p("CalendarStartTime")));
            w.put("CalendarEndTime", at(r.p("Course"), r.p("CalendarEndTime")));
            w.put("PlanText", r.p("PlanText"));
            w.put("WorkTime", r.p("WorkTime").isEmpty() ? "0" : r.p("WorkTime"));
            return "1";
        });
        p.put("DeleteWorkPlan", r -> {
            if (ownPlan(r, r.p("No")) == null) return "0";
            delete("WorkPlan", "No", r.p("No"));
            delete("BoardItem", "BlNo", r.p("No"), "BlFromType", "1");
            delete("RemindTime", "BlKindNo", "TDF006", "BlNo", r.p("No"));
            return "1";
        });
        p.put("AppendWorkSumup", r -> {
            Map<String, String> w = ownPlan(r, r.p("No"));
            if (w == null) return "0";
            w.put("SumupText", r.p("SumupText"));
            return "1";
        });
        p.put("SetWorkPlanFinish", r -> {
            Map<String, String> w = ownPlan(r, r.p("No"));
            if (w == null || !r.p("State").matches("-1|0|1|2")) return "0";
            w.put("PlanState", r.p("State"));
            return "1";
        });

        // Unarranged schedule (未安排的日程): the caller's day plans with no start time yet.
        p.put("GetUnplanCale", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> w : where("WorkPlan", "EmpNo", r.empNo()))
                if (w.get("CourseType").equals("0") && !w.get("PlanText").isEmpty() && w.get("CalendarStartTime").isEmpty()) out.add(calendar(w));
            return table(CAL_FIELDS, "PerformManNm.WorkDescr", out);
        });

        // ---- staff boards a plan is published to
        p.putIfAbsent("GetEmpPublishBoardList", r -> table("LookBoardNo.LookBoardTitle", "LookBoardTitle", boardsOf(r.empNo())));
        p.put("GetIfBoardItemPublish", r -> where("BoardItem", "BlNo", r.p("BlNo")).stream()
                .anyMatch(b -> b.get("BlFromType").equals(r.p("BlFromType"))) ? "1" : "0");
        p.put("PublishToBoard", r -> {
            if (ownPlan(r, r.p("EmpCalendarID")) == null || find("EmpBoard", "LookBoardNo", r.p("LookBoardNo")) == null) return "0";
            delete("BoardItem", "BlNo", r.p("EmpCalendarID"), "BlFromType", r.p("Type"));
            insert("BoardItem", "LookBoardNo", r.p("LookBoardNo"), "BlNo", r.p("EmpCalendarID"), "BlFromType", r.p("Type"), "EmpNo", r.empNo());
            return "1";
        });
        p.put("CancelPublishToBoard", r -> ownPlan(r, r.p("EmpCalendarID")) != null
                && delete("BoardItem", "BlNo", r.p("EmpCalendarID"), "BlFromType", r.p("Type")) > 0 ? "1" : "0");

        // ---- other people's schedules: their day plans
        p.put("GetLookManData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> l : where("LookMan", "EmpNo", r.empNo()))
                out.add(row("RegManNo", l.get("RegManNo"), "RegManNm", name(l.get("RegManNo"))));
            return table("RegManNo.RegManNm", "RegManNm", out);
        });
        // EmpNos = comma list; only people the caller may view; entries with StartDt <= Course <= EndDt.
        p.put("QueryCalendar", r -> {
            String nos = "," + r.p("EmpNos") + ",";
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> l : where("LookMan", "EmpNo", r.empNo()))
                if (nos.contains("," + l.get("RegManNo") + ","))
                    for (Map<String, String> w : where("WorkPlan", "EmpNo", l.get("RegManNo")))
                        if (w.get("CourseType").equals("0") && w.get("Course").compareTo(r.p("StartDt")) >= 0
                                && w.get("Course").compareTo(r.p("EndDt")) <= 0 && !w.get("PlanText").isEmpty()) out.add(calendar(w));
            return table(CAL_FIELDS, "PerformManNm.WorkDescr", out);
        });
        p.put("GetCalendarByNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> w = find("WorkPlan", "No", r.p("CID"));
            if (w != null && (w.get("EmpNo").equals(r.empNo()) || find2("LookMan", "EmpNo", r.empNo(), "RegManNo", w.get("EmpNo")) != null))
                out.add(calendar(w));
            return table(CAL_FIELDS, "PerformManNm.WorkDescr", out);
        });

        // ---- timed reminders of the caller: "F yyyy-MM-dd HH:mm" (F = IfSendMsg) or "null"
        p.putIfAbsent("SetRemindOnTime", r -> {
            if (r.p("BlNo").isEmpty() || r.p("BlKindNo").isEmpty()) return "0";
            delete("RemindTime", "EmpNo", r.empNo(), "BlKindNo", r.p("BlKindNo"), "BlNo", r.p("BlNo"));
            if (!r.p("Rtime").isEmpty()) {
                if (!r.p("Rtime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) return "0";
                insert("RemindTime", "EmpNo", r.empNo(), "BlKindNo", r.p("BlKindNo"), "BlNo", r.p("BlNo"), "Rtime", r.p("Rtime"),
                        "IfSendMsg", "1".equals(r.p("IfSendMsg")) ? "1" : "0");
            }
            return "1";
        });
        p.putIfAbsent("GetRemindOnTime", r -> {
            String man = r.p("RemindManNo").isEmpty() ? r.empNo() : r.p("RemindManNo");
            for (Map<String, String> m : where("RemindTime", "EmpNo", man))
                if (m.get("BlKindNo").equals(r.p("BlKindNo")) && m.get("BlNo").equals(r.p("BlNo")))
                    return m.get("IfSendMsg") + " " + m.get("Rtime").substring(0, 16);
            return "null";
        });
        // The issued-work screens' pair: the same reminder as Get/SetRemindOnTime of kind TDE022.
        p.put("GetBLRemindInfo", r -> {
            r.params.put("BlNo", r.p("BacklogNo"));
            r.params.put("BlKindNo", "TDE022");
            return PROCS.get("GetRemindOnTime").call(r);
        });
        p.put("SetBLRemind", r -> {
            r.params.put("BlNo", r.p("BacklogNo"));
            r.params.put("BlKindNo", "TDE022");
            return PROCS.get("SetRemindOnTime").call(r);
        });

        // ---- to-do items (backlog, care, work)
        p.put("GetBacklogData", r -> {
            String me = r.empNo(), bt = r.p("BType"), care = r.has("isCare") ? r.p("isCare") : "";
            String now = now().substring(0, 16);
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            List<Map<String, String>> all = new ArrayList<Map<String, String>>(rows("Backlog"));
            for (int i = all.size() - 1; i >= 0; i--) {
                Map<String, String> b = all.get(i);
                boolean recv = b.get("RegManNo").equals(me), issued = b.get("OrderManNo").equals(me), done = "1".equals(b.get("CompMark"));
                boolean ok;
                if (care.equals("1")) ok = cares(b, me);
                else if (care.equals("0")) ok = bt.equals("1") ? issued : bt.equals("2") && recv && !issued && !b.get("OrderManNo").isEmpty();
                else ok = recv && (bt.equals("0") || bt.equals("1") && !done || bt.equals("2") && cares(b, me)
                        || bt.equals("3") && !done && !b.get("CompTime").isEmpty() && b.get("CompTime").compareTo(now) < 0);
                if (ok) out.add(backlog(b));
            }
            return table(BL_FIELDS, BL_TEXT, out);
        });
        p.put("GetBacklogByNo", r -> {
            Map<String, String> b = find("Backlog", "BacklogNo", r.p("BacklogNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (b != null && (involved(b, r.empNo()) || cares(b, r.empNo()))) out.add(backlog(b));
            return table(BL_FIELDS, BL_TEXT, out);
        });
        p.put("NewBacklog", r -> {
            if (r.p("BacklogTitle").trim().isEmpty()) return "0";
            String[] men = people(r, r.empNo());
            if (empByNo(men[0]) == null || !men[1].isEmpty() && empByNo(men[1]) == null) return "0";
            String no = nextNo("Backlog", "BacklogNo");
            insert("Backlog", "BacklogNo", no, "BacklogTitle", r.p("BacklogTitle"), "BacklogText", r.p("BacklogText"),
                    "RegManNo", men[0], "OrderManNo", men[1], "StartTime", minute(r.p("StartTime")), "CompTime", minute(r.p("CompTime")),
                    "RegTime", now().substring(0, 16), "CompMark", "0");
            if ("1".equals(r.p("IsCare"))) insert("BacklogCare", "BacklogNo", no, "EmpNo", r.empNo());
            return "1";
        });
        // Only the issuer, or the receiver of an item nobody issued, may change or delete it; isCare sets the caller's 关注 flag.
        p.put("EditBacklog", r -> {
            Map<String, String> b = find("Backlog", "BacklogNo", r.p("BacklogNo"));
            if (b == null || !owns(b, r.empNo()) || r.p("BacklogTitle").trim().isEmpty()) return "0";
            if (r.has("RegManNo") || r.has("OrderManNo")) {
                String[] men = people(r, r.empNo());
                if (empByNo(men[0]) == null) return "0";
                b.put("RegManNo", men[0]);
                b.put("OrderManNo", men[1]);
            }
            b.put("BacklogTitle", r.p("BacklogTitle"));
            for (String f : new String[]{"BacklogText", "StartTime", "CompTime"})
                if (r.has(f)) b.put(f, f.equals("BacklogText") ? r.p(f) : minute(r.p(f)));
            if (r.has("IsCare")) {
                delete("BacklogCare", "BacklogNo", b.get("BacklogNo"), "EmpNo", r.empNo());
                if ("1".equals(r.p("IsCare"))) insert("BacklogCare", "BacklogNo", b.get("BacklogNo"), "EmpNo", r.empNo());
            }
            return "1";
        });
        p.put("DeleteBacklog", r -> {
            Map<String, String> b = find("Backlog", "BacklogNo", r.p("BacklogNo"));
            if (b == null || !owns(b, r.empNo())) return "0";
            delete("Backlog", "BacklogNo", r.p("BacklogNo"));
            delete("BacklogCare", "BacklogNo", r.p("BacklogNo"));
            delete("RemindTime", "BlKindNo", "TDE022", "BlNo", r.p("BacklogNo"));
            return "1";
        });
        p.put("SetBLCompState", r -> {
            Map<String, String> b = find("Backlog", "BacklogNo", r.p("BacklogNo"));
            if (b == null || !involved(b, r.empNo()) || !r.p("State").matches("[01]")) return "0";
            b.put("CompMark", r.p("State"));
            return "1";
        });
        p.put("AttentionBacklog", r -> {
            Map<String, String> b = find("Backlog", "BacklogNo", r.p("BlNo"));
            if (b == null || !involved(b, r.empNo()) && !cares(b, r.empNo())) return "0";
            delete("BacklogCare", "BacklogNo", r.p("BlNo"), "EmpNo", r.empNo());
            if ("1".equals(r.p("IsCare"))) insert("BacklogCare", "BacklogNo", r.p("BlNo"), "EmpNo", r.empNo());
            return "1";
        });
        // All the caller's open work (others' work 全部工作): BlKindNo TDF006 his unfinished day plans, TDF014 the tasks he
        // undertakes ([Task] of ProcsMeeting), TDE022_1 the to-do items he received, TDE022_2 those he marks 当前; Dt = when
        // registered (a plan's day).
        p.put("GetAllJob", r -> {
            String me = r.empNo();
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> w : where("WorkPlan", "EmpNo", me))
                if (w.get("CourseType").equals("0") && !w.get("PlanText").isEmpty() && w.get("PlanState").equals("-1"))
                    out.add(row("BlKindNo", "TDF006", "BlNo", w.get("No"), "Title", w.get("PlanText"), "Dt", w.get("Course")));
            for (Map<String, String> t : where("Task", "CustodianNo", me))
                if ("0".equals(t.get("FinishState"))) out.add(row("BlKindNo", "TDF014", "BlNo", t.get("TaskNo"), "Title", t.get("TaskNm"), "Dt", t.get("RegTime")));
            for (Map<String, String> b : rows("Backlog"))
                if (!"1".equals(b.get("CompMark")) && (cares(b, me) || b.get("RegManNo").equals(me)))
                    out.add(row("BlKindNo", cares(b, me) ? "TDE022_2" : "TDE022_1", "BlNo", b.get("BacklogNo"), "Title", b.get("BacklogTitle"), "Dt", b.get("RegTime")));
            return table("BlKindNo.BlNo.Title.Dt", "Title", out);
        });
        // The people the caller gave items to, newest first.
        p.put("getLatelyOrderMan", r -> {
            Map<String, Map<String, String>> men = new LinkedHashMap<String, Map<String, String>>();
            List<Map<String, String>> all = rows("Backlog");
            for (int i = all.size() - 1; i >= 0; i--) {
                String to = all.get(i).get("RegManNo");
                if (all.get(i).get("OrderManNo").equals(r.empNo()) && !to.equals(r.empNo()) && !men.containsKey(to))
                    men.put(to, row("EmpNo", to, "EmpNm", name(to)));
            }
            return table("EmpNo.EmpNm", "EmpNm", new ArrayList<Map<String, String>>(men.values()));
        });
    }

    static Map<String, String> ownPlan(OaServer.Req r, String no) {
        Map<String, String> w = find("WorkPlan", "No", no);
        return w != null && w.get("EmpNo").equals(r.empNo()) ? w : null;
    }

    static Map<String, String> plan(Map<String, String> w) {
        Map<String, String> o = new LinkedHashMap<String, String>(w);
        o.put("WorkoutManNo", w.get("EmpNo"));
        o.put("WorkoutManNm", name(w.get("EmpNo")));
        return o;
    }

    static Map<String, String> calendar(Map<String, String> w) {
        return row("ID", w.get("No"), "PerformManNo", w.get("EmpNo"), "PerformManNm", name(w.get("EmpNo")), "Dt", w.get("Course"),
                "StartTime", w.get("CalendarStartTime"), "EndTime", w.get("CalendarEndTime"), "WorkDescr", w.get("PlanText"),
                "PublishState", where("BoardItem", "BlNo", w.get("No")).isEmpty() ? "0" : "1", "FinishState", w.get("PlanState"), "AuditState", "1");
    }

    static List<Map<String, String>> boardsOf(String empNo) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : rows("EmpBoard"))
            if (b.get("EmpNos").isEmpty() || ("," + b.get("EmpNos") + ",").contains("," + empNo + ",")) out.add(b);
        return out;
    }

    /** {receiver, issuer} from RegManNo/OrderManNo as the callers send them (see the head of this file). */
    static String[] people(OaServer.Req r, String me) {
        String reg = r.p("RegManNo"), order = r.p("OrderManNo");
        if (!reg.isEmpty()) return new String[]{reg, order};
        if (!order.isEmpty() && !order.equals(me)) return new String[]{order, me};
        return new String[]{me, ""};
    }

    static Map<String, String> backlog(Map<String, String> b) {
        Map<String, String> o = new LinkedHashMap<String, String>(b);
        o.put("RegManNm", name(b.get("RegManNo")));
        o.put("OrderManNm", name(b.get("OrderManNo")));
        return o;
    }

    static boolean involved(Map<String, String> b, String me) {
        return b.get("RegManNo").equals(me) || b.get("OrderManNo").equals(me);
    }

    static boolean owns(Map<String, String> b, String me) {
        return b.get("OrderManNo").equals(me) || b.get("OrderManNo").isEmpty() && b.get("RegManNo").equals(me);
    }

    static boolean cares(Map<String, String> b, String me) {
        return find2("BacklogCare", "BacklogNo", b.get("BacklogNo"), "EmpNo", me) != null;
    }

    static Map<String, String> find2(String table, String f1, String v1, String f2, String v2) {
        for (Map<String, String> m : where(table, f1, v1)) if (v2.equals(m.get(f2))) return m;
        return null;
    }

    static String name(String empNo) {
        Map<String, String> e = empByNo(empNo);
        return e == null ? "" : e.get("EmpNm");
    }

    static boolean isDate(String s) {
        return s.matches("\\d{4}-\\d{2}-\\d{2}");
    }

    /** "yyyy-MM-dd" + " HH:mm[:ss]" → "yyyy-MM-dd HH:mm:ss"; no time → "". */
    static String at(String day, String time) {
        if (time.trim().isEmpty()) return "";
        String[] t = time.trim().split(":");
        return day + " " + pad(t[0]) + ":" + pad(t.length > 1 ? t[1] : "0") + ":" + pad(t.length > 2 ? t[2] : "0");
    }

    /** "yyyy-MM-dd[ H:m[:s]]" → "yyyy-MM-dd HH:mm" (a date alone at 00:00); "" stays "". */
    static String minute(String s) {
        s = s.trim();
        if (s.isEmpty() || s.equalsIgnoreCase("null")) return "";
        String[] dt = s.split(" ");
        return dt[0] + " " + (dt.length > 1 ? at(dt[0], dt[1]).substring(11, 16) : "00:00");
    }

    static String pad(String s) {
        return s.length() < 2 ? "0" + s : s;
    }
}
