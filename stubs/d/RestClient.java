// Stand-in for the REST client's builder: a proxy that turns @f/@t interface methods into GET calls.
package d;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RestClient {
    @SuppressWarnings("unchecked")
    public static <T> T create(Class<T> service, String baseUrl, b.x client) {
        final HttpUrl base = HttpUrl.get(baseUrl);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            // Every method is taken as a GET, and only @f and @t are read; Retrofit also handles
            // other verbs, path parts, headers and converters.
            HttpUrl.Builder url = base.resolve(method.getAnnotation(d.b.f.class).a()).newBuilder();
            Annotation[][] annotations = method.getParameterAnnotations();
            for (int i = 0; i < annotations.length; i++) {
                for (Annotation annotation : annotations[i]) {
                    if (annotation instanceof d.b.t && args[i] != null) {
                        url.addQueryParameter(((d.b.t) annotation).a(), String.valueOf(args[i]));
                    }
                }
            }
            return new b_2<>(client.okHttp(), new Request.Builder().url(url.build()).build(),
                    ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0]);
        });
    }
}
