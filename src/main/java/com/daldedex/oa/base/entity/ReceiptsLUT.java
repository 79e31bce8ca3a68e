/*
 * Builds two Receipts lookup tables when constructed with a Context. table holds twenty entries
 * keyed by display name; the names come by position from the string-array resource R.array.icons,
 * so that array's order decides which name gets which number and icon. canAddTable holds eleven of
 * the same numbers keyed by number, with names written as literals. A lookup across the two maps
 * must therefore go by number. The getters return the maps themselves, so changes made by callers
 * change this object's state, and the setters replace the maps outright.
 */
package com.daldedex.oa.base.entity;

import android.content.Context;
import android.content.res.Resources;

import com.valbenor.oa.R;

import java.util.HashMap;
import java.util.Map;

public class ReceiptsLUT {

    private Map<String,Receipts> canAddTable; //可以新加的桌面项(按单据编号)
    private Map<String,Receipts> table;         //单据名称对应单据(含编号和资源ID)

    /**
     * Reads icons at indexes 0 to 19, so an array with fewer than twenty items throws
     * ArrayIndexOutOfBoundsException.
     */
    private void iniTableValue(Context ctx){
        Resources res = ctx.getResources();
        String [] icons = res.getStringArray(R.array.icons);
        table = new HashMap<String, Receipts>();

        Receipts msg = new Receipts();			//消息-1
        msg.setRecNo("9501");
        msg.setRecNm(icons[0]);
        msg.setRecIcon(R.drawable.message);
        // Keyed by the resource name, so two equal names in the array would leave only the later
        // entry.
        table.put(msg.getRecNm(), msg);

        Receipts db = new Receipts();			//待办事项-2
        db.setRecNo("6137");
        db.setRecNm(icons[1]);
        db.setRecIcon(R.drawable.backlog);
        table.put(db.getRecNm(), db);

        Receipts jr = new Receipts();			//关注事项-3
        jr.setRecNo("6127");
        jr.setRecNm(icons[2]);
        jr.setRecIcon(R.drawable.today);
        table.put(jr.getRecNm(), jr);

        Receipts rc = new Receipts();			//日程-4
        rc.setRecNo("5103");
        rc.setRecNm(icons[3]);
        rc.setRecIcon(R.drawable.schedule);
        table.put(rc.getRecNm(), rc);

        Receipts bw = new Receipts();			//备忘-5
        bw.setRecNo("9506");
        bw.setRecNm(icons[4]);
        bw.setRecIcon(R.drawable.memo);
        table.put(bw.getRecNm(), bw);

        Receipts bj =new Receipts();			//笔记-6
        bj.setRecNo("8109");
        bj.setRecNm(icons[5]);
        bj.setRecIcon(R.drawable.note);
        table.put(bj.getRecNm(), bj);

        Receipts resource = new Receipts();		//资料夹-7
        resource.setRecNo("6121");
        resource.setRecNm(icons[6]);
        resource.setRecIcon(R.drawable.resource);
        table.put(resource.getRecNm(), resource);

        Receipts txl = new Receipts();			//通讯录-8
        txl.setRecNo("7154");
        txl.setRecNm(icons[7]);
        txl.setRecIcon(R.drawable.linkman);
        table.put(txl.getRecNm(), txl);

        Receipts rw = new Receipts();			//任务-9
        rw.setRecNo("6132");
        rw.setRecNm(icons[8]);
        rw.setRecIcon(R.drawable.task);
        table.put(rw.getRecNm(), rw);

        Receipts jhzj = new Receipts();			//计划总结-10
        jhzj.setRecNo("7163");
        jhzj.setRecNm(icons[9]);
        jhzj.setRecIcon(R.drawable.work_evaluation);
        table.put(jhzj.getRecNm(), jhzj);

        Receipts ht = new Receipts();			//话题-11
        ht.setRecNo("6118");
        ht.setRecNm(icons[10]);
        ht.setRecIcon(R.drawable.topic);
        table.put(ht.getRecNm(), ht);

        Receipts hy = new Receipts();			//会议-12
        hy.setRecNo("7171");
        hy.setRecNm(icons[11]);
        hy.setRecIcon(R.drawable.meeting);
        table.put(hy.getRecNm(), hy);

        Receipts infomation = new Receipts();	//资讯-13
        infomation.setRecNo("QYZX");
        infomation.setRecNm(icons[12]);
        infomation.setRecIcon(R.drawable.infomation);
        table.put(infomation.getRecNm(), infomation);

        Receipts webdoc = new Receipts();		//网络文档-14
        webdoc.setRecNo("6134");
        webdoc.setRecNm(icons[13]);
        webdoc.setRecIcon(R.drawable.web);
        table.put(webdoc.getRecNm(), webdoc);

        Receipts xx = new Receipts();			//信箱-15
        xx.setRecNo("9008");
        xx.setRecNm(icons[14]);
        xx.setRecIcon(R.drawable.mailbox);
        table.put(xx.getRecNm(), xx);

        Receipts tr = new Receipts();			//同人-16
        tr.setRecNo("7161");
        tr.setRecNm(icons[15]);
        tr.setRecIcon(R.drawable.others);
        table.put(tr.getRecNm(), tr);

        Receipts bm = new Receipts();			//部门-17
        bm.setRecNo("7168");
        bm.setRecNm(icons[16]);
        bm.setRecIcon(R.drawable.section);
        table.put(bm.getRecNm(), bm);

        Receipts zz = new Receipts();			//组织-18
        zz.setRecNo("7166");
        zz.setRecNm(icons[17]);
        zz.setRecIcon(R.drawable.org);
        table.put(zz.getRecNm(), zz);

        Receipts sp = new Receipts();			//审批-19
        sp.setRecNo("1560");
        sp.setRecNm(icons[18]);
        sp.setRecIcon(R.drawable.ratify);
        table.put(sp.getRecNm(), sp);

        Receipts crm = new Receipts();			//CRM-20
        crm.setRecNo("5160");
        crm.setRecNm(icons[19]);
        crm.setRecIcon(R.drawable.crm);
        table.put(crm.getRecNm(), crm);
    }

    /**
     * Needs no Context, and neither builder reads the other's map, so their order in the
     * constructor does not matter.
     */
    private void iniCanAddTableVale(){
        canAddTable = new HashMap<String, Receipts>();

        Receipts msg = new Receipts();			//消息
        msg.setRecNo("9501");
        msg.setRecNm("消息");
        msg.setRecIcon(R.drawable.message);
        // Keyed by number, unlike table, which is keyed by name.
        canAddTable.put(msg.getRecNo(), msg);

        Receipts db = new Receipts();			//待办事项
        db.setRecNo("6137");
        db.setRecNm("待办事项");
        db.setRecIcon(R.drawable.backlog);
        canAddTable.put(db.getRecNo(), db);

        Receipts rc = new Receipts();			//日程
        rc.setRecNo("5103");
        rc.setRecNm("日程");
        rc.setRecIcon(R.drawable.schedule);
        canAddTable.put(rc.getRecNo(), rc);

        Receipts bw = new Receipts();			//备忘
        bw.setRecNo("9506");
        bw.setRecNm("备忘");
        bw.setRecIcon(R.drawable.memo);
        canAddTable.put(bw.getRecNo(), bw);

        Receipts txl = new Receipts();			//通讯录
        txl.setRecNo("7154");
        txl.setRecNm("通讯录");
        txl.setRecIcon(R.drawable.linkman);
        canAddTable.put(txl.getRecNo(), txl);

        Receipts jr = new Receipts();			//关注事项
        jr.setRecNo("6127");
        jr.setRecNm("关注事项");
        jr.setRecIcon(R.drawable.today);
        canAddTable.put(jr.getRecNo(), jr);

        Receipts bj =new Receipts();			//笔记
        bj.setRecNo("8109");
        bj.setRecNm("笔记");
        bj.setRecIcon(R.drawable.note);
        canAddTable.put(bj.getRecNo(), bj);

        // This literal name is set apart from icons[13], which names the same number 6134 in
        // table, so the two names can differ.
        Receipts webdoc = new Receipts();		//网络文摘
        webdoc.setRecNo("6134");
        webdoc.setRecNm("网络文摘");
        webdoc.setRecIcon(R.drawable.web);
        canAddTable.put(webdoc.getRecNo(), webdoc);

        Receipts jhzj = new Receipts();			//计划总结
        jhzj.setRecNo("7163");
        jhzj.setRecNm("计划总结");
        jhzj.setRecIcon(R.drawable.work_evaluation);
        canAddTable.put(jhzj.getRecNo(), jhzj);

        Receipts resource = new Receipts();		//资料夹
        resource.setRecNo("6121");
        resource.setRecNm("资料夹");
        resource.setRecIcon(R.drawable.resource);
        canAddTable.put(resource.getRecNo(), resource);

        Receipts xx = new Receipts();			//信箱
        xx.setRecNo("9008");
        xx.setRecNm("信箱");
        xx.setRecIcon(R.drawable.mailbox);
        canAddTable.put(xx.getRecNo(), xx);
    }

    public ReceiptsLUT(Context ctx){
        iniTableValue(ctx);
        iniCanAddTableVale();
    }

    public Map<String, Receipts> getCanAddTable() {
        // Returns the live map, not a copy.
        return canAddTable;
    }

    public void setCanAddTable(Map<String, Receipts> canAddTable) {
        this.canAddTable = canAddTable;
    }

    public Map<String, Receipts> getTable() {
        // Returns the live map, so edits by callers are seen by every other holder of this object.
        return table;
    }

    public void setTable(Map<String, Receipts> table) {
        this.table = table;
    }
}
