/*
 * Starts the app the way the system would and saves a picture of the first screen. Without an
 * image property it uses the package's launch intent; with one it builds an ACTION_SEND share of
 * that file. The activity class is found by resolving the intent, then it is built, given
 * surfaces, waited on, given window focus and drawn to target/start.png. Finally it prints the
 * title, every visible non-empty text and any toast.
 */
package uk.brivazo.sketchgrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import uk.brivazo.sketchgrid.Views.CanvasGridView;

/**
 * The start, not a test: does the host's part (launcher intent or a shared image, window focus,
 * surfaces), writes the screen to target/start.png and prints the texts shown.
 * Run: mvn -q test -Dtest=Launcher [-Dimage=/path/to/picture.jpg]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-port-mdpi")
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty value, the default, means a plain launch.
        String image = System.getProperty("image", "");
        Intent intent = image.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(context.getPackageName())
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image).getAbsoluteFile()));
        // Resolving through the package manager picks whichever activity the manifest maps to the
        // intent, so no activity class is named in the code; a null resolve would throw here.
        String name = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        TestSupport.createSurfaces(root);
        // For a share, waits until a grid holds a bitmap or a toast has appeared, such as one
        // reporting a failed load; a plain launch passes at once.
        TestSupport.waitFor(() -> image.isEmpty() || loaded(root) || ShadowToast.getTextOfLatestToast() != null);
        controller.windowFocusChanged(true);
        TestSupport.waitFor(() -> true);
        Bitmap screen = TestSupport.draw(root);
        // A relative path, so the file lands under target in the directory the run starts from.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
        System.out.println("Title: " + activity.getTitle());
        printTexts(root);
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search that returns true at the first CanvasGridView holding a bitmap anywhere
     * in the tree, and false when no grid has one.
     */
    private static boolean loaded(View view) {
        if (view instanceof CanvasGridView) return ((CanvasGridView) view).hasBitmap();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (loaded(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    private static void printTexts(View view) {
        // An invisible or gone view ends the walk for its whole subtree, so texts inside a hidden
        // layout are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons extend TextView, so their labels print too, in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Text: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
