package com.tortavex.wuliao;

public final class R {

	public static final class styleable {
		public static final int RoundCornerImageView_cornerRadius = 0;
		public static final int[] RoundCornerImageView = new int[] {
			0x7f010000
		};

	}

	public static final class style {
		public static final int account_edit_panel_label = 0x7f090004;

		public static final int animation_window = 0x7f090002;

		public static final int animation_window_top = 0x7f090003;

		public static final int base_title = 0x7f090007;

		public static final int comment_list_content = 0x7f090016;

		public static final int comment_list_date = 0x7f090015;

		public static final int comment_list_username = 0x7f090014;

		public static final int detail_bottom_toolbar_btn_left = 0x7f090011;

		public static final int detail_bottom_toolbar_btn_middle = 0x7f090012;

		public static final int detail_bottom_toolbar_btn_right = 0x7f090013;

		public static final int imageview_bottom_bar_btn_style = 0x7f090017;

		public static final int load_more_text = 0x7f090005;

		public static final int main_tab_item = 0x7f090000;

		public static final int model_detail_content = 0x7f09000b;

		public static final int model_list_item_date_text = 0x7f09000d;

		public static final int model_list_item_num_text = 0x7f09000c;

		public static final int model_title = 0x7f09000a;

		public static final int poser_list_item_summary = 0x7f090009;

		public static final int poser_list_item_title = 0x7f090008;

		public static final int progressbar = 0x7f09000e;

		public static final int progressbar_normal = 0x7f09000f;

		public static final int progressbar_small = 0x7f090010;

		public static final int theme_dialog = 0x7f090001;

		public static final int title_bar_tab_btn_text = 0x7f090006;
	}

	public static final class string {
		public static final int account_manager_btn_edit = 0x7f080021;

		public static final int account_name_hint = 0x7f080007;

		public static final int account_name_label = 0x7f080004;

		public static final int account_nickname_hint = 0x7f080009;

		public static final int account_nickname_label = 0x7f080006;

		public static final int account_pwd_hint = 0x7f080008;

		public static final int account_pwd_label = 0x7f080005;

		public static final int account_third_oauth_bind = 0x7f080030;

		public static final int account_third_oauth_new = 0x7f080031;

		public static final int app_download_add = 0x7f080057;

		public static final int app_download_cancel = 0x7f080056;

		public static final int app_download_pause = 0x7f080058;

		public static final int app_download_start = 0x7f080059;

		public static final int app_install = 0x7f080055;

		public static final int app_name = 0x7f080014;

		public static final int app_title = 0x7f080019;

		public static final int base_ui_full_progress_text = 0x7f08004b;

		public static final int changepwd_new_pwd_hint = 0x7f080010;

		public static final int changepwd_new_pwd_label = 0x7f08000e;

		public static final int changepwd_old_pwd_hint = 0x7f08000f;

		public static final int changepwd_old_pwd_label = 0x7f08000d;

		public static final int changepwd_setting = 0x7f08000b;

		public static final int changepwd_title = 0x7f08000c;

		public static final int choose_portrait = 0x7f08001d;

		public static final int clear_cache_setting = 0x7f08000a;

		public static final int comment_hint = 0x7f08004c;

		public static final int comment_input_hint = 0x7f08004d;

		public static final int comment_send = 0x7f080051;

		public static final int comment_tip_empty = 0x7f080052;

		public static final int comment_tip_pre_send = 0x7f08004f;

		public static final int comment_tip_select_platform = 0x7f08004e;

		public static final int comment_tip_sending = 0x7f080050;

		public static final int data_no_more = 0x7f080053;

		public static final int disuo_load_more_label = 0x7f08004a;

		public static final int female = 0x7f080044;

		public static final int freereg = 0x7f080027;

		public static final int guide_detail = 0x7f080002;

		public static final int guide_start = 0x7f080001;

		public static final int guide_title = 0x7f080000;

		public static final int later = 0x7f08002a;

		public static final int login = 0x7f08002c;

		public static final int login_by_sina = 0x7f08002e;

		public static final int login_by_tencent = 0x7f08002f;

		public static final int logout = 0x7f08002d;

		public static final int main_exit_tips = 0x7f08001c;

		public static final int male = 0x7f080043;

		public static final int menu_camera = 0x7f08001e;

		public static final int menu_gallery = 0x7f08001f;

		public static final int modifing_userinfo = 0x7f080040;

		public static final int modify_userinfo_success = 0x7f080041;

		public static final int more_list_footer_label = 0x7f080048;

		public static final int nonetworkwarning = 0x7f08003d;

		public static final int ok = 0x7f080028;

		public static final int pull_to_refresh_pull_label = 0x7f080045;

		public static final int pull_to_refresh_refreshing_label = 0x7f080047;

		public static final int pull_to_refresh_release_label = 0x7f080046;

		public static final int save_pwd = 0x7f080025;

		public static final int service_connection_error = 0x7f08003e;

		public static final int service_connection_timeout = 0x7f08003c;

		public static final int sex = 0x7f080042;

		public static final int share_setting = 0x7f08001b;

		public static final int share_title = 0x7f08001a;

		public static final int show_pwd = 0x7f080024;

		public static final int signup = 0x7f080026;

		public static final int signup_account_name_passwrod_null_error = 0x7f08002b;

		public static final int signup_confirmpwd_error = 0x7f080038;

		public static final int signup_email_error = 0x7f08003a;

		public static final int signup_email_null = 0x7f080039;

		public static final int signup_link = 0x7f080032;

		public static final int signup_nickname_lenght = 0x7f080035;

		public static final int signup_nickname_null = 0x7f080034;

		public static final int signup_pwd_lenght = 0x7f080037;

		public static final int signup_pwd_null = 0x7f080036;

		public static final int signup_success = 0x7f08003b;

		public static final int splash_tips = 0x7f080054;

		public static final int terms_error_content = 0x7f080033;

		public static final int third_oauth_type_1_sina = 0x7f080011;

		public static final int third_oauth_type_2_tencent = 0x7f080012;

		public static final int third_oauth_type_3_renren = 0x7f080013;

		public static final int title_disuo = 0x7f080017;

		public static final int title_my = 0x7f080018;

		public static final int title_poser = 0x7f080016;

		public static final int title_wan = 0x7f080015;

		public static final int update_time = 0x7f080049;

		public static final int upgrade = 0x7f080029;

		public static final int upgrade_tips = 0x7f080003;

		public static final int upload_portrait = 0x7f080020;

		public static final int userinfo_address = 0x7f080022;

		public static final int userinfo_introduce = 0x7f08003f;

		public static final int userinfo_sina_vip = 0x7f080023;
	}

	public static final class layout {
		public static final int account_change_pwd = 0x7f030000;

		public static final int account_edit = 0x7f030001;

		public static final int account_login = 0x7f030002;

		public static final int account_manager = 0x7f030003;

		public static final int account_share = 0x7f030004;

		public static final int account_share_item = 0x7f030005;

		public static final int account_signup = 0x7f030006;

		public static final int account_third_oauth_setting_choose = 0x7f030007;

		public static final int account_third_oauth_signup_bind = 0x7f030008;

		public static final int account_third_oauth_signup_new = 0x7f030009;

		public static final int account_third_singup_setting = 0x7f03000a;

		public static final int base_ui = 0x7f03000b;

		public static final int basegallery = 0x7f03000c;

		public static final int comment_header = 0x7f03000d;

		public static final int comment_ui = 0x7f03000e;

		public static final int comments_list_item = 0x7f03000f;

		public static final int comments_list_item_2 = 0x7f030010;

		public static final int detail_bottom_toolbar = 0x7f030011;

		public static final int detail_comment = 0x7f030012;

		public static final int digg_view_layout = 0x7f030013;

		public static final int disuo = 0x7f030014;

		public static final int disuo_detail_item = 0x7f030015;

		public static final int edit_text = 0x7f030016;

		public static final int full_progress = 0x7f030017;

		public static final int guide = 0x7f030018;

		public static final int guide_detail_help_screen = 0x7f030019;

		public static final int image_viewer = 0x7f03001a;

		public static final int loadingbar = 0x7f03001b;

		public static final int main_layout = 0x7f03001c;

		public static final int main_tab_ui = 0x7f03001d;

		public static final int main_view_base_layout = 0x7f03001e;

		public static final int morelist_footer_bar = 0x7f03001f;

		public static final int notification = 0x7f030020;

		public static final int poser_detail_item = 0x7f030021;

		public static final int poser_list_item = 0x7f030022;

		public static final int pulltorefresh_update_bar = 0x7f030023;

		public static final int splash_layout = 0x7f030024;

		public static final int test = 0x7f030025;

		public static final int wan_list_item = 0x7f030026;

		public static final int xiaomi_publish_layout = 0x7f030027;

		public static final int xlistview = 0x7f030028;
	}

	public static final class id {
		public static final int Linear1 = 0x7f070061;

		public static final int Linear2 = 0x7f070062;

		public static final int Linear3 = 0x7f070063;

		public static final int btnLogin = 0x7f07001d;

		public static final int btnLoginSinaWeibo = 0x7f070020;

		public static final int btnLoginTencentWeibo = 0x7f070021;

		public static final int btnReg = 0x7f07001e;

		public static final int btnSignup = 0x7f070031;

		public static final int btn_edit = 0x7f070026;

		public static final int cb_change_pwdtype = 0x7f07000b;

		public static final int cb_change_savepwd = 0x7f07001c;

		public static final int comment_floor_content = 0x7f070051;

		public static final int comment_floor_date = 0x7f070052;

		public static final int comment_floor_index = 0x7f070054;

		public static final int comment_floor_line = 0x7f070053;

		public static final int comment_floor_user_portrait = 0x7f07004f;

		public static final int comment_floor_username = 0x7f070050;

		public static final int comment_header_cover = 0x7f07004a;

		public static final int comment_header_layout = 0x7f070044;

		public static final int comment_limit_text = 0x7f070046;

		public static final int comment_platform_list = 0x7f070048;

		public static final int comment_share_btn = 0x7f070049;

		public static final int comment_tip_text = 0x7f070047;

		public static final int comments_list = 0x7f07005e;

		public static final int containerBody = 0x7f070042;

		public static final int gallery = 0x7f070043;

		public static final int detailContentLayout = 0x7f070068;

		public static final int disuo_detail_content = 0x7f07006b;

		public static final int disuo_detail_date = 0x7f07006c;

		public static final int disuo_detail_image = 0x7f07006a;

		public static final int disuo_list = 0x7f070060;

		public static final int down_iv = 0x7f070089;

		public static final int down_rate = 0x7f07008a;

		public static final int down_tv = 0x7f07008c;

		public static final int et_account_name = 0x7f070035;

		public static final int et_account_nickname = 0x7f07003a;

		public static final int et_account_pwd = 0x7f070037;

		public static final int et_changepwd_newpwd = 0x7f07000a;

		public static final int et_changepwd_oldpwd = 0x7f070007;

		public static final int et_comment_text = 0x7f070045;

		public static final int et_text = 0x7f07006e;

		public static final int etxtAccountName = 0x7f07001a;

		public static final int etxtEMail = 0x7f07002f;

		public static final int etxtNickname = 0x7f070030;

		public static final int etxtPassword = 0x7f07001b;

		public static final int full_progress_Text = 0x7f070070;

		public static final int full_progress_layout = 0x7f07006f;

		public static final int gif_image_wrap = 0x7f070073;

		public static final int gudi_detail_help_btn_close = 0x7f070072;

		public static final int image_viewer_image = 0x7f070074;

		public static final int imageview_bottom_bar = 0x7f070075;

		public static final int imageview_btn_back = 0x7f070076;

		public static final int imageview_btn_save = 0x7f070079;

		public static final int imageview_btn_zoom_in = 0x7f070078;

		public static final int imageview_btn_zoom_out = 0x7f070077;

		public static final int ivPortrait = 0x7f07000d;

		public static final int iv_gental = 0x7f070025;

		public static final int iv_portrait = 0x7f070023;

		public static final int iv_pull_update_bar_content = 0x7f07009c;

		public static final int iv_triangle = 0x7f07000f;

		public static final int iv_triangle1 = 0x7f070017;

		public static final int labLine = 0x7f07001f;

		public static final int layout_account_third_oauth_bind = 0x7f070032;

		public static final int layout_account_third_oauth_signup = 0x7f070033;

		public static final int layout_loading_tips = 0x7f07009e;

		public static final int llLoadingMore = 0x7f070064;

		public static final int llTabs = 0x7f070002;

		public static final int llTabsBody = 0x7f070080;

		public static final int llUploadPortrait = 0x7f07000c;

		public static final int ll_comment_divider = 0x7f07004c;

		public static final int ll_comment_has = 0x7f07005d;

		public static final int ll_comment_hint = 0x7f07004d;

		public static final int loading_progressbar = 0x7f070001;

		public static final int loadingbar = 0x7f070000;

		public static final int lv_comment_list = 0x7f07004b;

		public static final int main_layout_full_progress = 0x7f07007f;

		public static final int main_layout_tabs = 0x7f07007a;

		public static final int main_tab_disuo = 0x7f07007d;

		public static final int main_tab_my = 0x7f07007e;

		public static final int main_tab_poser = 0x7f07007c;

		public static final int main_tab_wan = 0x7f07007b;

		public static final int main_titleLayout = 0x7f070081;

		public static final int main_view_base_content = 0x7f070086;

		public static final int main_view_title_view = 0x7f070082;

		public static final int main_view_topbar_tab_0 = 0x7f070084;

		public static final int main_view_topbar_tab_1 = 0x7f070085;

		public static final int main_view_topbar_tabs = 0x7f070083;

		public static final int menu_share = 0x7f070003;

		public static final int model_content_image = 0x7f070090;

		public static final int model_content_image_wrap = 0x7f070069;

		public static final int more_list_footer_label = 0x7f070066;

		public static final int more_list_progress = 0x7f070065;

		public static final int noti_lay = 0x7f070087;

		public static final int pb = 0x7f07008d;

		public static final int poserItemComment = 0x7f070097;

		public static final int poserItemImage = 0x7f070093;

		public static final int poserItemLeft = 0x7f070092;

		public static final int poserItemRight = 0x7f070094;

		public static final int progress_lay = 0x7f07008b;

		public static final int rb_female = 0x7f070013;

		public static final int rb_male = 0x7f070012;

		public static final int rg_gender = 0x7f070011;

		public static final int rlDigest1 = 0x7f070014;

		public static final int rlNick = 0x7f070019;

		public static final int rlToolBar = 0x7f070022;

		public static final int rl_clear_cache = 0x7f07002b;

		public static final int rl_logout = 0x7f07002c;

		public static final int rl_nickname = 0x7f070008;

		public static final int rl_pwd = 0x7f07002a;

		public static final int rl_share = 0x7f070029;

		public static final int ui_wbsetting_listview = 0x7f07002d;

		public static final int upload_portrait = 0x7f07000e;

		public static final int vHDivider = 0x7f070018;

		public static final int view_bottom_tool_bar = 0x7f070055;

		public static final int viewer = 0x7f070067;

		public static final int vote_item_tag = 0x7f070005;

		public static final int vote_sel_tag = 0x7f070004;

		public static final int vw_update_divider_id = 0x7f07005b;

		public static final int titleLayout = 0x7f07003b;

		public static final int titleRightToolBtnLeft = 0x7f07003e;

		public static final int titleRightToolBtnRight = 0x7f07003f;

		public static final int titleRightToolLayout = 0x7f07003d;

		public static final int titleTextview = 0x7f07003c;

		public static final int title_bar_left_button = 0x7f070041;

		public static final int title_bar_right_button = 0x7f070040;

		public static final int top_lay = 0x7f070088;

		public static final int tvBack = 0x7f070056;

		public static final int tvComment = 0x7f070058;

		public static final int tvFavorite = 0x7f070059;

		public static final int tvGender = 0x7f070010;

		public static final int tvLike = 0x7f070057;

		public static final int tvShare = 0x7f07005a;

		public static final int tv_account_email = 0x7f070028;

		public static final int tv_account_email_label = 0x7f070027;

		public static final int tv_account_nickname = 0x7f070016;

		public static final int tv_account_nickname_label = 0x7f070015;

		public static final int tv_bind_status = 0x7f07002e;

		public static final int tv_changepwd_newpwd_label = 0x7f070009;

		public static final int tv_changepwd_oldpwd_label = 0x7f070006;

		public static final int tv_comment_hint = 0x7f07004e;

		public static final int tv_comment_more = 0x7f07005f;

		public static final int tv_comment_no = 0x7f07005c;

		public static final int tv_hint = 0x7f07006d;

		public static final int tv_nickname = 0x7f070024;

		public static final int tv_poser_list_item_commentnum = 0x7f070099;

		public static final int tv_poser_list_item_diggnum = 0x7f070098;

		public static final int tv_poser_list_item_postdate = 0x7f07009a;

		public static final int tv_poser_list_item_summary = 0x7f070096;

		public static final int tv_poser_list_item_title = 0x7f070095;

		public static final int tv_pull_update_bar_title = 0x7f07009b;

		public static final int tv_signup_bind_account_name_label = 0x7f070034;

		public static final int tv_signup_bind_account_nickname_label = 0x7f070039;

		public static final int tv_signup_bind_account_pwd_label = 0x7f070036;

		public static final int tv_signup_new_nickname = 0x7f070038;

		public static final int tv_start = 0x7f070071;

		public static final int tv_wan_list_item_postdate = 0x7f0700a3;

		public static final int tv_wan_list_item_title = 0x7f0700a2;

		public static final int txtSplashTips = 0x7f07009f;

		public static final int txt_content = 0x7f070091;

		public static final int txt_datetime = 0x7f07008e;

		public static final int txt_title = 0x7f07008f;

		public static final int wan_item_image = 0x7f0700a1;

		public static final int imageViewSplash = 0x7f07009d;

		public static final int scrollView = 0x7f0700a0;
	}

	public static final class drawable {
		public static final int arrow_left = 0x7f020000;

		public static final int arrow_left_sel = 0x7f020001;

		public static final int arrow_right = 0x7f020002;

		public static final int arrow_right_sel = 0x7f020003;

		public static final int bg = 0x7f020004;

		public static final int btn_add = 0x7f020005;

		public static final int btn_add_nor = 0x7f020006;

		public static final int btn_add_sel = 0x7f020007;

		public static final int btn_attention = 0x7f020008;

		public static final int btn_attention_nor = 0x7f020009;

		public static final int btn_attention_sel = 0x7f02000a;

		public static final int btn_back = 0x7f02000b;

		public static final int btn_back_nor = 0x7f02000c;

		public static final int btn_back_sel = 0x7f02000d;

		public static final int btn_negative_normal = 0x7f02000e;

		public static final int btn_negative_selected = 0x7f02000f;

		public static final int btn_negative_selector = 0x7f020010;

		public static final int btn_positive_normal = 0x7f020011;

		public static final int btn_positive_selected = 0x7f020012;

		public static final int btn_positive_selector = 0x7f020013;

		public static final int btn_selector = 0x7f020014;

		public static final int btnred = 0x7f020015;

		public static final int button_back = 0x7f020016;

		public static final int comment_hint = 0x7f020017;

		public static final int comment_list_item_selector = 0x7f020018;

		public static final int detail_bottom_toolbar_bg = 0x7f020019;

		public static final int detail_image_background = 0x7f02001a;

		public static final int detail_image_bg = 0x7f02001b;

		public static final int detail_image_bg_sel = 0x7f02001c;

		public static final int detail_next_img_btn = 0x7f02001d;

		public static final int detail_pre_img_btn = 0x7f02001e;

		public static final int divider_horizontal_timeline = 0x7f02001f;

		public static final int dot_selected = 0x7f020020;

		public static final int dot_unselected = 0x7f020021;

		public static final int global_background = 0x7f02008f;

		public static final int guide_bg = 0x7f020022;

		public static final int guide_details_help1 = 0x7f020023;

		public static final int guide_details_help2 = 0x7f020024;

		public static final int guide_line = 0x7f020025;

		public static final int guide_tip_finger = 0x7f020026;

		public static final int ic_female = 0x7f020027;

		public static final int ic_male = 0x7f020028;

		public static final int icon_back_selected_v3 = 0x7f020029;

		public static final int icon_back_v3 = 0x7f02002a;

		public static final int icon_comment_small_v2 = 0x7f02002b;

		public static final int icon_comment_v2 = 0x7f02002c;

		public static final int icon_comment_v3 = 0x7f02002d;

		public static final int icon_like_v2 = 0x7f02002e;

		public static final int icon_like_v3 = 0x7f02002f;

		public static final int icon_list = 0x7f020030;

		public static final int icon_mobile = 0x7f020031;

		public static final int icon_refesh = 0x7f020032;

		public static final int icon_renren = 0x7f020033;

		public static final int icon_share_small_v3 = 0x7f020034;

		public static final int icon_share_v2 = 0x7f020035;

		public static final int icon_share_v3 = 0x7f020036;

		public static final int icon_sharejt = 0x7f020037;

		public static final int icon_xiaomi = 0x7f020038;

		public static final int image_loading_preview = 0x7f020039;

		public static final int image_loading_preview_large = 0x7f02003a;

		public static final int image_view_sel = 0x7f02003b;

		public static final int imageview_bottom_bar = 0x7f02003c;

		public static final int imageview_bottom_bar_btn_save_normal = 0x7f02003d;

		public static final int imageview_bottom_bar_btn_save_press = 0x7f02003e;

		public static final int imageview_bottom_bar_btn_zoomin_disable = 0x7f02003f;

		public static final int imageview_bottom_bar_btn_zoomin_normal = 0x7f020040;

		public static final int imageview_bottom_bar_btn_zoomin_press = 0x7f020041;

		public static final int imageview_bottom_bar_btn_zoomout_disable = 0x7f020042;

		public static final int imageview_bottom_bar_btn_zoomout_normal = 0x7f020043;

		public static final int imageview_bottom_bar_btn_zoomout_press = 0x7f020044;

		public static final int imageview_btn_save = 0x7f020045;

		public static final int imageview_btn_zoomin = 0x7f020046;

		public static final int imageview_btn_zoomout = 0x7f020047;

		public static final int line = 0x7f020048;

		public static final int line1 = 0x7f020049;

		public static final int list_above_background = 0x7f02004a;

		public static final int list_above_nor = 0x7f02004b;

		public static final int list_above_sel = 0x7f02004c;

		public static final int list_below_background = 0x7f02004d;

		public static final int list_below_nor = 0x7f02004e;

		public static final int list_below_sel = 0x7f02004f;

		public static final int list_divider = 0x7f020050;

		public static final int list_divider_2 = 0x7f020051;

		public static final int list_divider_line = 0x7f020052;

		public static final int list_item_border = 0x7f020053;

		public static final int list_mid_background = 0x7f020054;

		public static final int list_mid_nor = 0x7f020055;

		public static final int list_mid_sel = 0x7f020056;

		public static final int listview_selected = 0x7f020057;

		public static final int logo_v2 = 0x7f020058;

		public static final int main_tab_bg = 0x7f020059;

		public static final int main_tab_bg_v2 = 0x7f02005a;

		public static final int main_tab_selector = 0x7f02005b;

		public static final int main_topbar_bg = 0x7f02005c;

		public static final int manage_state_1 = 0x7f02005d;

		public static final int panel_bg = 0x7f02005e;

		public static final int panel_bg_sel = 0x7f02005f;

		public static final int panel_bg_selector = 0x7f020060;

		public static final int portrait = 0x7f020061;

		public static final int price_bg = 0x7f020062;

		public static final int processbar_rotate = 0x7f020063;

		public static final int refresh_home1 = 0x7f020064;

		public static final int refresh_home10 = 0x7f020065;

		public static final int refresh_home11 = 0x7f020066;

		public static final int refresh_home12 = 0x7f020067;

		public static final int refresh_home2 = 0x7f020068;

		public static final int refresh_home3 = 0x7f020069;

		public static final int refresh_home4 = 0x7f02006a;

		public static final int refresh_home5 = 0x7f02006b;

		public static final int refresh_home6 = 0x7f02006c;

		public static final int refresh_home7 = 0x7f02006d;

		public static final int refresh_home8 = 0x7f02006e;

		public static final int refresh_home9 = 0x7f02006f;

		public static final int screenshot_frame_normal = 0x7f020070;

		public static final int share_account_setting_qq = 0x7f020071;

		public static final int share_account_setting_qq_small = 0x7f020072;

		public static final int share_account_setting_sina = 0x7f020073;

		public static final int share_account_setting_sina_small = 0x7f020074;

		public static final int sizeimage = 0x7f020075;

		public static final int smalltitle = 0x7f020076;

		public static final int splash = 0x7f020077;

		public static final int splash_v2 = 0x7f020078;

		public static final int splash_xm = 0x7f020079;

		public static final int tag = 0x7f02007a;

		public static final int textfield_bg = 0x7f02007b;

		public static final int timeline_icon_comment = 0x7f02007c;

		public static final int timeline_icon_like = 0x7f02007d;

		public static final int title_bar_arrow_left = 0x7f02007e;

		public static final int title_bar_arrow_right = 0x7f02007f;

		public static final int title_bar_button = 0x7f020080;

		public static final int title_bar_button_normal = 0x7f020081;

		public static final int title_bar_button_pressed = 0x7f020082;

		public static final int title_bar_tab_btn_pressed = 0x7f020083;

		public static final int title_bar_tab_btn_selector = 0x7f020084;

		public static final int toolbar_comment_icon = 0x7f020085;

		public static final int toolbar_fav_icon = 0x7f020086;

		public static final int toolbar_forward_icon = 0x7f020087;

		public static final int toolbar_unfav_icon = 0x7f020088;

		public static final int top_weight_bg = 0x7f020089;

		public static final int triangle = 0x7f02008a;

		public static final int viewbg = 0x7f02008b;

		public static final int vline = 0x7f02008c;

		public static final int z_arrow_down = 0x7f02008d;

		public static final int z_arrow_up = 0x7f02008e;
	}

	public static final class dimen {
		public static final int bottom_tab_font_size = 0x7f060005;

		public static final int bottom_tab_padding_drawable = 0x7f060007;

		public static final int bottom_tab_padding_up = 0x7f060006;

		public static final int switch_logo_bottom_padding = 0x7f060008;

		public static final int titlebar_height = 0x7f060000;

		public static final int titlebar_right_tool_btn_width = 0x7f060001;

		public static final int toolbar_height = 0x7f060009;

		public static final int toolbar_padding_top = 0x7f06000a;

		public static final int updatebar_content_height = 0x7f060003;

		public static final int updatebar_height = 0x7f060002;

		public static final int updatebar_padding = 0x7f060004;
	}

	public static final class color {
		public static final int app_price = 0x7f05000f;

		public static final int app_title = 0x7f05000e;

		public static final int app_zhishu = 0x7f050010;

		public static final int black = 0x7f050005;

		public static final int global_background_color = 0x7f050014;

		public static final int gray = 0x7f050003;

		public static final int list_selector_highlight = 0x7f050011;

		public static final int list_selector_normal = 0x7f050012;

		public static final int main_tab_text = 0x7f050000;

		public static final int main_tab_text_sel = 0x7f050001;

		public static final int main_tab_text_selector = 0x7f050015;

		public static final int model_baseinfo = 0x7f05000d;

		public static final int model_content = 0x7f05000a;

		public static final int model_datetime = 0x7f05000c;

		public static final int model_nickname = 0x7f05000b;

		public static final int model_title = 0x7f050009;

		public static final int normal_text = 0x7f050008;

		public static final int red = 0x7f050004;

		public static final int splash_bg = 0x7f050002;

		public static final int transparent = 0x7f050013;

		public static final int ui_title = 0x7f050007;

		public static final int white = 0x7f050006;
	}

	public static final class attr {
		public static final int cornerRadius = 0x7f010000;
	}

	public static final class anim {
		public static final int app_shot_preview_fade_in = 0x7f040000;

		public static final int app_shot_preview_fade_out = 0x7f040001;

		public static final int pop_view_out = 0x7f040002;

		public static final int top_window_enter = 0x7f040003;

		public static final int top_window_exit = 0x7f040004;

		public static final int window_enter = 0x7f040005;

		public static final int window_exit = 0x7f040006;
	}
}
