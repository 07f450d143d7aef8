// Stand-in for the image loader's builder: disk cache, memory cache and bitmap pool sizes set by modules.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.b.b.i;

public class f_2 {

    private final Context context;
    private com.bumptech.glide.load.b.b.f diskCache;
    private g memoryCache;
    private com.bumptech.glide.load.b.a.f bitmapPool;

    f_2(Context context) {
        this.context = context;
    }

    public f_2 a(com.bumptech.glide.load.b.b.f diskCache) {
        this.diskCache = diskCache;
        return this;
    }

    public f_2 a(g memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public f_2 a(com.bumptech.glide.load.b.a.f bitmapPool) {
        this.bitmapPool = bitmapPool;
        return this;
    }

    /**
     * Only the three caches are built here, unlike Glide's builder, which also sets up executors
     * and an engine; unset caches take defaults.
     */
    e_2 build() {
        i sizes = new i(context);
        return new e_2(context,
                memoryCache != null ? memoryCache : new g(sizes.a()),
                bitmapPool != null ? bitmapPool : new com.bumptech.glide.load.b.a.f(sizes.b()),
                diskCache != null ? diskCache : new com.bumptech.glide.load.b.b.f(context, 250 * 1024 * 1024));
    }
}
