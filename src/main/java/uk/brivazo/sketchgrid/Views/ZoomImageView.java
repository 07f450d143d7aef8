/*
 * Draws its drawable's bitmap itself instead of calling the parent's onDraw, scaling it to fit the
 * view while keeping its aspect ratio and centring it. setPaintObject installs a paint on a
 * hardware layer, so colour effects apply when the layer is composited rather than in drawBitmap.
 * The drawable must be a BitmapDrawable.
 */
package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {

    Paint paint = new Paint();
    Matrix matrix = new Matrix();

    public ZoomImageView(Context context) {
        super(context);
        init(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {}


    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, nothing is drawn at all, since the parent's onDraw is skipped.
        if (getDrawable() == null) return;

        // Any other drawable type throws ClassCastException here.
        Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();

        matrix.reset();

        RectF bmpRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
        RectF targetRect = new RectF(0,0,getWidth(), getHeight());

        // Worked case: a 400x200 bitmap in a 300x300 view scales by 0.75 to 300x150 and shifts
        // down 75 to centre.
        matrix.setRectToRect(bmpRect, targetRect, Matrix.ScaleToFit.CENTER);

        // No paint is passed here; the paint given to setPaintObject only takes effect through the
        // layer.
        canvas.drawBitmap(bmp, matrix, null);
    }

    public void setPaintObject(Paint p) {
        paint = p;

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        setLayerType(LAYER_TYPE_HARDWARE, paint);
    }
}
