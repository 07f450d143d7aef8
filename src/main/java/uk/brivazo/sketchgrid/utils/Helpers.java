/*
 * Static utilities whose only shared state is one Gson instance, built once with UriTypeAdapter
 * for Uri.class and used by both toJson and fromJson. Both store links go through one private
 * method that adds FLAG_ACTIVITY_NEW_TASK when the caller is not an Activity. The folder helpers
 * call mkdirs under the app's external Pictures directory before returning a path.
 */
package uk.brivazo.sketchgrid.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.google.gson.Gson;

import java.io.File;

public class Helpers {
    private static final String premiumPackage = "uk.brivazo.sketchgrid";
    private static final Gson gson = new com.google.a.f().a(Uri.class, new UriTypeAdapter()).a();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Builds, but does not show, an indeterminate progress dialog.
     */
    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading...");
        // A touch outside does not dismiss the dialog, but the dialog stays cancelable with back,
        // since setCancelable is left at its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void openPremiumPage(Context context) {
        openStorePage(context, premiumPackage);
    }

    public static void rateApp(Context context) {
        openStorePage(context, context.getPackageName());
    }

    private static void openStorePage(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // startActivity from a non-Activity context throws unless FLAG_ACTIVITY_NEW_TASK is set.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The file path behind a file or content Uri, or null when there is none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if("file".equals(uri.getScheme()))
            return uri.getPath();
        if(!"content".equals(uri.getScheme()))
            return null;
        String[] projection = { MediaStore.MediaColumns.DATA };
        // Only the DATA column is requested. try-with-resources closes the cursor on every exit
        // and skips the close when query returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if(cursor == null || !cursor.moveToFirst())
                return null;
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex returns -1 when the provider has no DATA column, and that case yields
            // null.
            return column < 0 ? null : cursor.getString(column);
        } catch (Exception ex) {
            // Any failure in the query, such as a SecurityException or an unknown authority, ends
            // in the same null as the no-path cases.
            return null;
        }
    }

    /**
     * The folder saved images go to, made if missing.
     */
    public static String getSavePath(Context context) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "SketchGrid");
        // The result of mkdirs is ignored, because it is also false when the folder already
        // exists, so the path is returned either way.
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The folder camera captures go to; the FileProvider shares it as "pictures".
     */
    public static String getCameraDirectory(Context context) {
        // Same base folder as getSavePath, without the SketchGrid subfolder.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getPath();
    }
}
