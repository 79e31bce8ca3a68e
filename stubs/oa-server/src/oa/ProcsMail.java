/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the mail screens.
 * Tables (seed-mail.txt): [MailBox] department mailboxes and their manager (ManageEmpNo), [Mail] letters
 * (SendState = the writer's 办结, ManageState = the manager's), [MailAttach] their files (Content, as text).
 */
package oa;

import static oa.OaServer.*;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProcsMail {
    private ProcsMail() {
    }

    static final String MAIL_TEXT = "MailTitle.MailText.MailBoxName.EmpNm";

    static void register(Map<String, Proc> p) {
        // ---- the writer's side
        p.put("GetEmpMailBoxList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : rows("MailBox")) {
                Map<String, String> d = find("Dept", "DeptNo", b.get("DeptNo"));
                out.add(row("MailBoxName", b.get("MailBoxName"), "MailBoxNo", b.get("MailBoxNo"), "DeptNm", d == null ? "" : d.get("DeptNm")));
            }
            return table("MailBoxName.MailBoxNo.DeptNm", "MailBoxName.DeptNm", out);
        });
        // The caller's letters, newest first.
        p.put("GetEmpMailList", r -> table("MailNo.MailTitle.MailText.MailBoxNo.MailBoxName.SendTime.AdjunctNo.SendState", MAIL_TEXT,
                letters(where("Mail", "EmpNo", r.empNo()))));
        // The new MailNo; "0" for an unknown mailbox or an empty title.
        p.put("NewMail", r -> {
            if (find("MailBox", "MailBoxNo", r.p("MailBoxNo")) == null || r.p("MailTitle").trim().isEmpty()) return "0";
            String no = nextNo("Mail", "MailNo");
            insert("Mail", "MailNo", no, "EmpNo", r.empNo(), "MailBoxNo", r.p("MailBoxNo"), "MailTitle", r.p("MailTitle"),
                    "MailText", r.p("MailText"), "SendTime", now(), "SendState", "0", "ManageState", "0");
            return no;
        });
        // MailNo, AttachName, FileSize in the query; the file is the multipart body's part. "0" for another's letter.
        p.put("UpDateMailAttach", r -> {
            Map<String, String> m = find("Mail", "MailNo", r.p("MailNo"));
            if (m == null || !m.get("EmpNo").equals(r.empNo())) return "0";
            String content = new String(ProcsMessage.upload(r), UTF_8);
            insert("MailAttach", "AttachNo", nextNo("MailAttach", "AttachNo"), "MailNo", m.get("MailNo"), "AttachName", r.p("AttachName"),
                    "FileSize", "" + content.getBytes(UTF_8).length, "Content", content);
            return "1";
        });

        // ---- the mail manager's side: the mailboxes whose ManageEmpNo is the caller
        p.put("GetManageUnDealMailList", r -> {
            List<Map<String, String>> undealt = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : rows("Mail"))
                if (manages(r.empNo(), m.get("MailBoxNo")) && "0".equals(m.get("ManageState"))) undealt.add(m);
            return table("MailNo.MailTitle.MailText.EmpNm.MailBoxName.SendTime.AdjunctNo", MAIL_TEXT, letters(undealt));
        });
        p.put("GetManageMailBoxList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : where("MailBox", "ManageEmpNo", r.empNo())) {
                int n = 0;
                for (Map<String, String> m : where("Mail", "MailBoxNo", b.get("MailBoxNo"))) if ("0".equals(m.get("ManageState"))) n++;
                out.add(row("MailBoxName", b.get("MailBoxName"), "MailBoxNo", b.get("MailBoxNo"), "UnManageNum", "" + n));
            }
            return table("MailBoxName.MailBoxNo.UnManageNum", "MailBoxName", out);
        });
        p.put("GetAllMailListByMailNo", r -> table("MailNo.MailTitle.MailText.EmpNm.SendTime.AdjunctNo.MailManageState", MAIL_TEXT,
                letters(manages(r.empNo(), r.p("MailBoxNo")) ? where("Mail", "MailBoxNo", r.p("MailBoxNo")) : new ArrayList<Map<String, String>>())));

        // ---- both: SendState / ManageState as given; "1", or "0" when the caller neither wrote the letter nor manages its box
        p.put("SetMailState", r -> {
            Map<String, String> m = find("Mail", "MailNo", r.p("MailNo"));
            if (m == null || !m.get("EmpNo").equals(r.empNo()) && !manages(r.empNo(), m.get("MailBoxNo"))) return "0";
            if (r.has("SendState")) m.put("SendState", r.p("SendState"));
            if (r.has("ManageState")) m.put("ManageState", r.p("ManageState"));
            return "1";
        });
        p.put("GetMailAttach", r -> table("MailNo.AttachNo.AttachName.FileSize", "AttachName", where("MailAttach", "MailNo", r.p("MailNo"))));
        p.put("DownLoadMailAttach", r -> {
            Map<String, String> a = find("MailAttach", "AttachNo", r.p("AttachNo"));
            return a == null || !a.get("MailNo").equals(r.p("MailNo")) ? "" : a.get("Content");
        });
    }

    static boolean manages(String empNo, String mailBoxNo) {
        Map<String, String> b = find("MailBox", "MailBoxNo", mailBoxNo);
        return b != null && empNo.equals(b.get("ManageEmpNo"));
    }

    /** Letters with their mailbox, writer, first attachment and the manager's state, newest first. */
    static List<Map<String, String>> letters(List<Map<String, String>> mails) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : mails) {
            Map<String, String> l = new LinkedHashMap<String, String>(m), b = find("MailBox", "MailBoxNo", m.get("MailBoxNo")),
                    e = empByNo(m.get("EmpNo")), a = find("MailAttach", "MailNo", m.get("MailNo"));
            l.put("MailBoxName", b == null ? "" : b.get("MailBoxName"));
            l.put("EmpNm", e == null ? "" : e.get("EmpNm"));
            l.put("AdjunctNo", a == null ? "" : a.get("AttachNo"));
            l.put("MailManageState", m.get("ManageState"));
            out.add(0, l);
        }
        return out;
    }
}
