package uk.brivazo.sketchgrid.model;

/**
 * Pairs a fixed name with an int; toString returns only the name.
 */
public class NamedValue {

    public final String name;
    public final int value;

    public NamedValue(String name, Integer value) {
        this.name = name;
        // Unboxing the Integer throws NullPointerException if value is null.
        this.value = value;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
