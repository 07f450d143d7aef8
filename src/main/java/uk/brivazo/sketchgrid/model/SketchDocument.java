package uk.brivazo.sketchgrid.model;

import android.net.Uri;

/**
 * Holds one sketch's state: the image Uri, a modified flag, and adjustment and effect settings,
 * with toJson inherited from BaseModel.
 */
public class SketchDocument extends BaseModel {

    public Uri imageUri;

    public boolean modified;

    private AdjustmentSettings adjustmentSettings = new AdjustmentSettings();
    /**
     * Starts as the same object as the private field, but assigning a new object to this public
     * field leaves the private one unchanged.
     */
    public AdjustmentSettings adjustments = adjustmentSettings;

    private EffectSettings effectSettings = new EffectSettings();
    public EffectSettings effects = effectSettings;

    public SketchDocument() { }
}
