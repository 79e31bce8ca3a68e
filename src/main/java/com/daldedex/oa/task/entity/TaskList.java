/*
 * Plain holder pairing a category name with its tasks. The list is stored as passed and stays null
 * until set.
 */
package com.daldedex.oa.task.entity;

import java.util.List;

/**
 * 按分类分组的任务：分类名称及该分类的任务列表。
 */
public class TaskList {

	private String taskSort;
	private List<Task> taskList;

	public String getTaskSort() {
		return taskSort;
	}

	public void setTaskSort(String taskSort) {
		this.taskSort = taskSort;
	}

	public List<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}
}
