// Stand-in for the GPU image renderer: applies the filter's ColorMatrix to a copy of the bitmap on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class a_2 {

    private Bitmap bitmap;
    private d_2 filter = new d_2();

    public a_2(Context context) {
    }

    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void a(d_2 filter) {
        this.filter = filter;
    }

    public Bitmap b() {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0f, 0f, paint);
        return result;
    }
}
