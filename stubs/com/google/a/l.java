// Stand-in for Gson's JsonElement: wraps the real one.
package com.google.a;

import com.google.gson.JsonElement;

public class l {
    final JsonElement element;

    l(JsonElement element) {
        this.element = element;
    }

    public String b() {
        return element.getAsString();
    }
}
