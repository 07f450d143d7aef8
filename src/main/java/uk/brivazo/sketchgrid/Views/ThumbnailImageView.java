/*
 * Draws whatever the parent view draws and then, when showGrid is set, overlays a grid through
 * GridRenderer. Grid settings arrive through setSketchParams and setFlags and are only read during
 * onDraw. applyColorScale swaps in a colour-scaling paint and uses it for a hardware layer, so the
 * whole view, grid included, is tinted when the layer is composited. Each constructor creates a
 * default paint and enables the drawing cache.
 */
package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.utils.ColorMatrixHelper;

public class ThumbnailImageView extends p {

    private Paint paint;

    private int imageWidth, imageHeight;
    private int gridColor;
    private int squareCount, strokeWidth;
    private boolean showGrid = false, showLabels = false;
    /**
     * Defaults to 1, so the grid is drawn unscaled until setSketchParams supplies a value.
     */
    private float scale = 1;

    private GridRenderer drawingService;

    public ThumbnailImageView(Context context) {
        super(context);

        paint = new Paint();

        setDrawingCacheEnabled(true);
        buildDrawingCache();
    }

    public ThumbnailImageView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        paint = new Paint();

        setDrawingCacheEnabled(true);
        buildDrawingCache();
    }

    public ThumbnailImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();

        setDrawingCacheEnabled(true);
        buildDrawingCache();
    }

    public void applyColorScale(int r, int g, int b) {

        // Each channel is scaled by its value over 128: r 128 keeps red unchanged, 64 halves it
        // and 256 doubles it.
        paint = ColorMatrixHelper.createColorScalePaint(r,g,b);

        setLayerType(LAYER_TYPE_HARDWARE, paint); // The layer is composited with the paint's color filter
    }

    /**
     * Only stores the values, so callers must trigger a redraw themselves for the grid to change.
     */
    public void setSketchParams(int imageWidth, int imageHeight, int squareCount, int strokeWidth, int gridColor, float scale) {
        this.squareCount = squareCount;
        this.strokeWidth = strokeWidth;
        this.gridColor = gridColor;
        this.scale = scale;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
    }

    public void setFlags(boolean showGrid, boolean showLabels) {
        this.showGrid = showGrid;
        this.showLabels = showLabels;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // The grid is drawn only while showGrid is set, and setDrawingService must have been called
        // before such a draw.
        if(showGrid) {

                // The width excludes the part clipped off on the left: a canvas 800 wide with clip
                // left 100 passes 700. showGrid is always true at this point.
                drawingService.drawGrid(
                        c,
                        c.getWidth() - c.getClipBounds().left,
                        c.getHeight(),
                        squareCount,
                        strokeWidth,
                        gridColor,
                        showGrid,
                        showLabels,
                        scale
                );
        }

    }

    public void setDrawingService(GridRenderer drawingService) {
        this.drawingService = drawingService;
    }
}
