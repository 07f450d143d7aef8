// Stand-in for the Google Analytics tracker: hits go to the log, nothing is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class i {
    public void a(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit);
    }
}
