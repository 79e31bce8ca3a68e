/*
 * Serializable value holder for one contact as the contact screens use it: identity, photo,
 * company and department names, a self-description, an account code, two online-state strings and
 * a list of extra contact ways. Because it is Serializable, a whole instance, or an ArrayList of
 * them, can travel inside an Intent extra between activities. Every field starts null and changes
 * only through its setter, with no checks on the way in or out.
 */
package com.daldedex.oa.linkman.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/***
 *
 * 联系人实体类
 *
 *
 */
public class LinkMan implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances written under the old value fail to
     * read back.
     */
    private static final long serialVersionUID = 1L;

    private String EmpNo = null;//员工编号

    private String EmpNm = null;//员工姓名

    private String EmpPhoto = null;//员工头像

    private String ComNm = null;//所属商号名称

    private String DeptNm = null;//所属部门名称

    private String SelfDescr = null;//自我描述

    private String EmpCode = null;//员工帐号

    private String PCOnline;//PC端在线状态

    private String PhoneOnline;//Phone端在线状态

    public String getEmpNo() {
        return EmpNo;
    }


    public void setEmpNo(String empNo) {
        EmpNo = empNo;
    }


    public String getEmpNm() {
        return EmpNm;
    }


    public void setEmpNm(String empNm) {
        EmpNm = empNm;
    }


    public String getEmpPhoto() {
        return EmpPhoto;
    }


    public void setEmpPhoto(String empPhoto) {
        EmpPhoto = empPhoto;
    }


    public String getComNm() {
        return ComNm;
    }


    public void setComNm(String comNm) {
        ComNm = comNm;
    }


    public String getDeptNm() {
        return DeptNm;
    }


    public void setDeptNm(String deptNm) {
        DeptNm = deptNm;
    }


    public String getSelfDescr() {
        return SelfDescr;
    }


    public void setSelfDescr(String selfDescr) {
        SelfDescr = selfDescr;
    }


    public List<Map<String, String>> getContactWay() {
        return contactWay;
    }


    public void setContactWay(List<Map<String, String>> contactWay) {
        this.contactWay = contactWay;
    }

    public String getEmpCode() {
        return EmpCode;
    }

    public void setEmpCode(String empCode) {
        EmpCode = empCode;
    }

    public String getPCOnline() {
        return PCOnline;
    }


    public void setPCOnline(String state) {
        PCOnline = state;
    }

    public String getPhoneOnline() {
        return PhoneOnline;
    }

    public void setPhoneOnline(String state) {
        PhoneOnline = state;
    }

    /**
     * Each map holds one contact way under the keys "key" (its display label) and "value" (the
     * field's text), as LinkmanDetailActivity builds them; stays null until set.
     */
    private List<Map<String, String>> contactWay = null;//联系方式列表

}
