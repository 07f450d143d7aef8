// Stand-in for the image loader's target: receives the loaded resource on the main thread.
package com.bumptech.glide.g.b;

import com.bumptech.glide.g.a.c_2;

public interface j<R> {

    void a(R resource, c_2<? super R> transition);
}
