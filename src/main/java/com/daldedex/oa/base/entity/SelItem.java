/*
 * Serializable holder for one selectable item's number, name and code. Values are set and read
 * through lower-case-prefixed accessors without any checks.
 */
package com.daldedex.oa.base.entity;

import java.io.Serializable;

public class SelItem implements Serializable{

    private String selNo; //编号
    private String selName; //名称
    private String selCode; //代码

    public void setselNo(String no) {
        this.selNo = no;
    }

    public void setselName(String name) {
        this.selName = name;
    }

    public void setselCode(String code) {
        this.selCode = code;
    }

    public String getselNo() {
        return selNo;
    }

    public String getselName() {
        return selName;
    }

    public String getselCode() {
        return selCode;
    }

}
