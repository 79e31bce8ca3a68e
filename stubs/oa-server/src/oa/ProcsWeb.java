/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the web digest, bulletin, blog, news, headline, info centre and section screens.
 *
 * Tables (seed-web.txt):
 * - [WebCls] digest classes (ClsNo, ClsName, EmpNo "" = a public class, else the man's own class) and [Web] digests
 *   (WebNo, EmpNo, WebTitle, WebAddress, ClsNo = the owner's class or "", ShareClsNo = the public class it is shared to
 *   or "", RegDt). Public lists hold the shared digests, newest first.
 * - [Bulletin] (AnnouncementNo, AnnouncementTitle, AnnouncementText, AnnouncementType, DeptNo, PublishDt, IsAttach) and
 *   a man's marks [BulletinRead] / [BulletinCollect] (EmpNo, AnnouncementNo).
 * - Blogs are ProcsBoard's notes ([EmpDoc]) in a class of DocType 1 ([DocCls]); the published ones (AuditState 1) are
 *   everyone's to read, a man's own blog lists his unpublished ones too.
 * - [News] (NewsNo, NewsTitle, NewsText, PublishDeptNo, PublishDt), newest first.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ProcsWeb {
    private ProcsWeb() {
    }

    static final String WEB_FIELDS = "WebNo.WebTitle.WebAddress.EmpNm.ClsNo.RegDt";

    static void register(Map<String, Proc> p) {
        // ---- web digests
        p.put("GetPublicClsList", r -> table("ClsNo.ClsName", "ClsName", where("WebCls", "EmpNo", "")));
        p.put("GetPrivateClsList", r -> table("ClsNo.ClsName", "ClsName", where("WebCls", "EmpNo", r.empNo())));
        p.put("GetNewPublicWeb", r -> shared(null));
        p.put("GetPublicWebByCls", r -> shared(r.p("ClsNo")));
        p.put("GetPrivateWebByMan", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> w : where("Web", "EmpNo", r.empNo())) out.add(web(w, w.get("ClsNo")));
            Collections.reverse(out);
            return table(WEB_FIELDS, "WebTitle.EmpNm", out);
        });
        // "1" saved, "0" refused: no title or address, or a class that is not the caller's.
        p.put("NewWeb", r -> {
            if (!webOk(r) || r.has("ClsNo") && !cls(r.p("ClsNo"), r.empNo())) return "0";
            insert("Web", "WebNo", nextNo("Web", "WebNo"), "EmpNo", r.empNo(), "WebTitle", r.p("WebTitle").trim(), "WebAddress",
                    r.p("WebAddress").trim(), "ClsNo", r.p("ClsNo"), "ShareClsNo", "", "RegDt", now());
            return "1";
        });
        p.put("EditWeb", r -> {
            Map<String, String> w = ProcsBoard.own("Web", "WebNo", r.p("WebNo"), r);
            if (w == null || !webOk(r)) return "0";
            w.put("WebTitle", r.p("WebTitle").trim());
            w.put("WebAddress", r.p("WebAddress").trim());
            return "1";
        });
        p.put("DeleteWeb", r -> delete("Web", "WebNo", r.p("WebNo"), "EmpNo", r.empNo()) > 0 ? "1" : "0");
        // ClsNo absent: no class / not shared.
        p.put("SetWebCls", r -> {
            Map<String, String> w = ProcsBoard.own("Web", "WebNo", r.p("WebNo"), r);
            if (w == null || r.has("ClsNo") && !cls(r.p("ClsNo"), r.empNo())) return "0";
            w.put("ClsNo", r.p("ClsNo"));
            return "1";
        });
        p.put("SetShareState", r -> {
            Map<String, String> w = ProcsBoard.own("Web", "WebNo", r.p("WebNo"), r);
            if (w == null || r.has("ClsNo") && !cls(r.p("ClsNo"), "")) return "0";
            w.put("ShareClsNo", r.p("ClsNo"));
            return "1";
        });

        // ---- bulletins, with the caller's read and collect marks; IfRead 0 unread, 1 read, else all; MC at most
        p.put("GetBulletinData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : rows("Bulletin")) {
                String read = mark("BulletinRead", r.empNo(), b), coll = mark("BulletinCollect", r.empNo(), b);
                if (r.p("IfRead").matches("[01]") && !r.p("IfRead").equals(read)) continue;
                Map<String, String> o = new java.util.LinkedHashMap<String, String>(b);
                Map<String, String> d = find("Dept", "DeptNo", b.get("DeptNo"));
                o.put("DeptNm", d == null ? "" : d.get("DeptNm"));
                o.put("IsRead", read);
                o.put("IfCollection", coll);
                out.add(o);
            }
            out.sort((a, b) -> b.get("PublishDt").compareTo(a.get("PublishDt")));
            long mc = num(r.p("MC"));
            List<Map<String, String>> top = mc > 0 && mc < out.size() ? out.subList(0, (int) mc) : out;
            return table("AnnouncementNo.AnnouncementTitle.AnnouncementText.AnnouncementType.PublishDt.DeptNm.IsAttach.IfCollection.IsRead",
                    "AnnouncementTitle.AnnouncementText.DeptNm", top);
        });
        // "1" set, "0" no such bulletin (or a flag not 0/1).
        p.put("SetBulletinReadState", r -> {
            Map<String, String> b = find("Bulletin", "AnnouncementNo", r.p("InfoNo"));
            if (b == null) return "0";
            delete("BulletinRead", "EmpNo", r.empNo(), "AnnouncementNo", b.get("AnnouncementNo"));
            insert("BulletinRead", "EmpNo", r.empNo(), "AnnouncementNo", b.get("AnnouncementNo"));
            return "1";
        });
        p.put("SetBulletinCollectState", r -> {
            Map<String, String> b = find("Bulletin", "AnnouncementNo", r.p("InfoNo"));
            if (b == null || !r.p("IfCollection").matches("[01]")) return "0";
            delete("BulletinCollect", "EmpNo", r.empNo(), "AnnouncementNo", b.get("AnnouncementNo"));
            if (r.p("IfCollection").equals("1")) insert("BulletinCollect", "EmpNo", r.empNo(), "AnnouncementNo", b.get("AnnouncementNo"));
            return "1";
        });

        // ---- blogs: the notes of DocType 1 classes
        p.put("GetBloggerList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> e : rows("Emp"))
                for (Map<String, String> d : where("EmpDoc", "EmpNo", e.get("EmpNo")))
                    if (blog(d, "")) {
                        out.add(row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm")));
                        break;
                    }
            return table("EmpNo.EmpNm", "EmpNm", out);
        });
        // EmpNo "" = everyone's published blogs; the caller's own EmpNo lists his unpublished ones too.
        p.put("GetBlogByEmpNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : rows("EmpDoc"))
                if ((r.p("EmpNo").isEmpty() || r.p("EmpNo").equals(d.get("EmpNo"))) && blog(d, r.p("EmpNo").isEmpty() ? "" : r.empNo()))
                    out.add(row("DocNo", d.get("DocNo"), "DocName", d.get("DocName"), "EmpNo", d.get("EmpNo"),
                            "EmpNm", ProcsMeeting.empName(d.get("EmpNo")), "RegDt", d.get("RegDt"), "AuditState", d.get("AuditState")));
            out.sort((a, b) -> b.get("RegDt").compareTo(a.get("RegDt")));
            return table("DocNo.DocName.EmpNo.EmpNm.RegDt.AuditState", "DocName.EmpNm", out);
        });
        p.put("GetBlogByNo", r -> {
            Map<String, String> d = find("EmpDoc", "DocNo", r.p("BlogNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (d != null && blog(d, r.empNo())) out.add(d);
            return table("DocName.DocText", "DocName.DocText", out);
        });

        // ---- news
        p.put("GetNewsTitle", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> n : rows("News")) out.add(news(n));
            out.sort((a, b) -> b.get("PublishDt").compareTo(a.get("PublishDt")));
            return table("NewsNo.NewsTitle.PublishDeptNm.PublishDt", "NewsTitle.PublishDeptNm", out);
        });
        p.put("GetNewsText", r -> {
            Map<String, String> n = find("News", "NewsNo", r.p("NewsNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (n != null) out.add(news(n));
            return table("NewsText.PublishDeptNm.PublishDeptNo.PublishDt", "NewsText.PublishDeptNm", out);
        });
    }

    /** The shared digests (of one public class, or all), newest first, under their public class. */
    static String shared(String cls) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> w : rows("Web"))
            if (!w.get("ShareClsNo").isEmpty() && (cls == null || cls.equals(w.get("ShareClsNo")))) out.add(web(w, w.get("ShareClsNo")));
        Collections.reverse(out);
        return table(WEB_FIELDS, "WebTitle.EmpNm", out);
    }

    static Map<String, String> web(Map<String, String> w, String cls) {
        return row("WebNo", w.get("WebNo"), "WebTitle", w.get("WebTitle"), "WebAddress", w.get("WebAddress"),
                "EmpNm", ProcsMeeting.empName(w.get("EmpNo")), "ClsNo", cls, "RegDt", w.get("RegDt"));
    }

    static boolean webOk(Req r) {
        return !r.p("WebTitle").trim().isEmpty() && !r.p("WebAddress").trim().isEmpty();
    }

    /** A digest class of that owner ("" = public). */
    static boolean cls(String no, String empNo) {
        Map<String, String> c = find("WebCls", "ClsNo", no);
        return c != null && c.get("EmpNo").equals(empNo);
    }

    /** "1" when the man has that mark on the bulletin, else "0". */
    static String mark(String table, String empNo, Map<String, String> b) {
        for (Map<String, String> m : where(table, "EmpNo", empNo)) if (m.get("AnnouncementNo").equals(b.get("AnnouncementNo"))) return "1";
        return "0";
    }

    /** A note in a blog class, published, or the reader's own. */
    static boolean blog(Map<String, String> d, String reader) {
        Map<String, String> c = find("DocCls", "DocClsNo", d.get("DocClsNo"));
        return c != null && "1".equals(c.get("DocType")) && ("1".equals(d.get("AuditState")) || d.get("EmpNo").equals(reader));
    }

    static Map<String, String> news(Map<String, String> n) {
        Map<String, String> o = new java.util.LinkedHashMap<String, String>(n);
        Map<String, String> d = find("Dept", "DeptNo", n.get("PublishDeptNo"));
        o.put("PublishDeptNm", d == null ? "" : d.get("DeptNm"));
        return o;
    }
}
