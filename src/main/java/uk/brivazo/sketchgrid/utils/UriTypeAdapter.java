package uk.brivazo.sketchgrid.utils;

import android.net.Uri;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;

import java.lang.reflect.Type;

/**
 * Converts Uri values for JSON. Method a wraps the Uri's string form in a new q, and b hands the
 * element to parseUri. parseUri passes json.b() to Uri.parse.
 */
public class UriTypeAdapter implements k, s<Uri> {

    public Uri parseUri(l json, Type typeOfT, j context) {
        return Uri.parse(json.b());
    }

    /**
     * Passing a null uri throws NullPointerException at toString.
     */
    public l a(Uri uri, Type type, r context) {
        return new q(uri.toString());
    }

    @Override
    public Object b(l json, Type typeOfT, j context) {
        return parseUri(json, typeOfT, context);
    }

}
