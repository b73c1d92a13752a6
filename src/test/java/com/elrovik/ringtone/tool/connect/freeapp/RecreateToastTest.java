/*
 * Checks what survives an orientation change and an activity recreation, and how showToast
 * presents toasts. Every test first selects buttonGroup3, the two-row Dog and Cat group, so
 * assertOnPets can confirm the group was kept. The recreation test leaves two actions waiting for
 * the write-settings grant in the first instance and completes them through onActivityResult on
 * the new one, which shows that the pending row positions are restored.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Jobs 13 and 14: rotation, recreation and toasts. */
@RunWith(RobolectricTestRunner.class)
public class RecreateToastTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        controller = Phone.start();
        controller.get().findViewById(R.id.buttonGroup3).performClick();
    }

    private void assertOnPets(MainActivity main) {
        assertTrue(((RadioButton) main.findViewById(R.id.buttonGroup3)).isChecked());
        assertEquals(2, Phone.gallery(main).getAdapter().getCount());
    }

    @Test
    public void rotationRebuildsTheScreenOnTheSameGroup() {
        MainActivity main = controller.get();
        // Keeps the old list so the test can check that the layout was inflated again.
        Object list = Phone.gallery(main);
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The activity object must stay the same while the gallery list is replaced, so the
        // activity handles orientation itself and rebuilds its views when it does.
        controller.configurationChange(landscape);
        Phone.idle();
        assertSame(main, controller.get());
        assertNotSame(list, Phone.gallery(main));
        assertOnPets(main);
    }

    @Test
    public void recreatedActivityKeepsItsGroupAndPendingPositions() {
        MainActivity main = controller.get();
        shadowOf(main.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Sets the dog sound as ringtone first so row 0 has something for trash to delete.
        Phone.click(main, 0, R.id.button_ringtone);
        Phone.click(main, 0, R.id.ringtone_global);
        File dog = new File(Environment.getExternalStorageDirectory(), "Ringtones/dog.ogg");
        assertTrue(dog.exists());

        // With write settings refused, trash opens the settings screen for result and so does the
        // alarm set on row 1; both are left pending.
        Phone.setWriteSettings(main, AppOpsManager.MODE_ERRORED);
        Phone.click(main, 0, R.id.button_trash);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        Phone.click(main, 1, R.id.button_ringtone);
        Phone.click(main, 1, R.id.ringtone_alarm);

        // recreate() destroys this instance and builds a new one; the idle lets its startup finish
        // before checking.
        MainActivity recreated = controller.recreate().get();
        Phone.idle();
        assertOnPets(recreated);
        // After the grant, each result code completes its own pending action: 730731228 deletes
        // the dog file from row 0, and 73073124 stores cat.ogg under Alarms for row 1.
        Phone.setWriteSettings(recreated, AppOpsManager.MODE_ALLOWED);
        recreated.onActivityResult(730731228, Activity.RESULT_OK, null);
        assertFalse(dog.exists());
        recreated.onActivityResult(73073124, Activity.RESULT_OK, null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Alarms/cat.ogg").exists());
    }

    @Test
    public void toastsShowOneAtATimeInFourStylesAboveTheBottom() {
        MainActivity main = controller.get();
        Set<Integer> colours = new HashSet<>();
        Toast previous = null;
        // Styles 0 to 3 are passed as bytes, matching the showToast parameter.
        for (byte style = 0; style < 4; style++) {
            main.showToast("style " + style, style);
            Toast toast = ShadowToast.getLatestToast();
            // Each call must create a new toast and cancel the previous one, so only one shows at
            // a time.
            assertNotEquals(previous, toast);
            if (previous != null) {
                assertTrue(shadowOf(previous).isCancelled());
            }
            // Each style's view background is a ColorDrawable; four distinct colours are expected.
            colours.add(((ColorDrawable) toast.getView().getBackground()).getColor());
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, toast.getGravity());
            // The y offset is an eighth of the screen height, for example 100 px on an 800 px tall
            // display.
            assertEquals(main.getResources().getDisplayMetrics().heightPixels / 8, toast.getYOffset());
            previous = toast;
        }
        assertEquals(4, colours.size());

        main.showToastRes(R.string.success, (byte) 2);
        assertEquals("Done", Phone.latestToast());
        Toast done = ShadowToast.getLatestToast();
        // This call must cancel "done" without adding a newer toast, so "done" stays the latest.
        main.showToast("", (byte) 0);
        assertTrue(shadowOf(done).isCancelled());
        assertEquals(done, ShadowToast.getLatestToast());
    }
}
