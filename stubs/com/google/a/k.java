// Stand-in for Gson's JsonDeserializer (com.google.a.f hands it on to the real Gson).
package com.google.a;

import java.lang.reflect.Type;

public interface k {
    Object b(l json, Type typeOfT, j context);
}
