/*
 * Checks the terms screen shown on the first start. setUp launches the app, asserts that the
 * launch fired an intent for DuocTermsAcceptanceActivity and builds that activity from it, so each
 * test begins on that screen. One test follows the underlined link to a dialog whose WebView loads
 * the terms file from raw resources, closes it, then accepts and expects the next launch to start
 * nothing. The other checks that back finishes the screen.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the terms screen on the first start. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {
    private DuocTermsAcceptanceActivity terms;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        Intent opened = shadowOf(Phone.launch().get()).getNextStartedActivity();
        assertEquals(DuocTermsAcceptanceActivity.class.getName(), opened.getComponent().getClassName());
        terms = Robolectric.buildActivity(DuocTermsAcceptanceActivity.class, opened).setup().get();
    }

    @Test
    public void linkShowsTheTermsAndAcceptIsKept() throws Exception {
        TextView link = terms.findViewById(R.id.license_info);
        Spanned text = (Spanned) link.getText();
        // Only the first underline span is taken, and its start and end must cover exactly the
        // words terms of use, so an underline over the whole text fails.
        UnderlineSpan underline = text.getSpans(0, text.length(), UnderlineSpan.class)[0];
        assertEquals("terms of use", text.subSequence(text.getSpanStart(underline), text.getSpanEnd(underline)).toString());

        link.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WebView web = dialog.findViewById(R.id.webview);
        assertEquals("file:///android_res/raw/terms_of_use.html", shadowOf(web).getLastLoadedUrl());
        // getIdentifier gives 0 for a missing resource, so this proves the file the WebView loads
        // is packaged with the app.
        assertTrue(terms.getResources().getIdentifier("terms_of_use", "raw", terms.getPackageName()) != 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(dialog.isShowing());

        terms.findViewById(R.id.acceptBtn).performClick();
        assertTrue(terms.isFinishing());
        assertNull(shadowOf(Phone.launch().get()).getNextStartedActivity());
    }

    @Test
    public void backClosesTheApp() {
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
    }
}
