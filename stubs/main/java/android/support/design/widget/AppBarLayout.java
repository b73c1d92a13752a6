/*
 * Stand-in for the design library's AppBarLayout: a vertical bar whose Behavior moves it up out
 * of view as the list below scrolls down, and back as the list scrolls up past its top.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public int getTotalScrollRange() {
        // The whole bar height, whatever the children's scroll flags, unlike the real bar, which
        // counts only children set to scroll.
        return getHeight();
    }

    /** Expands or collapses the bar; animation is not offered. */
    public void setExpanded(boolean expanded, boolean animate) {
        Behavior behavior = (Behavior) ((CoordinatorLayout.LayoutParams) getLayoutParams()).behavior;
        if (behavior != null) {
            int offset = behavior.getTopAndBottomOffset();
            behavior.moveBy(this, expanded ? offset : offset + getTotalScrollRange());
        }
    }

    public static class Behavior extends CoordinatorLayout.Behavior<AppBarLayout> {
        private int offset = 0;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /** The bar's offset: 0 when expanded, -getTotalScrollRange() when collapsed. */
        public int getTopAndBottomOffset() {
            return offset;
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
            if (dy > 0) {
                consumed[1] = moveBy(child, dy);
            }
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            if (dyUnconsumed < 0) {
                moveBy(child, dyUnconsumed);
            }
        }

        /** Moves the bar up by dy within its range and returns how far it moved. */
        int moveBy(AppBarLayout child, int dy) {
            int next = Math.max(-child.getTotalScrollRange(), Math.min(0, offset - dy));
            int moved = offset - next;
            offset = next;
            ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin = offset;
            child.requestLayout();
            return moved;
        }
    }
}
