package jp.melbemex.gpuimage;

import android.content.Context;

import com.bumptech.glide.e_2;

public class BrightnessFilterTransformation extends GpuFilterTransformation {

  private float brightness;

  public BrightnessFilterTransformation(Context context, float brightness) {
    this(context, e_2.a(context).a(), brightness);
  }

  public BrightnessFilterTransformation(Context context, com.bumptech.glide.load.b.a.c_2 pool, float brightness) {
    super(context, pool, new jp.co.cyberagent.android.gpuimage.b_2());
    this.brightness = brightness;
    // The filter passed to super is the one returned here. The type asked for must match it.
    jp.co.cyberagent.android.gpuimage.b_2 brightnessFilter = getFilter();
    brightnessFilter.a(this.brightness);
  }

  /**
   * The brightness is part of the string, so instances with different values give different
   * strings.
   */
  @Override public String a() {
    return "BrightnessFilterTransformation(brightness=" + brightness + ")";
  }

}
