/*
 * Covers the pieces around the main screen: the About screen and its premium link, analytics
 * events written to the log under the tag Analytics, the banner ad in the free edition and the
 * licence check in the premium edition. AppConfig.edition is static and shared by all tests, so
 * the @After method sets it back to Free whichever test changed it.
 */
package uk.brivazo.sketchgrid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;

import uk.brivazo.sketchgrid.free.R;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @After
    public void restore() {
        AppConfig.edition = AppConfig.Edition.Free;
    }

    /**
     * Scans every captured log line for the Analytics tag and matches on the message joined with
     * the throwable, so an exception's text can be found too; a null throwable appends "null".
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if ("Analytics".equals(item.tag) && (item.msg + item.throwable).contains(text)) return true;
        return false;
    }

    private static boolean hasAd(Activity activity) {
        // Looks only at direct children of the content view, so an ad nested deeper would not
        // count.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof AdView) return true;
        return false;
    }

    @Test
    public void aboutShowsNameFooterAndGetPremium() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.aboutTextView)).getText().toString().startsWith("SketchGrid lays a numbered grid"));
        assertEquals("Free edition: images up to 2048 KB. Premium adds web search and larger images.",
                ((TextView) about.findViewById(R.id.aboutProTextView)).getText().toString());
        about.findViewById(R.id.btnGetPremium).performClick();
        // Clicking the premium button must log both the About category and the action.
        assertTrue(logged("category=About") && logged("action=Premium Button"));
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=uk.brivazo.sketchgrid", intent.getDataString());
    }

    @Test
    public void analyticsLogsEventsAndFailedLoadAndFreeBanner() throws Exception {
        // The static analyticsStarted field is cleared by reflection, so the Started event is
        // logged in this test even if an earlier activity already set it.
        Field started = MainActivity.class.getDeclaredField("analyticsStarted");
        started.setAccessible(true);
        started.set(null, false);
        // Sharing a file that does not exist makes the load fail, and the failure must be logged
        // with the file's name.
        File missing = new File("target/no-such-picture.jpg");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(missing.getAbsoluteFile()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, share).setup().get();
        assertTrue(logged("event General - Free {action=Started}"));
        // The failure log is waited for rather than checked at once, since it may come after setup
        // returns.
        assertTrue(TestSupport.waitFor(() -> logged("exception logged") && logged("no-such-picture.jpg")));
        main.findViewById(R.id.btnRate).performClick();
        assertTrue(logged("event Function {action=Rate app}"));
        main.findViewById(R.id.btnDrawerDisableTouch).performClick();
        assertTrue(logged("event Function {action=Touch enabled: false}"));
        assertTrue(hasAd(main));
    }

    @Test
    public void premiumChecksLicenceAndRefusalDialogExits() {
        AppConfig.edition = AppConfig.Edition.Premium;
        // Requires a build fingerprint that does not start with "generic", and shows the
        // fingerprint when that fails.
        assertFalse(Build.FINGERPRINT, Build.FINGERPRINT.startsWith("generic"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(hasAd(main));
        // The licence dialog is looked for only after queued main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("UNLICENSED APPLICATION", shadowOf(dialog).getTitle().toString());
        assertFalse(main.isFinishing());
        // The negative button must finish the activity once the looper has run again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
