/*
 * Stand-in for the OA server (WebOA.dll), which can't be had: the procedures of the board, note, memo and resource screens.
 *
 * Tables (seed-board.txt):
 * - [LookBoard] team boards (LookBoardNo, LookBoardTitle, LookBoardText, ParticManType 1 company / 2 dept / 3 org /
 *   4 employee, ParticManList = those numbers, ManageManList = managers' EmpNos, RegManNo, RegTime) and
 *   [Proceeding] their work items (ProceedingNo, LookBoardNo, ProceedingText, ProceedingExp, ChargeManNo,
 *   CoopManList, CourseType, RegTime). Creator and managers edit a board; they and the person in charge edit an item.
 *   Staff boards are ProcsSchedule's [EmpBoard]; a day of one lists the plans published to it ([BoardItem] + [WorkPlan]).
 * - [DocCls] note classes (DocClsNo, DocClsName, DocType 1 blog / 2 knowledge / 3 note, EmpNo "" = everyone's, as 999999
 *   未分类) and [EmpDoc] notes (DocNo, EmpNo, DocName, DocText, DocClsNo, AuditState, ifAttention, IsImportant,
 *   IfCollection, DocDt, RegDt).
 * - [Draft] memos (InfoNo = BlKindNo_No, EmpNo, Title, InfoText, BlKindNo TDA002_3 when written here, BlKindNm, RegDt,
 *   IFStore, IFImportant) and [DraftAttach] (AttachNo, InfoNo, AttachName, FileSize, SendTime, Content). Their reminders
 *   are ProcsSchedule's Get/SetRemindOnTime of kind TDA002_3, BlNo the number after the last "_".
 * - [DataFolder] folders (DataFolderNo, DataFolderName, FolderType 3 personal / 1 organisation, BlNo = EmpNo / OrgNo),
 *   [DataFile] files (DataNo, DataFolderNo "" = the owner's 未分类, EmpNo = uploader, DataFileName, DataSize,
 *   UpLoadTime, Content), [CommonFolder] and [CommonFile] a man's 常用 marks (EmpNo, DataFolderNo / DataNo).
 */
package oa;

import static oa.OaServer.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class ProcsBoard {
    private ProcsBoard() {
    }

    static final String DOC_FIELDS = "DocNo.DocName.DocText.DocClsNo.DocClsName.AuditState.DocDt.ifAttention.IsImportant.IfCollection.RegDt";
    static final String DRAFT_FIELDS = "InfoNo.Title.InfoText.BlKindNo.BlKindNm.RegDt.IFStore.IfAttach";
    static final String FILE_FIELDS = "DataNo.DataFileName.DataSize.EmpNm.UpLoadTime";
    static final String FOLDER_FIELDS = "DataFolderNo.DataFolderName.ifUp.IsCY";

    static void register(Map<String, Proc> p) {
        // ---- team boards
        p.put("GetLookBoardList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> b : rows("LookBoard"))
                if (sees(b, r.empNo())) {
                    String last = b.get("RegTime");
                    for (Map<String, String> i : where("Proceeding", "LookBoardNo", b.get("LookBoardNo")))
                        if (i.get("RegTime").compareTo(last) > 0) last = i.get("RegTime");
                    out.add(row("IfCanEdit", edits(b, r.empNo()) ? "1" : "0", "LookBoardNo", b.get("LookBoardNo"), "LookBoardTitle",
                            b.get("LookBoardTitle"), "ManageManNm", names("4", b.get("ManageManList")), "MostEarly", last, "EmpLookBoardMark", "0"));
                }
            for (Map<String, String> b : ProcsSchedule.boardsOf(r.empNo()))
                out.add(row("IfCanEdit", "0", "LookBoardNo", b.get("LookBoardNo"), "LookBoardTitle", b.get("LookBoardTitle"),
                        "ManageManNm", "", "MostEarly", "", "EmpLookBoardMark", "1"));
            return table("IfCanEdit.LookBoardNo.LookBoardTitle.ManageManNm.MostEarly.EmpLookBoardMark", "LookBoardTitle.ManageManNm", out);
        });
        p.put("GetLookBoardByNo", r -> {
            Map<String, String> b = find("LookBoard", "LookBoardNo", r.p("LookBoardNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (b != null && sees(b, r.empNo())) {
                Map<String, String> o = new java.util.LinkedHashMap<String, String>(b);
                o.put("ParticManNm", names(b.get("ParticManType"), b.get("ParticManList")));
                o.put("ManageManNm", names("4", b.get("ManageManList")));
                out.add(o);
            }
            return table("LookBoardNo.LookBoardTitle.LookBoardText.ParticManType.ParticManList.ParticManNm.ManageManNm.ManageManList",
                    "LookBoardTitle.LookBoardText.ParticManNm.ManageManNm", out);
        });
        // "1" saved, "0" refused: no title, an unknown participant type or manager, or (edit) not the creator or a manager.
        p.put("AddLookBoard", r -> {
            if (!boardOk(r)) return "0";
            String no = String.valueOf(Math.max(Long.parseLong(nextNo("LookBoard", "LookBoardNo")), Long.parseLong(nextNo("EmpBoard", "LookBoardNo"))));
            Map<String, String> b = insert("LookBoard", "LookBoardNo", no, "RegManNo", r.empNo(), "RegTime", now());
            setBoard(b, r);
            return "1";
        });
        p.put("EditLookBoard", r -> {
            Map<String, String> b = find("LookBoard", "LookBoardNo", r.p("LookBoardNo"));
            if (b == null || !edits(b, r.empNo()) || !boardOk(r)) return "0";
            setBoard(b, r);
            return "1";
        });
        p.put("DeleteLookBoard", r -> {
            Map<String, String> b = find("LookBoard", "LookBoardNo", r.p("LookBoardNo"));
            if (b == null || !edits(b, r.empNo())) return "0";
            delete("Proceeding", "LookBoardNo", b.get("LookBoardNo"));
            delete("LookBoard", "LookBoardNo", b.get("LookBoardNo"));
            return "1";
        });

        // ---- a team board's work items
        p.put("GetLookBoardProceedingByNo", r -> {
            Map<String, String> b = find("LookBoard", "LookBoardNo", r.p("LookBoardNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (b != null && sees(b, r.empNo()))
                for (Map<String, String> i : where("Proceeding", "LookBoardNo", b.get("LookBoardNo"))) {
                    Map<String, String> o = new java.util.LinkedHashMap<String, String>(i);
                    o.put("ChargeManNm", names("4", i.get("ChargeManNo")));
                    o.put("CoopManNm", names("4", i.get("CoopManList")));
                    o.put("CloseDt", "");
                    o.put("ifComp", "0");
                    o.put("IfCanEdit", edits(b, r.empNo()) || i.get("ChargeManNo").equals(r.empNo()) ? "1" : "0");
                    out.add(o);
                }
            return table("ProceedingNo.ProceedingText.ProceedingExp.ChargeManNo.ChargeManNm.CourseType.CloseDt.CoopManList.CoopManNm.ifComp.RegTime.IfCanEdit",
                    "ProceedingText.ProceedingExp.ChargeManNm.CoopManNm", out);
        });
        // "1" saved, "0" refused: no text, an unknown person in charge or cooperator, or no right on the board / item.
        p.put("AddLookBoardProceeding", r -> {
            Map<String, String> b = find("LookBoard", "LookBoardNo", r.p("LookBoardNo"));
            if (b == null || !sees(b, r.empNo()) || !itemOk(r)) return "0";
            Map<String, String> i = insert("Proceeding", "ProceedingNo", nextNo("Proceeding", "ProceedingNo"), "LookBoardNo", b.get("LookBoardNo"),
                    "RegTime", now(), "CourseType", "");
            setItem(i, r);
            return "1";
        });
        p.put("EditLookBoardProceeding", r -> {
            Map<String, String> i = item(r);
            if (i == null || !itemOk(r)) return "0";
            setItem(i, r);
            return "1";
        });
        p.put("DeleteLookBoardProceeding", r -> {
            Map<String, String> i = item(r);
            if (i == null) return "0";
            rows("Proceeding").remove(i);
            return "1";
        });

        // ---- a staff board's day: the plans of that day published to it, grouped by employee
        p.put("GetEmpLookBoardList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> b = find("EmpBoard", "LookBoardNo", r.p("LookBoardNo"));
            if (b != null && ProcsSchedule.boardsOf(r.empNo()).contains(b))
                for (Map<String, String> e : rows("Emp"))
                    for (Map<String, String> i : where("BoardItem", "LookBoardNo", b.get("LookBoardNo"))) {
                        Map<String, String> w = find("WorkPlan", "No", i.get("BlNo"));
                        if (i.get("EmpNo").equals(e.get("EmpNo")) && w != null && w.get("Course").equals(r.p("Dt")))
                            out.add(row("EmpNm", e.get("EmpNm"), "No", w.get("No"), "Type", i.get("BlFromType"), "PlanText", w.get("PlanText"),
                                    "WorkTime", w.get("WorkTime"), "PlanState", w.get("PlanState")));
                    }
            return table("EmpNm.No.Type.PlanText.WorkTime.PlanState", "EmpNm.PlanText", out);
        });

        // ---- note classes and notes (the caller's own)
        p.put("GetDocClsList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : classes(r.empNo())) {
                int n = 0;
                for (Map<String, String> d : where("EmpDoc", "EmpNo", r.empNo())) if (d.get("DocClsNo").equals(c.get("DocClsNo"))) n++;
                out.add(row("DocClsNo", c.get("DocClsNo"), "DocClsName", c.get("DocClsName"), "DocType", c.get("DocType"), "Count", "" + n));
            }
            return table("DocClsNo.DocClsName.DocType.Count", "DocClsName", out);
        });
        // DocClsNo: a class, -2 all (newest first), -1 the followed ones.
        p.put("getDocByClsNo", r -> {
            String cls = r.p("DocClsNo");
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : where("EmpDoc", "EmpNo", r.empNo()))
                if (cls.equals("-2") || cls.equals("-1") && "1".equals(d.get("ifAttention")) || cls.equals(d.get("DocClsNo"))) out.add(doc(d));
            Collections.reverse(out);
            return table(DOC_FIELDS, "DocName.DocText.DocClsName", out);
        });
        p.put("getDocByBlNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> d = own("EmpDoc", "DocNo", r.p("DocNo"), r);
            if (d != null) out.add(doc(d));
            return table(DOC_FIELDS, "DocName.DocText.DocClsName", out);
        });
        // "1" saved, "0" refused: no text, or a class that is not the caller's.
        p.put("NewEmpDoc", r -> {
            if (r.p("DocText").isEmpty() || cls(r.p("DocClsNo"), r.empNo()) == null) return "0";
            String today = now();
            insert("EmpDoc", "DocNo", nextNo("EmpDoc", "DocNo"), "EmpNo", r.empNo(), "DocName", r.p("DocName"), "DocText", r.p("DocText"),
                    "DocClsNo", r.p("DocClsNo"), "AuditState", "0", "ifAttention", "0", "IsImportant", "0", "IfCollection", "0",
                    "DocDt", today.substring(0, 10), "RegDt", today);
            return "1";
        });
        p.put("UpdateEmpDoc", r -> {
            Map<String, String> d = own("EmpDoc", "DocNo", r.p("DocNo"), r);
            if (d == null || r.p("DocText").isEmpty() || cls(r.p("DocClsNo"), r.empNo()) == null) return "0";
            d.put("DocName", r.p("DocName"));
            d.put("DocText", r.p("DocText"));
            d.put("DocClsNo", r.p("DocClsNo"));
            return "1";
        });
        p.put("DeleteEmpDoc", r -> delete("EmpDoc", "DocNo", r.p("DocNo"), "EmpNo", r.empNo()) > 0 ? "1" : "0");
        p.put("setAttetionState", r -> flag(own("EmpDoc", "DocNo", r.p("DocNo"), r), "ifAttention", r.p("ifAttention")));
        p.put("SetAuditState", r -> flag(own("EmpDoc", "DocNo", r.p("DocNo"), r), "AuditState", r.p("AuditState")));
        p.put("SetCollection", r -> flag(own("EmpDoc", "DocNo", r.p("DocNo"), r), "IfCollection", r.p("IfCollection")));
        // A class of the caller's: a name not blank and not yet among the caller's classes, DocType 1..3.
        p.put("NewDocCls", r -> {
            if (!clsOk(r, null)) return "0";
            insert("DocCls", "DocClsNo", nextNo("DocCls", "DocClsNo"), "DocClsName", r.p("DocClsNm").trim(), "DocType", r.p("DocType"), "EmpNo", r.empNo());
            return "1";
        });
        p.put("UpdateDocCls", r -> {
            Map<String, String> c = own("DocCls", "DocClsNo", r.p("DocClsNo"), r);
            if (c == null || !clsOk(r, c)) return "0";
            c.put("DocClsName", r.p("DocClsNm").trim());
            c.put("DocType", r.p("DocType"));
            return "1";
        });
        // Its notes go to 未分类.
        p.put("DeleteDocCls", r -> {
            Map<String, String> c = own("DocCls", "DocClsNo", r.p("DocClsNo"), r);
            if (c == null) return "0";
            for (Map<String, String> d : where("EmpDoc", "DocClsNo", c.get("DocClsNo"))) d.put("DocClsNo", "999999");
            rows("DocCls").remove(c);
            return "1";
        });

        // ---- work headlines: the caller's notes (TAS076) and memos (their BlKindNo) of this group, his meetings (TDE020)
        // and the open tasks he undertakes (TDF014) of ProcsMeeting's tables; newest first by RegTime.
        p.put("GetworkHeadline", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : where("EmpDoc", "EmpNo", r.empNo()))
                out.add(row("BlKindNo", "TAS076", "BlNo", d.get("DocNo"), "Title", d.get("DocName").isEmpty() ? d.get("DocText") : d.get("DocName"), "RegTime", d.get("RegDt")));
            for (Map<String, String> d : where("Draft", "EmpNo", r.empNo()))
                out.add(row("BlKindNo", d.get("BlKindNo"), "BlNo", d.get("InfoNo"), "Title", d.get("InfoText"), "RegTime", d.get("RegDt")));
            for (Map<String, String> m : rows("Meeting"))
                if (ProcsMeeting.attends(m, r.empNo())) out.add(row("BlKindNo", "TDE020", "BlNo", m.get("MeetingNo"), "Title", m.get("Motif"), "RegTime", m.get("StartTime")));
            for (Map<String, String> t : where("Task", "CustodianNo", r.empNo()))
                if ("0".equals(t.get("FinishState"))) out.add(row("BlKindNo", "TDF014", "BlNo", t.get("TaskNo"), "Title", t.get("TaskNm"), "RegTime", t.get("RegTime")));
            out.sort((a, b) -> Objects.toString(b.get("RegTime"), "").compareTo(Objects.toString(a.get("RegTime"), "")));
            return table("BlKindNo.BlNo.Title.RegTime", "Title", out);
        });

        // ---- memos (drafts) of the caller
        p.put("GetDraftData", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : where("Draft", "EmpNo", r.empNo())) out.add(draft(d));
            Collections.reverse(out);
            return table(DRAFT_FIELDS, "InfoText.BlKindNm", out);
        });
        p.put("GetDraftByNo", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            Map<String, String> d = own("Draft", "InfoNo", r.p("InfoNo"), r);
            if (d != null) out.add(draft(d));
            return table(DRAFT_FIELDS, "InfoText.BlKindNm", out);
        });
        // The new InfoNo, or "0" for an empty text.
        p.put("NewDraft", r -> {
            if (r.p("InfoText").trim().isEmpty()) return "0";
            String no = "TDA002_3_" + nextNo("Draft", "No");
            insert("Draft", "InfoNo", no, "No", no.substring(9), "EmpNo", r.empNo(), "Title", "", "InfoText", r.p("InfoText"),
                    "BlKindNo", "TDA002_3", "BlKindNm", "备忘", "RegDt", now(), "IFStore", "0", "IFImportant", "1".equals(r.p("IFImportant")) ? "1" : "0");
            return no;
        });
        // Multipart POST (field "myfile") of an attachment of the caller's memo.
        p.put("UpDateDraftAttach", r -> {
            Map<String, String> d = own("Draft", "InfoNo", r.p("InfoNo"), r);
            if (d == null || r.p("AttachName").isEmpty()) return "0";
            String content = new String(ProcsMessage.upload(r), ProcsMessage.UTF8);
            insert("DraftAttach", "AttachNo", nextNo("DraftAttach", "AttachNo"), "InfoNo", d.get("InfoNo"), "AttachName", r.p("AttachName"),
                    "FileSize", "" + content.getBytes(ProcsMessage.UTF8).length, "SendTime", now(), "Content", content);
            return "1";
        });
        // Only memos written here (TDA002_3) change; an empty text is refused.
        p.put("EditDraft", r -> {
            Map<String, String> d = own("Draft", "InfoNo", r.p("InfoNo"), r);
            if (d == null || !"TDA002_3".equals(d.get("BlKindNo")) || r.p("InfoText").trim().isEmpty()) return "0";
            d.put("InfoText", r.p("InfoText"));
            d.put("Title", r.p("Title"));
            return "1";
        });
        p.put("DeleteDraft", r -> {
            Map<String, String> d = own("Draft", "InfoNo", r.p("InfoNo"), r);
            if (d == null) return "0";
            rows("Draft").remove(d);
            delete("DraftAttach", "InfoNo", d.get("InfoNo"));
            delete("RemindTime", "EmpNo", r.empNo(), "BlKindNo", d.get("BlKindNo"), "BlNo", d.get("No"));
            return "1";
        });
        p.put("SetDraftStoreState", r -> flag(own("Draft", "InfoNo", r.p("InfoNo"), r), "IFStore", r.p("State")));
        p.put("GetDraftAttachByNo", r -> table("AttachName.FileSize.AttachNo.SendTime", "AttachName",
                own("Draft", "InfoNo", r.p("InfoNo"), r) == null ? new ArrayList<Map<String, String>>() : where("DraftAttach", "InfoNo", r.p("InfoNo"))));
        // The file itself (as text: the stand-in's replies are one text line).
        p.put("DownLoadDraftAttach", r -> {
            Map<String, String> a = find("DraftAttach", "AttachNo", r.p("AttachNo"));
            return a == null || !a.get("InfoNo").equals(r.p("InfoNo")) || own("Draft", "InfoNo", r.p("InfoNo"), r) == null ? "" : a.get("Content");
        });

        // ---- resources: folders and files
        // FolderType 3: the caller's own folders (BlNo = the caller), 未分类 ("") first; 1: the organisation BlNo's folders.
        p.put("GetFolderList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            boolean mine = r.p("FolderType").equals("3");
            if (mine && !r.p("BlNo").equals(r.empNo())) return table(FOLDER_FIELDS, "DataFolderName", out);
            if (mine) out.add(row("DataFolderNo", "", "DataFolderName", "未分类", "ifUp", "1", "IsCY", "0"));
            for (Map<String, String> f : where("DataFolder", "BlNo", r.p("BlNo")))
                if (f.get("FolderType").equals(r.p("FolderType"))) out.add(folder(f, r.empNo(), mine));
            return table(FOLDER_FIELDS, "DataFolderName", out);
        });
        // The caller's common folders, and a row "0" standing for all the caller's common files when there are any.
        p.put("GetCommonFolderList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (!where("CommonFile", "EmpNo", r.empNo()).isEmpty())
                out.add(row("DataFolderNo", "0", "DataFolderName", "常用文件", "ifUp", "0", "IsCY", "0"));
            for (Map<String, String> c : where("CommonFolder", "EmpNo", r.empNo())) {
                Map<String, String> f = find("DataFolder", "DataFolderNo", c.get("DataFolderNo"));
                if (f != null) out.add(folder(f, r.empNo(), f.get("FolderType").equals("3")));
            }
            return table(FOLDER_FIELDS, "DataFolderName", out);
        });
        // DataFolderNo: "" the caller's 未分类, "-1" the caller's files newest first, else one of the caller's folders.
        p.put("GetFileListByFolderNo", r -> {
            String f = r.p("DataFolderNo");
            Map<String, String> folder = find("DataFolder", "DataFolderNo", f);
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> d : rows("DataFile"))
                if (d.get("EmpNo").equals(r.empNo()) && (f.equals("-1") || d.get("DataFolderNo").equals(f))
                        || folder != null && folder.get("FolderType").equals("3") && folder.get("BlNo").equals(r.empNo()) && d.get("DataFolderNo").equals(f))
                    out.add(file(d));
            if (f.equals("-1")) Collections.reverse(out);
            return table(FILE_FIELDS, "DataFileName.EmpNm", out);
        });
        p.put("GetCommonFileList", r -> {
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            for (Map<String, String> c : where("CommonFile", "EmpNo", r.empNo())) {
                Map<String, String> d = find("DataFile", "DataNo", c.get("DataNo"));
                if (d != null && seesFile(d, r.empNo())) out.add(file(d));
            }
            return table(FILE_FIELDS, "DataFileName.EmpNm", out);
        });
        p.put("GetOrgFileByFolderNo", r -> {
            Map<String, String> f = find("DataFolder", "DataFolderNo", r.p("DataFolderNo"));
            List<Map<String, String>> out = new ArrayList<Map<String, String>>();
            if (f != null && f.get("FolderType").equals("1") && f.get("BlNo").equals(r.p("AscrpNo")))
                for (Map<String, String> d : where("DataFile", "DataFolderNo", f.get("DataFolderNo"))) out.add(file(d));
            return table(FILE_FIELDS, "DataFileName.EmpNm", out);
        });
        p.put("DownLoadFile", r -> {
            Map<String, String> d = find("DataFile", "DataNo", r.p("DataNo"));
            return d == null || !seesFile(d, r.empNo()) ? "" : d.get("Content");
        });
        // BlNo = comma list; only the caller's own files, else nothing is deleted and "0".
        p.put("DeleteFileByNo", r -> {
            List<String> nos = nos(r.p("BlNo"));
            for (String no : nos) if (own("DataFile", "DataNo", no, r) == null) return "0";
            for (String no : nos) {
                delete("DataFile", "DataNo", no);
                delete("CommonFile", "DataNo", no);
            }
            return nos.isEmpty() ? "0" : "1";
        });
        p.put("SetCommonFile", r -> {
            List<String> nos = nos(r.p("DataNo"));
            for (String no : nos) {
                Map<String, String> d = find("DataFile", "DataNo", no);
                if (d == null || !seesFile(d, r.empNo())) return "0";
            }
            for (String no : nos) {
                delete("CommonFile", "EmpNo", r.empNo(), "DataNo", no);
                if (r.p("IsCY").equals("1")) insert("CommonFile", "EmpNo", r.empNo(), "DataNo", no);
            }
            return nos.isEmpty() ? "0" : "1";
        });
        p.put("SetCommonFolder", r -> {
            Map<String, String> f = find("DataFolder", "DataFolderNo", r.p("DataFolderNo"));
            if (f == null || f.get("FolderType").equals("3") && !f.get("BlNo").equals(r.empNo())) return "0";
            delete("CommonFolder", "EmpNo", r.empNo(), "DataFolderNo", f.get("DataFolderNo"));
            if (r.p("IsCY").equals("1")) insert("CommonFolder", "EmpNo", r.empNo(), "DataFolderNo", f.get("DataFolderNo"));
            return "1";
        });
        // Multipart POST (field "myfile") into the caller's folder FolderNo ("" = 未分类).
        p.put("UpDataFile", r -> {
            Map<String, String> f = find("DataFolder", "DataFolderNo", r.p("FolderNo"));
            if (r.p("DataFileName").isEmpty() || !r.p("FolderNo").isEmpty() && (f == null || !f.get("BlNo").equals(r.empNo()))) return "0";
            String content = new String(ProcsMessage.upload(r), ProcsMessage.UTF8);
            insert("DataFile", "DataNo", nextNo("DataFile", "DataNo"), "DataFolderNo", r.p("FolderNo"), "EmpNo", r.empNo(),
                    "DataFileName", r.p("DataFileName"), "DataSize", "" + content.getBytes(ProcsMessage.UTF8).length, "UpLoadTime", now(), "Content", content);
            return "1";
        });
    }

    // ---- boards

    /** Creator, a manager, or a participant (the company, an employee's department or one above it, the employee). */
    static boolean sees(Map<String, String> b, String empNo) {
        if (edits(b, empNo)) return true;
        List<String> nos = nos(b.get("ParticManList"));
        String type = b.get("ParticManType");
        if (type.equals("1")) return !nos.isEmpty();
        if (type.equals("4")) return nos.contains(empNo);
        Map<String, String> e = empByNo(empNo);
        for (String d = type.equals("2") && e != null ? e.get("DeptNo") : null; d != null; ) {
            if (nos.contains(d)) return true;
            Map<String, String> dept = find("Dept", "DeptNo", d);
            d = dept == null ? null : dept.get("UpDeptNo");
        }
        return false;
    }

    static boolean edits(Map<String, String> b, String empNo) {
        return b.get("RegManNo").equals(empNo) || nos(b.get("ManageManList")).contains(empNo);
    }

    /** The names of a comma list of numbers of that participant type ("4" = employees), comma-joined. */
    static String names(String type, String list) {
        StringBuilder sb = new StringBuilder();
        for (String no : nos(list)) sb.append(sb.length() > 0 ? "," : "").append(ProcsMeeting.unitName(type, no));
        return sb.toString();
    }

    static boolean allEmps(String list) {
        for (String no : nos(list)) if (empByNo(no) == null) return false;
        return true;
    }

    static boolean boardOk(Req r) {
        return !r.p("LookBoardTitle").trim().isEmpty() && r.p("ParticManType").matches("[1-4]") && allEmps(r.p("ManageManList"));
    }

    static void setBoard(Map<String, String> b, Req r) {
        b.put("LookBoardTitle", r.p("LookBoardTitle"));
        b.put("LookBoardText", r.p("LookBoardText"));
        b.put("ParticManType", r.p("ParticManType"));
        b.put("ParticManList", r.p("ParticManList"));
        b.put("ManageManList", r.p("ManageManList"));
    }

    static boolean itemOk(Req r) {
        return !r.p("ProceedingText").trim().isEmpty() && empByNo(r.p("ChargeManNo")) != null && allEmps(r.p("CoopManList"))
                && (r.p("CourseType").isEmpty() || r.p("CourseType").matches("\\d+"));
    }

    /** The item ProceedingNo of board LookBoardNo, when the caller may change it. */
    static Map<String, String> item(Req r) {
        Map<String, String> i = find("Proceeding", "ProceedingNo", r.p("ProceedingNo"));
        Map<String, String> b = i == null || !i.get("LookBoardNo").equals(r.p("LookBoardNo")) ? null : find("LookBoard", "LookBoardNo", i.get("LookBoardNo"));
        return b != null && (edits(b, r.empNo()) || i.get("ChargeManNo").equals(r.empNo())) ? i : null;
    }

    /** Cooperators come with a numeric CourseType; without CoopManList the item has neither. */
    static void setItem(Map<String, String> i, Req r) {
        i.put("ProceedingText", r.p("ProceedingText"));
        i.put("ProceedingExp", r.p("ProceedingExp"));
        i.put("ChargeManNo", r.p("ChargeManNo"));
        i.put("CoopManList", r.p("CoopManList"));
        if (r.p("CoopManList").isEmpty()) i.put("CourseType", "");
        else if (!r.p("CourseType").isEmpty() || i.get("CourseType").isEmpty()) i.put("CourseType", r.p("CourseType").isEmpty() ? "1" : r.p("CourseType"));
    }

    // ---- notes, memos

    /** The row of the table with that key owned (EmpNo) by the caller, or null. */
    static Map<String, String> own(String table, String key, String value, Req r) {
        Map<String, String> m = find(table, key, value);
        return m != null && r.empNo().equals(m.get("EmpNo")) ? m : null;
    }

    /** Sets a 0/1 flag on the row: "1", or "0" for no row or another value. */
    static String flag(Map<String, String> m, String field, String value) {
        if (m == null || !value.matches("[01]")) return "0";
        m.put(field, value);
        return "1";
    }

    /** The caller's note classes and the shared ones (999999 未分类 last). */
    static List<Map<String, String>> classes(String empNo) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (Map<String, String> c : rows("DocCls")) if (c.get("EmpNo").isEmpty() || c.get("EmpNo").equals(empNo)) out.add(c);
        out.sort((a, b) -> Long.compare(num(a.get("DocClsNo")), num(b.get("DocClsNo"))));
        return out;
    }

    static Map<String, String> cls(String no, String empNo) {
        for (Map<String, String> c : classes(empNo)) if (c.get("DocClsNo").equals(no)) return c;
        return null;
    }

    static boolean clsOk(Req r, Map<String, String> self) {
        String name = r.p("DocClsNm").trim();
        if (name.isEmpty() || !r.p("DocType").matches("[123]")) return false;
        for (Map<String, String> c : classes(r.empNo())) if (c != self && c.get("DocClsName").equals(name)) return false;
        return true;
    }

    static Map<String, String> doc(Map<String, String> d) {
        Map<String, String> o = new java.util.LinkedHashMap<String, String>(d);
        Map<String, String> c = find("DocCls", "DocClsNo", d.get("DocClsNo"));
        o.put("DocClsName", c == null ? "" : c.get("DocClsName"));
        return o;
    }

    /** A memo as the screens read it: Title absent ("null") when empty, IfAttach 1 with attachments. */
    static Map<String, String> draft(Map<String, String> d) {
        Map<String, String> o = new java.util.LinkedHashMap<String, String>(d);
        if (d.get("Title").isEmpty()) o.remove("Title");
        o.put("IfAttach", where("DraftAttach", "InfoNo", d.get("InfoNo")).isEmpty() ? "0" : "1");
        return o;
    }

    // ---- resources

    static Map<String, String> folder(Map<String, String> f, String empNo, boolean mine) {
        boolean cy = false;
        for (Map<String, String> c : where("CommonFolder", "EmpNo", empNo)) cy |= c.get("DataFolderNo").equals(f.get("DataFolderNo"));
        return row("DataFolderNo", f.get("DataFolderNo"), "DataFolderName", f.get("DataFolderName"), "ifUp", mine ? "1" : "0", "IsCY", cy ? "1" : "0");
    }

    static Map<String, String> file(Map<String, String> d) {
        return row("DataNo", d.get("DataNo"), "DataFileName", d.get("DataFileName"), "DataSize", d.get("DataSize"),
                "EmpNm", ProcsMeeting.empName(d.get("EmpNo")), "UpLoadTime", d.get("UpLoadTime"));
    }

    /** The caller's own files and the files of organisation folders. */
    static boolean seesFile(Map<String, String> d, String empNo) {
        Map<String, String> f = find("DataFolder", "DataFolderNo", d.get("DataFolderNo"));
        return d.get("EmpNo").equals(empNo) || f != null && f.get("FolderType").equals("1");
    }
}
