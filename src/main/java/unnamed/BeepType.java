/*
 * Enum whose getVolume reads the current percentages from RingerApp on each call for BEEP,
 * MIN_VOLUME and MAX_VOLUME. SYSTEM and AMBIENT get 0.
 */
package unnamed;

import com.dortavan.intelliring.RingerApp;

/**
 * How a ring is sounded. Its name goes into the log's JSON and its ordinal into OVERRIDE_MODE.
 */
public enum BeepType {
	/**
	 * Ordinals follow declaration order, so adding or moving constants changes what stored
	 * ordinals mean.
	 */
	SYSTEM, BEEP, MIN_VOLUME, MAX_VOLUME, AMBIENT;

	/**
	 * The volume for an override of this kind.
	 */
	public int getVolume(){
		switch(this){
			case BEEP: return RingerApp.instance.getVolBeep();
			case MIN_VOLUME: return RingerApp.instance.getVolMin();
			case MAX_VOLUME: return RingerApp.instance.getVolMax();
			default: return 0;
		}
	}
}
