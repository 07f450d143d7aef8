// Stand-in for the support library's AppCompatActivity: the support-named calls on top of e.
package android.support.v7.app;

import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends e {

    public void setSupportActionBar(Toolbar toolbar) {
        a(toolbar);
    }

    public a getSupportActionBar() {
        return f();
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
