/*
 * Holds a fixed table of int ids for string resources, grouped in the nested EzvizStringIds class
 * so callers read them as EzvizResourceIds.EzvizStringIds.name. Most fields are compile-time
 * constants set where they are declared. The service_ezviz error and stream-error ids, except the
 * last one, are blank finals filled once by the static block when the nested class is first
 * initialized. The table has no methods and no other state, so nothing depends on call order
 * beyond that one class initialization.
 */
package hik.pm.service.ezviz.errors;

/**
 * 资源id
 */
public final class EzvizResourceIds {

    /**
     * 字符串资源
     */
    public static final class EzvizStringIds {
        /**
         * The abc_ ids rise by one from here to abc_toolbar_collapse_description, 2131558400
         * through 2131558430. Each has the same value as the field of the same name in the player
         * SDK StringIds table, so where both are meant to point at one resource, a change here has
         * to be made there too.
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
        /**
         * app_name follows abc_toolbar_collapse_description by one (2131558431) and closes the
         * first consecutive run; the player SDK StringIds table has no field of this name.
         */
        public static final int app_name = 2131558431;
        /**
         * search_menu_title lies well past the first run and just below the first service_ezviz
         * value, 2131559156 against 2131559162; the values between them are not declared in this
         * table.
         */
        public static final int search_menu_title = 2131559156;
        /**
         * From here through kStreamErrorSessionNotExist the fields are declared without a value,
         * so Java requires the static block below to assign each exactly once; compilation fails
         * if one is skipped or assigned twice. They are not constant expressions, so the compiler
         * does not inline them into other classes. Each read goes through the field at run time,
         * and these fields cannot serve as switch case labels or annotation values.
         */
        public static final int service_ezviz_kErrorAPIMax;
        public static final int service_ezviz_kErrorAccessTokenError;
        public static final int service_ezviz_kErrorAlarmMsg;
        public static final int service_ezviz_kErrorAppkey;
        public static final int service_ezviz_kErrorAppkeyNotBind;
        public static final int service_ezviz_kErrorAppkeyNotExist;
        public static final int service_ezviz_kErrorBindByThirdPart;
        public static final int service_ezviz_kErrorCameraOffline;
        public static final int service_ezviz_kErrorChannelNoExist;
        public static final int service_ezviz_kErrorCloseTerminalToRetry;
        public static final int service_ezviz_kErrorCloudServe;
        public static final int service_ezviz_kErrorCodeSign;
        public static final int service_ezviz_kErrorCodeSignParam;
        public static final int service_ezviz_kErrorCodeSignTimeOut;
        public static final int service_ezviz_kErrorData;
        public static final int service_ezviz_kErrorDeviceAdd;
        public static final int service_ezviz_kErrorDeviceAlreadyAdded;
        public static final int service_ezviz_kErrorDeviceCode;
        public static final int service_ezviz_kErrorDeviceExist;
        public static final int service_ezviz_kErrorDeviceNotExist;
        public static final int service_ezviz_kErrorDeviceOffline;
        public static final int service_ezviz_kErrorDeviceTimeout;
        public static final int service_ezviz_kErrorEmptyMehtod;
        public static final int service_ezviz_kErrorFeatureCode;
        public static final int service_ezviz_kErrorFloorLimit;
        public static final int service_ezviz_kErrorFormating;
        public static final int service_ezviz_kErrorFrequentRequest;
        public static final int service_ezviz_kErrorInvalidParams;
        public static final int service_ezviz_kErrorIp;
        public static final int service_ezviz_kErrorLeaveMsg;
        public static final int service_ezviz_kErrorLeftLimit;
        public static final int service_ezviz_kErrorLowSDK;
        public static final int service_ezviz_kErrorMultipleTalkAtSameTime;
        public static final int service_ezviz_kErrorNet;
        public static final int service_ezviz_kErrorNoChannel;
        public static final int service_ezviz_kErrorNoClound;
        public static final int service_ezviz_kErrorNoInvited;
        public static final int service_ezviz_kErrorNoPermission;
        public static final int service_ezviz_kErrorNoSupport;
        public static final int service_ezviz_kErrorNoVideo;
        public static final int service_ezviz_kErrorOfflineAddBySelf;
        public static final int service_ezviz_kErrorOfflineAdded;
        public static final int service_ezviz_kErrorOfflineUnAdded;
        public static final int service_ezviz_kErrorOnlineAddBySelf;
        public static final int service_ezviz_kErrorOnlineAdded;
        public static final int service_ezviz_kErrorOnlineUnAdded;
        public static final int service_ezviz_kErrorOperationFail;
        public static final int service_ezviz_kErrorParam;
        public static final int service_ezviz_kErrorParseCallback;
        public static final int service_ezviz_kErrorPassAim;
        public static final int service_ezviz_kErrorPassFail;
        public static final int service_ezviz_kErrorPassPauseAppkey;
        public static final int service_ezviz_kErrorPassPermission;
        public static final int service_ezviz_kErrorPassStopAppkey;
        public static final int service_ezviz_kErrorPassword;
        public static final int service_ezviz_kErrorPtzCommodNotSupport;
        public static final int service_ezviz_kErrorPtzFail;
        public static final int service_ezviz_kErrorPtzNoPermission;
        public static final int service_ezviz_kErrorPtzResetting;
        public static final int service_ezviz_kErrorRightLimit;
        public static final int service_ezviz_kErrorSDKSecurity;
        public static final int service_ezviz_kErrorSerialNo;
        public static final int service_ezviz_kErrorServer;
        public static final int service_ezviz_kErrorShare;
        public static final int service_ezviz_kErrorShareToSelf;
        public static final int service_ezviz_kErrorSubAccountAdd;
        public static final int service_ezviz_kErrorTicket;
        public static final int service_ezviz_kErrorTokenErrorWithAppKey;
        public static final int service_ezviz_kErrorTokenTimeout;
        public static final int service_ezviz_kErrorUnOwned;
        public static final int service_ezviz_kErrorUnsupportPtz;
        public static final int service_ezviz_kErrorUpperLimit;
        public static final int service_ezviz_kErrorUserNotExist;
        public static final int service_ezviz_kErrorUserNotOwnVideo;
        /**
         * The kStreamError group continues the same numbering with no gap: kErrorUserNotOwnVideo
         * gets 2131559235 in the static block and this field gets 2131559236.
         */
        public static final int service_ezviz_kStreamErrorDvrVoiceOpened;
        public static final int service_ezviz_kStreamErrorGetStreamTimeout;
        public static final int service_ezviz_kStreamErrorNoRecordFile;
        public static final int service_ezviz_kStreamErrorNoVideoSource;
        public static final int service_ezviz_kStreamErrorOverMaxLink;
        public static final int service_ezviz_kStreamErrorSessionNotExist;
        /**
         * Unlike its kStreamError neighbours, this id is set where it is declared, which makes it
         * a compile-time constant. Its value is one more than kStreamErrorSessionNotExist
         * (2131559241). It can be used as a case label, and callers compiled against it keep the
         * inlined value until they are recompiled, even if this line changes.
         */
        public static final int service_ezviz_kStreamErrorTokenNoPermission = 2131559242;
        /**
         * Last and highest id in the table; the player SDK StringIds table declares the same value
         * under the same name.
         */
        public static final int status_bar_notification_info_overflow = 2131559307;

        static {
            // Runs once, when EzvizStringIds is first initialized, for example on the first read
            // of one of the blank-final fields; reading only the inlined constants does not
            // trigger it. The assignments follow declaration order, and each value is one more
            // than the one before, starting at 2131559162. Traced through: kErrorAPIMax is
            // 2131559162, kErrorAccessTokenError is 2131559163, and the 74th assignment,
            // kErrorUserNotOwnVideo, is 2131559235.
            service_ezviz_kErrorAPIMax = 2131559162;
            service_ezviz_kErrorAccessTokenError = 2131559163;
            service_ezviz_kErrorAlarmMsg = 2131559164;
            service_ezviz_kErrorAppkey = 2131559165;
            service_ezviz_kErrorAppkeyNotBind = 2131559166;
            service_ezviz_kErrorAppkeyNotExist = 2131559167;
            service_ezviz_kErrorBindByThirdPart = 2131559168;
            service_ezviz_kErrorCameraOffline = 2131559169;
            service_ezviz_kErrorChannelNoExist = 2131559170;
            service_ezviz_kErrorCloseTerminalToRetry = 2131559171;
            service_ezviz_kErrorCloudServe = 2131559172;
            service_ezviz_kErrorCodeSign = 2131559173;
            service_ezviz_kErrorCodeSignParam = 2131559174;
            service_ezviz_kErrorCodeSignTimeOut = 2131559175;
            service_ezviz_kErrorData = 2131559176;
            service_ezviz_kErrorDeviceAdd = 2131559177;
            service_ezviz_kErrorDeviceAlreadyAdded = 2131559178;
            service_ezviz_kErrorDeviceCode = 2131559179;
            service_ezviz_kErrorDeviceExist = 2131559180;
            service_ezviz_kErrorDeviceNotExist = 2131559181;
            service_ezviz_kErrorDeviceOffline = 2131559182;
            service_ezviz_kErrorDeviceTimeout = 2131559183;
            service_ezviz_kErrorEmptyMehtod = 2131559184;
            service_ezviz_kErrorFeatureCode = 2131559185;
            service_ezviz_kErrorFloorLimit = 2131559186;
            service_ezviz_kErrorFormating = 2131559187;
            service_ezviz_kErrorFrequentRequest = 2131559188;
            service_ezviz_kErrorInvalidParams = 2131559189;
            service_ezviz_kErrorIp = 2131559190;
            service_ezviz_kErrorLeaveMsg = 2131559191;
            service_ezviz_kErrorLeftLimit = 2131559192;
            service_ezviz_kErrorLowSDK = 2131559193;
            service_ezviz_kErrorMultipleTalkAtSameTime = 2131559194;
            service_ezviz_kErrorNet = 2131559195;
            service_ezviz_kErrorNoChannel = 2131559196;
            service_ezviz_kErrorNoClound = 2131559197;
            service_ezviz_kErrorNoInvited = 2131559198;
            service_ezviz_kErrorNoPermission = 2131559199;
            service_ezviz_kErrorNoSupport = 2131559200;
            service_ezviz_kErrorNoVideo = 2131559201;
            service_ezviz_kErrorOfflineAddBySelf = 2131559202;
            service_ezviz_kErrorOfflineAdded = 2131559203;
            service_ezviz_kErrorOfflineUnAdded = 2131559204;
            service_ezviz_kErrorOnlineAddBySelf = 2131559205;
            service_ezviz_kErrorOnlineAdded = 2131559206;
            service_ezviz_kErrorOnlineUnAdded = 2131559207;
            service_ezviz_kErrorOperationFail = 2131559208;
            service_ezviz_kErrorParam = 2131559209;
            service_ezviz_kErrorParseCallback = 2131559210;
            service_ezviz_kErrorPassAim = 2131559211;
            service_ezviz_kErrorPassFail = 2131559212;
            service_ezviz_kErrorPassPauseAppkey = 2131559213;
            service_ezviz_kErrorPassPermission = 2131559214;
            service_ezviz_kErrorPassStopAppkey = 2131559215;
            service_ezviz_kErrorPassword = 2131559216;
            service_ezviz_kErrorPtzCommodNotSupport = 2131559217;
            service_ezviz_kErrorPtzFail = 2131559218;
            service_ezviz_kErrorPtzNoPermission = 2131559219;
            service_ezviz_kErrorPtzResetting = 2131559220;
            service_ezviz_kErrorRightLimit = 2131559221;
            service_ezviz_kErrorSDKSecurity = 2131559222;
            service_ezviz_kErrorSerialNo = 2131559223;
            service_ezviz_kErrorServer = 2131559224;
            service_ezviz_kErrorShare = 2131559225;
            service_ezviz_kErrorShareToSelf = 2131559226;
            service_ezviz_kErrorSubAccountAdd = 2131559227;
            service_ezviz_kErrorTicket = 2131559228;
            service_ezviz_kErrorTokenErrorWithAppKey = 2131559229;
            service_ezviz_kErrorTokenTimeout = 2131559230;
            service_ezviz_kErrorUnOwned = 2131559231;
            service_ezviz_kErrorUnsupportPtz = 2131559232;
            service_ezviz_kErrorUpperLimit = 2131559233;
            service_ezviz_kErrorUserNotExist = 2131559234;
            service_ezviz_kErrorUserNotOwnVideo = 2131559235;
            service_ezviz_kStreamErrorDvrVoiceOpened = 2131559236;
            service_ezviz_kStreamErrorGetStreamTimeout = 2131559237;
            service_ezviz_kStreamErrorNoRecordFile = 2131559238;
            service_ezviz_kStreamErrorNoVideoSource = 2131559239;
            service_ezviz_kStreamErrorOverMaxLink = 2131559240;
            // Last assignment, at 2131559241. The next value, 2131559242, belongs to
            // kStreamErrorTokenNoPermission, which is set at its declaration and not here.
            service_ezviz_kStreamErrorSessionNotExist = 2131559241;
        }
    }
}
