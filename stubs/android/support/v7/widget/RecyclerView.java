// Stand-in for the support library's RecyclerView: a ListView whose rows come from an a_2 adapter's holders.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {

    public static abstract class a_2 extends BaseAdapter {

        public abstract int a();

        public abstract w a(ViewGroup parent, int viewType);

        public abstract void a(w holder, int position);

        public void c(int position) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return a();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every holder is created with view type 0 and recycled rows reuse their tagged
            // holder; the support library asks the adapter for each row's view type.
            w holder = convertView == null ? a(parent, 0) : (w) convertView.getTag();
            holder.itemView.setTag(holder);
            a(holder, position);
            return holder.itemView;
        }
    }

    public static class w {

        public final View itemView;

        public w(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface l {
        boolean a(RecyclerView recyclerView, MotionEvent event);

        void b(RecyclerView recyclerView, MotionEvent event);

        void a(boolean disallowIntercept);
    }

    private final List<l> touchListeners = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout manager is ignored and ListView always stacks rows vertically; the support
     * RecyclerView lays rows out through the given manager.
     */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void a(l listener) {
        touchListeners.add(listener);
    }

    public View a(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight())
                return child;
        }
        return null;
    }

    public int f(View child) {
        return getPositionForView(child);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (l listener : touchListeners) {
            if (listener.a(this, ev)) {
                listener.b(this, ev);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (l listener : touchListeners)
            listener.a(disallowIntercept);
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
