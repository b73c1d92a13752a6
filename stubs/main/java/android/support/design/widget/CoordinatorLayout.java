/*
 * Stand-in for the design library's CoordinatorLayout: lays its children out top to bottom and
 * hands the nested scrolls of a child list (as touch, type 0) to the children's behaviors.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class CoordinatorLayout extends LinearLayout {
    public CoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public static class Behavior<V extends View> {
        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
        }

        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int type) {
        }

        public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {
        Behavior behavior;

        public LayoutParams(Context context, AttributeSet attrs) {
            // The layout_behavior attribute is not read, unlike the real class, so a behavior
            // comes only from setBehavior.
            super(context, attrs);
        }

        public void setBehavior(Behavior behavior) {
            this.behavior = behavior;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Accepts any vertical nested scroll without asking the behaviors, where the real layout
        // needs a behavior to accept it.
        return (axes & SCROLL_AXIS_VERTICAL) != 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        for (int i = 0; i < getChildCount(); i++) {
            Behavior behavior = ((LayoutParams) getChildAt(i).getLayoutParams()).behavior;
            if (behavior != null) {
                behavior.onNestedPreScroll(this, getChildAt(i), target, dx, dy, consumed, 0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        for (int i = 0; i < getChildCount(); i++) {
            Behavior behavior = ((LayoutParams) getChildAt(i).getLayoutParams()).behavior;
            if (behavior != null) {
                behavior.onNestedScroll(this, getChildAt(i), target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, 0);
            }
        }
    }
}
