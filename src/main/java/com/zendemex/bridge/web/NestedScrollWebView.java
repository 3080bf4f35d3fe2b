/*
 * Lets a BridgeWebView act as a vertical nested-scrolling child, so an ancestor view can take part
 * of each drag. The NestedScrollingChild methods forward to one helper created in
 * initNestedScrolling, which both constructors call before any touch arrives. onTouchEvent drives
 * each gesture: a down starts the nested scroll. Each move offers the drag to the parent first,
 * then scrolls itself, then offers what is left. Up, cancel or a second finger going down stops
 * it. lastTouchY and totalOffsetY carry state between the events of one gesture.
 */
package com.zendemex.bridge.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * 支持 NestedScroll 机制的 WebView
 */
public class NestedScrollWebView extends BridgeWebView implements NestedScrollingChild {

    /**
     * Does the parent lookup and dispatch work; it is null until initNestedScrolling runs, so
     * every forwarding method below depends on the constructors having called it.
     */
    public NestedScrollingChildHelper childHelper;

    /**
     * Y of the previous event, corrected by how far the parent moved this view, so the next delta
     * reflects finger motion only.
     */
    public int lastTouchY;
    /**
     * Sum of the parent's on-screen shifts of this view during the current gesture; reset on each
     * down.
     */
    public int totalOffsetY;
    /**
     * Reused on each move: scrollOffset receives this view's window shift and scrollConsumed how
     * much of a pre-scroll the parent took, with index 1 holding Y.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];

    public NestedScrollWebView(Context context) {
        super(context);
        initNestedScrolling();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNestedScrolling();
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    /**
     * 初始化 NestedScroll 机制
     */
    public final void initNestedScrolling() {
        // The helper must exist before enabling, because setNestedScrollingEnabled forwards to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isProcessed = false;
        MotionEvent vtev = MotionEvent.obtain(event);
        int actionMasked = MotionEventCompat.getActionMasked(event);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            totalOffsetY = 0;
        }

        int eventY = (int) event.getY();
        // Shifting by the accumulated offset gives the WebView a steady finger position even after
        // the view has moved; the copy that move events pass on is shifted the same way.
        event.offsetLocation(0, totalOffsetY);
        vtev.offsetLocation(0, totalOffsetY);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = eventY;
                // Looks for an ancestor that accepts a vertical nested scroll; later dispatch
                // calls go only to that parent.
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                isProcessed = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up. Example: lastTouchY 500 and eventY 480 give
                // 20; if the parent consumes 15, then 5 remains for the web view.
                int deltaY = lastTouchY - eventY;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    totalOffsetY += scrollOffset[1];
                }
                lastTouchY = eventY - scrollOffset[1];
                final int oldY = getScrollY();
                // Only the top edge is clamped here. Example: scrollY 4 and deltaY -10 give
                // newScrollY 0, dyConsumed -4 and dyUnconsumed -6, which is offered to the parent.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;
                // NestedScroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastTouchY -= scrollOffset[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    totalOffsetY += scrollOffset[1];
                }
                // WebView does the actual scrolling from the shifted copy; dyConsumed above is
                // only the amount reported to the parent.
                isProcessed = super.onTouchEvent(vtev);
                vtev.recycle();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A second finger going down also ends the nested scroll, so the parent stops
                // receiving this gesture.
                stopNestedScroll();
                isProcessed = super.onTouchEvent(event);
                break;
            // Any other action, such as a second finger lifting, goes to the web view as it is.
            default:
                isProcessed = super.onTouchEvent(event);
                break;
        }

        return isProcessed;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }
}
