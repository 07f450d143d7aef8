/*
 * Rotates a bitmap about its centre by a fixed number of degrees onto a new bitmap sized to hold
 * the turned image. The describing string carries that angle.
 */
package uk.brivazo.sketchgrid.rotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.g;

public class RotateTransformation implements g<Bitmap> {

  private c_2 bitmapPool;
  private int degrees;

  public RotateTransformation(Context context, int degrees) {
    this(e_2.a(context).a(), degrees);
  }

  public RotateTransformation(c_2 pool, int degrees) {
    this.bitmapPool = pool;
    this.degrees = degrees;
  }

  /**
   * The output size depends only on the source and the angle. For example, 90 or 270 turns a 40x20
   * source into 20x40, while 180 keeps it 40x20.
   */
  @Override public k<Bitmap> a(k<Bitmap> resource, int outWidth,
                                              int outHeight) {
    Bitmap source = resource.b();

    // A quarter or three-quarter turn swaps width and height.
    boolean swap = degrees % 180 != 0;
    int width = swap ? source.getHeight() : source.getWidth();
    int height = swap ? source.getWidth() : source.getHeight();

    // A source that reports no config is drawn into ARGB_8888.
    Bitmap.Config config = (source.getConfig() != null) ? source.getConfig() : Bitmap.Config.ARGB_8888;
    Bitmap bitmap = bitmapPool.a(width, height, config);
    // When the call above gives null, a new bitmap is allocated at the swapped size.
    if (bitmap == null) {
      bitmap = Bitmap.createBitmap(width, height, config);
    }

    // Turn about the source centre, then move that centre to the centre of the output.
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees, source.getWidth() / 2f, source.getHeight() / 2f);
    // Worked case, 40x20 at 90 degrees: turning about (20,10) puts the image at x 10..30 and y
    // -10..30, and the shift of (-10, 10) moves it to exactly 0..20 by 0..40.
    matrix.postTranslate((width - source.getWidth()) / 2f, (height - source.getHeight()) / 2f);

    Canvas canvas = new Canvas(bitmap);
    // FILTER_BITMAP_FLAG smooths sampling when the angle is not a multiple of 90.
    canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));

    return com.bumptech.glide.load.resource.bitmap.c_2.a(bitmap, bitmapPool);
  }

  /**
   * The angle is part of the string, so turns by different angles never produce the same text.
   */
  @Override public String a() {
    return "RotateTransformation(degrees=" + degrees + ")";
  }
}
