// Stand-in for the image loader's request listener; returning false lets the target have the result.
package com.bumptech.glide.g;

import com.bumptech.glide.g.b.j;

public interface d_2<T, R> {

    boolean a(Exception e, T model, j<R> target, boolean isFirstResource);

    boolean a(R resource, T model, j<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
