/*
 * Sends exception and event logging to the application object. The constructor casts that object
 * to AnalyticsApplication, so construction fails with a ClassCastException for any other
 * Application.
 */
package uk.brivazo.sketchgrid.Services;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

import uk.brivazo.sketchgrid.AnalyticsApplication;

public class AnalyticsWrapper {
    AnalyticsApplication application;
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsWrapper(Application application) {
        this.application =  (AnalyticsApplication)application;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(application);
    }

    public void logException(Exception ex) {
        application.logException(ex);
    }

    /**
     * Hands the category and action unchanged to the application's trackEvent.
     */
    public void logEvent(String category, String action) {
        application.trackEvent(category, action);
    }
}
