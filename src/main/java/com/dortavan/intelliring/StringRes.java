/*
 * Integer identifiers for the app's string resources, kept as fixed literals rather than
 * references to Android's generated R class. Each value stays correct only while the packaged
 * resources keep the same identifiers. The first groups are arranged by feature; from
 * accessibility_service_description on, entries are sorted by name.
 */
package com.dortavan.intelliring;

public final class StringRes {

	/**
	 * The five welcome titles hold consecutive values for indexes 0 to 4. Body entries
	 * welcome_scrN_M further down cover the same five screens, with two, three, three, four and
	 * two entries.
	 */
	public static final int welcome_title_0 = 2131165310;
	public static final int welcome_title_1 = 2131165311;
	public static final int welcome_title_2 = 2131165312;
	public static final int welcome_title_3 = 2131165313;
	public static final int welcome_title_4 = 2131165314;
	
	/**
	 * Each dialog here has a title and a text entry, and the text value is one above the title.
	 */
	public static final int update_dialog_title = 2131165257;
	public static final int update_dialog_text = 2131165258;
	
	public static final int accessibility_service_dialog_title = 2131165259;
	public static final int accessibility_service_dialog_text = 2131165260;

	public static final int app_full = 2131165337;


	/**
	 * The a0 and a1 suffixes give two parallel sets of max and min slider labels and summaries.
	 * Each summary sits two values above its label; for example, slider_max_volume_a0 ends in 205
	 * and its summary in 207, with the a1 label taking 206 in between.
	 */
	public static final int slider_max_volume_a0 = 2131165205;
	public static final int slider_max_volume_summary_a0 = 2131165207;

	public static final int slider_min_volume_a0 = 2131165201;
	public static final int slider_min_volume_summary_a0 = 2131165203;

	public static final int slider_max_volume_a1 = 2131165206;
	public static final int slider_max_volume_summary_a1 = 2131165208;

	public static final int slider_min_volume_a1 = 2131165202;
	public static final int slider_min_volume_summary_a1 = 2131165204;



	/**
	 * Upgrade-related labels are spread across values, so neighbouring lines here need not hold
	 * neighbouring identifiers.
	 */
	public static final int btn_uninstall = 2131165331;

	public static final int app_beta = 2131165335;

	/**
	 * Hours-minutes and until labels take consecutive values.
	 */
	public static final int timer_label_hours_minutes = 2131165190;
	public static final int timer_label_until = 2131165191;

	public static final int no_translate_app_name = 2131165345;

	/**
	 * Entries from here are in name order, not value order, so a new entry's value cannot be
	 * inferred from the lines around it.
	 */
	public static final int accessibility_service_description = 2131165186;
	public static final int accessibility_service_name = 2131165185;
	public static final int accessibility_service_name_full = 2131165346;
	public static final int activitylog_app_crash = 2131165338;
	public static final int activitylog_calibration_cancelled = 2131165339;
	public static final int activitylog_calibration_fail = 2131165341;
	public static final int activitylog_calibration_success = 2131165340;
	public static final int activitylog_manually_generated = 2131165342;
	public static final int activitylog_send_current_log = 2131165343;
	public static final int ambient_help_text = 2131165264;
	public static final int ambient_help_title = 2131165263;
	public static final int app_trial = 2131165336;
	public static final int btn_rate = 2131165252;
	public static final int btn_send_feedback = 2131165251;
	public static final int btn_send_report = 2131165248;
	public static final int btn_spread_word = 2131165253;
	public static final int btn_take_me_there = 2131165247;
	public static final int btn_upgrade = 2131165254;
	public static final int calibrating_launch_btn_doit = 2131165272;
	public static final int calibrating_launch_text = 2131165274;
	public static final int calibrating_launch_title = 2131165273;
	public static final int calibrating_mic_text = 2131165276;
	public static final int calibrating_mic_title = 2131165275;
	public static final int calibrating_not_yet_warning = 2131165295;
	public static final int calibrating_volume_changed_error = 2131165281;
	public static final int calibration_done_dlg_error = 2131165279;
	public static final int calibration_done_dlg_title = 2131165278;
	public static final int calibration_done_dlg_warn = 2131165280;
	public static final int calibration_error_loud_enviroment = 2131165288;
	public static final int calibration_error_notification = 2131165285;
	public static final int calibration_error_ringtone = 2131165286;
	public static final int calibration_error_tonegenerator = 2131165287;
	/**
	 * By value, the calibration steps run done, notification, ringtone, vibrator, tone, detect
	 * bins, which differs from the name order used here.
	 */
	public static final int calibration_step_detect_bins = 2131165294;
	public static final int calibration_step_done = 2131165289;
	public static final int calibration_step_notification = 2131165290;
	public static final int calibration_step_ringtone = 2131165291;
	public static final int calibration_step_tone = 2131165293;
	public static final int calibration_step_vibrator = 2131165292;
	public static final int calibration_success = 2131165277;
	public static final int calibration_warning_notification_quiet = 2131165283;
	public static final int calibration_warning_ringtone_quiet = 2131165282;
	public static final int calibration_warning_vibrations_loud = 2131165284;
	public static final int dlg_conflicting_app_found_text = 2131165330;
	public static final int dlg_conflicting_app_found_title = 2131165329;
	public static final int dlg_log_events_header = 2131165234;
	public static final int dlg_send_crash_report_text = 2131165334;
	public static final int dlg_send_crash_report_title = 2131165333;
	public static final int dlg_spread_word_title = 2131165255;
	public static final int error_rdp_init_mic = 2131165305;
	public static final int header_ambient = 2131165213;
	public static final int header_settings = 2131165214;
	public static final int header_timer = 2131165212;
	public static final int help_us_dialog_text = 2131165250;
	public static final int help_us_dialog_title = 2131165249;
	public static final int incorrect_time_on_device = 2131165184;
	/**
	 * The seven led entries fill one consecutive block of values, ordered by value as power,
	 * table, meeting, silent, dock, headphones, screen.
	 */
	public static final int led_dock = 2131165196;
	public static final int led_headphones = 2131165197;
	public static final int led_meeting = 2131165194;
	public static final int led_power = 2131165192;
	public static final int led_screen = 2131165198;
	public static final int led_silent = 2131165195;
	public static final int led_table = 2131165193;
	public static final int log_list_empty = 2131165199;
	public static final int lvl_failed_btn_dismiss = 2131165271;
	public static final int lvl_failed_text = 2131165270;
	public static final int lvl_failed_title = 2131165269;
	public static final int mail_feedback_subject = 2131165296;
	public static final int mail_ringer_calibration_report_subject = 2131165300;
	public static final int mail_ringer_crash_report_subject = 2131165298;
	public static final int mail_ringer_current_log_subject = 2131165299;
	public static final int mail_ringer_report_subject = 2131165297;
	public static final int mail_ringer_report_text = 2131165301;
	public static final int media_player_failed = 2131165344;
	public static final int notif_timer_running = 2131165189;
	public static final int popup_menu_item_calibrate_mic = 2131165231;
	public static final int popup_menu_item_help_us = 2131165232;
	public static final int popup_menu_item_ringer_log = 2131165233;
	/**
	 * The eleven ringer_mode entries form one consecutive block, though pocket_mode, silent, other
	 * and override are not in value order by name.
	 */
	public static final int ringer_mode_charger = 2131165215;
	public static final int ringer_mode_flat_covered = 2131165221;
	public static final int ringer_mode_headset = 2131165216;
	public static final int ringer_mode_in_dock = 2131165217;
	public static final int ringer_mode_in_use = 2131165218;
	public static final int ringer_mode_meeting_mode = 2131165219;
	public static final int ringer_mode_on_table = 2131165220;
	public static final int ringer_mode_other = 2131165224;
	public static final int ringer_mode_override = 2131165225;
	public static final int ringer_mode_pocket_mode = 2131165222;
	public static final int ringer_mode_silent = 2131165223;
	public static final int settings_item_ambient = 2131165243;
	public static final int settings_item_ambient_summary = 2131165244;
	public static final int settings_item_enable_app = 2131165241;
	public static final int settings_item_enable_app_summary = 2131165242;
	public static final int settings_item_launch_timer = 2131165237;
	public static final int settings_item_launch_timer_summary = 2131165238;
	public static final int settings_item_live_test = 2131165239;
	public static final int settings_item_live_test_summary = 2131165240;
	public static final int settings_item_meeting_mode = 2131165235;
	public static final int settings_item_meeting_mode_summary = 2131165236;
	public static final int settings_item_notification_volume = 2131165245;
	public static final int settings_item_notification_volume_summary = 2131165246;
	public static final int slider_ambient_gain = 2131165211;
	public static final int slider_beep_volume = 2131165209;
	public static final int slider_beep_volume_summary = 2131165210;
	public static final int sorry_no_log_associated = 2131165302;
	public static final int sorry_problem_reading_crashlog = 2131165304;
	public static final int sorry_problem_reading_log_file = 2131165303;
	public static final int spread_the_word_text = 2131165256;
	public static final int timer_help_text = 2131165262;
	public static final int timer_help_title = 2131165261;
	public static final int toast_app_disabled = 2131165187;
	public static final int toast_app_enabled = 2131165188;
	public static final int toast_cannot_launch_app_settings = 2131165332;
	public static final int toast_cannot_save_call_log_entry = 2131165306;
	public static final int trial_expired_btn_dismiss = 2131165267;
	public static final int trial_expired_btn_install_full = 2131165268;
	public static final int trial_expired_text = 2131165266;
	public static final int trial_expired_title = 2131165265;
	public static final int volume = 2131165200;
	/**
	 * The five volume_mode entries hold consecutive values in the same order as their names.
	 */
	public static final int volume_mode_ambient = 2131165226;
	public static final int volume_mode_beep = 2131165227;
	public static final int volume_mode_max_volume = 2131165228;
	public static final int volume_mode_min_volume = 2131165229;
	public static final int volume_mode_system = 2131165230;
	/**
	 * The welcome buttons run prev, next, done by ascending value, the reverse of the order listed
	 * here.
	 */
	public static final int welcome_btn_done = 2131165309;
	public static final int welcome_btn_next = 2131165308;
	public static final int welcome_btn_prev = 2131165307;
	/**
	 * Welcome screen bodies hold consecutive values from scr0_0 through scr4_1, in the same order
	 * as listed.
	 */
	public static final int welcome_scr0_0 = 2131165315;
	public static final int welcome_scr0_1 = 2131165316;
	public static final int welcome_scr1_0 = 2131165317;
	public static final int welcome_scr1_1 = 2131165318;
	public static final int welcome_scr1_2 = 2131165319;
	public static final int welcome_scr2_0 = 2131165320;
	public static final int welcome_scr2_1 = 2131165321;
	public static final int welcome_scr2_2 = 2131165322;
	public static final int welcome_scr3_0 = 2131165323;
	public static final int welcome_scr3_1 = 2131165324;
	public static final int welcome_scr3_2 = 2131165325;
	public static final int welcome_scr3_3 = 2131165326;
	public static final int welcome_scr4_0 = 2131165327;
	public static final int welcome_scr4_1 = 2131165328;
	
}
