/* Stand-in for the support library's shrunk gesture detector; android.view.GestureDetector does the work. */
package android.support.v4.h;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class d {
    private final GestureDetector detector;

    public d(Context context, GestureDetector.OnGestureListener listener) {
        detector = new GestureDetector(context, listener);
    }

    public boolean a(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
