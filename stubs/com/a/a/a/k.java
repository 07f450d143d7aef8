// Stand-in for the answers kit's custom event: a name with string attributes.
package com.a.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

public class k {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public k(String name) {
        this.name = name;
    }

    public k a(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
