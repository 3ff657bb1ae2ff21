package com.dortavan.intelliring;

/**
 * Action and extra-key strings of the platform's volume-change broadcast, used as written by
 * VolumeChangeReceiver.
 */
public class VolumeIntents {
    public static String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static String EXTRA_VOLUME_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    public static String EXTRA_VOLUME_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
}
