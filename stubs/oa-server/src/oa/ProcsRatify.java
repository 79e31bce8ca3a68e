/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the approval, work evaluation and sign-up approval screens.
 *
 * Approvals: [RatifyKind] (BlKindNo, ObjectName, Fields = the bill's header columns shown, MasterField =
 * the fields offered for sort and query, DetailTables = names of its detail tables), [RatifyBill] (one
 * row a bill: BlKindNo, BlNo, SpEmpNo = the approver, State 0 pending / 1 agreed / 2 rejected, the
 * header columns, Opinion, SpDt) and [RatifyDetail] (BlNo, TableIndex, RowNo, Item, Qty, Price, Amount).
 * Each pending bill has a TAW022 reminder for its approver ([Remind]), which the main screen's
 * to-do list counts and opens as the approval screen; approving or rejecting removes it.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProcsRatify {
    private ProcsRatify() {
    }

    static void register(Map<String, Proc> p) {
        // ---- approvals (ratify)
        p.put("GetUnExList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> k : rows("RatifyKind")) {
                int n = pending(r, k.get("BlKindNo"), null).size();
                if (n > 0) out.add(row("BlKindNo", k.get("BlKindNo"), "ObjectName", k.get("ObjectName"), "Num", "" + n));
            }
            return table("BlKindNo.ObjectName.Num", "ObjectName", out);
        });
        // ShowText: "caption:[|field|]value …"; a value ends at the next space, "<回车>" starts the second line.
        p.put("GetUnExDataByBlKindNo", r -> {
            Map<String, String> k = find("RatifyKind", "BlKindNo", r.p("BlKindNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (k != null) {
                String[] f = k.get("Fields").split(",");
                for (Map<String, String> b : pending(r, k.get("BlKindNo"), null)) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < f.length; i++) {
                        if (i == f.length - 1) sb.append(" <回车>");
                        else if (i > 0) sb.append(' ');
                        sb.append(f[i]).append(":[|").append(f[i]).append("|]").append(b.get(f[i]));
                    }
                    out.add(row("BlNo", b.get("BlNo"), "ShowText", sb.toString(), "MasterField", k.get("MasterField")));
                }
            }
            return table("BlNo.ShowText.MasterField", "ShowText.MasterField", out);
        });
        // The bill's header: one row, its fields named by their captions.
        p.put("GetUnExDataByBlNo", r -> {
            Map<String, String> k = find("RatifyKind", "BlKindNo", r.p("BlKindNo"));
            List<Map<String, String>> bill = pending(r, r.p("BlKindNo"), r.p("BlNo"));
            String fields = "单号." + (k == null ? "" : k.get("Fields").replace(',', '.'));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : bill) {
                Map<String, String> o = row("单号", b.get("BlNo"));
                for (String f : fields.split("\\.")) if (b.containsKey(f)) o.put(f, b.get(f));
                out.add(o);
            }
            return table(fields, fields.substring(3), out);
        });
        // Detail table names of the kind, "a,b"; "" when it has none.
        p.put("GetUnExDetailList", r -> {
            Map<String, String> k = find("RatifyKind", "BlKindNo", r.p("BlKindNo"));
            return k == null ? "" : k.get("DetailTables");
        });
        // Rows of detail table Index (0-based) of the bill; ShowText1 "item;qty;×price;¥amount".
        p.put("GetUnExDetailData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (!pending(r, r.p("BlKindNo"), r.p("BlNo")).isEmpty())
                for (Map<String, String> d : where("RatifyDetail", "BlNo", r.p("BlNo")))
                    if (d.get("TableIndex").equals(r.p("Index"))) {
                        Map<String, String> o = new java.util.LinkedHashMap<String, String>(d);
                        o.put("ShowText1", d.get("Item") + ";" + d.get("Qty") + ";×" + d.get("Price") + ";¥" + d.get("Amount"));
                        out.add(o);
                    }
            return captioned("RowNo.Item.Qty.Price.Amount.ShowText1", "行号.项目.数量.单价.金额.摘要", "Item.ShowText1", out);
        });
        // Agree: "0" when every bill was the caller's pending one, else the bills that were not.
        p.put("SPAgree", r -> {
            String failed = decide(r, "1", "");
            return failed.isEmpty() ? "0" : failed;
        });
        // Reject with the opinion Text: the number of bills that could not be rejected (0 = ok).
        p.put("SPNotAgree", r -> {
            String failed = decide(r, "2", r.p("Text"));
            return failed.isEmpty() ? "0" : "" + failed.split(",").length;
        });

        // ---- employee sign-up applications ([EmpApply], filled by CommitEmpApply); only the staff
        // admin (handle 101 on object 1503) decides. Agree creates the accounts (password 123456)
        // and answers EmpCode and MessageReg (the phone the application gave); reject answers the
        // number of applications rejected ("0" = none).
        p.put("AuditApplyEmp", r -> {
            boolean admin = false;
            for (Map<String, String> h : where("Handle", "EmpNo", r.empNo()))
                if ("1503".equals(h.get("ObjectNo")) && "101".equals(h.get("HandleNo"))) admin = true;
            boolean agree = "1".equals(r.p("isAgree"));
            List<Map<String, String>> made = new ArrayList<Map<String, String>>();
            int n = 0;
            for (String no : r.p("ApplyNo").split(",")) {
                Map<String, String> a = find("EmpApply", "ApplyNo", no);
                if (!admin || a == null) continue;
                rows("EmpApply").remove(a);
                unremind("TAF074", no);
                n++;
                if (agree) {
                    String code = a.get("ApplyName").toUpperCase();
                    insert("Emp", "EmpNo", nextNo("Emp", "EmpNo"), "EmpCode", code, "EmpNm", a.get("ApplyName"),
                            "Mobile", a.get("ApplyText"), "DeptNo", "", "PassWord", "123456", "MailMan", "0");
                    made.add(row("EmpCode", code, "MessageReg", a.get("ApplyText")));
                }
            }
            return agree ? table("EmpCode.MessageReg", "", made) : "" + n;
        });
    }

    /** The caller's pending bills of the kind (and of that BlNo when given). */
    static List<Map<String, String>> pending(Req r, String kind, String blNo) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> b : where("RatifyBill", "BlKindNo", kind))
            if (b.get("SpEmpNo").equals(r.empNo()) && "0".equals(b.get("State")) && (blNo == null || blNo.equals(b.get("BlNo"))))
                out.add(b);
        return out;
    }

    /** Sets State on each of BlNoList that is the caller's pending bill; returns the others, comma-separated. */
    static String decide(Req r, String state, String opinion) {
        StringBuilder failed = new StringBuilder();
        for (String no : r.p("BlNoList").split(",")) {
            List<Map<String, String>> b = pending(r, r.p("BlKindNo"), no);
            if (b.isEmpty()) {
                failed.append(failed.length() > 0 ? "," : "").append(no);
                continue;
            }
            b.get(0).put("State", state);
            b.get(0).put("Opinion", opinion);
            b.get(0).put("SpDt", now());
            unremind("TAW022", no);
        }
        return failed.toString();
    }

    /** Removes the reminders of that kind (with or without "_Remind") about that item. */
    static void unremind(String kind, String blNo) {
        rows("Remind").removeIf(m -> Procs.kind(m.get("BlKindNo")).equals(kind) && blNo.equals(m.get("BlNo")));
    }

    /** As OaServer.table, with the DisplayFIELD captions given apart from the field names. */
    static String captioned(String fields, String captions, String textFields, List<Map<String, String>> rows) {
        String[] f = fields.split("\\.");
        String[] c = captions.split("\\.");
        String tf = "." + textFields + ".";
        StringBuilder sb = new StringBuilder("{\"FIELD\":").append(q(fields)).append(",\"DisplayFIELD\":\"");
        for (int i = 0; i < c.length; i++) sb.append(i > 0 ? "." : "").append(b64(c[i]));
        sb.append("\",\"TextFIELD\":").append(q(textFields)).append(",\"TABLE\":[");
        for (int n = 0; n < rows.size(); n++) {
            sb.append(n > 0 ? ",{" : "{");
            for (int i = 0; i < f.length; i++) {
                String v = rows.get(n).get(f[i]);
                v = tf.contains("." + f[i] + ".") ? b64(v) : v == null ? "null" : v;
                sb.append(i > 0 ? "," : "").append(q("F" + i)).append(':').append(q(v));
            }
            sb.append('}');
        }
        return pack(sb.append("]}").toString());
    }
}
