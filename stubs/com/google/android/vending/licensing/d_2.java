// Stand-in for the licensing library's checker: the licence server's stand-in always refuses.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class d_2 {
    public d_2(Context context, l policy, String publicKey) {
    }

    public void a(e callback) {
        Log.i("Analytics", "licence check: not licensed");
        new Handler(Looper.getMainLooper()).post(() -> callback.b(l.NOT_LICENSED));
    }
}
