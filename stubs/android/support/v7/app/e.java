// Stand-in for the support library's AppCompatActivity base (obfuscated e): a framework Activity with a Toolbar action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class e extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a f() {
        return getActionBar() == null ? null : new a(getActionBar());
    }
}
