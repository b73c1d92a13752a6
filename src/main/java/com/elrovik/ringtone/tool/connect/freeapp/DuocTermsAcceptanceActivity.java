/*
 * A terms-acceptance screen. It tints the status bar on Lollipop and later, and sets the
 * Lato-Black font on the license text, welcome text and accept button. It underlines the linked
 * part of the license string, which it finds by parsing {0} and {1} markers. Tapping the license
 * text opens TermsDialog. Tapping accept records acceptance through TermsPrefs and finishes the
 * screen, while Back closes the whole task.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class DuocTermsAcceptanceActivity extends Activity {
    private Context context = null;
    private Activity activity = null;

    private String pendingTitle = "";
    private String pendingMessage = "";

    /**
     * Holds the license text with its markers removed, plus the start and end of the part between
     * them.
     */
    public class LinkRange {
        public String text = null;
        public int start = 0;
        public int end = 0;
    }

    /**
     * Example: for "Read {0}terms{1} now", start is 5. rawText becomes "Read terms{1} now", so end
     * is 10, and the text is "Read terms now" with "terms" at 5 to 10. Both markers must appear
     * once, with {0} before {1}. Otherwise start or end comes out as -1 or out of order, and the
     * span at setSpan has an invalid range.
     */
    private LinkRange parseTemplate(String template) {
        LinkRange linkRange = new LinkRange();
        linkRange.start = template.indexOf("{0}");
        String rawText = template.replace("{0}", "");
        linkRange.end = rawText.indexOf("{1}");
        linkRange.text = rawText.replace("{1}", "");

        return linkRange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        setContentView(R.layout.view_terms_acceptance);

        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#FF0e5994"));
            }
        }


        // The font file is read from the root of the assets folder, not from a fonts subfolder.
        Typeface cond_bold = Typeface.createFromAsset(activity.getAssets(), "Lato-Black.ttf");

        TextView textView = findViewById(R.id.license_info);
        textView.setTypeface(cond_bold);

        LinkRange linkRange = parseTemplate(activity.getString(R.string.license_info));
        SpannableString linkString = new SpannableString(linkRange.text);
        linkString.setSpan(new UnderlineSpan(), linkRange.start, linkRange.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(linkString);

        // The listener is on the whole TextView, so a tap anywhere on the license text opens the
        // dialog, not only on the underlined part.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TermsDialog.showTermsDialog(activity);
            }
        });

        textView = findViewById(R.id.text_welcome);
        textView.setTypeface(cond_bold);
        textView.setText(R.string.welcome);

        Button btn = findViewById(R.id.acceptBtn);
        btn.setTypeface(cond_bold);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Acceptance is stored before finish, so the next check through TermsPrefs sees
                // it.
                TermsPrefs.markTermsAccepted(activity);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never does the default finish here; finishAffinity closes
        // the whole task instead.
        ActivityCompat.finishAffinity(activity);
    }
}
