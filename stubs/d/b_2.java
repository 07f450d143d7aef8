// Stand-in for the REST client's call: an OkHttp GET whose JSON body is parsed with Gson.
package d;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class b_2<T> {
    private final OkHttpClient client;
    private final Request request;
    private final Type type;

    b_2(OkHttpClient client, Request request, Type type) {
        this.client = client;
        this.request = request;
        this.type = type;
    }

    // Runs the call on OkHttp's threads and reports on the main Looper.
    public void enqueue(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    final T body = parse(response);
                    main.post(() -> callback.onSuccess(body));
                } catch (Exception e) {
                    main.post(() -> callback.onFailure(e));
                }
            }

            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(() -> callback.onFailure(e));
            }
        });
    }

    private T parse(Response response) throws IOException {
        try (Response r = response) {
            // A non-2xx answer goes to onFailure here, whereas a Retrofit Call hands it to
            // onResponse as an unsuccessful response.
            if (!r.isSuccessful()) {
                throw new IOException("HTTP " + r.code() + " " + r.message());
            }
            return new com.google.a.f().a().fromJson(r.body().string(), type);
        }
    }
}
