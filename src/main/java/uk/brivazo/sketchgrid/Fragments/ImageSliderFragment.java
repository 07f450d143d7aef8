/*
 * Shows a full-screen pager over a list of Photo objects passed in the arguments under "images",
 * starting at the index stored under "position". Each page loads the photo's regular URL into an
 * ImageView. Two labels show the page count and the photographer credit. currentPosition follows
 * the visible page. The credit label opens the credit's path in a view intent, and the Use button
 * hands the full URL to the listener set through setSlideshowListener. That listener must be set
 * before Use is tapped.
 */
package uk.brivazo.sketchgrid.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.b.l;
import android.support.v4.view.ViewPager;
import android.support.v4.view.aa;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.b.b_2;

import java.util.ArrayList;

import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.Photo;

public class ImageSliderFragment extends l {
    public static ImageSliderFragment newInstance() {
        return new ImageSliderFragment();
    }
    private ViewPager viewPager;
    private SlidePagerAdapter pagerAdapter;
    private TextView countLabel, creditLabel;
    private OnSlideshowUseListener listener;
    private String TAG = ImageSliderFragment.class.getSimpleName();
    private ArrayList<Photo> images;
    private int startPosition = 0;
    /**
     * Stays −1 until goToPage runs. Both click handlers index images with it.
     */
    private int currentPosition = -1;
    @Override
    public View a(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_image_slider, container, false);
        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        countLabel = (TextView) v.findViewById(R.id.lbl_count);
        creditLabel = (TextView) v.findViewById(R.id.tvCredit);
        creditLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(images.get(currentPosition).getCredits().getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                a(intent);
            }
        });
        // The arguments must hold an ArrayList<Photo> under "images". Bundle.getInt gives 0 when
        // "position" is missing.
        images = (ArrayList<Photo>) g().getSerializable("images");
        startPosition = g().getInt("position");
        Log.e(TAG, "position: " + startPosition);
        Log.e(TAG, "images size: " + images.size());

        pagerAdapter = new SlidePagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        viewPager.a(pageChangeListener);
        goToPage(startPosition);
        Button useButton = (Button) v.findViewById(R.id.btnSlideshowUse);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri fullUrl = Uri.parse(images.get(currentPosition).getFullUrl());
                listener.onImageUse(fullUrl);
            }
        });
        return v;
    }
    /**
     * Moves the pager without animation, then sets the labels and currentPosition from
     * startPosition.
     */
    private void goToPage(int pageNum) {
        viewPager.a(pageNum, false);
        updateLabels(startPosition);
        currentPosition = startPosition;
    }
    private void updateLabels(int position) {
        // Position is zero-based. With 12 images, position 0 shows "1 of 12".
        countLabel.setText((position + 1) + " of " + images.size());
        Photo p = images.get(position);
        // The credit name and the fixed word are each underlined and joined by " / ", and
        // Html.fromHtml turns the tags into styled text.
        creditLabel.setText(Html.fromHtml(String.format("<u>%s</u> / <u>Unsplash</u>", p.getCredits().getName())));
    }
    /**
     * The single-int override refreshes the labels and currentPosition for the given page. The
     * other two overrides do nothing.
     */
    ViewPager.f pageChangeListener = new ViewPager.f() {
        @Override
        public void a(int position) {
            updateLabels(position);
            currentPosition = position;
        }
        @Override
        public void a(int arg0, float arg1, int arg2) { }

        @Override
        public void b(int arg0) { }
    };
    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Passes the platform's black, title-less full-screen theme.
        a(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public void setSlideshowListener(OnSlideshowUseListener listener){
        this.listener = listener;
    }

    public static interface OnSlideshowUseListener{
        void onImageUse(Uri imageUri);
    }

    /**
     * The page count is images.size(). A page view matches its key object by identity, because
     * creation returns the same view it adds.
     */
    public class SlidePagerAdapter extends aa {
        private LayoutInflater inflater;
        @Override
        public int a() {
            return images.size();
        }
        @Override
        public boolean a(View v, Object obj) {
            return v == ((View) obj);
        }

        @Override
        public Object a(ViewGroup container, int position) {

            // The inflater is fetched again through h() each time a page is created.
            inflater = (LayoutInflater) ImageSliderFragment.this.h()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.image_fullscreen_preview, container,false);

            Photo image = images.get(position);
            ImageView imgDisplay = (ImageView) v.findViewById(R.id.image_preview);
            e_2.a(ImageSliderFragment.this.h())
                    .a(image.getRegularUrl())
                    .a(0.5f)
                    .c()
                    .a(b_2.ALL)
                    .a(imgDisplay);

            container.addView(v);

            return v;
        }

        @Override
        public void a(ViewGroup container, int position, Object obj) {
            // Removes the view that the creation method returned as this page's key.
            container.removeView((View) obj);
        }
    }
}
