/*
 * Holds a larger table of named int identifiers in the nested Ids class, again with no methods,
 * for callers that read the fields by name. It has the same abc_, search_menu_title,
 * service_hcnet_ and status_bar_ names with the same values as ErrorCodes.Ids, and adds app_name
 * and the service_ezviz_, service_player_ and service_playersdk_ groups. All but four fields are
 * compile-time constants that the compiler copies into referencing classes. The four
 * service_player_ fields are blank finals set by the static initializer, so they are read from Ids
 * at run time and cannot be switch case labels. From 2131559162 the values run without a gap up to
 * 2131559307.
 */
package hik.pm.service.resources;

/**
 * Final and otherwise empty; like ErrorCodes, it only provides the outer name for its Ids class.
 * The two Ids classes are distinct types, even where their names and values match.
 */
public final class Resources2 {
    /**
     * No two fields in this class share a value, so a lookup from value to name built over this
     * class alone has no collisions.
     */
    public static final class Ids {
        /**
         * The same thirty-one abc_ constants as in ErrorCodes.Ids, 2131558400 through 2131558430
         * in alphabetical order. Because they are inlined, a caller compiled against either class
         * holds the bare number rather than a link to the field.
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
         * Appears only in this class and takes 2131558431, the value right after the abc_ run, so
         * the block starting at 2131558400 continues unbroken for thirty-two names here.
         */
        public static final int app_name = 2131558431;
        /**
         * Same value as in ErrorCodes.Ids; the next name, the first service_ezviz_ constant, is
         * six above it at 2131559162.
         */
        public static final int search_menu_title = 2131559156;
        /**
         * First of eighty-one service_ezviz_ constants, 2131559162 through 2131559242, one apart
         * in the alphabetical order of the full name. kError names sort before kStreamError names,
         * which is why the stream entries close the run.
         */
        public static final int service_ezviz_kErrorAPIMax = 2131559162;
        public static final int service_ezviz_kErrorAccessTokenError = 2131559163;
        public static final int service_ezviz_kErrorAlarmMsg = 2131559164;
        public static final int service_ezviz_kErrorAppkey = 2131559165;
        public static final int service_ezviz_kErrorAppkeyNotBind = 2131559166;
        public static final int service_ezviz_kErrorAppkeyNotExist = 2131559167;
        public static final int service_ezviz_kErrorBindByThirdPart = 2131559168;
        public static final int service_ezviz_kErrorCameraOffline = 2131559169;
        public static final int service_ezviz_kErrorChannelNoExist = 2131559170;
        public static final int service_ezviz_kErrorCloseTerminalToRetry = 2131559171;
        public static final int service_ezviz_kErrorCloudServe = 2131559172;
        public static final int service_ezviz_kErrorCodeSign = 2131559173;
        public static final int service_ezviz_kErrorCodeSignParam = 2131559174;
        public static final int service_ezviz_kErrorCodeSignTimeOut = 2131559175;
        public static final int service_ezviz_kErrorData = 2131559176;
        public static final int service_ezviz_kErrorDeviceAdd = 2131559177;
        public static final int service_ezviz_kErrorDeviceAlreadyAdded = 2131559178;
        public static final int service_ezviz_kErrorDeviceCode = 2131559179;
        public static final int service_ezviz_kErrorDeviceExist = 2131559180;
        public static final int service_ezviz_kErrorDeviceNotExist = 2131559181;
        public static final int service_ezviz_kErrorDeviceOffline = 2131559182;
        public static final int service_ezviz_kErrorDeviceTimeout = 2131559183;
        public static final int service_ezviz_kErrorEmptyMehtod = 2131559184;
        public static final int service_ezviz_kErrorFeatureCode = 2131559185;
        public static final int service_ezviz_kErrorFloorLimit = 2131559186;
        public static final int service_ezviz_kErrorFormating = 2131559187;
        public static final int service_ezviz_kErrorFrequentRequest = 2131559188;
        public static final int service_ezviz_kErrorInvalidParams = 2131559189;
        public static final int service_ezviz_kErrorIp = 2131559190;
        public static final int service_ezviz_kErrorLeaveMsg = 2131559191;
        public static final int service_ezviz_kErrorLeftLimit = 2131559192;
        public static final int service_ezviz_kErrorLowSDK = 2131559193;
        public static final int service_ezviz_kErrorMultipleTalkAtSameTime = 2131559194;
        public static final int service_ezviz_kErrorNet = 2131559195;
        public static final int service_ezviz_kErrorNoChannel = 2131559196;
        public static final int service_ezviz_kErrorNoClound = 2131559197;
        public static final int service_ezviz_kErrorNoInvited = 2131559198;
        public static final int service_ezviz_kErrorNoPermission = 2131559199;
        public static final int service_ezviz_kErrorNoSupport = 2131559200;
        public static final int service_ezviz_kErrorNoVideo = 2131559201;
        public static final int service_ezviz_kErrorOfflineAddBySelf = 2131559202;
        /**
         * Example of the offset rule: this is the forty-second name in the group, so its value is
         * 2131559162 + 41 = 2131559203.
         */
        public static final int service_ezviz_kErrorOfflineAdded = 2131559203;
        public static final int service_ezviz_kErrorOfflineUnAdded = 2131559204;
        public static final int service_ezviz_kErrorOnlineAddBySelf = 2131559205;
        public static final int service_ezviz_kErrorOnlineAdded = 2131559206;
        public static final int service_ezviz_kErrorOnlineUnAdded = 2131559207;
        public static final int service_ezviz_kErrorOperationFail = 2131559208;
        public static final int service_ezviz_kErrorParam = 2131559209;
        public static final int service_ezviz_kErrorParseCallback = 2131559210;
        public static final int service_ezviz_kErrorPassAim = 2131559211;
        public static final int service_ezviz_kErrorPassFail = 2131559212;
        public static final int service_ezviz_kErrorPassPauseAppkey = 2131559213;
        public static final int service_ezviz_kErrorPassPermission = 2131559214;
        public static final int service_ezviz_kErrorPassStopAppkey = 2131559215;
        public static final int service_ezviz_kErrorPassword = 2131559216;
        public static final int service_ezviz_kErrorPtzCommodNotSupport = 2131559217;
        public static final int service_ezviz_kErrorPtzFail = 2131559218;
        public static final int service_ezviz_kErrorPtzNoPermission = 2131559219;
        public static final int service_ezviz_kErrorPtzResetting = 2131559220;
        public static final int service_ezviz_kErrorRightLimit = 2131559221;
        public static final int service_ezviz_kErrorSDKSecurity = 2131559222;
        public static final int service_ezviz_kErrorSerialNo = 2131559223;
        public static final int service_ezviz_kErrorServer = 2131559224;
        public static final int service_ezviz_kErrorShare = 2131559225;
        public static final int service_ezviz_kErrorShareToSelf = 2131559226;
        public static final int service_ezviz_kErrorSubAccountAdd = 2131559227;
        public static final int service_ezviz_kErrorTicket = 2131559228;
        public static final int service_ezviz_kErrorTokenErrorWithAppKey = 2131559229;
        public static final int service_ezviz_kErrorTokenTimeout = 2131559230;
        public static final int service_ezviz_kErrorUnOwned = 2131559231;
        public static final int service_ezviz_kErrorUnsupportPtz = 2131559232;
        public static final int service_ezviz_kErrorUpperLimit = 2131559233;
        public static final int service_ezviz_kErrorUserNotExist = 2131559234;
        public static final int service_ezviz_kErrorUserNotOwnVideo = 2131559235;
        /**
         * The seven kStreamError entries start here at 2131559236 and continue the same count
         * rather than starting a new range, so they share one numbering sequence with the kError
         * entries above.
         */
        public static final int service_ezviz_kStreamErrorDvrVoiceOpened = 2131559236;
        public static final int service_ezviz_kStreamErrorGetStreamTimeout = 2131559237;
        public static final int service_ezviz_kStreamErrorNoRecordFile = 2131559238;
        public static final int service_ezviz_kStreamErrorNoVideoSource = 2131559239;
        public static final int service_ezviz_kStreamErrorOverMaxLink = 2131559240;
        public static final int service_ezviz_kStreamErrorSessionNotExist = 2131559241;
        /**
         * Last service_ezviz_ value, 2131559242, which is 2131559162 + 80; the service_hcnet_
         * group on the next line continues from 2131559243 with no gap.
         */
        public static final int service_ezviz_kStreamErrorTokenNoPermission = 2131559242;
        /**
         * Fifty-nine service_hcnet_ constants with the same names and values as ErrorCodes.Ids.
         * Here each has an initializer, so these are compile-time constants that can be switch
         * case labels and are inlined by the compiler; the ErrorCodes copies are read at run time.
         * A value changed in only one of the two classes leaves callers of the other with the old
         * number.
         */
        public static final int service_hcnet_kErrorAPIMax = 2131559243;
        public static final int service_hcnet_kErrorAlreadyActivate = 2131559244;
        public static final int service_hcnet_kErrorArmedStatus = 2131559245;
        public static final int service_hcnet_kErrorBeAssociatedByPublicSubSystem = 2131559246;
        public static final int service_hcnet_kErrorBypassStatus = 2131559247;
        public static final int service_hcnet_kErrorChannelError = 2131559248;
        public static final int service_hcnet_kErrorCommandTimeout = 2131559249;
        public static final int service_hcnet_kErrorControlLockFailed = 2131559250;
        public static final int service_hcnet_kErrorDdnsDevOffline = 2131559251;
        public static final int service_hcnet_kErrorDdnsInterError = 2131559252;
        public static final int service_hcnet_kErrorDetectorDisconnect = 2131559253;
        public static final int service_hcnet_kErrorDetectorInTamper = 2131559254;
        public static final int service_hcnet_kErrorDetectorRegisterdByOtherPu = 2131559255;
        public static final int service_hcnet_kErrorDetectorRegisteredByOtherZone = 2131559256;
        public static final int service_hcnet_kErrorDeviceNotExist = 2131559257;
        public static final int service_hcnet_kErrorDeviceOffline = 2131559258;
        public static final int service_hcnet_kErrorDeviceTimeout = 2131559259;
        public static final int service_hcnet_kErrorDisabledModuleStatus = 2131559260;
        public static final int service_hcnet_kErrorDvrVoiceOpened = 2131559261;
        public static final int service_hcnet_kErrorExceedsAssociateSubSystemNum = 2131559262;
        public static final int service_hcnet_kErrorExpansionBusShortCircuit = 2131559263;
        public static final int service_hcnet_kErrorEzvizTokenInvaild = 2131559264;
        public static final int service_hcnet_kErrorGettingTriggers = 2131559265;
        public static final int service_hcnet_kErrorGettingZones = 2131559266;
        public static final int service_hcnet_kErrorIsCallingNow = 2131559267;
        public static final int service_hcnet_kErrorLockDeviceBusy = 2131559268;
        public static final int service_hcnet_kErrorLockPasswordWrong = 2131559269;
        public static final int service_hcnet_kErrorMaxUserNum = 2131559270;
        public static final int service_hcnet_kErrorNetworkConnectFail = 2131559271;
        public static final int service_hcnet_kErrorNetworkSendError = 2131559272;
        public static final int service_hcnet_kErrorNoCalling = 2131559273;
        public static final int service_hcnet_kErrorNoEnoughPri = 2131559274;
        public static final int service_hcnet_kErrorNoOperation = 2131559275;
        public static final int service_hcnet_kErrorNoResource = 2131559276;
        public static final int service_hcnet_kErrorNoSupport = 2131559277;
        public static final int service_hcnet_kErrorNotActivate = 2131559278;
        public static final int service_hcnet_kErrorNotSupportModModuleAddr = 2131559279;
        public static final int service_hcnet_kErrorNotSupportOperateZone = 2131559280;
        public static final int service_hcnet_kErrorOperNoPermit = 2131559281;
        public static final int service_hcnet_kErrorOutdoorCommunication = 2131559282;
        public static final int service_hcnet_kErrorOverMaxLink = 2131559283;
        public static final int service_hcnet_kErrorPasswordError = 2131559284;
        public static final int service_hcnet_kErrorProgramModeStatus = 2131559285;
        public static final int service_hcnet_kErrorPublicSubSystemAssociateSelf = 2131559286;
        public static final int service_hcnet_kErrorPwdConflict = 2131559287;
        public static final int service_hcnet_kErrorReceiveError = 2131559288;
        public static final int service_hcnet_kErrorReceiveTimeout = 2131559289;
        public static final int service_hcnet_kErrorRegistingModule = 2131559290;
        public static final int service_hcnet_kErrorRoomNoUndefined = 2131559291;
        public static final int service_hcnet_kErrorSameEventType = 2131559292;
        public static final int service_hcnet_kErrorSearchingModule = 2131559293;
        public static final int service_hcnet_kErrorSystemLocked = 2131559294;
        public static final int service_hcnet_kErrorTransferDataError = 2131559295;
        public static final int service_hcnet_kErrorUnOwned = 2131559296;
        public static final int service_hcnet_kErrorUnopenRemoteLockFuncation = 2131559297;
        public static final int service_hcnet_kErrorUnregisteredModule = 2131559298;
        public static final int service_hcnet_kErrorWalkTestModeStatus = 2131559299;
        public static final int service_hcnet_kErrorZoneAlarmStatus = 2131559300;
        /**
         * Ends the hcnet group at 2131559301, the same as the last value set in the ErrorCodes
         * static block.
         */
        public static final int service_hcnet_kErrorZoneFaultStatus = 2131559301;
        /**
         * Four blank finals for the service_player_ names, in alphabetical order. Each must be
         * assigned exactly once in the static block below or the class fails to compile, and
         * reading any of them first initializes Ids.
         */
        public static final int service_player_kErrorGetStreamTimeOut;
        public static final int service_player_kErrorRecordSaveFileFailed;
        public static final int service_player_kErrorRecordSpaceFull;
        public static final int service_player_kErrorSdcardDisable;
        /**
         * Unlike the four fields above, this one has an initializer, so it is inlined. Its value,
         * 2131559306, comes straight after the last service_player_ value, so the run stays
         * gapless even though the two kinds of field are initialized differently.
         */
        public static final int service_playersdk_kErrorHardDecodeNotSupportOperation = 2131559306;
        /**
         * Same closing value as in ErrorCodes.Ids, 2131559307, one above service_playersdk_; it
         * completes the unbroken run that started at 2131559162, 146 values in all.
         */
        public static final int status_bar_notification_info_overflow = 2131559307;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Assignments follow the declaration order and rise by one, from 2131559302 for
            // GetStreamTimeOut to 2131559305 for SdcardDisable.
            service_player_kErrorGetStreamTimeOut = 2131559302;
            service_player_kErrorRecordSaveFileFailed = 2131559303;
            service_player_kErrorRecordSpaceFull = 2131559304;
            // Last store in the block; since only four fields here are blank, these four
            // assignments make up all of the class's run-time initialization.
            service_player_kErrorSdcardDisable = 2131559305;
        }
    }
}
