// Stand-in for the image loader's OkHttp module: registers an OkHttp URL loader with a default client.
package com.bumptech.glide.integration.okhttp3;

import android.content.Context;

import b.x;

import com.bumptech.glide.e.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.load.c.d_2;

import java.io.InputStream;

public class OkHttpGlideModule implements a_2 {

    @Override
    public void a(Context context, f_2 builder) {
    }

    @Override
    public void a(Context context, e_2 glide) {
        glide.a(d_2.class, InputStream.class, new b_2.a_2(new x()));
    }
}
