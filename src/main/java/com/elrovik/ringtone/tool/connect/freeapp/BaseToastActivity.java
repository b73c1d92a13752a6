/*
 * A base activity that shows styled toasts and keeps the screen metrics current. onCreate fills
 * metrics, the host references and showBanner from the launching intent. showToast and
 * showToastRes cancel the previous toast, build an error, success, warning or normal Toasty toast,
 * and place it near the bottom edge through displayToast. onConfigurationChanged re-reads the
 * metrics and dismisses any open dialog. Subclasses must let onCreate run before showing a toast,
 * because the placement divides metrics.heightPixels.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

public class BaseToastActivity extends Activity {

    protected String title = "";
    protected String message = "";

    /**
     * Created once in onCreate and refilled in place by onConfigurationChanged, so the toast
     * offset follows rotation.
     */
    protected DisplayMetrics metrics = null;
    /**
     * Set to this activity in onCreate. displayToast casts it to Activity to check isFinishing, so
     * a toast shown before onCreate fails there.
     */
    protected Context hostContext = null;
    protected BaseToastActivity hostActivity = null;

    /**
     * Read from the "showBannerAds" intent extra. It is false when the extra is absent.
     */
    protected boolean showBanner;

    private static final int BLACK_COLOR = Color.parseColor("#000000");

    private final int adViewLowerBoxId = R.id.adViewLowerBox;

    // Currently shown toast
    protected Toast toast = null;

    // Generic dialog
    protected Dialog dialog = null;

    /**
     * Skips the toast while the activity is finishing. Both Error and Exception from show() are
     * caught and their stack traces printed, so a toast failure never ends the caller.
     */
    private void displayToast(Toast toast) {
        if (!((Activity) hostContext).isFinishing()) {
            try {
                toast.show();
            } catch (Error err) {
                err.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Style 1 is error, 2 is success, 3 is warning, and any other byte is normal. The text comes
     * from the string resource. The old toast is cancelled first, so at most one toast from this
     * activity is on screen.
     */
    protected void showToastRes(int stringResId, byte style) {
        if (toast != null) {
            toast.cancel();
        }
        switch (style) {
            case 1:
                toast = Toasty.error(getApplicationContext(),
                        getString(stringResId));
                break;

            case 2:
                toast = Toasty.success(getApplicationContext(),
                        getString(stringResId));
                break;

            case 3:
                toast = Toasty.warning(getApplicationContext(),
                        getString(stringResId));
                break;

            default:
                toast = Toasty.normal(getApplicationContext(),
                        getString(stringResId));
        }
        // The y offset is one eighth of the screen height. For example, a height of 1920 px places
        // the toast 240 px above the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                metrics.heightPixels / 8);
        displayToast(toast);
    }

    /**
     * The old toast is cancelled before the empty check, so passing null or "" clears the current
     * toast and shows nothing.
     */
    protected void showToast(String message, byte style) {
        if (toast != null) {
            toast.cancel();
        }
        if (message == null || message.equals("")) {
            return;
        }
        switch (style) {
            case 1:
                toast = Toasty.error(getApplicationContext(),
                        message);
                break;

            case 2:
                toast = Toasty.success(getApplicationContext(),
                        message);
                break;

            case 3:
                toast = Toasty.warning(getApplicationContext(),
                        message);
                break;

            default:
                toast = Toasty.normal(getApplicationContext(),
                        message);
        }
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                metrics.heightPixels / 8);
        displayToast(toast);
    }

    @Override
    protected void onActivityResult(final int request, final int result,
                                    final Intent data) {
        super.onActivityResult(request, result, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // This writes into the existing metrics object, so code holding that reference sees the
        // new size.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The dialog is dismissed and then forgotten. If dismiss throws, the exception is ignored
        // and the reference stays set.
        if (dialog != null) {
            try {
                dialog.dismiss();
                dialog = null;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostContext = this;
        hostActivity = this;

        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        showBanner = getIntent().getBooleanExtra("showBannerAds", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
