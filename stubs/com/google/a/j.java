// Stand-in for Gson's JsonDeserializationContext: wraps the real one.
package com.google.a;

import com.google.gson.JsonDeserializationContext;

public class j {
    final JsonDeserializationContext context;

    j(JsonDeserializationContext context) {
        this.context = context;
    }
}
