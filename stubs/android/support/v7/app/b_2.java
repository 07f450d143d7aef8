// Stand-in for the support library's ActionBarDrawerToggle (obfuscated b_2): the toolbar's three-bar button opens and closes the DrawerLayout.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class b_2 implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDescription;
    private final int closeDescription;

    public b_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDescription, int closeDescription) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
        this.closeDescription = closeDescription;
    }

    /**
     * The icon, description and click handler are set only when this runs; the support toggle sets
     * its toolbar click handler in the constructor.
     */
    public void a() {
        toolbar.setNavigationIcon(new BarsDrawable(activity.getResources().getDisplayMetrics().density));
        toolbar.setNavigationContentDescription(drawerLayout.isDrawerOpen() ? closeDescription : openDescription);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen())
                    drawerLayout.closeDrawer();
                else
                    drawerLayout.openDrawer();
            }
        });
    }

    @Override
    public void a(View drawerView) {
        toolbar.setNavigationContentDescription(closeDescription);
    }

    /**
     * Slide progress is ignored here; the support toggle animates its icon from bars toward an
     * arrow as the drawer opens.
     */
    @Override
    public void a(View drawerView, float slideOffset) {
    }

    @Override
    public void b(View drawerView) {
        toolbar.setNavigationContentDescription(openDescription);
    }

    private static class BarsDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        BarsDrawable(float density) {
            paint.setColor(0xFFFFFFFF);
            size = Math.round(24 * density);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float unit = b.height() / 12f;
            for (int i = 0; i < 3; i++) {
                float top = b.top + unit * (3 + 2.5f * i);
                canvas.drawRect(b.left + unit * 1.5f, top, b.right - unit * 1.5f, top + unit, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
