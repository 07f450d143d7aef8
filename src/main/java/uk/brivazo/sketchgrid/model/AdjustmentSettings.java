package uk.brivazo.sketchgrid.model;

public class AdjustmentSettings {
    public boolean grayscale;
    public int saturation;
    public int brightness;
    public int threshold;
    public int contrast;
    public int sharpness;
    /**
     * Quality starts at 50; every other setting starts at zero or false.
     */
    public int quality = 50;
}
