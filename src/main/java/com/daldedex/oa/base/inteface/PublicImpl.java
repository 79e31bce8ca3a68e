/*
 * Single callback with no arguments; implementers read any state they need themselves.
 */
package com.daldedex.oa.base.inteface;

/**
 * 通用回调：对话框确认、列表合计刷新等场合由调用方实现。
 */
public interface PublicImpl {

	void publicMethod();
}
