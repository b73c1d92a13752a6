/*
 * A TextView that always draws its text in the OpenSans-Light font from the app's assets. The
 * typeface is loaded on the first construction and shared by every later instance.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class DuocFontTextView extends TextView {
    /**
     * Static, so the asset is read only once per process rather than once per view.
     */
    private static Typeface fontTypeface = null;

    public DuocFontTextView(Context context) {
        this(context, null);
    }

    public DuocFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DuocFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (fontTypeface == null) {
            fontTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Light.ttf");
        }

        setTypeface(fontTypeface);
    }
}
