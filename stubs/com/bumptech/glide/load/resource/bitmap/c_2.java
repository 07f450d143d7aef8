// Stand-in for the image loader's bitmap resource.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.k;

public class c_2 implements k<Bitmap> {

    private final Bitmap bitmap;

    c_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Pool ignored; library recycles bitmaps into it.
     */
    public static c_2 a(Bitmap bitmap, com.bumptech.glide.load.b.a.c_2 pool) {
        return new c_2(bitmap);
    }

    @Override
    public Bitmap b() {
        return bitmap;
    }
}
