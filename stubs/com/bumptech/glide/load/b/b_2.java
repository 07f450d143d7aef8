// Stand-in for the image loader's disk cache strategy.
package com.bumptech.glide.load.b;

public enum b_2 {
    ALL,
    SOURCE
}
