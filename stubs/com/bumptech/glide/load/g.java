// Stand-in for the image loader's transformation: turns a resource into another; a() is its id.
package com.bumptech.glide.load;

import com.bumptech.glide.load.b.k;

public interface g<T> {

    k<T> a(k<T> resource, int outWidth, int outHeight);

    String a();
}
