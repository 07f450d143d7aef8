// Stand-in for the answers kit: events go to the log, nothing is sent.
package com.a.a.a;

import android.util.Log;

public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 c() {
        return instance;
    }

    public void a(k event) {
        Log.i("Analytics", "event " + event.name + " " + event.attributes);
    }
}
