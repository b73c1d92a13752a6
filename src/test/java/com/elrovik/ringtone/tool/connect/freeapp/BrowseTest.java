/*
 * Drives the animal gallery: each test starts the app with the terms already accepted, clicks
 * group radio buttons or swipes across the list, and reads back the rows the adapter binds. Labels
 * and dots come from views the adapter binds on request rather than from the list's laid-out
 * children, so the checks do not depend on layout having run. The picture test steps one row's
 * pages with previous and next and finds the current page from which indicator dot is white.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 and 4: groups and an animal's pictures. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    /**
     * A new activity is started before each test, so group and page choices never carry over
     * between tests.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Phone.start().get();
    }

    /**
     * Joins the label of every adapter position with commas and no leading separator, so a group
     * with two rows gives "Dog,Cat".
     */
    private String labels() {
        ListView list = Phone.gallery(main);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.append(i == 0 ? "" : ",").append(Phone.label(Phone.row(main, i)));
        }
        return labels.toString();
    }

    /**
     * Sends one gesture as eleven events 10 ms apart at y 50: DOWN at fromX, nine MOVEs spaced
     * evenly, then UP at toX. For fling(300, 20) the x values run 300, 272, 244 … 20, a leftward
     * swipe. Phone.idle then runs whatever the gesture posted to the main looper.
     */
    private void fling(float fromX, float toX) {
        ListView list = Phone.gallery(main);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, fromX + (toX - fromX) * i / 10, 50, 0));
        }
        Phone.idle();
    }

    private boolean checked(int id) {
        return ((RadioButton) main.findViewById(id)).isChecked();
    }

    @Test
    public void groupButtonsAndFlingsSelectTheGroups() {
        main.findViewById(R.id.buttonGroup3).performClick();
        assertTrue(checked(R.id.buttonGroup3));
        assertEquals("Dog,Cat", labels());

        // Choosing a group far along the bar has to scroll the button bar so the checked button
        // shows, which makes its scrollX positive.
        View buttons = main.findViewById(R.id.buttonsGroup);
        main.findViewById(R.id.buttonGroup8).performClick();
        assertEquals("Frog,Dolphin", labels());
        assertTrue(buttons.getScrollX() > 0);
        // A leftward swipe on buttonGroup8 keeps that group and a rightward one moves back to
        // buttonGroup7, so swipes step through the groups in button order.
        fling(300, 20);
        assertEquals("Frog,Dolphin", labels());
        fling(20, 300);
        assertTrue(checked(R.id.buttonGroup7));
        assertEquals("Dog,Cat,Cow,Rooster,Lion,Frog", labels());

        // buttonGroup98 is at the start of the bar, so the bar scrolls back to 0. A rightward
        // swipe keeps it and a leftward one moves to buttonGroup0, so swipes do not wrap at either
        // end.
        main.findViewById(R.id.buttonGroup98).performClick();
        assertEquals(0, buttons.getScrollX());
        fling(20, 300);
        assertTrue(checked(R.id.buttonGroup98));
        fling(300, 20);
        assertTrue(checked(R.id.buttonGroup0));
        assertEquals("Rooster,Owl", labels());
    }

    /**
     * Returns the index of the first dot whose GradientDrawable fill is white, or -1 if none is;
     * the cast expects every dot's background to be a GradientDrawable.
     */
    private int markedDot(View row) {
        ViewGroup dots = row.findViewById(R.id.pageViewIndicator);
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor() == Color.WHITE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void picturesWrapAroundAndComeFromTheCache() {
        // The first row has three pages and shows its next button, starting on page 0; the second
        // row's next button is GONE.
        View dog = Phone.row(main, 0);
        assertEquals(View.VISIBLE, dog.findViewById(R.id.button_next).getVisibility());
        assertEquals(3, ((ViewGroup) dog.findViewById(R.id.pageViewIndicator)).getChildCount());
        assertEquals(0, markedDot(dog));
        assertEquals(View.GONE, Phone.row(main, 1).findViewById(R.id.button_next).getVisibility());

        // Previous on page 0 wraps to the last page, 2; the two nexts then go 2 → 0 → 1. Each
        // Phone.row call binds a new view, so the page must be kept outside the row view.
        dog.findViewById(R.id.button_previous).performClick();
        assertEquals(2, markedDot(Phone.row(main, 0)));
        Phone.click(main, 0, R.id.button_next);
        Phone.click(main, 0, R.id.button_next);
        assertEquals(1, markedDot(Phone.row(main, 0)));

        // Binds row 0 once more after its pictures were shown: the image must be set directly, not
        // as an ImageLoader.AsyncDrawable placeholder, so a loaded picture is reused.
        ListView list = Phone.gallery(main);
        ImageView cached = list.getAdapter().getView(0, null, list).findViewById(R.id.gallery_image);
        assertFalse(cached.getDrawable() instanceof ImageLoader.AsyncDrawable);
        assertTrue(cached.getDrawable() != null);
    }
}
