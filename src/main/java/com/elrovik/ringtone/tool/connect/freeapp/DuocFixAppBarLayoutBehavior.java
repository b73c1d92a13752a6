package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Behavior for the app bar that, on type 1 scroll input, stops the scrolling view's nested scroll
 * once the bar can move no further in that direction.
 */
public class DuocFixAppBarLayoutBehavior extends AppBarLayout.Behavior {
    public DuocFixAppBarLayoutBehavior() {}

    public DuocFixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Acts only when type is 1. The offset is 0 when expanded and -getTotalScrollRange() when
     * collapsed; the nested scroll is stopped only when the scroll pushes past that end.
     */
    private void updateOverscroll(int dyUnconsumed, AppBarLayout appBarLayout, View target, int type) {
        if (type == 1) {
            int currentOffset = getTopAndBottomOffset();
            // Over-scroll while the bar is already fully expanded or fully collapsed
            if ((dyUnconsumed < 0 && currentOffset == 0) || (dyUnconsumed > 0 && currentOffset == -appBarLayout.getTotalScrollRange())) {
                target.stopNestedScroll();
            }
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        updateOverscroll(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Checked on the pre-scroll pass as well, so the end is caught whichever pass carries the
        // delta.
        updateOverscroll(dy, child, target, type);
    }
}
