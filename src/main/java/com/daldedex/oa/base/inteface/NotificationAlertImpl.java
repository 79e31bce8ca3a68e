/*
 * Implementers provide both methods, one for each outcome of the alert check.
 */
package com.daldedex.oa.base.inteface;

/**
 * 提醒对话框关闭时的回调：告诉调用方是否还有未处理的提醒。
 */
public interface NotificationAlertImpl {

	void hasNotification();

	void dontHasNotification();
}
