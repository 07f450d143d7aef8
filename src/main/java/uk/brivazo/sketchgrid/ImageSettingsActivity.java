/*
 * Lets the user edit how a sketch image is previewed. It reads a SketchDocument from shared
 * preferences, copies its values into fields, and binds them to sliders, checkboxes and a number
 * picker spread over three tabs. Colour and grid changes only redraw the ThumbnailImageView
 * through redrawPreview. Contrast, brightness and black-and-white changes rebuild a list of bitmap
 * transformations and reload the image through loadImage. The initialising flag suppresses redraws
 * and reloads while the controls are first filled, and the save button writes the fields back as
 * JSON before finishing.
 */
package uk.brivazo.sketchgrid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.e;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.load.g;

import java.util.ArrayList;
import java.util.List;

import jp.melbemex.GrayscaleTransformation;
import jp.melbemex.gpuimage.BrightnessFilterTransformation;
import jp.melbemex.gpuimage.ContrastFilterTransformation;
import uk.brivazo.sketchgrid.Services.AnalyticsWrapper;
import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.Views.ThumbnailImageView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.SketchDocument;
import uk.brivazo.sketchgrid.rotation.RotateTransformation;
import uk.brivazo.sketchgrid.utils.Helpers;
import uk.brivazo.sketchgrid.utils.ToastUtils;

public class ImageSettingsActivity extends e
        implements CompoundButton.OnCheckedChangeListener,
        NumberPicker.OnValueChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Kept as a field so the anonymous listeners and Glide callbacks can use the activity as a
     * Context.
     */
    private final Context context = this;

    // color adjustments
    private int redValue;
    private int greenValue;
    private int blueValue;
    private boolean blackAndWhite;
    /**
     * Slider position from 0 to 100, where 0 means loadImage adds no contrast filter.
     */
    private int contrastValue;
    /**
     * Slider position from 0 to 100 with 50 as neutral: loadImage adds no brightness filter at 50,
     * and the label shows progress minus 50.
     */
    private int brightnessValue;

    // grid settings
    private boolean showGrid;
    private boolean showGridNumbers;
    /**
     * Grid line count, kept between 2 and 100 by the picker.
     */
    private int gridLines;

    /**
     * Tab shown first; it stays 0 unless the starting intent carries a tabIndex extra.
     */
    private int tabIndex = 0;

    // event handlers
    private ImageView saveButton;
    private ImageButton undoColoursButton;
    private ImageButton undoContrastButton;

    // ui controls
    private NumberPicker linesPicker;
    private SeekBar redSeekBar;
    private SeekBar greenSeekBar;
    private SeekBar blueSeekBar;
    private SeekBar contrastSeekBar;
    private SeekBar brightnessSeekBar;
    private TextView redLabel;
    private TextView greenLabel;
    private TextView blueLabel;
    private TextView contrastLabel;
    private TextView brightnessLabel;
    private CheckBox blackAndWhiteCheckBox;
    private CheckBox showGridCheckBox;
    private CheckBox showGridNumbersCheckBox;
    private ThumbnailImageView thumbnailView;
    private ProgressDialog progressDialog;

    /**
     * True from just before loadSettings until initPreview; while it is set, reloadImage,
     * refreshColourPreview and refreshGridPreview return at once.
     */
    private boolean initialising;
    private GridRenderer drawingService;
    private int strokeWidth;
    private int gridColour;
    /**
     * Size of the last bitmap delivered by a load, recorded in the load callback and passed to the
     * grid by redrawPreview.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Read from adjustments.threshold, and only a positive value adds a rotation.
     */
    private int rotationDegrees;
    /**
     * Loaded in loadSettings and written back in saveSettings; fields this screen does not edit,
     * such as imageUri and threshold, are saved unchanged.
     */
    private SketchDocument settings;
    private AnalyticsWrapper analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // services
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        drawingService = application.getDrawingService();
        analytics = application.getAnalytics();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // which tab to open first
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("tabIndex")) {
            tabIndex = extras.getInt("tabIndex");
        }

        setContentView(R.layout.activity_image_settings);

        // style toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        a(toolbar);
        f().a(getString(R.string.edit_image_toolbar_title));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closes the current activity
                finish();
            }
        });
        f().b(true);

        // attach to widgets
        thumbnailView = (ThumbnailImageView)findViewById(R.id.imageSettingsImage);
        thumbnailView.setDrawingService(drawingService);

        // The flag has to be set before loadSettings and setupTabs, because setupTabs sets values
        // on controls whose listeners are already attached.
        initialising = true;
        loadSettings();

        // load tabs
        setupTabs();

        initPreview();
    }

    private void initPreview() {
        // The flag is cleared first so that later control events take effect; the first load and
        // redraw then run here unconditionally.
        initialising = false;

        loadImage();
        redrawPreview();
    }

    private void setupTabs() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // load the tabs
        TabHost host = (TabHost) findViewById(R.id.tabsSettingsHost);
        host.setup();

        // grid
        TabHost.TabSpec spec = host.newTabSpec("grid");
        spec.setContent(R.id.tabGridSettings);
        spec.setIndicator(null, getResources().getDrawable(R.drawable.ic_grid_on_white_24dp));
        inflater.inflate(R.layout.grid_settings, (ViewGroup)findViewById(R.id.tabGridSettings));
        host.addTab(spec);

        // contrast
        spec = host.newTabSpec("contrast");
        spec.setContent(R.id.tabContrastSettings);
        spec.setIndicator(null, getResources().getDrawable(R.drawable.ic_tonality_white_24dp));
        inflater.inflate(R.layout.contrast_settings, (ViewGroup) findViewById(R.id.tabContrastSettings));
        host.addTab(spec);

        // colours
        spec = host.newTabSpec("colours");
        spec.setContent(R.id.tabColourSettings);
        spec.setIndicator(null, getResources().getDrawable(R.drawable.ic_palette_white_24dp));
        inflater.inflate(R.layout.colour_settings, (ViewGroup) findViewById(R.id.tabColourSettings));
        host.addTab(spec);

        AppConfig.loadBannerAd(this);

        // reference controls and attach events
        redLabel = (TextView)findViewById(R.id.tvRed);
        greenLabel = (TextView)findViewById(R.id.tvGreen);
        blueLabel = (TextView)findViewById(R.id.tvBlue);
        contrastLabel = (TextView)findViewById(R.id.tvContrastValue);
        brightnessLabel = (TextView)findViewById(R.id.tvBrightnessValue);
        redSeekBar = (SeekBar)findViewById(R.id.seekRed);
        redSeekBar.setOnSeekBarChangeListener(this);
        // setProgress fires onProgressChanged, which while initialising only sets the label and
        // the same colour value.
        redSeekBar.setProgress(redValue);
        greenSeekBar = (SeekBar)findViewById(R.id.seekGreen);
        greenSeekBar.setOnSeekBarChangeListener(this);
        greenSeekBar.setProgress(greenValue);
        blueSeekBar = (SeekBar)findViewById(R.id.seekBlue);
        blueSeekBar.setOnSeekBarChangeListener(this);
        blueSeekBar.setProgress(blueValue);
        contrastSeekBar = (SeekBar)findViewById(R.id.seekContrast);
        contrastSeekBar.setOnSeekBarChangeListener(this);
        contrastSeekBar.setProgress(contrastValue);
        contrastSeekBar.setMax(100);
        brightnessSeekBar = (SeekBar)findViewById(R.id.seekBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setProgress(brightnessValue);
        brightnessSeekBar.setMax(100);
        blackAndWhiteCheckBox = (CheckBox)findViewById(R.id.chkBW);
        // The listener is attached before setChecked, so a stored true fires onCheckedChanged,
        // which sets the same value and then returns from reloadImage because initialising is
        // still true.
        blackAndWhiteCheckBox.setOnCheckedChangeListener(this);
        blackAndWhiteCheckBox.setChecked(blackAndWhite);
        showGridCheckBox = (CheckBox)findViewById(R.id.chkShowGrid);
        // The grid boxes are set before their listeners are attached, so no change event fires for
        // them here.
        showGridCheckBox.setChecked(showGrid);
        showGridCheckBox.setOnCheckedChangeListener(this);
        showGridNumbersCheckBox = (CheckBox)findViewById(R.id.chkShowGridNumbers);
        showGridNumbersCheckBox.setChecked(showGridNumbers);
        showGridNumbersCheckBox.setOnCheckedChangeListener(this);
        linesPicker = (NumberPicker)findViewById(R.id.npLines);
        linesPicker.setMinValue(2);
        linesPicker.setMaxValue(100);
        // The value is set before the listener is attached, so the stored count triggers no
        // onValueChange.
        linesPicker.setValue(gridLines);
        linesPicker.setOnValueChangedListener(this);
        // Blocking descendant focus keeps the picker's text field from taking focus, so the value
        // changes only by scrolling.
        linesPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // event handlers
        saveButton = (ImageView)findViewById(R.id.btnSaveEffects);
        // This is the only path that saves; the toolbar arrow finishes without saveSettings, so
        // edits are dropped and no result is set.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings();
                finish();
            }
        });
        undoColoursButton = (ImageButton)findViewById(R.id.btnUndoColours);
        undoColoursButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a slider already sits at 128, setProgress fires no change event, so the
                // explicit refresh below still redraws.
                redValue = 128;
                greenValue = 128;
                blueValue = 128;

                // also reset the sliders
                redSeekBar.setProgress(redValue);
                greenSeekBar.setProgress(greenValue);
                blueSeekBar.setProgress(blueValue);
                // grid layer will be redrawn by progress events
                refreshColourPreview();
            }
        });
        undoContrastButton = (ImageButton)findViewById(R.id.btnUndoContrast);
        undoContrastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // we can reset the contrast values, and then reload the image
                brightnessValue = 50;
                contrastValue = 0;
                blackAndWhite = false;

                // also reset the sliders
                brightnessSeekBar.setProgress(brightnessValue);
                contrastSeekBar.setProgress(contrastValue);
                blackAndWhiteCheckBox.setChecked(blackAndWhite);

                reloadImage();
            }
        });

        // sketch canvas
        thumbnailView.setFlags(showGrid, showGridNumbers);
        // Stroke width also fills the first two size arguments here, until redrawPreview passes
        // the loaded image's dimensions.
        thumbnailView.setSketchParams(strokeWidth, strokeWidth, gridLines, strokeWidth, gridColour, 1f);

        // Chosen only after all three tabs exist, in the order grid, contrast, colours, so 0 is
        // grid, 1 is contrast and 2 is colours.
        host.setCurrentTab(tabIndex);
    }

    private void saveSettings() {
        // parse out of settings into a data structure
        settings.adjustments.brightness = redValue;
        settings.adjustments.contrast = greenValue;
        settings.adjustments.saturation = blueValue;
        settings.adjustments.grayscale = blackAndWhite;
        settings.adjustments.sharpness = contrastValue;
        settings.adjustments.quality = brightnessValue;
        settings.effects.invert = showGrid;
        settings.effects.smooth = showGridNumbers;
        settings.effects.level = gridLines;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // The whole document is stored as one JSON string under STATE_CONFIG_GSON, the key that
        // loadSettings reads.
        editor.putString("STATE_CONFIG_GSON", settings.toJson());

        // commit writes synchronously, so the JSON is stored before the result is set and the
        // activity finishes.
        editor.commit();

        // The intent carries no data, so the new values exist only in preferences.
        setResult(RESULT_OK, new Intent());
    }

    private void loadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // load config settings (or create some)
        String settingsJson = prefs.getString("STATE_CONFIG_GSON", "");
        settings = settingsJson != ""
                ? Helpers.fromJson(settingsJson, SketchDocument.class)
                : new SketchDocument();

        redValue = settings.adjustments.brightness;
        greenValue = settings.adjustments.contrast;
        blueValue = settings.adjustments.saturation;
        blackAndWhite = settings.adjustments.grayscale;
        contrastValue = settings.adjustments.sharpness;
        brightnessValue = settings.adjustments.quality;
        showGrid = settings.effects.invert;
        showGridNumbers = settings.effects.smooth;
        gridLines = settings.effects.level;
        // Rotation is kept in the threshold field.
        rotationDegrees = settings.adjustments.threshold;
        // The stroke width is stored as a string preference, and a value that is not an integer
        // makes Integer.valueOf throw NumberFormatException.
        strokeWidth = Integer.valueOf(prefs.getString("stroke_width", "1"));
        // Falls back to the default_grid_lines colour resource when no colour has been picked.
        gridColour = prefs.getInt("colour_picker", getResources().getColor(R.color.default_grid_lines));
    }

    private void loadImage() {
        // Transformations are collected in a fixed order (contrast, grayscale, brightness,
        // rotation), and the request receives them in that order.
        List<g> modifiers = new ArrayList<g>();
        if (contrastValue > 0) {
            // Maps slider values 1 to 100 to a factor from 1.03 to 4; for example, 50 gives 3 * 50
            // / 100 + 1 = 2.5.
            float contrastModifier = (3f * contrastValue / 100f) + 1f;
            modifiers.add(new ContrastFilterTransformation(context, contrastModifier));
        }
        if (blackAndWhite) {
            modifiers.add(new GrayscaleTransformation(context));
        }
        if (brightnessValue != 50) {
            // Maps 0 to 100 around 50 onto -1 to 1; for example, 75 gives (75 - 50) / 50 = 0.5 and
            // 20 gives -0.6.
            float brightnessModifier = (brightnessValue - 50f) / 50f;
            modifiers.add(new BrightnessFilterTransformation(context, brightnessModifier));
        }
        if (rotationDegrees > 0) {
            modifiers.add(new RotateTransformation(context, rotationDegrees));
        }

        com.bumptech.glide.a_2<Uri> request = e_2.a(this)
                .h()
                .a(com.bumptech.glide.load.b.b_2.ALL)
                .b();
        // When no adjustment is active, no transformation array is passed to the request.
        if (modifiers.size() > 0) {
            request.a(modifiers.toArray(new g[modifiers.size()]));
        }

        // run in view to calculate real image size
        showProgress();
        // The progress dialog shown above is dismissed in both callbacks below, whether the load
        // succeeds or fails.
        request.a(500, 500)
                .a(settings.imageUri)
                .a(new com.bumptech.glide.g.d_2<Uri, com.bumptech.glide.load.resource.a.b_2>() {
                    @Override
                    public boolean a(com.bumptech.glide.load.resource.a.b_2 resource,
                                     Uri model,
                                     j<com.bumptech.glide.load.resource.a.b_2> target,
                                     boolean isFromMemoryCache,
                                     boolean isFirstResource) {
                        progressDialog.dismiss();

                        // remember the image dims
                        Bitmap bitmap = ((com.bumptech.glide.load.resource.bitmap.j)resource).b();

                        // Records the delivered bitmap's size so later redraws lay the grid over
                        // the loaded image.
                        imageHeight = bitmap.getHeight();
                        imageWidth = bitmap.getWidth();

                        return false;
                    }

                    @Override
                    public boolean a(Exception e, Uri model,
                                     j<com.bumptech.glide.load.resource.a.b_2> target,
                                     boolean isFirstResource) {
                        // On failure the exception message is shown as a toast and passed to the
                        // analytics wrapper, and the stored image size keeps its previous value.
                        progressDialog.dismiss();

                        // can't really do anything constructive here, unfortunately
                        ToastUtils.showToast(context, e.getMessage());
                        analytics.logException(e);

                        return false;
                    }
                })
                .a(thumbnailView);
    }

    private void updateGrid() {
        // Only passes the flags; the visible change comes from the refreshGridPreview call that
        // follows in onCheckedChanged.
        thumbnailView.setFlags(showGrid, showGridNumbers);
    }

    private void reloadImage() {
        // avoid reloading on startup!
        if (initialising) return;
        loadImage();
    }
    private void refreshColourPreview() {
        if (initialising) return;
        redrawPreview();
    }
    private void refreshGridPreview() {
        if (initialising) return;
        redrawPreview();
    }
    /**
     * Called directly by initPreview and, once initialising is false, by both refresh methods; it
     * reapplies the colours and the grid in one pass, so any change redraws both.
     */
    private void redrawPreview() {
        // first change the colour filter
        thumbnailView.applyColorScale(redValue, greenValue, blueValue);

        // then the grid
        thumbnailView.setSketchParams(imageWidth, imageHeight,
                gridLines, strokeWidth, gridColour,
                1f); // constant scale to calculate grid properly and thumbnail sketch

        // then redraw the view
        thumbnailView.invalidate();
    }

    private void showProgress() {
        // create if needed, then show
        if (progressDialog == null) {
            // Created on first use and reused for every later load.
            progressDialog = Helpers.createProgressDialog(this);
        }
        progressDialog.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch(buttonView.getId()) {
            // Black-and-white changes the transformation list, so it needs a full reload, while
            // the grid boxes only need a redraw.
            case R.id.chkBW: blackAndWhite = isChecked; reloadImage(); break;
            case R.id.chkShowGrid: showGrid = isChecked; updateGrid(); refreshGridPreview(); break;
            case R.id.chkShowGridNumbers: showGridNumbers = isChecked; updateGrid(); refreshGridPreview(); break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // During a drag, colour sliders update their field and redraw at once, but contrast and
        // brightness only update their labels, and their values are taken in onStopTrackingTouch.
        switch(seekBar.getId()) {
            case R.id.seekRed:
                redLabel.setText(String.valueOf(progress));
                redValue = progress;

                // update preview as we scroll (anti-pattern, but should be OK)
                refreshColourPreview();
                break;
            case R.id.seekGreen:
                greenLabel.setText(String.valueOf(progress));
                greenValue = progress;
                refreshColourPreview(); break;
            case R.id.seekBlue:
                blueLabel.setText(String.valueOf(progress));
                blueValue = progress;
                refreshColourPreview(); break;
            case R.id.seekContrast: contrastLabel.setText(String.valueOf(progress)); break;
            // Shows the offset from neutral, so progress 30 appears as -20.
            case R.id.seekBrightness: brightnessLabel.setText(String.valueOf(progress - 50)); break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Contrast and brightness are taken on release and rebuild the filters by reloading;
        // colours, also taken while dragging, only redraw.
        switch(seekBar.getId()) {
            case R.id.seekRed:
                redValue = seekBar.getProgress(); refreshColourPreview(); break;
            case R.id.seekGreen:
                greenValue = seekBar.getProgress(); refreshColourPreview(); break;
            case R.id.seekBlue:
                blueValue = seekBar.getProgress(); refreshColourPreview(); break;
            case R.id.seekContrast: contrastValue = seekBar.getProgress(); reloadImage(); break;
            case R.id.seekBrightness: brightnessValue = seekBar.getProgress(); reloadImage(); break;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch(picker.getId()) {
            case R.id.npLines:
                // The picker already limits newVal to the range 2 to 100.
                gridLines = newVal;
                refreshGridPreview();
                break;
        }
    }
}
