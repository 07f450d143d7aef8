/*
 * Builds a StockPhotoService client for AppConfig.stockPhotoBaseUrl and runs a query with the text
 * in etSearchQuery each time the search button is pressed. Each successful result list replaces
 * photos and goes into a new GalleryAdapter. Tapping a row opens ImageSliderFragment over that
 * same list at the tapped position. This activity is registered as the slideshow's listener, so
 * using an image there ends the activity with RESULT_OK and that image's Uri.
 */
package uk.brivazo.sketchgrid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import d.Callback;
import d.RestClient;
import uk.brivazo.sketchgrid.Fragments.ImageSliderFragment;
import uk.brivazo.sketchgrid.Services.StockPhotoService;
import uk.brivazo.sketchgrid.adapter.GalleryAdapter;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.Photo;
import uk.brivazo.sketchgrid.model.SearchResults;

/**
 * Searches the stock photo service, lists the thumbnails and returns the photo chosen in the
 * slideshow as the result's data Uri.
 */
public class StockPhotoSearchActivity extends Activity
        implements GalleryAdapter.ItemClickListener, ImageSliderFragment.OnSlideshowUseListener {

    private StockPhotoService service;
    private EditText etSearchQuery;
    private RecyclerView rvSearchResults;
    /**
     * Replaced rather than changed in place on every successful search. onItemClick hands this
     * exact list to the slideshow, so positions match the adapter that is shown.
     */
    private ArrayList<Photo> photos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_photo_search);

        service = RestClient.create(StockPhotoService.class, AppConfig.stockPhotoBaseUrl, new b.x());

        etSearchQuery = (EditText) findViewById(R.id.etSearchQuery);
        rvSearchResults = (RecyclerView) findViewById(R.id.rvSearchResults);
        rvSearchResults.setLayoutManager(new LinearLayoutManager(this));
        rvSearchResults.a(new GalleryAdapter.RecyclerClickListener(this, rvSearchResults, this));

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    private void search() {
        // The query goes out exactly as typed, even when it is empty. enqueue returns at once, and
        // the outcome arrives later in onSuccess or onFailure.
        service.getPhotos(etSearchQuery.getText().toString()).enqueue(new Callback<SearchResults>() {
            @Override
            public void onSuccess(SearchResults results) {
                // Copying into an ArrayList keeps the field a concrete Serializable list, which
                // putSerializable in onItemClick needs.
                photos = new ArrayList<>(results.getResults());
                rvSearchResults.setAdapter(new GalleryAdapter(StockPhotoSearchActivity.this, photos));
            }

            @Override
            public void onFailure(Throwable error) {
                // The error's message is formatted into the search_failed string and shown as a
                // long toast. The previous results stay on screen.
                Toast.makeText(StockPhotoSearchActivity.this,
                        getString(R.string.search_failed, error.getMessage()), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        Bundle arguments = new Bundle();
        // Passes the whole list plus the start index, so the slider can page from the tapped photo
        // to its neighbours.
        arguments.putSerializable("images", photos);
        arguments.putInt("position", position);
        ImageSliderFragment slider = ImageSliderFragment.newInstance();
        slider.setArguments(arguments);
        slider.setSlideshowListener(this);
        // The fragment is shown with the tag "slideshow", and its use callback returns to
        // onImageUse below.
        slider.show(getFragmentManager(), "slideshow");
    }

    @Override
    public void onItemLongClick(View v, int position) {
    }

    @Override
    public void onImageUse(Uri imageUri) {
        // The chosen image reaches the caller as the data Uri of the result Intent, and finish()
        // then closes the search screen.
        setResult(RESULT_OK, new Intent().setData(imageUri));
        finish();
    }
}
