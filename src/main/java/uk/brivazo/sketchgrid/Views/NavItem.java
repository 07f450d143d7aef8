package uk.brivazo.sketchgrid.Views;

public class NavItem {

    private int iconRes;
    private String title;
    /**
     * New items start selected; NavDrawerAdapter shows unselected titles at 40% opacity.
     */
    private boolean selected = true;

    public String getTitle() {
        return title;
    }


    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isSelected() {
        return selected;
    }
}
