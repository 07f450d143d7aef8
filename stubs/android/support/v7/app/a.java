// Stand-in for the support library's ActionBar (obfuscated a): hands on to the framework ActionBar.
package android.support.v7.app;

import android.app.ActionBar;

public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void a(boolean showHome) {
        actionBar.setDisplayShowHomeEnabled(showHome);
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }

    public void b(boolean showUp) {
        actionBar.setDisplayHomeAsUpEnabled(showUp);
    }
}
