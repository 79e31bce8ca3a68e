/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the meeting, topic and task screens.
 *
 * Tables: [Meeting] (StartTime/EndTime "yyyy-MM-dd HH:mm", "" = not yet arranged; ParticManType 1 company /
 * 2 dept / 3 org / 4 employee with ParticManNo the chosen numbers), [MeetingSpeak] (chat), [MeetingTopicSpeak]
 * (one topic speech a man), [MeetingTask] (items); [Topic] (ParticNoList comma list), [TopicInfo], [TopicOnline];
 * [Task] (CustodianNo undertakes, RegManNo registered it, ParentTaskNo "" = top level, FinishState 0/1).
 * The pickers' lists (QueryEmp, GetUnRegManData, GetComList, GetDeptList, GetOrgList) are shared with other
 * screens: they are registered here only when no other group registered them first.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class ProcsMeeting {
    private ProcsMeeting() {
    }

    static void register(Map<String, Proc> p) {
        // ---- pickers
        p.putIfAbsent("QueryEmp", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp"))
                if ((r.p("DeptNo").isEmpty() || r.p("DeptNo").equals(e.get("DeptNo")))
                        && (r.p("Emp").isEmpty() || e.get("EmpNm").contains(r.p("Emp")) || e.get("EmpCode").equalsIgnoreCase(r.p("Emp"))))
                    out.add(emp(e));
            return table("EmpNo.EmpNm.EmpCode.PCOnLine.PhoneOnLine", "EmpNm", out);
        });
        p.putIfAbsent("GetUnRegManData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp")) if (!e.get("EmpNo").equals(r.empNo())) out.add(emp(e));
            return table("EmpNo.EmpNm.EmpCode.PCOnLine.PhoneOnLine", "EmpNm", out);
        });
        p.putIfAbsent("GetComList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : rows("Company"))
                out.add(row("ComNo", c.get("CompanyNo"), "ComNm", c.get("CompanyNm"), "ComCode", String.format("%03d", Integer.parseInt(c.get("CompanyNo")))));
            return table("ComNo.ComNm.ComCode", "ComNm", out);
        });
        // Depth first, each department after its parent's branch; F0 DeptNo, F2 DeptNm, F3 parent also serve raw readers.
        p.putIfAbsent("GetDeptList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            addDepts("0", out);
            return table("DeptNo.DeptCode.DeptNm.UpDeptNo", "DeptNm", out);
        });
        p.putIfAbsent("GetOrgList", r -> table("OrgNo.OrgNm.IsComUse", "OrgNm", rows("Org")));

        // ---- meetings
        p.put("GetMeetingByType", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : rows("Meeting")) {
                if (!attends(m, r.empNo())) continue;
                boolean arranged = !m.get("StartTime").isEmpty();
                String t = r.p("MeetingType");
                if (t.equals("0") ? !arranged : t.equals("1") ? arranged && !held(m) : t.equals("2") ? held(m)
                        : t.equals("3") && arranged && !m.get("Summary").isEmpty())
                    out.add(meetingRow(m));
            }
            return table("MeetingNo.Motif.StartTime.contactManNm", "Motif.contactManNm", out);
        });
        // Held meetings (with minutes when IfHaveSummary=1) by convener, "yy-MM-dd" date range and keyword.
        p.put("SearchMeeting", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : rows("Meeting")) {
                String day = m.get("StartTime").isEmpty() ? "" : m.get("StartTime").substring(2, 10);
                if (attends(m, r.empNo()) && !day.isEmpty()
                        && (r.p("IfHaveSummary").equals("1") ? !m.get("Summary").isEmpty() : held(m))
                        && (r.p("ContactManNo").isEmpty() || r.p("ContactManNo").equals(m.get("ContactManNo")))
                        && (r.p("StartDate").isEmpty() || day.compareTo(r.p("StartDate")) >= 0)
                        && (r.p("EndDate").isEmpty() || day.compareTo(r.p("EndDate")) <= 0)
                        && (m.get("Motif").contains(r.p("KeyWord")) || m.get("Text").contains(r.p("KeyWord"))))
                    out.add(meetingRow(m));
            }
            return table("MeetingNo.Motif.StartTime", "Motif", out);
        });
        // 1 = not yet held, 2 = held, 0 = no such meeting.
        p.put("IfUnOpenMeeting", r -> {
            Map<String, String> m = find("Meeting", "MeetingNo", r.p("MeetingNo"));
            return m == null ? "0" : held(m) ? "2" : "1";
        });
        p.put("GetMeetingByNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> m = find("Meeting", "MeetingNo", r.p("MeetingNo"));
            if (m != null && attends(m, r.empNo())) {
                Map<String, String> o = meetingRow(m);
                o.putAll(m);
                o.put("ContactMan", o.get("contactManNm"));
                StringBuilder names = new StringBuilder();
                for (String no : nos(m.get("ParticManNo"))) names.append(names.length() > 0 ? "," : "").append(unitName(m.get("ParticManType"), no));
                o.put("ParticMan", names.toString());
                Map<String, String> ex = empByNo(m.get("ExamineManNo"));
                o.put("ExamineMan", ex == null ? "" : ex.get("EmpNm"));
                if (m.get("Summary").isEmpty()) o.remove("Summary"); // a database null: "null"
                out.add(o);
            }
            return table("MeetingNo.Motif.Text.StartTime.EndTime.Place.ContactMan.ContactManNo.ParticMan.ParticManNo.ParticManType.ExamineMan.Summary",
                    "Motif.Text.Place.ContactMan.ParticMan.ExamineMan", out);
        });
        // Stores the meeting (times default to today), reminds the participants; answers the new MeetingNo, "0" when refused.
        p.put("AddMeeting", r -> {
            String no = nextNo("Meeting", "MeetingNo");
            Map<String, String> m = row("MeetingNo", no, "RegManNo", r.empNo(), "ExamineManNo", "", "Summary", "");
            String today = now().substring(0, 10);
            if (!setMeeting(m, r, today)) return "0";
            rows("Meeting").add(m);
            for (Map<String, String> e : rows("Emp"))
                if (!e.get("EmpNo").equals(r.empNo()) && attends(m, e.get("EmpNo"))) remind(e.get("EmpNo"), "TDE020_Remind", no);
            return no;
        });
        // Only the convener or who added the meeting may change it; omitted times are kept.
        p.put("EditMeeting", r -> {
            Map<String, String> m = find("Meeting", "MeetingNo", r.p("MeetingNo"));
            if (m == null || !(r.empNo().equals(m.get("RegManNo")) || r.empNo().equals(m.get("ContactManNo")))) return "0";
            Map<String, String> changed = row();
            changed.putAll(m);
            if (!setMeeting(changed, r, null)) return "0";
            m.putAll(changed);
            return "1";
        });
        p.put("GetMeetingTopicSpeak", r -> table("SpeakNo.SpeakText.SpeakManNo.SpeakManNm.SpeakTime", "SpeakText.SpeakManNm",
                speeches("MeetingTopicSpeak", r.p("MeetingNo"), "0", "SpeakManNo", "SpeakManNm")));
        // One topic speech a man a meeting: speaking again replaces it.
        p.put("AddMeetingTopicSpeak", r -> {
            if (r.p("SpeakText").trim().isEmpty() || find("Meeting", "MeetingNo", r.p("MeetingNo")) == null) return "0";
            Map<String, String> s = null;
            for (Map<String, String> t : where("MeetingTopicSpeak", "MeetingNo", r.p("MeetingNo")))
                if (t.get("SpeakManNo").equals(r.empNo())) s = t;
            if (s == null) s = insert("MeetingTopicSpeak", "SpeakNo", nextNo("MeetingTopicSpeak", "SpeakNo"), "MeetingNo", r.p("MeetingNo"), "SpeakManNo", r.empNo());
            s.put("SpeakText", r.p("SpeakText"));
            s.put("SpeakTime", now());
            return "1";
        });
        // Speeches after SpeakNo.
        p.put("GetMeetingSpeak", r -> table("SpeakNo.SpeakContent.SpeakerNo.SpeakerNm.SpeakTime", "SpeakContent.SpeakerNm",
                speeches("MeetingSpeak", r.p("MeetingNo"), r.p("SpeakNo"), "SpeakerNo", "SpeakerNm")));
        p.put("AddMeetingSpeak", r -> {
            if (r.p("SpeakContent").trim().isEmpty() || find("Meeting", "MeetingNo", r.p("MeetingNo")) == null) return "0";
            insert("MeetingSpeak", "SpeakNo", nextNo("MeetingSpeak", "SpeakNo"), "MeetingNo", r.p("MeetingNo"), "SpeakerNo", r.empNo(),
                    "SpeakContent", r.p("SpeakContent"), "SpeakTime", now());
            return "1";
        });
        p.put("GetMeetingTask", r -> table("TaskNo.TaskName.TaskText.StartDt.EndDt", "TaskName.TaskText",
                where("MeetingTask", "MeetingNo", r.p("MeetingNo"))));

        // ---- topics
        p.put("GetAllTopic", r -> topics(null));
        p.put("GetMyFocusTopic", r -> topics(r.empNo()));
        // The participants get a reminder; TopicText, when given, is the topic's first message.
        p.put("NewTopic", r -> {
            if (r.p("TopicName").trim().isEmpty() || nos(r.p("ParticNoList")).isEmpty()) return "0";
            String no = nextNo("Topic", "TopicNo");
            insert("Topic", "TopicNo", no, "TopicName", r.p("TopicName"), "StartManNo", r.empNo(), "ParticNoList", r.p("ParticNoList"),
                    "TopicTypeNo", "1", "StartTime", now().substring(0, 16));
            if (!r.p("TopicText").trim().isEmpty()) post(no, "", r.p("TopicText"), r.empNo());
            for (String e : nos(r.p("ParticNoList"))) if (!e.equals(r.empNo())) remind(e, "TDA038_Remind", no);
            return no;
        });
        p.put("GetTopicInfo", r -> topicInfos(r.p("TopicNo"), "0"));
        p.put("GetTopicNewInfo", r -> topicInfos(r.p("TopicNo"), r.p("MaxInfoNo")));
        p.put("IfHaveNewInfo", r -> {
            for (Map<String, String> i : where("TopicInfo", "TopicNo", r.p("TopicNo")))
                if (num(i.get("TopicInfoNo")) > num(r.p("MaxInfoNo"))) return "1";
            return "0";
        });
        // The man is in the topic now: its reminders for him are cleared.
        p.put("UpdateTopicOnline", r -> {
            if (find("Topic", "TopicNo", r.p("TopicNo")) == null) return "-101";
            delete("TopicOnline", "TopicNo", r.p("TopicNo"), "EmpNo", r.empNo());
            insert("TopicOnline", "TopicNo", r.p("TopicNo"), "EmpNo", r.empNo(), "OnlineTime", now());
            delete("Remind", "EmpNo", r.empNo(), "BlKindNo", "TDA038_Remind", "BlNo", r.p("TopicNo"));
            return "1";
        });
        // A post (ParentInfoNo "") or a reply to a message of the same topic.
        p.put("AppendORRevertNewInfo", r -> {
            Map<String, String> t = find("Topic", "TopicNo", r.p("TopicNo"));
            if (t == null || r.p("Text").trim().isEmpty()) return "0";
            if (!r.p("ParentInfoNo").isEmpty() && !where("TopicInfo", "TopicInfoNo", r.p("ParentInfoNo")).stream()
                    .anyMatch(i -> i.get("TopicNo").equals(r.p("TopicNo")))) return "0";
            post(r.p("TopicNo"), r.p("ParentInfoNo"), r.p("Text"), r.empNo());
            return "1";
        });
        p.put("GetTopicParticMan", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> t = find("Topic", "TopicNo", r.p("TopicNo"));
            if (t != null) for (String e : nos(t.get("ParticNoList"))) {
                int speech = 0, message = 0;
                for (Map<String, String> i : where("TopicInfo", "TopicNo", r.p("TopicNo")))
                    if (i.get("SendManNo").equals(e)) {
                        if (i.get("ParentInfoNo").isEmpty()) speech++;
                        else message++;
                    }
                out.add(row("ParticManNo", e, "ParticManName", empName(e), "SpeechCount", "" + speech, "MessageCount", "" + message));
            }
            return table("ParticManNo.ParticManName.SpeechCount.MessageCount", "ParticManName", out);
        });
        // The starter or a participant replaces the participant list; newcomers get a reminder.
        p.put("SetTopicParticMan", r -> {
            Map<String, String> t = find("Topic", "TopicNo", r.p("TopicNo"));
            if (t == null || nos(r.p("ParticNoList")).isEmpty()) return "0";
            if (!t.get("StartManNo").equals(r.empNo()) && !nos(t.get("ParticNoList")).contains(r.empNo())) return "0";
            for (String e : nos(r.p("ParticNoList")))
                if (!nos(t.get("ParticNoList")).contains(e) && !e.equals(r.empNo())) remind(e, "TDA038_Remind", t.get("TopicNo"));
            t.put("ParticNoList", r.p("ParticNoList"));
            return "1";
        });

        // ---- tasks: TaskType 3 = the man undertakes it, 5 = he registered it (top level only)
        p.put("getTaskByType", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : rows("Task"))
                if ((r.p("FinishState").isEmpty() || r.p("FinishState").equals(t.get("FinishState")))
                        && (r.p("TaskType").equals("3") ? r.empNo().equals(t.get("CustodianNo"))
                        : r.p("TaskType").equals("5") && r.empNo().equals(t.get("RegManNo")) && t.get("ParentTaskNo").isEmpty()))
                    out.add(t);
            return table("TaskNo.TaskNm.TaskSort.FinishDate", "TaskNm.TaskSort", out);
        });
        p.put("GetTaskDetail", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> t = find("Task", "TaskNo", r.p("TaskNo"));
            if (t != null) out.add(row("TaskNm", t.get("TaskNm"), "TaskDetail", t.get("TaskDetail"), "Custodian", empName(t.get("CustodianNo")),
                    "affiliation", t.get("Affiliation")));
            return table("TaskNm.TaskDetail.Custodian.affiliation", "TaskNm.TaskDetail.Custodian.affiliation", out);
        });
        p.put("GetTaskChild", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : where("Task", "ParentTaskNo", r.p("TaskNo")))
                out.add(row("TaskCNo", t.get("TaskNo"), "TaskCNm", t.get("TaskNm"), "FinishCDate", t.get("FinishDate"), "Carrier", empName(t.get("CustodianNo"))));
            return table("TaskCNo.TaskCNm.FinishCDate.Carrier", "TaskCNm.Carrier", out);
        });
        // The task becomes a day plan of the caller on its finish date ([WorkPlan] of the schedule screens).
        p.put("Task2Schedule", r -> {
            Map<String, String> t = find("Task", "TaskNo", r.p("TaskNo"));
            if (t == null) return "0";
            insert("WorkPlan", "No", nextNo("WorkPlan", "No"), "EmpNo", r.empNo(), "CourseType", "0", "Course", t.get("FinishDate"),
                    "CalendarStartTime", "", "CalendarEndTime", "", "PlanText", t.get("TaskNm"), "SumupText", "", "PlanState", "-1", "WorkTime", "0");
            return "1";
        });
        // A task of the caller (registered, undertaken or taken part in): TakeOnManNm undertakes, ParticManListNm take part.
        p.put("GetTaskByNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> t = find("Task", "TaskNo", r.p("TaskNo"));
            if (t != null && (r.empNo().equals(t.get("RegManNo")) || r.empNo().equals(t.get("CustodianNo")) || nos(t.get("ParticManList")).contains(r.empNo()))) {
                List<String> names = new ArrayList<String>();
                for (String e : nos(t.get("ParticManList"))) names.add(empName(e));
                out.add(row("TaskName", t.get("TaskNm"), "TaskExp", t.get("TaskDetail"), "TakeOnManNm", empName(t.get("CustodianNo")),
                        "ParticManListNm", String.join(",", names)));
            }
            return table("TaskName.TaskExp.TakeOnManNm.ParticManListNm", "TaskName.TaskExp.TakeOnManNm.ParticManListNm", out);
        });
        // Splits a task its registrar or undertaker holds: the part is his, undertaken by the task's undertaker, due by
        // EndDt ("" = the task's date), with the men of ParticManList taking part. "1" done, "0" refused.
        p.put("NewChildTast", r -> {
            Map<String, String> t = find("Task", "TaskNo", r.p("ParentTaskNo"));
            if (t == null || r.p("TaskName").trim().isEmpty() || !(r.empNo().equals(t.get("RegManNo")) || r.empNo().equals(t.get("CustodianNo")))) return "0";
            for (String e : nos(r.p("ParticManList"))) if (empByNo(e) == null) return "0";
            insert("Task", "TaskNo", nextNo("Task", "TaskNo"), "TaskNm", r.p("TaskName").trim(), "TaskDetail", r.p("TaskText"), "TaskSort", t.get("TaskSort"),
                    "FinishDate", r.p("EndDt").isEmpty() ? t.get("FinishDate") : r.p("EndDt"), "CustodianNo", t.get("CustodianNo"), "RegManNo", r.empNo(),
                    "Affiliation", t.get("Affiliation"), "FinishState", "0", "ParentTaskNo", t.get("TaskNo"), "ParticManList", r.p("ParticManList"),
                    "RegTime", now().substring(0, 16));
            return "1";
        });
        // Only who registered the task deletes it, with its subtasks.
        p.put("DeleteTask", r -> {
            Map<String, String> t = find("Task", "TaskNo", r.p("TaskNo"));
            if (t == null || !r.empNo().equals(t.get("RegManNo"))) return "0";
            delete("Task", "ParentTaskNo", t.get("TaskNo"));
            delete("Task", "TaskNo", t.get("TaskNo"));
            return "1";
        });
    }

    static Map<String, String> emp(Map<String, String> e) {
        return row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm"), "EmpCode", e.get("EmpCode"), "PCOnLine", "0",
                "PhoneOnLine", MARKS.containsValue(e.get("EmpNo")) ? "1" : "0");
    }

    static void addDepts(String up, List<Map<String, String>> out) {
        for (Map<String, String> d : where("Dept", "UpDeptNo", up)) {
            out.add(row("DeptNo", d.get("DeptNo"), "DeptCode", d.get("DeptNo"), "DeptNm", d.get("DeptNm"), "UpDeptNo", up.equals("0") ? "" : up));
            addDepts(d.get("DeptNo"), out);
        }
    }

    static String empName(String empNo) {
        Map<String, String> e = empByNo(empNo);
        return e == null ? "" : e.get("EmpNm");
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" as "yyyy-MM-dd HH:mm"; "" stays "". */
    static String time(String s) {
        s = s.trim();
        return s.isEmpty() ? "" : s.length() <= 10 ? s + " 00:00" : s.substring(0, 16);
    }

    /** Held when its end (else start) is past: a day without a time lasts the whole day. */
    static boolean held(Map<String, String> m) {
        String e = m.get("EndTime").isEmpty() ? m.get("StartTime") : m.get("EndTime");
        if (e.isEmpty()) return false;
        return e.endsWith(" 00:00") ? e.substring(0, 10).compareTo(now().substring(0, 10)) < 0 : e.compareTo(now().substring(0, 16)) < 0;
    }

    /** Convener, who added it, or one of the participants (employees, their department or one above it, the company). */
    static boolean attends(Map<String, String> m, String empNo) {
        if (empNo.equals(m.get("ContactManNo")) || empNo.equals(m.get("RegManNo"))) return true;
        List<String> nos = nos(m.get("ParticManNo"));
        String type = m.get("ParticManType");
        if (type.equals("1")) return !nos.isEmpty();
        if (type.equals("4")) return nos.contains(empNo);
        if (type.equals("2")) {
            Map<String, String> e = empByNo(empNo);
            for (String d = e == null ? null : e.get("DeptNo"); d != null; ) {
                if (nos.contains(d)) return true;
                Map<String, String> dept = find("Dept", "DeptNo", d);
                d = dept == null ? null : dept.get("UpDeptNo");
            }
        }
        return false;
    }

    static String unitName(String type, String no) {
        Map<String, String> u = type.equals("1") ? find("Company", "CompanyNo", no) : type.equals("2") ? find("Dept", "DeptNo", no)
                : type.equals("3") ? find("Org", "OrgNo", no) : empByNo(no);
        String f = type.equals("1") ? "CompanyNm" : type.equals("2") ? "DeptNm" : type.equals("3") ? "OrgNm" : "EmpNm";
        return u == null ? no : u.get(f);
    }

    static Map<String, String> meetingRow(Map<String, String> m) {
        return row("MeetingNo", m.get("MeetingNo"), "Motif", m.get("Motif"), "StartTime", m.get("StartTime"), "contactManNm", empName(m.get("ContactManNo")));
    }

    /** The form's fields into m: name, content and participants are required, "0" otherwise. */
    static boolean setMeeting(Map<String, String> m, OaServer.Req r, String today) {
        String type = r.p("ParticManType");
        if (r.p("MeetingMotif").trim().isEmpty() || nos(r.p("ParticManNo")).isEmpty() || !Arrays.asList("1", "2", "3", "4").contains(type)) return false;
        m.put("Motif", r.p("MeetingMotif"));
        m.put("Text", r.p("MeetingText"));
        if (r.has("StartTime") || today != null) m.put("StartTime", time(r.has("StartTime") ? r.p("StartTime") : today));
        if (r.has("EndTime") || today != null) m.put("EndTime", time(r.has("EndTime") ? r.p("EndTime") : today));
        m.put("Place", r.p("Place"));
        m.put("ContactManNo", r.p("ContactManNo").isEmpty() ? r.empNo() : r.p("ContactManNo"));
        m.put("ParticManType", type);
        m.put("ParticManNo", r.p("ParticManNo"));
        return true;
    }

    static List<Map<String, String>> speeches(String table, String meetingNo, String after, String noField, String nmField) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> s : where(table, "MeetingNo", meetingNo))
            if (num(s.get("SpeakNo")) > num(after)) {
                Map<String, String> o = row(nmField, empName(s.get(noField)));
                o.putAll(s);
                out.add(o);
            }
        return out;
    }

    /** Topics of the man (starter or participant), or all when empNo is null. */
    static String topics(String empNo) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> t : rows("Topic"))
            if (empNo == null || t.get("StartManNo").equals(empNo) || nos(t.get("ParticNoList")).contains(empNo)) {
                Map<String, String> o = row("StartManName", empName(t.get("StartManNo")));
                o.putAll(t);
                out.add(o);
            }
        return table("TopicNo.TopicName.StartManNo.ParticNoList.TopicTypeNo.StartTime.StartManName", "TopicName.StartManName", out);
    }

    static String topicInfos(String topicNo, String after) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> i : where("TopicInfo", "TopicNo", topicNo))
            if (num(i.get("TopicInfoNo")) > num(after)) {
                Map<String, String> o = row("SendManName", empName(i.get("SendManNo")));
                o.putAll(i);
                out.add(o);
            }
        return table("TopicInfoNo.TopicInfoText.SendManNo.SendManName.sendTime.ParentInfoNo", "TopicInfoText.SendManName", out);
    }

    /** A message in the topic. */
    static void post(String topicNo, String parentNo, String text, String empNo) {
        insert("TopicInfo", "TopicInfoNo", nextNo("TopicInfo", "TopicInfoNo"), "TopicNo", topicNo, "TopicInfoText", text, "SendManNo", empNo,
                "sendTime", now(), "ParentInfoNo", parentNo);
    }
}
