/*
 * Runs the app's first two starts under Robolectric and prints what each screen shows. The first
 * launch must only open the terms activity, which the test builds from the intent it fired and
 * accepts. The second launch must then stay on MainActivity, where all nine gallery rows carry a
 * loaded bitmap, the all-animals group is checked with Dog first, the status bar has the expected
 * colour and the ad slot is an AdView.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app as a phone starts it. On the first start it shows the terms screen that
 * the app opens, accepts it, then starts again and shows the main screen. Job 1's test too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startsOnTheTermsThenOnTheAllAnimalsGallery() throws Exception {
        Phone.setUp();
        // The intent the first launch fired is reused, so the terms activity is built exactly as
        // the app requested it.
        Intent opened = shadowOf(Phone.launch().get()).getNextStartedActivity();
        Activity terms = Robolectric.buildActivity(DuocTermsAcceptanceActivity.class, opened).setup().get();
        System.out.println("Terms screen: " + text(terms, R.id.text_welcome) + " | "
                + text(terms, R.id.license_info) + " | [" + text(terms, R.id.acceptBtn) + "]");
        terms.findViewById(R.id.acceptBtn).performClick();

        // Accepting must be remembered: this second launch starts nothing, which the null check
        // below proves.
        MainActivity main = Phone.<MainActivity>launch().get();
        assertNull(shadowOf(main).getNextStartedActivity());
        RadioButton all = main.findViewById(R.id.buttonGroup98);
        System.out.println("Main screen, group: " + all.getText() + (all.isChecked() ? " (checked)" : ""));
        int rows = Phone.gallery(main).getAdapter().getCount();
        for (int i = 0; i < rows; i++) {
            View row = Phone.row(main, i);
            ImageView image = row.findViewById(R.id.gallery_image);
            // A row counts as loaded only when its image is a BitmapDrawable holding a bitmap, so
            // a placeholder or empty image fails the assert.
            boolean loaded = image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
            System.out.println("  " + Phone.label(row) + (loaded ? " [picture " + image.getDrawable().getIntrinsicWidth()
                    + "x" + image.getDrawable().getIntrinsicHeight() + "]" : " [no picture]"));
            assertTrue(loaded);
        }
        // An empty gallery passes the loop untouched, so this count is what catches it.
        assertEquals(9, rows);
        assertTrue(all.isChecked());
        assertEquals("Dog", Phone.label(Phone.row(main, 0)));
        assertEquals(Color.parseColor("#D80024"), main.getWindow().getStatusBarColor());
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
    }
}
