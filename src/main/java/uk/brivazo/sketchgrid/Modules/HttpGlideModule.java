/*
 * Builds an HTTP client from x.a_2 with three 15-second durations, set through b, c and a. It then
 * registers a b_2.a_2 wrapping that client with e_2 for loading d_2 into an InputStream. The
 * builder-taking override leaves the builder unchanged.
 */
package uk.brivazo.sketchgrid.Modules;

import android.content.Context;

import b.x;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.bumptech.glide.integration.okhttp3.OkHttpGlideModule;
import com.bumptech.glide.integration.okhttp3.b_2;
import com.bumptech.glide.load.c.d_2;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class HttpGlideModule extends OkHttpGlideModule {
    @Override
    public void a(Context context, f_2 builder) {
    }

    @Override
    public void a(Context context, e_2 glide) {
        x.a_2 builder = new x.a_2();

        builder.b(15, TimeUnit.SECONDS);
        builder.c(15, TimeUnit.SECONDS);
        builder.a(15, TimeUnit.SECONDS);
        glide.a(d_2.class, InputStream.class,
                new b_2.a_2(builder.a()));
    }
}
