/* Stand-in for the support library's shrunk helper that closes an activity's task. */
package android.support.v4.app;

import android.app.Activity;

public class a_2 {
    public static void a(Activity activity) {
        activity.finishAffinity();
    }
}
