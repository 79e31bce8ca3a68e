/*
 * Holds session data for the admin screens: enterprise and admin codes, the company and employee
 * maps, user numbers, the signed-in user and a counter for the next mnemonic code. One copy lives
 * on the InfoApplication object. getInstance creates it on the first call and returns the same
 * object after that, and the private constructor makes that the only way to get one. Getters hand
 * back the live collections, so callers that change them change the shared state.
 */
package com.daldedex.oa.config.entity;

import android.app.Activity;

import com.daldedex.oa.message.InfoApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 实体:用来缓存用户一些信息数据
 */
public class IniConfig implements Serializable {
	
	private static final long serialVersionUID = 2452151750215653212L;
	private String enterpriseCode;
	private String adminCode;
	// 助记码整数，用于记录add的助记码
	private int zjmPosition = 1;
	/** 当前用户的企业列表 */
	private Map<String, Company> companyList = new HashMap<String, Company>();
	/** 当前企业的员工列表 */
	private Map<String, Employee> emploryees = new HashMap<String, Employee>();
	/** 当前用户的号码列表 */
	private List<String> usersCodes = new ArrayList<String>();
	/** 当前用户的用户名密码 */
	private Self self = new Self();
	
	/**
	 * The activity is used only to reach its Application, so every caller of getInstance gets the
	 * same stored object.
	 */
	public static IniConfig getInstance(Activity context) {
		InfoApplication ia = (InfoApplication) context.getApplication();
		if (ia.iConfig == null) {
			ia.iConfig = new IniConfig();
		}
		return ia.iConfig;
	}
	
	private IniConfig() {
		super();
	}
	
	public String getEnterpriseCode() {
		return enterpriseCode;
	}
	public void setEnterpriseCode(String enterpriseCode) {
		this.enterpriseCode = enterpriseCode;
	}
	public String getAdminCode() {
		return adminCode;
	}
	public void setAdminCode(String adminCode) {
		this.adminCode = adminCode;
	}
	public Map<String, Company> getCompanyList() {
		return companyList;
	}
	public void setCompanyList(Map<String, Company> companyList) {
		this.companyList = companyList;
	}
	public Self getSelf() {
		return self;
	}
	public void setSelf(Self self) {
		this.self = self;
	}
	public Map<String, Employee> getEmploryees() {
		return emploryees;
	}
	public void setEmploryees(Map<String, Employee> emploryees) {
		this.emploryees = emploryees;
	}
	public int getZjmPosition() {
		return zjmPosition;
	}
	public void setZjmPosition(int zjmPosition) {
		this.zjmPosition = zjmPosition;
	}
	public List<String> getUsersCodes() {
		return usersCodes;
	}
	public void setUsersCodes(List<String> usersCodes) {
		this.usersCodes = usersCodes;
	}
}
