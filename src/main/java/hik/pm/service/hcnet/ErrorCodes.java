/*
 * Holds a fixed table of named int identifiers in the nested Ids class. It has no methods and does
 * nothing beyond class initialization, and callers read the fields directly. Nothing here maps an
 * identifier back to a name or to text. Thirty-three fields are compile-time constants, which the
 * compiler copies into referencing classes. The fifty-nine service_hcnet_ fields are blank finals
 * filled in by the static initializer, so they are read from Ids at run time, and the first such
 * read runs that initializer.
 */
package hik.pm.service.hcnet;

/**
 * Final, so it cannot be subclassed. It declares no fields or methods of its own and serves only
 * as the outer name for Ids, so references take the form ErrorCodes.Ids.name.
 */
public final class ErrorCodes {
    /**
     * No two fields in Ids share a value, so a map from value to field name built over this class
     * has no collisions. The same names and values also appear in Resources2.Ids, which is a
     * separate class, so changing a number here leaves the copy there unchanged.
     */
    public static final class Ids {
        /**
         * First of thirty-one abc_ constants running from 2131558400 through 2131558430, one
         * apart, in the alphabetical order of their names; for example, abc_capital_off is
         * 2131558400 + 8 = 2131558408.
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
         * Stands apart from both runs: 2131559156 is 726 above the last abc_ value and 87 below
         * the first service_hcnet_ value. As a compile-time constant it is inlined into any class
         * that reads it, so a change here reaches that class only after it is recompiled.
         */
        public static final int search_menu_title = 2131559156;
        /**
         * Start of fifty-nine blank finals without initializers. Java requires each one to be
         * assigned exactly once in the static block below, so a new field here without a matching
         * assignment, or with two assignments, fails to compile. Because they are not constant
         * expressions, none of them can be a switch case label.
         */
        public static final int service_hcnet_kErrorAPIMax;
        public static final int service_hcnet_kErrorAlreadyActivate;
        public static final int service_hcnet_kErrorArmedStatus;
        public static final int service_hcnet_kErrorBeAssociatedByPublicSubSystem;
        public static final int service_hcnet_kErrorBypassStatus;
        public static final int service_hcnet_kErrorChannelError;
        public static final int service_hcnet_kErrorCommandTimeout;
        public static final int service_hcnet_kErrorControlLockFailed;
        public static final int service_hcnet_kErrorDdnsDevOffline;
        public static final int service_hcnet_kErrorDdnsInterError;
        public static final int service_hcnet_kErrorDetectorDisconnect;
        public static final int service_hcnet_kErrorDetectorInTamper;
        public static final int service_hcnet_kErrorDetectorRegisterdByOtherPu;
        public static final int service_hcnet_kErrorDetectorRegisteredByOtherZone;
        public static final int service_hcnet_kErrorDeviceNotExist;
        /**
         * Worked offset: this is the sixteenth name in the run, so the static block gives it
         * 2131559243 + 15 = 2131559258. Declaration order here matches assignment order below, so
         * an offset can be read from either list.
         */
        public static final int service_hcnet_kErrorDeviceOffline;
        public static final int service_hcnet_kErrorDeviceTimeout;
        public static final int service_hcnet_kErrorDisabledModuleStatus;
        public static final int service_hcnet_kErrorDvrVoiceOpened;
        public static final int service_hcnet_kErrorExceedsAssociateSubSystemNum;
        public static final int service_hcnet_kErrorExpansionBusShortCircuit;
        public static final int service_hcnet_kErrorEzvizTokenInvaild;
        public static final int service_hcnet_kErrorGettingTriggers;
        public static final int service_hcnet_kErrorGettingZones;
        public static final int service_hcnet_kErrorIsCallingNow;
        public static final int service_hcnet_kErrorLockDeviceBusy;
        public static final int service_hcnet_kErrorLockPasswordWrong;
        public static final int service_hcnet_kErrorMaxUserNum;
        public static final int service_hcnet_kErrorNetworkConnectFail;
        public static final int service_hcnet_kErrorNetworkSendError;
        public static final int service_hcnet_kErrorNoCalling;
        public static final int service_hcnet_kErrorNoEnoughPri;
        public static final int service_hcnet_kErrorNoOperation;
        public static final int service_hcnet_kErrorNoResource;
        public static final int service_hcnet_kErrorNoSupport;
        public static final int service_hcnet_kErrorNotActivate;
        public static final int service_hcnet_kErrorNotSupportModModuleAddr;
        public static final int service_hcnet_kErrorNotSupportOperateZone;
        public static final int service_hcnet_kErrorOperNoPermit;
        public static final int service_hcnet_kErrorOutdoorCommunication;
        public static final int service_hcnet_kErrorOverMaxLink;
        public static final int service_hcnet_kErrorPasswordError;
        public static final int service_hcnet_kErrorProgramModeStatus;
        public static final int service_hcnet_kErrorPublicSubSystemAssociateSelf;
        public static final int service_hcnet_kErrorPwdConflict;
        public static final int service_hcnet_kErrorReceiveError;
        public static final int service_hcnet_kErrorReceiveTimeout;
        public static final int service_hcnet_kErrorRegistingModule;
        public static final int service_hcnet_kErrorRoomNoUndefined;
        public static final int service_hcnet_kErrorSameEventType;
        public static final int service_hcnet_kErrorSearchingModule;
        public static final int service_hcnet_kErrorSystemLocked;
        public static final int service_hcnet_kErrorTransferDataError;
        public static final int service_hcnet_kErrorUnOwned;
        public static final int service_hcnet_kErrorUnopenRemoteLockFuncation;
        public static final int service_hcnet_kErrorUnregisteredModule;
        public static final int service_hcnet_kErrorWalkTestModeStatus;
        public static final int service_hcnet_kErrorZoneAlarmStatus;
        /**
         * Last of the blank finals, assigned 2131559301, which is 2131559243 + 58; that makes
         * fifty-nine consecutive values with no gap inside the run.
         */
        public static final int service_hcnet_kErrorZoneFaultStatus;
        /**
         * A compile-time constant again, 2131559307, six above the last service_hcnet_ value. No
         * name in this class uses the five values between; Resources2.Ids gives them to its
         * service_player_ and service_playersdk_ names.
         */
        public static final int status_bar_notification_info_overflow = 2131559307;

        // Assigned at class initialization, so these are not compile-time constants.
        static {
            // Assignments follow the alphabetical order of the declarations and rise by one per
            // line. Inserting a name mid-list therefore shifts every later value if the run is to
            // stay consecutive.
            service_hcnet_kErrorAPIMax = 2131559243;
            service_hcnet_kErrorAlreadyActivate = 2131559244;
            service_hcnet_kErrorArmedStatus = 2131559245;
            service_hcnet_kErrorBeAssociatedByPublicSubSystem = 2131559246;
            service_hcnet_kErrorBypassStatus = 2131559247;
            service_hcnet_kErrorChannelError = 2131559248;
            service_hcnet_kErrorCommandTimeout = 2131559249;
            service_hcnet_kErrorControlLockFailed = 2131559250;
            service_hcnet_kErrorDdnsDevOffline = 2131559251;
            service_hcnet_kErrorDdnsInterError = 2131559252;
            service_hcnet_kErrorDetectorDisconnect = 2131559253;
            service_hcnet_kErrorDetectorInTamper = 2131559254;
            service_hcnet_kErrorDetectorRegisterdByOtherPu = 2131559255;
            service_hcnet_kErrorDetectorRegisteredByOtherZone = 2131559256;
            service_hcnet_kErrorDeviceNotExist = 2131559257;
            service_hcnet_kErrorDeviceOffline = 2131559258;
            service_hcnet_kErrorDeviceTimeout = 2131559259;
            service_hcnet_kErrorDisabledModuleStatus = 2131559260;
            service_hcnet_kErrorDvrVoiceOpened = 2131559261;
            service_hcnet_kErrorExceedsAssociateSubSystemNum = 2131559262;
            service_hcnet_kErrorExpansionBusShortCircuit = 2131559263;
            service_hcnet_kErrorEzvizTokenInvaild = 2131559264;
            service_hcnet_kErrorGettingTriggers = 2131559265;
            service_hcnet_kErrorGettingZones = 2131559266;
            service_hcnet_kErrorIsCallingNow = 2131559267;
            service_hcnet_kErrorLockDeviceBusy = 2131559268;
            service_hcnet_kErrorLockPasswordWrong = 2131559269;
            service_hcnet_kErrorMaxUserNum = 2131559270;
            // NetworkConnectFail gets 2131559271, which is 2131559243 + 28, matching its place as
            // the twenty-ninth declared service_hcnet_ field.
            service_hcnet_kErrorNetworkConnectFail = 2131559271;
            service_hcnet_kErrorNetworkSendError = 2131559272;
            service_hcnet_kErrorNoCalling = 2131559273;
            service_hcnet_kErrorNoEnoughPri = 2131559274;
            service_hcnet_kErrorNoOperation = 2131559275;
            service_hcnet_kErrorNoResource = 2131559276;
            service_hcnet_kErrorNoSupport = 2131559277;
            service_hcnet_kErrorNotActivate = 2131559278;
            service_hcnet_kErrorNotSupportModModuleAddr = 2131559279;
            service_hcnet_kErrorNotSupportOperateZone = 2131559280;
            service_hcnet_kErrorOperNoPermit = 2131559281;
            service_hcnet_kErrorOutdoorCommunication = 2131559282;
            service_hcnet_kErrorOverMaxLink = 2131559283;
            service_hcnet_kErrorPasswordError = 2131559284;
            service_hcnet_kErrorProgramModeStatus = 2131559285;
            service_hcnet_kErrorPublicSubSystemAssociateSelf = 2131559286;
            service_hcnet_kErrorPwdConflict = 2131559287;
            service_hcnet_kErrorReceiveError = 2131559288;
            service_hcnet_kErrorReceiveTimeout = 2131559289;
            service_hcnet_kErrorRegistingModule = 2131559290;
            service_hcnet_kErrorRoomNoUndefined = 2131559291;
            service_hcnet_kErrorSameEventType = 2131559292;
            service_hcnet_kErrorSearchingModule = 2131559293;
            service_hcnet_kErrorSystemLocked = 2131559294;
            service_hcnet_kErrorTransferDataError = 2131559295;
            service_hcnet_kErrorUnOwned = 2131559296;
            service_hcnet_kErrorUnopenRemoteLockFuncation = 2131559297;
            service_hcnet_kErrorUnregisteredModule = 2131559298;
            service_hcnet_kErrorWalkTestModeStatus = 2131559299;
            service_hcnet_kErrorZoneAlarmStatus = 2131559300;
            // Final assignment; with it, every blank final declared above has exactly one store,
            // which the compiler checks before the class can build.
            service_hcnet_kErrorZoneFaultStatus = 2131559301;
        }
    }
}
