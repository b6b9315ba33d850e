/*
 * Holds integer string-resource identifiers that the push module reads through the nested
 * StringRes class. The four service_ep_* entries are the ones PushErrorCodes turns into its
 * error-message table. The only code that runs is the static block that assigns those four fields
 * when StringRes is first initialized.
 */
package hik.pm.service.ezviz.push;

/**
 * PushResources declares no members of its own and only wraps StringRes.
 */
public final class PushResources {
    /**
     * Each field is a public static final int naming one string resource. Most take their value in
     * the declaration, so they are compile-time constants that can appear in switch labels or
     * annotation arguments.
     */
    public static final class StringRes {
        /**
         * Entries are grouped by name prefix, and their values rise in declaration order, with
         * gaps where identifiers are not listed here.
         */
        public static final int abc_action_bar_home_description = 2131558400;
        public static final int abc_action_bar_home_description_format = 2131558401;
        public static final int abc_action_bar_home_subtitle_description_format = 2131558402;
        public static final int abc_action_bar_up_description = 2131558403;
        public static final int abc_action_menu_overflow_description = 2131558404;
        public static final int abc_action_mode_done = 2131558405;
        public static final int abc_activity_chooser_view_see_all = 2131558406;
        public static final int abc_activitychooserview_choose_application = 2131558407;
        public static final int abc_capital_off = 2131558408;
        public static final int abc_capital_on = 2131558409;
        public static final int abc_font_family_body_1_material = 2131558410;
        public static final int abc_font_family_body_2_material = 2131558411;
        public static final int abc_font_family_button_material = 2131558412;
        public static final int abc_font_family_caption_material = 2131558413;
        public static final int abc_font_family_display_1_material = 2131558414;
        public static final int abc_font_family_display_2_material = 2131558415;
        public static final int abc_font_family_display_3_material = 2131558416;
        public static final int abc_font_family_display_4_material = 2131558417;
        public static final int abc_font_family_headline_material = 2131558418;
        public static final int abc_font_family_menu_material = 2131558419;
        public static final int abc_font_family_subhead_material = 2131558420;
        public static final int abc_font_family_title_material = 2131558421;
        public static final int abc_search_hint = 2131558422;
        public static final int abc_searchview_description_clear = 2131558423;
        public static final int abc_searchview_description_query = 2131558424;
        public static final int abc_searchview_description_search = 2131558425;
        public static final int abc_searchview_description_submit = 2131558426;
        public static final int abc_searchview_description_voice = 2131558427;
        public static final int abc_shareactionprovider_share_with = 2131558428;
        public static final int abc_shareactionprovider_share_with_application = 2131558429;
        public static final int abc_toolbar_collapse_description = 2131558430;
        public static final int connect_server_fail_prompt_toast = 2131558433;
        public static final int getting_message_fail_prompt_toast = 2131558438;
        public static final int hms_abort = 2131558443;
        public static final int hms_abort_message = 2131558444;
        public static final int hms_bindfaildlg_message = 2131558445;
        public static final int hms_bindfaildlg_title = 2131558446;
        public static final int hms_cancel = 2131558447;
        public static final int hms_check_failure = 2131558448;
        public static final int hms_check_no_update = 2131558449;
        public static final int hms_checking = 2131558450;
        public static final int hms_confirm = 2131558451;
        public static final int hms_download_failure = 2131558452;
        public static final int hms_download_no_space = 2131558453;
        public static final int hms_download_retry = 2131558454;
        public static final int hms_downloading = 2131558455;
        public static final int hms_downloading_loading = 2131558456;
        public static final int hms_downloading_new = 2131558457;
        public static final int hms_gamebox_name = 2131558458;
        public static final int hms_install = 2131558459;
        public static final int hms_install_message = 2131558460;
        public static final int hms_retry = 2131558461;
        public static final int hms_update = 2131558462;
        public static final int hms_update_message = 2131558463;
        public static final int hms_update_message_new = 2131558464;
        public static final int hms_update_title = 2131558465;
        public static final int no_available_network_prompt_toast = 2131559154;
        public static final int search_menu_title = 2131559156;
        public static final int service_ep_app_name = 2131559157;
        /**
         * The four service_ep_* fields are blank finals, so Java requires each to be assigned
         * exactly once, which the static block below does. Because the value is not in the
         * declaration, they are not compile-time constants and cannot serve as case labels.
         */
        public static final int service_ep_register_error;
        public static final int service_ep_request_parameters_incomplete;
        public static final int service_ep_server_error;
        public static final int service_ep_unknown_error;
        public static final int status_bar_notification_info_overflow = 2131559307;
        public static final int third_app_dl_cancel_download_prompt_ex = 2131559308;
        public static final int third_app_dl_install_failed = 2131559309;
        public static final int third_app_dl_sure_cancel_download = 2131559310;
        public static final int upsdk_app_dl_installing = 2131559311;
        public static final int upsdk_app_download_info_new = 2131559312;
        public static final int upsdk_app_size = 2131559313;
        public static final int upsdk_app_version = 2131559314;
        public static final int upsdk_cancel = 2131559315;
        public static final int upsdk_checking_update_prompt = 2131559316;
        public static final int upsdk_choice_update = 2131559317;
        public static final int upsdk_detail = 2131559318;
        public static final int upsdk_install = 2131559319;
        public static final int upsdk_ota_app_name = 2131559320;
        public static final int upsdk_ota_cancel = 2131559321;
        public static final int upsdk_ota_force_cancel_new = 2131559322;
        public static final int upsdk_ota_notify_updatebtn = 2131559323;
        public static final int upsdk_ota_title = 2131559324;
        public static final int upsdk_update_check_no_new_version = 2131559325;
        public static final int upsdk_updating = 2131559326;

        static {
            // Runs once when StringRes is initialized, before any of the four error fields can be
            // read, so PushErrorCodes sees their assigned values when it builds its message table.
            service_ep_register_error = 2131559158;
            service_ep_request_parameters_incomplete = 2131559159;
            service_ep_server_error = 2131559160;
            service_ep_unknown_error = 2131559161;
        }
    }
}
