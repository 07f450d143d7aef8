/*
 * Application object that owns the app-wide services. onCreate starts crash reporting and creates
 * the one GridRenderer and AnalyticsWrapper that activities read through the getters. The tracker
 * is built lazily on first request and cached after that. logException and trackEvent hand their
 * data straight to the com.a.a calls.
 */
package uk.brivazo.sketchgrid;

import android.app.Application;
import android.util.Log;

import com.a.a.a.k;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.i;

import uk.brivazo.sketchgrid.Services.AnalyticsWrapper;
import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.free.R;

public class AnalyticsApplication extends Application {
    public static final String TAG = "AnalyticsApplication";

    private GridRenderer drawingService;
    private AnalyticsWrapper analytics;
    private i tracker;
    private static AnalyticsApplication instance;

    public GridRenderer getDrawingService() { return drawingService; }

    public void logException(Exception e) {
        // Null is ignored, and String.valueOf turns a null message into the text "null" rather
        // than failing the log call.
        if (e != null) {
            com.a.a.a_2.a(e);
            Log.e("APP", String.valueOf(e.getMessage()));
        }
    }

    public void trackEvent(String category, String action) {
        k event = new k(category);
        event.a("action", action);

        // send it
        com.a.a.a.a_2.c().a(event);
    }

    public AnalyticsWrapper getAnalytics() { return analytics; }

    public String getPremiumState() {
        // Returns the edition's enum name, for example "Premium".
        return String.valueOf(AppConfig.edition);
    }

    /**
     * Synchronized so that concurrent first calls build the tracker only once, from the
     * global_tracker XML resource.
     */
    public synchronized i getTracker() {
        if (tracker == null) {
            e analytics = e.a(this);
            tracker = analytics.a(R.xml.global_tracker);
        }
        return tracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // crash reporting init
        a.a.a.a.c_2.a(this, new com.a.a.a_2());

        // Created once here, and ImageSettingsActivity shares this instance through
        // getDrawingService.
        drawingService = new GridRenderer();

        // event and exception logging
        analytics = new AnalyticsWrapper(this);

        // static app reference
        instance = this;
    }
}
