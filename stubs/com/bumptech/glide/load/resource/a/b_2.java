// Stand-in for the image loader's drawable result: a BitmapDrawable so ImageViews draw it.
package com.bumptech.glide.load.resource.a;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class b_2 extends BitmapDrawable {

    public b_2(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
