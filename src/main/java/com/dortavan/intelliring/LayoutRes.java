/*
 * Names layout entries as int constants whose values rise by one, from 2130903040 to 2130903057,
 * in declaration order. Only welcome is read by the activity code shown, as the argument to
 * setContentView.
 */
package com.dortavan.intelliring;

public final class LayoutRes
{
    public static final int alert_dialog = 2130903040;

    public static final int alert_dialog_listitem = 2130903041;

    public static final int alert_dialog_singlechoice = 2130903042;

    public static final int calibrate_progress_dialog = 2130903043;

    public static final int main_settings = 2130903044;

    public static final int panel_ambient = 2130903045;

    public static final int panel_settings = 2130903046;

    public static final int panel_timer = 2130903047;

    public static final int ringer_log_footer = 2130903048;

    public static final int ringer_log_listitem = 2130903049;

    public static final int toast_audio_adjusted_ui = 2130903050;

    /**
     * Passed to setContentView by WelcomeActivity, whose findViewById calls then expect the ids it
     * looks up to be present.
     */
    public static final int welcome = 2130903051;

    /**
     * There are five welcome_step_* constants, numbered 0 to 4, like the page indices
     * WelcomeActivity.updatePage accepts.
     */
    public static final int welcome_step_0 = 2130903052;

    public static final int welcome_step_1 = 2130903053;

    public static final int welcome_step_2 = 2130903054;

    public static final int welcome_step_3 = 2130903055;

    public static final int welcome_step_4 = 2130903056;

    public static final int widget_toggle_app_enabled = 2130903057;
}
