/*
 * Exercises the menu dialog, the quit dialog that back opens, the help button and the
 * storage-permission path of the menu's second item. Each test starts the app with the terms
 * accepted and opens the same "ARpreferences" file as the activity, reading keys such as "rated"
 * and "runCnt" to see what the dialogs recorded. Outgoing intents are caught by Robolectric's
 * shadow activity. installAppFor registers a handler for an intent, which is the difference
 * between a started activity and the "No app can open this" toast.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9 (rate, share, terms of use), 10, 11 and 12. */
@RunWith(RobolectricTestRunner.class)
public class MenuQuitTest {
    private MainActivity main;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        main = Phone.start().get();
        // Mode 0 is MODE_PRIVATE; the file name must match the one the activity writes for these
        // reads to see its values.
        prefs = main.getSharedPreferences("ARpreferences", 0);
    }

    /** Gives the phone an app that takes the intent. */
    private void installAppFor(Intent intent) {
        // Only the package and class names are filled in; the shadow package manager returns this
        // entry for a matching intent, so the intent has a handler.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /**
     * Opens the menu, clicks the item at position (0 rate, 1 revert, 2 share, 3 terms in these
     * tests) and drains the main looper. Returns the menu so the caller can tell it apart from a
     * dialog the item opened.
     */
    private AlertDialog menuItem(int position) {
        main.findViewById(R.id.button_menu).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the position matters here; there is no item view and the id is 0.
        menu.getListView().performItemClick(null, position, 0);
        Phone.idle();
        return menu;
    }

    /**
     * Sends back straight to onKeyDown and returns the newest dialog, which the quit tests expect
     * to be the quit dialog; if none opened, this is an older dialog or null.
     */
    private Dialog back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuListsItsItemsAndRates() {
        main.findViewById(R.id.button_menu).performClick();
        ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // Item 0 is "Rate" and has an icon.
        assertEquals(4, items.getCount());
        View first = items.getView(0, null, null);
        assertEquals("Rate", ((TextView) first.findViewById(R.id.menuListItemName)).getText().toString());
        assertTrue(((ImageView) first.findViewById(R.id.menuListItemImage)).getDrawable() != null);

        // With no store app installed, rating is still recorded in "rated" before the launch fails
        // with the toast.
        menuItem(0);
        assertTrue(prefs.getBoolean("rated", false));
        assertEquals("No app can open this", Phone.latestToast());

        // The store URI built with this package's id now has a handler, so the activity is started
        // with exactly that data.
        Uri store = Uri.parse("market://details?id=" + main.getPackageName());
        installAppFor(new Intent(Intent.ACTION_VIEW, store));
        menuItem(0);
        assertEquals(store, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void menuSharesAndShowsTheTerms() {
        installAppFor(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        menuItem(2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its text starts with the short
        // description and ends with the store details link for this package.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(main.getString(R.string.app_short_description)));
        assertTrue(text.endsWith("details?id=" + main.getPackageName()));

        AlertDialog menu = menuItem(3);
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(menu != terms && terms.isShowing());
        WebView web = terms.findViewById(R.id.webview);
        assertEquals("file:///android_res/raw/terms_of_use.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void quitDialogHidesRatingOnTheFirstRunAndYesCountsTheRun() {
        // No "runCnt" is stored before the first run: the rating line is hidden, and Yes stores 2
        // and finishes the activity.
        Dialog quit = back();
        assertEquals(View.GONE, quit.findViewById(R.id.quit_dlg_text1).getVisibility());
        quit.findViewById(R.id.quitDlgButtonYes).performClick();
        assertEquals(2, prefs.getInt("runCnt", 1));
        assertTrue(main.isFinishing());
    }

    @Test
    public void quitDialogShowsRatingUntilRatedAndNoAndIconWork() {
        // With "runCnt" at 2 the rating line shows until "rated" becomes true.
        prefs.edit().putInt("runCnt", 2).commit();
        Dialog quit = back();
        assertEquals(View.VISIBLE, quit.findViewById(R.id.quit_dlg_text1).getVisibility());
        // The icon launches otherAppUri once an app is registered to handle it.
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.otherAppUri))));
        quit.findViewById(R.id.icon).performClick();
        assertEquals(main.getString(R.string.otherAppUri), shadowOf(main).getNextStartedActivity().getDataString());
        // No closes the dialog without finishing; the idle lets the dismissal run before isShowing
        // is checked.
        quit.findViewById(R.id.quitDlgButtonNo).performClick();
        Phone.idle();
        assertFalse(quit.isShowing());
        assertFalse(main.isFinishing());

        prefs.edit().putBoolean("rated", true).commit();
        // A new back press builds a new dialog, which now reads "rated".
        assertEquals(View.GONE, back().findViewById(R.id.quit_dlg_text1).getVisibility());
    }

    @Test
    public void helpOpensTheRestartAdvice() {
        View help = main.findViewById(R.id.button_help);
        // The help button shows in the default locale; helpIsHiddenInOtherLanguages expects it
        // GONE under the "ja" qualifier.
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.messageAboutRestart), message.getText().toString());
    }

    @Test
    @Config(qualifiers = "ja")
    public void helpIsHiddenInOtherLanguages() {
        assertEquals(View.GONE, main.findViewById(R.id.button_help).getVisibility());
    }

    @Test
    public void deniedStorageForRevertShowsItsToast() {
        // With storage refused, the revert item requests it. The result is sent back with the same
        // request code and -1, PERMISSION_DENIED, which produces the toast.
        shadowOf(main.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        menuItem(1);
        assertEquals(730731125, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(730731125, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals("Permission not granted for this operation", Phone.latestToast());
    }
}
