/*
 * Int ids for string resources, kept in the nested StringIds class; PlayerSdkError passes
 * service_playersdk_kErrorHardDecodeNotSupportOperation to getString when it builds its error
 * table. Every other field is a compile-time constant set where it is declared. The abc_,
 * search_menu_title and status_bar_notification_info_overflow values match the fields of the same
 * names in the Ezviz id table.
 */
package hik.pm.service.playersdk;

/**
 * 资源id
 */
public final class ResourceIds {

    /**
     * 字符串资源
     */
    public static final class StringIds {
        /**
         * The abc_ ids rise by one from here to abc_toolbar_collapse_description, 2131558400
         * through 2131558430.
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
        public static final int search_menu_title = 2131559156;
        /**
         * A blank final assigned once in the static block, so it is read from the field at run
         * time rather than inlined. A read from PlayerSdkError.initErrors initializes StringIds if
         * that has not yet happened, which runs the static block before the value is used.
         */
        public static final int service_playersdk_kErrorHardDecodeNotSupportOperation;
        public static final int status_bar_notification_info_overflow = 2131559307;

        static {
            // 2131559306 is one below status_bar_notification_info_overflow, the highest value in
            // this table.
            service_playersdk_kErrorHardDecodeNotSupportOperation = 2131559306;
        }
    }
}
