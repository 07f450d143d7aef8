// Stand-in for the image loader's bitmap drawable result; b() gives its bitmap.
package com.bumptech.glide.load.resource.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.a.b_2;

public class j extends b_2 {

    public j(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public Bitmap b() {
        return getBitmap();
    }
}
