package com.jalbebex.live;

public final class R {

    public static final class array {
        public static final int decode_list = 2131230720;
        public static final int menu_list = 2131230721;
        public static final int menu_list_no_app = 2131230722;
        public static final int menu_list_push_play = 2131230723;
        public static final int scale_list = 2131230724;
    }

    public static final class anim {
        public static final int shake_down = 2131034112;
        public static final int shake_left = 2131034113;
        public static final int shake_right = 2131034114;
        public static final int shake_up = 2131034115;
        public static final int splash = 2131034116;
        public static final int translate_left = 2131034117;
        public static final int translate_left_in = 2131034118;
        public static final int translate_left_out = 2131034119;
        public static final int translate_right = 2131034120;
        public static final int translate_right_in = 2131034121;
        public static final int translate_right_out = 2131034122;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int bottom_menu_bar_divide = 2131296256;
        public static final int button_backgroud = 2131296257;
        public static final int button_text = 2131296258;
        public static final int push_button_bg_blue = 2131296259;
        public static final int text_dark = 2131296260;
        public static final int text_white = 2131296261;
        public static final int text_white_40_per = 2131296262;
        public static final int text_white_50_per = 2131296263;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099667;
        public static final int activity_vertical_margin = 2131099668;
        public static final int button_cancel_margin_bottom = 2131099669;
        public static final int button_height = 2131099670;
        public static final int button_margin_bottom = 2131099671;
        public static final int button_text_size = 2131099672;
        public static final int button_width = 2131099673;
        public static final int channeltips_layout_height = 2131099674;
        public static final int channeltips_layout_width = 2131099675;
        public static final int channeltips_margin_bottom = 2131099676;
        public static final int channeltips_margin_right = 2131099677;
        public static final int channeltips_padding = 2131099678;
        public static final int dialog_comment_margin_left = 2131099679;
        public static final int dialog_comment_margin_top = 2131099680;
        public static final int dialog_comment_text_size = 2131099681;
        public static final int dialog_layout_height = 2131099682;
        public static final int dialog_layout_width = 2131099683;
        public static final int dialog_title_margin_top = 2131099684;
        public static final int dialog_title_text_size = 2131099685;
        public static final int item_icon_height = 2131099686;
        public static final int item_icon_width = 2131099687;
        public static final int item_image_margin_right = 2131099688;
        public static final int item_image_width = 2131099689;
        public static final int item_layout_height = 2131099690;
        public static final int item_layout_width = 2131099691;
        public static final int item_program_image_height = 2131099692;
        public static final int item_program_image_width = 2131099693;
        public static final int item_program_margin_bottom = 2131099694;
        public static final int item_program_name_margin_left = 2131099695;
        public static final int item_tag_image_margin_right = 2131099696;
        public static final int item_tag_image_width = 2131099697;
        public static final int item_tag_margin_left = 2131099698;
        public static final int item_text_margin_left = 2131099699;
        public static final int item_text_size = 2131099700;
        public static final int listview_channel_width = 2131099701;
        public static final int listview_divider_height = 2131099702;
        public static final int listview_padding_bottom = 2131099703;
        public static final int listview_padding_left = 2131099704;
        public static final int listview_padding_right = 2131099705;
        public static final int listview_padding_top = 2131099706;
        public static final int listview_tag_width = 2131099707;
        public static final int listview_width = 2131099708;
        public static final int lock_icon_margin_top = 2131099709;
        public static final int look_back_info_margin_bottom = 2131099710;
        public static final int look_back_tips_height = 2131099711;
        public static final int look_back_tips_margin_right = 2131099712;
        public static final int look_back_tips_width = 2131099713;
        public static final int play_tips_margin_bottom = 2131099714;
        public static final int play_tips_width = 2131099715;
        public static final int popupwindow_xoff = 2131099739;
        public static final int popupwindow_yoff = 2131099740;
        public static final int program_time_margin_left = 2131099716;
        public static final int program_time_margin_right = 2131099717;
        public static final int program_title_max_width = 2131099718;
        public static final int program_title_text_size = 2131099719;
        public static final int seekbar_height = 2131099720;
        public static final int seekbar_margin_bottom = 2131099721;
        public static final int seekbar_margin_left = 2131099722;
        public static final int thumb_view_image_margin_top = 2131099723;
        public static final int thumb_view_text_size = 2131099724;
        public static final int time_text_size = 2131099725;
        public static final int tips_image_margin_left = 2131099726;
        public static final int tips_image_width = 2131099727;
        public static final int tips_line_height = 2131099728;
        public static final int tips_line_margin_right = 2131099729;
        public static final int tips_name_text_margin_left = 2131099730;
        public static final int tips_name_text_margin_top = 2131099731;
        public static final int tips_name_text_size = 2131099732;
        public static final int tips_name_text_width = 2131099733;
        public static final int tips_time_margin_right = 2131099734;
        public static final int tips_time_margin_top = 2131099735;
        public static final int tips_time_text_szie = 2131099736;
        public static final int tips_tip_margin_top = 2131099737;
        public static final int tips_tip_text_size = 2131099738;
        public static final int videopush_imageview_layout_height = 2131099648;
        public static final int videopush_imageview_layout_marginLeft = 2131099649;
        public static final int videopush_imageview_layout_marginTop = 2131099650;
        public static final int videopush_imageview_layout_width = 2131099651;
        public static final int videopush_textview_01_layout_height = 2131099652;
        public static final int videopush_textview_01_layout_marginLeft = 2131099653;
        public static final int videopush_textview_01_textSize = 2131099654;
        public static final int videopush_textview_02_layout_height = 2131099655;
        public static final int videopush_textview_02_layout_marginTop = 2131099656;
        public static final int videopush_textview_02_layout_width = 2131099657;
        public static final int videopush_textview_02_paddingLeft = 2131099658;
        public static final int videopush_textview_02_textSize = 2131099659;
        public static final int videopush_textview_03_layout_height = 2131099660;
        public static final int videopush_textview_03_layout_marginTop = 2131099661;
        public static final int videopush_textview_03_textSize = 2131099662;
        public static final int videopush_textview_04_layout_height = 2131099663;
        public static final int videopush_textview_04_layout_marginTop = 2131099664;
        public static final int videopush_textview_04_paddingLeft = 2131099665;
        public static final int videopush_textview_04_textSize = 2131099666;
    }

    public static final class drawable {
        public static final int background = 2130837504;
        public static final int bg_textview_viewo_push = 2130837505;
        public static final int bg_video_push = 2130837506;
        public static final int button_selector = 2130837507;
        public static final int channel_list_selector = 2130837508;
        public static final int common_list_focused = 2130837509;
        public static final int common_menu_focused_highlight = 2130837510;
        public static final int common_menu_focused_normal = 2130837511;
        public static final int common_nav_arow_down = 2130837512;
        public static final int common_nav_arow_up = 2130837513;
        public static final int ic_launcher = 2130837514;
        public static final int icon_check = 2130837515;
        public static final int icon_live = 2130837516;
        public static final int icon_living = 2130837517;
        public static final int icon_look_back = 2130837518;
        public static final int icon_looking_back = 2130837519;
        public static final int icon_play_now = 2130837520;
        public static final int icon_subscript_first = 2130837521;
        public static final int icon_subscript_installed = 2130837522;
        public static final int icon_subscript_upgrade = 2130837523;
        public static final int lock = 2130837524;
        public static final int looking_back = 2130837525;
        public static final int menu_icon = 2130837526;
        public static final int ok_icon = 2130837527;
        public static final int playing_icon_arow = 2130837528;
        public static final int playing_icon_ff_normal = 2130837529;
        public static final int playing_icon_pause_normal = 2130837530;
        public static final int playing_icon_play_normal = 2130837531;
        public static final int playing_icon_rewind_normal = 2130837532;
        public static final int playing_loading_l = 2130837533;
        public static final int playing_progress_bg = 2130837534;
        public static final int playing_progress_download = 2130837535;
        public static final int playing_progress_playing = 2130837536;
        public static final int progress_large = 2130837537;
        public static final int push_button = 2130837538;
        public static final int push_button_bg = 2130837539;
        public static final int seekbar_play = 2130837540;
        public static final int signal_common_bottom_bg = 2130837541;
        public static final int signal_common_empty_bg = 2130837542;
        public static final int signal_epg_bg = 2130837543;
        public static final int signal_epg_icon_arrow_l = 2130837544;
        public static final int signal_epg_icon_arrow_r = 2130837545;
        public static final int signal_now = 2130837546;
        public static final int tag_list_selector = 2130837547;
        public static final int textcolor_selector = 2130837548;
        public static final int tip_bg = 2130837549;
        public static final int unlock = 2130837550;
    }

    public static final class id {
        public static final int app_installflag = 2131427399;
        public static final int app_item_appName = 2131427397;
        public static final int app_item_appVersion = 2131427398;
        public static final int app_item_icon = 2131427396;
        public static final int app_item_relativeLayout = 2131427395;
        public static final int bt_cancel = 2131427408;
        public static final int bt_update = 2131427407;
        public static final int channel_layout = 2131427350;
        public static final int channel_recyclerview = 2131427353;
        public static final int channel_tips_view = 2131427332;
        public static final int full_screen_view = 2131427328;
        public static final int img = 2131427337;
        public static final int iv_arrow_l = 2131427351;
        public static final int iv_arrow_r = 2131427354;
        public static final int iv_arrow_right = 2131427403;
        public static final int iv_lock = 2131427334;
        public static final int iv_looking_back_tips = 2131427367;
        public static final int iv_menu = 2131427363;
        public static final int iv_ok = 2131427361;
        public static final int iv_play = 2131427372;
        public static final int iv_selected = 2131427401;
        public static final int iv_signal_now = 2131427343;
        public static final int iv_type = 2131427385;
        public static final int iv_unlock = 2131427333;
        public static final int layout_loading = 2131427330;
        public static final int live_layout = 2131427345;
        public static final int menu_layout = 2131427373;
        public static final int menu_listview = 2131427374;
        public static final int menu_tv = 2131427375;
        public static final int net_notify_dialog_bt_cancel = 2131427380;
        public static final int net_notify_dialog_bt_ok = 2131427379;
        public static final int net_notify_dialog_comment = 2131427378;
        public static final int net_notify_dialog_title = 2131427377;
        public static final int nonet_notify_dialog_bt_ok = 2131427383;
        public static final int nonet_notify_dialog_comment = 2131427382;
        public static final int nonet_notify_dialog_title = 2131427381;
        public static final int pb_loading = 2131427331;
        public static final int play_ctrl_layout_loading = 2131427389;
        public static final int play_ctrl_msg_group = 2131427391;
        public static final int play_ctrl_play_status_icon = 2131427394;
        public static final int play_ctrl_play_title = 2131427392;
        public static final int play_ctrl_progress_bar_loading = 2131427390;
        public static final int play_ctrl_seekbar = 2131427393;
        public static final int play_ctrl_views = 2131427388;
        public static final int playbill_recycler = 2131427357;
        public static final int playbill_source_img = 2131427387;
        public static final int playbill_source_tv = 2131427386;
        public static final int playing_player_view = 2131427336;
        public static final int recyler_layout = 2131427355;
        public static final int relativeLayoutItem = 2131427340;
        public static final int rl_program = 2131427342;
        public static final int rl_program_info = 2131427366;
        public static final int rl_tips = 2131427360;
        public static final int sb_look_back = 2131427371;
        public static final int sub_menu_listview = 2131427376;
        public static final int tag_header_TextView = 2131427348;
        public static final int tag_header_relativeLayout = 2131427347;
        public static final int tag_recyclerview = 2131427349;
        public static final int tag_recyclerview_grop = 2131427346;
        public static final int tmp_view = 2131427335;
        public static final int toast = 2131427405;
        public static final int tv_channelName = 2131427341;
        public static final int tv_channel_name = 2131427358;
        public static final int tv_comment = 2131427406;
        public static final int tv_item_name = 2131427400;
        public static final int tv_no_channelList = 2131427352;
        public static final int tv_no_playbill = 2131427356;
        public static final int tv_program = 2131427344;
        public static final int tv_program_date = 2131427370;
        public static final int tv_program_time = 2131427369;
        public static final int tv_program_title = 2131427368;
        public static final int tv_tagName = 2131427402;
        public static final int tv_time = 2131427365;
        public static final int tv_time_progress = 2131427404;
        public static final int tv_tips = 2131427359;
        public static final int tv_tips_menu = 2131427364;
        public static final int tv_tips_ok = 2131427362;
        public static final int tv_title = 2131427384;
        public static final int videoHolder = 2131427329;
        public static final int videopush_imgview = 2131427339;
        public static final int videopush_textView = 2131427338;
    }

    public static final class layout {
        public static final int activity_main = 2130968576;
        public static final int activity_playing = 2130968577;
        public static final int activity_startup = 2130968578;
        public static final int activity_videopush = 2130968579;
        public static final int channel_list_item = 2130968580;
        public static final int channel_list_view_group = 2130968581;
        public static final int channel_tips_view = 2130968582;
        public static final int look_back = 2130968583;
        public static final int menu_listview = 2130968584;
        public static final int net_notify_dialog = 2130968585;
        public static final int nonet_notify_dialog = 2130968586;
        public static final int playbill_list_item = 2130968587;
        public static final int playbill_source_item = 2130968588;
        public static final int playing_control = 2130968589;
        public static final int submenu_app_list_item = 2130968590;
        public static final int submenu_list_item = 2130968591;
        public static final int tag_list_item = 2130968592;
        public static final int thumb_view = 2130968593;
        public static final int toast = 2130968594;
        public static final int update_dialog = 2130968595;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class string {
        public static final int action_settings = 2131361792;
        public static final int all_channel = 2131361793;
        public static final int app_had_install = 2131361794;
        public static final int app_name = 2131361795;
        public static final int app_start_download = 2131361796;
        public static final int applist_get_unfinished = 2131361797;
        public static final int cancel_update = 2131361798;
        public static final int change_channel_is_end = 2131361799;
        public static final int change_channel_is_first = 2131361800;
        public static final int channel_name = 2131361801;
        public static final int check_net = 2131361802;
        public static final int cyber_lib_downloaded = 2131361803;
        public static final int cyber_lib_downloading = 2131361804;
        public static final int exit_app = 2131361805;
        public static final int hello_world = 2131361806;
        public static final int lookback_notify_nomore_last = 2131361807;
        public static final int lookback_play_false = 2131361808;
        public static final int menu_version = 2131361809;
        public static final int net_notify_bt_cancle = 2131361810;
        public static final int net_notify_bt_ok = 2131361811;
        public static final int net_notify_dialog_comment = 2131361812;
        public static final int net_notify_dialog_title = 2131361813;
        public static final int net_notify_no_net = 2131361814;
        public static final int next_channel = 2131361815;
        public static final int next_source = 2131361816;
        public static final int next_source_2 = 2131361817;
        public static final int no_channel_list = 2131361818;
        public static final int no_playbill = 2131361819;
        public static final int not_support_looking = 2131361820;
        public static final int push_playing_exit_activity = 2131361821;
        public static final int push_playing_parser_false = 2131361822;
        public static final int push_playing_play_complete = 2131361823;
        public static final int push_playing_play_false = 2131361824;
        public static final int push_playing_unsupport_left = 2131361825;
        public static final int push_playing_unsupport_ok = 2131361826;
        public static final int push_playing_unsupport_right = 2131361827;
        public static final int retry = 2131361828;
        public static final int settings_tips_menu = 2131361829;
        public static final int settings_tips_ok = 2131361830;
        public static final int show_hasnot_start = 2131361831;
        public static final int start_update = 2131361832;
        public static final int tag_header_view_push_play = 2131361833;
        public static final int tips = 2131361834;
        public static final int version = 2131361835;
        public static final int version_title = 2131361836;
        public static final int version_v = 2131361837;
        public static final int video_push_ln1 = 2131361838;
        public static final int video_push_ln2 = 2131361839;
        public static final int video_push_ln3 = 2131361840;
        public static final int video_push_ln4 = 2131361841;
        public static final int video_push_parser_false = 2131361842;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int Eagle_ProgressBar_Large = 2131165186;
        public static final int Widget_SeekBar_Play = 2131165187;
        public static final int shadow_style = 2131165188;
    }
}
