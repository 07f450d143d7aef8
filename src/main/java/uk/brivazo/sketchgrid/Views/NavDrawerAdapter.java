/*
 * Feeds a RecyclerView with rows built from a shared list of NavItem objects, each showing a title
 * and an icon decoded from a drawable resource. The overrides named a delegate to
 * onCreateViewHolder and onBindViewHolder or return the list size. Disabled items are drawn faded,
 * and disableItem or enableItem flips the flag on the caller's NavItem before passing the index to
 * c.
 */
package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import uk.brivazo.sketchgrid.free.R;

public class NavDrawerAdapter  extends RecyclerView.a_2 {

    /**
     * Starts empty so the field is never null, but the constructor always replaces it with the
     * caller's list.
     */
    List<NavItem> items = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * The list is kept by reference, so enableItem and disableItem change the caller's NavItem
     * objects.
     */
    public NavDrawerAdapter(Context context, List<NavItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public RecyclerView.w a(ViewGroup viewGroup, int viewType) {
        return onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        onBindViewHolder((NavViewHolder) holder, position);
    }

    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The parent is passed so the row gets its layout params, but with attachToRoot false,
        // because the RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);

        NavViewHolder holder = new NavViewHolder(view);

        return holder;
    }

    @Override
    public int a() {
        return items.size();
    }

    public void onBindViewHolder(NavViewHolder holder, int position) {
        // position must lie within items, or get throws IndexOutOfBoundsException.
        NavItem item = items.get(position);

        // Alpha is set in both branches because holders are reused, so a row that once showed a
        // disabled item would otherwise stay faded.
        if(!item.isEnabled()) {
            holder.titleView.setAlpha(0.4f);
        } else {
            holder.titleView.setAlpha(1f);
        }

        holder.titleView.setText(item.getTitle());

        // The icon is decoded from resources on every bind, with no caching, so each scroll-in
        // pays the full decode cost.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), item.getIconRes());
        holder.iconView.setImageBitmap(icon);
    }

    /**
     * index must lie within the list, or get throws IndexOutOfBoundsException; the same holds for
     * enableItem.
     */
    public void disableItem(int index) {
        NavItem item = items.get(index);
        item.setEnabled(false);
        c(index);
    }

    public void enableItem(int index) {
        NavItem item = items.get(index);
        item.setEnabled(true);
        c(index);
    }

    class NavViewHolder extends RecyclerView.w {

        TextView titleView;
        ImageView iconView;

        public NavViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_NavIcon);
        }
    }
}
