package uk.brivazo.sketchgrid.model;

/**
 * The field names are the stored JSON keys. brightness, contrast and saturation hold the red,
 * green and blue scales (128 leaves a channel unchanged), sharpness the contrast, quality the
 * brightness and threshold the rotation in degrees.
 */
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
