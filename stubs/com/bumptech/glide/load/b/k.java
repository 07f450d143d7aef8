// Stand-in for the image loader's resource holder.
package com.bumptech.glide.load.b;

public interface k<T> {

    T b();
}
