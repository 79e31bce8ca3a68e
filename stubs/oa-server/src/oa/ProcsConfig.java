/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the address book, settings, organisation and CRM screens.
 * Tables (seed-config.txt): RegMan (EmpNo's common contacts ManNo), RecentMan (EmpNo's recent correspondents ManNo, Dt),
 * AddrGroup / AddrGroupMan (address-book groups and members), EmpTel (office numbers), Cust, CustMan (CRM), SendSite /
 * SendSiteDept (SMS send sites and their departments).
 * GetManNewInfo and the address-book groups serve the message screens too (GetManNewInfo also by position); the
 * staff list (QueryEmp) is the one ProcsSchedule / ProcsMeeting answer.
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ProcsConfig {
    private ProcsConfig() {
    }

    static final String EMP_FIELDS = "EmpNo.EmpNm.EmpCode.DeptNo.DeptNm.PCOnLine.PhoneOnLine";

    static void register(Map<String, Proc> p) {
        // ---- address book
        p.put("GetRegManData", r -> table(EMP_FIELDS, "EmpNm.DeptNm", regMen(r.empNo(), true)));
        p.put("GetUnRegManData", r -> table(EMP_FIELDS, "EmpNm.DeptNm", regMen(r.empNo(), false)));
        // EmpNo = "2,3": "1" when each is an employee (already common ones stay), else "0".
        p.put("AddToRegMan", r -> {
            String[] nos = r.p("EmpNo").split(",");
            for (String no : nos) if (empByNo(no.trim()) == null) return "0";
            for (String no : nos) {
                delete("RegMan", "EmpNo", r.empNo(), "ManNo", no.trim());
                insert("RegMan", "EmpNo", r.empNo(), "ManNo", no.trim());
            }
            return "1";
        });
        // EmpNo = "'2','3'": "1" when any was a common contact, else "0".
        p.put("RemoveFromReg", r -> {
            int n = 0;
            for (String no : r.p("EmpNo").split(",")) n += delete("RegMan", "EmpNo", r.empNo(), "ManNo", no.replace("'", "").trim());
            return n > 0 ? "1" : "0";
        });
        // Recent correspondents, newest first, at most MaxCount.
        p.put("GetManNewInfo", r -> {
            List<Map<String, String>> mine = new ArrayList<Map<String, String>>(where("RecentMan", "EmpNo", r.empNo()));
            mine.sort((a, b) -> b.get("Dt").compareTo(a.get("Dt")));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : mine) {
                Map<String, String> e = empByNo(m.get("ManNo"));
                if (e == null || out.size() >= Integer.parseInt(r.p("MaxCount").isEmpty() ? "20" : r.p("MaxCount"))) continue;
                out.add(row("ManNo", e.get("EmpNo"), "ManNm", e.get("EmpNm"), "InfoCount", "0", "UnDealCount", "0", "InfoNo", "0",
                        "SendTimeText", m.get("Dt"), "InfoText", "", "UnReadCount", "0", "EmpCode", e.get("EmpCode"), "PCOnLine", "0",
                        "PhoneOnLine", online(e)));
            }
            // the message screens read this raw, by position (F0 ManNo ... F8 EmpCode)
            return table("ManNo.ManNm.InfoCount.UnDealCount.InfoNo.SendTimeText.InfoText.UnReadCount.EmpCode.PCOnLine.PhoneOnLine",
                    "ManNm.SendTimeText.InfoText", out);
        });
        p.put("GetAddressbookTypeList", r -> table("GroupingNo.GroupingName", "GroupingName", rows("AddrGroup")));
        p.put("GetEmpByTypeNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> m : where("AddrGroupMan", "GroupingNo", r.p("GroupingNo"))) {
                Map<String, String> e = empByNo(m.get("EmpNo"));
                if (e != null) out.add(emp(e));
            }
            return table(EMP_FIELDS, "EmpNm.DeptNm", out);
        });
        // One row for the person of that name: 6 fields of detail, then one field a contact way, labelled.
        p.put("GetEmpDetailData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> e = find("Emp", "EmpNm", r.p("EmpNm"));
            if (e != null) {
                Map<String, String> d = find("Dept", "DeptNo", e.get("DeptNo")), t = find("EmpTel", "EmpNo", e.get("EmpNo"));
                out.add(row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm"), "ComNm", rows("Company").get(0).get("CompanyNm"),
                        "DeptNm", d == null ? "" : d.get("DeptNm"), "Mobile", e.get("Mobile"), "OfficeTel", t == null ? null : t.get("OfficeTel")));
            }
            return table("EmpNo.EmpPhoto.EmpNm.ComNm.DeptNm.SelfDescr.Mobile.OfficeTel", "EmpNo.照片.姓名.公司.部门.自我介绍.手机号码.办公电话",
                    "EmpNm.ComNm.DeptNm.SelfDescr", out);
        });
        // EmpNmList = "name-code-mobile-password,...": "1" all added, "-1" a name exists, "-2" a code exists,
        // "0" when the caller is no staff admin (handle 101) or an entry is malformed.
        p.put("AppendEmp", r -> {
            if (where("Handle", "EmpNo", r.empNo()).stream().noneMatch(h -> "1503".equals(h.get("ObjectNo")) && "101".equals(h.get("HandleNo")))) return "0";
            List<String[]> add = new ArrayList<String[]>();
            for (String s : r.p("EmpNmList").split(",")) {
                String[] f = s.split("-", -1);
                if (f.length != 4 || f[0].trim().isEmpty() || f[1].trim().isEmpty()) return "0";
                for (Map<String, String> e : rows("Emp")) {
                    if (e.get("EmpNm").equals(f[0])) return "-1";
                    if (e.get("EmpCode").equalsIgnoreCase(f[1])) return "-2";
                }
                for (String[] a : add) if (a[0].equals(f[0])) return "-1"; else if (a[1].equalsIgnoreCase(f[1])) return "-2";
                add.add(f);
            }
            for (String[] f : add)
                insert("Emp", "EmpNo", nextNo("Emp", "EmpNo"), "EmpCode", f[1], "EmpNm", f[0], "Mobile", f[2], "DeptNo", "",
                        "PassWord", f[3], "MailMan", "0");
            return "1";
        });

        // ---- the enterprise set-up console (staff admin only, "0" otherwise): companies ([Company] of seed.txt, ComCode
        // stored with a new one, else CompanyNo in 3 digits) and employees
        // The new ComNo; "-1" the name exists, "-2" the code exists.
        p.put("AppendCompany", r -> {
            if (!admin(r) || r.p("ComNm").trim().isEmpty()) return "0";
            for (Map<String, String> c : rows("Company")) {
                if (c.get("CompanyNm").equals(r.p("ComNm").trim())) return "-1";
                if (comCode(c).equals(r.p("ComCode"))) return "-2";
            }
            String no = nextNo("Company", "CompanyNo");
            insert("Company", "CompanyNo", no, "CompanyNm", r.p("ComNm").trim(), "Address", "", "Phone", "", "ComCode", r.p("ComCode"));
            return no;
        });
        // An empty ComCode keeps the stored one.
        p.put("EditCompany", r -> {
            Map<String, String> c = find("Company", "CompanyNo", r.p("ComNo"));
            if (!admin(r) || c == null || r.p("ComNm").trim().isEmpty()) return "0";
            for (Map<String, String> o : rows("Company"))
                if (o != c && o.get("CompanyNm").equals(r.p("ComNm").trim())) return "-1";
                else if (o != c && !r.p("ComCode").isEmpty() && comCode(o).equals(r.p("ComCode"))) return "-2";
            c.put("CompanyNm", r.p("ComNm").trim());
            if (!r.p("ComCode").isEmpty()) c.put("ComCode", r.p("ComCode"));
            return "1";
        });
        // "1" changed; "-1" another has the name, "-2" another has the code.
        p.put("EditEmp", r -> {
            Map<String, String> e = empByNo(r.p("EmpNo"));
            if (!admin(r) || e == null || r.p("EmpNm").trim().isEmpty() || r.p("EmpCode").trim().isEmpty()) return "0";
            for (Map<String, String> o : rows("Emp"))
                if (o != e && o.get("EmpNm").equals(r.p("EmpNm").trim())) return "-1";
                else if (o != e && o.get("EmpCode").equalsIgnoreCase(r.p("EmpCode").trim())) return "-2";
            e.put("EmpNm", r.p("EmpNm").trim());
            e.put("Mobile", r.p("PhoneNum").trim());
            e.put("EmpCode", r.p("EmpCode").trim());
            return "1";
        });
        // Not the caller himself; his common contacts, rights and marks go with him.
        p.put("DeleteEmp", r -> {
            if (!admin(r) || r.p("EmpNo").equals(r.empNo()) || delete("Emp", "EmpNo", r.p("EmpNo")) == 0) return "0";
            delete("RegMan", "ManNo", r.p("EmpNo"));
            delete("Handle", "EmpNo", r.p("EmpNo"));
            MARKS.values().removeIf(r.p("EmpNo")::equals);
            return "1";
        });
        // ManNos = "5,6": they become staff admins too (handle 101 on object 1503).
        p.put("SetPopeOfEmpSet", r -> {
            if (!admin(r) || nos(r.p("ManNos")).isEmpty()) return "0";
            for (String m : nos(r.p("ManNos"))) if (empByNo(m) == null) return "0";
            for (String m : nos(r.p("ManNos"))) {
                delete("Handle", "EmpNo", m, "ObjectNo", "1503", "HandleNo", "101");
                insert("Handle", "EmpNo", m, "ObjectNo", "1503", "HandleNo", "101");
            }
            return "1";
        });

        // ---- SMS send sites: [SendSite] phones that registered as the enterprise's SMS senders (AuditState 1 approved),
        // [SendSiteDept] the departments a site sends for (none = all). Changes are the staff admin's, "0" otherwise.
        p.put("GetSendSiteList", r -> table("SendSiteName.SendSiteNo.AuditState.RelevancyMobileNo", "SendSiteName", rows("SendSite")));
        p.put("GetSendSiteDept", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> s : where("SendSiteDept", "SendSiteNo", r.p("SendSiteNo"))) {
                Map<String, String> d = find("Dept", "DeptNo", s.get("DeptNo"));
                if (d != null) out.add(row("DeptNo", d.get("DeptNo"), "DeptNm", d.get("DeptNm")));
            }
            return table("DeptNo.DeptNm", "DeptNm", out);
        });
        // DeptNoList = "2,3" replaces the site's departments.
        p.put("SetSendSiteDept", r -> {
            if (!admin(r) || find("SendSite", "SendSiteNo", r.p("SendSiteNo")) == null) return "0";
            for (String d : nos(r.p("DeptNoList"))) if (find("Dept", "DeptNo", d) == null) return "0";
            delete("SendSiteDept", "SendSiteNo", r.p("SendSiteNo"));
            for (String d : nos(r.p("DeptNoList"))) insert("SendSiteDept", "SendSiteNo", r.p("SendSiteNo"), "DeptNo", d);
            return "1";
        });
        p.put("SetSendSiteState", r -> {
            Map<String, String> s = find("SendSite", "SendSiteNo", r.p("SendSiteNo"));
            if (!admin(r) || s == null || !r.p("State").matches("[01]")) return "0";
            s.put("AuditState", r.p("State"));
            return "1";
        });
        p.put("DeleteSendSite", r -> {
            if (!admin(r) || delete("SendSite", "SendSiteNo", r.p("SendSiteNo")) == 0) return "0";
            delete("SendSiteDept", "SendSiteNo", r.p("SendSiteNo"));
            return "1";
        });

        // ---- CRM: [Cust] customers, [CustMan] their contacts
        p.put("GetCustList", r -> table("CAUnitNo.CAUnitNm", "CAUnitNm", rows("Cust")));
        // CustManList "no_name,no_name", or "null" when the customer has no contacts.
        p.put("GetCustDetailByNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> c = find("Cust", "CAUnitNo", r.p("CustNo"));
            if (c != null) {
                StringBuilder men = new StringBuilder();
                for (Map<String, String> m : where("CustMan", "CustNo", c.get("CAUnitNo")))
                    men.append(men.length() > 0 ? "," : "").append(m.get("CustManNo")).append('_').append(m.get("Name"));
                Map<String, String> d = row("CustManList", men.length() > 0 ? men.toString() : "null");
                d.putAll(c);
                out.add(d);
            }
            return table("AdminAreaName.ExteriorUnitAddress.MailNo.Memo.CustManList", "AdminAreaName.ExteriorUnitAddress.Memo.CustManList", out);
        });
        // "1" stored; "0" without a name or for an unknown customer.
        p.put("NewCustMan", r -> {
            if (r.p("CustManNm").trim().isEmpty() || find("Cust", "CAUnitNo", r.p("CustNo")) == null) return "0";
            insert("CustMan", "CustManNo", nextNo("CustMan", "CustManNo"), "CustNo", r.p("CustNo"), "Name", r.p("CustManNm"),
                    "OfficeTELNo", r.has("OfficeTELNo") ? r.p("OfficeTELNo") : null, "MobileNo", r.has("MobileNo") ? r.p("MobileNo") : null,
                    "email", r.p("email"));
            return "1";
        });
        p.put("GetCustMan", r -> table("CustManNo.Name.OfficeTELNo.MobileNo.CustNo.CustNm", "Name.CustNm", custMen(rows("CustMan"))));
        p.put("GetCustManDetailByNo", r -> table("OfficeTELNo.MobileNo.CustNo.CustNm", "CustNm",
                custMen(where("CustMan", "CustManNo", r.p("CustManNo")))));
    }

    /** The caller is a staff admin (handle 101 on object 1503). */
    static boolean admin(OaServer.Req r) {
        return where("Handle", "EmpNo", r.empNo()).stream().anyMatch(h -> "1503".equals(h.get("ObjectNo")) && "101".equals(h.get("HandleNo")));
    }

    static String comCode(Map<String, String> c) {
        return c.get("ComCode") != null ? c.get("ComCode") : String.format("%03d", Integer.parseInt(c.get("CompanyNo")));
    }

    /** An Emp row in the address book's fields. */
    static Map<String, String> emp(Map<String, String> e) {
        Map<String, String> d = find("Dept", "DeptNo", e.get("DeptNo"));
        return row("EmpNo", e.get("EmpNo"), "EmpNm", e.get("EmpNm"), "EmpCode", e.get("EmpCode"), "DeptNo", e.get("DeptNo"),
                "DeptNm", d == null ? "" : d.get("DeptNm"), "PCOnLine", "0", "PhoneOnLine", online(e));
    }

    static String online(Map<String, String> e) {
        return MARKS.containsValue(e.get("EmpNo")) ? "1" : "0";
    }

    /** The man's common contacts (in = true), or the other staff but himself. */
    static List<Map<String, String>> regMen(String man, boolean in) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> e : rows("Emp")) {
            boolean reg = where("RegMan", "ManNo", e.get("EmpNo")).stream().anyMatch(m -> m.get("EmpNo").equals(man));
            if (reg == in && !e.get("EmpNo").equals(man)) out.add(emp(e));
        }
        return out;
    }

    /** CustMan rows with their customer's name. */
    static List<Map<String, String>> custMen(List<Map<String, String>> men) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> m : men) {
            Map<String, String> c = find("Cust", "CAUnitNo", m.get("CustNo")), d = row("CustNm", c == null ? "" : c.get("CAUnitNm"));
            d.putAll(m);
            out.add(d);
        }
        return out;
    }
}
