/*
 * Builds the navigation list from a title string array and an icon array, shows it in a
 * RecyclerView, and passes row taps to a registered callback unless that row's position has been
 * disabled. The Bundle-taking override loads the two static arrays that getNavDrawerItems reads,
 * so it must run before the view is built. Call setUp with the DrawerLayout and
 * setNavigationDrawerCallbacks before any tap or drawer event arrives, because both handlers use
 * callbacks and drawerLayout without checking for null. setItemsEnabled keeps disabledPositions
 * and the adapter's row state in step.
 */
package uk.brivazo.sketchgrid.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.b.m;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uk.brivazo.sketchgrid.Views.NavDrawerAdapter;
import uk.brivazo.sketchgrid.Views.NavItem;
import uk.brivazo.sketchgrid.free.R;

public class FragmentDrawer extends m {

    private static String TAG = FragmentDrawer.class.getSimpleName();
    /**
     * These are static, so every instance shares the arrays loaded last, and getNavDrawerItems
     * fails while they are still null.
     */
    private static String[] navTitles;
    private static TypedArray navIcons;
    RelativeLayout navHeader;
    /**
     * Makes one NavItem per title, in array order. An icon is set only where the icon array holds
     * a value at the same index, so a null icon entry gives a row with only a title.
     */
    public static List<NavItem> getNavDrawerItems() {

        List<NavItem> data = new ArrayList<>();
        for (int i = 0; i < navTitles.length; i++) {
            NavItem item = new NavItem();
            item.setTitle(navTitles[i]);

            if (navIcons.hasValue(i)) {
                int iconId = navIcons.getResourceId(i, -1);
                item.setIconRes(iconId);
            }
            data.add(item);
        }
        return data;
    }

    private NavigationDrawerCallbacks callbacks;
    private android.support.v7.app.b_2 drawerToggle;
    private DrawerLayout drawerLayout;
    private NavDrawerAdapter adapter;
    private View containerView;
    private RecyclerView recyclerView;

    // Positions listed here ignore clicks
    private List<String> disabledPositions = new ArrayList<>();

    public FragmentDrawer() {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        navHeader = (RelativeLayout) layout.findViewById(R.id.nav_header_container);

        // A Drawable alpha runs from 0 to 255, so 225 leaves the background about 88% opaque.
        layout.getBackground().setAlpha(225);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        adapter = new NavDrawerAdapter(h(), getNavDrawerItems());

        // In landscape a header height of 0 hides the header. In portrait it gets 50, and
        // layout-param heights are in pixels. Any other orientation keeps the height set in the
        // layout file.
        int orientation = i().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            navHeader.getLayoutParams().height = 0;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            navHeader.getLayoutParams().height = 50;
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(h()));
        // Attaches a RecyclerTouchListener whose ClickListener is the handler below. Taps reach
        // it, and it receives the row view and its position.
        recyclerView.a(
                new RecyclerTouchListener(
                        h(),
                        recyclerView,
                        new ClickListener() {
                            @Override
                            public void onItemClick(View view,
                                                    int position) {

                                // Positions blocked through setItemsEnabled(..., false) neither
                                // notify callbacks nor close the drawer. callbacks and
                                // drawerLayout must already be set before the first click arrives.
                                if (!disabledPositions.contains(String.valueOf(position))) {
                                    callbacks.onNavigationItemSelected(view, position);
                                    drawerLayout.i(containerView);
                                }

                            }

                            // Long presses are ignored.
                            @Override
                            public void onItemLongClick(View view, int position) {
                            }
                        }));

        return layout;
    }

    /**
     * containerView is looked up by fragmentId and later passed to drawerLayout.i after a tap.
     * Each open and close override asks for the options menu to be rebuilt and reports the new
     * state through callbacks.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = h().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new android.support.v7.app.b_2(h(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_closed) {

            @Override
            public void a(View view) {
                super.a(view);
                FragmentDrawer.this.h().invalidateOptionsMenu();
                callbacks.onDrawerToggled(true);
            }

            @Override
            public void a(View view, float v) {
                super.a(view, v);
                // Toolbar alpha is 1 − v/2. With v = 0 it stays fully opaque, with v = 1 it drops
                // to 0.5, and with v = 0.4 it is 0.8.
                toolbar.setAlpha(1.0f - v / 2);
            }

            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                FragmentDrawer.this.h().invalidateOptionsMenu();
                callbacks.onDrawerToggled(false);
            }
        };
        this.drawerLayout.setDrawerListener(drawerToggle);

        // post queues drawerToggle.a() on the view's message queue, so it runs after setUp returns
        // rather than inside it.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
            }
        });

    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Titles come through h() and icons through i(). getNavDrawerItems pairs them by index.
        navTitles = h().getResources().getStringArray(R.array.navDrawerItems);
        // The previous instance's array is released before it is replaced.
        if (navIcons != null) {
            navIcons.recycle();
        }
        navIcons = i().obtainTypedArray(R.array.navDrawerIcons);
    }
    /**
     * onNavigationItemSelected fires only for taps on enabled rows. onDrawerToggled receives true
     * from the open override and false from the close override.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(View view, int position);
        void onDrawerToggled(boolean drawerOpen);
    }
    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks callbacks){
        this.callbacks = callbacks;
    }

    /**
     * true removes the positions from disabledPositions, so those rows react to clicks again. false
     * adds them, which blocks clicks. Positions are stored as decimal strings to match the lookup
     * in the click handler, and a repeated position stays a single entry. adapter is only created
     * with the view, so the view must exist before this is called.
     */
    public void setItemsEnabled(final int[] positions, final boolean enabled){
        for (int position : positions) {
            String positionString = String.valueOf(position);
            if (enabled) {
                if (disabledPositions.contains(positionString))
                    disabledPositions.remove(positionString);
                adapter.enableItem(position);
            } else {
                if (!disabledPositions.contains(positionString))
                    disabledPositions.add(positionString);
                adapter.disableItem(position);
            }

        }

    }


    /**
     * Filled in by the view-building method. Only onItemClick does any work there.
     */
    public interface ClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Passes each intercepted event to a GestureDetector only when the event lands on a row. A
     * completed single tap becomes onItemClick, and a long press becomes onItemLongClick.
     */
    static class RecyclerTouchListener implements RecyclerView.l {
        private GestureDetector gestureDetector;
        private ClickListener listener;
        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes GestureDetector.onTouchEvent return true for the up
                    // event that ends a tap, and that result is the tap test used in the
                    // interception method.
                    return true;
                }
                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press outside every row gives a null child and is dropped.
                    View child = recyclerView.a(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.f(child));
                    }
                }
            });
        }
        @Override
        public boolean a(RecyclerView rv, MotionEvent e) {
            View child = rv.a(e.getX(), e.getY());
            // The child and listener checks come first, so with short-circuit evaluation an event
            // outside any row never reaches the detector.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.f(child));
            }
            // Always returns false, including on a tap.
            return false;
        }

        @Override
        public void b(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void a(boolean disallowIntercept) {

        }
    }
}
