// Stand-in for the image loader's ImageView target: shows the loaded drawable.
package com.bumptech.glide.g.b;

import android.widget.ImageView;

import com.bumptech.glide.g.a.c_2;
import com.bumptech.glide.load.resource.a.b_2;

public class ImageViewTarget implements j<b_2> {

    private final ImageView view;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    @Override
    public void a(b_2 resource, c_2<? super b_2> transition) {
        view.setImageDrawable(resource);
    }
}
