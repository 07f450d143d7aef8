/*
 * Checks the main screen's controls under Robolectric: the start screen, the navigation drawer and
 * its rows, the options menu, the premium and store links, and the save, grid, touch and rotate
 * buttons. Each test calls start first. It launches the activity either plainly or with a shared
 * 60×40 JPEG, waits for the load state to match, gives the window focus and lets queued work run.
 * The small helpers then find views in the current activity, tap by sending raw touch events, read
 * drawer and background state, and take the next started intent from the shadow activity.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.utils.Helpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-mdpi")
public class MainScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start; every helper reads views from this activity, so none of them can run before
     * start.
     */
    private MainActivity a;

    private void start(boolean pic) throws Exception {
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // With pic set, the launch intent is replaced by a share of a 60×40 blue picture written
        // to the cache directory.
        if (pic) i = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(TestSupport.writeJpeg(new File(ctx.getCacheDir(), "p.jpg"), 60, 40, Color.BLUE)));
        var c = Robolectric.buildActivity(MainActivity.class, i).setup();
        a = c.get();
        TestSupport.createSurfaces(a.getWindow().getDecorView());
        // Waits until the grid's bitmap state equals pic, so a plain launch passes at once and a
        // share waits for the load.
        assertTrue(TestSupport.waitFor(() -> grid().hasBitmap() == pic));
        c.windowFocusChanged(true);
        idle();
    }

    private <T extends View> T v(int id) { return a.findViewById(id); }
    /**
     * Blue enough means blue above 200 and red below 60; green is not checked.
     */
    private static boolean blue(int p) { return Color.blue(p) > 200 && Color.red(p) < 60; }
    private void idle() { TestSupport.waitFor(() -> true); }
    private CanvasGridView grid() { return v(R.id.myImageView); }
    private Toolbar bar() { return v(R.id.toolbar); }
    private boolean open() { return ((DrawerLayout) v(R.id.drawer_layout)).isDrawerOpen(); }
    private Intent next() { return shadowOf(a).getNextStartedActivity(); }
    private int bg(int id) { return ((ColorDrawable) v(id).getBackground()).getColor(); }
    /**
     * The colour a drawer button's background should have when its feature is on or off.
     */
    private int col(boolean on) { return ctx.getColor(on ? R.color.drawerButtonBgActive : R.color.drawerButtonBgInactive); }

    /**
     * Takes the next started activity and requires a market link for the given package.
     */
    private void assertStore(String pkg) {
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=" + pkg, i.getDataString());
    }

    private void openDrawer() {
        // Clicks every ImageButton child of the toolbar; the tests open the drawer this way.
        for (int i = 0; i < bar().getChildCount(); i++)
            if (bar().getChildAt(i) instanceof ImageButton) bar().getChildAt(i).performClick();
        idle();
    }

    private void tap(View v, float x, float y, int ms) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the main looper by ms between down and up, so 100 ms is a held press and 0 is a
        // plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private void tapRow(int pos) {
        ListView l = v(R.id.drawerList);
        // Taps 20 px from the list's left edge and 10 px below the top of the row at pos.
        tap(l, 20, l.getChildAt(pos).getTop() + 10, 0);
    }

    private boolean zoomShows() {
        // Holds a press at the grid centre for 100 ms, records whether the zoom square became
        // visible, then clicks the square before returning the recorded value.
        tap(grid(), grid().getWidth() / 2f, grid().getHeight() / 2f, 100);
        View z = v(R.id.ivZoomSquare);
        boolean shown = z.getVisibility() == View.VISIBLE;
        z.performClick();
        return shown;
    }

    @Test
    public void startScreenWithDrawerItemsOff() throws Exception {
        start(false);
        assertEquals(ctx.getString(R.string.app_name) + " - FREE", a.getTitle().toString());
        assertEquals(View.VISIBLE, v(R.id.layoutStartButton).getVisibility());
        assertTrue(v(R.id.btnLoadImage).isShown());
        assertEquals(View.INVISIBLE, grid().getVisibility());
        assertEquals(View.INVISIBLE, v(R.id.buttonLayout).getVisibility());
        // Without a picture, a held press must not show the zoom square.
        tap(grid(), 100, 100, 100); // no picture yet: nothing to zoom
        assertEquals(View.INVISIBLE, v(R.id.ivZoomSquare).getVisibility());
        openDrawer();
        ListView l = v(R.id.drawerList);
        // Rows 1 to 3 are dimmed to 0.4 while nothing is loaded; rows 0, 4 and 5 stay at full
        // alpha.
        for (int i = 0; i < 6; i++)
            assertEquals(i > 0 && i < 4 ? 0.4f : 1f, l.getChildAt(i).findViewById(R.id.title).getAlpha(), 0);
        // Tapping the dimmed rows must do nothing: the drawer stays open, no activity is started
        // and no permission is requested.
        for (int i = 1; i < 4; i++) tapRow(i);
        assertTrue(open());
        assertNull(next());
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void drawerFadesToolbarAndBlocksTouch() throws Exception {
        start(true);
        openDrawer();
        assertTrue(open());
        // An open drawer fades the toolbar to half alpha and keeps the held press from showing
        // zoom on the grid.
        assertEquals(0.5f, bar().getAlpha(), 0);
        assertFalse(zoomShows());
        // Row 5 closes the drawer, restores the toolbar and starts AboutActivity; afterwards the
        // held press shows zoom again.
        tapRow(5);
        assertFalse(open());
        assertEquals(1f, bar().getAlpha(), 0);
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(zoomShows());
    }

    @Test
    public void optionsMenuItems() throws Exception {
        start(false);
        assertTrue(bar().getMenu().performIdentifierAction(R.id.action_load_image, 0));
        assertEquals(ctx.getString(R.string.image_source_chooser_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(bar().getMenu().performIdentifierAction(R.id.action_settings, 0));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    private Dialog premium() {
        v(R.id.btnLoadImage).performClick();
        // Item 1 of the source chooser is Web, which the free edition answers with the premium
        // dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void webChoiceShowsPremiumDialog() throws Exception {
        start(false);
        Dialog d = premium();
        // Get premium closes the dialog and links to the package without the .free suffix; the
        // rate button below links to the .free package instead.
        d.findViewById(R.id.btnGetPremium).performClick();
        assertFalse(d.isShowing());
        assertStore("uk.brivazo.sketchgrid");
        d = premium();
        // Not now closes the dialog without starting anything.
        d.findViewById(R.id.btnNotNow).performClick();
        assertFalse(d.isShowing());
        assertNull(next());
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        start(true);
        v(R.id.btnRate).performClick();
        assertStore("uk.brivazo.sketchgrid.free");
    }

    @Test
    public void saveWritesJpegOrToastsRefusal() throws Exception {
        start(true);
        ShadowApplication app = shadowOf(a.getApplication());
        String w = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With write permission granted, row 1 saves at once, shows a toast, logs an analytics
        // event and leaves one file in the save path.
        app.grantPermissions(w);
        openDrawer();
        tapRow(1);
        assertEquals(ctx.getString(R.string.message_image_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("action=Save image")));
        File[] files = new File(Helpers.getSavePath(ctx)).listFiles();
        // Exactly one file is expected, so the save directory must hold no earlier picture when
        // the test runs.
        assertEquals(1, files.length);
        Bitmap b = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(grid().getWidth(), b.getWidth());
        // The saved image must be as wide as the grid, and the point a quarter across and 5 px
        // below the middle must be blue.
        assertTrue(blue(b.getPixel(b.getWidth() / 4, b.getHeight() / 2 + 5)));
        // Once the grant is withdrawn, row 1 requests permission instead; answering with two -1
        // (PERMISSION_DENIED) results gives the refusal toast.
        app.denyPermissions(w);
        openDrawer();
        tapRow(1);
        var r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[] {-1, -1});
        assertEquals(ctx.getString(R.string.error_image_save_permission), ShadowToast.getTextOfLatestToast());
    }

    private int redX() {
        // Scans the row 20 px below the middle of the drawn grid from left to right and returns
        // the x of the first strongly red pixel, or -1 when the row has none.
        Bitmap b = TestSupport.draw(grid());
        for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, b.getHeight() / 2 + 20);
            if (Color.red(p) > 200 && Color.green(p) < 80 && Color.blue(p) < 80) return x;
        }
        return -1;
    }

    @Test
    public void gridButtonHidesAndShowsGrid() throws Exception {
        start(true);
        int line = redX(), id = R.id.btnDrawerShowHideGrid;
        // With the grid on, the first red pixel on that row lies within 2 px of the grid's middle,
        // and the button shows the active colour.
        assertEquals(grid().getWidth() / 2f, line, 2);
        assertEquals(col(true), bg(id));
        // The first press turns the grid off (no red pixel, inactive colour); the second turns it
        // back on at the same x.
        for (boolean on : new boolean[] {false, true}) {
            v(id).performClick();
            assertEquals(on ? line : -1, redX());
            assertEquals(col(on), bg(id));
        }
    }

    @Test
    public void touchButtonTogglesZoomAndIsSaved() throws Exception {
        start(true);
        // The first press disables touch, so the held press no longer shows zoom; the second
        // enables it again, and each time the stored JSON's effects.enabled follows.
        for (boolean on : new boolean[] {false, true}) {
            v(R.id.btnDrawerDisableTouch).performClick();
            assertEquals(on, zoomShows());
            assertEquals(col(on), bg(R.id.btnDrawerDisableTouch));
            String json = PreferenceManager.getDefaultSharedPreferences(ctx).getString("STATE_CONFIG_GSON", "");
            assertEquals(on, new JSONObject(json).getJSONObject("effects").getBoolean("enabled"));
        }
    }

    @Test
    public void rotateTurnsQuarterEachPress() throws Exception {
        start(true);
        int[][] d = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}}; // where the blue half goes
        for (int k = 0; k < 4; k++) {
            // Rotation yields a new bitmap object, so the wait compares references until it
            // arrives.
            Bitmap prev = grid().getImageBitmap();
            v(R.id.btnDrawerRotate).performClick();
            assertTrue(TestSupport.waitFor(() -> grid().getImageBitmap() != prev));
            Bitmap b = grid().getImageBitmap();
            // The 60×40 picture turns a quarter per press: after presses 0 and 2 it is 40×60,
            // after presses 1 and 3 it is 60×40.
            assertEquals(k % 2 == 0 ? 40 : 60, b.getWidth());
            assertEquals(k % 2 == 0 ? 60 : 40, b.getHeight());
            int w = b.getWidth() / 2, h = b.getHeight() / 2;
            // Samples 4 px in from the edge given by d[k]; after press 0 on a 40×60 bitmap, w = 20
            // and h = 30, so the point is (20, 4), near the top centre.
            assertTrue("press " + k, blue(b.getPixel(w + d[k][0] * (w - 4), h + d[k][1] * (h - 4))));
        }
    }
}
