/*
 * Bundles a ringtone URI, a vibrate flag and a log request, stamped at construction with the
 * elapsed time since boot.
 */
package com.dortavan.intelliring;

import android.net.Uri;
import android.os.SystemClock;

import unnamed.LogRequest;

/** Internal wrapper for ring requests */
class RingRequest {
    Uri uri;
    boolean vibrate;
    LogRequest callback;
    long timestamp;
    
    RingRequest(Uri uri, boolean vibrate, LogRequest callback) {
        this.uri = uri;
        this.vibrate = vibrate;
        this.callback = callback;
        this.timestamp = SystemClock.elapsedRealtime();
    }

}
