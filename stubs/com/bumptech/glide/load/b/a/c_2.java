// Stand-in for the image loader's bitmap pool: a(w, h, config) gives a cleared spare bitmap or null.
package com.bumptech.glide.load.b.a;

import android.graphics.Bitmap;

public interface c_2 {

    Bitmap a(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    void clear();
}
