/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the message, group and SMS screens.
 *
 * Tables (seed-message.txt):
 * - [Info] one message (InfoNo, ParentInfoNo "" = none, NoPath "/root/../InfoNo/", SendManNo, SendTime, InfoText,
 *   InfoClsNo), [InfoMan] its recipients (InfoNo, ManNo, AffirmTime "" = unconfirmed), [InfoImportant] (EmpNo, InfoNo),
 *   [InfoAttach] (AttachNo, InfoNo, AttachName, FileSize, SendTime, Content).
 * - [GroupPost] posts of a group (InfoNo = SpeakNo, GroupKey "T8:DeptNo", ParentInfoNo, NoPath, SendManNo, infoText,
 *   SendTime, AiteEmpNoList, SendType), [GroupRead] (EmpNo, GroupKey, ReadNo = last post read), [GroupAttach]
 *   (AttachNo, SpeakNo, AttachName, FileSize, SendTime, Content). The groups are the caller's department and the
 *   departments above it (DiscussPointNo T8, BlNo = AscrpID = DeptNo).
 * - SMS: [ReadyMessage] of seed.txt (the caller's phone sends them), Emp.SmsServer ("0" = this phone is not the
 *   caller's SMS gateway; absent = it is).
 * The "raw" message calls (GN, GetSelfNo, GetAllNewSortText, GetAllManList, AffireMessage) read only the reply's
 * TABLE by F-position, so their DataSets list FIELD in those positions and also serve the callers that read by name.
 * Shared lists other groups answer: GetManNewInfo, GetAddressbookTypeList, GetEmpByTypeNo (ProcsConfig; a message
 * sent here adds both sides to its [RecentMan]), GetDeptList and GetTopicParticMan (ProcsMeeting).
 */
package oa;

import static oa.OaServer.*;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ProcsMessage {
    private ProcsMessage() {
    }

    static final Charset UTF8 = Charset.forName("UTF-8");
    /** F0..F15 of GetAllNewSortText (raw readers) and the names the DataSet readers use. */
    static final String INFO_FIELDS = "InfoNo.InfoManHandleType.ParentInfoNo.NoPath.SendManNm.ReceiveManNm.SendTime.InfoText"
            + ".AffirmTime.SendManNo.IFAllAffirm.InfoClsNo.ImportantState.AdjunctNo.IfHasChild.IfHaveMore";
    static final String INFO_TEXT = "SendManNm.ReceiveManNm.InfoText";
    static final String POST_FIELDS = "InfoNo.ParentInfoNo.NoPath.SendManNo.SendManNm.infoText.SendTime.AdjunctNo"
            + ".AiteEmpNoList.AiteEmpNmList.SendType";

    static void register(Map<String, Proc> p) {
        // ---- messages (raw calls)
        // "A,B": A = newest message of the caller (M=-1) or of the caller with man M, B = his unconfirmed ones.
        p.put("GN", r -> {
            String me = MARKS.get(r.p("U"));
            if (me == null) return UNKNOWN_MARK;
            long newest = 0;
            for (Map<String, String> i : rows("Info"))
                if (party(i, me) && (r.p("M").equals("-1") || party(i, r.p("M")))) newest = Math.max(newest, num(i.get("InfoNo")));
            int unconfirmed = 0;
            for (Map<String, String> m : where("InfoMan", "ManNo", me)) if (m.get("AffirmTime").isEmpty()) unconfirmed++;
            return newest + "," + unconfirmed;
        });
        p.put("GetSelfNo", r -> r.empNo());
        // The caller's sent and received messages after MinInfoNo (of class InfoClsNo when given), newest first.
        p.put("GetAllNewSortText", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            List<Map<String, String>> all = new ArrayList<Map<String, String>>(rows("Info"));
            all.sort((a, b) -> Long.compare(num(b.get("InfoNo")), num(a.get("InfoNo"))));
            for (Map<String, String> i : all)
                if (party(i, r.empNo()) && num(i.get("InfoNo")) > num(r.p("MinInfoNo"))
                        && (r.p("InfoClsNo").isEmpty() || r.p("InfoClsNo").equals(i.get("InfoClsNo")))
                        && out.size() < max(r.p("MaxCount"))) out.add(view(i, r.empNo()));
            return table(INFO_FIELDS, INFO_TEXT, out);
        });
        // All staff: F0 EmpNo, F1 EmpCode, F2 EmpNm, F3 DeptNm, F4 IfReleva ("True" = the caller's common contact), F5 NoPath.
        p.put("GetAllManList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp")) {
                Map<String, String> d = find("Dept", "DeptNo", e.get("DeptNo"));
                boolean common = !where("RegMan", "EmpNo", r.empNo()).stream().noneMatch(m -> m.get("ManNo").equals(e.get("EmpNo")));
                out.add(row("EmpNo", e.get("EmpNo"), "EmpCode", e.get("EmpCode"), "EmpNm", e.get("EmpNm"), "DeptNm", d == null ? "" : d.get("DeptNm"),
                        "IfReleva", common ? "True" : "False", "NoPath", deptPath(e.get("DeptNo"))));
            }
            return table("EmpNo.EmpCode.EmpNm.DeptNm.IfReleva.NoPath", "EmpNm.DeptNm", out);
        });
        // A recipient confirms: his AffirmTime is stored and his reminder of the message goes.
        p.put("AffireMessage", r -> {
            Map<String, String> m = recipient(r.p("InfoNo"), r.empNo());
            if (m == null) return "0";
            if (m.get("AffirmTime").isEmpty()) m.put("AffirmTime", now());
            delete("Remind", "EmpNo", r.empNo(), "BlKindNo", "TDA002_Remind", "BlNo", r.p("InfoNo"));
            return "1";
        });

        // ---- messages (HttpTools)
        // A new message (InfoType 0, OrgID 0) or a reply to message OrgID (InfoType 2) to the men of ManList; each gets a
        // reminder. Answers the new InfoNo, "0" when refused (no text, an unknown man, a parent the caller is not party to).
        p.put("RevertTo", r -> {
            List<String> men = nos(r.p("ManList"));
            if (r.p("Text").trim().isEmpty() || men.isEmpty()) return "0";
            for (String m : men) if (empByNo(m) == null || m.equals(r.empNo())) return "0";
            Map<String, String> parent = null;
            if (!r.p("OrgID").isEmpty() && !r.p("OrgID").equals("0")) {
                parent = find("Info", "InfoNo", r.p("OrgID"));
                if (parent == null || !party(parent, r.empNo())) return "0";
            }
            String no = nextNo("Info", "InfoNo");
            insert("Info", "InfoNo", no, "ParentInfoNo", parent == null ? "" : no(parent), "NoPath",
                    (parent == null ? "/" : parent.get("NoPath")) + no + "/", "SendManNo", r.empNo(), "SendTime", now(),
                    "InfoText", r.p("Text"), "InfoClsNo", r.p("InfoTypeNo"));
            for (String m : men) {
                insert("InfoMan", "InfoNo", no, "ManNo", m, "AffirmTime", "");
                remind(m, "TDA002_Remind", no);
                recent(r.empNo(), m);
                recent(m, r.empNo());
            }
            return no;
        });
        // Multipart POST (field "myfile") of an attachment of the caller's message.
        p.put("UpdateInfoAttach", r -> {
            Map<String, String> i = find("Info", "InfoNo", r.p("InfoNo"));
            if (i == null || !i.get("SendManNo").equals(r.empNo()) || r.p("AttachName").isEmpty()) return "0";
            String content = new String(upload(r), UTF8);
            insert("InfoAttach", "AttachNo", nextNo("InfoAttach", "AttachNo"), "InfoNo", no(i), "AttachName", r.p("AttachName"),
                    "FileSize", "" + content.getBytes(UTF8).length, "SendTime", i.get("SendTime"), "Content", content);
            return "1";
        });
        p.put("GetInfoAttach", r -> {
            Map<String, String> i = find("Info", "InfoNo", r.p("InfoNo"));
            List<Map<String, String>> out = i != null && party(i, r.empNo()) ? where("InfoAttach", "InfoNo", no(i))
                    : new ArrayList<Map<String, String>>();
            return table("AttachName.FileSize.AttachNo.SendTime.InfoNo", "AttachName", out);
        });
        // The file itself (as text: the stand-in's replies are one text line).
        p.put("DownLoadInfoAttach", r -> {
            Map<String, String> a = find("InfoAttach", "AttachNo", r.p("AttachNo"));
            Map<String, String> i = a == null ? null : find("Info", "InfoNo", a.get("InfoNo"));
            if (i == null || !no(i).equals(r.p("InfoNo")) || !party(i, r.empNo())) return "";
            return a.get("Content");
        });
        // Name@mobile of the men of ReManNos who are not logged in, or "null".
        p.put("GetNotOnLineCallsList", r -> {
            StringBuilder sb = new StringBuilder();
            for (String m : nos(r.p("ReManNos"))) {
                Map<String, String> e = empByNo(m);
                if (e == null || MARKS.containsValue(m) || e.get("Mobile").isEmpty()) continue;
                sb.append(sb.length() > 0 ? "," : "").append(e.get("EmpNm")).append('@').append(e.get("Mobile"));
            }
            return sb.length() == 0 ? "null" : sb.toString();
        });
        // ImportantState 1 marks a message of the caller important for him, 0 clears it; "0" when he is not party to it.
        p.put("SetInfoImportantState", r -> {
            Map<String, String> i = find("Info", "InfoNo", r.p("InfoNo"));
            if (i == null || !party(i, r.empNo())) return "0";
            delete("InfoImportant", "EmpNo", r.empNo(), "InfoNo", no(i));
            if (r.p("ImportantState").equals("1")) insert("InfoImportant", "EmpNo", r.empNo(), "InfoNo", no(i));
            return "1";
        });
        p.put("GetImportantInfoList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : where("InfoImportant", "EmpNo", r.empNo())) {
                Map<String, String> i = find("Info", "InfoNo", m.get("InfoNo"));
                if (i != null && party(i, r.empNo())) out.add(view(i, r.empNo()));
            }
            out.sort((a, b) -> Long.compare(num(a.get("InfoNo")), num(b.get("InfoNo"))));
            return table(INFO_FIELDS, INFO_TEXT, out);
        });
        // The thread of a message: the messages of its root's tree that the caller is party to, oldest first.
        p.put("GetInfoListByInfoNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> i = find("Info", "InfoNo", r.p("InfoNo"));
            if (i != null && party(i, r.empNo())) {
                String root = "/" + i.get("NoPath").split("/")[1] + "/";
                for (Map<String, String> t : rows("Info"))
                    if (t.get("NoPath").startsWith(root) && party(t, r.empNo())) out.add(view(t, r.empNo()));
            }
            out.sort((a, b) -> Long.compare(num(a.get("InfoNo")), num(b.get("InfoNo"))));
            return table(INFO_FIELDS, INFO_TEXT, out);
        });

        // The caller's common contacts ([RegMan] of ProcsConfig), read by position as GetManNewInfo: F0 ManNo, F1 ManNm*,
        // F2 InfoCount, F3 UnDealCount, F4 InfoNo (newest between them), F5 SendTimeText*, F6 InfoText*, F7 UnReadCount, F8 EmpCode.
        p.put("GetComManInfo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : where("RegMan", "EmpNo", r.empNo())) {
                Map<String, String> e = empByNo(c.get("ManNo"));
                if (e == null || out.size() >= max(r.p("MaxCount"))) continue;
                List<Map<String, String>> talk = between(r.empNo(), c.get("ManNo"), r.p("MinInfoNo"));
                int undealt = 0;
                for (Map<String, String> i : talk) if (!r.empNo().equals(i.get("SendManNo")) && recipient(no(i), r.empNo()).get("AffirmTime").isEmpty()) undealt++;
                Map<String, String> last = talk.isEmpty() ? row("InfoNo", "0", "SendTime", "", "InfoText", "") : talk.get(0);
                out.add(row("ManNo", e.get("EmpNo"), "ManNm", e.get("EmpNm"), "InfoCount", "" + talk.size(), "UnDealCount", "" + undealt,
                        "InfoNo", no(last), "SendTimeText", last.get("SendTime"), "InfoText", last.get("InfoText"), "UnReadCount", "" + undealt,
                        "EmpCode", e.get("EmpCode")));
            }
            return table("ManNo.ManNm.InfoCount.UnDealCount.InfoNo.SendTimeText.InfoText.UnReadCount.EmpCode", "ManNm.SendTimeText.InfoText", out);
        });
        // The messages between the caller and ManNo ("0" = the system, which sends as no employee) after MinInfoNo, newest
        // first; read by position (F0 InfoNo, F2 ParentInfoNo, F3 NoPath, F4 SendTime, F5 InfoText*, F6 AffirmTime,
        // F7 SendManNo, F8 IFAllAffirm, F9 SendManNm*, F12 AdjunctNo) and by name. A sender who is no employee is "null".
        p.put("GetNewSortText", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> i : between(r.empNo(), r.p("ManNo"), r.p("MinInfoNo"))) {
                Map<String, String> v = view(i, r.empNo());
                if (empByNo(i.get("SendManNo")) == null) v.put("SendManNm", "null");
                if (out.size() < max(r.p("MaxCount"))) out.add(v);
            }
            return table("InfoNo.InfoManHandleType.ParentInfoNo.NoPath.SendTime.InfoText.AffirmTime.SendManNo.IFAllAffirm.SendManNm"
                    + ".ReceiveManNm.IfHasChild.AdjunctNo", INFO_TEXT, out);
        });
        // The caller's messages, newest first, by the query's conditions: ManNo = the other side (a comma list of
        // senders or receivers), StartDt/EndDt "yyyy-MM-dd" on SendTime, InfoText contained, InfoNo.
        p.put("GetQueryInfoData", r -> {
            List<String> men = nos(r.p("ManNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> i : newestFirst()) {
                String day = i.get("SendTime").substring(0, 10);
                boolean other = men.isEmpty() || men.contains(i.get("SendManNo"));
                for (Map<String, String> m : where("InfoMan", "InfoNo", no(i))) other |= men.contains(m.get("ManNo"));
                if (party(i, r.empNo()) && other && (r.p("StartDt").isEmpty() || day.compareTo(r.p("StartDt")) >= 0)
                        && (r.p("EndDt").isEmpty() || day.compareTo(r.p("EndDt")) <= 0) && i.get("InfoText").contains(r.p("InfoText"))
                        && (r.p("InfoNo").isEmpty() || r.p("InfoNo").equals(no(i))) && out.size() < max(r.p("MaxCount")))
                    out.add(view(i, r.empNo()));
            }
            return table(INFO_FIELDS, INFO_TEXT, out);
        });

        // ---- groups (沟通): the caller's department and those above it
        p.put("GetOrgTopic", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (String d : nos(deptPath(r.emp.get("DeptNo")).replace('/', ','))) {
                Map<String, String> dept = find("Dept", "DeptNo", d);
                if (dept == null) continue;
                out.add(row("ClsNo", "3", "BlKindNo", "Dept", "BlNo", d, "BlNm", dept.get("DeptNm"), "UnReadCount", "" + unread("T8:" + d, r.empNo()),
                        "ListSn", "" + (out.size() + 1), "IfRemind", "false", "DiscussPointNo", "T8", "AscrpID", d));
            }
            Collections.reverse(out);
            return table("ClsNo.BlKindNo.BlNo.BlNm.UnReadCount.ListSn.IfRemind.DiscussPointNo.AscrpID", "BlNm", out);
        });
        // Posts of a group, oldest first; IfClean=1 marks them read.
        p.put("GetOrgTopicInfo", r -> {
            String key = r.p("DiscussPointNo") + ":" + r.p("OrgTopicId");
            if (!member(key, r.empNo())) return posts(new ArrayList<Map<String, String>>());
            if (r.p("IfClean").equals("1")) markRead(key, r.empNo());
            return posts(where("GroupPost", "GroupKey", key));
        });
        p.put("GetTopicNewInfo2", r -> {
            String key = groupKey(r);
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (member(key, r.empNo()))
                for (Map<String, String> g : where("GroupPost", "GroupKey", key)) if (num(g.get("InfoNo")) > num(r.p("MaxInfoNo"))) out.add(g);
            return posts(out);
        });
        p.put("CleanTopicRemind", r -> {
            String key = r.p("DisCussPointNo") + ":" + r.p("TopicNo");
            if (!member(key, r.empNo())) return "0";
            markRead(key, r.empNo());
            return "1";
        });
        // A post (ParentInfoNo "") or a reply to a post of the same group, naming the members it is for (AiteManList).
        // Answers the new SpeakNo, "0" when refused.
        p.put("AppendORRevertNewInfo2", r -> {
            String key = groupKey(r);
            if (!member(key, r.empNo()) || r.p("Text").trim().isEmpty()) return "0";
            Map<String, String> parent = r.p("ParentInfoNo").isEmpty() ? null : find("GroupPost", "InfoNo", r.p("ParentInfoNo"));
            if (!r.p("ParentInfoNo").isEmpty() && (parent == null || !parent.get("GroupKey").equals(key))) return "0";
            for (String m : nos(r.p("AiteManList"))) if (!member(key, m)) return "0";
            String no = nextNo("GroupPost", "InfoNo");
            insert("GroupPost", "InfoNo", no, "GroupKey", key, "ParentInfoNo", parent == null ? "" : parent.get("InfoNo"),
                    "NoPath", (parent == null ? "/" : parent.get("NoPath")) + no + "/", "SendManNo", r.empNo(), "infoText", r.p("Text"),
                    "SendTime", now(), "AiteEmpNoList", String.join(",", nos(r.p("AiteManList"))), "SendType", "0");
            markRead(key, r.empNo());
            return no;
        });
        p.put("UpdateGouTongInfoAttach", r -> {
            Map<String, String> g = find("GroupPost", "InfoNo", r.p("SpeakNo"));
            if (g == null || !g.get("SendManNo").equals(r.empNo()) || r.p("AttachName").isEmpty()) return "0";
            String content = new String(upload(r), UTF8);
            insert("GroupAttach", "AttachNo", nextNo("GroupAttach", "AttachNo"), "SpeakNo", g.get("InfoNo"), "AttachName", r.p("AttachName"),
                    "FileSize", "" + content.getBytes(UTF8).length, "SendTime", g.get("SendTime"), "Content", content);
            return "1";
        });
        p.put("GetGouTongInfoAttach", r -> {
            Map<String, String> g = find("GroupPost", "InfoNo", r.p("SpeakNo"));
            List<Map<String, String>> out = g != null && member(g.get("GroupKey"), r.empNo()) ? where("GroupAttach", "SpeakNo", g.get("InfoNo"))
                    : new ArrayList<Map<String, String>>();
            return table("AttachName.FileSize.AttachNo.SendTime.SpeakNo", "AttachName", out);
        });
        p.put("DownLoadGouTongInfoAttach", r -> {
            Map<String, String> a = find("GroupAttach", "AttachNo", r.p("AttachNo"));
            Map<String, String> g = a == null ? null : find("GroupPost", "InfoNo", a.get("SpeakNo"));
            if (g == null || !g.get("InfoNo").equals(r.p("SpeakNo")) || !member(g.get("GroupKey"), r.empNo())) return "";
            return a.get("Content");
        });
        // Members of a department group (the department and those below it): who can be named with "@".
        p.put("GetDeptEmp", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp"))
                if (deptPath(e.get("DeptNo")).contains("/" + r.p("DeptNo") + "/")) out.add(row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm")));
            return table("EmpNo.EmpNm", "EmpNm", out);
        });

        // ---- SMS gateway: the caller's phone sends the SMS the server queues for him ([ReadyMessage])
        // Switches the gateway on or off (initMySendState must have run); "0" when the caller has no mobile.
        p.put("OAndCInfoServer", r -> {
            if (!"1".equals(r.emp.get("SendState")) || r.emp.get("Mobile").isEmpty()) return "0";
            r.emp.put("SmsServer", "0".equals(r.emp.get("SmsServer")) ? "1" : "0");
            return "1";
        });
        // MessageNos = "1,2": the caller's queued SMS of those numbers go; "1" when any went, else "0".
        p.put("DeleteReadyMessage", r -> {
            int n = 0;
            for (String no : nos(r.p("MessageNos"))) n += delete("ReadyMessage", "EmpNo", r.empNo(), "MessageNo", no);
            return n > 0 ? "1" : "0";
        });
    }

    // ------------------------------------------------------------------ messages

    static String no(Map<String, String> info) {
        return info.get("InfoNo");
    }

    static Map<String, String> recipient(String infoNo, String empNo) {
        for (Map<String, String> m : where("InfoMan", "InfoNo", infoNo)) if (m.get("ManNo").equals(empNo)) return m;
        return null;
    }

    /** The man sent or received the message. */
    static boolean party(Map<String, String> info, String empNo) {
        return empNo != null && (empNo.equals(info.get("SendManNo")) || recipient(no(info), empNo) != null);
    }

    static List<Map<String, String>> newestFirst() {
        List<Map<String, String>> all = new ArrayList<Map<String, String>>(rows("Info"));
        all.sort((a, b) -> Long.compare(num(b.get("InfoNo")), num(a.get("InfoNo"))));
        return all;
    }

    /** Messages one of the two sent to the other, after InfoNo after, newest first. */
    static List<Map<String, String>> between(String me, String man, String after) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> i : newestFirst())
            if (num(no(i)) > num(after) && (man.equals(i.get("SendManNo")) && recipient(no(i), me) != null
                    || me.equals(i.get("SendManNo")) && recipient(no(i), man) != null)) out.add(i);
        return out;
    }

    /** A message as the man sees it (the INFO_FIELDS). */
    static Map<String, String> view(Map<String, String> i, String empNo) {
        List<String> names = new ArrayList<String>();
        boolean allAffirmed = true;
        for (Map<String, String> m : where("InfoMan", "InfoNo", no(i))) {
            names.add(empName(m.get("ManNo")));
            if (m.get("AffirmTime").isEmpty()) allAffirmed = false;
        }
        boolean sent = empNo.equals(i.get("SendManNo"));
        Map<String, String> mine = recipient(no(i), empNo);
        boolean child = false;
        for (Map<String, String> t : rows("Info")) if (no(i).equals(t.get("ParentInfoNo"))) child = true;
        int attach = where("InfoAttach", "InfoNo", no(i)).size();
        boolean important = !where("InfoImportant", "InfoNo", no(i)).stream().noneMatch(m -> m.get("EmpNo").equals(empNo));
        Map<String, String> v = row("InfoNo", no(i), "InfoManHandleType", sent ? "0" : "1", "NoPath", i.get("NoPath"),
                "SendManNm", empName(i.get("SendManNo")), "ReceiveManNm", String.join(",", names), "SendTime", i.get("SendTime"),
                "InfoText", i.get("InfoText"), "SendManNo", i.get("SendManNo"), "IFAllAffirm", allAffirmed ? "1" : "0",
                "ImportantState", important ? "1" : "0", "IfHasChild", child ? "1" : "0",
                "IfHaveMore", child || !i.get("ParentInfoNo").isEmpty() ? "1" : "0");
        if (!i.get("ParentInfoNo").isEmpty()) v.put("ParentInfoNo", i.get("ParentInfoNo"));
        if (!i.get("InfoClsNo").isEmpty()) v.put("InfoClsNo", i.get("InfoClsNo"));
        if (!sent && !mine.get("AffirmTime").isEmpty()) v.put("AffirmTime", mine.get("AffirmTime"));
        if (attach > 0) v.put("AdjunctNo", "" + attach);
        return v;
    }

    /** Keeps ProcsConfig's [RecentMan] (GetManNewInfo) up to date: man wrote to or got a message from other. */
    static void recent(String man, String other) {
        delete("RecentMan", "EmpNo", man, "ManNo", other);
        insert("RecentMan", "EmpNo", man, "ManNo", other, "Dt", now());
    }

    static String empName(String empNo) {
        Map<String, String> e = empByNo(empNo);
        return e == null ? "" : e.get("EmpNm");
    }

    /** "/2/4/": the department and those above it, top first. */
    static String deptPath(String deptNo) {
        String path = "/";
        for (Map<String, String> d = find("Dept", "DeptNo", deptNo); d != null; d = find("Dept", "DeptNo", d.get("UpDeptNo")))
            path = "/" + d.get("DeptNo") + path;
        return path;
    }

    /** The file of a multipart POST: the bytes after the part's headers, up to the closing boundary. */
    static byte[] upload(Req r) {
        byte[] b = r.body;
        int start = indexOf(b, "\r\n\r\n".getBytes(UTF8), 0);
        if (start < 0) return b;
        start += 4;
        String ct = r.contentType;
        String boundary = ct.contains("boundary=") ? ct.substring(ct.indexOf("boundary=") + 9).trim() : "";
        int end = b.length;
        for (int i = start; !boundary.isEmpty() && (i = indexOf(b, boundary.getBytes(UTF8), i)) >= 0; i++) end = i;
        if (end >= 2 && b[end - 1] == '-' && b[end - 2] == '-') end -= 2;
        for (int k = 0; k < 2 && end - 2 >= start && b[end - 2] == '\r' && b[end - 1] == '\n'; k++) end -= 2;
        return Arrays.copyOfRange(b, start, Math.max(start, end));
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = from; i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (b[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ groups

    /** T8:DeptNo from TopicNo, else AscrpID. */
    static String groupKey(Req r) {
        String d = r.has("DiscussPointNo") ? r.p("DiscussPointNo") : r.p("DisCussPointNo");
        return d + ":" + (r.p("TopicNo").isEmpty() ? r.p("AscrpID") : r.p("TopicNo"));
    }

    static boolean member(String key, String empNo) {
        Map<String, String> e = empByNo(empNo);
        return key.startsWith("T8:") && e != null && deptPath(e.get("DeptNo")).contains("/" + key.substring(3) + "/");
    }

    static long readNo(String key, String empNo) {
        for (Map<String, String> g : where("GroupRead", "EmpNo", empNo)) if (g.get("GroupKey").equals(key)) return num(g.get("ReadNo"));
        return 0;
    }

    static int unread(String key, String empNo) {
        int n = 0;
        for (Map<String, String> g : where("GroupPost", "GroupKey", key))
            if (num(g.get("InfoNo")) > readNo(key, empNo) && !g.get("SendManNo").equals(empNo)) n++;
        return n;
    }

    static void markRead(String key, String empNo) {
        long last = 0;
        for (Map<String, String> g : where("GroupPost", "GroupKey", key)) last = Math.max(last, num(g.get("InfoNo")));
        delete("GroupRead", "EmpNo", empNo, "GroupKey", key);
        insert("GroupRead", "EmpNo", empNo, "GroupKey", key, "ReadNo", "" + last);
    }

    static String posts(List<Map<String, String>> list) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> g : list) {
            List<String> names = new ArrayList<String>();
            for (String m : nos(g.get("AiteEmpNoList"))) names.add(empName(m));
            Map<String, String> o = row("SendManNm", empName(g.get("SendManNo")), "AiteEmpNmList", String.join(",", names));
            o.putAll(g);
            int attach = where("GroupAttach", "SpeakNo", g.get("InfoNo")).size();
            if (attach > 0) o.put("AdjunctNo", "" + attach);
            if (g.get("ParentInfoNo").isEmpty()) o.remove("ParentInfoNo");
            out.add(o);
        }
        out.sort((a, b) -> Long.compare(num(a.get("InfoNo")), num(b.get("InfoNo"))));
        return table(POST_FIELDS, "SendManNm.infoText.AiteEmpNmList", out);
    }

    // ------------------------------------------------------------------ helpers

    static int max(String s) {
        return s.isEmpty() ? 50 : (int) num(s);
    }
}
