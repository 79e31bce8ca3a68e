/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the expense screens.
 * Claims [TCA004] with totals per bill type [TCA004Detail] and item lines [TCA026]; the bill pool
 * [TCA035] with lines [TCA036]; trips [Travel] with legs [TravelPath]; seeded subjects, bill types,
 * statuses (seed-expense.txt); cities are seed-main.txt's [City]. A claim is the caller's own;
 * TypeNo 1 = not yet submitted.
 * Replies: "0" refused, "-1" the caller does not use the expense system ([ExpenseUser]).
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ProcsExpense {
    private ProcsExpense() {
    }

    static final String NO_ACCESS = "-1";

    static void register(Map<String, Proc> p) {
        // ---- subjects, bill types, companies
        p.put("TCA004_Subject", r -> table("ChargeSubjectNo.ChargeSubjectName", "ChargeSubjectName", rows("ExpenseSubject")));
        p.put("TCA004_GetCYSubject", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : where("ExpenseCommonSubject", "EmpNo", r.empNo()))
                out.add(find("ExpenseSubject", "ChargeSubjectNo", c.get("ChargeSubjectNo")));
            return table("ChargeSubjectNo.ChargeSubjectName", "ChargeSubjectName", out);
        });
        p.put("TCA004_BillType", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (String t : billTypes(r.p("SubjectNo"))) out.add(find("ExpenseBillType", "BillTypeNo", t));
            return table("BillTypeNo.BillTypeName", "BillTypeName", out);
        });
        p.put("TCA004_MyCom", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : rows("Company")) out.add(row("ComNo", c.get("CompanyNo"), "ComNm", c.get("CompanyNm")));
            return table("ComNo.ComNm", "ComNm", out);
        });

        // ---- claims
        p.put("TCA004_MyExpense", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : rows("ExpenseType")) {
                boolean pool = "票据池".equals(t.get("TypeName"));
                int n = 0;
                double sum = 0;
                for (Map<String, String> c : where(pool ? "TCA035" : "TCA004", "EmpNo", r.empNo()))
                    if (pool || t.get("TypeNo").equals(c.get("TypeNo"))) {
                        n++;
                        sum += num(c.get(pool ? "Sum" : "ExpenseSum"));
                    }
                out.add(row("TypeNo", t.get("TypeNo"), "TypeName", t.get("TypeName"), "BlNum", "" + n, "ExpenseSum", money(sum)));
            }
            return table("TypeNo.TypeName.BlNum.ExpenseSum", "TypeName", out);
        });
        p.put("TCA004_GetBlList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : where("TCA004", "EmpNo", r.empNo()))
                if (c.get("TypeNo").equals(r.p("TypeNo"))) out.add(header(c));
            return table("ChargeExpenseNo.ChargeSubjectName.ChargeSubjectNo.ExpenseSum.RenderAccountDt", "ChargeSubjectName", out);
        });
        p.put("TCA004_BlDetail", r -> {
            Map<String, String> c = claim(r, r.p("BlNo"));
            return table("ChargeSubjectName.ChargeSubjectNo.ExpenseSum.RenderAccountDt.Memo.pDt.CalcSubjectName.CalcSubjectNo.ComNm.ComNo",
                    "ChargeSubjectName.Memo.CalcSubjectName.ComNm", c == null ? none() : one(header(c)));
        });
        p.put("TCA004_Billlist", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (claim(r, r.p("BlNo")) != null)
                for (Map<String, String> l : where("TCA004Detail", "ChargeExpenseNo", r.p("BlNo")))
                    out.add(row("BillTypeNo", l.get("BillTypeNo"), "BillTypeName", typeName(l.get("BillTypeNo")), "Pages", l.get("Pages"), "Sum1", l.get("Sum1")));
            return table("BillTypeNo.BillTypeName.Pages.Sum1", "BillTypeName", out);
        });
        p.put("TCA026_Get", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (claim(r, r.p("ChargeExpenseNo")) != null)
                for (Map<String, String> i : items(r.p("ChargeExpenseNo"), null))
                    if (i.get("BillTypeNo").equals(r.p("BillTypeNo"))) out.add(item(i));
            return table("BillTypeNo.BillTypeName.ExteriorMoneySum.Pages.Memo", "BillTypeName.Memo", out);
        });
        // Header and its totals per bill type, Detail "type|count|money;..."; answers the new number.
        p.put("TCA004_Append", r -> {
            if (!user(r)) return NO_ACCESS;
            String subject = r.p("BudgetSubjectNo");
            List<String[]> lines = entries(r.p("Detail"), 3);
            if (find("ExpenseSubject", "ChargeSubjectNo", subject) == null || !valid(lines, subject, 0, null)) return "0";
            String no = newClaim(r, subject, r.p("ExpenseSum"), r.p("RenderAccountDt"), r.p("Memo"), r.p("pDt"), r.p("CalcSubjectNo"), r.p("ComNo"), "");
            for (String[] l : lines) addLine(no, l[0], num(l[1]), num(l[2]));
            return no;
        });
        // Item lines of a new claim, Detail "type|count|money|memo;...".
        p.put("TCA026_Append", r -> {
            if (!user(r)) return NO_ACCESS;
            Map<String, String> c = claim(r, r.p("ChargeExpenseNo"));
            List<String[]> items = entries(r.p("Detail"), 3);
            if (c == null || !"1".equals(c.get("TypeNo")) || !valid(items, c.get("ChargeSubjectNo"), 0, null)) return "0";
            for (String[] i : items) addItem(c.get("ChargeExpenseNo"), "", i[0], i[1], i[2], memo(i));
            return "1";
        });
        // More item lines on an unsubmitted claim: its totals grow with them.
        p.put("TCA004_AddDetail", r -> addDetail(r, false));
        p.put("TCA004_AddTravelDetail", r -> addDetail(r, true));
        p.put("UpDateTCA004", r -> {
            Map<String, String> c = open(r, r.p("ChargeExpenseNo"));
            if (c == null) return "0";
            for (String f : new String[]{"RenderAccountDt", "Memo", "pDt", "CalcSubjectNo", "ComNo"}) c.put(f, r.p(f));
            return "1";
        });
        // Submit: the subject's budget must cover what is already submitted plus this claim.
        p.put("BudgetExec", r -> {
            Map<String, String> c = open(r, r.p("ChargeExpenseNo"));
            if (c == null) return "0";
            Map<String, String> s = find("ExpenseSubject", "ChargeSubjectNo", c.get("ChargeSubjectNo"));
            double used = num(c.get("ExpenseSum"));
            for (Map<String, String> o : where("TCA004", "ChargeSubjectNo", c.get("ChargeSubjectNo")))
                if (!"1".equals(o.get("TypeNo"))) used += num(o.get("ExpenseSum"));
            if (s != null && !s.get("Budget").isEmpty() && used > num(s.get("Budget")) + 0.001) return "0";
            c.put("TypeNo", "2");
            return "1";
        });
        p.put("TCA004_Delete", r -> {
            Map<String, String> c = open(r, r.p("ChargeExpenseNo"));
            if (c == null) return "0";
            String no = c.get("ChargeExpenseNo");
            delete("TCA004", "ChargeExpenseNo", no);
            delete("TCA004Detail", "ChargeExpenseNo", no);
            delete("TCA026", "ChargeExpenseNo", no);
            Map<String, String> t = find("Travel", "TravelNo", c.get("TravelNo"));
            if (t != null) t.put("Claimed", "0");
            return "1";
        });

        // ---- the bill pool
        p.put("GetTCA035", r -> {
            Map<String, Map<String, String>> by = new LinkedHashMap<String, Map<String, String>>();
            for (Map<String, String> b : where("TCA035", "EmpNo", r.empNo())) {
                Map<String, String> s = by.get(b.get("SubjectNo"));
                if (s == null) by.put(b.get("SubjectNo"), s = row("SubjectNo", b.get("SubjectNo"),
                        "ChargeSubjectName", subjectName(b.get("SubjectNo")), "PageCount", "0", "Sum", "0"));
                s.put("PageCount", "" + (int) (num(s.get("PageCount")) + num(b.get("Pages"))));
                s.put("Sum", money(num(s.get("Sum")) + num(b.get("Sum"))));
            }
            return table("SubjectNo.ChargeSubjectName.PageCount.Sum", "ChargeSubjectName", new ArrayList<Map<String, String>>(by.values()));
        });
        p.put("GetTCA035Detail", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : where("TCA035", "EmpNo", r.empNo()))
                if (b.get("SubjectNo").equals(r.p("SubjectNo"))) {
                    Map<String, String> o = new LinkedHashMap<String, String>(b);
                    o.put("BillTypeName", typeName(b.get("BillTypeNo")));
                    out.add(o);
                }
            return table("BillNo.BillTypeNo.BillTypeName.Exp.Pages.Sum.pDt.RegDt", "BillTypeName.Exp", out);
        });
        p.put("GetTCA036", r -> {
            Map<String, String> b = find("TCA035", "BillNo", r.p("BillNo"));
            boolean mine = b != null && r.empNo().equals(b.get("EmpNo"));
            return table("DetailNo.Sum.Price.Pages.Memo", "Memo", mine ? where("TCA036", "BillNo", b.get("BillNo")) : none());
        });
        // One pool bill per entry of BillList "type|count|money| ;...", with the lines of its type
        // from BillDetail "type|count|money|memo;...".
        p.put("NewTCA035", r -> {
            String subject = r.p("SubjectNo");
            List<String[]> bills = entries(r.p("BillList"), 3), lines = entries(r.p("BillDetail"), 3);
            if (find("ExpenseSubject", "ChargeSubjectNo", subject) == null || !valid(bills, subject, 0, null)
                    || !valid(lines, subject, 0, null) || r.p("pDt").isEmpty()) return "0";
            for (String[] b : bills) {
                String no = nextNo("TCA035", "BillNo");
                insert("TCA035", "BillNo", no, "EmpNo", r.empNo(), "SubjectNo", subject, "BillTypeNo", b[0], "Pages", b[1],
                        "Sum", money(num(b[2])), "Exp", b.length > 3 ? b[3].trim() : "", "pDt", r.p("pDt"), "RegDt", now());
                for (String[] l : lines)
                    if (l[0].equals(b[0]))
                        insert("TCA036", "DetailNo", nextNo("TCA036", "DetailNo"), "BillNo", no, "Pages", l[1], "Sum", money(num(l[2])),
                                "Price", money(num(l[2]) / num(l[1])), "Memo", memo(l));
            }
            return "1";
        });
        p.put("DeleteTCA035", r -> {
            int n = 0;
            for (String no : r.p("BillNo").split(",")) {
                Map<String, String> b = find("TCA035", "BillNo", no.trim());
                if (b == null || !r.empNo().equals(b.get("EmpNo"))) continue;
                n += delete("TCA035", "BillNo", b.get("BillNo"));
                delete("TCA036", "BillNo", b.get("BillNo"));
            }
            return n == 0 ? "0" : "" + n;
        });

        // ---- trips and travel claims
        p.put("GetUnBXTravel", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> t : where("Travel", "EmpNo", r.empNo()))
                if (!"1".equals(t.get("Claimed"))) out.add(t);
            return table("TravelNo.TravelName", "TravelName", out);
        });
        p.put("GetTravelPath", r -> {
            Map<String, String> t = trip(r, r.p("TravelNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (t != null)
                for (Map<String, String> l : where("TravelPath", "TravelNo", t.get("TravelNo"))) {
                    Map<String, String> o = leg(l);
                    o.put("isCanAdd", l.get("EndTime").isEmpty() ? "0" : "1");
                    out.add(o);
                }
            return table(LEG + ".isCanAdd", LEG_TEXT, out);
        });
        // TravelPathData "sCity|eCity|sTime|eTime[;eCity||eTime|]"; TravelNo "" starts a new trip.
        // A new leg closes the trip's open stay at its start. Answers "travelNo|p1[,p2]".
        p.put("NewTravelPath", r -> {
            List<String[]> legs = new ArrayList<String[]>();
            for (String s : r.p("TravelPathData").split(";")) if (!s.isEmpty()) legs.add((s + "|||").split("\\|", -1));
            if (legs.isEmpty()) return "0";
            for (String[] l : legs)
                if (cityName(l[0]).isEmpty() || (!l[1].isEmpty() && cityName(l[1]).isEmpty()) || l[2].isEmpty()) return "0";
            Map<String, String> t = r.p("TravelNo").isEmpty() ? null : trip(r, r.p("TravelNo"));
            if (!r.p("TravelNo").isEmpty() && (t == null || "1".equals(t.get("Claimed")))) return "0";
            if (t == null)
                t = insert("Travel", "TravelNo", nextNo("Travel", "TravelNo"), "EmpNo", r.empNo(), "TravelName", r.p("TravelName"), "Claimed", "0");
            for (Map<String, String> o : where("TravelPath", "TravelNo", t.get("TravelNo")))
                if (o.get("EndCityNo").isEmpty() && o.get("EndTime").isEmpty()) o.put("EndTime", legs.get(0)[2]);
            StringBuilder nos = new StringBuilder();
            for (String[] l : legs) {
                String no = nextNo("TravelPath", "TravelPathNo");
                insert("TravelPath", "TravelPathNo", no, "TravelNo", t.get("TravelNo"), "StartCityNo", l[0], "EndCityNo", l[1], "StartTime", l[2], "EndTime", l[3]);
                nos.append(nos.length() > 0 ? "," : "").append(no);
            }
            return t.get("TravelNo") + "|" + nos;
        });
        // A claim on a trip, Detail "path|type|count|money|memo;..."; the trip counts as claimed.
        p.put("NewTravelBX", r -> {
            if (!user(r)) return NO_ACCESS;
            Map<String, String> t = trip(r, r.p("TravelNo"));
            String subject = r.p("BudgetSubjectNo");
            List<String[]> items = entries(r.p("Detail"), 4);
            if (t == null || "1".equals(t.get("Claimed")) || find("ExpenseSubject", "ChargeSubjectNo", subject) == null
                    || !valid(items, subject, 1, t.get("TravelNo"))) return "0";
            String no = newClaim(r, subject, r.p("ExpenseSum"), r.p("ExpenseDt"), r.p("Memo"), r.p("HappenDt"), r.p("SubjectNo"), r.p("ComNo"), t.get("TravelNo"));
            for (String[] i : items) {
                addItem(no, i[0], i[1], i[2], i[3], memo(Arrays.copyOfRange(i, 1, i.length)));
                addLine(no, i[1], num(i[2]), num(i[3]));
            }
            t.put("Claimed", "1");
            return no;
        });
        // Header of a claim, and the lines of the legs in TravelPathNo "p1,p2" replaced by Detail.
        p.put("EditTravelBx", r -> {
            Map<String, String> c = open(r, r.p("ChargeExpenseNo"));
            List<String[]> items = entries(r.p("Detail"), 4);
            if (c == null || !valid(items, c.get("ChargeSubjectNo"), 1, c.get("TravelNo"))) return "0";
            String no = c.get("ChargeExpenseNo");
            if (!r.p("TravelPathNo").isEmpty()) {
                for (String leg : r.p("TravelPathNo").split(",")) delete("TCA026", "ChargeExpenseNo", no, "TravelPathNo", leg);
                for (String[] i : items) addItem(no, i[0], i[1], i[2], i[3], memo(Arrays.copyOfRange(i, 1, i.length)));
                delete("TCA004Detail", "ChargeExpenseNo", no);
                for (Map<String, String> i : items(no, null)) addLine(no, i.get("BillTypeNo"), num(i.get("Pages")), num(i.get("ExteriorMoneySum")));
            }
            c.put("ExpenseSum", money(num(r.p("ExpenseSum"))));
            c.put("RenderAccountDt", r.p("ExpenseDt"));
            c.put("Memo", r.p("Memo"));
            c.put("pDt", r.p("HappenDt"));
            c.put("CalcSubjectNo", r.p("SubjectNo"));
            c.put("ComNo", r.p("ComNo"));
            return "1";
        });
        // The legs of a claim's trip with the claim's pages and money on each (none: no itinerary).
        p.put("GetTravelBXDetail", r -> {
            Map<String, String> c = claim(r, r.p("ChargeExpenseNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (c != null)
                for (Map<String, String> l : where("TravelPath", "TravelNo", c.get("TravelNo"))) {
                    Map<String, String> o = leg(l);
                    double pages = 0, sum = 0;
                    for (Map<String, String> i : items(c.get("ChargeExpenseNo"), l.get("TravelPathNo"))) {
                        pages += num(i.get("Pages"));
                        sum += num(i.get("ExteriorMoneySum"));
                    }
                    o.put("Pages", "" + (int) pages);
                    o.put("Sum", money(sum));
                    out.add(o);
                }
            return table(LEG + ".Pages.Sum", LEG_TEXT, out);
        });
        p.put("GetTravelPathBXDetail", r -> table("BillTypeNo.BillTypeName.Sum.Pages", "BillTypeName", legTotals(r, false)));
        p.put("GetTravelPathBXEditDetail", r -> table("BillTypeNo.BillTypeName.Sum.Pages", "BillTypeName", legTotals(r, true)));
        p.put("GetTravelPathBXDetail2", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (claim(r, r.p("ChargeExpenseNo")) != null)
                for (Map<String, String> i : items(r.p("ChargeExpenseNo"), r.p("TravelPathNo")))
                    out.add(row("BillTypeNo", i.get("BillTypeNo"), "BillTypeName", typeName(i.get("BillTypeNo")),
                            "Sum", i.get("ExteriorMoneySum"), "Pages", i.get("Pages"), "Memo", i.get("Memo")));
            out.sort(Comparator.comparing(i -> Integer.parseInt(i.get("BillTypeNo"))));
            return table("BillTypeNo.BillTypeName.Sum.Pages.Memo", "BillTypeName.Memo", out);
        });
    }

    static final String LEG = "TravelNo.TravelPathNo.TravelPathName.StartCityNo.StartCityName.EndCityNo.EndCityName.StartTime.EndTime";
    static final String LEG_TEXT = "TravelPathName.StartCityName.EndCityName";

    /** TCA004_AddDetail (Detail "type|count|money|memo") and TCA004_AddTravelDetail ("path|type|..."). */
    static String addDetail(OaServer.Req r, boolean travel) {
        if (!user(r)) return NO_ACCESS;
        Map<String, String> c = open(r, r.p("ChargeExpenseNo"));
        int at = travel ? 1 : 0;
        List<String[]> items = entries(r.p("Detail"), 3 + at);
        if (c == null || travel == c.get("TravelNo").isEmpty() || !valid(items, c.get("ChargeSubjectNo"), at, c.get("TravelNo")))
            return "0";
        double sum = num(c.get("ExpenseSum"));
        for (String[] i : items) {
            addItem(c.get("ChargeExpenseNo"), travel ? i[0] : "", i[at], i[at + 1], i[at + 2], memo(Arrays.copyOfRange(i, at, i.length)));
            addLine(c.get("ChargeExpenseNo"), i[at], num(i[at + 1]), num(i[at + 2]));
            sum += num(i[at + 2]);
        }
        c.put("ExpenseSum", money(sum));
        return "1";
    }

    /** Totals per bill type of one leg of a claim; all the subject's types (blank when none) if every. */
    static List<Map<String, String>> legTotals(OaServer.Req r, boolean every) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        Map<String, String> c = claim(r, r.p("ChargeExpenseNo"));
        if (c == null) return out;
        for (String t : billTypes(c.get("ChargeSubjectNo"))) {
            double pages = 0, sum = 0;
            for (Map<String, String> i : items(c.get("ChargeExpenseNo"), r.p("TravelPathNo")))
                if (t.equals(i.get("BillTypeNo"))) {
                    pages += num(i.get("Pages"));
                    sum += num(i.get("ExteriorMoneySum"));
                }
            if (pages > 0 || every)
                out.add(row("BillTypeNo", t, "BillTypeName", typeName(t), "Sum", pages > 0 ? money(sum) : "", "Pages", pages > 0 ? "" + (int) pages : ""));
        }
        return out;
    }

    static String newClaim(OaServer.Req r, String subject, String sum, String dt, String memo, String pDt, String calc, String com, String travelNo) {
        String no = nextNo("TCA004", "ChargeExpenseNo");
        insert("TCA004", "ChargeExpenseNo", no, "EmpNo", r.empNo(), "TypeNo", "1", "ChargeSubjectNo", subject, "ExpenseSum", money(num(sum)),
                "RenderAccountDt", dt, "Memo", memo, "pDt", pDt, "CalcSubjectNo", calc, "ComNo", com, "TravelNo", travelNo);
        return no;
    }

    static void addItem(String no, String path, String type, String pages, String sum, String memo) {
        insert("TCA026", "DetailNo", nextNo("TCA026", "DetailNo"), "ChargeExpenseNo", no, "TravelPathNo", path, "BillTypeNo", type,
                "Pages", pages, "ExteriorMoneySum", money(num(sum)), "Memo", memo);
    }

    /** Adds pages and money to the claim's total of a bill type. */
    static void addLine(String no, String type, double pages, double sum) {
        for (Map<String, String> l : where("TCA004Detail", "ChargeExpenseNo", no))
            if (l.get("BillTypeNo").equals(type)) {
                l.put("Pages", "" + (int) (num(l.get("Pages")) + pages));
                l.put("Sum1", money(num(l.get("Sum1")) + sum));
                return;
            }
        insert("TCA004Detail", "ChargeExpenseNo", no, "BillTypeNo", type, "Pages", "" + (int) pages, "Sum1", money(sum));
    }

    /** A claim's header row as the screens read it. */
    static Map<String, String> header(Map<String, String> c) {
        Map<String, String> o = new LinkedHashMap<String, String>(c);
        o.put("ChargeSubjectName", subjectName(c.get("ChargeSubjectNo")));
        o.put("CalcSubjectName", subjectName(c.get("CalcSubjectNo")));
        Map<String, String> com = find("Company", "CompanyNo", c.get("ComNo"));
        o.put("ComNm", com == null ? "" : com.get("CompanyNm"));
        return o;
    }

    static Map<String, String> item(Map<String, String> i) {
        Map<String, String> o = new LinkedHashMap<String, String>(i);
        o.put("BillTypeName", typeName(i.get("BillTypeNo")));
        return o;
    }

    /** A leg as the screens read it: names, times without seconds. */
    static Map<String, String> leg(Map<String, String> l) {
        String start = cityName(l.get("StartCityNo")), end = cityName(l.get("EndCityNo"));
        return row("TravelNo", l.get("TravelNo"), "TravelPathNo", l.get("TravelPathNo"), "TravelPathName", end.isEmpty() ? start : start + "→" + end,
                "StartCityNo", l.get("StartCityNo"), "StartCityName", start, "EndCityNo", l.get("EndCityNo"), "EndCityName", end,
                "StartTime", minutes(l.get("StartTime")), "EndTime", minutes(l.get("EndTime")));
    }

    /** The caller's claim, or null. */
    static Map<String, String> claim(OaServer.Req r, String no) {
        for (Map<String, String> c : where("TCA004", "ChargeExpenseNo", no)) if (r.empNo().equals(c.get("EmpNo"))) return c;
        return null;
    }

    /** The caller's claim while not yet submitted, or null. */
    static Map<String, String> open(OaServer.Req r, String no) {
        Map<String, String> c = claim(r, no);
        return c != null && "1".equals(c.get("TypeNo")) ? c : null;
    }

    static Map<String, String> trip(OaServer.Req r, String no) {
        Map<String, String> t = find("Travel", "TravelNo", no);
        return t != null && r.empNo().equals(t.get("EmpNo")) ? t : null;
    }

    /** A claim's item lines, of one leg when path is given. */
    static List<Map<String, String>> items(String no, String path) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> i : where("TCA026", "ChargeExpenseNo", no)) if (path == null || path.equals(i.get("TravelPathNo"))) out.add(i);
        return out;
    }

    static boolean user(OaServer.Req r) {
        return find("ExpenseUser", "EmpNo", r.empNo()) != null;
    }

    /**
     * Entries "a|b|c;..." with at least n fields each; at = index of the bill type. Valid when there
     * is one at least, each type is one of the subject's, count a whole number above 0, money above
     * 0, and (with a trip) the leg before the type one of the trip's.
     */
    static boolean valid(List<String[]> entries, String subject, int at, String travelNo) {
        if (entries == null || entries.isEmpty()) return false;
        List<String> types = billTypes(subject);
        for (String[] e : entries) {
            if (!types.contains(e[at]) || num(e[at + 2]) <= 0) return false;
            try {
                if (Integer.parseInt(e[at + 1].trim()) <= 0) return false;
            } catch (NumberFormatException x) {
                return false;
            }
            if (at > 0) {
                Map<String, String> leg = find("TravelPath", "TravelPathNo", e[0]);
                if (leg == null || !leg.get("TravelNo").equals(travelNo)) return false;
            }
        }
        return true;
    }

    /** "a|b|c;..." split; null when an entry has fewer than n fields. */
    static List<String[]> entries(String s, int n) {
        List<String[]> out = new ArrayList<String[]>();
        for (String e : s.split(";")) {
            if (e.trim().isEmpty()) continue;
            String[] f = e.split("\\|", -1);
            if (f.length < n) return null;
            out.add(f);
        }
        return out;
    }

    /** The memo of an entry type|count|money|memo ("null" or none = ""). */
    static String memo(String[] e) {
        String m = e.length > 3 ? e[3].trim() : "";
        return m.equalsIgnoreCase("null") ? "" : m;
    }

    static List<String> billTypes(String subject) {
        Map<String, String> s = find("ExpenseSubject", "ChargeSubjectNo", subject);
        return s == null ? new ArrayList<String>() : Arrays.asList(s.get("BillTypeNos").split(","));
    }

    static String subjectName(String no) {
        Map<String, String> s = find("ExpenseSubject", "ChargeSubjectNo", no);
        return s == null ? "" : s.get("ChargeSubjectName");
    }

    static String typeName(String no) {
        Map<String, String> t = find("ExpenseBillType", "BillTypeNo", no);
        return t == null ? "" : t.get("BillTypeName");
    }

    static String cityName(String no) {
        Map<String, String> c = find("City", "CityNo", no);
        return c == null ? "" : c.get("CityName");
    }

    /** "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd HH:mm". */
    static String minutes(String t) {
        return t != null && t.length() > 16 ? t.substring(0, 16) : t == null ? "" : t;
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static List<Map<String, String>> none() {
        return new ArrayList<Map<String, String>>();
    }

    static List<Map<String, String>> one(Map<String, String> r) {
        List<Map<String, String>> l = none();
        l.add(r);
        return l;
    }
}
