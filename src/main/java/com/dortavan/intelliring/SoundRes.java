/*
 * Integer resource identifiers for the three bundled sound clips, kept as constants.
 */
package com.dortavan.intelliring;

public final class SoundRes {

	public static final int beep = 2131099648;
	public static final int beep_low_high = 2131099649;
	public static final int tick = 2131099650;
	
}
