// Stand-in for the image loader's OkHttp URL loader: GETs the URL through the real OkHttp client.
package com.bumptech.glide.integration.okhttp3;

import b.x;

import com.bumptech.glide.load.c.ModelLoaderFactory;
import com.bumptech.glide.load.c.d_2;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

public class b_2 {

    public static class a_2 implements ModelLoaderFactory<d_2, InputStream> {

        private final x client;

        public a_2(x client) {
            this.client = client;
        }

        /**
         * Unlike Glide's ModelLoaderFactory, which builds a ModelLoader, this factory opens the
         * model's stream itself.
         */
        @Override
        public InputStream open(d_2 url) throws IOException {
            Request request = new Request.Builder().url(url.toString()).build();
            Response response = client.okHttp().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().byteStream();
        }
    }
}
