/*
 * Loads an image the user picks from the gallery, a stock photo search, the camera or a share
 * intent, and shows it in a CanvasGridView with a grid overlay and optional image transformations.
 * All settings live in one SketchDocument held in config. saveConfig stores it as JSON under a
 * single key in the default SharedPreferences, and loadConfig reads it back or falls back to
 * resetConfig. Most actions follow the same path: change config, save it, then call
 * loadImageIfSet, which rebuilds the load request from config. showProgress opens a progress
 * dialog before each load, and imageListener, setStartMode or the size-limit check closes it.
 * onCreate calls setupActivity, which binds views before any config is applied to them, and only
 * then starts the first load.
 */
package uk.brivazo.sketchgrid;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.b.j;
import com.bumptech.glide.load.g;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.melbemex.GrayscaleTransformation;
import jp.melbemex.gpuimage.BrightnessFilterTransformation;
import jp.melbemex.gpuimage.ContrastFilterTransformation;

import uk.brivazo.sketchgrid.Fragments.FragmentDrawer;
import uk.brivazo.sketchgrid.Services.AnalyticsWrapper;
import uk.brivazo.sketchgrid.Services.GridRenderer;
import uk.brivazo.sketchgrid.Services.LicenseChecker;
import uk.brivazo.sketchgrid.Views.CanvasGridView;
import uk.brivazo.sketchgrid.Views.ZoomImageView;
import uk.brivazo.sketchgrid.free.R;
import uk.brivazo.sketchgrid.model.AdjustmentSettings;
import uk.brivazo.sketchgrid.model.EffectSettings;
import uk.brivazo.sketchgrid.model.NamedValue;
import uk.brivazo.sketchgrid.model.SketchDocument;
import uk.brivazo.sketchgrid.rotation.RotateTransformation;
import uk.brivazo.sketchgrid.utils.Helpers;

/**
 * Every callback interface below reports to this activity, so dialog dismissals, permission
 * results, checkbox and picker changes, drawer selections, license results and canvas events all
 * act on the same config and views.
 */
public class MainActivity extends AppCompatActivity
        implements
        DialogInterface.OnDismissListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        CompoundButton.OnCheckedChangeListener,
        NumberPicker.OnValueChangeListener,
        FragmentDrawer.NavigationDrawerCallbacks,
        LicenseChecker.Listener,
        CanvasGridView.Listener
{
    /**
     * Request codes for startActivityForResult; onActivityResult treats gallery (1000) and stock
     * search (1003) the same way and handles settings (1001) and camera (1002) separately. The
     * permission codes below come back in onRequestPermissionsResult; they are final and set from
     * constants, so they can serve as switch labels.
     */
    public static int requestLoadImage = 1000;
    public static int requestImageSettings = 1001;
    public final int requestCamera = 1002;
    public final int requestStockPhoto = 1003;
    public final int permissionCamera = 2003;
    public final int permissionRead = 2000;
    public final int permissionWrite = 2001;
    /**
     * Static, so it survives activity recreation within the same process and the "Started" event
     * is logged only once per process.
     */
    private static boolean analyticsStarted;
    private LinearLayout startLayout;
    private RelativeLayout container;
    private ProgressDialog progressDialog;
    private ZoomImageView zoomSquare;
    private CanvasGridView canvasGridView;
    /**
     * The single mutable settings document; the grid, touch and adjustment views and each load
     * request are built from its fields.
     */
    private SketchDocument config;
    private GridRenderer drawingService;
    private Toolbar toolbar;
    /**
     * Holds the bitmap from the most recent completed load; it is cleared whenever the config is
     * reset or a new image flow starts.
     */
    Bitmap bitmap;
    private ImageButton gridButton, touchButton;
    private LinearLayout buttonLayout;
    private Point displaySize = new Point();
    /**
     * setupActivity fills this from the display before setupToolbarAndDrawer reads it to adjust
     * the button margin in landscape.
     */
    private int rotation = 0;
    private FragmentDrawer drawer;
    private final String tag = "MainActivity";
    final Context context = this;
    ListAdapter imageSourceAdapter;
    private AnalyticsWrapper tracker;
    AnalyticsApplication app;
    LicenseChecker licenseChecker;
    boolean licensed;
    boolean checkingLicense;
    boolean licenseDenied;
    /**
     * Set by launchCamera and read when the camera result arrives, so the result can only be
     * handled by the same instance that launched the capture.
     */
    Uri cameraUri = null;

    /**
     * Attached to each load request in loadImage. The overload that receives the loaded resource
     * only closes the progress dialog. The overload that receives an Exception falls back to the
     * start screen, which also resets and saves config, then shows the exception message and logs
     * it.
     */
    com.bumptech.glide.g.d_2<Uri, com.bumptech.glide.load.resource.a.b_2> imageListener = new com.bumptech.glide.g.d_2<Uri, com.bumptech.glide.load.resource.a.b_2>() {
        @Override
        public boolean a(com.bumptech.glide.load.resource.a.b_2 resource, Uri uri, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
            progressDialog.dismiss();
            return false;
        }

        @Override
        public boolean a(Exception e, Uri uri, j<com.bumptech.glide.load.resource.a.b_2> target, boolean isFirstResource) {
            showStartScreen();
            showToast(String.format("Could not load image: %s", e.getMessage()));
            tracker.logException(e);
            return false;
        }
    };

    /**
     * Requested together by both the gallery flow and the save flow; each handler in
     * onRequestPermissionsResult checks only the first result, the read permission.
     */
    private String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checkbox and picker changes edit config only in memory, so closing a dialog that reports to
     * this listener is what writes them to preferences.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        saveConfig();
    }

    /**
     * The positions match the order buildImageSourceAdapter adds entries in. The camera entry is
     * added only when hasCamera is true, so case 2 can only be chosen on devices with a camera.
     */
    private void showImageSourceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.image_source_chooser_title)
                .setAdapter(this.imageSourceAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                startGalleryFlow();
                                break;
                            case 1:
                                startWebSearch();
                                break;
                            case 2:
                                startCameraFlow();
                                break;
                        }
                    }
                }).show();

    }

    /**
     * Below KitKat a plain GET_CONTENT intent is used. From KitKat on, OPEN_DOCUMENT with the
     * persistable flag lets onActivityResult take a persistable permission, so the URI saved in
     * config can still be read after a restart.
     */
    private void openGallery() {
        Intent photoPickerIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            photoPickerIntent = new Intent();
            photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        }
        else {
            photoPickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            photoPickerIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }

        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        photoPickerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        photoPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        photoPickerIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose Picture"), requestLoadImage);
    }

    /**
     * Pushes config into views that already exist, so it must run after bindViewsAndListeners. The
     * grid state comes from config.effects.invert, which is the field the grid button toggles.
     */
    private void applyConfigToViews() {
        canvasGridView.setImageAdjustments(this.config.adjustments.brightness, this.config.adjustments.contrast, this.config.adjustments.saturation);
        canvasGridView.setTouchEnabled(this.config.effects.enabled);
        this.setTouchButtonState(this.config.effects.enabled);
        this.setGridVisible(config.effects.invert);
    }

    /**
     * Builds the transformation list in a fixed order: contrast from sharpness, grayscale,
     * brightness from quality, and last rotation from threshold. A default config produces an
     * empty list.
     */
    private void loadImage() {
        List<g> transformations = new ArrayList<>();
        if(this.config.adjustments.sharpness > 0) {
            // The value is scaled and shifted so that zero sharpness would mean no change; for
            // example sharpness 50 gives 3 * 50 / 100 = 1.5, so the contrast value is 2.5.
            float normalisedSharpness = (3 * this.config.adjustments.sharpness / 100.0f);
            float normalised = (1.0f + normalisedSharpness);
            transformations.add(new ContrastFilterTransformation(this, normalised));
        }
        if(this.config.adjustments.grayscale)
            transformations.add(new GrayscaleTransformation(this));
        // Quality 50 is neutral and adds no filter; other values map linearly, so 75 gives (75 -
        // 50) / 50 = 0.5 and 0 gives -1.0.
        if(this.config.adjustments.quality != 50) {
            float normal = (this.config.adjustments.quality - 50) / 50.0f;
            transformations.add(new BrightnessFilterTransformation(this, normal));
        }
        // threshold holds the rotation in degrees, cycled by rotateImage through 0, 90, 180 and
        // 270; zero adds no rotation step.
        if(this.config.adjustments.threshold > 0)
            transformations.add(new RotateTransformation(this, this.config.adjustments.threshold));

        // Starts the request from this activity, passes the string form of config.imageUri into
        // com.bumptech.glide.h.b_2 and attaches imageListener, so success and failure both reach
        // the progress dialog handling.
        com.bumptech.glide.a_2<Uri> request = e_2.a(this)
                .h()
                .a(com.bumptech.glide.load.b.b_2.SOURCE)
                .a(new com.bumptech.glide.h.b_2(this.config.imageUri.toString()))
                .a(imageListener)
                .b();

        // Transformations are applied only when at least one setting is away from its default.
        if(transformations.size() > 0)
            request.a(transformations.toArray(new g[transformations.size()]));

        // Supplies the URI and the fixed 1800 by 1800 arguments. The target's callback casts the
        // result to com.bumptech.glide.load.resource.bitmap.j, keeps the Bitmap returned by b() in
        // the bitmap field and hands it to the canvas.
        request.a(this.config.imageUri)
                .a(1800, 1800)
                .a(new com.bumptech.glide.g.b.g<com.bumptech.glide.load.resource.a.b_2>() {
                    @Override
                    public void a(com.bumptech.glide.load.resource.a.b_2 resource, com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> transition) {
                        bitmap = ((com.bumptech.glide.load.resource.bitmap.j)resource).b();
                        canvasGridView.setImageBitmap(bitmap);
                    }
                });
    }

    /**
     * Runs the two calls and a garbage collection request on a new thread, off the UI thread;
     * nothing waits for it to finish.
     */
    private void releaseMemory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                e_2.a((Context) MainActivity.this).f();
                e_2.a((Context) MainActivity.this).e();
                System.gc();
            }
        }).start();
    }

    /**
     * commit writes synchronously. Once the key is gone, a following loadConfig finds nothing and
     * falls back to resetConfig, which is how new images start from default settings.
     */
    private void clearSavedConfig() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.remove("STATE_CONFIG_GSON");
        editor.commit();
        this.bitmap = null;
    }

    /**
     * Uses the same key that loadConfig and clearSavedConfig use; commit makes the write finish
     * before any following loadConfig reads it.
     */
    private void saveConfig() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("STATE_CONFIG_GSON", this.config.toJson());
        editor.commit();
    }

    /**
     * A missing key, as left by clearSavedConfig or on first launch, produces a fresh default
     * document instead of a null config.
     */
    private void loadConfig() {
        String savedJson = this.readSavedConfigJson();
        if(savedJson != null)
            this.config = Helpers.fromJson(savedJson, SketchDocument.class);
        else
            this.resetConfig();
    }

    private String readSavedConfigJson() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("STATE_CONFIG_GSON", null);
    }

    /**
     * Tapping the container opens the chooser only while the canvas has no bitmap, so the empty
     * screen behaves like the start button.
     */
    private void bindViews() {
        startLayout = (LinearLayout) findViewById(R.id.layoutStartButton);
        ImageButton btnImageSource = (ImageButton) findViewById(R.id.btnLoadImage);
        btnImageSource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        container = (RelativeLayout) findViewById(R.id.container);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!canvasGridView.hasBitmap()) {
                    showImageSourceDialog();
                }
            }
        });
    }

    /**
     * Always asks AppConfig to load the banner ad; the title gets the " - FREE" suffix only in the
     * Free edition.
     */
    private void applyEditionTitle() {
        AppConfig.loadBannerAd(this);
        if(AppConfig.edition == AppConfig.Edition.Free) {
            setTitle(getResources().getString(R.string.app_name) + " - FREE");
        }
    }

    private void saveImageToDisk() {
        this.canvasGridView.saveImage();
        this.tracker.logEvent("Function", "Save image");
    }

    /**
     * Runs only in the Premium edition while config.modified is false. onAllow sets that flag and
     * saves it, so later launches skip the check as long as that stored config is kept.
     */
    private void checkLicense() {
        if(AppConfig.edition == AppConfig.Edition.Premium && !this.config.modified) {
            licenseDenied = false;
            checkingLicense = true;
            setProgressBarIndeterminateVisibility(true);
            licenseChecker.check();
        }
    }

    /**
     * Loads only when the URI is present, is not the Uri.EMPTY instance and has a non-empty path;
     * otherwise the start screen is shown, which also resets and saves the config.
     */
    private void loadImageIfSet(Boolean unlock) {
        if(this.config.imageUri != null && this.config.imageUri != Uri.EMPTY && this.config.imageUri.getPath().length() != 0) {
            loadImage();
        }
        else {
            showStartScreen();
        }
    }

    /**
     * The button colour and the canvas touch state are always set together so they cannot drift
     * apart; the caller decides whether config is updated.
     */
    private void setTouchButtonState(boolean on) {
        touchButton.setBackgroundColor(on ? ContextCompat.getColor(this.context, R.color.drawerButtonBgActive) : ContextCompat.getColor(this.context, R.color.drawerButtonBgInactive));
        canvasGridView.setTouchEnabled(on);
    }

    /**
     * The argument only picks the button colour. The canvas grid is configured from
     * config.effects, so callers must update config.effects.invert first for the grid itself to
     * change.
     */
    private void setGridVisible(boolean on) {
        gridButton.setBackgroundColor(on ? ContextCompat.getColor(this.context, R.color.drawerButtonBgActive) : ContextCompat.getColor(this.context, R.color.drawerButtonBgInactive));
        canvasGridView.configureGrid(this.config.effects.level, this.config.effects.smooth, this.config.effects.invert);
        canvasGridView.invalidate();
    }

    /**
     * Positions 1, 2 and 3 are save, grid settings and image adjustments in
     * onNavigationItemSelected. They are enabled only while an image is shown; load, settings and
     * about stay usable.
     */
    private void setDrawerItemsEnabled(boolean enabled) {
        drawer.setItemsEnabled(new int[]{1, 2, 3}, enabled);
    }

    /**
     * true means an image is on screen: drawer items are enabled, the button bar shows and the
     * start button hides. false is the start screen. Both modes close the progress dialog, which
     * showProgress in onCreate has already created.
     */
    private void setStartMode(boolean mode) {
        this.setDrawerItemsEnabled(mode);
        this.buttonLayout.setVisibility(mode ? View.VISIBLE : View.INVISIBLE);
        this.showStartButton(!mode);
        if(this.progressDialog.isShowing())
            this.progressDialog.dismiss();
    }

    private void showStartButton(boolean visible) {
        if(visible) {
            this.startLayout.setVisibility(View.VISIBLE);
            this.canvasGridView.setVisibility(View.INVISIBLE);
        }
        else {
            this.startLayout.setVisibility(View.INVISIBLE);
            this.canvasGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters. Display rotation is read before the toolbar setup uses it, config is loaded
     * before checkLicense reads config.modified, and views are bound before the stroke settings
     * and config are applied to the canvas.
     */
    private void setupActivity() {
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(this.displaySize);
        this.rotation = display.getRotation();

        this.applyEditionTitle();

        if(!analyticsStarted) {
            this.tracker.logEvent(String.format("General - %s", this.app.getPremiumState()), "Started");
            analyticsStarted = true;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadConfig();

        this.bindViewsAndListeners();
        this.buildImageSourceAdapter();

        licenseChecker = new LicenseChecker();
        licenseChecker.initialize(this, this);
        checkLicense();

        applyStrokeSettings();

        this.applyConfigToViews();
    }

    /**
     * setupToolbarAndDrawer runs first because it looks up buttonLayout and drawer, which
     * setStartMode and setDrawerItemsEnabled use later.
     */
    private void bindViewsAndListeners() {
        setupToolbarAndDrawer();
        zoomSquare = (ZoomImageView) findViewById(R.id.ivZoomSquare);
        canvasGridView = (CanvasGridView) findViewById(R.id.myImageView);
        // setZOrderOnTop places the surface above the window, and the transparent pixel format
        // lets the layout behind it show through wherever the canvas draws nothing.
        canvasGridView.setZOrderOnTop(true);
        canvasGridView.getHolder().setFormat(PixelFormat.TRANSPARENT);

        canvasGridView.setListener(this);
        // The drawing service comes from the application object set in onCreate, so it is shared
        // rather than created per activity.
        canvasGridView.setDrawingService(this.drawingService);
        canvasGridView.setZoomSquare(this.zoomSquare);
        zoomSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(zoomSquare.getVisibility() == View.VISIBLE)
                    zoomSquare.setVisibility(View.INVISIBLE);
            }
        });

        gridButton = (ImageButton) findViewById(R.id.btnDrawerShowHideGrid);
        gridButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips and saves the flag before setGridVisible runs, because setGridVisible
                // reads config.effects.invert to configure the grid.
                Boolean newGridState = !config.effects.invert;
                config.effects.invert = newGridState;
                saveConfig();
                setGridVisible(newGridState);
            }
        });

        ImageButton btnRotate = (ImageButton) findViewById(R.id.btnDrawerRotate);
        btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog opened here is closed by imageListener when the rotated
                // reload finishes, or by the start screen if no image is set.
                showProgress();
                rotateImage();
            }
        });

        touchButton = (ImageButton) findViewById(R.id.btnDrawerDisableTouch);
        touchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new touch state is applied to the views, stored in config and saved, so
                // onDrawerToggled restores it when the drawer closes.
                Boolean newButtonState = !config.effects.enabled;
                setTouchButtonState(newButtonState);
                config.effects.enabled = newButtonState;
                saveConfig();
                tracker.logEvent("Function",
                        "Touch enabled: " + String.valueOf(newButtonState));
            }
        });
        Button btnRate = (Button) findViewById(R.id.btnRate);
        btnRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Helpers.rateApp(context);
                tracker.logEvent("Function", "Rate app");
            }
        });


        bindViews();
    }

    /**
     * The list order fixes the click positions in showImageSourceDialog: library 0, web search 1
     * and, on camera devices only, camera 2.
     */
    private void buildImageSourceAdapter() {
        List<NamedValue> values = new ArrayList<NamedValue>();
        values.add(new NamedValue(getResources().getString(R.string.image_source_chooser_library), R.drawable.ic_photo_library_white_24dp));
        values.add(new NamedValue(getResources().getString(R.string.image_source_chooser_web), R.drawable.ic_search_white_24dp));
        if (this.hasCamera())
            values.add(new NamedValue(getResources().getString(R.string.image_source_chooser_camera), R.drawable.ic_camera_white_24dp));

        // A parallel array of the same entries, so getView can look up each row's icon resource by
        // position.
        final NamedValue[] items = values.toArray(new NamedValue[values.size()]);
        imageSourceAdapter =
                new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, values){
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        //Use super class to create the View
                        View v =super.getView(position, convertView, parent);
                        TextView tv = (TextView)v.findViewById(android.R.id.text1);

                        //Put the image on the TextView
                        tv.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);

                        //Add margin between image and text (support various screen densities)
                        int dp10 = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
                        // The + 0.5f rounds to the nearest pixel; at density 2.0 the padding is 20
                        // px, and at 1.5 it is 15.5 truncated to 15.
                        tv.setCompoundDrawablePadding(dp10);

                        return v;
                    }
                };
    }

    /**
     * Defaults: colour adjustments at 128, and sharpness 0, quality 50 and threshold 0, the values
     * loadImage treats as adding no transformation. The grid and touch start on with level 2, and
     * Uri.EMPTY makes loadImageIfSet show the start screen.
     */
    private void resetConfig() {
        this.config = new SketchDocument();
        this.bitmap = null;
        AdjustmentSettings adjustments = this.config.adjustments;
        adjustments.grayscale = false;
        adjustments.brightness = 128;
        adjustments.contrast = 128;
        adjustments.saturation = 128;
        adjustments.sharpness = 0;
        adjustments.quality = 50;
        adjustments.threshold = 0;
        this.config.imageUri = Uri.EMPTY;
        EffectSettings effects = this.config.effects;
        effects.smooth = false;
        effects.level = 2;
        effects.invert = true;
        effects.enabled = true;
    }

    /**
     * Creates the dialog once and reuses it. Because onCreate calls this first, later code such as
     * setStartMode and the size check can use progressDialog without a null check.
     */
    private void showProgress() {
        if(progressDialog == null)
            progressDialog = Helpers.createProgressDialog(this);
        progressDialog.show();
    }

    /**
     * Also leaves the button bar hidden and the image-only drawer items disabled until
     * setStartMode(true) runs after a successful load.
     */
    private void setupToolbarAndDrawer() {
        // Initializing Toolbar and setting it as the actionbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().a(true);

        // Initializing Drawer
        this.drawer = (FragmentDrawer) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_navigation_drawer);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setUp(R.id.fragment_navigation_drawer, drawerLayout, toolbar);
        drawer.setNavigationDrawerCallbacks(this);

        // Getting button layout
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        // In landscape, rotation 90 or 270, the button bar's top margin is set to zero.
        if(this.rotation == Surface.ROTATION_90 || this.rotation == Surface.ROTATION_270) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) buttonLayout.getLayoutParams();
            mlp.topMargin = 0;
            buttonLayout.setLayoutParams(mlp);
        }
        buttonLayout.setVisibility(View.INVISIBLE);
        setDrawerItemsEnabled(false);
    }

    /**
     * Called from setupActivity and again from onResume, so stroke and colour changes made in
     * SettingsActivity take effect on return.
     */
    private void applyStrokeSettings() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());

        // The width is stored as a string preference and parsed here, defaulting to "1"; a value
        // that is not a number would make Integer.valueOf throw.
        int strokeWidthSetting = Integer.valueOf(prefs.getString("stroke_width", "1"));
        int gridColour = prefs.getInt("colour_picker", getResources().getColor(R.color.default_grid_lines));

        this.canvasGridView.setGridStyle(strokeWidthSetting, gridColour);
    }

    /**
     * Shows the start screen
     */
    private void showStartScreen() {
            // Resetting and saving mean the next launch also opens on the start screen, and start
            // mode false also closes any open progress dialog.
            this.resetConfig();
            this.saveConfig();
            this.setStartMode(false);
    }

    /**
     * Rotate the loaded image by increments of 90 degrees
     */
    private void rotateImage() {

        int degrees = this.config.adjustments.threshold;
        // Cycles 0, 90, 180, 270 and back to 0; any other stored value also goes to 0.
        int nextDegrees = (degrees == 0) ? 90 : (degrees == 90) ? 180 : (degrees == 180) ? 270 : 0;

        this.config.adjustments.threshold = nextDegrees;
        this.saveConfig();
        loadImageIfSet(true);
    }

    /**
     * Only the read permission is checked, but both storage permissions are requested; the result
     * comes back as permissionRead.
     */
    private void startGalleryFlow() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            openGallery();
        }
        else {
            ActivityCompat.requestPermissions(this,
                    storagePermissions,
                    permissionRead);
        }
    }

    /**
     * The Free edition gets the premium dialog instead of the search; otherwise the result returns
     * with requestStockPhoto and is loaded like a gallery pick.
     */
    private void startWebSearch() {
        if(AppConfig.edition == AppConfig.Edition.Free) {
            showPremiumDialog();
            return;
        }

        Intent photoSearchIntent = new Intent(MainActivity.this, StockPhotoSearchActivity.class);
        startActivityForResult(photoSearchIntent, requestStockPhoto);
    }

    /**
     * Both buttons log their choice and hide the dialog; Get Premium also opens the premium page
     * through Helpers.
     */
    private void showPremiumDialog() {
        final MainActivity activity = this;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.premium_dialog);

        Button btnGetPremium = (Button) dialog.findViewById(R.id.btnGetPremium);
        Button btnNotNow = (Button) dialog.findViewById(R.id.btnNotNow);

        // if button is clicked, close the custom dialog
        btnGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent(tag, "Premium Dialog - Clicked Get Premium");
                dialog.hide();
                Helpers.openPremiumPage(activity);
            }
        });

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.logEvent(tag, "Premium Dialog - Clicked Not Now");
                dialog.hide();
            }
        });

        dialog.show();
    }

    private boolean hasCamera() {
        return getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * The capture needs both the camera and write permissions, so both are checked and, if either
     * is missing, both are requested under permissionCamera.
     */
    private void startCameraFlow() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            launchCamera();
        }
        else {
            String[] cameraPermissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this,
                    cameraPermissions,
                    permissionCamera);
        }
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            cameraUri = Uri.fromFile(createCameraFile());
        else {
            // From API 24 the camera gets a content URI from the FileProvider
            File cameraCapturePath = new File(newCameraImageUri().getPath());
            cameraUri = FileProvider.getUriForFile(context,
                    getApplicationContext().getPackageName() + ".my.package.name.provider", cameraCapturePath);
        }

        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, cameraUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The capture starts only if some app can handle the intent; otherwise nothing happens,
        // but cameraUri remains set.
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, requestCamera);
    }

    /**
     * Produces a path of the form directory/CAMERA_yyyyMMdd_HHmmss.jpg; the timestamp has
     * one-second resolution, so two captures within the same second get the same name.
     */
    private Uri newCameraImageUri() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String cameraDirectory = Helpers.getCameraDirectory(this);
        return Uri.parse(cameraDirectory +  "/CAMERA_" + timeStamp + ".jpg");
    }

    private File createCameraFile() {

        String cameraDir = Helpers.getCameraDirectory(this);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        return new File(cameraDir +  "/CAMERA_" + timeStamp + ".jpg");
    }

    public void onAboutClicked(MenuItem item) {
        Intent aboutIntent = new Intent(MainActivity.this, AboutActivity.class);
        startActivity(aboutIntent);
    }

    /**
     * The drawer positions map to actions: 0 load, 1 save, 2 grid settings, 3 image adjustments, 4
     * settings, 5 about. Positions 1 to 3 are disabled until an image is shown.
     */
    @Override
    public void onNavigationItemSelected(View view, int position) {
        switch(position) {
            case 0:
                // Load Image
                onLoadImageClicked(null);
                break;
            case 1:
                onSaveClicked(null);
                break;
            case 2:
                onGridSettingsClicked(null);
                //Grid settings
                break;
            case 3:
                //Image adjustments
                onColourSettingsClicked(null);
                break;
            case 4:
                //Settings
                onSettingsClicked(null);
                break;
            case 5:
                //About
                onAboutClicked(null);
                break;
        }
    }

    /**
     * The exception is logged either way; the toast shows its message when there is one and the
     * stock error string when e is null.
     */
    @Override
    public void onSaveFailed(Exception e) {
        this.tracker.logException(e);
        String msg = getResources().getString(R.string.message_image_saved_error);
        Toast.makeText(this, e != null ? e.getMessage() : msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Touch is turned off while the drawer is open so gestures go to the drawer, and on close it
     * returns to the stored config.effects.enabled rather than to its previous state.
     */
    @Override
    public void onDrawerToggled(boolean open) {
        if(open)
            this.canvasGridView.setTouchEnabled(false);
        else
            this.canvasGridView.setTouchEnabled(this.config.effects.enabled);
    }

    /**
     * Load settings activity
     * @param item optional sender item
     */
    public void onSettingsClicked(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onZoomFailed(Exception e) {
        this.tracker.logException(e);
    }

    @Override
    public void onSaved(String fileName) {
        Toast.makeText(this, R.string.message_image_saved, Toast.LENGTH_LONG).show();
        this.tracker.logEvent("General", "Image Saved");
    }

    @Override
    public void onZoomChanged(boolean visible) {
    }

    /**
     * Marks the config as modified and saves it, which makes checkLicense skip the check on later
     * launches.
     */
    @Override
    public void onAllow(int reason) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        // Should allow user access.
        Log.i(this.tag, "License Accepted!");
        this.config.modified = true;
        this.licensed = true;
        this.checkingLicense = false;
        this.licenseDenied = true;
        this.saveConfig();
    }

    public void onLoadImageClicked(MenuItem item) {
        this.showImageSourceDialog();
    }

    /**
     * A failed load goes back to the start screen and clears the saved config; a successful one
     * enters image mode.
     */
    @Override
    public void onImageLoaded(boolean status) {
        if(!status)
            this.showStartScreen();
        else
            this.setStartMode(status);
    }

    /**
     * Records the denial and shows dialog 0, built in onCreateDialog, which only offers buy, exit
     * or re-check.
     */
    @Override
    public void onDontAllow(int reason) {
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        Log.i(this.tag, "Licensing - Denied!");
        Log.i(this.tag, "Licensing - Reason for denial: " + reason);
        this.licensed = false;
        this.checkingLicense = false;
        this.licenseDenied = true;
        this.tracker.logEvent("General", "Licensing denied: reason " + reason);
        showDialog(0);
    }

    /**
     * Opens ImageSettingsActivity on tab 1; grid settings uses tab 0. Both return under
     * requestImageSettings and are handled by the same branch.
     */
    public void onColourSettingsClicked(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, ImageSettingsActivity.class);
        Bundle b = new Bundle();
        b.putInt("tabIndex", 1);
        intent.putExtras(b);
        startActivityForResult(intent, MainActivity.requestImageSettings);
    }

    /**
     * A licensing error leaves licensed true but still shows the unlicensed dialog so the user can
     * re-check.
     */
    @Override
    public void onError(int errorCode) {
        Log.i(this.tag, "Licensing Error: " + errorCode);
        if (isFinishing()) {
            // Don't update UI if Activity is finishing.
            return;
        }
        this.licensed = true;
        this.checkingLicense = false;
        this.licenseDenied = false;
        showDialog(0);
    }

    public void onGridSettingsClicked(MenuItem item) {
        Intent intent = new Intent(MainActivity.this, ImageSettingsActivity.class);
        Bundle b = new Bundle();
        b.putInt("tabIndex", 0);
        intent.putExtras(b);
        startActivityForResult(intent, MainActivity.requestImageSettings);
    }

    /**
     * Saves at once if write access is granted; otherwise it requests both storage permissions and
     * the save resumes in onRequestPermissionsResult under permissionWrite.
     */
    public void onSaveClicked(MenuItem item) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            this.saveImageToDisk();
        }
        else {
            ActivityCompat.requestPermissions(this,
                    storagePermissions,
                    permissionWrite);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Gallery and stock photo results share this branch; a cancelled pick or a null intent
        // falls through to the later branches and to super.
        if ((requestCode == MainActivity.requestLoadImage
                || requestCode == this.requestStockPhoto)
                && resultCode == RESULT_OK
                && data != null)
        {
            this.showProgress();
            // Only gallery images in the Free edition are size-checked; stock photos and Premium
            // picks skip it.
            if(requestCode == MainActivity.requestLoadImage && AppConfig.edition == AppConfig.Edition.Free) {

                // The free version refuses gallery images above the size limit
                String sizeCheckPath = "";
                try {
                    sizeCheckPath = Helpers.getPathFromUri(this, data.getData());
                } catch (Exception ex) {
                    Log.e(tag, "Exception trying to get file path from Uri", ex);
                }
                // If no path can be found the image is still accepted; the missing path is only
                // logged.
                if(sizeCheckPath == null) {
                    this.tracker.logException(new Exception("Could not determine file path from intent"));
                    Log.w(tag, "Cannot perform image size check");
                } else {
                    File imageFile = new File(sizeCheckPath);
                    // An oversized file is refused before any config change, so the previously
                    // saved image and settings remain.
                    if (imageFile.length() > AppConfig.maxImageBytes) {
                        Toast.makeText(this,
                                String.format(getResources().getString(R.string.message_image_size_exceeded),
                                        String.valueOf(AppConfig.maxImageBytes / 1024)),
                                Toast.LENGTH_LONG).show();
                        this.progressDialog.dismiss();
                        return;
                    }
                }
            }

            System.gc();

            Uri imageData = data.getData();
            // Takes the persistable grant that openGallery's flags allow, so the stored URI can
            // still be read after a restart; only the read and write bits from the result are
            // kept.
            if(requestCode == MainActivity.requestLoadImage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(imageData, takeFlags);
            }

            // Clearing first makes loadConfig fall back to resetConfig, so every new image starts
            // from default adjustments and grid settings before its URI is set and saved.
            this.clearSavedConfig();
            this.loadConfig();
            this.config.imageUri = data.getData();
            this.applyConfigToViews();
            this.saveConfig();
            this.loadImageIfSet(false);
            this.releaseMemory();
            return;
        }
        else if (requestCode == MainActivity.requestImageSettings && resultCode == RESULT_OK)
        {
            // The settings screen returns with RESULT_OK; config is reloaded from preferences and
            // the image is rebuilt with whatever settings are stored there now.
            this.bitmap = null;
            this.showProgress();
            this.loadConfig();
            this.applyConfigToViews();
            this.loadImageIfSet(false);
            this.releaseMemory();
            return;
        }
        else if (requestCode == requestCamera) {
            // The camera path resets the config directly and uses cameraUri from launchCamera,
            // since the captured image is written to that URI rather than returned in the intent.
            if (resultCode == RESULT_OK) {
                this.bitmap = null;
                this.showProgress();
                this.clearSavedConfig();
                this.resetConfig();
                this.config.imageUri = cameraUri;
                this.applyConfigToViews();
                this.saveConfig();
                this.loadImageIfSet(false);
                this.releaseMemory();
            }
        }
        // Reached for camera results, for results not matched above and for cancelled gallery or
        // stock picks; the handled gallery, stock and settings branches return before it.
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * These edits only change config in memory; they reach preferences when onDismiss calls
     * saveConfig.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.chkShowGrid:
                this.config.effects.invert = isChecked;
                break;
            case R.id.chkShowGridNumbers:
                this.config.effects.smooth = isChecked;
                break;
        }
    }

    /**
     * showProgress must come before setupActivity, because later code dismisses the dialog without
     * checking for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = (AnalyticsApplication) getApplication();
        this.drawingService =  this.app.getDrawingService();
        this.tracker = this.app.getAnalytics();
        setContentView(R.layout.activity_main);
        this.showProgress();
        this.setupActivity();

        // On API 23 and below a recreated activity stops here, and onRestoreInstanceState reloads
        // config and the image. Newer versions continue and reload from the saved config URI.
        if(savedInstanceState != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                return;
            }
        }

        Intent intent = getIntent();
        if(intent != null) {
            String action = intent.getAction();
            // A shared image replaces any previous document: saved config is cleared and reset,
            // the rotation is zeroed and the new URI is saved before the load below.
            if(action != null && action.equals(Intent.ACTION_SEND)) {
                Uri sharedImage = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if(sharedImage != null) {
                    this.clearSavedConfig();
                    this.resetConfig();
                    this.config.imageUri = sharedImage;
                    this.config.adjustments.threshold = 0;
                    this.tracker.logEvent(this.tag, "App Received Image");
                    this.applyConfigToViews();
                    this.saveConfig();
                }
            }
        }

        // Covers fresh launches, shared images and, on newer API levels, recreation; a missing or
        // empty URI shows the start screen instead.
        this.loadImageIfSet(true);
    }

    /**
     * Only id 0 is used, from onDontAllow and onError. The dialog cannot be cancelled: buy and
     * exit finish the activity, and re-check runs checkLicense again.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle("UNLICENSED APPLICATION")
                .setMessage("This application is not licensed, please buy it from the play store.")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("http://market.android.com/details?id="
                                        + context.getPackageName()));
                        startActivity(marketIntent);
                        finish();
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNeutralButton("Re-Check", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkLicense();
                    }
                })
                .setCancelable(false)
                .setOnKeyListener(new Dialog.OnKeyListener() {
                    // Returns true for every key, back included, and finishes the activity, so the
                    // only way to keep it open is the re-check button.
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        Log.i("License", "Key Listener");
                        finish();
                        return true;
                    }
                })
                .create();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed but does nothing here; settings open from the drawer
        // through onSettingsClicked.
        if (id == R.id.action_settings) {
            return true;
        }
        else if(id == R.id.action_load_image) {
            onLoadImageClicked(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // The save permission request covers both storage permissions, and only the first
            // result is checked before saving again.
            case permissionWrite: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    this.saveImageToDisk();
                } else {
                    onSaveFailed(new Exception
                            (getResources().getString(R.string.error_image_save_permission)));
                }
                break;
            }

            case permissionRead: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.openGallery();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_permission),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case permissionCamera: {
                // Both the camera and write results must be granted before the capture is launched
                // again.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    this.launchCamera();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_permission),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Reloads config from preferences, the copy saveConfig wrote, and applies it to the views. On
     * API 23 and below it also keeps the bundled bitmap and reloads the image, matching the early
     * return in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.loadConfig();
        this.applyConfigToViews();
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && savedInstanceState.containsKey("STATE_BMP")) {
            this.bitmap = savedInstanceState.getParcelable("STATE_BMP");
            this.loadImageIfSet(false);
        }
    }

    @Override
    protected void onResume() {
        // Reapplies the stroke preferences each time the activity returns to the foreground, for
        // example after SettingsActivity.
        this.applyStrokeSettings();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // On API 23 and below the current canvas bitmap is also stored, which is what
        // onRestoreInstanceState looks for under STATE_BMP.
        outState.putString("STATE_CONFIG_GSON", this.config.toJson());
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
            outState.putParcelable("STATE_BMP", this.canvasGridView.getImageBitmap());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onValueChange(NumberPicker npPicker, int oldVal, int newVal) {
        // Only the lines picker is handled; it sets the grid level in memory, which is saved on
        // dialog dismissal and used by the next setGridVisible.
        switch (npPicker.getId()) {
            case R.id.npLines:
                config.effects.level = newVal;
                break;
        }
    }
}
