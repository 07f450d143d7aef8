/*
 * Drives MainActivity under Robolectric with a shared 400x300 JPEG written with Color.BLUE, then
 * checks the grid the canvas view draws and how the view reacts to touch. start() stores a 3 px
 * stroke before the activity is built, waits for the view's bitmap and only then gives the window
 * focus. Each test reads the view's private scale and offsets by reflection to turn picture
 * coordinates into screen pixels. touch() builds MotionEvents on the shadowed clock, so taps of
 * exact lengths, pinches and drags can be replayed.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.SketchDocument;
import uk.brivazo.sketchgrid.utils.Helpers;

@RunWith(RobolectricTestRunner.class)
public class CanvasJobsTest {
    /**
     * Controller, activity and canvas view, rebuilt by start() before every test.
     */
    private ActivityController<MainActivity> c;
    private MainActivity a;
    private CanvasGridView v;

    @Before
    public void start() throws Exception {
        // a 3 px stroke setting so the lines cover whole pixels in the pure grid colour
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("stroke_width", "3").commit();
        File f = TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 400, 300, Color.BLUE);
        // The file reaches MainActivity as an ACTION_SEND share with EXTRA_STREAM, the same path a
        // gallery share takes.
        Intent i = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        c = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = c.get();
        v = a.findViewById(R.id.myImageView);
        TestSupport.createSurfaces(a.getWindow().getDecorView());
        assertTrue(TestSupport.waitFor(v::hasBitmap));
        // Focus is given only after the bitmap exists; the scale == minScale check below shows the
        // picture is fitted by then.
        c.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
    }

    /**
     * Reflection ties these tests to the view's field names scale, offsetX, offsetY, minScale and
     * fitted.
     */
    private float f(String name) {
        return ReflectionHelpers.<Float>getField(v, name);
    }

    /** Counts grid-red screen pixels over the picture rectangle [x0,x1)x[y0,y1). */
    private int red(int x0, int y0, int x1, int y1) {
        Bitmap b = TestSupport.draw(v);
        // Each picture edge maps to screen as offset + picture * scale and is rounded. For
        // example, with scale 0.5 and offsetX 10, picture x 198..202 covers screen x 109..110.
        float s = f("scale"), ox = f("offsetX"), oy = f("offsetY");
        int n = 0;
        for (int y = Math.round(oy + y0 * s); y < Math.round(oy + y1 * s); y++)
            for (int x = Math.round(ox + x0 * s); x < Math.round(ox + x1 * s); x++) {
                int p = b.getPixel(x, y);
                // These thresholds accept strong or anti-aliased red but reject white and blue.
                if (Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) n++;
            }
        return n;
    }

    @Test
    public void gridLinesNumbersAndGridButton() {
        // Starts fitted at the smallest allowed scale, below 1, so the 400x300 picture is shown
        // shrunk.
        assertTrue(f("scale") < 1 && f("scale") == f("minScale"));
        // 2 squares across a 400 px picture: a vertical line at x 200 and a horizontal at y 200
        assertTrue(red(198, 20, 202, 280) >= 200);
        assertTrue(red(20, 198, 380, 202) >= 250);
        // The top-left, top-right and bottom-right quadrants, each kept 4 picture px clear of the
        // lines, must hold no red. The bottom-left quadrant is not checked.
        assertEquals(0, red(0, 0, 196, 196) + red(204, 0, 400, 196) + red(204, 204, 400, 300));
        // numbers off by default; the image settings screen turns them on and returns RESULT_OK
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        // Sets effects.smooth in the saved document under STATE_CONFIG_GSON before the settings
        // round trip, and the RESULT_OK handling then shows numbers.
        SketchDocument doc = Helpers.fromJson(prefs.getString("STATE_CONFIG_GSON", null), SketchDocument.class);
        doc.effects.smooth = true;
        prefs.edit().putString("STATE_CONFIG_GSON", doc.toJson()).commit();
        a.onGridSettingsClicked(null);
        // Delivers RESULT_OK for the intent MainActivity just started, without running the started
        // activity.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // After the result the view clears fitted, so focus is given again to refit before
        // drawing.
        assertTrue(TestSupport.waitFor(() -> !ReflectionHelpers.<Boolean>getField(v, "fitted")));
        c.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
        // Red in the strip left of the vertical line and in the strip above the horizontal line,
        // both away from the lines, counts as drawn numbers.
        assertTrue(red(140, 0, 196, 45) > 20);
        assertTrue(red(0, 140, 45, 196) > 20);
        assertTrue(red(198, 50, 202, 280) >= 200);
        // The drawer's grid toggle must remove every red pixel over the whole picture.
        a.findViewById(R.id.btnDrawerShowHideGrid).performClick();
        assertEquals(0, red(0, 0, 400, 300));
    }

    private void touch(int action, long down, float... xy) {
        // Coordinates come as x,y pairs, one pair per pointer with ids 0..n-1. For example,
        // touch(ACTION_MOVE, d, 10, 20, 30, 40) makes two pointers. All events of one gesture
        // share down time d, and the event time is the current fake clock.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(float px, float py, long ms) {
        // Maps a picture point to screen pixels and holds the finger for exactly ms of fake time
        // before lifting.
        float x = f("offsetX") + px * f("scale"), y = f("offsetY") + py * f("scale");
        long d = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, d, x, y);
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        touch(MotionEvent.ACTION_UP, d, x, y);
    }

    private int zoomColour() {
        View z = a.findViewById(R.id.ivZoomSquare);
        assertEquals(View.VISIBLE, z.getVisibility());
        // Fails unless the zoom square is visible, then samples the centre pixel of its rendering.
        return TestSupport.draw(z).getPixel(z.getWidth() / 2, z.getHeight() / 2);
    }

    @Test
    public void tapShowsZoomSquare() {
        View z = a.findViewById(R.id.ivZoomSquare);
        tap(100, 100, 100); // the blue left square
        int p = zoomColour();
        assertTrue(Color.blue(p) > 200 && Color.red(p) < 60 && Color.green(p) < 60);
        z.performClick();
        assertEquals(View.INVISIBLE, z.getVisibility());
        // A second tap elsewhere shows the square again, this time sampling a white area.
        tap(300, 100, 100);
        p = zoomColour();
        assertTrue(Color.red(p) > 220 && Color.green(p) > 220 && Color.blue(p) > 220);
        tap(100, 250, 100); // a tap on the picture hides it too
        assertEquals(View.INVISIBLE, z.getVisibility());
        tap(100, 100, 70);
        // Presses of 70 ms and 230 ms both leave the square hidden, while the 100 ms press above
        // showed it.
        tap(100, 100, 230);
        assertEquals(View.INVISIBLE, z.getVisibility());
        // With touch disabled from the drawer, even a 100 ms tap no longer shows the square.
        a.findViewById(R.id.btnDrawerDisableTouch).performClick();
        tap(100, 100, 100);
        assertEquals(View.INVISIBLE, z.getVisibility());
    }

    private void pinch(float from, float to) {
        // Two fingers on the view's horizontal centre line move symmetrically from half-gap from
        // to half-gap to in 20 steps of 10 ms. pinch(60, 500) widens the gap from 120 to 1000 px.
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long d = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, d, cx - from, cy);
        // The second pointer's index 1 is packed into the action bits with
        // ACTION_POINTER_INDEX_SHIFT, and the same is done for its pointer-up below.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), d, cx - from, cy, cx + from, cy);
        for (int i = 1; i <= 20; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            float h = from + (to - from) * i / 20;
            touch(MotionEvent.ACTION_MOVE, d, cx - h, cy, cx + h, cy);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), d, cx - to, cy, cx + to, cy);
        touch(MotionEvent.ACTION_UP, d, cx - to, cy);
    }

    private void drag(float dx, float dy) {
        // One-finger drag from (150,150) in a single move step, far enough here to pass either
        // edge.
        long d = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, d, 150, 150);
        touch(MotionEvent.ACTION_MOVE, d, 150 + dx, 150 + dy);
        touch(MotionEvent.ACTION_UP, d, 150 + dx, 150 + dy);
    }

    @Test
    public void pinchZoomAndPanWithinPicture() {
        float fit = f("scale"), fx = f("offsetX"), fy = f("offsetY");
        pinch(60, 500);
        // The scale is exactly 2 after a pinch that grew the finger gap more than eightfold, so
        // the zoom stops at 2.
        assertEquals(2f, f("scale"), 0);
        drag(2000, 2000);
        // A large drag right and down stops both offsets at 0, which puts the picture's top-left
        // corner at the view's.
        assertEquals(0, f("offsetX"), 0);
        assertEquals(0, f("offsetY"), 0);
        drag(-2000, -2000);
        // At scale 2 the picture is 800x600, so the lowest offsets are the view size minus that.
        // For example, a 480 px wide view stops offsetX at -320.
        assertEquals(v.getWidth() - 800, f("offsetX"), 0.01);
        assertEquals(v.getHeight() - 600, f("offsetY"), 0.01);
        pinch(500, 60);
        // Pinching back in returns to the fitted scale and its offsets, so the fitted scale is the
        // lower limit.
        assertEquals(fit, f("scale"), 0);
        assertEquals(fx, f("offsetX"), 0.01);
        assertEquals(fy, f("offsetY"), 0.01);
    }
}
