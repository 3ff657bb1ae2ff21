/*
 * Names dimension entries as int constants whose values rise by one, from 2131296256 to
 * 2131296278, in declaration order. Each is static final with a literal initializer, so javac
 * copies the value into every class that reads it; a changed value only takes effect there once
 * those classes are recompiled.
 */
package com.dortavan.intelliring;

public final class DimenRes
{
    public static final int H1 = 2131296256;

    public static final int H2 = 2131296257;

    public static final int H3 = 2131296258;

    public static final int H4 = 2131296259;

    public static final int P = 2131296260;

    public static final int TAB_TITLE = 2131296261;

    public static final int btn_borderless_txt_size = 2131296262;

    public static final int btn_min_height = 2131296263;

    public static final int btn_rounded_corner = 2131296264;

    public static final int alert_dlg_width = 2131296265;

    public static final int alert_dlg_layout_margin = 2131296266;

    public static final int lv_item_min_height = 2131296267;

    public static final int lv_item_padding = 2131296268;

    public static final int lv_chbox_left_right_padding = 2131296269;

    public static final int lv_chbox_width = 2131296270;

    public static final int lv_separator_left_right_margin = 2131296271;

    public static final int lv_chbox_txt_top_padding = 2131296272;

    /**
     * The three settings_vol_val_* entries sit on consecutive values, 2131296273 to 2131296275.
     */
    public static final int settings_vol_val_text_size = 2131296273;

    public static final int settings_vol_val_padding_top = 2131296274;

    public static final int settings_vol_val_padding_right = 2131296275;

    public static final int ww_tv_padding = 2131296276;

    public static final int widget_on_off_icon_padding = 2131296277;

    /**
     * The last and highest value in this class; it is still an ordinary constant even though its
     * naming breaks the pattern above.
     */
    public static final int paddingRes = 2131296278;
}
