package uk.brivazo.sketchgrid.model;

/**
 * Serializable image credit holding a name and a path, whose annotations name the JSON keys name
 * and path.
 */
public class Credits implements java.io.Serializable {

    @com.google.a.a.c_2(a = "name")
    public String name;

    @com.google.a.a.c_2(a = "path")
    public String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
