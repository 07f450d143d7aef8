package jp.melbemex.gpuimage;

import android.content.Context;

import com.bumptech.glide.e_2;

public class ContrastFilterTransformation extends GpuFilterTransformation {

  private float contrast;

  public ContrastFilterTransformation(Context context, float contrast) {
    this(context, e_2.a(context).a(), contrast);
  }

  public ContrastFilterTransformation(Context context, com.bumptech.glide.load.b.a.c_2 pool, float contrast) {
    super(context, pool, new jp.co.cyberagent.android.gpuimage.c_2());
    this.contrast = contrast;
    // The filter passed to super is the one returned here. The type asked for must match it.
    jp.co.cyberagent.android.gpuimage.c_2 contrastFilter = getFilter();
    contrastFilter.a(this.contrast);
  }

  /**
   * The contrast is part of the string, so instances with different values give different strings.
   */
  @Override public String a() {
    return "ContrastFilterTransformation(contrast=" + contrast + ")";
  }

}
