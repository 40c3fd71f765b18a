/*
 * Floating action button behavior that hides the button when content scrolls toward its end and
 * shows it again two seconds later. onStartNestedScroll records the button for the delayed
 * runnable and opts in to vertical scrolls. onNestedScroll hides the button and reschedules the
 * shared showRunnable on one Handler.
 */
package com.midador.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class CustomScrollAwareBehavior extends FloatingActionButton.Behavior {
    private FloatingActionButton fab;
    private Handler handler = new Handler();
    public CustomScrollAwareBehavior(Context context, AttributeSet attrs) {

    }

    // This calls right after the start of a nested scrolling
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View directTargetChild, View target, int axes) {
        // The stored button is the one showRunnable shows; it is set before any nested scroll can
        // post that runnable.
        this.fab=child;
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes);
    }




    // This calls as nested scroll is in progress
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
                               View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Hide the FAB while scrolling down and show it again two seconds later
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            // Removing any pending show before posting keeps at most one show queued, so the
            // latest hide sets the two-second timer.
            handler.removeCallbacks(showRunnable);
            handler.postDelayed(showRunnable, 2000);
            child.hide();
        }
    }

    Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            fab.show();
        }
    };
}
