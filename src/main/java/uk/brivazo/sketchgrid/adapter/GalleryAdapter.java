package uk.brivazo.sketchgrid.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.e_2;

import java.util.List;

import uk.brivazo.sketchgrid.model.Photo;
import uk.brivazo.sketchgrid.free.R;

    /**
     * The Adapter class that takes care of how the recyclerView which is being used to list the
     * search results after a query is done behaves
     */
public class GalleryAdapter extends RecyclerView.a_2 {

    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }

    private Context context;
    private List<Photo> photos;

    /**
     * The list is kept by reference; a null list makes the count method throw.
     */
    public GalleryAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }


    // This method returns an integer for the total number of items found in the search results
    @Override
    public int a() {
        return this.photos.size();
    }

    @Override
    public RecyclerView.w a(ViewGroup viewGroup, int viewType) {
        return onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        onBindViewHolder((ThumbnailViewHolder) holder, position);
    }

    public void onBindViewHolder(final ThumbnailViewHolder thumbnailViewHolder, int position) {
        final Photo photo = photos.get(position);

        // Using GLIDE to handle image processing for the thumbnail
        e_2.b(context).a(photo.getThumbUrl())
                .a(0.5f)
                .c()
                .a(com.bumptech.glide.load.b.b_2.ALL)
                .a(thumbnailViewHolder.thumbnail);
    }

    // Inflates a thumbnail view and wraps it in a ViewHolder
    public GalleryAdapter.ThumbnailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_thumbnail, viewGroup, false);
        return new ThumbnailViewHolder(view);
    }

    // Holds the view that shows the thumbnail image
    public class ThumbnailViewHolder extends RecyclerView.w {

        public ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.searchThumbnail);
        }
    }

    /**
     * Reports single taps and long presses on child views to an ItemClickListener.
     */
    public static class RecyclerClickListener implements RecyclerView.l {

        private GestureDetector gestureDetector;
        private ItemClickListener listener;

        public RecyclerClickListener(Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
            this.listener = listener;
            // Set up the gesture detector with the onSingle and LongPress events overridden
            this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                // Returning true makes the detector's onTouchEvent report true for the up event
                // that ends a single tap, which is what triggers onItemClick.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press is ignored when no view is found at the event coordinates or no
                    // listener is set.
                    View view = recyclerView.a(e.getX(), e.getY());
                    if (view != null && listener != null) {
                        listener.onItemLongClick(view, recyclerView.f(view));
                    }
                }
            });
        }

        // Reports a click when the gesture detector recognises a single tap
        @Override
        public boolean a(RecyclerView recyclerView, MotionEvent event) {

            View view = recyclerView.a(event.getX(), event.getY());
            // Order matters: the detector only receives events when a view and a listener are
            // present, so events elsewhere never reach it and cannot start a gesture.
            if (view != null && listener != null && gestureDetector.onTouchEvent(event)) {
                listener.onItemClick(view, recyclerView.f(view));
            }

            return false;
        }

        @Override
        public void b(RecyclerView recyclerView, MotionEvent e) {}

        @Override
        public void a(boolean disallowIntercept) {}
    }
}
