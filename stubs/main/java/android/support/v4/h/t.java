/* Stand-in for the support library's shrunk ViewCompat: stops a view's nested scroll. */
package android.support.v4.h;

import android.view.View;

public class t {
    public static void c(View view, int type) {
        view.stopNestedScroll();
    }
}
