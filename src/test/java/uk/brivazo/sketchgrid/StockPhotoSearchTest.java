/*
 * Runs the stock photo search screen end to end against a local StockPhotoServer that serves three
 * generated JPEGs from a temporary folder. start points the static AppConfig.stockPhotoBaseUrl at
 * that server and stop puts the old value back, so tests share the setting only for their own run.
 * The first test searches, taps a result to open the slideshow, swipes to the second photo and
 * uses it, then hands the result intent to MainActivity and checks the canvas image. The second
 * test stops the server first and expects an error toast. Background work is awaited through
 * TestSupport.waitFor, which keeps running the main looper.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stockphoto.StockPhotoServer;
import uk.brivazo.sketchgrid.Fragments.ImageSliderFragment;
import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;

@RunWith(RobolectricTestRunner.class)
public class StockPhotoSearchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private StockPhotoServer server;
    /**
     * Read when the test object is built, before start overwrites it, so stop can restore it.
     */
    private final String oldUrl = AppConfig.stockPhotoBaseUrl;

    @Before
    public void start() throws Exception {
        File dir = tmp.getRoot();
        // Each image has its colour on the left half and white on the right; the test expects the
        // two apple files for the apple query and nothing for dog.
        TestSupport.writeJpeg(new File(dir, "red-apple.jpg"), 200, 100, Color.RED);
        TestSupport.writeJpeg(new File(dir, "green-apple.jpg"), 200, 100, Color.GREEN);
        TestSupport.writeJpeg(new File(dir, "cat.jpg"), 200, 100, Color.BLUE);
        server = new StockPhotoServer(dir, 0);
        server.start();
        AppConfig.stockPhotoBaseUrl = server.baseUrl();
    }

    @After
    public void stop() {
        server.stop();
        AppConfig.stockPhotoBaseUrl = oldUrl;
    }

    /**
     * The list is returned before any results arrive, so callers must wait on it.
     */
    private static RecyclerView search(Activity a, String query) {
        ((EditText) a.findViewById(R.id.etSearchQuery)).setText(query);
        RecyclerView list = a.findViewById(R.id.rvSearchResults);
        a.findViewById(R.id.btnSearch).performClick();
        return list;
    }

    /**
     * Sends down at x0, a move to the midpoint only when x0 and x1 differ, then up at x1, spread
     * over 100 ms; equal x values make a tap.
     */
    private static void touch(View v, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        if (x1 != x0) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Samples width / xDiv on the middle row and accepts a summed RGB distance under 60; for a
     * 200-wide image, xDiv 4 reads x 50 (colour half) and 4/3f reads x 150 (white half).
     */
    private static boolean near(Bitmap b, float xDiv, int c) {
        int p = b.getPixel((int) (b.getWidth() / xDiv), b.getHeight() / 2);
        return Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 60;
    }

    private static boolean shows(View v) {
        return v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void searchListsSlidesAndUsesPhoto() {
        Activity a = Robolectric.buildActivity(StockPhotoSearchActivity.class).setup().get();
        RecyclerView list = search(a, "dog");
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() != null));
        // The dog search must finish with an empty adapter before the same list is reused.
        assertEquals(0, list.getAdapter().getCount());
        search(a, "apple");
        assertTrue(TestSupport.waitFor(() -> list.getChildCount() == 2
                && shows(list.getChildAt(0)) && shows(list.getChildAt(1))));
        assertEquals(2, list.getAdapter().getCount());
        Bitmap thumb = ((BitmapDrawable) ((ImageView) list.getChildAt(0)).getDrawable()).getBitmap();
        // The first row is expected to be green-apple, which the slideshow credit below confirms.
        assertTrue(near(thumb, 4, Color.GREEN));
        assertNull(ShadowToast.getTextOfLatestToast());
        View row = list.getChildAt(0);
        touch(list, row.getWidth() / 2f, row.getWidth() / 2f, row.getHeight() / 2f);
        assertTrue(TestSupport.waitFor(() -> a.getFragmentManager().findFragmentByTag("slideshow") != null));
        View v = ((ImageSliderFragment) a.getFragmentManager().findFragmentByTag("slideshow")).getView();
        assertEquals("1 of 2", ((TextView) v.findViewById(R.id.lbl_count)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.tvCredit)).getText().toString().contains("green-apple"));
        // A 200 px leftward swipe at y 100 moves on one photo.
        touch(v.findViewById(R.id.viewpager), 250, 50, 100);
        assertEquals("2 of 2", ((TextView) v.findViewById(R.id.lbl_count)).getText().toString());
        assertTrue(((TextView) v.findViewById(R.id.tvCredit)).getText().toString().contains("red-apple"));
        v.findViewById(R.id.btnSlideshowUse).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(server.baseUrl() + "images/red-apple.jpg", result.getDataString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Delivers the intent under MainActivity's own requestStockPhoto code, as a finished pick
        // would.
        shadowOf(main).callOnActivityResult(main.requestStockPhoto, Activity.RESULT_OK, result);
        CanvasGridView grid = main.findViewById(R.id.myImageView);
        assertTrue(TestSupport.waitFor(grid::hasBitmap));
        Bitmap b = grid.getImageBitmap();
        // Red at a quarter width and white at three quarters shows the whole red-apple image
        // reached the grid.
        assertTrue(near(b, 4, Color.RED) && near(b, 4 / 3f, Color.WHITE));
    }

    @Test
    public void failedSearchShowsToast() {
        Activity a = Robolectric.buildActivity(StockPhotoSearchActivity.class).setup().get();
        // With the server down, the search request cannot succeed.
        server.stop();
        search(a, "apple");
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Search failed: "));
        assertNull(((RecyclerView) a.findViewById(R.id.rvSearchResults)).getAdapter());
    }
}
