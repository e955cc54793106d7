/*
 * On every scroll it compares the scroll offset with the height of the first child inside the
 * content, and calls showView on each listener once that header is scrolled past or goneView while
 * any of it is still showing. Listeners are kept in the order they were added and are called in
 * that order.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/** ScrollView that tells its listeners when the header (first child's first child) scrolls out and back. */
public class SuspensionScrollView extends ScrollView {

    public interface ScrollStateListener {
        void showView();

        void goneView();
    }

    private final List<ScrollStateListener> mListeners = new ArrayList<>();

    public SuspensionScrollView(Context context) {
        super(context);
    }

    public SuspensionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addScrollStateListener(ScrollStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View content = getChildAt(0);
        // With no content group, or with an empty one, there is no header, so no listener is told
        // anything.
        if (!(content instanceof ViewGroup) || ((ViewGroup) content).getChildCount() == 0) {
            return;
        }
        // Example: with a 300px header, t = 299 calls goneView and t = 300 calls showView.
        int headerHeight = ((ViewGroup) content).getChildAt(0).getHeight();
        // One of the two callbacks fires on every scroll change, even when the state did not
        // change, so listeners must accept repeated calls.
        for (ScrollStateListener listener : mListeners) {
            if (t >= headerHeight) {
                listener.showView();
            } else {
                listener.goneView();
            }
        }
    }
}
