/*
 * Serializable value object for one document type: its number, its name and a drawable resource
 * ID. Its fields are filled through setters, and ReceiptsLUT uses it for the entries of its maps.
 */
package com.daldedex.oa.base.entity;

import java.io.Serializable;

public class Receipts implements Serializable {

    private static final long serialVersionUID = 3834240188497513862L;
    private String recNo; //单据编号
    private String recNm; //单据名称
    private int recIcon;  //图标ID

    public String getRecNo() {
        return recNo;
    }

    public void setRecNo(String recNo) {
        this.recNo = recNo;
    }

    public String getRecNm() {
        return recNm;
    }

    public void setRecNm(String recNm) {
        this.recNm = recNm;
    }

    public int getRecIcon() {
        return recIcon;
    }

    public void setRecIcon(int recIcon) {
        this.recIcon = recIcon;
    }

}
