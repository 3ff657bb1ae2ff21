/*
 * Lazily decodes the normal, pressed and disabled scrubber handle bitmaps, plus their height, and
 * caches them in static fields. Decoding uses the resources given to setResources, which are held
 * weakly, or the application's resources when none were set or they have been collected. Any
 * getter that finds its bitmap null decodes all three again.
 */
package com.dortavan.intelliring.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortavan.intelliring.DrawableRes;
import com.dortavan.intelliring.RingerApp;

import java.lang.ref.WeakReference;

public class ScrubberBitmaps {

    private static WeakReference resources = null;

    private static void ensureLoaded() {
        Resources theResources = resources == null ? null : (Resources)resources.get();
        if (theResources == null) {
            theResources = RingerApp.instance.getResources();
        }

        decodeBitmaps(theResources);
    }

    public static void setResources(Resources res) {
        if (resources != null) {
            // Clearing the old reference does not drop bitmaps already decoded, so new resources
            // only affect later decodes.
            resources.clear();
        }
        resources = new WeakReference(res);
    }

    private static Bitmap normalBitmap, pressedBitmap, disabledBitmap;

    private static int height;

    private static void decodeBitmaps(Resources res) {
        normalBitmap = BitmapFactory.decodeResource(res, DrawableRes.scrubber_control_normal_holo);
        pressedBitmap = BitmapFactory.decodeResource(res, DrawableRes.scrubber_control_pressed_holo);
        disabledBitmap = BitmapFactory.decodeResource(res, DrawableRes.scrubber_control_disabled_holo);
        // The height comes from the normal bitmap and is the single height returned for all three.
        height = normalBitmap.getHeight();
    }
    
    public static Bitmap getNormalBitmap() {
        if (normalBitmap == null)
            ensureLoaded();
        return normalBitmap;
    }
    
    public static Bitmap getPressedBitmap() {
        if (pressedBitmap == null)
            ensureLoaded();
       return pressedBitmap;
    }

    public static Bitmap getDisabledBitmap() {
        if (disabledBitmap == null)
            ensureLoaded();

        return disabledBitmap;
    }

    public static int getHeight() {
        if (normalBitmap == null)
            ensureLoaded();
        return height; 
    }
}
