package com.valbenor.oa;

public final class R {

    public static final class anim {
        public static final int loading_animation = 2130968576;
        public static final int pop_in_normal = 2130968577;
        public static final int pop_in_right = 2130968578;
        public static final int pop_out_normal = 2130968579;
        public static final int pop_out_right = 2130968580;
        public static final int push_bottom_in = 2130968581;
        public static final int push_bottom_out = 2130968582;
        public static final int slide_left_in = 2130968583;
        public static final int slide_left_out = 2130968584;
        public static final int slide_right_in = 2130968585;
        public static final int slide_right_out = 2130968586;
        public static final int title_content_bg = 2130968587;
    }

    public static final class array {
        public static final int hobby = 2131361795;
        public static final int icons = 2131361792;
        public static final int icons_hint = 2131361793;
        public static final int icons_test = 2131361794;
        public static final int we_schedule_types = 2131361797;
        public static final int we_types = 2131361796;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int Calendar_DayBgColor = 2131099707;
        public static final int Calendar_WeekBgColor = 2131099705;
        public static final int Calendar_WeekFontColor = 2131099706;
        public static final int Noteback = 2131099730;
        public static final int Text = 2131099728;
        public static final int TextColor = 2131099648;
        public static final int ToDayText = 2131099729;
        public static final int bgColor = 2131099650;
        public static final int black = 2131099655;
        public static final int border_color = 2131099693;
        public static final int br0 = 2131099727;
        public static final int calculator_line = 2131099686;
        public static final int calendar_background = 2131099691;
        public static final int calendar_zhe_day = 2131099717;
        public static final int color_text_normal = 2131099744;
        public static final int color_text_selected = 2131099743;
        public static final int commonReminder = 2131099713;
        public static final int contents_text = 2131099660;
        public static final int context_null = 2131099649;
        public static final int current_day_color = 2131099700;
        public static final int day_color = 2131099695;
        public static final int day_sel_bg = 2131099715;
        public static final int disable_clr = 2131099740;
        public static final int enable_clr = 2131099739;
        public static final int encode_view = 2131099661;
        public static final int event_center = 2131099718;
        public static final int forecast_point = 2131099726;
        public static final int frame = 2131099725;
        public static final int gl_background = 2131099651;
        public static final int gray = 2131099714;
        public static final int green = 2131099658;
        public static final int head_switch_bg = 2131099690;
        public static final int help_button_view = 2131099662;
        public static final int help_view = 2131099663;
        public static final int inner_grid_color = 2131099696;
        public static final int isHoliday_BgColor = 2131099708;
        public static final int isPresentMonth_FontColor = 2131099710;
        public static final int isToday_BgColor = 2131099711;
        public static final int main_bg = 2131099733;
        public static final int noMonth = 2131099719;
        public static final int possible_result_points = 2131099664;
        public static final int prev_next_month_day_color = 2131099697;
        public static final int qqblue = 2131099653;
        public static final int radiobg_normal = 2131099737;
        public static final int radiobg_press = 2131099736;
        public static final int recordremind_background = 2131099692;
        public static final int recordremindtext_color = 2131099699;
        public static final int red = 2131099657;
        public static final int result_image_border = 2131099665;
        public static final int result_minor_text = 2131099666;
        public static final int result_points = 2131099667;
        public static final int result_text = 2131099668;
        public static final int result_view = 2131099669;
        public static final int sbc_header_text = 2131099670;
        public static final int sbc_header_view = 2131099671;
        public static final int sbc_layout_view = 2131099673;
        public static final int sbc_list_item = 2131099672;
        public static final int sbc_page_number_text = 2131099674;
        public static final int sbc_snippet_text = 2131099675;
        public static final int sc_black_for_zm = 2131099732;
        public static final int sc_red_for_zm = 2131099731;
        public static final int sc_title_bar_h = 2131099735;
        public static final int sc_today_bg = 2131099734;
        public static final int selection = 2131099716;
        public static final int setting_bg_1 = 2131099683;
        public static final int setting_bg_divider_1 = 2131099684;
        public static final int setting_blue = 2131099685;
        public static final int share_text = 2131099676;
        public static final int share_view = 2131099677;
        public static final int specialReminder = 2131099712;
        public static final int status_text = 2131099679;
        public static final int status_view = 2131099678;
        public static final int sunday_saturday_color = 2131099703;
        public static final int sunday_saturday_prev_next_month_day_color = 2131099704;
        public static final int tempColor = 2131099724;
        public static final int text_6 = 2131099722;
        public static final int text_7 = 2131099723;
        public static final int text_color = 2131099698;
        public static final int textcolor_selected = 2131099687;
        public static final int textcolor_unselected = 2131099688;
        public static final int title_switch_bule = 2131099689;
        public static final int title_text_6 = 2131099720;
        public static final int title_text_7 = 2131099721;
        public static final int today_background_color = 2131099701;
        public static final int today_color = 2131099702;
        public static final int transparent = 2131099654;
        public static final int txt_sel = 2131099741;
        public static final int txt_unsel = 2131099742;
        public static final int unPresentMonth_FontColor = 2131099709;
        public static final int viewfinder_frame = 2131099680;
        public static final int viewfinder_laser = 2131099681;
        public static final int viewfinder_mask = 2131099682;
        public static final int we_type_color = 2131099738;
        public static final int weekname_color = 2131099694;
        public static final int white = 2131099656;
        public static final int window_bg = 2131099652;
        public static final int yellow = 2131099659;
    }

    public static final class drawable {
        public static final int temp_line_emp = 2131558400;
        public static final int temp_line_memo = 2131558401;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165245;
        public static final int rdo1 = 2131165238;
        public static final int rdo2 = 2131165239;
        public static final int rdo3 = 2131165240;
        public static final int rdo4 = 2131165241;
        public static final int rdo5 = 2131165242;
        public static final int rdo6 = 2131165243;
        public static final int rdo7 = 2131165244;
        public static final int space_1 = 2131165208;
        public static final int space_10 = 2131165217;
        public static final int space_11 = 2131165218;
        public static final int space_12 = 2131165219;
        public static final int space_13 = 2131165220;
        public static final int space_14 = 2131165221;
        public static final int space_15 = 2131165222;
        public static final int space_16 = 2131165223;
        public static final int space_17 = 2131165224;
        public static final int space_18 = 2131165225;
        public static final int space_19 = 2131165226;
        public static final int space_2 = 2131165209;
        public static final int space_20 = 2131165227;
        public static final int space_21 = 2131165228;
        public static final int space_22 = 2131165229;
        public static final int space_23 = 2131165230;
        public static final int space_24 = 2131165231;
        public static final int space_25 = 2131165232;
        public static final int space_26 = 2131165233;
        public static final int space_28 = 2131165234;
        public static final int space_29 = 2131165235;
        public static final int space_3 = 2131165210;
        public static final int space_30 = 2131165236;
        public static final int space_4 = 2131165211;
        public static final int space_5 = 2131165212;
        public static final int space_6 = 2131165213;
        public static final int space_7 = 2131165214;
        public static final int space_8 = 2131165215;
        public static final int space_9 = 2131165216;
        public static final int text_length = 2131165237;
        public static final int text_size_10 = 2131165187;
        public static final int text_size_11 = 2131165188;
        public static final int text_size_12 = 2131165189;
        public static final int text_size_13 = 2131165190;
        public static final int text_size_14 = 2131165191;
        public static final int text_size_15 = 2131165192;
        public static final int text_size_16 = 2131165193;
        public static final int text_size_17 = 2131165194;
        public static final int text_size_18 = 2131165195;
        public static final int text_size_19 = 2131165196;
        public static final int text_size_20 = 2131165197;
        public static final int text_size_21 = 2131165198;
        public static final int text_size_22 = 2131165199;
        public static final int text_size_23 = 2131165200;
        public static final int text_size_24 = 2131165201;
        public static final int text_size_25 = 2131165202;
        public static final int text_size_26 = 2131165203;
        public static final int text_size_27 = 2131165204;
        public static final int text_size_28 = 2131165205;
        public static final int text_size_29 = 2131165206;
        public static final int text_size_30 = 2131165207;
        public static final int text_size_7 = 2131165184;
        public static final int text_size_8 = 2131165185;
        public static final int text_size_9 = 2131165186;
    }
}
