// Stand-in for the image loader's module interface: configures the builder, then registers loaders.
package com.bumptech.glide.e;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;

public interface a_2 {

    void a(Context context, f_2 builder);

    void a(Context context, e_2 glide);
}
