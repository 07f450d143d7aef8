// Stand-in for Gson's JsonSerializer (com.google.a.f hands it on to the real Gson).
package com.google.a;

import java.lang.reflect.Type;

public interface s<T> {
    l a(T src, Type typeOfSrc, r context);
}
