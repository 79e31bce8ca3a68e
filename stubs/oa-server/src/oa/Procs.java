/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: its procedures, each a small handler
 * registered by name. A call that carries a UserMark reaches its handler only when the mark is
 * known (else OaServer answers "-100"); r.emp is then the caller's Emp row.
 * A handler answers a plain line ("1", a number, a name) or OaServer.table(...) for a DataSet.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Procs {
    private Procs() {
    }

    static void register(Map<String, Proc> p) {
        // ---- start, login, the main screen
        p.put("Login", r -> {
            if (!r.p("DataBase").trim().equalsIgnoreCase(config("DataBase"))) return "-1";
            Map<String, String> emp = null;
            for (Map<String, String> e : rows("Emp"))
                if (!r.p("UserCode").trim().isEmpty() && e.get("EmpCode").equalsIgnoreCase(r.p("UserCode").trim())) emp = e;
            if (emp == null) return "-2";
            if (!emp.get("PassWord").equals(r.p("PassWord"))) return "-3";
            return newMark(emp.get("EmpNo"));
        });
        p.put("Close", r -> {
            MARKS.remove(r.mark);
            return "1";
        });
        p.put("GetEmpNo", r -> r.empNo());
        p.put("GetUserNameByUserMark", r -> r.emp.get("EmpNm"));
        p.put("UpdateTopicState", r -> "1");
        // Handle numbers the man has on an object, comma-separated (ObjectNo 1503 "101" = staff admin).
        p.put("GetObjectHandleList", r -> {
            String man = r.p("ManNo").isEmpty() ? r.empNo() : r.p("ManNo");
            String only = "," + r.p("HandleNos") + ",";
            StringBuilder sb = new StringBuilder();
            for (Map<String, String> h : where("Handle", "EmpNo", man))
                if (h.get("ObjectNo").equals(r.p("ObjectNo")) && (only.equals(",,") || only.contains("," + h.get("HandleNo") + ",")))
                    sb.append(sb.length() > 0 ? "," : "").append(h.get("HandleNo"));
            return sb.toString();
        });
        p.put("GetAllEmp", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp")) {
                Map<String, String> d = find("Dept", "DeptNo", e.get("DeptNo"));
                out.add(row("EmpNo", e.get("EmpNo"), "EmpCode", e.get("EmpCode"), "EmpNm", e.get("EmpNm"),
                        "PhoneNum", e.get("Mobile"), "DeptNo", e.get("DeptNo"), "DeptNm", d == null ? "" : d.get("DeptNm"),
                        "PCOnLine", "0", "PhoneOnLine", MARKS.containsValue(e.get("EmpNo")) ? "1" : "0"));
            }
            return table("EmpNo.EmpCode.EmpNm.PhoneNum.DeptNo.DeptNm.PCOnLine.PhoneOnLine", "EmpNm.DeptNm", out);
        });
        // The enterprise's business kinds ([StartObject] of seed-main.txt) and whether each is enabled (Flag 1/0).
        p.put("GetStartObjectNo", r -> table("BlKindNo.BlKindNm.Flag", "BlKindNm", rows("StartObject")));
        p.put("IfMailManageMan", r -> "1".equals(r.emp.get("MailMan")) ? "1" : "0");
        p.put("EditEmpPassWord", r -> {
            if (!r.emp.get("PassWord").equals(r.p("OldPassWord")) || r.p("NewPassWord").isEmpty()) return "0";
            r.emp.put("PassWord", r.p("NewPassWord"));
            return "1";
        });

        // ---- to-do reminders: [Remind] rows (EmpNo, BlKindNo, BlNo); "X_Remind" counts as kind X
        p.put("GetRemindDataSet", r -> {
            Map<String, Integer> count = new LinkedHashMap<String, Integer>();
            for (Map<String, String> k : rows("RemindKind")) count.put(k.get("BlKindNo"), 0);
            for (Map<String, String> m : where("Remind", "EmpNo", r.empNo())) {
                String k = kind(m.get("BlKindNo"));
                count.put(k, (count.containsKey(k) ? count.get(k) : 0) + 1);
            }
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map.Entry<String, Integer> c : count.entrySet()) {
                if (c.getValue() == 0) continue;
                Map<String, String> k = find("RemindKind", "BlKindNo", c.getKey());
                out.add(row("BlKindNo", listed(c.getKey()), "BlKindNm", k == null ? c.getKey() : k.get("BlKindNm"), "Num", "" + c.getValue()));
            }
            return table("BlKindNo.BlKindNm.Num", "BlKindNm", out);
        });
        // BlKindNo (any case of the name), BlNo = comma list or "" for all, EmpNo "" = the caller.
        p.put("DeleteRemindInfo", r -> {
            String emp = r.p("EmpNo").isEmpty() ? r.empNo() : r.p("EmpNo");
            String k = kind(r.p("BlKindNo"));
            String nos = "," + r.p("BlNo") + ",";
            rows("Remind").removeIf(m -> m.get("EmpNo").equals(emp) && kind(m.get("BlKindNo")).equalsIgnoreCase(k)
                    && (nos.equals(",,") || nos.contains("," + m.get("BlNo") + ",")));
            return "1";
        });
        // Red dot on the message icon while the caller has unread message reminders.
        p.put("GetInfoShanDong", r -> {
            for (Map<String, String> m : where("Remind", "EmpNo", r.empNo()))
                if (kind(m.get("BlKindNo")).equals("TDA002")) return "1";
            return "0";
        });

        // ---- SMS queue the phone sends for the caller: [ReadyMessage] (MessageNo, EmpNo = sender,
        // EmpNm = receiver's name, CalledNo, MessageText, SendDt)
        p.put("initMySendState", r -> {
            r.emp.put("SendState", "1");
            return "1";
        });
        p.put("getMyMessageForRead", r -> table("EmpNm.MessageNo.CalledNo.MessageText.SendDt", "EmpNm.MessageText",
                where("ReadyMessage", "EmpNo", r.empNo())));

        // ---- staff applications to join: [EmpApply]
        p.put("getEmpApplyList", r -> table("ApplyNo.ApplyName.ApplyText.ApplyDt", "ApplyName.ApplyText", rows("EmpApply")));
        p.put("CommitEmpApply", r -> {
            if (!r.p("SuiteNo").equalsIgnoreCase(config("DataBase"))) return "-1";
            String no = nextNo("EmpApply", "ApplyNo");
            insert("EmpApply", "ApplyNo", no, "ApplyName", r.p("ApplyName"), "ApplyText", r.p("ApplyText"), "ApplyDt", now());
            return no;
        });

        // ---- versions and update host (AppUpdateManage.dll): [AppVersion] rows (APPID, EditionSn,
        // PCVersionNo, OAVersionNo = the suite versions it needs at least, its package file)
        p.put("GetTwoVersionNo", r -> config("PCVersionNo") + "," + config("OAVersionNo"));
        p.put("GetMaxAppVersionNo", r -> newestApp(r.p("APPID"), Integer.MAX_VALUE, Integer.MAX_VALUE));
        p.put("GetAPPVersionNo", r -> newestApp(r.p("APPID"), Integer.parseInt(r.p("PCVersionNO")), Integer.parseInt(r.p("OAVersionNo"))));
        p.put("GetVersionInfo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> v : where("AppVersion", "APPID", r.p("APPID")))
                if (v.get("EditionSn").equals(r.p("EditionSn"))) out.add(v);
            return table("APPFileName.APPSize.UpdateDate.UpdateMemo", "UpdateMemo", out);
        });
        // The package a version names (APPUpdateManage/<APPFileName>): a stand-in, not an installable APK.
        p.put("APP001_2.apk", r -> "stand-in package " + r.proc);

        // ---- cloud / purchase check (webloginservice.dll, SAASService.dll): [OAOrder] enterprises by
        // CustNo. An order is open only once a test has set it paid (GetOAOrderState).
        p.put("GetArea", r -> table("AdminAreaNo.AdminAreaName", "", rows("Area")));
        p.put("BuyOAOrderEx", r -> {
            if (!r.p("CustEmail").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "-9";
            if (!r.p("CustCellPhone").matches("1\\d{10}")) return "-7";
            if (find("OAOrder", "CustName", r.p("CustName").trim()) != null) return "-2";
            String no = nextNo("OAOrder", "OrderNo");
            String cust = String.format("XY%04d", Integer.parseInt(no));
            insert("OAOrder", "OrderNo", no, "CustNo", cust, "CustName", r.p("CustName").trim(), "CustManName", r.p("CustManName"),
                    "CustCellPhone", r.p("CustCellPhone"), "CustEmail", r.p("CustEmail"), "ComeFrom", r.p("ComeFrom"),
                    "CustAreaNo", r.p("CustAreaNo"), "Server", config("SAASServer"), "Intranet", "", "DataBase", config("DataBase"), "OrderDt", now());
            return cust;
        });
        p.put("GetOAOrderState", r -> orderPaid && order(r.p("CustNo")) != null ? "1" : "0");
        p.put("GetSAASAddr", r -> config("SAASAddr"));
        // "server,intranet,db" of an open order's OA server.
        p.put("GetLoginInfo", r -> {
            Map<String, String> o = order(r.p("CustNo"));
            return o == null || !orderPaid ? "-1" : o.get("Server") + "," + o.get("Intranet") + "," + o.get("DataBase");
        });
        p.put("RegisterLoginRecord", r -> {
            insert("LoginRecord", "CustNo", r.p("CustNo"), "SuiteName", r.p("SuiteName"), "HandleNo", r.p("HandleNo"), "LoginDt", now());
            return "1";
        });

        // ---- city picker (SelectCityActivity): [City] rows; Common 1 = listed among 常用城市
        p.put("GetCityList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>(rows("City"));
            out.sort((a, b) -> a.get("CityFirstCode").compareTo(b.get("CityFirstCode")));
            return table("CityNo.CityName.CityCode.CityFirstCode", "", out);
        });
        p.put("GetCYCityList", r -> table("CityNo.CityName", "", where("City", "Common", "1")));

        // ---- the modules' procedures
        ProcsMessage.register(p);
        ProcsSchedule.register(p);
        ProcsMeeting.register(p);
        ProcsExpense.register(p);
        ProcsRatify.register(p);
        ProcsConfig.register(p);
        ProcsMail.register(p);
        ProcsBoard.register(p);
        ProcsWeb.register(p);
        ProcsWorkeva.register(p);
    }

    /** The kind as the main screen's to-do list opens it: these kinds come with "_Remind". */
    static String listed(String k) {
        return ",TDA002,TDE020,TDA038,TDA052,TDF006,TAF074,TDE022,TAW022,TDA004,".contains("," + k + ",") ? k + "_Remind" : k;
    }

    /** The newest EditionSn of the app whose suite needs are met, or "-1". */
    static String newestApp(String appId, int pc, int oa) {
        int best = -1;
        for (Map<String, String> v : where("AppVersion", "APPID", appId))
            if (Integer.parseInt(v.get("PCVersionNo")) <= pc && Integer.parseInt(v.get("OAVersionNo")) <= oa)
                best = Math.max(best, Integer.parseInt(v.get("EditionSn")));
        return "" + best;
    }

    /** The enterprise order with that customer number (any case), or null. */
    static Map<String, String> order(String custNo) {
        for (Map<String, String> o : rows("OAOrder")) if (o.get("CustNo").equalsIgnoreCase(custNo.trim())) return o;
        return null;
    }

    /** Reminder kind without a "_Remind" suffix. */
    static String kind(String k) {
        return k != null && k.endsWith("_Remind") ? k.substring(0, k.length() - 7) : k == null ? "" : k;
    }
}
