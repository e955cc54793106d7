/*
 * A scroll listener that adds up downward scroll and calls onHideKeyboard once the total passes 20
 * pixels, starting over after each call and on any upward or zero step. For example, steps of 8, 8
 * and 8 reach 24 and fire on the third.
 */
package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

/** Calls onHideKeyboard once the list has been scrolled down past a small distance. */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int mScrolledDistance;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            mScrolledDistance = 0;
            return;
        }
        mScrolledDistance += dy;
        if (mScrolledDistance > HIDE_THRESHOLD) {
            mScrolledDistance = 0;
            onHideKeyboard();
        }
    }

    public abstract void onHideKeyboard();
}
