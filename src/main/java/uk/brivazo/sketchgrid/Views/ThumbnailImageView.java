package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.p;
import android.util.AttributeSet;

import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.utils.ColorMatrixHelper;

/**
 * Image view that overlays a grid, drawn by the GridRenderer given to setDrawingService, using the
 * stored sketch parameters and flags.
 */
public class ThumbnailImageView extends p {

    private Paint paint;

    private int rowCount, columnCount;
    private int lineWidth;
    private int lineSpacingX, lineSpacingY;
    private boolean invert = false, greyscale = false;
    private float opacity = 1;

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

    /**
     * Each of r, g and b is divided by 128, so 128 leaves that channel unchanged.
     */
    public void applyColorScale(int r, int g, int b) {

        paint = ColorMatrixHelper.createColorScalePaint(r,g,b);

        setLayerType(LAYER_TYPE_HARDWARE, paint); // The layer is composited with the paint's color filter
    }

    /**
     * Values are only stored here; they take effect on the next onDraw.
     */
    public void setSketchParams(int r, int c, int xS, int yS, int lw, float op) {
        lineSpacingX = xS;
        lineSpacingY = yS;
        lineWidth = lw;
        opacity = op;
        columnCount = c;
        rowCount = r;
    }

    public void setFlags(boolean inf, boolean gf) {
        invert = inf;
        greyscale = gf;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // The grid is drawn only while invert is set, and setDrawingService must have been called
        // before such a draw.
        if(invert) {

                // The width leaves out the clipped left edge: a 400px canvas clipped from x=100
                // gives a grid width of 300.
                drawingService.drawGrid(
                        c,
                        c.getWidth() - c.getClipBounds().left,
                        c.getHeight(),
                        lineSpacingX,
                        lineSpacingY,
                        lineWidth,
                        invert,
                        greyscale,
                        opacity
                );
        };

    }

    public void setDrawingService(GridRenderer drawingService) {
        this.drawingService = drawingService;
    }
}
