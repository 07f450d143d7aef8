package uk.brivazo.sketchgrid.model;

/**
 * Effects start enabled; smooth and invert start false and level starts at 0.
 */
public class EffectSettings {
    public boolean enabled = true;
    public boolean smooth;
    public boolean invert;
    public int level;
}
