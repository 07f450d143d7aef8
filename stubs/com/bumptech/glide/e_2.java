// Stand-in for the image loader's entry point: caches, bitmap pool and URL loaders, set up by the manifest's modules.
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.b.g;
import com.bumptech.glide.load.c.ModelLoaderFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {

    /**
     * One thread runs all loads in turn, unlike the library.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "image-loader");
        thread.setDaemon(true);
        return thread;
    });

    private static e_2 glide;

    final Context context;
    final g memoryCache;
    final c_2 bitmapPool;
    final com.bumptech.glide.load.b.b.f diskCache;
    final Map<Class<?>, ModelLoaderFactory<?, ?>> loaders = new HashMap<>();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    e_2(Context context, g memoryCache, c_2 bitmapPool, com.bumptech.glide.load.b.b.f diskCache) {
        this.context = context;
        this.memoryCache = memoryCache;
        this.bitmapPool = bitmapPool;
        this.diskCache = diskCache;
    }

    public static synchronized e_2 a(Context context) {
        Context app = context.getApplicationContext();
        // A new application context rebuilds everything; the library keeps its first instance.
        if (glide == null || glide.context != app) {
            List<com.bumptech.glide.e.a_2> modules = new ArrayList<>();
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null) {
                    for (String key : metaData.keySet()) {
                        if ("GlideModule".equals(metaData.get(key))) {
                            modules.add((com.bumptech.glide.e.a_2) Class.forName(key).getDeclaredConstructor().newInstance());
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot load image modules", e);
            }
            f_2 builder = new f_2(app);
            for (com.bumptech.glide.e.a_2 module : modules) {
                module.a(app, builder);
            }
            glide = builder.build();
            for (com.bumptech.glide.e.a_2 module : modules) {
                module.a(app, glide);
            }
        }
        return glide;
    }

    public static RequestManager a(Activity activity) {
        // A fresh manager each call, bound to no lifecycle, unlike the library's.
        return new RequestManager(activity);
    }

    public static RequestManager b(Context context) {
        return new RequestManager(context);
    }

    public c_2 a() {
        return bitmapPool;
    }

    public void f() {
        memoryCache.evictAll();
        bitmapPool.clear();
    }

    public void e() {
        // No thread check; the library throws when this runs on the main thread.
        diskCache.clear();
    }

    public <T, Y> void a(Class<T> modelClass, Class<Y> dataClass, ModelLoaderFactory<T, Y> factory) {
        loaders.put(modelClass, factory);
    }
}
