/*
 * Serializable holder for one notification category: a number, a name, a count kept as text, an
 * int image value, and a public reminder flag that starts as true.
 */
package com.daldedex.oa.base.entity;

import java.io.Serializable;

public class NotificationBean implements Serializable {

    private static final long serialVersionUID = 9014536496906427546L;
    private String BlKindNo;
    private String BlKindNm;
    private String Num;
    private int ImgNm;
    public boolean IfRemindInfo = true;

    public String getBlKindNo() {
        return BlKindNo;
    }

    public void setBlKindNo(String blKindNo) {
        BlKindNo = blKindNo;
    }

    public String getBlKindNm() {
        return BlKindNm;
    }

    public void setBlKindNm(String blKindNm) {
        BlKindNm = blKindNm;
    }

    public String getNum() {
        return Num;
    }

    public void setNum(String num) {
        // A literal "null" in any case becomes "0", e.g. "NULL" gives "0". A Java null argument
        // throws NullPointerException.
        Num = num.equalsIgnoreCase("null") ? "0" : num;
    }

    public int getImgNm() {
        return ImgNm;
    }

    public void setImgNm(int imgNm) {
        ImgNm = imgNm;
    }

}
