// Stand-in for the image loader's request manager: starts Uri and URL requests for a context.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public a_2<Uri> h() {
        return new a_2<>(context);
    }

    public a_2<String> a(String url) {
        return new a_2<String>(context).a(url);
    }
}
