/*
 * Names drawable entries as int constants whose values rise by one, from 2130837504 to 2130837600,
 * in declaration order, with no value repeated. None is read by the activity code shown alongside,
 * but each is a compile-time constant: javac inlines the literal into every class that uses it, so
 * changing a value here without recompiling those users leaves them holding the old number.
 * Entries sharing a name prefix sit in unbroken value runs, which the comments below give for the
 * larger groups.
 */
package com.dortavan.intelliring;

public final class DrawableRes
{
    /**
     * The six appwidget_* entries take 2130837504 through 2130837509.
     */
    public static final int appwidget_bg = 2130837504;

    public static final int appwidget_button = 2130837505;

    public static final int appwidget_ind_single_off = 2130837506;

    public static final int appwidget_ind_single_on = 2130837507;

    public static final int appwidget_inner_focus_single = 2130837508;

    public static final int appwidget_inner_press_single = 2130837509;

    /**
     * The two bg_* entries are adjacent, 2130837510 and 2130837511.
     */
    public static final int bg_ics_dark = 2130837510;

    public static final int bg_toast_ring_now = 2130837511;

    /**
     * The four btn_borderless* entries take 2130837512 through 2130837515.
     */
    public static final int btn_borderless = 2130837512;

    public static final int btn_borderless_normal = 2130837513;

    public static final int btn_borderless_pressed = 2130837514;

    public static final int btn_borderless_selected = 2130837515;

    /**
     * The eleven btn_check_* entries form one run, 2130837516 through 2130837526, with the on and
     * off variants each kept together.
     */
    public static final int btn_check_holo_dark = 2130837516;

    public static final int btn_check_off_disabled_focused_holo_dark = 2130837517;

    public static final int btn_check_off_disabled_holo_dark = 2130837518;

    public static final int btn_check_off_focused_holo_dark = 2130837519;

    public static final int btn_check_off_holo_dark = 2130837520;

    public static final int btn_check_off_pressed_holo_dark = 2130837521;

    public static final int btn_check_on_disabled_focused_holo_dark = 2130837522;

    public static final int btn_check_on_disabled_holo_dark = 2130837523;

    public static final int btn_check_on_focused_holo_dark = 2130837524;

    public static final int btn_check_on_holo_dark = 2130837525;

    public static final int btn_check_on_pressed_holo_dark = 2130837526;

    /**
     * The six btn_default_* entries take 2130837527 through 2130837532.
     */
    public static final int btn_default_disabled_focused_holo_dark = 2130837527;

    public static final int btn_default_disabled_holo_dark = 2130837528;

    public static final int btn_default_focused_holo_dark = 2130837529;

    public static final int btn_default_holo_dark = 2130837530;

    public static final int btn_default_normal_holo_dark = 2130837531;

    public static final int btn_default_pressed_holo_dark = 2130837532;

    public static final int btn_qmark_empty = 2130837533;

    public static final int btn_qmark_filled = 2130837534;

    /**
     * The three divider_* entries take 2130837535 through 2130837537.
     */
    public static final int divider_horizontal_holo_blue = 2130837535;

    public static final int divider_horizontal_holo_dark = 2130837536;

    public static final int divider_vertical_holo_dark = 2130837537;

    public static final int dlg_divider_horizontal = 2130837538;

    /**
     * The nine ibtn_* entries take 2130837539 through 2130837547.
     */
    public static final int ibtn_focused_holo = 2130837539;

    public static final int ibtn_highlighted_focused_holo = 2130837540;

    public static final int ibtn_highlighted_holo = 2130837541;

    public static final int ibtn_highlighted_normal_holo = 2130837542;

    public static final int ibtn_highlighted_pressed_holo = 2130837543;

    public static final int ibtn_holo = 2130837544;

    public static final int ibtn_normal_holo = 2130837545;

    public static final int ibtn_pressed_holo = 2130837546;

    public static final int ibtn_qmark_empty = 2130837547;

    /**
     * The eighteen ic_* entries form the longest run, 2130837548 through 2130837565.
     */
    public static final int ic_appwidget_app_enabled_off = 2130837548;

    public static final int ic_appwidget_app_enabled_on = 2130837549;

    public static final int ic_crash = 2130837550;

    public static final int ic_dot = 2130837551;

    public static final int ic_launcher = 2130837552;

    public static final int ic_menu_moreoverflow_holo_dark = 2130837553;

    public static final int ic_menu_moreoverflow_normal_holo_dark = 2130837554;

    public static final int ic_notif_timer = 2130837555;

    public static final int ic_notification = 2130837556;

    public static final int ic_ringer_vol = 2130837557;

    public static final int ic_ringer_vol_disabled = 2130837558;

    public static final int ic_ringer_vol_enabled = 2130837559;

    public static final int ic_ringer_vol_muted = 2130837560;

    public static final int ic_tab_ambient = 2130837561;

    public static final int ic_tab_ambient_x = 2130837562;

    public static final int ic_tab_settings = 2130837563;

    public static final int ic_tab_timer = 2130837564;

    public static final int ic_tab_timer_x = 2130837565;

    /**
     * The six list_* entries take 2130837566 through 2130837571.
     */
    public static final int list_focused_holo = 2130837566;

    public static final int list_longpressed_holo = 2130837567;

    public static final int list_pressed_holo_dark = 2130837568;

    public static final int list_selector_background_transition_holo_dark = 2130837569;

    public static final int list_selector_disabled_holo_dark = 2130837570;

    public static final int list_selector_holo_dark = 2130837571;

    public static final int logotext = 2130837572;

    public static final int phone = 2130837573;

    /**
     * The four popup_window_* entries take 2130837574 through 2130837577.
     */
    public static final int popup_window_bg = 2130837574;

    public static final int popup_window_bg_dark = 2130837575;

    public static final int popup_window_item_separator = 2130837576;

    public static final int popup_window_item_separator_dark = 2130837577;

    public static final int progress_small_holo = 2130837578;

    public static final int scrollbar_handle_holo_dark = 2130837579;

    /**
     * The eleven scrubber_* entries take 2130837580 through 2130837590.
     */
    public static final int scrubber_control_disabled_holo = 2130837580;

    public static final int scrubber_control_focused_holo = 2130837581;

    public static final int scrubber_control_normal_holo = 2130837582;

    public static final int scrubber_control_pressed_holo = 2130837583;

    public static final int scrubber_control_selector_holo = 2130837584;

    public static final int scrubber_primary_disabled_holo = 2130837585;

    public static final int scrubber_primary_holo = 2130837586;

    public static final int scrubber_progress_horizontal_holo_dark = 2130837587;

    public static final int scrubber_progress_primary_holo = 2130837588;

    public static final int scrubber_secondary_holo = 2130837589;

    public static final int scrubber_track_holo_dark = 2130837590;

    /**
     * The two spinner_16_* entries are adjacent, 2130837591 and 2130837592.
     */
    public static final int spinner_16_inner_holo = 2130837591;

    public static final int spinner_16_outer_holo = 2130837592;

    public static final int title_divider_horizontal = 2130837593;

    /**
     * The seven ww_* entries close the class, 2130837594 through 2130837600.
     */
    public static final int ww_ambient = 2130837594;

    public static final int ww_logo = 2130837595;

    public static final int ww_notif_mail = 2130837596;

    public static final int ww_notif_sms = 2130837597;

    public static final int ww_phone_in_pocket = 2130837598;

    public static final int ww_phone_on_table = 2130837599;

    public static final int ww_timer_running = 2130837600;
}
