/*
 * Runs the normal linear layout pass but catches any IndexOutOfBoundsException it throws, logs it,
 * and returns instead of letting it escape.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lorvidor.android.keyboard.utils.Logger;

/** LinearLayoutManager that survives the "Inconsistency detected" crash when data changes under it. */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("WrapContentLLM", "onLayoutChildren: " + e);
        }
    }
}
