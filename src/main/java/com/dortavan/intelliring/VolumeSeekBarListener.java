/*
 * Connects the settings screen's volume sliders to app settings. While a slider moves,
 * onProgressChanged writes its raw percent to the label and to the setting. On release,
 * onStopTrackingTouch snaps each non-ambient slider to a percent that maps exactly to a ring level
 * and plays a beep or tick preview. It also keeps min no higher than max by moving the other
 * slider, then refreshes VolumeController. Settings are then committed and PackageVerifier runs
 * for every slider.
 */
package com.dortavan.intelliring;

import android.widget.SeekBar;

import com.dortavan.intelliring.util.BeepPlayer;
import com.dortavan.intelliring.util.TickPlayer;
import com.dortavan.intelliring.util.VolumeScale;

import unnamed.PackageVerifier;
import unnamed.VolumeController;

/*package*/ class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {


	final SettingsActivity settingsActivity;
	
	VolumeSeekBarListener(SettingsActivity settingsActivity) {
		this.settingsActivity = settingsActivity;
	}
	
	 public void onStartTrackingTouch(SeekBar seekBar) {
     }
     
     public void onStopTrackingTouch(SeekBar seekBar) {
    	 if (seekBar != settingsActivity.ambientGainSeekBar) {
	    	     // The progress goes from percent to ring level and back, so the slider lands on a
	    	     // percent that round-trips exactly through VolumeScale.
	    	     int val = VolumeScale.percentToRingLevel(seekBar.getProgress());	
	    	     // A level of 0 is raised to 1 for min, max and beep, so a release never leaves
	    	     // those sliders at the percent for level 0.
	    	     int valPercent = VolumeScale.ringLevelToPercent(val != 0 ? val : ((seekBar == settingsActivity.maxVolumeSeekBar || seekBar == settingsActivity.minVolumeSeekBar || seekBar == settingsActivity.beepVolumeSeekBar) ? 1 : val)); // minimal level 1 for min, max and beep volume
	    	     // SeekBar reports a programmatic progress change through onProgressChanged, so
	    	     // the snapped value also reaches the label and the matching setting.
	    	     seekBar.setProgress(valPercent);	    	    	     
	    	     if (seekBar == settingsActivity.beepVolumeSeekBar) {
	    	    	 BeepPlayer.playAtVolume(valPercent);
	    	     }
	    	     else {
	    	    	 TickPlayer.playAtVolume(valPercent);
	    	    	     
	    	     }
	    	     if (seekBar == settingsActivity.minVolumeSeekBar) {
	    	    		 // Raising min above max pulls max up to the same percent. Max is stored
	    	    		 // first, and the setProgress call then repeats that store through
	    	    		 // onProgressChanged.
	    	    		 if (valPercent > RingerApp.instance.getVolMax()) {
	    	    			 RingerApp.instance.setVolMax(valPercent);
		    	    	     settingsActivity.maxVolumeSeekBar.setProgress(valPercent);	    	    			 
	    	    		 }
	    	     }
	    	     else if (seekBar == settingsActivity.maxVolumeSeekBar) {
	    	    	     
	    	    		 // This mirrors the min case: lowering max below min pulls min down to
	    	    		 // match.
	    	    		 if (valPercent < RingerApp.instance.getVolMin()) {
	    	    			 RingerApp.instance.setVolMin(valPercent);
		    	    	     settingsActivity.minVolumeSeekBar.setProgress(valPercent);	    	    			 
	    	    		 }
	    	     }
	    	     else if (seekBar == settingsActivity.beepVolumeSeekBar) {	    	    	         
	    	    	 // Beep has no partner slider to adjust; its snapped value is stored directly.
	    	    	 RingerApp.instance.setVolBeep(valPercent);	    	    			 
	    	    	 settingsActivity.beepVolumeSeekBar.setProgress(valPercent);
	    	     }
	    	     // Called after every setting change above, so the controller reads the final min,
	    	     // max and beep values.
	    	     VolumeController.getInstance().refresh();
	    	     
	    	     
	        }               
			// This runs for the ambient slider too, whose live changes are stored only in
			// onProgressChanged and are committed here.
			RingerApp.instance.commitSettings();	    		
			PackageVerifier.verifyPackage();
     }

     /**
      * fromUser is not checked, so programmatic setProgress calls, including those made on
      * release, update labels and settings as well.
      */
     public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	 // Ambient shows its raw percent with a suffix and is never snapped; the other sliders
    	 // format their labels through setProgressText.
    	 if (seekBar == settingsActivity.ambientGainSeekBar) {
    	    			settingsActivity.ambientGainValue.setText("" + progress+"%");
    			RingerApp.instance.setAmbientGain(progress);
    	 }
    	 else if (seekBar == settingsActivity.maxVolumeSeekBar) {
				SettingsActivity.setProgressText(settingsActivity.maxVolumeValue, progress);
    			RingerApp.instance.setVolMax(progress);
    	 }
    	 else if (seekBar == settingsActivity.minVolumeSeekBar) {
				SettingsActivity.setProgressText(settingsActivity.minVolumeValue, progress);
    			RingerApp.instance.setVolMin(progress);
    	 }
    	 else if (seekBar == settingsActivity.beepVolumeSeekBar) {
    		 	SettingsActivity.setProgressText(settingsActivity.beepVolumeValue, progress);    		 	
    	    	RingerApp.instance.setVolBeep(progress);
    	 }    	 
     }
}
