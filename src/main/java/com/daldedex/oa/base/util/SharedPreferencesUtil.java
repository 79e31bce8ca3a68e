package com.daldedex.oa.base.util;

/**
 * 偏好设置工具。目前只在城市选择界面声明为字段，没有成员被调用。
 */
public class SharedPreferencesUtil {
}
