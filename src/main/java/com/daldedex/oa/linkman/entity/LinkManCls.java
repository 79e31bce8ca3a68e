/*
 * Plain holder for a contact category: a number and a display name, set together through the
 * two-argument constructor or one at a time after the empty one.
 */
package com.daldedex.oa.linkman.entity;

/***
 * 联系人分类
 */
public class LinkManCls {

    private String No;

    private String ClsName;

    public LinkManCls() {

    }

    public LinkManCls(String no, String clsName) {
        No = no;
        ClsName = clsName;
    }

    public String getNo() {
        return No;
    }

    public void setNo(String no) {
        No = no;
    }

    public String getClsName() {
        return ClsName;
    }

    public void setClsName(String clsName) {
        ClsName = clsName;
    }
}
