/*
 * Applies a filter supplied by the caller to a bitmap. Each call creates a new a_2 with the stored
 * application context, gives it the source bitmap and then the filter, and wraps the bitmap it
 * returns with the pool. Subclasses build the filter, pass it here, then fetch it through
 * getFilter to set its parameters.
 */
package jp.melbemex.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.c_2;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.g;

import jp.co.cyberagent.android.gpuimage.d_2;

public class GpuFilterTransformation implements g<Bitmap> {

  private c_2 bitmapPool;
  private Context context;
  private d_2 filter;

  public GpuFilterTransformation(Context context, c_2 pool, d_2 filter) {
    this.context = context.getApplicationContext();
    this.bitmapPool = pool;
    this.filter = filter;
  }

  @Override public k<Bitmap> a(k<Bitmap> resource, int outWidth,
                                              int outHeight) {
    Bitmap source = resource.b();

    jp.co.cyberagent.android.gpuimage.a_2 gpuImage = new jp.co.cyberagent.android.gpuimage.a_2(context);
    gpuImage.a(source);
    gpuImage.a(filter);
    Bitmap bitmap = gpuImage.b();

    return com.bumptech.glide.load.resource.bitmap.c_2.a(bitmap, bitmapPool);
  }

  @Override public String a() {
    return getClass().getSimpleName();
  }

  /**
   * The cast is unchecked, so a wrong expected type fails only with ClassCastException at the
   * caller's assignment.
   */
  public <T> T getFilter() {
    return (T) filter;
  }

}
