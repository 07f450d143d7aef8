// Stand-in for the GPU contrast filter: scales colours around middle grey (1 none, higher stronger).
package jp.co.cyberagent.android.gpuimage;

public class c_2 extends d_2 {

    public void a(float contrast) {
        float offset = 128f * (1f - contrast);
        matrix.set(new float[] {
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0});
    }
}
