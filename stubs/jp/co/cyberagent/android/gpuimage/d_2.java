// Stand-in for the GPU image filter base: on the CPU, a filter is a ColorMatrix (identity here).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class d_2 {

    protected final ColorMatrix matrix = new ColorMatrix();

    public ColorMatrix getColorMatrix() {
        return matrix;
    }
}
