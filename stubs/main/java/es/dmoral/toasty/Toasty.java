/* Stand-in for the Toasty library: a toast in one of four styles, told apart by colour. */
package es.dmoral.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class Toasty {
    /** Plain. */
    public static Toast normal(Context context, CharSequence message) {
        return styled(context, message, Color.parseColor("#FF424242"));
    }

    /** Warning. */
    public static Toast warning(Context context, CharSequence message) {
        return styled(context, message, Color.parseColor("#FFF57C00"));
    }

    /** Success. */
    public static Toast success(Context context, CharSequence message) {
        return styled(context, message, Color.parseColor("#FF2E7D32"));
    }

    /** Error. */
    public static Toast error(Context context, CharSequence message) {
        return styled(context, message, Color.parseColor("#FFC62828"));
    }

    /**
     * Just coloured text, without the icon the real warning, success and error toasts show.
     */
    private static Toast styled(Context context, CharSequence message, int color) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(32, 16, 32, 16);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }
}
