// Stand-in for GsonBuilder: registers k/s adapters and honours @c_2 names, building a real Gson.
package com.google.a;

import com.google.a.a.c_2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class f {
    private final GsonBuilder builder = new GsonBuilder().setFieldNamingStrategy(field -> {
        c_2 name = field.getAnnotation(c_2.class);
        return name != null ? name.a() : field.getName();
    });

    /**
     * A Class's adapter also covers subclasses here, unlike Gson's registerTypeAdapter; adapters
     * other than k or s are dropped, where Gson throws.
     */
    @SuppressWarnings("unchecked")
    public f a(Type type, Object adapter) {
        if (adapter instanceof s) {
            s<Object> serializer = (s<Object>) adapter;
            register(type, (JsonSerializer<Object>) (src, t, c) -> serializer.a(src, t, new r(c)).element);
        }
        if (adapter instanceof k) {
            k deserializer = (k) adapter;
            register(type, (JsonDeserializer<Object>) (json, t, c) -> deserializer.b(new l(json), t, new j(c)));
        }
        return this;
    }

    private void register(Type type, Object adapter) {
        if (type instanceof Class) {
            builder.registerTypeHierarchyAdapter((Class<?>) type, adapter);
        } else {
            builder.registerTypeAdapter(type, adapter);
        }
    }

    public Gson a() {
        return builder.create();
    }
}
