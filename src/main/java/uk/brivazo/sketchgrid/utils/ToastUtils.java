package uk.brivazo.sketchgrid.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a long-duration toast in the given context.
 */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
