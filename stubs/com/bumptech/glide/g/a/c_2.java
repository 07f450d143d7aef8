// Stand-in for the image loader's transition passed to targets; this loader passes none.
package com.bumptech.glide.g.a;

public interface c_2<R> {
}
