package com.valbenor.oa;

/**
 * OA系統的资源文件，名字为R。类中的资源是对资源文件的索引。
 *
 */
public final class R {
	public static final class layout {
		public static final int ini_item_to_checkbox=0x7f0300a8;
		//修改口令
		public static final int ini_password_update=0x7f0300a9;
		//个人信息
		public static final int ini_self_information=0x7f0300aa;
		//发布站点
		public static final int ini_sendsite=0x7f0300ab;
		//发布站点详情
		public static final int ini_sendsite_detail=0x7f0300ac;
		//发布站点列表项
		public static final int ini_sendsite_list_item=0x7f0300ad;
		public static final int lgl_main=0x7f0300ae;
		//常用人员选择主界面
		public static final int linkman_common_use_man=0x7f0300af;
		//常用人员列表项
		public static final int linkman_cu_list_item=0x7f0300b0;
		//查询常用人员综合搜索
		public static final int linkman_cu_searchemp=0x7f0300b1;
		//选中的综合组织列表里面的列表，删除
		public static final int linkman_cu_selmenu_pw=0x7f0300b2;
		//未选中的综合组织列表里面的列表，添加
		public static final int linkman_cu_setmenu_pw=0x7f0300b3;
		//未选中的综合组织列表hide
		public static final int linkman_cu_unsel_list=0x7f0300b4;
		//通讯录联系人详情页
		public static final int linkman_detail=0x7f0300b5;
		//综合搜索列表项
		public static final int linkman_emp_op_list_item=0x7f0300b6;
		//综合搜索 主界面
		public static final int linkman_emp_operate=0x7f0300b7;
		//通讯录分组列表项
		public static final int linkman_group_list_item=0x7f0300b8;
		//通讯录主界面
		public static final int linkman_main=0x7f0300b9;
		public static final int linkman_other_link_list_item=0x7f0300ba;
		//查询联系人菜单
		public static final int linkman_search_pw=0x7f0300bb;
		//本地文件界面
		public static final int local_file_activity=0x7f0300bc;
		//本地文件列表项
		public static final int local_file_list_item=0x7f0300bd;
		//本地文件的操作菜单
		public static final int localfile_operate_pw=0x7f0300be;
		//登录界面
		public static final int login=0x7f0300bf;
		//邮件详情界面
		public static final int mail_detail=0x7f0300c0;
		public static final int mail_detail_vp_context=0x7f0300c1;
		//会议编辑界面
		public static final int meeting_add_activity=0x7f0300c2;
		//会议参会人
		public static final int meeting_attendees=0x7f0300c3;
		//会议参会单选选项
		public static final int meeting_attendees_item=0x7f0300c4;
		//会议更新内容
		public static final int meeting_change_content=0x7f0300c5;
		//更新会议参会人
		public static final int meeting_change_particman=0x7f0300c6;
		//会议细节显示界面
		public static final int meeting_detail=0x7f0300c7;
		//会议详细的主界面
		public static final int meeting_detail_main=0x7f0300c8;
		//会议详情的更多菜单
		public static final int meeting_detail_pw=0x7f0300c9;
		//会议首页界面布局
		public static final int meeting_home=0x7f0300ca;
		public static final int meeting_item=0x7f0300cb;
		public static final int meeting_item_item=0x7f0300cc;
		//主	界面布局
		public static final int meeting_main=0x7f0300cd;
		//历史会议item项
		public static final int meeting_main_his_item=0x7f0300ce;
		//对应历史会议列表子项
		public static final int meeting_main_his_list_child_item=0x7f0300cf;
		//主界面展开项目
		public static final int meeting_main_item=0x7f0300d0;
		//会议首页对应列表内容内容
		public static final int meeting_main_item_con=0x7f0300d1;
		//会议首页对应列表内容所属天
		public static final int meeting_main_item_day=0x7f0300d2;
		//顶部条目
		public static final int meeting_main_mitem=0x7f0300d3;
		//主界面右上角更多显示
		public static final int meeting_main_pw=0x7f0300d4;
		public static final int meeting_main_tba_item=0x7f0300d5;
		//主界面最新会议界面布局
		public static final int meeting_main_vp_context=0x7f0300d6;
		//会议纪要的显示界面
		public static final int meeting_minutes=0x7f0300d7;
		//会议纪要的编辑界面
		public static final int meeting_record_activity=0x7f0300d8;
		//会议综合查询组织树界面
		public static final int meeting_search=0x7f0300d9;
		//会议综合查询组织树界面菜单
		public static final int meeting_search_pw=0x7f0300da;
		//解读版块显示界面
		public static final int meeting_speak=0x7f0300db;
		//添加解读版块界面
		public static final int meeting_speak_add=0x7f0300dc;
		public static final int meeting_speak_list_item=0x7f0300dd;
		//显示会议纪要
		public static final int meeting_summary=0x7f0300de;
		//会议编辑中添加议题界面
		public static final int meeting_topic_speak=0x7f0300df;
		//备忘录详情界面
		public static final int memo_detail=0x7f0300e0;
		public static final int memo_detail_vp_context=0x7f0300e1;
		//备忘录首界面
		public static final int memo_main=0x7f0300e2;
		//备忘录会议提醒播放
		public static final int memo_main_alert=0x7f0300e3;
		//备忘录首界面对应的列表项
		public static final int memo_main_item=0x7f0300e4;
		//备忘录修改
		public static final int memo_modify=0x7f0300e5;
		//备忘录操作
		public static final int memo_operate=0x7f0300e6;
		//备忘录详细提醒接口
		public static final int memo_operation_alert=0x7f0300e7;
		public static final int message_accessory_list=0x7f0300e8;
		public static final int message_adjunct_item=0x7f0300e9;
		public static final int message_adjunct_up_item=0x7f0300ea;
		//发送短信按分类显示
		public static final int message_cls_list=0x7f0300eb;
		public static final int message_context_menu=0x7f0300ec;
		//上下文菜单
		public static final int message_context_menu_item=0x7f0300ed;
		public static final int message_file_chooser_show=0x7f0300ee;
		public static final int message_important_list=0x7f0300ef;
		//消息主内容
		public static final int message_main=0x7f0300f0;
		public static final int message_more_list=0x7f0300f1;
		//底部菜单对应的列表
		public static final int message_navigation_item=0x7f0300f2;
		//其他选择菜单pupwindows
		public static final int message_navigation_otherpw=0x7f0300f3;
		//列表查询条件
		public static final int message_query_condition=0x7f0300f4;
		//列表查询内容
		public static final int message_query_list=0x7f0300f5;
		//系统通知
		public static final int message_system_list=0x7f0300f6;
		//消息发送收取文件的列表项
		public static final int message_update_file_item=0x7f0300f7;
		//消息发送收取文件列表
		public static final int message_update_file_list=0x7f0300f8;
		//消息底部菜单栏
		public static final int messge_navigation_pw=0x7f0300f9;
		//改变背景
		public static final int msg_change_background_pw=0x7f0300fa;
		public static final int msg_main_msg_pw=0x7f0300fb;
		//主界面的操作
		public static final int msg_main_pw=0x7f0300fc;
		//选择收件人列表
		public static final int msg_sel_send_man_pw=0x7f0300fd;
		//网络设置界面
		public static final int network_dialog=0x7f0300fe;
		//新闻详细显示界面
		public static final int news_detail=0x7f0300ff;
		//新闻首界面
		public static final int news_main=0x7f030100;
		public static final int news_main_item=0x7f030101;
		public static final int news_main_view=0x7f030102;
		public static final int note_add=0x7f030103;
		public static final int note_add_type=0x7f030104;
		//笔记类型提醒
		public static final int note_cls_alert=0x7f030105;
		//浏览笔记详细信息中整个内容编辑框
		public static final int note_content_view=0x7f030106;
		//笔记内容显示
		public static final int note_detail=0x7f030107;
		//浏览笔记列表查看详细内容
		public static final int note_detail_view=0x7f030108;
		//笔记列表项
		public static final int note_list_item=0x7f030109;
		//笔记主界面
		public static final int note_main=0x7f03010a;
		//设置主菜单
		public static final int note_menu=0x7f03010b;
		//笔记系统设置
		public static final int note_setting=0x7f03010c;
		//笔记类型样式
		public static final int note_type_list=0x7f03010d;
		//笔记类型列表项
		public static final int note_type_list_item=0x7f03010e;
		//笔记类型管理
		public static final int note_type_manage=0x7f03010f;
		//笔记类型菜单
		public static final int note_type_pw_list_item=0x7f030110;
		public static final int note_type_select_list=0x7f030111;
		public static final int notification_alert_item=0x7f030112;
		//系统消息列表界面布局
		public static final int notification_dialog=0x7f030113;
		//系统消息列表界面列表
		public static final int notification_item=0x7f030114;
		public static final int notification_view=0x7f030115;
		public static final int oa_main=0x7f030116;
		public static final int oa_main_change_bg=0x7f030117;
		public static final int oa_main_comm_content=0x7f030118;
		public static final int oa_main_coop_content=0x7f030119;
		public static final int oa_main_erp_content=0x7f03011a;
		public static final int oa_main_focus_content=0x7f03011b;
		//头部显示图标内容
		public static final int oa_main_icon_content=0x7f03011c;
		//显示图标
		public static final int oa_main_icon_content2=0x7f03011d;
		public static final int oa_main_icons_items=0x7f03011e;
		public static final int oa_main_infomation_content=0x7f03011f;
		public static final int oa_main_menu_content=0x7f030120;
		//标题显示首页跟更多的弹出菜单
		public static final int oa_main_menu_home_pw=0x7f030121;
		public static final int oa_main_menu_pw=0x7f030122;
		public static final int oa_main_menu_zone_pw=0x7f030123;
		public static final int oa_main_notify_content=0x7f030124;
		public static final int oa_main_object_content=0x7f030125;
		public static final int oa_main_operation_pw=0x7f030126;
		public static final int oa_main_page_menu_pw=0x7f030127;
		public static final int oa_main_remind_content=0x7f030128;
		//新的提醒内容项的布局
		public static final int oa_main_remind_item=0x7f030129;
		public static final int oa_main_remind_title_item=0x7f03012a;
		public static final int oa_main_share_pw=0x7f03012b;
		public static final int oa_main_test_show_view=0x7f03012c;
		public static final int oa_main_work_content=0x7f03012d;
		public static final int oa_main_zone_content=0x7f03012e;
		public static final int oa_web_page=0x7f03012f;
		public static final int oa_welcome_use_hint=0x7f030130;
		public static final int obj_add_sel_dialog=0x7f030131;
		public static final int obj_add_sel_item=0x7f030132;
		public static final int org_list=0x7f030133;
		public static final int org_list_item=0x7f030134;
		public static final int org_list_operate_pw=0x7f030135;
		public static final int org_main_activity=0x7f030136;
		public static final int other_main_activity=0x7f030137;
		public static final int proposer_list=0x7f030138;
		public static final int proposer_list_item=0x7f030139;
		public static final int pull_to_refresh=0x7f03013a;
		public static final int pull_to_refresh_header=0x7f03013b;
		public static final int ratify_agree_progress=0x7f03013c;
		public static final int ratify_check_pwd_dialog=0x7f03013d;
		public static final int ratify_detail_pop_layout=0x7f03013e;
		public static final int ratify_details=0x7f03013f;
		public static final int ratify_details_fragment=0x7f030140;
		public static final int ratify_details_fragment2=0x7f030141;
		public static final int ratify_details_fragment_item=0x7f030142;
		public static final int ratify_details_fragment_item_detail=0x7f030143;
		public static final int ratify_details_fragment_item_detail2=0x7f030144;
		public static final int ratify_details_main=0x7f030145;
		public static final int ratify_disagree_dialog=0x7f030146;
		public static final int ratify_list=0x7f030147;
		public static final int ratify_list_item=0x7f030148;
		public static final int ratify_list_operate_pw=0x7f030149;
		public static final int ratify_list_search_sort_pw=0x7f03014a;
		public static final int ratify_list_sort_adapter=0x7f03014b;
		public static final int ratify_main=0x7f03014c;
		public static final int ratify_main_item=0x7f03014d;
		public static final int ratify_main_operate_pw=0x7f03014e;
		public static final int register_after_view=0x7f03014f;
		public static final int register_before_isimpl=0x7f030150;
		public static final int register_enterprise=0x7f030151;
		public static final int register_hint=0x7f030152;
		public static final int register_isimpl=0x7f030153;
		public static final int register_success=0x7f030154;
		public static final int register_view=0x7f030155;
		public static final int resource_add_file=0x7f030156;
		public static final int resource_file_list=0x7f030157;
		public static final int resource_file_list_item=0x7f030158;
		public static final int resource_folder_for_others=0x7f030159;
		public static final int resource_folder_list=0x7f03015a;
		public static final int resource_folder_list_item=0x7f03015b;
		public static final int resource_folder_operate_pw=0x7f03015c;
		public static final int review_pool_details=0x7f03015d;
		public static final int review_pool_list=0x7f03015e;
		public static final int review_pool_list_item=0x7f03015f;
		public static final int review_pool_pw=0x7f030160;
		public static final int sc_title_week_item=0x7f030161;
		public static final int schedule_add=0x7f030162;
		public static final int schedule_add_pw=0x7f030163;
		public static final int schedule_add_set_pw=0x7f030164;
		public static final int schedule_detail_edit=0x7f030165;
		public static final int schedule_edit=0x7f030166;
		public static final int schedule_edit_set_pw=0x7f030167;
		public static final int schedule_list_item=0x7f030168;
		public static final int schedule_list_week_item=0x7f030169;
		public static final int schedule_look_plan_summery=0x7f03016a;
		public static final int schedule_look_pw=0x7f03016b;
		public static final int schedule_main=0x7f03016c;
		public static final int schedule_main_activity=0x7f03016d;
		public static final int schedule_modify=0x7f03016e;
		public static final int schedule_month=0x7f03016f;
		public static final int schedule_null=0x7f030170;
		public static final int schedule_other_item=0x7f030171;
		public static final int schedule_other_list=0x7f030172;
		public static final int schedule_other_list_child_item=0x7f030173;
		public static final int schedule_other_list_child_item1=0x7f030174;
		public static final int schedule_set_finish=0x7f030175;
		public static final int schedule_today=0x7f030176;
		public static final int schedule_view=0x7f030177;
		public static final int schedule_view_pw=0x7f030178;
		public static final int schedule_view_rel=0x7f030179;
		public static final int schedule_week=0x7f03017a;
		public static final int schedule_week_context_list=0x7f03017b;
		public static final int section_main_activity=0x7f03017c;
		public static final int select_city_activity=0x7f03017d;
		public static final int select_city_item=0x7f03017e;
		public static final int select_city_tag_item=0x7f03017f;
		public static final int select_dialog=0x7f030180;
		public static final int select_dialog_main_item=0x7f030181;
		public static final int select_dialog_more_pw=0x7f030182;
		public static final int select_dialog_pv_content=0x7f030183;
		public static final int select_dialog_pw_item=0x7f030184;
		public static final int select_patipate_man_dialog=0x7f030185;
		public static final int set_remind_datetime=0x7f030186;
		public static final int set_remind_dialog=0x7f030187;
		public static final int set_remind_none=0x7f030188;
		public static final int share_alert_item=0x7f030189;
		public static final int share_dialog=0x7f03018a;
		public static final int slide_menu_item=0x7f03018b;
		public static final int sms_look_ready_list_adapter=0x7f03018c;
		public static final int sms_look_ready_send=0x7f03018d;
		public static final int sms_main=0x7f03018e;
		public static final int sms_main_menu_pw=0x7f03018f;
		public static final int sms_station_pw=0x7f030190;
		public static final int spinner_item=0x7f030191;
		public static final int task_detail=0x7f030192;
		public static final int task_detail_pw=0x7f030193;
		public static final int task_list_activity=0x7f030194;
		public static final int task_list_child_item=0x7f030195;
		public static final int task_list_item=0x7f030196;
		public static final int task_main_activity=0x7f030197;
		public static final int task_regit_child_item=0x7f030198;
		public static final int task_regit_detail_activity=0x7f030199;
		public static final int task_regit_list_header=0x7f03019a;
		public static final int task_resolve=0x7f03019b;
		public static final int task_undertake_detail=0x7f03019c;
		public static final int temp_date=0x7f03019d;
		public static final int topic_add_activity=0x7f03019e;
		public static final int topic_detail=0x7f03019f;
		public static final int topic_detail_list_item=0x7f0301a0;
		public static final int topic_list_item=0x7f0301a1;
		public static final int topic_main=0x7f0301a2;
		public static final int topic_main_operate_pw=0x7f0301a3;
		public static final int topic_message_detail=0x7f0301a4;
		public static final int topic_msg_operate_pw=0x7f0301a5;
		public static final int topic_participate_man_activity=0x7f0301a6;
		public static final int topic_paticipate_item=0x7f0301a7;
		public static final int topic_reply=0x7f0301a8;
		public static final int topic_send_msg_pw=0x7f0301a9;
		public static final int unsent_msg_dialog=0x7f0301aa;
		public static final int unsent_msg_list_item=0x7f0301ab;
		public static final int unsent_msg_list_view=0x7f0301ac;
		public static final int update_dialog=0x7f0301ad;
		public static final int use_hint=0x7f0301ae;
		public static final int user_record_pw=0x7f0301af;
		public static final int we_choose_man_menu=0x7f0301b0;
		public static final int we_search_pw=0x7f0301b1;
		public static final int we_title_week_item=0x7f0301b2;
		public static final int web_detail=0x7f0301b3;
		public static final int web_edit_set_pw=0x7f0301b4;
		public static final int web_main=0x7f0301b5;
		public static final int web_main_list_item=0x7f0301b6;
		public static final int web_main_menu=0x7f0301b7;
		public static final int web_main_sel_pw=0x7f0301b8;
		public static final int web_main_view=0x7f0301b9;
		public static final int welcom_netsetting_local=0x7f0301ba;
		public static final int welcom_netsetting_saas=0x7f0301bb;
		public static final int welcome=0x7f0301bc;
		public static final int welcome_main=0x7f0301bd;
		public static final int welcome_module_introduce=0x7f0301be;
		public static final int welcome_module_introduce_viewpager=0x7f0301bf;
		public static final int welcome_network_selpw=0x7f0301c0;
		public static final int welcome_network_setting=0x7f0301c1;
		public static final int welcome_network_setting_cloud=0x7f0301c2;
		public static final int welcome_network_setting_local=0x7f0301c3;
		public static final int work_add=0x7f0301c4;
		public static final int work_add_setting=0x7f0301c5;
		public static final int work_all_activity=0x7f0301c6;
		public static final int work_alljob_item=0x7f0301c7;
		public static final int work_detail_pw=0x7f0301c8;
		public static final int work_filter_man_view=0x7f0301c9;
		public static final int work_main=0x7f0301ca;
		public static final int work_main_pw=0x7f0301cb;
		public static final int work_main_vp_context=0x7f0301cc;
		public static final int work_order_edit=0x7f0301cd;
		public static final int work_order_more_opera_pw=0x7f0301ce;
		public static final int work_receive_detail=0x7f0301cf;
		//-----------------------人力资源-绩效考核--------------------
		public static final int workeva_add=0x7f0301d0;
		public static final int workeva_add_sel_pw=0x7f0301d1;
		public static final int workeva_choose_date=0x7f0301d2;
		public static final int workeva_course_type_pw=0x7f0301d3;
		public static final int workeva_detail=0x7f0301d4;
		public static final int workeva_detail_vp_context=0x7f0301d5;
		public static final int workeva_main=0x7f0301d6;
		public static final int workeva_main_vp_context=0x7f0301d7;
		public static final int workeva_result_list=0x7f0301d8;
		public static final int workeva_result_list_item=0x7f0301d9;
		public static final int workeva_result_list_pw=0x7f0301da;
		public static final int workeva_search_dialog=0x7f0301db;
		public static final int workeva_see_day_week=0x7f0301dc;
		public static final int workeva_self_main=0x7f0301dd;
		public static final int workeva_self_month_item=0x7f0301de;
		public static final int workeva_self_result_list=0x7f0301df;
		public static final int workeva_self_season_item=0x7f0301e0;
		public static final int workeva_self_type_pw=0x7f0301e1;
		public static final int workeva_self_view=0x7f0301e2;
		public static final int workeva_self_year_item=0x7f0301e3;
		public static final int workeva_type_list=0x7f0301e4;
	}
	public static final class menu {
		public static final int main=0x7f0c0000;
	}
	public static final class raw {
		public static final int msg_hint=0x7f050000;
	}
	public static final class string {
		//所有信息
		public static final int AllInfo_string=0x7f09011d;
		//自动登录
		public static final int Auto_Login=0x7f090126;
		public static final int Back_string=0x7f09010d;
		//刷新
		public static final int Refresh_String=0x7f09010e;
		//发件箱
		public static final int SendXX_String=0x7f09010f;
		public static final int LogoStr=0x7f090127;
		//宋体
		public static final int Songti_str=0x7f090128;
		//新建短信
		public static final int New_string=0x7f09012b;
		//获取名单
		public static final int Getinfo_string=0x7f09012c;
		//连接人员
		public static final int ConnectMan_string=0x7f09012d;
		//综合组织
		public static final int ComMan_String=0x7f09012f;
		//附近的人
		public static final int NearMan_string=0x7f090130;
		public static final int NearMan_str=0x7f090131;
		//写信息
		public static final int WriteInfo_String=0x7f090111;
		//新信息
		public static final int NewInfo_string=0x7f090113;
		//选择
		public static final int Select_String=0x7f090114;
		public static final int Sel_String=0x7f090116;
		public static final int SelAll_string=0x7f09011b;
		public static final int UnSelAll_string=0x7f09011c;
		//收信箱
		public static final int NewReci_string=0x7f090122;
		public static final int SelDept_string=0x7f090124;
		//确认
		public static final int OK_string=0x7f090118;
		//取消
		public static final int Cancel_String=0x7f090119;
		//转到
		public static final int ChangeTo_string=0x7f09011f;
		//选定参会人
		public static final int SelAcMan_string=0x7f090120;
		//保存密码
		public static final int SavePass_string=0x7f09011e;
		//过滤选择人员
		public static final int FilterMan_string=0x7f09011a;
		//过滤部门选择
		public static final int FilterComMan_string=0x7f090123;
		public static final int Mon=0x7f0901d9;
		public static final int Tue=0x7f0901da;
		public static final int Wed=0x7f0901db;
		public static final int Thu=0x7f0901dc;
		public static final int Fri=0x7f0901dd;
		public static final int Sat=0x7f0901de;
		public static final int Sun=0x7f0901df;
		//登录
		public static final int Login_Button=0x7f090138;
		public static final int add=0x7f090009;
		public static final int add_emp_function_1=0x7f09025b;
		public static final int add_emp_function_2=0x7f09025c;
		public static final int add_expense_exit_hint=0x7f09038d;
		public static final int add_review_pool_btn=0x7f090150;
		public static final int add_review_pool_success=0x7f090158;
		public static final int admin_pwd=0x7f090274;
		public static final int admin_usercode=0x7f090273;
		public static final int agree_alert_msg=0x7f09016a;
		public static final int all_emp=0x7f090344;
		public static final int all_subject=0x7f09038f;
		public static final int app_cancel=0x7f090002;
		public static final int app_exit=0x7f09003f;
		public static final int app_hint=0x7f090004;
		public static final int app_model=0x7f090013;
		public static final int app_name=0x7f090000;
		public static final int app_no=0x7f090012;
		public static final int app_ok=0x7f090003;
		public static final int app_public_head=0x7f090001;
		public static final int app_return=0x7f090008;
		public static final int app_yes=0x7f090011;
		public static final int assign_work=0x7f090312;
		public static final int attention=0x7f0901e3;
		public static final int attention_txt=0x7f0901e8;
		public static final int backlog_add=0x7f090292;
		public static final int backlog_all_txt=0x7f0902a9;
		public static final int backlog_append=0x7f090290;
		public static final int backlog_cdate_lbl=0x7f090298;
		public static final int backlog_context_lbl=0x7f09029b;
		public static final int backlog_ctime=0x7f090297;
		public static final int backlog_ctime_lbl=0x7f090299;
		public static final int backlog_curr_txt=0x7f0902ab;
		public static final int backlog_delete_hint=0x7f0902a6;
		public static final int backlog_detail=0x7f09029c;
		public static final int backlog_eidt=0x7f090294;
		public static final int backlog_finish=0x7f0902a7;
		public static final int backlog_from_other=0x7f09028f;
		public static final int backlog_include_comped=0x7f09028c;
		public static final int backlog_main_list_null=0x7f09028b;
		public static final int backlog_main_title=0x7f09028a;
		public static final int backlog_mywork=0x7f09028d;
		public static final int backlog_order=0x7f090291;
		public static final int backlog_order_title=0x7f090293;
		public static final int backlog_orderman=0x7f090295;
		public static final int backlog_others=0x7f09028e;
		public static final int backlog_overdue_txt=0x7f0902ac;
		public static final int backlog_regman=0x7f090296;
		public static final int backlog_remind_txt=0x7f0902a5;
		public static final int backlog_set_cancel_oman=0x7f0902a0;
		public static final int backlog_set_care=0x7f0902a3;
		public static final int backlog_set_comp=0x7f09029e;
		public static final int backlog_set_comptime=0x7f0902a2;
		public static final int backlog_set_delete=0x7f09029d;
		public static final int backlog_set_orderman=0x7f09029f;
		public static final int backlog_set_remind=0x7f0902a4;
		public static final int backlog_set_starttime=0x7f0902a1;
		public static final int backlog_title_lbl=0x7f09029a;
		public static final int backlog_todo_txt=0x7f0902aa;
		public static final int backlog_unfinish=0x7f0902a8;
		public static final int bill_pool_list_title=0x7f09039a;
		public static final int bill_pool_title=0x7f090399;
		public static final int bj=0x7f09005a;
		public static final int bk=0x7f09005c;
		public static final int blog_add=0x7f090207;
		public static final int blog_content=0x7f09020a;
		public static final int blog_content_hint=0x7f09020b;
		public static final int blog_detail=0x7f090206;
	}
}
