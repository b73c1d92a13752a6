/* Stand-in for the support library's ActivityCompat: the members the app calls, handed to Activity. */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Calls the platform directly, without the real one's older-API fallback.
        activity.requestPermissions(permissions, requestCode);
    }

    public static void finishAffinity(Activity activity) {
        activity.finishAffinity();
    }
}
