// Stand-in for the GPU brightness filter: adds brightness * 255 to red, green and blue (-1..1, 0 none).
package jp.co.cyberagent.android.gpuimage;

public class b_2 extends d_2 {

    public void a(float brightness) {
        float offset = brightness * 255f;
        matrix.set(new float[] {
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }
}
