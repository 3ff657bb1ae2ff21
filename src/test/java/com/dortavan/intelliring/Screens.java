/*
 * Helpers that read a laid-out view tree the way a user sees it. texts walks the tree depth-first
 * and keeps the non-empty TextView texts that are actually on screen. png measures and lays out
 * the view at a fixed 480x800, draws it into a bitmap and saves it as a PNG. nextStarted turns the
 * shadow's next started intent into its Class.
 */
package com.dortavan.intelliring;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads a screen as its user sees it: the texts of its shown views, and its picture.
 */
final class Screens {
    /**
     * Private constructor: the class holds only static helpers.
     */
    private Screens() {
    }

    /**
     * The texts of the TextViews (buttons and check boxes included) that are shown on the screen, in
     * layout order: pages scrolled out of sight are left out. Lay the view out first.
     */
    static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        // Collects in place into one shared list, so texts come out in depth-first child order.
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        // A view with no visible rectangle, such as one scrolled off screen, is skipped together
        // with all its children, because the early return stops the recursion for that subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are left out, so blank labels and empty fields add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), result);
            }
        }
    }

    /** Lays the view out at 480x800 and writes its picture as a PNG under target/. */
    static File png(View view, String name) throws Exception {
        // EXACTLY specs force 480x800 whatever size the layout asks for, so the picture size is
        // always the same.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Output goes to the directory in the build.dir system property, or to "target" when that
        // property is unset.
        File file = new File(System.getProperty("build.dir", "target"), name + ".png");
        // mkdirs creates the output directory if it is missing, so the FileOutputStream that
        // follows can open the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG compression is lossless; the quality value of 100 does not change the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The activity that the given one started last, or null. */
    static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the one after it, or null.
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
