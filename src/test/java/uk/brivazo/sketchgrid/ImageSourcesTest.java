/*
 * Drives MainActivity under Robolectric through each way a picture can arrive: the "Load image
 * from" chooser (Library, Web, and Camera when the device reports one), a document picker result,
 * a camera capture written through a content provider, and an ACTION_SEND share. Each test builds
 * the activity with start, which keeps the controller in a field so that assertShows can later
 * reach the same activity, send window focus and draw the grid. Pictures are 200×200 JPEGs written
 * to the app's files directory. Pixel checks allow a tolerance because JPEG shifts colours
 * slightly.
 */
package uk.brivazo.sketchgrid;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-mdpi")
public class ImageSourcesTest {
    /**
     * Set by start and read by assertShows and the recreate test, so start must run before either.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent intent) {
        // setup() runs the activity through its launch lifecycle; surfaces are then made for the
        // whole decor view tree before any test waits for a picture.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.createSurfaces(controller.get().getWindow().getDecorView());
        return controller.get();
    }

    /**
     * Takes the most recent dialog, asserts that it is showing with the chooser title, then reads
     * every adapter row as text and demands exactly the given list in order; Camera is third only
     * when present, and clickOnItem(2) in the camera test relies on that order.
     */
    private static AlertDialog chooser(String... items) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Load image from", shadowOf(dialog).getTitle().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++)
            shown.add(dialog.getListView().getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList(items), shown);
        return dialog;
    }

    /**
     * Sets FEATURE_CAMERA_ANY on the shadow package manager; the tests call it before start, since
     * the chooser's items are compared once the activity is built.
     */
    private static PackageManager camera(boolean on) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, on);
        return pm;
    }

    private static File jpeg(String name, int color) throws Exception {
        return TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), name), 200, 200, color);
    }

    private static ListView drawerList(Activity a) {
        return a.findViewById(R.id.drawerList);
    }

    // Waits for the load, fits the picture as on focus, checks drawn pixels and the loaded screen.
    private void assertShows(int color) {
        // The grid must report a bitmap before focus is sent, so a load that never finishes fails
        // here rather than as a blank drawing.
        CanvasGridView grid = controller.get().findViewById(R.id.myImageView);
        assertTrue(TestSupport.waitFor(grid::hasBitmap));
        // Focus is delivered only after loading, and the wait that follows gives queued work a
        // chance to run before the grid is drawn.
        controller.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
        Bitmap b = TestSupport.draw(grid);
        // Both samples lie on one row, a fifth of the width above the middle: for a 400 px wide
        // drawing, x = 80 must match the picture colour and x = 320 must be white, both at y =
        // height/2 − 80.
        int w = b.getWidth(), y = b.getHeight() / 2 - w / 5;
        assertClose(color, b.getPixel(w / 5, y));
        assertClose(Color.WHITE, b.getPixel(w * 4 / 5, y));
        // A loaded picture must swap the start button layout for the button bar.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.buttonLayout).getVisibility());
        assertEquals(View.INVISIBLE, controller.get().findViewById(R.id.layoutStartButton).getVisibility());
    }

    private static void assertClose(int expected, int actual) {
        // Each RGB channel must differ by less than 20, and the failure message is the actual
        // pixel in hex; for expected red (255,0,0), a pixel (240,12,5) passes, while (230,0,0)
        // fails on red.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 20
                && Math.abs(Color.green(expected) - Color.green(actual)) < 20
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 20);
    }

    /**
     * Reads the alpha of the title view in one drawer row; the tests use it to tell a dimmed row
     * (0.4) from a fully shown one (1).
     */
    private static float titleAlpha(Activity a, int row) {
        return ((TextView) drawerList(a).getChildAt(row).findViewById(R.id.title)).getAlpha();
    }

    @Test
    public void chooserListsCameraOnlyWithOneAndRefusedPermissionShowsError() {
        // The first activity sees a camera and lists three sources; the second is built after the
        // feature is turned off and lists two.
        camera(true);
        start(new Intent()).findViewById(R.id.btnLoadImage).performClick();
        chooser("Library", "Web", "Camera");

        camera(false);
        MainActivity activity = start(new Intent());
        ListView list = drawerList(activity);
        View row = list.getChildAt(0);
        // The centre of the first drawer row, in list coordinates, is sent as a down and then an
        // up 50 ms later, so the list handles a tap on row 0, which brings up the chooser.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // No storage permission is granted here, so choosing Library asks for permissions instead
        // of opening the picker.
        shadowOf(chooser("Library", "Web")).clickOnItem(0);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2000, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(READ_EXTERNAL_STORAGE));
        // The result array holds two denials, and the activity must answer with the "Permission
        // refused" toast.
        activity.onRequestPermissionsResult(2000, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission refused", ShadowToast.getTextOfLatestToast());
    }

    private static Intent pick(MainActivity activity, File file) {
        activity.findViewById(R.id.btnLoadImage).performClick();
        shadowOf(chooser("Library", "Web")).clickOnItem(0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1000, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent picker = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return started.intent;
    }

    @Test
    public void galleryLoadsPickedPictureAndFreeEditionRefusesOversizedFile() throws Exception {
        // Granted up front so that the Library choice goes straight to the picker and not to a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(new Intent());
        // Row 1 is dimmed to 0.4 while nothing is loaded; after the load, rows 1 to 3 must be
        // fully opaque.
        assertEquals(0.4f, titleAlpha(activity, 1), 0.001f);
        pick(activity, jpeg("red.jpg", Color.RED));
        assertShows(Color.RED);
        TestSupport.waitFor(() -> true);
        for (int row = 1; row <= 3; row++) assertEquals(1f, titleAlpha(activity, row), 0.001f);

        File big = new File(activity.getFilesDir(), "big.jpg");
        // setLength gives the file exactly one byte more than AppConfig.maxImageBytes without
        // writing any data, so only its size is under test.
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) { f.setLength(AppConfig.maxImageBytes + 1); }
        Bitmap before = ((CanvasGridView) activity.findViewById(R.id.myImageView)).getImageBitmap();
        pick(activity, big);
        assertEquals("The free edition loads images up to 2048 KB", ShadowToast.getTextOfLatestToast());
        // The refused file must leave the very same bitmap object in the grid and the red picture
        // still drawn.
        assertSame(before, ((CanvasGridView) activity.findViewById(R.id.myImageView)).getImageBitmap());
        assertShows(Color.RED);
    }

    @Test
    public void cameraCaptureThroughFileProviderIsLoaded() throws Exception {
        PackageManager pm = camera(true);
        // Registers a fake activity for ACTION_IMAGE_CAPTURE, so the package manager can resolve
        // the capture intent to a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(new Intent());
        activity.findViewById(R.id.btnLoadImage).performClick();
        // Index 2 is Camera, in the order that chooser has just asserted.
        shadowOf(chooser("Library", "Web", "Camera")).clickOnItem(2);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // The capture intent must carry, as its output target, a content URI under the app's
        // provider authority.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals("uk.brivazo.sketchgrid.free.my.package.name.provider", out.getAuthority());
        // Plays the camera: the blue JPEG's bytes are written through the content resolver to that
        // output URI.
        try (OutputStream s = activity.getContentResolver().openOutputStream(out)) {
            s.write(Files.readAllBytes(jpeg("shot.jpg", Color.BLUE).toPath()));
        }
        // The result carries no data intent, as a camera that writes to EXTRA_OUTPUT returns it,
        // so the activity must read the picture from the URI it handed out.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertShows(Color.BLUE);
    }

    @Test
    public void sharedPictureIsShownAndKeptAcrossRecreate() throws Exception {
        // The share intent is given at launch, so the picture arrives through the start intent
        // rather than through an activity result.
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg("green.jpg", Color.GREEN))));
        assertShows(Color.GREEN);
        // recreate replaces the activity, so controller.get() now returns a new instance whose
        // decor view needs its own surfaces before the second check.
        controller.recreate();
        TestSupport.createSurfaces(controller.get().getWindow().getDecorView());
        assertShows(Color.GREEN);
    }
}
