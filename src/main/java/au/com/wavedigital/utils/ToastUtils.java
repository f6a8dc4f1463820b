/*
 * Shows long toasts built from a plain TextView on a colour the caller gives.
 */
package au.com.wavedigital.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public static final int TOAST_BAD = 0xFFC62828;

    /**
     * The type argument is used directly as the background colour, so callers pass a colour such
     * as TOAST_BAD.
     */
    public static void displayToast(Context context, int type, String message) {
        displayToastCustom(context, type, message);
    }

    /** A long toast on the given colour, in black or white text, whichever reads. */
    public static void displayToastCustom(Context context, int colour, String message) {
        TextView view = new TextView(context);
        view.setText(message);
        view.setBackgroundColor(colour);
        view.setPadding(32, 16, 32, 16);
        // Gives a weighted brightness from 0 to 255. For TOAST_BAD, (198*299 + 40*587 +
        // 40*114)/1000 = 87, which is not above 150, so the text is white.
        int brightness = (Color.red(colour) * 299 + Color.green(colour) * 587 + Color.blue(colour) * 114) / 1000;
        view.setTextColor(brightness > 150 ? Color.BLACK : Color.WHITE);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
