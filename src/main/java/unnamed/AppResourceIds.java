/*
 * Holds fixed integer resource ids as compile-time constants, grouped into nested classes by
 * resource kind, so that code can refer to these string and drawable resources by name. The values
 * are hard-coded rather than generated. They are only meaningful if they equal the ids that the
 * built resource table assigns to those names. If they do not match, a lookup resolves to another
 * resource or fails.
 */
package unnamed;

public final class AppResourceIds {
    /**
     * The ids of the string resources run consecutively in the order of their names, one value
     * apart, from 2131296275 to 2131296291.
     */
    public static final class StringIds {
        public static final int common_google_play_services_enable_button = 2131296275;
        public static final int common_google_play_services_enable_text = 2131296276;
        public static final int common_google_play_services_enable_title = 2131296277;
        public static final int common_google_play_services_install_button = 2131296278;
        public static final int common_google_play_services_install_text = 2131296279;
        public static final int common_google_play_services_install_title = 2131296280;
        public static final int common_google_play_services_notification_ticker = 2131296281;
        public static final int common_google_play_services_unknown_issue = 2131296282;
        public static final int common_google_play_services_unsupported_text = 2131296283;
        public static final int common_google_play_services_update_button = 2131296284;
        public static final int common_google_play_services_update_text = 2131296285;
        public static final int common_google_play_services_update_title = 2131296286;
        public static final int common_google_play_services_updating_text = 2131296287;
        public static final int common_google_play_services_wear_update_text = 2131296288;
        public static final int common_open_on_phone = 2131296289;
        public static final int common_signin_button_text = 2131296290;
        public static final int common_signin_button_text_long = 2131296291;
    }

    /**
     * The drawable ids run consecutively through the signin button entries, ending at 2130837614.
     * The two googleg entries continue from 2130837632, so adding a name between groups means
     * checking the value against the resource table, not just incrementing.
     */
    public static final class DrawableIds {
        public static final int common_full_open_on_phone = 2130837596;
        public static final int common_google_signin_btn_icon_dark = 2130837597;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837598;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837599;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837600;
        public static final int common_google_signin_btn_icon_disabled = 2130837601;
        public static final int common_google_signin_btn_icon_light = 2130837602;
        public static final int common_google_signin_btn_icon_light_focused = 2130837603;
        public static final int common_google_signin_btn_icon_light_normal = 2130837604;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837605;
        public static final int common_google_signin_btn_text_dark = 2130837606;
        public static final int common_google_signin_btn_text_dark_focused = 2130837607;
        public static final int common_google_signin_btn_text_dark_normal = 2130837608;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837609;
        public static final int common_google_signin_btn_text_disabled = 2130837610;
        public static final int common_google_signin_btn_text_light = 2130837611;
        public static final int common_google_signin_btn_text_light_focused = 2130837612;
        public static final int common_google_signin_btn_text_light_normal = 2130837613;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837614;
        public static final int googleg_disabled_color_18 = 2130837632;
        public static final int googleg_standard_color_18 = 2130837633;
    }
}
