package uk.brivazo.sketchgrid.model;

/**
 * Effects start enabled; smooth and invert start false and level starts at 0. The field names are
 * the stored JSON keys: enabled allows the zoom square, invert shows the grid, smooth its numbers,
 * and level is the number of squares across.
 */
public class EffectSettings {
    public boolean enabled = true;
    public boolean smooth;
    public boolean invert;
    public int level;
}
