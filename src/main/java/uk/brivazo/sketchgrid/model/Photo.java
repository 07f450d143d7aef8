package uk.brivazo.sketchgrid.model;

/**
 * Serializable image result holding thumbnail, regular and full-size URLs plus its Credits, each
 * read from the key named in its annotation. GalleryAdapter loads the thumbnail URL.
 */
public class Photo implements java.io.Serializable {

    @com.google.a.a.c_2(a = "thumb")
    public String thumbUrl;

    @com.google.a.a.c_2(a = "regular")
    public String regularUrl;

    @com.google.a.a.c_2(a = "full")
    public String fullUrl;

    @com.google.a.a.c_2(a = "credits")
    public Credits credits;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getRegularUrl() {
        return regularUrl;
    }

    public String getFullUrl() {
        return fullUrl;
    }

    public Credits getCredits() {
        return credits;
    }


}
