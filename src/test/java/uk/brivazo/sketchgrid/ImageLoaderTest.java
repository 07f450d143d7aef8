/*
 * Checks MainActivity's picture loading, then calls the bitmap transformations directly. The
 * pictures are 40x20 JPEGs shared to a fresh activity as file, content or loopback HTTP Uris.
 * start() waits until the view has a bitmap or a toast appears, so both success and failure end
 * the wait. The transformation checks pass two-pixel or 40x20 bitmaps through each transformation
 * and compare channels within 12.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.c_2;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import jp.melbemex.GrayscaleTransformation;
import jp.melbemex.gpuimage.BrightnessFilterTransformation;
import jp.melbemex.gpuimage.ContrastFilterTransformation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.SketchDocument;
import uk.brivazo.sketchgrid.rotation.RotateTransformation;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set only by serve() and stopped after each test, so the port is freed.
     */
    private HttpServer server;

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    private File jpeg(String name) throws Exception {
        // The file goes in the external Pictures folder because getUriForFile rejects files
        // outside the provider's shared paths.
        return TestSupport.writeJpeg(new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name), 40, 20, Color.BLUE);
    }

    /** Serves the JPEG on loopback; returns its URL. */
    private Uri serve() throws Exception {
        byte[] body = Files.readAllBytes(jpeg("served.jpg").toPath());
        // Port 0 lets the system choose a free port, which getAddress() then supplies for the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.jpg", x -> {
            // The exact body length is sent before the body is written.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.jpg");
    }

    /** Starts MainActivity (sharing uri, if given) and waits for a shown picture or a toast. */
    private MainActivity start(Uri uri) {
        Intent intent = new Intent(ctx, MainActivity.class);
        // Without a uri the intent has no action and no stream, so MainActivity can only show a
        // saved document.
        if (uri != null) intent.setAction(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri);
        // The toast record is cleared first, so a toast from an earlier start in the same test
        // cannot end the wait.
        ShadowToast.reset();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.createSurfaces(a.getWindow().getDecorView());
        CanvasGridView view = a.findViewById(R.id.myImageView);
        assertTrue(TestSupport.waitFor(() -> view.hasBitmap() || ShadowToast.getTextOfLatestToast() != null));
        return a;
    }

    private static Bitmap shown(MainActivity a) {
        return ((CanvasGridView) a.findViewById(R.id.myImageView)).getImageBitmap();
    }

    private static void near(int expected, int actual) {
        // Allows a difference of up to 12 per channel.
        assertEquals(expected, actual, 12);
    }

    @Test
    public void showsFileContentAndHttpPictures() throws Exception {
        // The authority string must equal the provider's declared authority, and getUriForFile
        // then gives a content Uri.
        Uri content = FileProvider.getUriForFile(ctx, "uk.brivazo.sketchgrid.free.my.package.name.provider", jpeg("content.jpg"));
        assertEquals("content", content.getScheme());
        // Each of the three schemes goes through the same checks, each in its own new activity.
        for (Uri uri : new Uri[]{Uri.fromFile(jpeg("file.jpg")), content, serve()}) {
            MainActivity a = start(uri);
            // The Uri string is the assertion message, so a failure names the scheme that broke.
            assertNull(uri.toString(), ShadowToast.getTextOfLatestToast());
            Bitmap b = shown(a);
            assertEquals(40, b.getWidth());
            assertEquals(20, b.getHeight());
            int left = b.getPixel(5, 10), right = b.getPixel(35, 10);
            near(0, Color.red(left));
            near(255, Color.blue(left));
            near(255, Color.red(right));
            assertEquals(View.VISIBLE, a.findViewById(R.id.myImageView).getVisibility());
            // Once a picture is shown, the start layout must be hidden.
            assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutStartButton).getVisibility());
        }
    }

    /**
     * Runs t at the input bitmap's own width and height and returns the output bitmap.
     */
    private Bitmap apply(g<Bitmap> t, Bitmap in) {
        return t.a(c_2.a(in, e_2.a(ctx).a()), in.getWidth(), in.getHeight()).b();
    }

    /**
     * A 2x1 bitmap, so two colours go through one pass and are compared afterwards.
     */
    private static Bitmap two(int left, int right) {
        Bitmap b = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, left);
        b.setPixel(1, 0, right);
        return b;
    }

    @Test
    public void transformationsChangePixelsAsNamed() {
        // Gray means equal channels in each pixel, and the two distinct inputs must still map to
        // different grays.
        Bitmap gray = apply(new GrayscaleTransformation(ctx), two(Color.rgb(200, 40, 90), Color.rgb(10, 220, 30)));
        for (int x = 0; x < 2; x++) {
            int p = gray.getPixel(x, 0);
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.red(p), Color.blue(p));
        }
        assertNotEquals(gray.getPixel(0, 0), gray.getPixel(1, 0));

        // The expected values follow (v - 0.5) * 2.5 + 0.5 on 0..1 channels. For example, 100/255
        // ≈ 0.392 gives ≈ 0.23, about 58, and 160 gives about 208.
        Bitmap contrast = apply(new ContrastFilterTransformation(ctx, 2.5f), two(Color.rgb(100, 100, 100), Color.rgb(160, 160, 160)));
        near(58, Color.red(contrast.getPixel(0, 0)));
        near(208, Color.green(contrast.getPixel(1, 0)));

        // The expected values add half of full scale, about 127, to each channel: 20 becomes 147,
        // 100 becomes 227 and black becomes 127.
        Bitmap light = apply(new BrightnessFilterTransformation(ctx, 0.5f), two(Color.rgb(20, 60, 100), Color.BLACK));
        near(147, Color.red(light.getPixel(0, 0)));
        near(227, Color.blue(light.getPixel(0, 0)));
        near(127, Color.green(light.getPixel(1, 0)));

        Bitmap src = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        // A white 40x20 bitmap with a red top-left 20x10 block. After a 90 degree turn the block
        // lands at the top right of the 20x40 output, so (15,5) is red while (5,5) and (15,30)
        // stay white.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 10; y++) src.setPixel(x, y, Color.RED);
        Bitmap turned = apply(new RotateTransformation(ctx, 90), src);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertEquals(Color.RED, turned.getPixel(15, 5));
        assertEquals(Color.WHITE, turned.getPixel(5, 5));
        assertEquals(Color.WHITE, turned.getPixel(15, 30));
    }

    @Test
    public void failedLoadsShowStartScreenWithToast() throws Exception {
        // Without the HTTP module in the manifest no URL loader is registered.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .applicationInfo.metaData.remove("uk.brivazo.sketchgrid.Modules.HttpGlideModule");
        // A missing file and the served URL must both fail, each leaving a toast, no bitmap and
        // the start layout visible.
        for (Uri uri : new Uri[]{Uri.fromFile(new File(ctx.getFilesDir(), "missing.jpg")), serve()}) {
            MainActivity a = start(uri);
            // Only the toast's fixed prefix is checked, not the detail that follows it.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load image: "));
            assertFalse(((CanvasGridView) a.findViewById(R.id.myImageView)).hasBitmap());
            assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStartButton).getVisibility());
        }
    }

    @Test
    public void savedDocumentFiltersApplyOnLoad() throws Exception {
        // The document is stored before the activity starts and carries no share, so the load must
        // come from preferences with grayscale and quality 75 applied.
        SketchDocument doc = new SketchDocument();
        doc.imageUri = Uri.fromFile(jpeg("saved.jpg"));
        doc.adjustments.grayscale = true;
        doc.adjustments.quality = 75;
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("STATE_CONFIG_GSON", doc.toJson()).commit();
        int p = shown(start(null)).getPixel(5, 10);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.red(p), Color.blue(p));
        // Expects a gray of about 145 for the sampled left-hand pixel.
        near(145, Color.red(p));
    }
}
