package com.valbenor.oa;

// Generated resource class R. Its nested id class holds the integer resource identifiers of views.
public final class R {

	public static final class id {
		public static final int ism_name_txt=0x7f0803cc;//姓名
		public static final int ism_name_edt=0x7f0803cd;
		public static final int ism_phone_txt=0x7f0803ce;//手机号
		public static final int ism_phone_edt=0x7f0803cf;
		public static final int ism_title=0x7f0803ca;//标题
		public static final int ism_foot=0x7f0803c7;
		public static final int ism_last_btn=0x7f08039a;
		public static final int ism_next_btn=0x7f080399;

		public static final int lgl_add_llayout=0x7f0803f0;
		public static final int lgl_body_list=0x7f0803f2;
		public static final int lgl_body_list_null=0x7f0803f3;
		public static final int lgl_foot=0x7f0803ee;
		public static final int lgl_head_rlayout=0x7f0803ec;
		public static final int lgl_main_include_rel=0x7f0803f1;
		public static final int lgl_main_rel=0x7f0803eb;
		public static final int lgl_res_btn=0x7f0803f4;
		public static final int lgl_return_llayout=0x7f0803ef;
		public static final int lgl_text=0x7f0803ed;

		public static final int meeting_detial_lv=0x7f0804ee;

		public static final int linearLayout1=0x7f080764;

		public static final int meeting_detail_content=0x7f0804a0;//会议内容
		public static final int meeting_detail_time_lbl=0x7f0804a5;//会议时间标签
		public static final int meeting_detail_time_txt=0x7f0804a6;//会议时间

		public static final int linkman_allman_btn = 0x7f08040c;
		public static final int linkman_common_btn = 0x7f08040d;
		public static final int linkman_recently_btn = 0x7f08040e;
		public static final int linkman_group = 0x7f08040f;
		public static final int linkman_group_lv = 0x7f080410;
		public static final int linkman_cuset_rel = 0x7f080411;
		public static final int linkman_import_emp = 0x7f080413;
		public static final int linkman_add_emp = 0x7f080412;
		public static final int linkman_cuset_add = 0x7f080414;
		public static final int linkman_cuset_del = 0x7f080415;
		public static final int linkman_unsel_head = 0x7f080416;
		public static final int linkman_unsel_foot = 0x7f080417;
		public static final int linkman_unsel_ok_btn = 0x7f080418;
		public static final int linkman_unsel_cancel_btn = 0x7f080419;
		public static final int linkman_unsel_content = 0x7f08041a;
		public static final int linkman_unsel_search = 0x7f08041b;
		public static final int linkman_unsel_search_img = 0x7f08041c;
		public static final int linkman_unsel_search_edt = 0x7f08041d;
		public static final int linkman_unsel_edit_clear = 0x7f08041e;
		public static final int linkman_unsel_lv = 0x7f08041f;
		public static final int linkman_unsel_empty = 0x7f080420;
		public static final int linkmen_head_rlayout = 0x7f080421;
		public static final int linkmen_text = 0x7f080422;
		public static final int linkman_foot = 0x7f080423;
		public static final int linkman_search_rel = 0x7f080447;
		public static final int linkman_search_img = 0x7f080446;
		public static final int linkman_search_edt = 0x7f080449;
		public static final int linkman_hint_lbl = 0x7f080448;
		public static final int linkman_op_head = 0x7f08043c;
		public static final int linkman_op_rel = 0x7f08043b;
		public static final int linkman_op_phone = 0x7f08043a;
		public static final int linkman_op_sms = 0x7f080439;
		public static final int linkman_op_call = 0x7f080438;
		public static final int linkman_op_head_line = 0x7f080440;
		public static final int linkman_op_msg_rel = 0x7f080441;
		public static final int linkman_op_msg_bt = 0x7f080442;
		public static final int linkman_op_msg_txt = 0x7f080443;
		public static final int linkman_op_msg_line = 0x7f080444;
		public static final int linkman_op_list_view = 0x7f080445;
		public static final int link_lbl = 0x7f08044a;
		public static final int link_man_chkbox = 0x7f080405;
		public static final int link_man_name = 0x7f080404;
		public static final int link_mh = 0x7f08044b;
		public static final int link_val = 0x7f08044c;
		public static final int linkman_cu_cancel_btn = 0x7f080407;
		public static final int linkman_cu_emp_text = 0x7f080409;
		public static final int linkman_cu_list_view = 0x7f080402;
		public static final int linkman_cu_res_btn = 0x7f080403;
		public static final int linkman_cu_search = 0x7f080408;
		public static final int linkman_cu_search_btn = 0x7f08040b;
		public static final int linkman_cu_search_cancel = 0x7f080406;
		public static final int linkman_cu_search_edt = 0x7f08040a;
		public static final int linkman_de_base_view_rel = 0x7f080432;
		public static final int linkman_de_call_llayout = 0x7f080424;
		public static final int linkman_de_context_sv = 0x7f08042d;
		public static final int linkman_de_head_view_rel = 0x7f08042e;
		public static final int linkman_de_msg_llayout = 0x7f080426;
		public static final int linkman_de_search_img = 0x7f08042a;
		public static final int linkman_de_search_rel = 0x7f080429;
		public static final int linkman_de_sms_llayout = 0x7f080425;
		public static final int linkman_return_llayout = 0x7f080427;
		public static final int linkmen_cu_btn_null = 0x7f0803f9;
		public static final int linkmen_cu_cancel = 0x7f080400;
		public static final int linkmen_cu_foot = 0x7f0803f8;
		public static final int linkmen_cu_foot_tf = 0x7f0803ff;
		public static final int linkmen_cu_head_rlayout = 0x7f0803f6;
		public static final int linkmen_cu_main = 0x7f0803f5;
		public static final int linkmen_cu_mbtn_null = 0x7f0803fc;
		public static final int linkmen_cu_more_menu = 0x7f0803fa;
		public static final int linkmen_cu_query_rel = 0x7f0803fb;
		public static final int linkmen_cu_return_llayout = 0x7f0803fe;
		public static final int linkmen_cu_save = 0x7f080401;
		public static final int linkmen_cu_set_menu = 0x7f0803fd;
		public static final int linkmen_cu_text = 0x7f0803f7;

		public static final int mail_list_add = 0x7f080268;
		public static final int mail_list_more = 0x7f080269;
		public static final int mail_list_foot = 0x7f080266;
		public static final int mail_list_return = 0x7f080267;
		public static final int mail_list_head_rlayout = 0x7f080264;
		public static final int mail_list_main = 0x7f080263;
		public static final int mail_title_text = 0x7f080265;
		public static final int mail_lv = 0x7f08026a;
		public static final int mail_lv_empty = 0x7f08026b;
		public static final int mail_none_txt = 0x7f08026c;
		public static final int mail_hint = 0x7f08026d;
		public static final int mail_time = 0x7f08026e;
		public static final int mail_adjunct = 0x7f080270;
		public static final int mail_all_rel = 0x7f080271;
		public static final int mail_unover_rel = 0x7f080272;
		public static final int mail_detail_vp = 0x7f080472;
		public static final int mail_detail_deal = 0x7f080471;
		public static final int mail_detail_undeal = 0x7f080470;
		public static final int mail_detail_return = 0x7f08046e;
		public static final int mail_detail_foot = 0x7f08046d;
		public static final int mail_detail_rel = 0x7f08046c;
		public static final int mail_detail_att = 0x7f08046f;
		public static final int mail_detail_title = 0x7f080473;
		public static final int mail_detail_hint = 0x7f080474;
		public static final int mail_detail_time = 0x7f080475;
		public static final int mail_detail_text = 0x7f080476;
		public static final int mail_txt = 0x7f08026f;
		public static final int mailbox_list_add = 0x7f080282;
		public static final int mailbox_list_foot = 0x7f08027f;
		public static final int mailbox_list_foot_manage = 0x7f080283;
		public static final int mailbox_list_foot_mine = 0x7f080280;
		public static final int mailbox_list_head_rlayout = 0x7f08027d;
		public static final int mailbox_list_main = 0x7f08027c;
		public static final int mailbox_list_more = 0x7f080284;
		public static final int mailbox_list_return = 0x7f080281;
		public static final int mailbox_title_text = 0x7f08027e;

		public static final int local_file_share = 0x7f08045d;
		public static final int localfile_return = 0x7f080450;
		public static final int localfile_operate = 0x7f080451;
		public static final int localfile_lv = 0x7f080453;
		public static final int localfile_cb_mark = 0x7f080454;
		public static final int localfile_content = 0x7f080455;
		public static final int localfile_tv_name = 0x7f080456;
		public static final int localfile_tv_sendman=0x7f080457;
		public static final int localfile_tv_sendtime=0x7f080458;
		public static final int localfile_tv_filesize=0x7f080459;
		public static final int localfile_open=0x7f08045c;
		public static final int localfile_delete=0x7f08045b;

		public static final int log_for_msg_title_text = 0x7f080247;
		public static final int log_for_phone_title_text = 0x7f080249;
		public static final int log_type_icon = 0x7f080243;


		public static final int look_summary = 0x7f080854;
		public static final int look_plan = 0x7f080853;
		public static final int linkman_de_search_edt = 0x7f08042b;


		/**---------------------登陆页面ID开始--------------------------------**/
		public static final int login_main_rel=0x7f08045e;//主布局
		public static final int login_input_rlayout=0x7f08045f;//输入布局
		public static final int login_input_username_llayout=0x7f080460;//ID布局
		public static final int login_input_username_text=0x7f080461;//用户名称
		public static final int login_input_username_edt=0x7f080462;//用户编辑
		public static final int login_input_username_dwi=0x7f080463;//用户下拉
		public static final int login_input_userpwd_llayout=0x7f080464;//密码布局
		public static final int login_input_userpwd_text=0x7f080465;//输入密码
		public static final int login_input_userpwd_edt=0x7f080466;//密码编辑
		public static final int login_input_checkbox_llayout=0x7f080469;//复选框布局
		public static final int login_check_savepwd=0x7f08046a;//保存密码复选框
		public static final int login_check_save_pwd_txt=0x7f08046b;//保存密码
		public static final int login_btn=0x7f080467;//登陆按钮
		public static final int login_setting_btn=0x7f080468;//设置按钮
		public static final int login_saas_rlayout=0x7f0809f0;//SS布局
		public static final int login_saas_username_llayout=0x7f0809f1;//SS 用户布局
		public static final int login_saas_username_text=0x7f0809f2;
		public static final int login_sel_network_cloud=0x7f0809fd;//SS 网络选择 云计算
		public static final int login_sel_network_local=0x7f0809fe;//SS 网络选择 本地局域网
		public static final int login_input_intranet_text=0x7f0809ec;
		/**---------------------登陆页面ID结束--------------------------------**/

		/**---------------------消息页面ID开始-------------------------**/
		public static final int main_content = 0x7f080046;
		public static final int message_all_turnback_btn = 0x7f080024;

		public static final int main_button_change_bg = 0x7f0805de;
		public static final int main_button_link_man = 0x7f0805e0;
		public static final int main_button_get_msg = 0x7f080029;
		public static final int main_button_send_msg = 0x7f08002c;
		public static final int main_button_get_send = 0x7f08002d;
		public static final int listView1=0x7f080023;
		public static final int main_chg_bg_bottom = 0x7f080681;
		public static final int main_chg_bg_cancel = 0x7f080682;
		public static final int main_chg_bg_cont = 0x7f08067f;
		public static final int main_chg_bg_exit = 0x7f08067e;
		public static final int main_chg_bg_icons_gv = 0x7f080680;
		public static final int main_chg_bg_rel = 0x7f08067d;
		public static final int main_chg_bg_save = 0x7f080683;
		public static final int main_local_file = 0x7f0806c2;
		public static final int main_local_file_line = 0x7f0806c3;
		public static final int main_menu_rel = 0x7f08067b;
		/**---------------------消息页面ID结束-------------------------**/

		/**---------------------个性化页面ID开始-------------------------**/
		public static final int item_txt=0x7f080556;
		public static final int item_img=0x7f080555;
		public static final int item_bg=0x7f080240;

		public static final int memo_include_rel = 0x7f08053f;
		public static final int memo_not_include_rel = 0x7f08053e;
		public static final int memo_main_include_rel=0x7f08053a;//正文
		public static final int memo_res_btn=0x7f08053d;//返回
		public static final int memo_body_list=0x7f08053b;//list
		public static final int memo_body_list_null=0x7f08053c;//list为null
		public static final int memo_return_llayout=0x7f080538;//返回
		public static final int memo_main_rel=0x7f080176;//主布局
		public static final int memo_foot=0x7f080537;//底层
		public static final int memo_add_return_llayout=0x7f08054a;//返回编辑
		public static final int memo_add_save_llayout=0x7f08054b;//保存布局
		public static final int memo_add_file_llayout=0x7f080549;//文件等
		public static final int memo_set_remind_rel=0x7f080554;//设置提醒
		public static final int memo_save_rel=0x7f080550;//保存
		public static final int memo_txt = 0x7f080552;
		public static final int memo_img = 0x7f080551;
		public static final int memo_item_context_rel = 0x7f080540;
		public static final int memo_info_text = 0x7f08054c;
		public static final int memo_fj = 0x7f080542;
		public static final int memo_text=0x7f08052e;
		public static final int memo_delete_rel=0x7f080558;
		public static final int memo_remind_rel=0x7f080535;
		public static final int memo_remind_txt=0x7f080536;
		public static final int memo_detail_vp=0x7f080533;
		public static final int memo_detail_text=0x7f080534;
		public static final int memo_detail_return_lin=0x7f080530;
		public static final int memo_detail_save_lin=0x7f080531;
		public static final int memo_detail_delete_lin=0x7f080532;
		public static final int memo_detail_rel=0x7f08052c;
		public static final int memo_detail_value=0x7f080545;
		public static final int memo_img_fj=0x7f08054e;
		public static final int memo_add_foot=0x7f080548;
		public static final int memo_add_head_rlayout=0x7f080546;
		public static final int memo_add_llayout=0x7f080539;
		public static final int memo_add_text=0x7f080547;
		public static final int memo_detail_foot=0x7f08052f;
		public static final int memo_fj_rel=0x7f08054d;
		public static final int memo_head_rlayout=0x7f08052d;
		public static final int memo_ll=0x7f080541;
		public static final int memo_time=0x7f080543;
		public static final int memo_title_rel=0x7f080388;
		public static final int memo_type_text=0x7f080544;

		public static final int menu_adjunct=0x7f080578;
		public static final int menu_img=0x7f080687;
		public static final int menu_other_img=0x7f0806d4;
		public static final int menu_txt=0x7f080577;
		/**---------------------个性化页面ID结束-------------------------**/

		/**----------------------信息页面ID开始-----------------------------**/
		public static final int item = 0x7f0802ea;
		public static final int item_lbl = 0x7f0808f7;
		public static final int item_text = 0x7f080790;
		public static final int mail_box_name = 0x7f080288;
		public static final int line13 = 0x7f0802c1;
		public static final int line_gv_vf = 0x7f080963;
		public static final int last_year = 0x7f080abf;
		public static final int last_month = 0x7f080878;
		public static final int m = 0x7f0808db;
		public static final int j = 0x7f0808d8;
		public static final int k = 0x7f0808d9;
		public static final int l = 0x7f0808da;
		public static final int mark = 0x7f080132;
		public static final int line = 0x7f0804b9;
		public static final int line0 = 0x7f0802e8;
		public static final int line0000 = 0x7f0802fd;
		public static final int line1 = 0x7f080133;
		public static final int line1222 = 0x7f0802d3;
		public static final int item_add = 0x7f08014c;
		public static final int item_expend = 0x7f080148;
		public static final int lable_name = 0x7f08014e;
		public static final int lable_is_sel = 0x7f08014f;
		public static final int lable_important = 0x7f080667;
		public static final int items_name = 0x7f080233;
		public static final int man = 0x7f08014a;
		public static final int left_object = 0x7f0800cd;

		public static final int label=0x7f0802f7;
		public static final int label1=0x7f0802f3;
		public static final int label2=0x7f0802f5;
		public static final int meeting_speak_btn=0x7f08049e;
		public static final int meeting_detail_title=0x7f0804b2;
		public static final int meeting_detail_exit=0x7f08049d;
		public static final int meeting_tab_manu=0x7f0804b3;
		public static final int item_content=0x7f0804e6;
		public static final int item_date=0x7f0804e4;
		public static final int item_date_txt=0x7f0804e5;
		public static final int item_meeting_motif=0x7f0804e8;
		public static final int item_meeting_startTime=0x7f0804e9;

		public static final int item_meeting_contactman=0x7f0804ea;
		public static final int item_date_day=0x7f0804eb;
		public static final int item_date_of_week_txt=0x7f0804ec;
		public static final int item_content_meetings=0x7f0804ed;

		public static final int line11=0x7f0802b8;

		public static final int line12=0x7f0802bc;

		public static final int line2=0x7f0802a8;

		public static final int line3=0x7f0802ac;
		public static final int line30=0x7f0802b0;
		public static final int line4=0x7f0802b4;

		public static final int line5=0x7f0802d4;
		public static final int line6=0x7f0802d6;
		public static final int line_list=0x7f08030f;
		public static final int mail_box_img=0x7f080287;
		public static final int item_main_lin=0x7f0800a6;
		public static final int meeting_context_vp = 0x7f0804ae;
		public static final int ivIcon = 0x7f08037c;
		public static final int ivExEc = 0x7f08037b;

		public static final int list_content = 0x7f08030e;
		public static final int label_name = 0x7f08090f;
		public static final int mail_box_lv=0x7f080285;
		public static final int mail_box_lv_empty=0x7f080286;
		public static final int mails_count=0x7f080289;
		public static final int meeting_record=0x7f0804bc;
		public static final int meeting_speak=0x7f0804ba;
		public static final int meeting_topic=0x7f0804bb;
		public static final int linkman_cancel_search = 0x7f080307;
		public static final int linkman_search = 0x7f080306;

		public static final int meeting_add=0x7f0804e0;
		public static final int meeting_attendees_bottom=0x7f080496;
		public static final int meeting_attendees_top=0x7f080494;
		public static final int meeting_body_list=0x7f0804f5;
		public static final int meeting_change_lbl=0x7f08049a;
		public static final int meeting_change_rel=0x7f0804ad;
		public static final int meeting_change_txt=0x7f08049b;
		public static final int meeting_content=0x7f0804be;
		public static final int meeting_content_rel=0x7f0804c1;
		public static final int meeting_convener_edt=0x7f080504;
		public static final int meeting_convener_lbl=0x7f080503;
		public static final int meeting_convener_rel=0x7f080502;
		public static final int meeting_date_lbl=0x7f080506;
		public static final int meeting_date_rel=0x7f080505;
		public static final int meeting_date_to_lbl=0x7f080507;
		public static final int meeting_detail_all_rel=0x7f0804b0;
		public static final int meeting_detail_bottom=0x7f08049c;
		public static final int meeting_detail_convener=0x7f0804a7;
		public static final int meeting_detail_convener_lbl=0x7f0804a8;
		public static final int meeting_detail_convener_txt=0x7f0804a9;
		public static final int meeting_detail_head_rlayout=0x7f0804b1;
		public static final int meeting_detail_main=0x7f080493;
		public static final int meeting_detail_name=0x7f0804a1;
		public static final int meeting_detail_name_lbl=0x7f0804a2;
		public static final int meeting_detail_name_txt=0x7f0804a3;
		public static final int meeting_detail_place=0x7f0804aa;
		public static final int meeting_detail_place_lbl=0x7f0804ab;
		public static final int meeting_detail_place_txt=0x7f0804ac;
		public static final int meeting_detail_time=0x7f0804a4;
		public static final int meeting_edit_rel=0x7f0804bf;
		public static final int meeting_empty_txt=0x7f0804f4;
		public static final int meeting_end_edt=0x7f080509;
		public static final int meeting_foot=0x7f0804de;
		public static final int meeting_head=0x7f0804dc;
		public static final int meeting_home_add=0x7f0804c7;
		public static final int meeting_home_add_img=0x7f0804c8;
		public static final int meeting_home_foot=0x7f0804c5;
		public static final int meeting_home_head=0x7f0804c4;
		public static final int meeting_home_history_btn=0x7f0804cf;
		public static final int meeting_home_history_img=0x7f0804d0;
		public static final int meeting_home_return=0x7f0804c6;
		public static final int meeting_home_summary_btn=0x7f0804d1;
		public static final int meeting_home_summary_img=0x7f0804d2;
		public static final int meeting_home_to_start_btn=0x7f0804c9;
		public static final int meeting_home_to_start_img=0x7f0804ca;
		public static final int meeting_home_to_start_num=0x7f0804cc;
		public static final int meeting_home_to_start_num_img=0x7f0804cd;
		public static final int meeting_home_to_start_num_txt=0x7f0804ce;
		public static final int meeting_home_to_start_txt=0x7f0804cb;
		public static final int meeting_info_content_4_me=0x7f08051f;
		public static final int meeting_info_content_4_other=0x7f080521;
		public static final int meeting_item=0x7f0804bd;
		public static final int meeting_item_all_rel=0x7f0804d3;
		public static final int meeting_item_foot=0x7f0804d4;
		public static final int meeting_item_foot_content=0x7f0804d7;
		public static final int meeting_item_lv=0x7f0804d8;
		public static final int meeting_item_lv_empty=0x7f0804d9;
		public static final int meeting_item_more_btn=0x7f0804d6;
		public static final int meeting_item_return_btn=0x7f0804d5;
		public static final int meeting_item_txt=0x7f0804e7;
		public static final int meeting_keyword_edt=0x7f08050c;
		public static final int meeting_keyword_lbl=0x7f08050b;
		public static final int meeting_keyword_rel=0x7f08050a;
		public static final int meeting_list_empty=0x7f0804f3;
		public static final int meeting_main=0x7f0804db;
		public static final int meeting_main_vp=0x7f0804e3;
		public static final int meeting_menu=0x7f0804df;
		public static final int meeting_minutes_bottom=0x7f0804f7;
		public static final int meeting_minutes_rel=0x7f0804c2;
		public static final int meeting_minutes_top=0x7f0804f6;
		public static final int meeting_more_btn=0x7f08049f;
		public static final int meeting_record_all_rel=0x7f0804fa;
		public static final int meeting_record_foot=0x7f0804fb;
		public static final int meeting_record_foot_content=0x7f0804fe;
		public static final int meeting_record_more_btn=0x7f0804fd;
		public static final int meeting_record_return_btn=0x7f0804fc;
		public static final int meeting_record_txt=0x7f0804ff;
		public static final int meeting_return=0x7f0804e2;
		public static final int meeting_search=0x7f0804e1;
		public static final int meeting_search_foot=0x7f080501;
		public static final int meeting_search_head=0x7f080500;
		public static final int meeting_speak_all_rel=0x7f08050f;
		public static final int meeting_speak_foot=0x7f080510;
		public static final int meeting_speak_foot_content=0x7f080514;
		public static final int meeting_speak_lv=0x7f080515;
		public static final int meeting_speak_lv_empty=0x7f080516;
		public static final int meeting_speak_more_btn=0x7f080513;
		public static final int meeting_speak_return_btn=0x7f080511;
		public static final int meeting_speak_send_btn=0x7f080512;
		public static final int meeting_start_edt=0x7f080508;
		public static final int meeting_summ=0x7f080522;
		public static final int meeting_summ_bottom=0x7f080524;
		public static final int meeting_summ_content=0x7f080526;
		public static final int meeting_summ_exit=0x7f080525;
		public static final int meeting_summ_lbl=0x7f08052a;
		public static final int meeting_summ_time=0x7f080527;
		public static final int meeting_summ_time_lbl=0x7f080528;
		public static final int meeting_summ_time_txt=0x7f080529;
		public static final int meeting_summ_top=0x7f080523;
		public static final int meeting_summ_txt=0x7f08052b;
		public static final int meeting_title=0x7f0804dd;
		public static final int meeting_title_txt=0x7f080495;
		public static final int meeting_topic_speak_rel=0x7f0804c0;
		/**----------------------信息页面ID结束-------------------------**/

		//--------------------考勤主页----------------
		public static final int left_rlayout_4_time_adj = 0x7f080363;//矫正
		//------------------结束----------------------
		public static final int linkman_op_user_head=0x7f08043d;
		public static final int linkman_op_user_name=0x7f08043e;
		public static final int linkman_op_ext=0x7f08043f;
	}

}
