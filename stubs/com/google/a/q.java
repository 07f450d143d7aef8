// Stand-in for Gson's JsonPrimitive of a string.
package com.google.a;

import com.google.gson.JsonPrimitive;

public class q extends l {
    public q(String value) {
        super(new JsonPrimitive(value));
    }
}
