// Stand-in for the image loader's simple target: a target the caller implements.
package com.bumptech.glide.g.b;

public abstract class g<R> implements j<R> {
}
