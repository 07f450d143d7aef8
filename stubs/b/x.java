// Stand-in for the OkHttp client under its short name: wraps the real okhttp3.OkHttpClient.
package b;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Unlike OkHttpClient, this wrapper makes no calls itself; callers reach the real okhttp3 client
 * through okHttp().
 */
public class x {

    private final OkHttpClient client;

    public x() {
        this(new OkHttpClient());
    }

    x(OkHttpClient client) {
        this.client = client;
    }

    public OkHttpClient okHttp() {
        return client;
    }

    public static class a_2 {

        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a_2 a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a_2 b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a_2 c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public x a() {
            return new x(builder.build());
        }
    }
}
