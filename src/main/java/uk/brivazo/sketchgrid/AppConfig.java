package uk.brivazo.sketchgrid;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

public class AppConfig {
    public enum Edition { Free, Premium }

    public static Edition edition = Edition.Free;

    /**
     * Largest gallery image the free edition accepts, in bytes.
     */
    public static Long maxImageBytes = 2097152L;

    public static String stockPhotoBaseUrl = "http://localhost:8090/";

    /**
     * The free edition shows a banner at the bottom of the activity's content; premium shows none.
     */
    public static void loadBannerAd(Activity activity) {
        if(edition == Edition.Premium)
            return;
        AdView adView = new AdView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
