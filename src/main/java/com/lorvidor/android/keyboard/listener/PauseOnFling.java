/*
 * A scroll listener that pauses Glide loads while a flung list settles and resumes them on any
 * other state, so images are not fetched for rows that only scroll past.
 */
package com.lorvidor.android.keyboard.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/** Pauses Glide requests while the list settles after a fling, resumes them otherwise. */
public class PauseOnFling extends RecyclerView.OnScrollListener {

    private final RequestManager mGlide;

    public PauseOnFling(RequestManager glide) {
        mGlide = glide;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            mGlide.pauseRequests();
        } else if (mGlide.isPaused()) {
            mGlide.resumeRequests();
        }
    }
}
