package uk.brivazo.sketchgrid.utils;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Builds a Paint whose colour matrix filter scales red, green and blue independently, leaving
 * alpha untouched and adding no offsets.
 */
public class ColorMatrixHelper {

    public static Paint createColorScalePaint(float r, float g, float b) {
        // Input 128 maps to 1.0, so 128 keeps a channel unchanged, 64 gives 0.5 and 256 gives 2.0.
        float rn = r/128f;
        float gn = g/128f;
        float bn = b/128f;

        float[] m = new float[] {
                rn,0,0,0,0,
                0,gn,0,0,0,
                0,0,bn,0,0,
                0,0,0,1,0,
        };

        Paint colorScalePaint = new Paint();
        colorScalePaint.setColorFilter(new ColorMatrixColorFilter(m));

        return colorScalePaint;
    }
}
