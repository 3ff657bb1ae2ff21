/*
 * Touch and animation share fields. onInterceptTouchEvent watches a gesture until
 * startDragIfHorizontal claims it. onTouchEvent then scrolls by the finger's deltas and, on
 * release, picks a page at most one away from currentScreen. snapToScreen starts the Scroller, and
 * computeScroll steps it each frame. postPage and reportPage together deliver each page change
 * once. initWorkspace must run before any touch or scroll call, because the scroller, the slop and
 * the velocities come from it.
 */
package com.dortavan.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Horizontal pager: every child is one page, as wide as the pager, laid out side by side. A swipe
 * past half a page or a fling moves one page. The new page is reported to the PageChangeListener
 * on a later turn of the main looper (or the next computeScroll), never inside the call that set it.
 */
public class Workspace extends ViewGroup {

    /**
     * touchState is SCROLLING from the moment this pager claims a gesture until the up or cancel.
     * A gesture is claimed by a horizontal drag or by a down while a snap is running; at all other
     * times touchState is REST.
     */
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_SCROLLING = 1;

    /**
     * Fling speed in dips per second that moves a page however short the swipe was.
     */
    private static final int SNAP_VELOCITY = 600;

    /**
     * Snap time in milliseconds of a snap back to the same page; each page crossed adds as much.
     */
    private static final int SNAP_DURATION = 150;

    /**
     * The page shown, or the one a running snap is heading to.
     */
    private int currentScreen;
    /**
     * Page still to be reported through setPage, -1 for none.
     */
    private int pendingPage = -1;
    /**
     * May stay null. reportPage then still consumes the pending page but tells no one.
     */
    private PageChangeListener callbackHandler;
    /**
     * Views that own horizontal drags while their isDragging is true.
     */
    private final List horizontalScrollables = new ArrayList();

    private Scroller scroller;
    private ScrollInterpolator scrollInterpolator;
    /**
     * Obtained on the first touch event and reused for every later gesture.
     */
    private VelocityTracker velocityTracker;
    private int touchState = TOUCH_STATE_REST;
    /**
     * Finger position that the next scroll delta is measured from. Before a drag starts it is the
     * down point, so the slop test measures the total travel.
     */
    private float lastMotionX;
    private float lastMotionY;
    private int touchSlop;
    private int maximumVelocity;
    /**
     * Fling threshold in pixels per second, set in initWorkspace.
     */
    private int snapVelocity;
    /**
     * True while the page drawing caches are on, so computeScroll turns them off once per settle
     * and not on every frame.
     */
    private boolean pagesCached;

    /**
     * Bound to the main looper, so the page report runs on the UI thread in a later message.
     */
    private final Handler pageHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance lets postPage cancel an earlier posting before it queues again.
     */
    private final Runnable pageReporter = new Runnable() {
        @Override
        public void run() {
            reportPage();
        }
    };

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Also run here, since the welcome screen never calls initWorkspace itself.
        initWorkspace();
    }

    /**
     * Calling this again replaces the scroller with a new one, which starts finished, so a running
     * snap stops where it is.
     */
    public void initWorkspace() {
        scrollInterpolator = new ScrollInterpolator();
        scroller = new Scroller(getContext(), scrollInterpolator);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        // Example: density 2.0 gives 600 * 2.0 + 0.5 = 1200.5, truncated to 1200 px/s. The added
        // 0.5 rounds to the nearest value.
        snapVelocity = (int) (SNAP_VELOCITY * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void addHorizontalScrollable(HorizontalDragSource view) {
        horizontalScrollables.add(view);
    }

    /**
     * reportPage reads this field at report time, so a handler set after setCurrentScreen but
     * before the report still receives that page.
     */
    public void setCallbackHandler(PageChangeListener handler) {
        callbackHandler = handler;
    }

    /**
     * Jumps to the page without animation. The page is reported later, so a caller may set it
     * before the views its setPage touches exist.
     */
    public void setCurrentScreen(int screen) {
        // Stops any running snap, so computeScroll does not move the view off the page set here.
        scroller.abortAnimation();
        // Clamped to the existing pages. With 3 children, 5 becomes 2 and -1 becomes 0; with no
        // children the result is 0.
        currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        // Before the first layout getWidth is 0, so this scrolls to 0. onLayout later moves to
        // currentScreen * width once the width is known.
        scrollTo(currentScreen * getWidth(), 0);
        // Unlike snapToScreen, this posts the page even when it equals the current one.
        postPage(currentScreen);
        invalidate();
    }

    /**
     * Each call moves one page on from the page the last call headed to, so two calls in a row
     * move two pages.
     */
    public void scrollToNextScreen() {
        if (currentScreen < getChildCount() - 1) {
            snapToScreen(currentScreen + 1);
        }
    }

    public void scrollToPreviousScreen() {
        if (currentScreen > 0) {
            snapToScreen(currentScreen - 1);
        }
    }

    public void showNext() {
        scrollToNextScreen();
    }

    public void showPrevious() {
        scrollToPreviousScreen();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the full offered width in every measure mode. Each child is forced to
        // exactly that width and gets the pager's own height spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // The height is the tallest child fitted to the spec. Children 300 and 500 tall give 400
        // under AT_MOST 400, and 500 when the height is unspecified.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans i * width to (i + 1) * width. With width 480, page 2 sits at 960 to
            // 1440.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // After a size change the current page is put in place, or a running snap is aimed at it
        // again, since its end was worked out from the old width.
        if (changed) {
            if (scroller.isFinished()) {
                scrollTo(currentScreen * width, 0);
            } else {
                scroller.setFinalX(currentScreen * width);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Reporting here as well delivers the page on the next draw, even if the posted runnable
        // has not run yet.
        reportPage();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        } else if (pagesCached && touchState == TOUCH_STATE_REST) {
            setPagesCached(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                // A finger on a page that is still settling catches it.
                touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == TOUCH_STATE_REST) {
                    startDragIfHorizontal(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchState = TOUCH_STATE_REST;
                break;
        }
        // Returning true takes the rest of the gesture from the children, and later events go to
        // onTouchEvent. A true on the down sends that down there too, where abortAnimation halts
        // the snap.
        return touchState != TOUCH_STATE_REST;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        int width = getWidth();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a running snap at the current scroll position, and the release then snaps
                // from there.
                scroller.abortAnimation();
                lastMotionX = ev.getX();
                lastMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Still at rest only when no page took the down event.
                if (touchState == TOUCH_STATE_REST && !startDragIfHorizontal(ev)) {
                    break;
                }
                // The fraction of a pixel not scrolled is kept for the next move.
                int deltaX = (int) (lastMotionX - ev.getX());
                lastMotionX -= deltaX;
                int maxScrollX = (getChildCount() - 1) * width;
                // With 3 pages 480 wide, scrollX stays within 0 to 960. Inside that range a drag
                // may cross several pages.
                scrollTo(Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a claimed drag the release does nothing. width > 0 guards the division
                // below.
                if (touchState == TOUCH_STATE_SCROLLING && width > 0) {
                    // Pixels per second, capped at the maximum fling speed. A positive value means
                    // the finger moved right.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocityX = (int) velocityTracker.getXVelocity();
                    // Nearest page centre: width 480 and scrollX 700 give (700 + 240) / 480 = 1,
                    // while scrollX 730 gives 2.
                    int nearest = (getScrollX() + width / 2) / width;
                    // A fast enough fling moves one page in its direction. Otherwise the nearest
                    // page is used, but never more than one page from currentScreen, so a drag
                    // across two pages still moves only one.
                    if (velocityX > snapVelocity && currentScreen > 0) {
                        snapToScreen(currentScreen - 1);
                    } else if (velocityX < -snapVelocity && currentScreen < getChildCount() - 1) {
                        snapToScreen(currentScreen + 1);
                    } else {
                        snapToScreen(Math.max(currentScreen - 1, Math.min(nearest, currentScreen + 1)));
                    }
                }
                // A cancel snaps too, so an interrupted drag never leaves the pager between pages.
                touchState = TOUCH_STATE_REST;
                break;
        }
        return true;
    }

    /**
     * Fed from both touch callbacks, so the moves seen before the drag was taken over count too.
     * A down event clears what the last gesture left.
     */
    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    /**
     * Starts a page drag once the finger has gone further than the touch slop, and more sideways
     * than up or down, unless a horizontal scrollable is being dragged.
     */
    private boolean startDragIfHorizontal(MotionEvent ev) {
        // Both distances are measured from the down point. With slop 16, a move of 20 right and 5
        // down starts a drag; 20 right and 25 down does not.
        float xDiff = Math.abs(ev.getX() - lastMotionX);
        float yDiff = Math.abs(ev.getY() - lastMotionY);
        if (xDiff <= touchSlop || xDiff <= yDiff || isScrollableDragging()) {
            return false;
        }
        touchState = TOUCH_STATE_SCROLLING;
        // Restarting the delta here keeps the page from jumping by the slop distance on the first
        // scroll.
        lastMotionX = ev.getX();
        // Caches go on as the drag starts, and computeScroll turns them off after the release snap
        // settles.
        setPagesCached(true);
        return true;
    }

    private boolean isScrollableDragging() {
        for (Iterator it = horizontalScrollables.iterator(); it.hasNext();) {
            // addHorizontalScrollable only accepts HorizontalDragSource, so this cast holds for
            // every entry.
            if (((HorizontalDragSource) it.next()).isDragging()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Animates to the page, with an overshoot that is smaller the more pages the snap covers, and
     * reports the page if it differs from the current one.
     */
    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // Compared before currentScreen is overwritten, so a snap back to the same page reports
        // nothing.
        boolean changed = whichScreen != currentScreen;
        currentScreen = whichScreen;

        int width = getWidth();
        int delta = whichScreen * width - getScrollX();
        // Page distance rounded to the nearest page. Width 480, scrollX 700 and target 2 give
        // delta 260, 1 page and 300 ms. A snap back from 100 to 0 gives 0 pages and 150 ms. A zero
        // width gives 0 pages.
        int pages = width > 0 ? (Math.abs(delta) + width / 2) / width : 0;
        scroller.abortAnimation();
        scrollInterpolator.setTension(pages);
        setPagesCached(true);
        scroller.startScroll(getScrollX(), 0, delta, 0, (pages + 1) * SNAP_DURATION);
        invalidate();

        if (changed) {
            postPage(whichScreen);
        }
    }

    /**
     * Turns child drawing caches of the DrawingCacheHost pages on while pages move, and off again
     * once they have settled.
     */
    private void setPagesCached(boolean enabled) {
        pagesCached = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DrawingCacheHost) {
                ((DrawingCacheHost) child).setChildrenDrawingCacheEnabled(enabled);
                ((DrawingCacheHost) child).setChildrenDrawnWithCacheEnabled(enabled);
            }
        }
    }

    private void postPage(int page) {
        pendingPage = page;
        // Removing the earlier posting first collapses quick changes into one report of the latest
        // page. For example, snaps to 1 and then 2 before the runnable runs report only 2.
        pageHandler.removeCallbacks(pageReporter);
        pageHandler.post(pageReporter);
    }

    /**
     * Reports the pending page once, whichever of the posted runnable and computeScroll comes
     * first.
     */
    private void reportPage() {
        if (pendingPage < 0) {
            return;
        }
        int page = pendingPage;
        // Cleared before setPage, so a listener that calls setCurrentScreen from inside setPage
        // queues its own report and does not have it wiped.
        pendingPage = -1;
        if (callbackHandler != null) {
            callbackHandler.setPage(page);
        }
    }
}
