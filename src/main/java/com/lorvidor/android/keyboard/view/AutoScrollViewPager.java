/*
 * Moves the pager forward by one page every four seconds through a main-thread Handler, wrapping
 * from the last page back to the first. startAutoScroll switches the loop on, and attaching to a
 * window resumes it. Detaching cancels it, and with setStopScrollWhenTouch(true) a finger down
 * pauses it until the touch ends.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager that moves to the next page every few seconds, optionally pausing while touched. */
public class AutoScrollViewPager extends ViewPager {

    /**
     * The delay between page moves, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The task reposts itself after each move, so one posted copy keeps the loop going.
     */
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            mHandler.postDelayed(this, INTERVAL);
        }
    };
    /**
     * Gates schedule(); only startAutoScroll sets it, and nothing in this class clears it.
     */
    private boolean mAutoScroll;
    private boolean mStopScrollWhenTouch;

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopScrollWhenTouch(boolean stop) {
        mStopScrollWhenTouch = stop;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        schedule();
    }

    /** Moves to the next page, back to the first after the last. */
    public void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // With no adapter, or with one page or none, there is nowhere to move.
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: with 3 pages and the current item at 2, next is 3, which is at least 3, so the
        // pager returns to page 0 with a smooth scroll.
        setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
    }

    private void schedule() {
        // Removing first keeps repeated schedule() calls from stacking several loops.
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll) {
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mStopScrollWhenTouch && mAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Lifting or cancelling the touch restarts the wait from a full interval rather
                // than from where it paused.
                schedule();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the loop only if startAutoScroll was already called.
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this, the posted task would keep firing on the main looper after the view leaves
        // the window.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }
}
