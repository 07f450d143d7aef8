// Stand-in for the image loader's memory cache: an android.util.LruCache of bitmaps, capped in bytes.
package com.bumptech.glide.load.b.b;

import android.graphics.Bitmap;
import android.util.LruCache;

public class g extends LruCache<String, Bitmap> {

    public g(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
