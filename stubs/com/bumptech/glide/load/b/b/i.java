// Stand-in for the image loader's memory size calculator: cache and pool sizes from screen and memory class.
package com.bumptech.glide.load.b.b;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class i {

    private final int memoryCacheSize;
    private final int bitmapPoolSize;

    public i(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxBytes = (int) (am.getMemoryClass() * 1024 * 1024 * (am.isLowRamDevice() ? 0.33f : 0.4f));
        int screenBytes = metrics.widthPixels * metrics.heightPixels * 4;
        int cache = screenBytes * 2;
        int pool = screenBytes * 4;
        if (cache + pool > maxBytes) {
            cache = maxBytes / 6 * 2;
            pool = maxBytes / 6 * 4;
        }
        memoryCacheSize = cache;
        bitmapPoolSize = pool;
    }

    public int a() {
        return memoryCacheSize;
    }

    public int b() {
        return bitmapPoolSize;
    }
}
