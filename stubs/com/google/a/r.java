// Stand-in for Gson's JsonSerializationContext: wraps the real one.
package com.google.a;

import com.google.gson.JsonSerializationContext;

public class r {
    final JsonSerializationContext context;

    r(JsonSerializationContext context) {
        this.context = context;
    }
}
