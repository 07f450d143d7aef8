package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.utils.ColorMatrixHelper;
import uk.brivazo.sketchgrid.utils.Helpers;

/**
 * Draws a bitmap with an optional grid, supports pan and pinch zoom, and shows a zoom square on a
 * short tap. The view transform is offset first, then scale, so bitmap point p appears at offset +
 * p * scale.
 */
public class CanvasGridView extends SurfaceView implements SurfaceHolder.Callback {

    private final String tag = "CanvasGridView";
    private Listener listener;

    private boolean dragged;
    private boolean fitted = false;
    private boolean gridEnabled;
    private boolean showLabels = true;
    private boolean touchEnabled = true;

    /**
     * fitOffsetX/Y hold the translation of the fitted (minScale) view and act as the upper bound
     * for panning.
     */
    float fitOffsetX;
    float fitOffsetY;
    float fitX = -1;
    float fitY = -1;
    private float gridSize;
    private float panX = 0;
    private float panY = 0;
    float touchStartX;
    float touchStartY;

    private Bitmap bitmap;
    private Paint imagePaint = new Paint();
    private Paint paint = new Paint();
    private ColorMatrixHelper paintFactory;
    private GridRenderer gridRenderer;
    private int gridColor = Color.RED;
    private int pointerId = MotionEvent.INVALID_POINTER_ID;
    private int squareCount = 6;
    private int strokeWidth = 1;

    Matrix fitMatrix = new Matrix();
    Matrix matrix = new Matrix();

    float offsetX;
    float offsetY;

    /**
     * The maximum zoom multiplier.
     */
    final float maxScale = 2f;

    /**
     * The zoom multiplier. This is dependent on how the user moves their fingers on the screen and
     * is used to drive dimensions when drawing the grid.
     */
    float scale = 1f;

    /**
     * Keep track of the minimum scale the image should be shown at. Before the image is drawn to
     * the canvas it needs to be zoomed to fit.
     */
    float minScale = 1f;

    private long lastTapTime = 0;
    private ScaleGestureDetector scaleDetector;
    private ZoomImageView zoomSquare;

    public CanvasGridView(Context context) {
        super(context);
        init(context, null);
    }

    public CanvasGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CanvasGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public CanvasGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Setup context required components and properties.
     */
    private void init(Context context, AttributeSet attrs) {
        // The callback is needed so surfaceCreated can enable onDraw.
        getHolder().addCallback(this);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        setFocusable(true);

        // Defaults for the grid drawing
        paint.setColor(Color.BLUE);
        fitted = false;
        paintFactory = new ColorMatrixHelper();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Provisional offsets only; refit replaces them once the view has a size.
        offsetX = metrics.widthPixels / 2;
        offsetY = metrics.heightPixels / 2;

        // Keep a drawing cache so the drawn view can be saved.
        setDrawingCacheEnabled(true);
    }

    /**
     * Draw a square grid onto the canvas.
     */
    private void drawGrid(Canvas canvas) {
        if (!this.gridEnabled) {
            return;
        }
        // gridRenderer must be set through setDrawingService before any draw with the grid
        // enabled.
        this.gridSize = gridRenderer.drawGrid(canvas, getCanvasWidth(), getCanvasHeight(), squareCount, strokeWidth, gridColor, gridEnabled, showLabels, scale);
        this.zoomSquare.setMaxHeight((int)this.gridSize);
        this.zoomSquare.setMaxWidth((int)this.gridSize);
    }

    /**
     * Returns true only when a zoom bitmap was built and handed to zoomSquare.
     */
    private boolean updateZoomSquare(float x, float y) {
        // gridSize is 0 until the grid is first drawn, so fall back to the same width/squareCount
        // formula the renderer uses.
        int squareSize = (int)gridSize < 1 ? (int)getDefaultSquareSize() : (int)gridSize;
        y = (y / scale) - (panY * scale);
        x = (x / scale) - (panX * scale);

        // don't build zoom area if it's outside the canvas
        if (y < 0 || x < 0 || y > getCanvasHeight() || x > getCanvasWidth()) {
            // Touches off the bitmap build nothing, so the zoom square is not toggled.
            return false;
        }

        // translate the x and y points to the closest square on the canvas
        // get the pixel locations on the canvas where we will paint a new bitmap to the image view
        double columnTouched = Math.floor(x / squareSize);
        double rowTouched = Math.floor(y / squareSize);
        // Snaps to the top-left corner of the touched square; e.g. x = 400 with 167 px squares
        // gives column 2 and gridX 334.
        int gridX = columnTouched < 1 ? 0 : (int)columnTouched * squareSize;
        int gridY = rowTouched < 1 ? 0 : (int)rowTouched * squareSize;

        // protect against out of range exceptions - when near bottom of screen square size may be slightly off
        int width = squareSize;
        int height = squareSize;

        // Clips the last column to the bitmap edge; e.g. width 1000 and gridX 835 give 1002, so
        // width becomes 165.
        if (getCanvasWidth() - (gridX + width) < 0) {
            width = squareSize + (getCanvasWidth() - (gridX + width));
        }

        if (getCanvasHeight() - (gridY + height) < 0) {
            height = squareSize + (getCanvasHeight() - (gridY + height));
        }

        // Create the zoom bitmap image that we will draw to the imageview.
        try {
            // createBitmap throws if the rectangle leaves the bitmap. That is caught below and
            // reported through onZoomFailed.
            Bitmap zoomBitmap = Bitmap.createBitmap(this.bitmap, gridX, gridY, width, height);
            this.zoomSquare.setImageBitmap(zoomBitmap);
        } catch (Exception ex) {
            Log.e(tag, "Could not build zoom square points", ex);
            if (null != listener) {
                this.listener.onZoomFailed(ex);
            }
            return false;
        }

        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Holds the scale at the end of the last completed pinch.
         */
        float lastScale = 0f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // don't zoom while the zoom square is showing
            if (isZoomSquareVisible()) {
                return true;
            }

            float scaleFactor = detector.getScaleFactor();
            scale *= scaleFactor;
            // Clamp to [0.4, maxScale] first; the minScale floor below is applied after this.
            scale = Math.max(0.4f, Math.min(scale, maxScale));

            // At the maximum with no change since the last pinch, skip moving the offset.
            if (scale == lastScale && scale >= maxScale) {
                return true;
            }

            if (scale < maxScale) {
                float focusx = detector.getFocusX();
                float focusy = detector.getFocusY();
                float vecx = focusx - offsetX;
                float vecy = focusy - offsetY;

                // Keeps the focus point roughly fixed: with focus 500, offset 100 and factor 1.1,
                // vec is 400 and the offset becomes 60.
                offsetX -= (scaleFactor*vecx) - vecx;
                offsetY -= (scaleFactor*vecy) - vecy;
            }

            // Zooming out past the fitted size snaps back to the exact fit.
            if (scale < minScale) {
                scale = minScale;
                offsetX = fitOffsetX;
                offsetY = fitOffsetY;
            }

            invalidate();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // No change since the last pinch, so the current offsets are kept.
            if (lastScale == scale) {
                return;
            }

            // Centres the scaled bitmap vertically; e.g. view height 1600 and bitmap 1000 at scale
            // 1.2 give 800 - 600 = 200.
            float centredOffsetY = (getScreenHeight() / 2) - ((bitmap.getHeight() * scale) / 2);
            lastScale = scale;

            // The most negative offset allowed grows with zoom beyond the fit; e.g. 1000 * (1.5 -
            // 1) = -500.
            float maxXScroll = -(getCanvasWidth() * (scale - minScale));

            // Vertical offset is always replaced by the centring value at the end of a pinch.
            offsetY = centredOffsetY;
            if (offsetX > fitOffsetX) {
                offsetX = fitOffsetX;
            } else if (offsetX < maxXScroll) {
                offsetX = maxXScroll;
            }

            // updateZoomSquare reads panX/panY, so they must follow every offset change.
            recalcPan();
            invalidate();
            super.onScaleEnd(detector);
        }
    }

    /**
     * Throw away the current zoom settings and return to the original aspect ratio and panned
     * position.
     */
    private void resetZoom() {
        minScale = 1f;
        scale = 1f;
        offsetX = 0;
        offsetY = 0;

        // Forces the next refit to recompute the fit. Until then, scale is 1 and the offsets are
        // 0.
        fitted = false;
    }

    /**
     * Controls whether we should show the ZoomSquare object overlaying the image. This is shown
     * when the user performs a single tap, and dismissed when the user taps again.
     */
    private void toggleZoomSquare() {
        int visibility = this.zoomSquare.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;

        // Hiding is always allowed; showing only when touch is enabled.
        if (visibility == View.VISIBLE && !touchEnabled) {
            return;
        }

        this.zoomSquare.setVisibility(visibility);
    }

    private boolean isZoomSquareVisible() {
        return this.zoomSquare.getVisibility() == View.VISIBLE;
    }

    /**
     * Recalculates the pan position from the current offset and scale.
     */
    private void recalcPan() {
        // Offset divided by scale twice; e.g. offset -200 at scale 2 gives pan -50.
        panX = (offsetX/scale)/scale;
        panY = (offsetY/scale)/scale;
    }

    private float getCanvasComputedHeight() {
        return getCanvasHeight() * scale;
    }

    private float getCanvasComputedWidth() {
        return getCanvasWidth() * scale;
    }

    /**
     * Retrieves the height of the currently selected bitmap
     */
    private int getCanvasHeight() {
        // Requires a bitmap; every size helper dereferences it.
        return bitmap.getHeight();
    }

    /**
     * Retrieves the width of the currently selected bitmap.
     */
    private int getCanvasWidth() {
        return bitmap.getWidth();
    }

    private float getDefaultSquareSize() {
        return (float) Math.ceil((float) getCanvasWidth() / squareCount);
    }

    private float getScreenHeight() {
        return getHeight();
    }

    /**
     * Controls how the grid should be drawn onto the view.
     */
    public CanvasGridView configureGrid(int squareCount, boolean showLabels, boolean enabled) {
        // squareCount must be positive. Nothing is invalidated here, so the change shows on the
        // next draw.
        this.squareCount = squareCount;
        this.gridEnabled = enabled;
        this.showLabels = showLabels;

        return this;
    }

    /**
     * Saves the current drawn page to the storage denoted by the save path.
     */
    public void saveImage() {
        String savePath = Helpers.getSavePath(this.getContext());
        // Names have one-second resolution, so two saves in the same second write to the same
        // file.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outputPath = savePath + "/" + fileName + ".jpg";
        File localFile = new File(outputPath);
        Bitmap currentBitmap;

        // Returns the view to its fitted zoom before the drawing cache is read.
        refit(true);

        try {
            currentBitmap = getDrawingCache();
            // Any failure, such as a missing directory or a null cache, goes to onSaveFailed.
            try (FileOutputStream out = new FileOutputStream(localFile)) {
                currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }

            if (null != listener) {
                listener.onSaved(localFile.getName());
            }
        } catch (Exception ex) {
            if (null != listener) {
                listener.onSaveFailed(ex);
            }
        }
    }

    /**
     * Width is in screen pixels, because the renderer divides it by scale. Takes effect on the
     * next draw.
     */
    public void setGridStyle(int width, int color) {
        this.gridColor = color;
        this.strokeWidth = width;
    }

    /**
     * Sets the paint used to draw the image and the zoom square from the given colour values.
     * @param r Red value
     * @param g Green value
     * @param b Blue value
     */
    public void setImageAdjustments(int r, int g, int b) {
        // The same paint draws the main bitmap and the zoom square, so both show the same colour
        // scaling. zoomSquare must already be set.
        imagePaint = ColorMatrixHelper.createColorScalePaint(r, g, b);
        this.zoomSquare.setPaintObject(imagePaint);
    }

    /**
     * Remeasure the screen and calculate how much of the image is currently showing to the user.
     * @param redraw True if the image and grid should be redrawn to the visible surface
     */
    void refit(boolean redraw){
        // matrix is left as identity here and onDraw concatenates it.
        matrix.reset();
        fitMatrix.reset();

        // CENTER fit uses scale = min(viewW/bmpW, viewH/bmpH) and centres the bitmap. For example,
        // 2000x1000 in a 1000x1600 view gives scale 0.5 and a y translation of 550.
        if (!fitted) {
            RectF src = new RectF(0, 0, getCanvasWidth(), getCanvasHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());

            fitMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] values = new float[9];
            fitMatrix.getValues(values);

            fitX = values[Matrix.MTRANS_X];
            fitY = values[Matrix.MTRANS_Y];
            // For CENTER, MSCALE_X equals MSCALE_Y, so one value serves both axes.
            scale = values[Matrix.MSCALE_X];
            minScale = values[Matrix.MSCALE_X];

            offsetX = values[Matrix.MTRANS_X];
            fitOffsetX = values[Matrix.MTRANS_X];
            offsetY = values[Matrix.MTRANS_Y];
            fitOffsetY = values[Matrix.MTRANS_Y];
            fitted = true;
        } else {
            // restore to the original fit
            offsetX = fitOffsetX;
            // Later calls reuse the stored fit, so a change in view size is not picked up until
            // fitted is cleared.
            offsetY = fitOffsetY;
            scale = minScale;
        }

        recalcPan();

        if (redraw) {
            invalidate();
        }
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is taken before save(), so restoreToCount undoes both the save and the
        // transforms.
        int saveState = canvas.getSaveCount();
        canvas.save();

        canvas.concat(matrix);
        // Translate before scale: the offsets are in view pixels and are not multiplied by scale.
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);

        if (bitmap == null) {
            canvas.drawColor(Color.BLACK);
            return;
        }

        // Draw the bitmap background and optionally draw the grid when enabled.
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
        drawGrid(canvas);

        // restore the canvas to its previous state
        canvas.restoreToCount(saveState);
        if (listener != null) {
            // Reports the fitted flag on every completed draw, not whether the zoom differs from
            // the fit.
            listener.onZoomChanged(fitted);
        }
    }

    /** Called to determine the size requirements of the View and its children.
     * This is called even when the View size is not changed. In most cases,
     * it is the parent View controlling the size of this View, but the size
     * may also be controlled by a user interaction.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, whatever the measure mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Process user input touch events, pan and zoom.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing to tap, pan or pinch until a bitmap is set; the size helpers need one.
        if (bitmap == null) {
            return true;
        }

        // The detector sees every event first so it can track pinches.
        scaleDetector.onTouchEvent(event);

        // while the zoom square is visible, only the release of the next tap is handled: it hides
        // the square
        if (isZoomSquareVisible() && (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (!isZoomSquareVisible()) {
                    lastTapTime = SystemClock.uptimeMillis();
                }
                touchStartX = event.getX();
                touchStartY = event.getY();
                // The first pointer becomes the active pointer.
                pointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_UP:
                pointerId = MotionEvent.INVALID_POINTER_ID;
                invalidate();

                // A tap counts only if it lasts more than 75 ms and less than 220 ms. lastTapTime
                // > 0 ensures a matching DOWN was seen.
                long currentTapTime = SystemClock.uptimeMillis();
                long tapTimeDiff;

                if (!isZoomSquareVisible()) {
                    tapTimeDiff = currentTapTime - lastTapTime;

                    // prevent calculating a square for short and long taps
                    if (lastTapTime > 0 && tapTimeDiff > 75 && tapTimeDiff < 220) {
                        // if the zoom square will be built, toggle the view
                        if (updateZoomSquare(event.getX(), event.getY())) {
                            toggleZoomSquare();
                        }
                    }
                } else {
                    toggleZoomSquare();
                }

                if (dragged) {
                    dragged = false;
                }

                // Reset so that a later UP without a DOWN cannot count as a tap.
                lastTapTime = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                pointerId = MotionEvent.INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The index of the pointer that is leaving is packed into the action bits.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == this.pointerId) {
                    // This was our active pointer going up. Choose a new active pointer and adjust accordingly.
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchStartX = event.getX(newPointerIndex);
                    touchStartY = event.getY(newPointerIndex);
                    // Assign the new pointer ID.
                    this.pointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Find the index of the active pointer and fetch its position
                int pointerIndexMove = event.findPointerIndex(this.pointerId);
                float transX = event.getX(pointerIndexMove);
                float transY = event.getY(pointerIndexMove);
                // Pan only when zoomed beyond the fit and no pinch is in progress.
                if (!scaleDetector.isInProgress() && scale != minScale) {
                    float dx = transX - touchStartX;
                    float dy = transY - touchStartY;

                    // don't scroll the image beyond the screen width or height
                    // compare the previous offset with the new projected scroll value, check to
                    // see if we should prevent the image from going off the screen
                    boolean allowHeightScroll = getCanvasComputedHeight() >= getHeight();
                    // Scrolling is allowed only on an axis where the scaled bitmap at least fills
                    // the view.
                    boolean allowWidthScroll = getCanvasComputedWidth() >= getWidth();
                    float newYValue = offsetY + dy;
                    float newXValue = offsetX + dx;

                    // Keep the image from scrolling infinitely in any direction
                    if (allowHeightScroll) {
                        offsetY = newYValue;
                    }

                    if (allowWidthScroll) {
                        offsetX = newXValue;
                    }

                    // First clamp: keep the offset between the fit offset and the zoom-dependent
                    // maximum.
                    float maxXScroll = -(getCanvasWidth() * (scale - minScale));
                    float maxYScroll = -(getCanvasHeight() * (scale - minScale));
                    if (offsetX > fitOffsetX) {
                        offsetX = fitOffsetX;
                    } else if (offsetX < maxXScroll) {
                        offsetX = maxXScroll;
                    }

                    if (offsetY > fitOffsetY) {
                        offsetY = fitOffsetY;
                    } else if (offsetY < maxYScroll) {
                        offsetY = maxYScroll;
                    }

                    // Second clamp keeps the scaled bitmap covering the view. For example, a 1000
                    // px view with a 1000 px bitmap at scale 1.5 keeps offsetX in [-500, 0].
                    float minScrollY = getHeight() - getCanvasComputedHeight();
                    float minScrollX = getWidth() - getCanvasComputedWidth();

                    if (allowHeightScroll) {
                        // prevent from scrolling to the bottom
                        if (offsetY > 0) {
                            offsetY = 0;
                        } else if (offsetY < minScrollY) {
                            offsetY = minScrollY;
                        }
                    }

                    if (allowWidthScroll) {
                        // prevent from scrolling left
                        if (offsetX > 0) {
                            offsetX = 0;
                        } else if (offsetX < minScrollX) {
                            offsetX = minScrollX;
                        }
                    }

                    recalcPan();
                    invalidate();
                }
                // Updated on every move, so dx and dy are deltas since the previous event.
                touchStartX = transX;
                touchStartY = transY;
                break;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The view has its real size by the time it gains focus, so the fit computed here is
        // meaningful.
        if (hasFocus && hasBitmap()) {
            refit(true);
        }
    }

    public void setDrawingService (GridRenderer service) {
        this.gridRenderer = service;
    }

    public void setImageBitmap (Bitmap bitmap) {
        if (hasBitmap()) {
            System.gc();
        }
        this.bitmap = bitmap;
        // zoomSquare must be set before a bitmap is assigned.
        zoomSquare.setImageBitmap(this.bitmap);

        // if an image was already loaded, it needs to be refitted
        fitted = false;
        // The fit is computed on the next refit, for example on a focus change or a save.
        resetZoom();

        if (this.listener != null) {
            // Passes false when null was given.
            listener.onImageLoaded(hasBitmap());
        }
    }

    /**
     * Create a listener that can be notified when specific events occur within this view.
     */
    public void setListener (Listener listener) {
        this.listener = listener;
    }

    /**
     * Allows the zoom square to be shown.
     * @param value If true, allow showing the zoom square
     */
    public void setTouchEnabled(boolean value) {
        this.touchEnabled = value;
    }

    /**
     * ZoomSquare advanced zoom handler.
     */
    public void setZoomSquare(ZoomImageView zoomSquare) {
        // Must be called before setImageBitmap, setImageAdjustments, drawing or touch handling,
        // all of which use zoomSquare.
        this.zoomSquare = zoomSquare;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // SurfaceView skips onDraw by default; clearing will-not-draw enables it.
        setWillNotDraw(false);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    public interface Listener {
        void onSaveFailed(Exception ex);
        void onZoomFailed(Exception ex);
        /**
         * Receives the file name only, not the directory.
         */
        void onSaved(String fileName);
        void onZoomChanged(boolean fitted);
        void onImageLoaded(boolean hasBitmap);
    }
}
