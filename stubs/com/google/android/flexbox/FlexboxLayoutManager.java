// Stand-in for Google's flexbox library (not served by the registries): a small wrapping layout manager with only the members this app calls.
package com.google.android.flexbox;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays children out left to right and starts a new row when the next one does not fit. Leftover
 * row width goes to children with a flex grow; with STRETCH every child takes its row's height.
 * All children stay attached; the list scrolls vertically.
 */
public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int mFlexWrap = FlexWrap.WRAP;
    private int mAlignItems = AlignItems.STRETCH;
    private int mScrollY;
    private int mContentHeight;

    public FlexboxLayoutManager(Context context) {
    }

    /** Only rows are laid out. */
    public void setFlexDirection(int flexDirection) {
        if (flexDirection != FlexDirection.ROW) {
            throw new UnsupportedOperationException("only FlexDirection.ROW");
        }
    }

    public void setFlexWrap(int flexWrap) {
        mFlexWrap = flexWrap;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        mAlignItems = alignItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return lp instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) lp) : new LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int left = getPaddingLeft();
        int available = getWidth() - left - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = outerWidth(child);
            if (!row.isEmpty() && mFlexWrap == FlexWrap.WRAP && rowWidth + w > available) {
                top += layoutRow(row, left, top, available - rowWidth);
                row.clear();
                rowWidth = 0;
            }
            row.add(child);
            rowWidth += w;
        }
        if (!row.isEmpty()) {
            top += layoutRow(row, left, top, available - rowWidth);
        }
        mContentHeight = top + getPaddingBottom();
        mScrollY = Math.max(0, Math.min(mScrollY, mContentHeight - getHeight()));
        offsetChildrenVertical(-mScrollY);
    }

    /** Places one row at top and returns its height. */
    private int layoutRow(List<View> row, int left, int top, int leftover) {
        float grow = 0;
        int height = 0;
        for (View child : row) {
            grow += ((LayoutParams) child.getLayoutParams()).mFlexGrow;
            height = Math.max(height, outerHeight(child));
        }
        int x = left;
        for (View child : row) {
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int insetW = getDecoratedMeasuredWidth(child) - child.getMeasuredWidth();
            int insetH = getDecoratedMeasuredHeight(child) - child.getMeasuredHeight();
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            if (leftover > 0 && grow > 0 && lp.mFlexGrow > 0) {
                w += (int) (leftover * lp.mFlexGrow / grow);
            }
            if (mAlignItems == AlignItems.STRETCH) {
                h = height - lp.topMargin - lp.bottomMargin;
            }
            if (w != getDecoratedMeasuredWidth(child) || h != getDecoratedMeasuredHeight(child)) {
                child.measure(View.MeasureSpec.makeMeasureSpec(w - insetW, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h - insetH, View.MeasureSpec.EXACTLY));
            }
            x += lp.leftMargin;
            layoutDecorated(child, x, top + lp.topMargin, x + w, top + lp.topMargin + h);
            x += w + lp.rightMargin;
        }
        return height;
    }

    private int outerWidth(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
    }

    private int outerHeight(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, mContentHeight - getHeight());
        int target = Math.max(0, Math.min(max, mScrollY + dy));
        int consumed = target - mScrollY;
        mScrollY = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        private float mFlexGrow;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFlexGrow(float flexGrow) {
            mFlexGrow = flexGrow;
        }
    }
}
