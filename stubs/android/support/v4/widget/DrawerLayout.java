// Stand-in for the support library's DrawerLayout: a FrameLayout whose start/end-gravity child slides in over the content.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void a(View drawerView);

        void a(View drawerView, float slideOffset);

        void b(View drawerView);
    }

    private DrawerListener listener;
    private boolean open;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public boolean isDrawerOpen() {
        return open;
    }

    /**
     * Opens at once with no animation or scrim; the support DrawerLayout slides the drawer in and
     * dims the content.
     */
    public void openDrawer() {
        setOpen(true);
    }

    public void closeDrawer() {
        setOpen(false);
    }

    public void i(View drawerView) {
        closeDrawer();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    /**
     * Only a tap outside the open drawer is handled, closing it on the down event; the support
     * DrawerLayout also opens and drags drawers by edge swipes.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View drawer = findDrawer();
        if (open && drawer != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && (ev.getX() < drawer.getLeft() || ev.getX() >= drawer.getRight())) {
            closeDrawer();
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void setOpen(boolean open) {
        View drawer = findDrawer();
        if (drawer == null || this.open == open)
            return;
        this.open = open;
        place();
        if (listener != null) {
            listener.a(drawer, open ? 1f : 0f);
            if (open)
                listener.a(drawer);
            else
                listener.b(drawer);
        }
    }

    private void place() {
        View drawer = findDrawer();
        if (drawer != null) {
            boolean right = (gravityOf(drawer) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
            drawer.setTranslationX(open ? 0 : (right ? 1 : -1) * drawer.getWidth());
            drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        }
    }

    private View findDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            int h = gravityOf(getChildAt(i)) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (h == Gravity.LEFT || h == Gravity.RIGHT)
                return getChildAt(i);
        }
        return null;
    }

    private int gravityOf(View child) {
        return Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
    }
}
