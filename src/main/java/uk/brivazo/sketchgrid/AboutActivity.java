/*
 * Shows the About screen by filling the app name into the layout's text, then branching on
 * AppConfig.edition. The premium edition gets its own footer and the buy button is hidden. Any
 * other edition gets a footer with the image size limit in kilobytes, and there the buy button
 * sends an analytics event and opens the premium page. The tracker is fetched only in that branch,
 * which is also the only one that attaches the listener using it.
 */
package uk.brivazo.sketchgrid;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.i;

import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.utils.Helpers;

public class AboutActivity extends Activity {

    private i tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // customize for this type of app
        TextView aboutText = (TextView)findViewById(R.id.aboutTextView);
        // The layout's text serves as the format string, so it needs a placeholder where the app
        // name goes.
        aboutText.setText(String.format(aboutText.getText().toString(), getResources().getString(R.string.app_name)));

        TextView editionText = (TextView)findViewById(R.id.aboutProTextView);
        Button buyPremiumButton = (Button)findViewById(R.id.btnGetPremium);

        if(AppConfig.edition == AppConfig.Edition.Premium) {
            // premium edition - different text
            editionText.setText(getResources().getString(R.string.about_foot_premium));
            // INVISIBLE keeps the button's space in the layout.
            buyPremiumButton.setVisibility(View.INVISIBLE);
        } else {
            // Integer division gives whole kilobytes, so a limit of 2097152 bytes shows as 2048.
            editionText.setText(String.format(getResources().getString(R.string.about_foot), String.valueOf(AppConfig.maxImageBytes.intValue() / 1024)));

            // analytics
            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            tracker = application.getTracker();

            // buy premium button
            final Context activity = this; // need a reference to the parent activity context for use inside the onclick handler
            buyPremiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.a(new f.a_2()
                            .a("About")
                            .b("Premium Button")
                            .a());

                    Helpers.openPremiumPage(activity);
                }
            });
        }
    }

}
