/*
 * Makes a grayscale copy of a bitmap by drawing the source through a colour matrix with saturation
 * set to zero. The target has the same size as the source and comes from the stored pool, or is
 * newly created when the pool call gives null. The result is wrapped together with that pool. The
 * Context constructor passes e_2.a(context).a() to the pool constructor.
 */
package jp.melbemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.g;

public class GrayscaleTransformation implements g<Bitmap> {

  private c_2 bitmapPool;

  public GrayscaleTransformation(Context context) {
    this(e_2.a(context).a());
  }

  public GrayscaleTransformation(c_2 pool) {
    this.bitmapPool = pool;
  }

  @Override public k<Bitmap> a(k<Bitmap> resource, int outWidth,
                                              int outHeight) {
    Bitmap source = resource.b();

    int width = source.getWidth();
    int height = source.getHeight();

    // getConfig can return null for some bitmap formats, and those bitmaps are drawn into
    // ARGB_8888 instead.
    Bitmap.Config config = (source.getConfig() != null) ? source.getConfig() : Bitmap.Config.ARGB_8888;
    Bitmap bitmap = bitmapPool.a(width, height, config);
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(width, height, config);
    }

    Canvas canvas = new Canvas(bitmap);

    ColorMatrix saturation = new ColorMatrix();
    saturation.setSaturation(0.0f);

    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(saturation));
    canvas.drawBitmap(source, 0f, 0f, paint);

    return com.bumptech.glide.load.resource.bitmap.c_2.a(bitmap, bitmapPool);
  }

  @Override public String a() {
    // The name has no parameters, so every instance returns the same string.
    return "GrayscaleTransformation()";
  }
}
