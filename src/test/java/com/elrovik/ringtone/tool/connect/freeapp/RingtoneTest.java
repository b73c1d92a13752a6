/*
 * Checks setting gallery sounds as ringtone, notification, alarm and a contact's ringtone,
 * deleting them with trash, and the menu's revert to default. Each test grants storage and
 * contacts permissions, then clicks a row's ringtone button and a type button. Results are read
 * back from files under external storage, the MediaStore audio table, RingtoneManager's actual
 * defaults and the "ARpreferences" file. Tests that withhold a permission or the write-settings
 * grant deliver the result themselves, with the activity's request code, through
 * onRequestPermissionsResult or onActivityResult, so both refusal and completion are exercised.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.media.RingtoneManager.TYPE_ALARM;
import static android.media.RingtoneManager.TYPE_NOTIFICATION;
import static android.media.RingtoneManager.TYPE_RINGTONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Jobs 6, 7 and 8, and the menu's revert to default (job 9). */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
    /**
     * All media checks query this one MediaStore audio table.
     */
    private static final Uri MEDIA = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private MainActivity main;
    private Application app;

    @Before
    public void setUp() throws Exception {
        main = Phone.start().get();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that only the tests that deny a permission take the request path.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_CONTACTS, WRITE_CONTACTS);
    }

    /** A sound of the phone's own, not this app's. */
    private Uri phoneSound(String title) throws Exception {
        // A real temporary file gives the inserted row an existing DATA path. insert returns the
        // new row's content URI, which later serves as the phone's default.
        File file = File.createTempFile(title, ".ogg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
        return app.getContentResolver().insert(MEDIA, values);
    }

    /** The phone's own ringtone before the app sets one. */
    private Uri chimesAsRingtone() throws Exception {
        // Making this the default ringtone gives the app an earlier default to keep and later
        // restore.
        Uri chimes = phoneSound("Chimes");
        RingtoneManager.setActualDefaultRingtoneUri(app, TYPE_RINGTONE, chimes);
        return chimes;
    }

    private String defaultTitle(int type) {
        // Resolves the current default for the type, then asks RingtoneManager for its title,
        // which is how the app's "Animal Ringtones: …" titles are compared.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        return RingtoneManager.getRingtone(app, uri).getTitle(app);
    }

    private List<String> mediaTitles() {
        List<String> titles = new ArrayList<>();
        // Sorting by _id lists titles in insertion order, so the phone's Chimes comes before any
        // sound the app added.
        try (Cursor cursor = app.getContentResolver().query(MEDIA, new String[]{"title"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(0));
            }
        }
        return titles;
    }

    private File stored(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
    }

    /**
     * Opens the row's type box, then picks a type; each click binds the row anew.
     */
    private void setAs(int position, int typeButton) {
        Phone.click(main, position, R.id.button_ringtone);
        Phone.click(main, position, typeButton);
    }

    private void revert() {
        // Position 1 of the menu is the revert item.
        main.findViewById(R.id.button_menu).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        Phone.idle();
    }

    /** Every control that the first row shows lies whole on the screen and overlaps no other. */
    private void assertRowControlsFit(String state) {
        // The screen is the decor view's own size, from 0,0.
        View decor = main.getWindow().getDecorView();
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        List<Rect> shown = new ArrayList<>();
        // Unlike Phone.row, this uses the list's laid-out first child because screen positions
        // need layout. Controls that are not shown are skipped.
        for (int id : new int[]{R.id.button_previous, R.id.button_next, R.id.ringtone_global, R.id.ringtone_contact,
                R.id.ringtone_sms, R.id.ringtone_alarm, R.id.button_trash, R.id.button_ringtone, R.id.button_ringtone_close, R.id.button_play, R.id.button_pause}) {
            View control = Phone.gallery(main).getChildAt(0).findViewById(id);
            if (control.isShown()) {
                int[] at = new int[2];
                control.getLocationOnScreen(at);
                // Bounds combine the screen location with the size; an empty rectangle, such as a
                // zero-width control, fails.
                Rect bounds = new Rect(at[0], at[1], at[0] + control.getWidth(), at[1] + control.getHeight());
                String name = state + ": " + main.getResources().getResourceEntryName(id);
                assertTrue(name, !bounds.isEmpty() && screen.contains(bounds));
                for (Rect other : shown) {
                    // Each shown control is tested against every earlier one, so n shown controls
                    // make n(n-1)/2 overlap checks.
                    assertFalse(name, Rect.intersects(bounds, other));
                }
                shown.add(bounds);
            }
        }
    }

    private int trashVisibility(int position) {
        return Phone.row(main, position).findViewById(R.id.button_trash).getVisibility();
    }

    @Test
    public void setsRingtoneNotificationAndAlarmKeepingTheOldDefault() throws Exception {
        Uri chimes = chimesAsRingtone();
        assertEquals(View.GONE, trashVisibility(0));

        // Setting the ringtone copies dog.ogg to Ringtones, gives it the app-prefixed title and
        // stores the old default under "defaultType1" (1 being TYPE_RINGTONE); trash then appears.
        setAs(0, R.id.ringtone_global);
        assertTrue(stored("Ringtones", "dog.ogg").exists());
        assertEquals("Animal Ringtones: Dog", defaultTitle(TYPE_RINGTONE));
        assertEquals(chimes.toString(), main.getSharedPreferences("ARpreferences", 0).getString("defaultType1", null));
        assertEquals("Done", Phone.latestToast());
        assertEquals(View.VISIBLE, trashVisibility(0));

        // On the second dog picture the file and title take the suffix _1, so they do not clash
        // with the first.
        Phone.click(main, 0, R.id.button_next);
        setAs(0, R.id.ringtone_sms);
        assertTrue(stored("Notifications", "dog_1.ogg").exists());
        assertEquals("Animal Ringtones: Dog_1", defaultTitle(TYPE_NOTIFICATION));

        setAs(1, R.id.ringtone_alarm);
        assertTrue(stored("Alarms", "cat.ogg").exists());
        assertEquals("Animal Ringtones: Cat", defaultTitle(TYPE_ALARM));
        assertEquals(List.of("Chimes", "Animal Ringtones: Dog", "Animal Ringtones: Dog_1", "Animal Ringtones: Cat"), mediaTitles());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRowsControlsFitANarrowPhoneInEachState() {
        // The first pass ends by setting the sound, so the second pass checks the same three
        // states with the sound set.
        for (String sound : new String[]{"not set", "set"}) {
            assertRowControlsFit(sound + ", play shown");
            Phone.click(main, 0, R.id.button_play);
            assertRowControlsFit(sound + ", playing");
            Phone.click(main, 0, R.id.button_pause);
            Phone.click(main, 0, R.id.button_ringtone);
            assertRowControlsFit(sound + ", box open");
            Phone.click(main, 0, R.id.ringtone_global);
        }
        assertEquals(View.VISIBLE, trashVisibility(0));
    }

    @Test
    public void setAndRevertWaitForTheWriteSettingsGrant() {
        // With write settings refused, setting opens the settings screen. A cancelled result gives
        // the toast, and an OK result after the grant finishes the set.
        Phone.setWriteSettings(main, AppOpsManager.MODE_ERRORED);
        setAs(0, R.id.ringtone_global);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        main.onActivityResult(73073124, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted", Phone.latestToast());
        Phone.setWriteSettings(main, AppOpsManager.MODE_ALLOWED);
        main.onActivityResult(73073124, Activity.RESULT_OK, null);
        assertEquals("Animal Ringtones: Dog", defaultTitle(TYPE_RINGTONE));

        Phone.setWriteSettings(main, AppOpsManager.MODE_ERRORED);
        revert();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // Revert waits the same way under its own request code; once it completes, the app's only
        // sound is gone and the table is empty.
        main.onActivityResult(730731126, Activity.RESULT_CANCELED, null);
        assertEquals("Permission not granted for this operation", Phone.latestToast());
        Phone.setWriteSettings(main, AppOpsManager.MODE_ALLOWED);
        main.onActivityResult(730731126, Activity.RESULT_OK, null);
        assertEquals(List.of(), mediaTitles());
    }

    @Test
    public void asksForStorageFirstAndWarnsWhenDenied() {
        // With storage denied, an explanation dialog comes first, and its positive button makes
        // the permission request.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        setAs(0, R.id.ringtone_global);
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(73073123, shadowOf(main).getLastRequestedPermission().requestCode);

        // -1 is PERMISSION_DENIED: the toast shows and no file is written.
        main.onRequestPermissionsResult(73073123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Permission not granted", Phone.latestToast());
        assertFalse(stored("Ringtones", "dog.ogg").exists());
    }

    @Test
    @Config(qualifiers = "ja")
    public void asksForStorageWithoutExplanationInOtherLanguages() {
        // Under "ja" the permission is requested directly, with no explanation dialog.
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        setAs(0, R.id.ringtone_global);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(73073123, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void setsTheSoundAsAPickedContactsRingtone() {
        // Choosing contact opens a pick activity for result.
        setAs(0, R.id.ringtone_contact);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // After contact 2 is picked, its custom_ringtone column must hold a URI whose title is the
        // dog sound.
        Uri ben = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ben));
        try (Cursor cursor = app.getContentResolver().query(ben, new String[]{"custom_ringtone"}, null, null, null)) {
            cursor.moveToFirst();
            Uri sound = Uri.parse(cursor.getString(0));
            assertEquals("Animal Ringtones: Dog", RingtoneManager.getRingtone(app, sound).getTitle(app));
        }
        assertEquals("Done", Phone.latestToast());

        // Picking contact 9 must fail with the error toast the test expects.
        Uri nobody = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 9);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(nobody));
        assertEquals("The sound could not be set. Error 7", Phone.latestToast());
    }

    @Test
    public void trashPutsTheKeptDefaultBackOrAsksForOne() throws Exception {
        // The ringtone has an earlier default kept; the alarm has none.
        Uri chimes = chimesAsRingtone();
        setAs(0, R.id.ringtone_global);
        setAs(1, R.id.ringtone_alarm);
        // Clears earlier launches so the next check sees only what trash starts.
        shadowOf(main).clearNextStartedActivities();

        // Trash on the ringtone deletes the file, restores Chimes and starts no activity.
        Phone.click(main, 0, R.id.button_trash);
        assertFalse(stored("Ringtones", "dog.ogg").exists());
        assertEquals("Chimes", defaultTitle(TYPE_RINGTONE));
        assertEquals(View.GONE, trashVisibility(0));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Done", Phone.latestToast());

        // With no kept default for the alarm, trash deletes the file and opens the ringtone
        // picker, and the picked URI becomes the new alarm.
        Phone.click(main, 1, R.id.button_trash);
        assertFalse(stored("Alarms", "cat.ogg").exists());
        assertEquals(List.of("Chimes"), mediaTitles());
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chimes));
        assertEquals("Chimes", defaultTitle(TYPE_ALARM));
    }

    @Test
    public void revertToDefaultRemovesEverySoundTheAppAdded() throws Exception {
        // Revert must remove both the ringtone and the contact's sound, leaving only Chimes, which
        // becomes the ringtone again.
        chimesAsRingtone();
        setAs(0, R.id.ringtone_global);
        setAs(1, R.id.ringtone_contact);

        revert();
        assertFalse(stored("Ringtones", "dog.ogg").exists());
        assertFalse(stored("Ringtones", "cat.ogg").exists());
        assertEquals(List.of("Chimes"), mediaTitles());
        assertEquals("Chimes", defaultTitle(TYPE_RINGTONE));
        assertEquals(View.GONE, trashVisibility(0));
    }
}
