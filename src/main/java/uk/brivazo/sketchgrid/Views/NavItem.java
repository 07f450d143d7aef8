/*
 * Holds one navigation drawer entry: a title, an icon resource id and an enabled flag, all set
 * through setters after construction.
 */
package uk.brivazo.sketchgrid.Views;

public class NavItem {

    /**
     * Stays 0 until setIconRes is called, and NavDrawerAdapter passes it straight to resource
     * decoding.
     */
    private int iconRes;
    private String title;
    /**
     * New items start enabled; NavDrawerAdapter shows disabled titles at 40% opacity.
     */
    private boolean enabled = true;

    public String getTitle() {
        return title;
    }


    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
