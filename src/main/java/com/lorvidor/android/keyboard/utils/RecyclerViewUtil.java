/*
 * Holds RecyclerView helpers; the item decoration pads every side of every item by one fixed pixel
 * amount.
 */
package com.lorvidor.android.keyboard.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewUtil {

    /** Leaves the same gap around every item. */
    public static class StickerSpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public StickerSpacesItemDecoration(int space) {
            mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Each item gets the space on all four sides, so neighbours end up twice the space
            // apart while list edges get it once: space 8 gives 16 px between items and 8 px at
            // the border.
            outRect.set(mSpace, mSpace, mSpace, mSpace);
        }
    }
}
