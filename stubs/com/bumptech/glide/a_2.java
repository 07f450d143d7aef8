// Stand-in for the image loader's request builder: decodes off the main thread, transforms, delivers on it.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.g.b.ImageViewTarget;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.g.d_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.c.ModelLoaderFactory;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.a.b_2;
import com.bumptech.glide.load.resource.bitmap.c_2;

import java.io.IOException;
import java.io.InputStream;

public class a_2<T> {

    private final Context context;
    private T model;
    private com.bumptech.glide.load.b.b_2 diskStrategy;
    private com.bumptech.glide.h.b_2 signature;
    private d_2<? super T, b_2> listener;
    private g<Bitmap>[] transformations = new g[0];
    private int width;
    private int height;

    a_2(Context context) {
        this.context = context;
    }

    public a_2<T> a(com.bumptech.glide.load.b.b_2 diskStrategy) {
        this.diskStrategy = diskStrategy;
        return this;
    }

    public a_2<T> a(com.bumptech.glide.h.b_2 signature) {
        this.signature = signature;
        return this;
    }

    public a_2<T> a(d_2<? super T, b_2> listener) {
        this.listener = listener;
        return this;
    }

    // Display-only options: the result is the same without them.
    public a_2<T> b() {
        return this;
    }

    public a_2<T> c() {
        return this;
    }

    public a_2<T> a(float thumbnailMultiplier) {
        return this;
    }

    @SafeVarargs
    public final a_2<T> a(g<Bitmap>... transformations) {
        this.transformations = transformations;
        return this;
    }

    public a_2<T> a(T model) {
        this.model = model;
        return this;
    }

    public a_2<T> a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public j<b_2> a(ImageView view) {
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // An unmeasured view gets the display size here; the library waits for layout to learn
            // the view's size.
            width = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            height = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
        }
        // No earlier load into the same view is cancelled, unlike the library, so a later cache
        // hit can be overwritten.
        return a(new ImageViewTarget(view));
    }

    public <Y extends j<b_2>> Y a(Y target) {
        e_2 glide = e_2.a(context);
        StringBuilder key = new StringBuilder().append(model).append('|').append(signature);
        for (g<Bitmap> transformation : transformations) {
            key.append('|').append(transformation.a());
        }
        String cacheKey = key.append('|').append(width).append('x').append(height).toString();
        Bitmap cached = glide.memoryCache.get(cacheKey);
        if (cached != null) {
            // Even a hit is posted, so it shows after into() returns; the library sets a cached
            // image at once.
            deliver(glide, target, cached, true);
            return target;
        }
        e_2.EXECUTOR.execute(() -> {
            try {
                Bitmap bitmap = decode(glide);
                for (g<Bitmap> transformation : transformations) {
                    k<Bitmap> result = transformation.a(c_2.a(bitmap, glide.bitmapPool), width, height);
                    if (result.b() != bitmap) {
                        glide.bitmapPool.put(bitmap);
                    }
                    bitmap = result.b();
                }
                glide.memoryCache.put(cacheKey, bitmap);
                deliver(glide, target, bitmap, false);
            } catch (Exception e) {
                // Failure only reaches the listener; nothing is passed to the target, which the
                // library tells of the failure.
                glide.mainHandler.post(() -> {
                    if (listener != null) {
                        listener.a(e, model, target, true);
                    }
                });
            }
        });
        return target;
    }

    private void deliver(e_2 glide, j<b_2> target, Bitmap bitmap, boolean fromMemoryCache) {
        glide.mainHandler.post(() -> {
            b_2 drawable = new com.bumptech.glide.load.resource.bitmap.j(context.getResources(), bitmap);
            if (listener == null || !listener.a(drawable, model, target, fromMemoryCache, true)) {
                target.a(drawable, null);
            }
        });
    }

    private Bitmap decode(e_2 glide) throws IOException {
        byte[] data = source(glide);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image: " + model);
        }
        int sample = 1;
        while (width > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + model);
        }
        return bitmap;
    }

    @SuppressWarnings("unchecked")
    private byte[] source(e_2 glide) throws IOException {
        String url = String.valueOf(model);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(url);
            return readAll(context.getContentResolver().openInputStream(uri));
        }
        String diskKey = url + "|" + signature;
        // Only downloaded bytes are disk-cached, whatever the strategy, and none without one; the
        // library caches by default.
        byte[] cached = diskStrategy != null ? glide.diskCache.get(diskKey) : null;
        if (cached != null) {
            return cached;
        }
        ModelLoaderFactory<com.bumptech.glide.load.c.d_2, InputStream> loader =
                (ModelLoaderFactory<com.bumptech.glide.load.c.d_2, InputStream>) glide.loaders.get(com.bumptech.glide.load.c.d_2.class);
        if (loader == null) {
            throw new IOException("No loader registered for " + url);
        }
        byte[] data = readAll(loader.open(new com.bumptech.glide.load.c.d_2(url)));
        if (diskStrategy != null) {
            glide.diskCache.put(diskKey, data);
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
