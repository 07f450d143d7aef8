package uk.brivazo.sketchgrid.Services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.vending.licensing.a_2;
import com.google.android.vending.licensing.d_2;
import com.google.android.vending.licensing.e;
import com.google.android.vending.licensing.l;

/**
 * Checks the app's license on Google Play.
 */

public class LicenseChecker {
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * These stay null when initialize returns early on an emulator.
     */
    private d_2 checker;
    private Handler handler;
    private e callback;
    private Listener listener;

    /**
     * Reason codes are forwarded unchanged from the checker callback.
     */
    public interface Listener {
        // Application is allowed to access the application
        void onAllow(int reason);
        // Application shouldn't access the application
        void onDontAllow(int reason);
        // Unable to check whether the application is licensed
        void onError(int reason);
    }

    /**
     * Initializes the license checker.
     */
    public LicenseChecker initialize(Context context, Listener listener) {
        // Do not validate license when running an emulator
        if (Build.FINGERPRINT.startsWith("generic")) {
            // Nothing is set up on this path, so check() must not be called afterwards.
            return this;
        }

        this.listener = listener;
        // ANDROID_ID is passed together with SALT and the package name.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // new Handler() binds to the calling thread's Looper, so initialize must run on a thread
        // that has one.
        handler = new Handler();
        callback = new ResultCallback();
        checker = new d_2(
                context,
                new l(
                        context,
                        new a_2(SALT, context.getPackageName(), deviceId)
                ),
                "YOUR_LICENSE_PUBLIC_KEY");

        return this;
    }

    /**
     * Requires initialize to have completed its non-emulator path first.
     */
    public void check() {
        checker.a(callback);
    }

    // Forwards the license check results to the listener
    private class ResultCallback implements e {
        /**
         * Each callback method maps one to one onto a Listener method; listener is always set
         * before the checker is created.
         */
        @Override
        public void a(int reason) {
            listener.onAllow(reason);
        }

        @Override
        public void b(int reason) {
            listener.onDontAllow(reason);
        }

        @Override
        public void c(int reason) {
            listener.onError(reason);
        }
    }
}
