/*
 * Integer identifiers for preference, log, heading and paragraph text styles, plus one theme and
 * one dialog theme, kept as fixed literals. The groups in this file are not in value order.
 */
package com.dortavan.intelliring;

public final class StyleRes {

	public final static int PREF_TITLE = 2131361798;	
	public final static int PREF_SUMMARY = 2131361799;
	
	public final static int settings_checkbox = 2131361803;
	public final static int settings_checkbox_title = 2131361804;
	
	public final static int LOG_TEXT = 2131361796;

	public final static int Theme_ICSDarkBackground = 2131361806;

	public final static int AlertDlgTheme = 2131361807;

	/**
	 * Paragraph P has the lowest value, with H1 to H3 after it. The inverse variants run the other
	 * way, inverseP lowest and inverseH2 highest.
	 */
	public static final int H1 = 2131361793;
	public static final int H2 = 2131361794;
	public static final int H3 = 2131361795;
	public static final int P = 2131361792;

	public static final int LOG_FOOTER_TEXT = 2131361797;
	public static final int inverseH2 = 2131361802;
	public static final int inverseH3 = 2131361801;
	public static final int inverseP = 2131361800;
	public static final int settings_volume_val = 2131361805;
	
}
