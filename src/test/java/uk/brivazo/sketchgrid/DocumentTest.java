/*
 * Checks that MainActivity writes its document to preferences and shows it again after a restart.
 * A 60x40 picture is shared, rotated once with the drawer button, and the activity is taken
 * through pause, stop and destroy. The JSON under STATE_CONFIG_GSON must then hold the file Uri
 * and 90 in adjustments.threshold. A second activity started by a bare ACTION_MAIN intent must
 * then show the picture turned, 40 wide and 60 tall.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.SketchDocument;
import uk.brivazo.sketchgrid.utils.Helpers;

/** Job 19: the sketch document, its picture Uri included, persists across restarts. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
    @Test
    public void documentAndPictureSurviveRestart() throws Exception {
        File jpeg = TestSupport.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "doc.jpg"), 60, 40, Color.BLUE);
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpeg));
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, share).setup();
        CanvasGridView view = first.get().findViewById(R.id.myImageView);
        assertTrue(TestSupport.waitFor(view::hasBitmap));
        first.get().findViewById(R.id.btnDrawerRotate).performClick();
        // The test waits for height 60, the original width, because the turned bitmap may not be
        // ready right after the click.
        assertTrue(TestSupport.waitFor(() -> view.getImageBitmap().getHeight() == 60));
        // The document is read only after destroy, so it must have been saved by the time the
        // lifecycle ends.
        first.pause().stop().destroy();

        String json = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("STATE_CONFIG_GSON", null);
        SketchDocument saved = Helpers.fromJson(json, SketchDocument.class);
        // Uri equality compares the full string, so the saved value must read back as the same
        // file Uri.
        assertEquals(Uri.fromFile(jpeg), saved.imageUri);
        assertEquals(90, saved.adjustments.threshold);

        // This intent carries no EXTRA_STREAM, so the picture can only come from the saved
        // document.
        MainActivity second = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        CanvasGridView restored = second.findViewById(R.id.myImageView);
        assertTrue(TestSupport.waitFor(restored::hasBitmap));
        // Width 40 and height 60 show that the saved turn is applied again on load.
        assertEquals(40, restored.getImageBitmap().getWidth());
        assertEquals(60, restored.getImageBitmap().getHeight());
    }
}
