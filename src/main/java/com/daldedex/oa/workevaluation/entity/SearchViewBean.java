/*
 * Keeps two static, process-wide lists of User, for selected users and departments.
 */
package com.daldedex.oa.workevaluation.entity;

import com.daldedex.oa.base.entity.User;

import java.util.List;

public class SearchViewBean {

	/**
	 * 选中的用户
	 */
	public static List<User> users;
	/**
	 *  选中的部门
	 */
	public static List<User> depts;
}
