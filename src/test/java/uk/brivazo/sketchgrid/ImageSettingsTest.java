/*
 * Runs MainActivity on a fixed 411x731 dp portrait mdpi screen with a dark blue 400x300 picture.
 * It opens ImageSettingsActivity from the intent MainActivity starts and feeds its result back by
 * hand. Every check renders the grid and samples it through s, ox and oy, which snap() recomputes
 * after each reload, so positions are given as fractions of the picture. The first test goes
 * through save, reload, undo and a toolbar cancel. The second picks a stroke width and a colour in
 * SettingsActivity's dialogs, then checks the grid after a restart.
 */
package uk.brivazo.sketchgrid;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-mdpi")
public class ImageSettingsTest {
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    private CanvasGridView grid;
    private IntentForResult req;
    private Bitmap shot;
    /**
     * Mapping from picture to screen, plus the picture size, all refreshed by snap().
     */
    private float s, ox, oy, bw, bh;

    private void start() throws Exception {
        File f = TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg"), 400, 300, rgb(30, 30, 110));
        mc = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f))).setup();
        main = mc.get();
        grid = main.findViewById(R.id.myImageView);
        TestSupport.createSurfaces(main.getWindow().getDecorView());
        assertTrue(TestSupport.waitFor(grid::hasBitmap));
        snap();
    }

    /** Fits the picture as on window focus and renders the view; s, ox, oy map picture fractions to pixels. */
    private void snap() {
        mc.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
        bw = grid.getImageBitmap().getWidth();
        bh = grid.getImageBitmap().getHeight();
        // The fit keeps the whole picture visible. For example, a 411x600 px view with a 400x300
        // picture gives s = min(1.0275, 2) = 1.0275, ox = 0 and oy ≈ 145.9.
        s = Math.min(grid.getWidth() / bw, grid.getHeight() / bh);
        ox = (grid.getWidth() - bw * s) / 2;
        oy = (grid.getHeight() - bh * s) / 2;
        shot = TestSupport.draw(grid);
    }

    private int px(double fx, double fy) {
        // fx and fy are fractions of the picture, so (0.3, 0.4) is picture point (120, 120) on a
        // 400x300 picture.
        return shot.getPixel((int) (ox + fx * bw * s), (int) (oy + fy * bh * s));
    }

    private static boolean is(int c, int want) {
        // A channel within 79 of the wanted colour matches, so anti-aliased edges still count.
        return Math.abs(red(c) - red(want)) < 80 && Math.abs(green(c) - green(want)) < 80 && Math.abs(blue(c) - blue(want)) < 80;
    }

    /** Lengths of the runs of the colour along the row at 40% of the picture's height. */
    private java.util.List<Integer> runs(int colour) {
        java.util.List<Integer> runs = new java.util.ArrayList<>();
        // Runs along one row are the vertical lines crossing it. With n squares across there are n
        // - 1 inner lines, so 2 gives 1 run and 5 gives 4.
        int y = (int) (oy + 0.4 * bh * s), n = 0;
        for (int x = (int) ox; x <= (int) (ox + bw * s); x++) {
            if (x < shot.getWidth() && is(shot.getPixel(x, y), colour)) n++;
            else if (n > 0) { runs.add(n); n = 0; }
        }
        return runs;
    }

    /** Red pixels in the top 40 px of the picture outside the vertical line columns (the numbers). */
    private int numberPixels() {
        int y0 = (int) (oy + 0.4 * bh * s), n = 0;
        // Columns that are red on the 40% row are line columns and are skipped. Red anywhere else
        // within 40 screen px of the picture's top is counted.
        for (int x = (int) ox; x < (int) (ox + bw * s); x++)
            if (!is(shot.getPixel(x, y0), RED))
                for (int y = (int) oy; y < oy + 40; y++) if (is(shot.getPixel(x, y), RED)) n++;
        return n;
    }

    private ImageSettingsActivity open(int position, int tab) {
        // Position 2 must open the settings on tab 0 and position 3 on tab 1, as the asserts
        // check.
        main.onNavigationItemSelected(null, position);
        req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.requestImageSettings, req.requestCode);
        // The settings activity is built from the intent MainActivity actually started, so it sees
        // the state that MainActivity sent.
        ImageSettingsActivity a = Robolectric.buildActivity(ImageSettingsActivity.class, req.intent).setup().get();
        assertEquals(tab, ((TabHost) a.findViewById(R.id.tabsSettingsHost)).getCurrentTab());
        return a;
    }

    private static SeekBar release(ImageSettingsActivity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        bar.setProgress(progress);
        // Calls onStopTrackingTouch after setProgress, as releasing the thumb would.
        a.onStopTrackingTouch(bar);
        return bar;
    }

    private static int progress(Activity a, int id) {
        return ((SeekBar) a.findViewById(id)).getProgress();
    }

    private static boolean checked(Activity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    private void saveAndReload(ImageSettingsActivity a) {
        a.findViewById(R.id.btnSaveEffects).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap old = grid.getImageBitmap();
        // The settings activity's own result intent is passed to MainActivity's result handling.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // The check is on object identity, so any reload that yields a new bitmap passes, even if
        // its pixels are unchanged.
        assertTrue(TestSupport.waitFor(() -> grid.getImageBitmap() != null && grid.getImageBitmap() != old));
        snap();
    }

    @Test
    public void imageSettingsSaveReloadUndoAndUp() throws Exception {
        start();
        assertEquals(1, runs(RED).size());
        ImageSettingsActivity a = open(2, 0);
        release(a, R.id.seekContrast, 50);
        a.findViewById(R.id.chkBW).performClick();
        a.findViewById(R.id.chkShowGridNumbers).performClick();
        NumberPicker lines = a.findViewById(R.id.npLines);
        lines.setValue(5);
        // NumberPicker.setValue does not notify the listener, so onValueChange is called by hand
        // with the old value 2 and the new value 5.
        a.onValueChange(lines, 2, 5);
        saveAndReload(a);
        int left = px(0.3, 0.4);
        assertTrue("gray " + Integer.toHexString(left), Math.abs(red(left) - blue(left)) < 10 && Math.abs(green(left) - blue(left)) < 10);
        // Contrast 50 together with grayscale drives the dark left sample close to black and the
        // right sample close to white.
        assertTrue("contrast " + Integer.toHexString(left), blue(left) < 20 && green(px(0.7, 0.4)) > 240);
        // With the lines picker at 5, four vertical lines cross the sample row.
        assertEquals(4, runs(RED).size());
        assertTrue(numberPixels() > 30);

        a = open(3, 1);
        // Reopening shows the saved values, so the next settings intent carries the state saved
        // last time.
        assertEquals(50, progress(a, R.id.seekContrast));
        assertTrue(checked(a, R.id.chkBW) && checked(a, R.id.chkShowGridNumbers) && checked(a, R.id.chkShowGrid));
        assertEquals(5, ((NumberPicker) a.findViewById(R.id.npLines)).getValue());
        release(a, R.id.seekGreen, 40);
        release(a, R.id.seekRed, 255);
        a.findViewById(R.id.btnUndoColours).performClick();
        // Undo colours resets red, green and blue to 128. Undo contrast, next, resets contrast to
        // 0 and brightness to 50 and clears grayscale.
        for (int id : new int[] {R.id.seekRed, R.id.seekGreen, R.id.seekBlue}) assertEquals(128, progress(a, id));
        a.findViewById(R.id.btnUndoContrast).performClick();
        assertEquals(0, progress(a, R.id.seekContrast));
        assertEquals(50, progress(a, R.id.seekBrightness));
        assertFalse(checked(a, R.id.chkBW));
        release(a, R.id.seekRed, 255);
        release(a, R.id.seekBrightness, 75);
        a.findViewById(R.id.chkShowGridNumbers).performClick();
        saveAndReload(a);
        left = px(0.3, 0.4);
        assertTrue("lighter " + Integer.toHexString(left), green(left) > 145 && blue(left) - green(left) > 50);
        assertTrue("redder " + Integer.toHexString(left), red(left) - green(left) > 70);
        assertEquals(4, runs(RED).size());
        // With numbers turned off, the top strip outside the line columns holds no red.
        assertEquals(0, numberPixels());

        a = open(2, 0);
        assertEquals(255, progress(a, R.id.seekRed));
        assertEquals(75, progress(a, R.id.seekBrightness));
        assertFalse(checked(a, R.id.chkShowGridNumbers));
        Toolbar bar = a.findViewById(R.id.toolbar);
        assertEquals(a.getString(R.string.edit_image_toolbar_title), bar.getTitle().toString());
        assertNotNull(bar.getNavigationIcon());
        // find() returns the first ImageButton depth-first, here the navigation button, and
        // pressing it must finish with RESULT_CANCELED.
        find(bar, ImageButton.class).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void settingsStrokeWidthAndColourReachTheGrid() throws Exception {
        start();
        // The default stroke gives exactly one red run, 1 px wide.
        assertEquals(java.util.List.of(1), runs(RED));
        SettingsActivity sa = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 0 of the preference list is the stroke width, and row 1 below is the colour.
        sa.getListView().performItemClick(null, 0, 0);
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) names.append(list.getItemAtPosition(i)).append(',');
        assertEquals("1 px,2 px,3 px,5 px,8 px,", names.toString());
        // Row 4 is "8 px", which is stored as the string "8".
        list.performItemClick(null, 4, 4);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sa);
        assertEquals("8", prefs.getString("stroke_width", null));

        sa.getListView().performItemClick(null, 1, 1);
        AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Blue", shadowOf(colours).getItems()[3].toString());
        colours.getListView().performItemClick(null, 3, 3);
        // Row 3 of the colour dialog is Blue, stored as the opaque int 0xFF0000FF.
        assertEquals(0xFF0000FF, prefs.getInt("colour_picker", 0));

        // The restart resumes MainActivity, which then draws with the new stroke and colour.
        mc.pause().stop().restart().start().resume();
        snap();
        assertEquals(0, runs(RED).size());
        java.util.List<Integer> blue = runs(BLUE);
        assertEquals(1, blue.size());
        // An 8 px stroke may show as a blue run of 7 to 9 screen px once scaled and rounded.
        assertTrue("width " + blue, blue.get(0) >= 7 && blue.get(0) <= 9);
    }

    /**
     * Depth-first search over the view tree that returns the first view of the type, or null.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }
}
