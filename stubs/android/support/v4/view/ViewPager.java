// Stand-in for the support library's ViewPager: a FrameLayout showing one adapter page at a time, changed by a horizontal swipe.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    public interface f {
        void a(int position);

        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int state);
    }

    private final List<f> listeners = new ArrayList<>();
    private final int touchSlop;
    private aa adapter;
    private int current;
    private Object page;
    private float downX, downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Only the current page is instantiated; the support ViewPager also keeps neighbouring pages.
     */
    public void setAdapter(aa adapter) {
        if (this.adapter != null && page != null)
            this.adapter.a(this, current, page);
        this.adapter = adapter;
        current = 0;
        page = adapter.a() > 0 ? adapter.a(this, 0) : null;
    }

    public void a(f listener) {
        listeners.add(listener);
    }

    /**
     * smoothScroll is ignored and the page changes at once; the support ViewPager animates the
     * scroll.
     */
    public void a(int position, boolean smoothScroll) {
        position = Math.max(0, Math.min(position, adapter.a() - 1));
        if (position == current)
            return;
        if (page != null)
            adapter.a(this, current, page);
        current = position;
        page = adapter.a(this, position);
        for (f listener : listeners)
            listener.a(position);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * Any horizontal move past the slop turns one page; the support ViewPager also weighs fling
     * velocity and distance.
     */
    private boolean track(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean horizontal = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging |= horizontal;
                break;
            case MotionEvent.ACTION_UP:
                if ((dragging || horizontal) && adapter != null)
                    a(current + (dx < 0 ? 1 : -1), true);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }
}
