package com.android.coolwind;

public final class R {

    public static final class styleable {
        public static final int ViewFlow_sidebuffer = 0;
        public static final int[] ViewFlow = {
            2130771996
        };
        public static final int zalrelor_Netdisk_CircleFlowIndicator_activeColor = 0;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_activeType = 6;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_centered = 3;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_fadeOut = 4;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_inactiveColor = 1;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_inactiveType = 5;
        public static final int zalrelor_Netdisk_CircleFlowIndicator_radius = 2;
        public static final int[] zalrelor_Netdisk_CircleFlowIndicator = {
            2130771978,
            2130771979,
            2130771980,
            2130771981,
            2130771982,
            2130771983,
            2130771984
        };
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarBackgroundColor = 0;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarDuration = 5;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarIconSrc = 4;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarOpenTimeout = 9;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarRepeatCount = 6;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarRepeatMode = 7;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarText = 1;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarTextColor = 2;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarTextSize = 3;
        public static final int zalrelor_Netdisk_CustomProgressBar_progressBarTimeout = 8;
        public static final int[] zalrelor_Netdisk_CustomProgressBar = {
            2130771968,
            2130771969,
            2130771970,
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976,
            2130771977
        };
        public static final int zalrelor_Netdisk_TitleFlowIndicator_clipPadding = 1;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_customTypeface = 10;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_footerColor = 8;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_footerLineHeight = 7;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_footerTriangleHeight = 9;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_selectedBold = 3;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_selectedColor = 2;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_selectedSize = 4;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_textColor = 5;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_textSize = 6;
        public static final int zalrelor_Netdisk_TitleFlowIndicator_titlePadding = 0;
        public static final int[] zalrelor_Netdisk_TitleFlowIndicator = {
            2130771985,
            2130771986,
            2130771987,
            2130771988,
            2130771989,
            2130771990,
            2130771991,
            2130771992,
            2130771993,
            2130771994,
            2130771995
        };
    };

    public static final class xml {
        public static final int uac_authenticator = 2131034112;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165225;
        public static final int AppTheme = 2131165226;
        public static final int Zalrelor_EditStyle = 2131165241;
        public static final int CustomDialogProgressStyle = 2131165231;
        public static final int FullBleedTheme = 2131165235;
        public static final int LauncherFullBleedTheme = 2131165236;
        public static final int LauncherNoTitileTheme = 2131165237;
        public static final int LocalizeChineseDisplayText = 2131165202;
        public static final int LocalizeDisplayText = 2131165201;
        public static final int MyCheckBox = 2131165229;
        public static final int Netdisk_BottomBtnLayoutStyle = 2131165221;
        public static final int Netdisk_CategoryLegendLayoutStyle = 2131165220;
        public static final int Netdisk_CategoryLegendTextViewStyle = 2131165222;
        public static final int Netdisk_ProgressBar_Custom = 2131165224;
        public static final int Netdisk_Theme_CustomDialogNoTitle = 2131165223;
        public static final int NumberPickerDownButton = 2131165233;
        public static final int NumberPickerInputText = 2131165234;
        public static final int NumberPickerUpButton = 2131165232;
        public static final int Official_Theme_CustomDialog = 2131165184;
        public static final int account_description = 2131165218;
        public static final int app_official_title_top = 2131165185;
        public static final int common_blue_button_style = 2131165189;
        public static final int common_button_style = 2131165187;
        public static final int common_dialog_anim_style = 2131165186;
        public static final int common_edittext_style = 2131165190;
        public static final int common_gray_button_style = 2131165188;
        public static final int company_job = 2131165195;
        public static final int contact_name = 2131165194;
        public static final int contact_setting_search_option = 2131165217;
        public static final int zalrelor_common_AlertDialogButtonStyle = 2131165230;
        public static final int zalrelor_popwin_anim_style = 2131165238;
        public static final int zalrelor_popwin_list_anim_style = 2131165239;
        public static final int diviver_content_style = 2131165198;
        public static final int diviver_line_style = 2131165240;
        public static final int double_list_name_font_size_big = 2131165215;
        public static final int double_list_name_font_size_middle = 2131165213;
        public static final int double_list_name_font_size_small = 2131165211;
        public static final int double_list_number_font_size_big = 2131165216;
        public static final int double_list_number_font_size_middle = 2131165214;
        public static final int double_list_number_font_size_small = 2131165212;
        public static final int edit_company_name_title_text_style = 2131165207;
        public static final int edit_fixtext_style = 2131165219;
        public static final int edit_name_text_style = 2131165206;
        public static final int empty_entry_style = 2131165197;
        public static final int group_count_style = 2131165200;
        public static final int group_name_style = 2131165199;
        public static final int historyNullSelectFont = 2131165203;
        public static final int historySelectFont = 2131165204;
        public static final int list_item_style = 2131165243;
        public static final int list_item_subtext_style = 2131165193;
        public static final int list_item_text_style = 2131165242;
        public static final int search_view_text = 2131165196;
        public static final int security_AlertDialogButtonRigoStyle = 2131165192;
        public static final int security_AlertDialogRigoStyle = 2131165191;
        public static final int security_find_phone_AlertDialogButtonStyle = 2131165244;
        public static final int single_list_name_font_size_big = 2131165210;
        public static final int single_list_name_font_size_middle = 2131165209;
        public static final int single_list_name_font_size_small = 2131165208;
        public static final int title_back_style = 2131165227;
        public static final int title_right_image_style = 2131165228;
        public static final int title_style = 2131165205;
        public static final int uac_ThemeActivity_style = 2131165255;
        public static final int uac_animation_style = 2131165253;
        public static final int uac_autocompletetv_style = 2131165245;
        public static final int uac_delete_button_leftshowpwd_style = 2131165247;
        public static final int uac_delete_button_style = 2131165246;
        public static final int uac_dialog_style = 2131165252;
        public static final int uac_doublelistitemnoticon_style = 2131165254;
        public static final int uac_password_edittext_style = 2131165250;
        public static final int uac_showpwd_button_style = 2131165248;
        public static final int uac_textview_style = 2131165251;
        public static final int uac_warning_image_style = 2131165249;
    };

    public static final class string {
        public static final int action_mode_item_more = 2131362300;
        public static final int actionbar_mainmenu_text = 2131362299;
        public static final int app_channel = 2131361836;
        public static final int app_name = 2131362898;
        public static final int birth_no_remind = 2131362309;
        public static final int button_cancel_text = 2131362289;
        public static final int button_set_text = 2131362288;
        public static final int cloudsync_app_name = 2131362897;
        public static final int zalrelor_about_label = 2131362531;
        public static final int zalrelor_action_mode_item_more = 2131362409;
        public static final int zalrelor_actionbar_mainmenu_text = 2131362408;
        public static final int zalrelor_add_pic_select = 2131362265;
        public static final int zalrelor_add_sound_record_select = 2131362266;
        public static final int zalrelor_agree = 2131362600;
        public static final int zalrelor_all_backup_apk_has_backuped = 2131362206;
        public static final int zalrelor_all_recover_apk_has_recovered = 2131362209;
        public static final int zalrelor_anniversary = 2131362463;
        public static final int zalrelor_anti_threft_summary = 2131362496;
        public static final int zalrelor_apk_backup_app = 2131362196;
        public static final int zalrelor_apk_backup_app_summary = 2131362197;
        public static final int zalrelor_apk_backup_failed_to_retry = 2131362158;
        public static final int zalrelor_apk_backup_recover_view_wlan_default_summary = 2131362225;
        public static final int zalrelor_apk_manual_install = 2131362200;
        public static final int zalrelor_apk_recover_failed_to_retry = 2131362157;
        public static final int zalrelor_apk_recover_view_default_summary = 2131362226;
        public static final int zalrelor_apk_recovery_app = 2131362198;
        public static final int zalrelor_apk_recovery_app_summary = 2131362199;
        public static final int zalrelor_apk_upload_failed_tip = 2131362184;
        public static final int zalrelor_apk_upload_sucess_tip = 2131362204;
        public static final int zalrelor_apk_upload_wait_tip = 2131362185;
        public static final int zalrelor_app_backup_back = 2131362131;
        public static final int zalrelor_app_download_failed = 2131362165;
        public static final int zalrelor_app_download_failed_tost_message = 2131362325;
        public static final int zalrelor_app_download_success = 2131362164;
        public static final int zalrelor_app_downloading_to_wait = 2131362176;
        public static final int zalrelor_app_has_all_upload = 2131362135;
        public static final int zalrelor_app_install_failed = 2131362163;
        public static final int zalrelor_app_install_finish = 2131362593;
        public static final int zalrelor_app_install_success = 2131362162;
        public static final int zalrelor_app_name = 2131361985;
        public static final int zalrelor_app_recover_has_done = 2131362169;
        public static final int zalrelor_app_update_no_btn_msg = 2131362624;
        public static final int zalrelor_app_update_no_content_message = 2131362623;
        public static final int zalrelor_app_update_no_tips = 2131362622;
        public static final int zalrelor_app_update_yes_btn_cancel_msg = 2131362628;
        public static final int zalrelor_app_update_yes_btn_ok_msg = 2131362627;
        public static final int zalrelor_app_update_yes_content_message = 2131362626;
        public static final int zalrelor_app_update_yes_size = 2131362629;
        public static final int zalrelor_app_update_yes_tips = 2131362625;
        public static final int zalrelor_app_update_yes_version = 2131362630;
        public static final int zalrelor_app_uploading_to_wait = 2131362177;
        public static final int zalrelor_app_yun_upload = 2131362136;
        public static final int zalrelor_assistant = 2131362442;
        public static final int zalrelor_auth_location_tip = 2131362596;
        public static final int zalrelor_auth_recover_tip = 2131362597;
        public static final int zalrelor_auth_remind_tip = 2131362598;
        public static final int zalrelor_auth_sync_tip = 2131362595;
        public static final int zalrelor_auth_version = 2131362638;
        public static final int zalrelor_auto_upload_when_wifi_is_connect = 2131362140;
        public static final int zalrelor_autobackup_closed = 2131361993;
        public static final int zalrelor_autobackup_opened = 2131362330;
        public static final int zalrelor_autosync_closed = 2131361992;
        public static final int zalrelor_autosync_opened = 2131362582;
        public static final int zalrelor_backup_app_begin = 2131362207;
        public static final int zalrelor_backup_immediately = 2131362092;
        public static final int zalrelor_backup_only_wlan = 2131362091;
        public static final int zalrelor_backup_phone_apk_default_summary = 2131362024;
        public static final int zalrelor_backup_phone_quikdial_default_summary = 2131362590;
        public static final int zalrelor_backup_phone_setting_default_summary = 2131362023;
        public static final int zalrelor_backup_running = 2131362002;
        public static final int zalrelor_backupcancel = 2131361997;
        public static final int zalrelor_backupfailed = 2131361996;
        public static final int zalrelor_backuping = 2131362114;
        public static final int zalrelor_backuping_desk_setting = 2131362036;
        public static final int zalrelor_backuping_picture = 2131362227;
        public static final int zalrelor_backuping_quik_dial_info = 2131362529;
        public static final int zalrelor_backuping_recovering_source_please_wait = 2131362524;
        public static final int zalrelor_backuping_sound_record = 2131362228;
        public static final int zalrelor_backuping_source_please_wait = 2131362525;
        public static final int zalrelor_backupsucess = 2131361995;
        public static final int zalrelor_bbs_link = 2131362552;
        public static final int zalrelor_bbs_refer = 2131362551;
        public static final int zalrelor_begin_app_backup = 2131362130;
        public static final int zalrelor_belongGroup = 2131362449;
        public static final int zalrelor_birth_no_remind = 2131362414;
        public static final int zalrelor_birthday = 2131362462;
        public static final int zalrelor_brother = 2131362465;
        public static final int zalrelor_business = 2131362426;
        public static final int zalrelor_button_cancel_text = 2131362333;
        public static final int zalrelor_button_set_text = 2131362332;
        public static final int zalrelor_calendar_guid = 2131362366;
        public static final int zalrelor_callback = 2131362431;
        public static final int zalrelor_calllog_backup = 2131362371;
        public static final int zalrelor_camera = 2131362027;
        public static final int zalrelor_camera_2 = 2131362029;
        public static final int zalrelor_can_recover_app = 2131362160;
        public static final int zalrelor_cancel = 2131362088;
        public static final int zalrelor_cancel_all_select = 2131362129;
        public static final int zalrelor_cancel_app_recover = 2131362166;
        public static final int zalrelor_cancel_backup = 2131362093;
        public static final int zalrelor_cancel_backup_app = 2131362145;
        public static final int zalrelor_cancelrecovertip = 2131362221;
        public static final int zalrelor_car = 2131362432;
        public static final int zalrelor_check_is_not_eixist = 2131362384;
        public static final int zalrelor_check_max_file_size = 2131362383;
        public static final int zalrelor_check_user_session = 2131362382;
        public static final int zalrelor_check_your_phone_is_ok = 2131362174;
        public static final int zalrelor_child = 2131362466;
        public static final int zalrelor_choice_data_to_rev = 2131362271;
        public static final int zalrelor_click_to_relogin = 2131362631;
        public static final int zalrelor_closed = 2131362269;
        public static final int zalrelor_cloud_crecord_num = 2131362256;
        public static final int zalrelor_cloud_disk_default_summary = 2131362025;
        public static final int zalrelor_cloud_sms_num = 2131362255;
        public static final int zalrelor_combine_contact_by_last_update_time = 2131362360;
        public static final int zalrelor_common_progress_dialog_summary_wait = 2131362239;
        public static final int zalrelor_companyname = 2131362422;
        public static final int zalrelor_companytitle = 2131362423;
        public static final int zalrelor_contacs_list_name_known = 2131362364;
        public static final int zalrelor_contact_buttom_text = 2131362322;
        public static final int zalrelor_contact_guid = 2131362365;
        public static final int zalrelor_contact_more = 2131362321;
        public static final int zalrelor_contact_neaten = 2131362319;
        public static final int zalrelor_contact_one_key_recover = 2131362320;
        public static final int zalrelor_contact_prevention = 2131362323;
        public static final int zalrelor_contacts = 2131361991;
        public static final int zalrelor_contactsgroup = 2131362505;
        public static final int zalrelor_continue = 2131362620;
        public static final int zalrelor_continue_recover = 2131362646;
        public static final int zalrelor_continue_recvoery = 2131362213;
        public static final int zalrelor_continue_sync = 2131362367;
        public static final int zalrelor_cool_cloud_side = 2131362386;
        public static final int zalrelor_coolmart_apk_tip = 2131362183;
        public static final int zalrelor_coolmart_app_can_supload = 2131362137;
        public static final int zalrelor_coolmart_app_tip = 2131362181;
        public static final int zalrelor_cover_with_local = 2131362346;
        public static final int zalrelor_cover_with_server = 2131362345;
        public static final int zalrelor_crecord_backup_all = 2131362108;
        public static final int zalrelor_crecord_backup_all_summary = 2131362109;
        public static final int zalrelor_crecord_dialed_calllog = 2131362251;
        public static final int zalrelor_crecord_missed_calllog = 2131362253;
        public static final int zalrelor_crecord_received_calllog = 2131362252;
        public static final int zalrelor_crecord_temporary_calllog = 2131362254;
        public static final int zalrelor_custom = 2131362444;
        public static final int zalrelor_data_backup = 2131361987;
        public static final int zalrelor_data_cloud_disk = 2131361988;
        public static final int zalrelor_data_is_empty = 2131362339;
        public static final int zalrelor_data_is_error = 2131362419;
        public static final int zalrelor_data_recovery = 2131361989;
        public static final int zalrelor_data_refresh = 2131362363;
        public static final int zalrelor_data_sync = 2131361986;
        public static final int zalrelor_date_picker_allday_checkbox_text = 2131362334;
        public static final int zalrelor_date_picker_dialog_title = 2131362310;
        public static final int zalrelor_date_picker_lunar_checkbox_text = 2131362312;
        public static final int zalrelor_date_picker_year_checkbox_text = 2131362311;
        public static final int zalrelor_date_year_toggle = 2131362324;
        public static final int zalrelor_day = 2131362413;
        public static final int zalrelor_delete_recover_app = 2131362148;
        public static final int zalrelor_dialog_cancel = 2131362380;
        public static final int zalrelor_dialog_confirm = 2131362379;
        public static final int zalrelor_domain_name = 2131362563;
        public static final int zalrelor_domestic_partner = 2131362467;
        public static final int zalrelor_done = 2131362267;
        public static final int zalrelor_download_completed = 2131362217;
        public static final int zalrelor_downloading_has = 2131362215;
        public static final int zalrelor_eidt_share = 2131362387;
        public static final int zalrelor_ellipsis = 2131362362;
        public static final int zalrelor_ensure = 2131362087;
        public static final int zalrelor_enter_coolwind_password = 2131362238;
        public static final int zalrelor_except_all_size = 2131362179;
        public static final int zalrelor_exception_toast = 2131362608;
        public static final int zalrelor_exit = 2131362222;
        public static final int zalrelor_exit_recovering_warning = 2131362212;
        public static final int zalrelor_explore_title = 2131362374;
        public static final int zalrelor_father = 2131362468;
        public static final int zalrelor_fax = 2131362436;
        public static final int zalrelor_feedback = 2131362532;
        public static final int zalrelor_feedback_dial = 2131362547;
        public static final int zalrelor_feedback_failed = 2131362550;
        public static final int zalrelor_feedback_has_reply = 2131362527;
        public static final int zalrelor_feedback_is_null = 2131362548;
        public static final int zalrelor_feedback_keeptouchus = 2131362561;
        public static final int zalrelor_feedback_success = 2131362549;
        public static final int zalrelor_feedback_telnumber = 2131362546;
        public static final int zalrelor_feedback_write_problem = 2131362562;
        public static final int zalrelor_female = 2131362459;
        public static final int zalrelor_file_not_eixist = 2131362264;
        public static final int zalrelor_files = 2131362216;
        public static final int zalrelor_friend = 2131362469;
        public static final int zalrelor_friend_circle = 2131362373;
        public static final int zalrelor_from = 2131362282;
        public static final int zalrelor_gender = 2131362456;
        public static final int zalrelor_gender_na = 2131362460;
        public static final int zalrelor_gettingdata = 2131362275;
        public static final int zalrelor_go_backup = 2131362273;
        public static final int zalrelor_go_recovery = 2131362606;
        public static final int zalrelor_go_sync = 2131362605;
        public static final int zalrelor_group_detail_setting_update_success = 2131362063;
        public static final int zalrelor_has_backup_app_back_again = 2131362187;
        public static final int zalrelor_help = 2131362541;
        public static final int zalrelor_home = 2131362425;
        public static final int zalrelor_home_fax = 2131362428;
        public static final int zalrelor_i_kown = 2131362607;
        public static final int zalrelor_i_see_button = 2131362182;
        public static final int zalrelor_im_aim = 2131362501;
        public static final int zalrelor_im_google_talk = 2131362500;
        public static final int zalrelor_im_icq = 2131362503;
        public static final int zalrelor_im_jabber = 2131362504;
        public static final int zalrelor_im_qq = 2131362497;
    }
}
