package com.daldedex.oa.message.ui;

/**
 * 消息首页：主界面的"消息"、快捷菜单和新消息提醒（extra FormNotification=true）打开的界面。
 * 就是消息中心 InfoMainActivity（收到/发出/全部的消息列表、发消息、菜单），
 * 默认显示"收到"的消息，从提醒进来时也正是要看的内容，所以 FormNotification 不需另作处理。
 */
public class MessageMainActivity extends InfoMainActivity {
}
