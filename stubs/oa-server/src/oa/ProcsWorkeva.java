/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the work-evaluation
 * screens (plans and summaries, TAM022) and of the schedule's plan list (ScheduleLookPlanOrSummery).
 *
 * Tables (seed-workeva.txt):
 * - [TAM022] the entries, one a row as NewTAM022 and EditTAM022 send them: DocNo, EmpNo = the writer,
 *   KindNo A plan / B summary, CourseType 0 day / 1 week / 2 month / 3 quarter / 4 year, DocDt = the period's
 *   first day as the app sends it (y-M-d, a day unpadded), DocName, DocText, SendTo = the men it was sent to
 *   and ReceivedBy = those of them who received it (comma lists).
 * - [OrgMember] the men of an organisation (OrgNo, EmpNo): an organisation's plans are its men's.
 * GetTAM022DataOfCond: PlanType 1 own / 2 a department's men's / 3 one man's / 4 an organisation's men's
 * entries, Emp_Dept_No the department, man or organisation ("" = the caller's own), "-1" the entries sent
 * to the caller that he has not received; KindNo A, B or AB; CourseType 0-4, 5 = all; DtFrom/DtTo bound
 * DocDt, "" = no bound. The men a caller may look at are those of [LookMan] (seed-schedule.txt).
 */
package oa;

import static oa.OaServer.*;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProcsWorkeva {
    private ProcsWorkeva() {
    }

    static final String FIELDS = "DocNo.DocName.DocText.EmpNo.KindNo.CourseType.DocDt";

    static void register(Map<String, Proc> p) {
        p.put("GetTAM022DataOfCond", r -> {
            String who = r.p("Emp_Dept_No"), type = r.p("PlanType");
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("TAM022")) {
                Map<String, String> writer = empByNo(e.get("EmpNo"));
                boolean his;
                if (who.equals("-1"))
                    his = nos(e.get("SendTo")).contains(r.empNo()) && !nos(e.get("ReceivedBy")).contains(r.empNo());
                else if (type.equals("2"))
                    his = writer != null && writer.get("DeptNo").equals(who.isEmpty() ? r.emp.get("DeptNo") : who);
                else if (type.equals("3"))
                    his = e.get("EmpNo").equals(who.isEmpty() ? r.empNo() : who);
                else if (type.equals("4"))
                    his = member(who, e.get("EmpNo"));
                else
                    his = e.get("EmpNo").equals(r.empNo());
                if (his && r.p("KindNo").contains(e.get("KindNo"))
                        && (r.p("CourseType").equals("5") || r.p("CourseType").equals(e.get("CourseType")))
                        && (r.p("DtFrom").isEmpty() || !day(e.get("DocDt")).isBefore(day(r.p("DtFrom"))))
                        && (r.p("DtTo").isEmpty() || !day(e.get("DocDt")).isAfter(day(r.p("DtTo")))))
                    out.add(e);
            }
            out.sort((a, b) -> day(a.get("DocDt")).compareTo(day(b.get("DocDt"))));
            return table(FIELDS, "DocName.DocText", out);
        });
        p.put("GeTAM022DataOfNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> e = find("TAM022", "DocNo", r.p("DocNo"));
            if (e != null) out.add(e);
            return table(FIELDS, "DocName.DocText", out);
        });
        // A new entry of the caller: "1", or "0" for a kind, period, date or text that is none.
        p.put("NewTAM022", r -> {
            if (!valid(r) || !r.p("KindNo").matches("[AB]")) return "0";
            insert("TAM022", "DocNo", nextNo("TAM022", "DocNo"), "EmpNo", r.empNo(), "KindNo", r.p("KindNo"),
                    "CourseType", r.p("CourseType"), "DocDt", r.p("DocDt"), "DocName", r.p("DocName"), "DocText", r.p("DocText"),
                    "SendTo", "", "ReceivedBy", "");
            return "1";
        });
        // Only the writer changes or deletes an entry: "1", else "0".
        p.put("EditTAM022", r -> {
            Map<String, String> e = own(r);
            if (e == null || !valid(r)) return "0";
            for (String f : new String[] {"CourseType", "DocDt", "DocName", "DocText"}) e.put(f, r.p(f));
            return "1";
        });
        p.put("DeleteTam022", r -> {
            Map<String, String> e = own(r);
            return e != null && rows("TAM022").remove(e) ? "1" : "0";
        });
        // The caller signs for an entry sent to him: "1", or "0" when it was not sent to him or is received.
        p.put("ReceiveTAM022", r -> {
            Map<String, String> e = find("TAM022", "DocNo", r.p("DocNo"));
            if (e == null || !nos(e.get("SendTo")).contains(r.empNo()) || nos(e.get("ReceivedBy")).contains(r.empNo())) return "0";
            e.put("ReceivedBy", e.get("ReceivedBy") + r.empNo() + ",");
            return "1";
        });
        // The departments whose plans one may look at: all of them.
        p.put("GetTAM022DeptForLook", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : rows("Dept")) out.add(row("AscrpDeptNo", d.get("DeptNo"), "DeptNm", d.get("DeptNm")));
            return table("AscrpDeptNo.DeptNm", "DeptNm", out);
        });
        // The men whose plans the caller may look at ([LookMan]), after "-1" 未接收: what was sent to him.
        p.put("GetTAM022EmpForLook", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            out.add(row("EmpNo", "-1", "EmpNm", "未接收"));
            for (Map<String, String> l : where("LookMan", "EmpNo", r.empNo())) {
                Map<String, String> e = empByNo(l.get("RegManNo"));
                if (e != null) out.add(row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm")));
            }
            return table("EmpNo.EmpNm", "EmpNm", out);
        });
    }

    /** Period 0-4, a date and some text, as New and Edit need them. */
    static boolean valid(Req r) {
        return r.p("CourseType").matches("[0-4]") && day(r.p("DocDt")) != null && !r.p("DocText").isEmpty();
    }

    /** The caller's own entry DocNo, or null. */
    static Map<String, String> own(Req r) {
        Map<String, String> e = find("TAM022", "DocNo", r.p("DocNo"));
        return e != null && e.get("EmpNo").equals(r.empNo()) ? e : null;
    }

    static boolean member(String orgNo, String empNo) {
        for (Map<String, String> m : where("OrgMember", "OrgNo", orgNo)) if (m.get("EmpNo").equals(empNo)) return true;
        return false;
    }

    /** "y-M-d" (padded or not) as a date, or null. */
    static LocalDate day(String s) {
        try {
            String[] d = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]));
        } catch (Exception e) {
            return null;
        }
    }
}
