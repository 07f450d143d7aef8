package uk.brivazo.sketchgrid.Services;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws the numbered square grid over an image.
 */
public class GridRenderer {
    /**
     * Draws the grid lines and labels on the provided canvas.
     * @return the size in pixels of one grid square
     */
    public float drawGrid(Canvas canvas, int canvasWidth, int canvasHeight, int squareCount, int strokeWidth, int gridColor, boolean gridEnabled, boolean showLabels, float scale) {
        // Ceil keeps every square at least width/squareCount wide; e.g. 1000 px over 6 squares
        // gives 167, leaving the last column 165 px wide.
        float size = (float)Math.ceil((float) canvasWidth / squareCount);

        if (gridEnabled) {
            Paint paint = new Paint();
            paint.setColor(gridColor);
            // The canvas is already scaled by scale, so dividing keeps stroke and text a constant
            // size on screen; e.g. at scale 0.5 the text is 60 canvas px.
            paint.setStrokeWidth(strokeWidth/scale);
            paint.setTextSize(30/scale);

            // Lines start one square in, so the outer edges of the bitmap never get a line.
            int xOffset = (int)size;
            int yOffset = (int)size;

            // draw vertical lines
            for ( int i = 0; i < squareCount - 1; i++ ) {
                if (showLabels) {
                    // Labels 10 and above (i > 8) have two digits and need a wider left margin.
                    int textMarginLeft = (i > 8 ? 22 : 15);
                    int textMarginRight = 15;
                    // A margin of 15 at scale 0.5 becomes 15 + 30 = 45 canvas px.
                    textMarginLeft = (int)(textMarginLeft + (textMarginLeft/scale));
                    textMarginRight = (int)(textMarginRight + (textMarginRight/scale));

                    canvas.drawText(String.valueOf(i+1), (xOffset - textMarginLeft), textMarginRight, paint);
                }

                canvas.drawLine(xOffset, 0, xOffset, canvasHeight, paint);
                xOffset += size;
            }

            // roughly work out how many rows should be roughly fitting in the canvas
            int rows = (int)Math.floor(canvasHeight/size);
            // One line per whole square that fits the height; e.g. 800 px at 167 px per square
            // gives 4 lines.
            for ( int i = 0; i < rows; i++ ) {
                if (showLabels) {
                    int textMarginRight = 15;
                    int textMarginTop = (i > 8 ? 22 : 15);
                    textMarginRight = (int)(textMarginRight + (textMarginRight/scale));
                    textMarginTop = (int)(textMarginTop + (textMarginTop/scale));

                    // draw number of the row on the canvas, accounting for constant text size on the screen
                    canvas.drawText(String.valueOf(i+1), (textMarginRight/2), (yOffset - (textMarginTop/2)), paint);
                }

                canvas.drawLine(0, yOffset, canvasWidth, yOffset, paint);
                yOffset += size;
            }
        }

        // The size is returned even when the grid is disabled, so callers can still snap to
        // squares.
        return size;
    }
}
