/*
 * Holds one backlog item as plain strings that start out empty. Its setters turn the literal text
 * null into an empty string, so screens only need to test for emptiness. Being Serializable lets
 * an item travel as an Intent extra, as the list screen does when it opens the editor.
 */
package com.daldedex.oa.backlog.entity;

import java.io.Serializable;

public class Backlog implements Serializable{
    
    /**
     * Getters return null only if setBacklogNo is given null, since every other setter calls a
     * method on its argument and would throw first.
     */
    private String backlogNo = "";
    private String title = "";
    private String backlogText = "";
    private String RegManNm = "";
    private String RegManNo = "";
    private String orderMan = "";
    private String orderManNo = "";
    private String compTime = "";
    private String startTime = "";
    private String regTime = "";
    private String ifComp = "";
    /**
     * The list loader sets this to true for items loaded under type 2; otherwise it stays false.
     */
    public boolean ifCurr = false;
    
    public String getBacklogNo() {
        return backlogNo;
    }
    public void setBacklogNo(String backlogNo) {
        this.backlogNo = backlogNo;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        // This check and the one in setBacklogText ignore case, so NULL or Null also become empty.
        // A real null argument throws NullPointerException from the call made on it.
        if (title.equalsIgnoreCase("null"))
            this.title = "";
        else
            this.title = title;
    }
    public String getBacklogText() {
        return backlogText;
    }
    public void setBacklogText(String backlogText) {
        if (backlogText.equalsIgnoreCase("null"))
            this.backlogText = "";
        else
            this.backlogText = backlogText;
    }
    public String getRegManNm() {
        return RegManNm;
    }
    public void setRegManNm(String regManNm) {
        // From this setter on the match is exact, so only lowercase null is cleared and NULL is
        // kept as text.
        if (regManNm.equals("null"))
            RegManNm = "";
        else
            RegManNm = regManNm;
    }
    public String getRegManNo() {
        return RegManNo;
    }
    public void setRegManNo(String regManNo) {
        if (regManNo.equals("null"))
            RegManNo = "";
        else
            RegManNo = regManNo;
    }
    public String getOrderMan() {
        return orderMan;
    }
    public void setOrderMan(String orderMan) {
        if (orderMan.equals("null"))
            this.orderMan = "";
        else
            this.orderMan = orderMan;
    }
    public String getStartTime() {
        return startTime;
    }
    public void setStartTime(String startTime) {
        if (startTime.equals("null"))
            this.startTime = "";
        else
            this.startTime = startTime;
    }
    public String getCompTime() {
        return compTime;
    }
    public void setCompTime(String compTime) {
        if (compTime.equals("null"))
            this.compTime = "";
        else
            this.compTime = compTime;
    }
    public String getRegTime() {
        return regTime;
    }
    public void setRegTime(String regTime) {
        if (regTime.equals("null"))
            this.regTime = "";
        else
            this.regTime = regTime;
    }
    public String getIfComp() {
        return ifComp;
    }
    public void setIfComp(String ifComp) {
        if (ifComp.equals("null"))
            this.ifComp = "";
        else
            this.ifComp = ifComp;
    }
    public String getOrderManNo() {
        return orderManNo;
    }
    public void setOrderManNo(String orderManNo) {
        if (orderManNo.equals("null"))
            this.orderManNo = "";
        else
            this.orderManNo = orderManNo;
    }

}
