/*
 * Sets image cache sizes from the device's internal storage. Total data-partition bytes are
 * converted to GiB. Below 6 GiB, a new f is created with 50 MiB. Two sizes reported by i are each
 * scaled by 1.5 and passed to a new g and a new f. The e_2-taking override does nothing.
 */
package uk.brivazo.sketchgrid.Modules;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.b.b.f;
import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.b.b.i;

import java.util.Locale;

public class LimitCacheSizeGlideModule implements a_2 {

    private long getInternalStorageBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytes;
        // API 18 and newer read total bytes directly. Older versions multiply block size by block
        // count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytes = getTotalBytes(stat);
        } else {
            bytes = getBlockBytes(stat);
        }
        return bytes;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getTotalBytes(StatFs stat) {
        return stat.getTotalBytes();
    }

    private long getBlockBytes(StatFs stat) {
        // Both factors are cast to long before multiplying. For example, 4096-byte blocks ×
        // 2,000,000 blocks gives 8,192,000,000, which would overflow int.
        return (long) stat.getBlockSize() * (long) stat.getBlockCount();
    }

    @Override
    public void a(Context context, e_2 glide) {
    }

    @Override
    public void a(Context context, f_2 builder) {
        // 8,589,934,592 bytes divides down to 8.0 GiB, which is above the 6.0 limit, so the
        // builder keeps its disk setting.
        double storageGiB = getInternalStorageBytes() / 1024.0 / 1024.0 / 1024.0;
        String tag = "LimitCacheSize";
        Log.i(tag, String.format(Locale.US, "Internal Storage Size: %.1fGiB", storageGiB));

        // Smaller disk cache on devices with little internal storage
        long diskCacheSize;
        if (storageGiB < 6.0) {
            // 50 × 1024 × 1024 = 52,428,800 bytes, which fits in an int before the cast.
            diskCacheSize = 50 * 1024 * 1024;
            Log.i(tag, "Limiting image cache size to " + diskCacheSize + "MiB");
            builder.a(new f(context, (int) diskCacheSize));
        }

        i calculator = new i(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        // The cast truncates. A reported 20,000,001 becomes 30,000,001.
        int customMemoryCacheSize = (int) (1.5 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.5 * defaultBitmapPoolSize);
        builder.a(new g(customMemoryCacheSize));
        builder.a(new com.bumptech.glide.load.b.a.f(customBitmapPoolSize));

        Log.i(tag, "Limiting memory cache size to " + customMemoryCacheSize + "bytes");
        Log.i(tag, "Limiting bitmap pool cache size to " + customBitmapPoolSize + "bytes");

    }
}
