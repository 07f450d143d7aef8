// Stand-in for the image loader's URL model.
package com.bumptech.glide.load.c;

public class d_2 {

    private final String url;

    public d_2(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
