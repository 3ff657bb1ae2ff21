/*
 * Holds int constants that name colours by where they are used: backgrounds, text, the action bar,
 * dialog header, payload and footer, widget bars, buttons and preferences. The values run without
 * gaps from 0x7F080000 to 0x7F08001C, and each value is distinct, so any of them can serve as a
 * unique key.
 */
package com.dortavan.intelliring;

public final class ColorResources {
            public static final int bg_end_color                            = 0x7F080000;
            public static final int bg_start_color                          = 0x7F080001;
            public static final int transparent                             = 0x7F080002;
            public static final int holo_blue                               = 0x7F080003;
            public static final int holo_blue_semi_transparent               = 0x7F080004;
            public static final int holo_blue_transparent           = 0x7F080005;
            public static final int holo_gray_dark                          = 0x7F080006;
            public static final int holo_gray                               = 0x7F080007;
            public static final int holo_gray_light                         = 0x7F080008;
            /**
             * Declared before holo_fg_text although its value is one higher, so declaration order
             * here doesn't follow numeric order; don't work out an id from the position of its
             * neighbours.
             */
            public static final int holo_fg_text_disabled                    = 0x7F08000A;
            public static final int holo_fg_text                            = 0x7F080009;
            public static final int actionbar_bg                            = 0x7F08000B;
            public static final int actionbar_separator                     = 0x7F08000C;
            public static final int borderless_btn_separator                =  0x7F08000D;
            public static final int eq_widget_bar            = 0x7F08000E;
            public static final int eq_widget_bar_disabled           =  0x7F08000F;
            public static final int eq_widget_bar_disabled_light     = 0x7F080010;
            public static final int fg_tv_panel                     =  0x7F080011;
            public static final int bg_alert_dialog_header = 0x7F080012;
            public static final int fg_alert_dialog_header = 0x7F080013;
            public static final int shadow_alert_dialog_header = 0x7F080014;
            public static final int bg_alert_dialog_payload   = 0x7F080015;
            public static final int bg_alert_dialog_footer = 0x7F080016;
            public static final int bg_toast_ring = 0x7F080017;
 
            /**
             * The button and preference text ids continue the same sequence after the blank line;
             * the next unused value in this sequence is 0x7F08001D.
             */
            public static final int btn_borderless_text = 0x7F080018;
            public static final int btn_borderless_text_highlighted = 0x7F080019;
            public static final int btn_text = 0x7F08001A;
            public static final int pref_summary_text = 0x7F08001B;
            public static final int pref_title_text = 0x7F08001C;
      
}
