// Stand-in for the image loader's model loader factory: opens the data of a model.
package com.bumptech.glide.load.c;

import java.io.IOException;

public interface ModelLoaderFactory<T, Y> {

    Y open(T model) throws IOException;
}
