// Stand-in for the image loader's string signature, part of the cache key.
package com.bumptech.glide.h;

public class b_2 {

    private final String signature;

    public b_2(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return signature;
    }
}
