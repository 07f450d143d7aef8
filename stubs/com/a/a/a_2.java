// Stand-in for the crash reporting kit: exceptions go to the log, nothing is sent.
package com.a.a;

import android.util.Log;

public class a_2 {
    public static void a(Throwable throwable) {
        Log.e("Analytics", "exception logged", throwable);
    }
}
