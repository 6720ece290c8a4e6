/*
 * Editing screen for one photo: it scales the static savedBitmap to the screen width, then offers
 * GPU filter effects, text stickers on a StickerView, image stickers and overlays drawn from
 * downloadable packs, and a save step. At startup it queries Parse for two catalogue JSON files,
 * fetches each with Volley and fills overlayItems and stickerItems. Clicking a catalogue entry
 * sets the shared fields storageSubPath, folderName, isStickerMode and clickedPosition. Later
 * steps read those fields: the interstitial close handler, permission results, the download and
 * load tasks, and finally the dialog of saved bitmaps the user places.
 */
package com.telrania.groom.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontalEvent;
import com.TextSticker.FlipVerticalEvent;
import com.TextSticker.FontAdapter;
import com.TextSticker.FontProvider;
import com.TextSticker.ResizeIconEvent;
import com.TextSticker.Sticker;
import com.TextSticker.StickerIcon;
import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.groom.LoadingDialog;
import com.telrania.groom.R;
import com.telrania.groom.adapters.EffectsAdapter;
import com.telrania.groom.applicationClasses.BlendCollageApplication;
import com.telrania.groom.applicationClasses.FilterFactory;
import com.telrania.groom.interfaces.StickerPosition;
import com.telrania.groom.models.OverlayItem;
import com.telrania.groom.models.StickerItem;
import com.telrania.groom.models.StickerPack;
import com.telrania.groom.services.SaveBitmapService;
import com.telrania.groom.view.StickerImageViewOne;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StickerPosition so each placed StickerImageViewOne can call onPositionChanged back
 * into this activity, which then moves the control handles to the sticker at selectedStickerIndex.
 */
public class BackgroundsActivity extends AppCompatActivity implements StickerPosition {

    /**
     * OverlayAdapter item type that lists stickerPacks, the contents of one fetched pack; the
     * overlay and sticker catalogue lists use the literal types 0 and 3 instead.
     */
    private final int modeOverlays = 1;
    /**
     * OverlayAdapter item type that lists savedBitmaps, the pack images loaded back from external
     * storage and ready to be placed.
     */
    private final int modeStickers = 2;

    private ImageView mainImage;

    /**
     * The order here is the contract with CategoryAdapter.onCategoryClicked, whose cases 0 to 4
     * mean Effects, Overlays, Stickers, Text and Save. categoryNames must have at least as many
     * entries because getItemCount uses this array's length.
     */
    private final int[] categoryIcons = {
            R.drawable.effects, R.drawable.icon_overlays,  R.drawable.icon_stickers,
            R.drawable.icon_text, R.drawable.icon_save
    };
    private final String[] categoryNames = {
            "Effects", "Overlays", "Stickers", "Text", "Save"
    };

    /**
     * Nine tools whose positions drive the TextToolsAdapter switch, so inserting or reordering an
     * icon changes which action a tap triggers.
     */
    private final int[] textToolIcons = {
            R.drawable.icon_text_add, R.drawable.icon_text_bold, R.drawable.icon_text_italic,
            R.drawable.icon_text_underline, R.drawable.icon_text_font, R.drawable.icon_text_color,
            R.drawable.icon_text_size, R.drawable.icon_text_shadow, R.drawable.icon_text_opacity
    };

    /**
     * Working image: a screen-width copy of savedBitmap. It is handed to gpuImage each time
     * Effects opens and replaced by the filtered result when effects are confirmed, so filters
     * stack.
     */
    private Bitmap currentBitmap;

    /**
     * Effects list position p, for p of 1 or more, maps to effectFilters[p - 1]. For example,
     * position 1 gives ACV_FUGU and position 24 gives ACV_ZEEBRA. Position 0 is the passthrough
     * shader in applyEffect.
     */
    private final FilterFactory.FilterType[] effectFilters = {
            FilterFactory.FilterType.ACV_FUGU,
            FilterFactory.FilterType.ACV_DANHUANG,
            FilterFactory.FilterType.ACV_DANLAN,
            FilterFactory.FilterType.ACV_AIMEI,
            FilterFactory.FilterType.ACV_GAOLENG,
            FilterFactory.FilterType.ACV_HUAIJIU,
            FilterFactory.FilterType.ACV_JIAOPIAN,
            FilterFactory.FilterType.ACV_KEAI,
            FilterFactory.FilterType.ACV_LOMO,
            FilterFactory.FilterType.ACV_MORENJIAQIANG,
            FilterFactory.FilterType.ACV_NUANXIN,
            FilterFactory.FilterType.ACV_QINGXIN,
            FilterFactory.FilterType.ACV_RIXI,
            FilterFactory.FilterType.ACV_WENNUAN,
            FilterFactory.FilterType.ACV_CURVES01,
            FilterFactory.FilterType.ACV_CURVES02,
            FilterFactory.FilterType.ACV_CURVES03,
            FilterFactory.FilterType.ACV_AQUA,
            FilterFactory.FilterType.ACV_ARROW,
            FilterFactory.FilterType.AV_BERRY,
            FilterFactory.FilterType.ACV_GREEN,
            FilterFactory.FilterType.ACV_MIXED,
            FilterFactory.FilterType.ACV_YELLOW,
            FilterFactory.FilterType.ACV_ZEEBRA
    };



    private RecyclerView mainCategoryRecycler;
    private FrameLayout saveContainer;
    private RelativeLayout bannerContainer;
    private RecyclerView overlayRecycler;
    private RecyclerView textToolsRecycler;
    private LinearLayout sizePanel;
    private LinearLayout opacityPanel;
    private LinearLayout shadowPanel;
    /**
     * Divider shown only while the Text category is active. hideAllPanels sets it back to
     * INVISIBLE.
     */
    private TextView textLine;
    private GPUImage gpuImage;
    private GLSurfaceView effectsGlView;
    private ImageView effectsDoneButton;

    private RecyclerView effectsRecycler;
    private StickerView stickerView;
    private  TextSticker textSticker;
    private FontProvider fontProvider;
    /**
     * Text of the double-tapped sticker, used to prefill the edit dialog.
     */
    private String originalText;
    private String typedText;

    /**
     * Set by the catalogue click handlers. It chooses the JSON array key "stickers" or "overlays"
     * passed to fetchStickerPackXml and the wording of the unlock dialog.
     */
    private boolean isStickerMode;
    private AdView bannerAd;
    /**
     * Together with folderName this forms the pack folder path: external storage root +
     * storageSubPath + folderName. For example "/.PixelStickers/" plus a packageId. fileExists,
     * saveBitmapToStorage and loadSavedBitmaps all read these fields at the moment they run.
     */
    private String storageSubPath;
    private String folderName;

    /**
     * selectedColor tints the highlighted category and defaultColor tints the others.
     */
    private int defaultColor, selectedColor;
    private  int screenWidth;

    /**
     * overlayItems and stickerItems are filled once from the catalogue JSON. stickerPacks is
     * cleared on every catalogue click and refilled by parseStickerPacks. savedBitmaps is cleared
     * and refilled by loadSavedBitmaps.
     */
    private final List<OverlayItem> overlayItems = new ArrayList<>();
    private final List<StickerPack> stickerPacks = new ArrayList<>();
    private final List<StickerItem> stickerItems = new ArrayList<>();
    private final List<Bitmap> savedBitmaps = new ArrayList<>();

    /**
     * A single full-screen dialog serves all four OverlayAdapter modes; each step swaps in a new
     * adapter before showing it.
     */
    private Dialog overlayDialog;
    /**
     * Parallel to imageNames: the image at imageUrls[i] is saved as imageNames[i] + ".png". Both
     * lists are rebuilt from stickerPacks in onStickerPackClicked.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private final List<String> imageNames = new ArrayList<>();


    private InterstitialAd saveAd;
    private InterstitialAd stickerAd;
    private OverlayAdapter overlayAdapter;
    /**
     * Built just before the save interstitial is shown, because onAdClosed starts it later.
     */
    private Intent saveIntent;
    /**
     * Recorded only when the sticker interstitial is shown, so the ad close handler can look up
     * which catalogue item to open.
     */
    private int clickedPosition;

    /**
     * List order equals the stacking order in stickerContainer. selectedStickerIndex and
     * lastPosition are indexes into this list.
     */
    private final List<StickerImageViewOne> placedStickers = new ArrayList<>();
    private FrameLayout stickerContainer;
    /**
     * A static field outlives this activity instance, which is why onDestroy resets it to 0.
     * onPositionChanged compares it with lastPosition to decide whether the selection moved.
     */
    public static int selectedStickerIndex = 0;
    private int lastPosition;
    /**
     * Static hand-off bitmap: onCreate reads it as the image to edit, and the Save category
     * overwrites it with the composed result before KtFinalActivity starts.
     */
    public static Bitmap savedBitmap;

    /**
     * Volley failures are dropped, so a failed catalogue request leaves its list empty and the
     * dialog simply shows no items.
     */
    private static void ignoreOverlayListError(VolleyError ignored) {
    }

    private static void ignorePackError(VolleyError ignored) {
    }

    private static void ignoreStickerListError(VolleyError ignored) {
    }

    /**
     * Negative-button handler for the exit dialog; it closes only the dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /*
    * loading saved stickers or overlays from storage in background...
    * */
    @SuppressLint("StaticFieldLeak")
    private class LoadBackgroundsTask extends AsyncTask<String, Void, Void> {

        /**
         * Non-cancelable, so the user cannot act on the half-filled savedBitmaps list while disk
         * decoding runs.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Decodes every file in the pack folder off the main thread. The folder comes from
            // params[0], but the sub path comes from storageSubPath as it is at execution time.
            loadSavedBitmaps(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Shows the decoded bitmaps in modeStickers. The dialog is shown again because every
            // caller dismissed it before starting this task.
            overlayAdapter = new OverlayAdapter(modeStickers);
            overlayRecycler.setAdapter(overlayAdapter);
            overlayAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            overlayDialog.show();
        }
    }

    /*
    * downloads images from server...
    * */
    @SuppressLint("StaticFieldLeak")
    private class DownloadImagesTask extends AsyncTask<String, Integer, Bitmap> {

        /**
         * Downloads every URL in imageUrls in order and writes each one into the current pack
         * folder. Afterwards it reloads that folder from disk through LoadBackgroundsTask.
         */
        private final LoadingDialog loadingDialog = new LoadingDialog(BackgroundsActivity.this);
        Bitmap downloadedBitmap;

        @Override
        protected Bitmap doInBackground(String... params) {

            try {

                for (int i = 0; i < imageUrls.size(); i++) {
                    // A failed download yields null and that image is skipped, so the loop
                    // continues with the next URL.
                    downloadedBitmap = downloadBitmap(imageUrls.get(i));

                    if (downloadedBitmap != null) {
                        // If either storage permission is missing, the whole task stops here.
                        // Files saved in earlier iterations stay on disk, and onPostExecute still
                        // runs with a null result.
                        if (ActivityCompat.checkSelfPermission(BackgroundsActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                ||
                                ActivityCompat.checkSelfPermission(BackgroundsActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                            return null;
                        saveBitmapToStorage(imageNames.get(i), downloadedBitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the last bitmap attempted. onPostExecute does not use this value.
            return downloadedBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            loadingDialog.dismiss();
            overlayDialog.dismiss();
            // Runs even when nothing was saved. In that case loadSavedBitmaps finds the folder
            // empty or missing and the dialog opens with no items.
            new LoadBackgroundsTask().execute(folderName);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);

        // getColor(int) is the older Resources overload without a theme argument.
        selectedColor = getResources().getColor(R.color.colorPrimary);
        defaultColor = getResources().getColor(R.color.black);

        /* screen width...*/
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width sizes both the scaled photo and each category cell, which is one fifth
        // of it.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;

        mainCategoryRecycler = findViewById(R.id.rv_main_category);

        final CategoryAdapter categoryAdapter = new CategoryAdapter();
        mainCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCategoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        saveContainer = findViewById(R.id.fl_save);
        mainImage = findViewById(R.id.image_bg_main_image);

        // savedBitmap must be set by the previous screen before this activity starts. If it is
        // null, only a toast appears and currentBitmap stays null.
        if (savedBitmap != null) {
            currentBitmap = savedBitmap;


            // Scales the image so its width matches the screen and the height keeps the aspect
            // ratio. For example, a 720x960 bitmap on a 1080 px wide screen gives scale = 1.5 and a
            // 1080x1440 result.
            float scale = (float) screenWidth / currentBitmap.getWidth();
            currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (currentBitmap.getWidth() * scale),
                    (int) (currentBitmap.getHeight() * scale), false);


            // Logs the computed scale factor under the tag "ar".
            Log.e("ar", String.valueOf(scale));






            mainImage.setImageBitmap(currentBitmap);

            // Sizes the save container to exactly the scaled bitmap. The drawing cache captured on
            // Save therefore has the image's pixel size, for example 1080x1440, and not the size
            // of the whole screen.
            FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(currentBitmap.getWidth(),
                    currentBitmap.getHeight());
            ivLayoutParams.gravity = Gravity.CENTER;
            saveContainer.setLayoutParams(ivLayoutParams);

        }

        else
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();



        // GPU IMAGE VIEW...

        effectsGlView = findViewById(R.id.sv_bg_effects);

        // GPUImage renders into effectsGlView with CENTER_INSIDE. The image given here is replaced
        // each time the Effects category opens, so the preview starts from the latest edits.
        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(effectsGlView);
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        gpuImage.setImage(currentBitmap);

        // The Effects done button bakes the chosen filter into currentBitmap and returns to the
        // category bar.
        effectsDoneButton = findViewById(R.id.image_effects_done);
        effectsDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEffectsDone(v);
            }
        });

        textLine = findViewById(R.id.text_line);
        textLine.setVisibility(View.INVISIBLE);

        stickerContainer = findViewById(R.id.flSticker);


        textToolsRecycler = findViewById(R.id.rv_text);
        TextToolsAdapter textToolsAdapter = new TextToolsAdapter();
        textToolsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textToolsRecycler.setAdapter(textToolsAdapter);
        textToolsAdapter.notifyDataSetChanged();

        // for stickers and overlays...
        overlayDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The dialog layout provides the rv_overlays grid and the ivHide close button used just
        // below.
        overlayDialog.setContentView(R.layout.dialog_stickers_or_overlays);

        if (overlayDialog.getWindow() != null)
            overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));

        overlayRecycler = overlayDialog.findViewById(R.id.rv_overlays);
        overlayDialog.findViewById(R.id.ivHide).setOnClickListener(this::dismissOverlayDialog);
        // Three columns for every mode of OverlayAdapter.
        overlayRecycler.setLayoutManager(new GridLayoutManager(this, 3));


        // for effects...
        effectsRecycler = findViewById(R.id.rv_effects);
        effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Each tapped effect position goes to applyEffect, which maps it to a filter.
        EffectsAdapter effectsAdapter = new EffectsAdapter(getLayoutInflater(), position -> applyEffect(position), 1);
        effectsRecycler.setAdapter(effectsAdapter);


        /* fetching overlay and sticker lists...*/

        fetchOverlayXml();
        fetchStickerXml();


        /* ads....*/


        // sticker ad...
        stickerAd = new InterstitialAd(getApplicationContext());
        stickerAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        stickerAd.loadAd(new AdRequest.Builder().build());
        initStickerAdListener();


        // SAVE ad...
        saveAd = new InterstitialAd(getApplicationContext());
        saveAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        saveAd.loadAd(new AdRequest.Builder().build());
        initSaveAdListener();

        bannerContainer = findViewById(R.id.rl_banner);
        bannerAd = new AdView(this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.ad_mob_banner));

        // The network is checked only once, at creation. Without a connection the banner container
        // stays hidden for the life of this activity.
        if (isNetworkAvailable())
            loadBannerAd();

        else
            bannerContainer.setVisibility(View.GONE);

        stickerView = findViewById(R.id.sv_main);

        shadowPanel = findViewById(R.id.ll_shadow);
        opacityPanel = findViewById(R.id.ll_opacity);
        sizePanel = findViewById(R.id.ll_size);
        // The text size is progress + 100. For example, progress 0 gives 100 and progress 50 gives
        // 150. It applies only when the current sticker is a TextSticker.
        final SeekBar sbSize = findViewById(R.id.sb_size);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((stickerView.getCurrentSticker() instanceof TextSticker)) {
                    ((TextSticker) stickerView.getCurrentSticker())
                            .setTextSize(progress + 100);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final SeekBar sbShadow = findViewById(R.id.sb_shadow);
        sbShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((stickerView.getCurrentSticker() instanceof TextSticker)) {
                    ((TextSticker) stickerView.getCurrentSticker()).setShadow(progress / 8);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final SeekBar sbOpacity = findViewById(R.id.sb_opacity);
        // The progress is set before the listener is attached, so this initial value triggers no
        // callback.
        sbOpacity.setProgress(255);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((stickerView.getCurrentSticker() instanceof TextSticker)) {
                    ((TextSticker) stickerView.getCurrentSticker()).setTextAlpha((int) (progress / 1.2));
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Each OK button closes its panel and brings back the text tool list.
        findViewById(R.id.button_size_ok).setOnClickListener(this::hideSizePanel);
        findViewById(R.id.button_shadow_ok).setOnClickListener(this::hideShadowPanel);
        findViewById(R.id.button_opacity_ok).setOnClickListener(this::hideOpacityPanel);

        // Each sticker corner gets one control: delete at top right, resize at bottom right,
        // horizontal flip at top left and vertical flip at bottom left.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_sticker_delete), StickerIcon.RIGHT_TOP);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_resize), StickerIcon.RIGHT_BOTTOM);
        resizeIcon.setIconEvent(new ResizeIconEvent());

        StickerIcon flipHorIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_flip_horizontal), StickerIcon.LEFT_TOP);
        flipHorIcon.setIconEvent(new FlipHorizontalEvent());

        StickerIcon flipVerIcon = new StickerIcon(ContextCompat.getDrawable(this,
                R.drawable.icon_flip_vertical), StickerIcon.LEFT_BOTTOM);
        flipVerIcon.setIconEvent(new FlipVerticalEvent());


        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipHorIcon, flipVerIcon));

        // Stickers stay movable until Save locks the view. Constrained mode is a StickerView
        // setting applied here.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // This template sticker is configured but not added to stickerView here. The Add tool
        // creates its own instance, and onFontSelected only checks this field for null.
        textSticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());


        Drawable stickerBackground = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (stickerBackground != null) {
            textSticker.setDrawable(stickerBackground);
        }

        textSticker.setText("Hello, world!");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            // An empty input leaves the current sticker's text unchanged. Non-empty text replaces
            // it, and resizeText refits the sticker before the redraw. The field textSticker is
            // also replaced by a fresh instance.
            private void updateStickerText(EditText userInputDialogEditText, DialogInterface dialog, int id) {
                textSticker = new TextSticker(BackgroundsActivity.this);
                typedText = userInputDialogEditText.getText().toString();

                if (typedText.length() > 0) {
                    ((TextSticker) stickerView.getCurrentSticker()).setText("" + typedText);
                    ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                    stickerView.invalidate();

                    // Prints the text height of the fresh instance just assigned to the field, not
                    // of the edited sticker.
                    System.out.println("height of mSticker " + textSticker.getTextHeight());

                }
            }

            private void cancelEdit(DialogInterface dialog, int id) {
                dialog.cancel();
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

                // Only text stickers open the edit dialog. Image stickers placed through
                // StickerImageViewOne are separate views and never reach this listener.
                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    LayoutInflater editInflater = LayoutInflater.from(BackgroundsActivity.this);
                    View editAlertView = editInflater.inflate(R.layout.dialog_edit_on_double_tap, null);

                    originalText = ((TextSticker) stickerView.getCurrentSticker()).getText();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BackgroundsActivity.this);
                    alertDialogBuilder.setView(editAlertView);

                    final EditText userInputDialogEditText = editAlertView
                            .findViewById(R.id.dialogEditText);
                    userInputDialogEditText.setText(originalText);
                    userInputDialogEditText.requestFocus();


                    // Not cancelable, so the dialog closes only through Update Text or Cancel.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Update Text",
                                    (dialog, id) -> updateStickerText(userInputDialogEditText, dialog, id))

                            .setNegativeButton("Cancel",
                                    (dialog, id) -> cancelEdit(dialog, id));

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }

            @Override
            public void onStickerChanged() {

                // Redraws after any change to a text sticker, so edits made through the dialog and
                // the panels become visible.
                if (stickerView.getCurrentSticker() instanceof TextSticker)
                    stickerView.invalidate();


            }
        });


    }

    @Override
    protected void onDestroy() {
        // Detaches every RecyclerView adapter and destroys the banner. selectedStickerIndex is
        // reset because it is static and would otherwise carry into the next instance.
        mainCategoryRecycler.setAdapter(null);
        if (overlayRecycler != null)
            overlayRecycler.setAdapter(null);
        if (textToolsRecycler != null)
            textToolsRecycler.setAdapter(null);
        if (mainCategoryRecycler != null)
            mainCategoryRecycler.setAdapter(null);
        if (effectsRecycler != null)
            effectsRecycler.setAdapter(null);
        if (bannerAd != null)
            bannerAd.destroy();

        stickerAd = null;
        selectedStickerIndex = 0;

        Log.e("dest","bg");
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // The banner is paused before, and resumed after, the matching lifecycle calls. IronSource
        // receives the same pause and resume events.
        if (bannerAd != null)
            bannerAd.pause();

        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        if (bannerAd != null)
            bannerAd.resume();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; the user must confirm Exit, which finishes the activity in
        // exitActivity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Exit", (dialog, which) -> exitActivity(dialog, which))
                .setNegativeButton("Cancel", (dialog, which) -> cancelDialog(dialog, which));

        alertDialog.create().show();
    }

    private void initSaveAdListener() {
        saveAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            // Navigation after Save is deferred to here while the interstitial shows. saveIntent
            // was built in the Save branch of onCategoryClicked.
            @Override
            public void onAdClosed() {
                startActivity(saveIntent);
                finish();
            }
        });

    }

    private void initStickerAdListener() {
        stickerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Load the next interstitial.

                stickerAd.loadAd(new AdRequest.Builder().build());
                // Repeats the non-ad branches of the catalogue click handlers. It uses the
                // storageSubPath and folderName set by that click, plus clickedPosition and
                // isStickerMode to pick the item id and the JSON key.
                if (fileExists(storageSubPath, folderName)) {
                    overlayDialog.dismiss();
                    // Request code 1 makes onRequestPermissionsResult run LoadBackgroundsTask once
                    // reading is granted.
                    if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
                        new LoadBackgroundsTask().execute(folderName);
                    else
                        requestStoragePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

                } else {
                    overlayDialog.dismiss();

                    if (isStickerMode)
                        fetchStickerPackXml(Integer.parseInt(stickerItems.get(clickedPosition).getId()), "stickers");
                    else
                        fetchStickerPackXml(Integer.parseInt(overlayItems.get(clickedPosition).getId()), "overlays");
                }

            }
        });
    }

    /**
     * The view is attached to its container before the request is made.
     */
    private void loadBannerAd() {

        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Positive-button handler for the exit dialog.
     */
    private void exitActivity(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }


    /*
    * fetching list json files from parse...
    * */
    private void fetchStickerXml() {

        try {
            // Fetches only the jsonFile and jsonChangeTag columns of the AppXML row whose refCode
            // is 201. The file URL goes to onStickerXmlLoaded. Network failures arrive as the
            // callback's exception, so this catch's toast covers only errors raised while building
            // or starting the query.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground((object, e) -> onStickerXmlLoaded(object, e));
        } catch (Exception e1) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchStickerPackXml(int refCode, final String type) {

        try {
            // Same query shape, but refCode is the catalogue item's id parsed as an int. A
            // non-numeric id throws NumberFormatException in the caller before this method runs.
            // type becomes the JSON array key read by parseStickerPacks.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground((object, e) -> onStickerPackXmlLoaded(type, object, e));
        } catch (Exception e1) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void fetchOverlayXml() {

        try {
            // refCode 270 selects the overlay catalogue row.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground((object, e) -> onOverlayXmlLoaded(object, e));
        } catch (Exception e1) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    private boolean fileExists(String subPath, String folderName) {
        // Checks only whether the pack folder exists, not what it contains, so an empty folder
        // still counts as downloaded. For example, root "/storage/emulated/0" + "/.PixelOverlays/"
        // + "abc" gives "/storage/emulated/0/.PixelOverlays/abc".
        File file = new File(Environment.getExternalStorageDirectory().toString()
                + subPath + folderName);
        return file.exists();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Reports true only when there is an active network that reports itself connected. A null
        // ConnectivityManager or no active network gives false.
        boolean networkAvailable = false;

        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
        return networkAvailable;
    }
    /*
    * RecyclerView for main categories...
    * */

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        /**
         * Index of the highlighted category; -1 means none is highlighted until the first tap.
         */
        int selectedIndex = -1;

        private void onCategoryClicked(CategoryViewHolder holder, View v) {
            // Each case first calls hideAllPanels, except Save, so only one tool area is visible
            // at a time.
            switch (holder.getAdapterPosition()) {
                case 0:
                    // Effects mode hides the category bar; only onEffectsDone brings it back.
                    hideAllPanels();
                    mainCategoryRecycler.setVisibility(View.GONE);
                    // Reloads the latest currentBitmap so a new filter applies on top of earlier
                    // baked effects.
                    gpuImage.setImage(currentBitmap);
                    effectsRecycler.setVisibility(View.VISIBLE);
                    effectsDoneButton.setVisibility(View.VISIBLE);
                    effectsGlView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    hideAllPanels();

                    if (isNetworkAvailable()) {
                        // Type 0 lists overlay catalogue entries; their clicks go to
                        // onOverlayItemClicked.
                        overlayAdapter = new OverlayAdapter(0);
                        overlayRecycler.setAdapter(overlayAdapter);
                        overlayAdapter.notifyDataSetChanged();
                        overlayDialog.show();
                    } else {
                        Toast.makeText(BackgroundsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    hideAllPanels();

                    if (isNetworkAvailable()) {

                        // Type 3 lists sticker catalogue entries; their clicks go to
                        // onStickerItemClicked.
                        overlayAdapter = new OverlayAdapter(3);
                        overlayRecycler.setAdapter(overlayAdapter);
                        overlayAdapter.notifyDataSetChanged();
                        overlayDialog.show();
                    } else {
                        Toast.makeText(BackgroundsActivity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 3:
                    hideAllPanels();
                    textToolsRecycler.setVisibility(View.VISIBLE);
                    textLine.setVisibility(View.VISIBLE);
                    break;
                case 4:

                    // Control handles are hidden and the text sticker view is locked so that
                    // neither appears in, nor changes, the captured image.
                    for(StickerImageViewOne sticker : placedStickers)
                        sticker.hideControls();

                    stickerView.setLocked(true);

                    // Hides the layout ll_bg_hide_when_save before capture.
                    findViewById(R.id.ll_bg_hide_when_save).setVisibility(View.GONE);

                    // When the list is not empty, selectedStickerIndex must be a valid index into
                    // placedStickers here, or get throws.
                    if (placedStickers.size() > 0)
                        placedStickers.get(selectedStickerIndex).hideControls();

                    // The container is rendered into its drawing cache and copied with
                    // createBitmap, because disabling the cache afterwards releases the cached
                    // bitmap.
                    saveContainer.setDrawingCacheEnabled(true);
                    savedBitmap = Bitmap.createBitmap(saveContainer.getDrawingCache());
                    saveContainer.setDrawingCacheEnabled(false);

                    saveIntent = new Intent(BackgroundsActivity.this, KtFinalActivity.class);

                    // The composed bitmap is also published through a static field of
                    // SaveBitmapService for the next screen.
                    SaveBitmapService.bitmap = savedBitmap;

                    // If no interstitial has loaded yet, navigation happens at once; otherwise it
                    // waits for onAdClosed.
                    if (saveAd.isLoaded())
                        saveAd.show();

                    else {
                        startActivity(saveIntent);
                        finish();
                    }

                    break;

            }

            // The highlight moves to the tapped category and every row is rebound to repaint its
            // tint.
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(getLayoutInflater().
                    inflate(R.layout.item_bg_main_category, parent, false));

        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            // Picasso loads the drawable resource id into the icon.
            Picasso.with(BackgroundsActivity.this).load(categoryIcons[position]).into(holder.categoryImage);
            holder.categoryText.setText(categoryNames[position]);
            holder.categoryLayout.setOnClickListener(v -> onCategoryClicked(holder, v));

            // Only the row at selectedIndex receives selectedColor; all others receive
            // defaultColor.
            holder.categoryImage.setColorFilter(selectedIndex == position ? selectedColor : defaultColor);
            holder.categoryText.setTextColor(selectedIndex == position ? selectedColor : defaultColor);
        }

        @Override
        public int getItemCount() {
            return categoryIcons.length;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final ImageView categoryImage;
            private final TextView categoryText;
            private final LinearLayout categoryLayout;

            CategoryViewHolder(View itemView) {
                super(itemView);
                categoryImage = itemView.findViewById(R.id.image);
                categoryText = itemView.findViewById(R.id.text);
                categoryLayout = itemView.findViewById(R.id.ll);
                // Five cells fill the screen width exactly; for example, a 1080 px screen gives
                // 216 px per category.
                categoryLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 5,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }
    /*
    * apply selected effect...
    * */
    private void applyEffect(int position) {

        try {

            // Position 0 installs a shader that samples the texture unchanged, which clears any
            // previewed filter.
            if (position == 0) {
                String VERTEX_SHADER = "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}";
                String FRAGMENT_SHADER = "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}";

                gpuImage.setFilter(new GPUImageFilter(VERTEX_SHADER, FRAGMENT_SHADER));
                return;
            } else if (position <= 0)
                return;
            // Positions 1 to 24 map onto effectFilters. A larger position throws
            // ArrayIndexOutOfBoundsException, which the catch below logs, leaving the previous
            // filter in place.
            GPUImageFilter filter = FilterFactory.createFilter(this, effectFilters[position - 1]);
            gpuImage.setFilter(filter);

        } catch (Exception e) {
            Log.e("effects", "effects crashed");
        }

    }

    /*
    * effects was done...
    * */
    private void onEffectsDone(View v) {

        // Renders the current filter into a new bitmap that becomes the base for later effects and
        // for the main image.
        currentBitmap = gpuImage.getBitmapWithFilterApplied();
        hideAllPanels();
        mainCategoryRecycler.setVisibility(View.VISIBLE);
        mainImage.setImageBitmap(currentBitmap);
    }

    /*
    * RecyclerView for text tools...
    * */
    public class TextToolsAdapter extends RecyclerView.Adapter<TextToolsAdapter.TextToolViewHolder> {

        /**
         * Rows have no per-row state; every tap is dispatched by the row's adapter position in
         * onToolClicked.
         */
        @Override
        public TextToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextToolViewHolder(getLayoutInflater().
                    inflate(R.layout.item_rv_text, parent, false));
        }

        @Override
        public void onBindViewHolder(TextToolViewHolder holder, int position) {
            Picasso.with(BackgroundsActivity.this).load(textToolIcons[position]).into(holder.toolImage);
            holder.toolImage.setOnClickListener(view -> onToolClicked(holder, view));
        }

        /**
         * Case numbers follow textToolIcons: add, bold, italic, underline, font, color, size,
         * shadow, opacity. Cases 1–8 act only on a selected text sticker and otherwise show the
         * "please add text" toast.
         */
        private void onToolClicked(TextToolViewHolder holder, View view) {

            Toast toast;
            switch (holder.getAdapterPosition()) {

                case 0:
                    // This local sticker shadows the textSticker field. Each Add tap places a new
                    // "Hello, world!" sticker on stickerView, which becomes the target of the
                    // other tools once it is current.
                    TextSticker textSticker = new TextSticker(BackgroundsActivity.this);
                    textSticker.setText("Hello, world!");
                    Drawable stickerBackground = ContextCompat.getDrawable(BackgroundsActivity.this,
                            R.drawable.sticker_transparent_background);
                    if (stickerBackground != null) {
                        textSticker.setDrawable(stickerBackground);
                    }
                    textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    textSticker.resizeText();
                    stickerView.addSticker(textSticker);

                    toast = Toast.makeText(BackgroundsActivity.this, "Double tap text to edit text", Toast.LENGTH_LONG);
                    break;
                case 1:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setBold(true);
                        stickerView.invalidate();
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 2:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setTextSkew(-0.25f);
                        stickerView.invalidate();
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 3:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        ((TextSticker) stickerView.getCurrentSticker()).setUnderline(true);
                        stickerView.invalidate();
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {

                        // Each chosen font name is loaded from assets as name + ".ttf", so a name
                        // of "X" loads "X.ttf".
                        final List<String> fonts = fontProvider.getFontNames();
                        FontAdapter fontAdapter = new FontAdapter(BackgroundsActivity.this, fonts, fontProvider);
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(BackgroundsActivity.this);
                        builderSingle.setTitle("SELECT FONT");
                        builderSingle.setAdapter(fontAdapter, (dialog, which) -> onFontSelected(fonts, dialog, which));
                        builderSingle.show();
                        return;
                    }

                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 5:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        // The colour picker starts at white on a circle wheel with density 8. OK
                        // goes to onColorSelected and cancel to ignoreDialog, which does nothing.
                        ColorPickerDialogBuilder.with(BackgroundsActivity.this).setTitle("select color")
                                .initialColor(Color.WHITE)
                                .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                                .density(8)
                                .setPositiveButton("ok", this::onColorSelected)
                                .setNegativeButton("cancel", this::ignoreDialog)
                                .build().show();

                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;

                case 6:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        // Size, shadow and opacity panels replace the tool list one at a time.
                        // Each panel's OK button restores the list through its hide method.
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.GONE);
                        opacityPanel.setVisibility(View.GONE);
                        sizePanel.setVisibility(View.VISIBLE);
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 7:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.VISIBLE);
                        opacityPanel.setVisibility(View.GONE);
                        sizePanel.setVisibility(View.GONE);
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                case 8:
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        textToolsRecycler.setVisibility(View.GONE);
                        shadowPanel.setVisibility(View.GONE);
                        opacityPanel.setVisibility(View.VISIBLE);
                        sizePanel.setVisibility(View.GONE);
                        return;
                    }
                    toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                    break;
                default:
                    return;
            }

            toast.show();
        }

        private void onFontSelected(List<String> fonts, DialogInterface dialog, int which) {
            // Tests the textSticker field, not the current sticker. The cast below assumes the
            // current sticker is still a TextSticker, which case 4 checked when the dialog opened.
            if (textSticker != null) {
                String assetsFont = fonts.get(which) + ".ttf";
                // createFromAsset reads the font file from the app's assets folder.
                Typeface textTypeface = Typeface.createFromAsset(getResources().getAssets(), assetsFont);
                ((TextSticker) stickerView.getCurrentSticker())
                        .setTypeface(textTypeface);
                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                stickerView.invalidate();
            }
        }

        private void ignoreDialog(DialogInterface dialog, int which) {
        }

        /**
         * The selectedColor parameter shadows the activity field of the same name. Only the picked
         * colour passed in here is applied, to the current text sticker.
         */
        private void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
            if ((stickerView.getCurrentSticker() instanceof TextSticker)) {
                ((TextSticker) stickerView.getCurrentSticker()).setTextColor(selectedColor);
                stickerView.invalidate();
            }
        }

        @Override
        public int getItemCount() {
            return textToolIcons.length;
        }

        class TextToolViewHolder extends RecyclerView.ViewHolder {
            private final ImageView toolImage;

            TextToolViewHolder(View itemView) {
                super(itemView);
                toolImage = itemView.findViewById(R.id.image_rv_text);
            }
        }
    }

    /*
    * hide textLine, tools recycler, remaining tools panels and effects views...
    * */
    private void hideAllPanels() {

        // Resets every tool surface to hidden. The category bar is left alone, so each caller
        // decides whether to show it.
        textLine.setVisibility(View.INVISIBLE);
        textToolsRecycler.setVisibility(View.GONE);
        sizePanel.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        effectsRecycler.setVisibility(View.GONE);
        effectsDoneButton.setVisibility(View.GONE);
        effectsGlView.setVisibility(View.GONE);
    }

    /*
    * hide size panel...
    * */
    private void hideSizePanel(View v) {
        // Returns from the size panel to the text tool list. The text size set by the slider stays
        // on the sticker.
        sizePanel.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);

    }

    /*
   * hide shadow panel...
   * */
    private void hideShadowPanel(View v) {
        // Returns from the shadow panel to the tool list. The shadow value stays applied.
        shadowPanel.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);
    }

    /*
   * hide opacity panel...
   * */
    private void hideOpacityPanel(View v) {
        // Returns from the opacity panel to the tool list. The text alpha stays applied.
        opacityPanel.setVisibility(View.GONE);
        textToolsRecycler.setVisibility(View.VISIBLE);
    }
    /*
    * RecyclerView for overlays and stickers...
    * */
    private class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

        /**
         * Fixed per adapter instance: 0 means overlay catalogue, 1 means pack contents, 2 means
         * saved bitmaps and 3 means sticker catalogue. onBindViewHolder and getItemCount must
         * switch on the same values.
         */
        private final int itemType;

        private OverlayAdapter(int itemType) {
            this.itemType = itemType;
        }

        @Override
        public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers,
                    parent, false);

            return new OverlayViewHolder(v);
        }

        @Override
        public void onBindViewHolder(OverlayViewHolder holder, int position) {

            switch (itemType) {
                case 0:
                    if (overlayItems.size() > 0) {
                        // Binds through getAdapterPosition rather than the position argument. Only
                        // overlay and sticker catalogue rows set a caption and a row-wide click.
                        Picasso.with(BackgroundsActivity.this).load(overlayItems.get(holder.getAdapterPosition()).getImageUrl())
                                .into(holder.itemImage);
                        holder.itemText.setText(overlayItems.get(holder.getAdapterPosition()).getName());
                        holder.itemLayout.setOnClickListener(v -> onOverlayItemClicked(holder, v));
                    }
                    break;
                case modeOverlays:
                    if (stickerPacks.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load(stickerPacks.get(holder.getAdapterPosition()).getImageUrl())
                                .into(holder.itemImage);

                        // Tapping any image of a pack opens the unlock prompt for the whole pack,
                        // not for the single image.
                        holder.itemImage.setOnClickListener(v -> onStickerPackClicked(v));
                    }
                    break;
                case modeStickers:
                    if (savedBitmaps.size() > 0) {
                        holder.itemImage.setImageBitmap(savedBitmaps.get(holder.getAdapterPosition()));
                        holder.itemImage.setOnClickListener(v -> onSavedBitmapClicked(holder, v));
                    }
                    break;
                case 3:
                    if (stickerItems.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load(stickerItems.get(holder.getAdapterPosition()).getImageUrl())
                                .into(holder.itemImage);
                        holder.itemText.setText(stickerItems.get(holder.getAdapterPosition()).getName());
                        holder.itemLayout.setOnClickListener(v -> onStickerItemClicked(holder, v));
                    }
                    break;
            }
        }

        private void onOverlayItemClicked(OverlayViewHolder holder, View v) {
            // Shared state is set before any branch, because the ad close handler, the permission
            // result and the tasks read these fields later.
            storageSubPath = "/.PixelOverlays/";
            // Clears the previous pack's contents so parseStickerPacks fills the list only with
            // this pack.
            stickerPacks.clear();
            folderName = overlayItems.get(holder.getAdapterPosition()).getPackageId();
            isStickerMode = false;
            // A loaded interstitial takes priority. The click then continues in the stickerAd
            // close handler using clickedPosition. Otherwise a pack folder already on disk is
            // loaded, and a missing folder triggers a fetch of the pack's JSON.
            if (stickerAd.isLoaded()) {
                clickedPosition = holder.getAdapterPosition();
                stickerAd.show();
            } else if (fileExists(storageSubPath, folderName)) {
                overlayDialog.dismiss();
                if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
                    new LoadBackgroundsTask().execute(folderName);
                else
                    requestStoragePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            } else {
                overlayDialog.dismiss();
                fetchStickerPackXml(Integer.parseInt(overlayItems.get(holder.getAdapterPosition()).getId()), "overlays");
            }
        }

        private void onStickerItemClicked(OverlayViewHolder holder, View v) {
            // Same three-way flow as overlays, but with the sticker folder, the sticker catalogue
            // and the "stickers" JSON key.
            storageSubPath = "/.PixelStickers/";
            stickerPacks.clear();
            folderName = stickerItems.get(holder.getAdapterPosition()).getPackageId();
            isStickerMode = true;
            if (stickerAd.isLoaded()) {
                clickedPosition = holder.getAdapterPosition();
                stickerAd.show();
            } else if (fileExists(storageSubPath, folderName)) {
                overlayDialog.dismiss();
                if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}))
                    new LoadBackgroundsTask().execute(folderName);
                else
                    requestStoragePermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);

            } else {
                overlayDialog.dismiss();
                fetchStickerPackXml(Integer.parseInt(stickerItems.get(holder.getAdapterPosition()).getId()), "stickers");
            }
        }

        private void onStickerPackClicked(View v) {

            // Rebuilds the URL and name lists from every entry in stickerPacks, index-aligned, for
            // DownloadImagesTask.
            if (imageUrls.size() > 0)
                imageUrls.clear();

            if (imageNames.size() > 0)
                imageNames.clear();

            for (int i = 0; i < stickerPacks.size(); i++) {
                imageUrls.add(i, stickerPacks.get(i).getImageUrl());
                imageNames.add(i, stickerPacks.get(i).getProductId());
            }

            String title = "Free Overlays!";
            String content = "Do you want to Unlock these Overlays for Free?";

            if (isStickerMode) {
                title = "Free Stickers!";
                content = "Do you want to Unlock these Stickers for Free?";
            }

            showUnlockDialog(title, content);
        }

        private void onSavedBitmapClicked(OverlayViewHolder holder, View v) {

            // Turns the chosen saved bitmap into a placed sticker.
            addStickerBitmap(savedBitmaps.get(holder.getAdapterPosition()));
            overlayDialog.dismiss();
        }

        private void showUnlockDialog(String title, String message) {

            // Uses the framework AlertDialog builder, not the support one used elsewhere.
            final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(BackgroundsActivity.this);

            alertDialog.setTitle(title);
            alertDialog.setIcon(R.mipmap.ic_launcher);
            alertDialog.setMessage(message)
                    .setCancelable(false)

                    .setPositiveButton("Yes", (dialog, which) -> confirmUnlockDownload(dialog, which))
                    .setNegativeButton("No", (dialog, which) -> dismissAndHideOverlay(dialog, which));

            alertDialog.create().show();
        }

        /**
         * Choosing No closes both the prompt and the pack dialog, so nothing is downloaded.
         */
        private void dismissAndHideOverlay(DialogInterface dialog, int which) {
            dialog.dismiss();
            overlayDialog.dismiss();
        }

        private void confirmUnlockDownload(DialogInterface dialog, int which) {

            // Downloads only when there are URLs and the pack folder does not exist yet; otherwise
            // Yes does nothing more. Request code 2 resumes the download in
            // onRequestPermissionsResult after the user grants access.
            if (imageUrls.size() > 0) {
                if (!fileExists(storageSubPath, folderName)) {
                    dialog.dismiss();

                    if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                        new DownloadImagesTask().execute();
                    else
                        requestStoragePermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);

                }
            }
        }

        @Override
        public int getItemCount() {

            // Must agree with onBindViewHolder. An unknown item type reports zero rows.
            switch (itemType) {
                case 0:
                    return overlayItems.size();
                case modeOverlays:
                    return stickerPacks.size();
                case modeStickers:
                    return savedBitmaps.size();
                case 3:
                    return stickerItems.size();
            }
            return 0;
        }

        class OverlayViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout itemLayout;
            private final ImageView itemImage;
            private final TextView itemText;

            /**
             * Overlay and sticker catalogue rows use all three views; pack content rows and saved
             * bitmap rows use only the image.
             */
            OverlayViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll);
                itemImage = itemView.findViewById(R.id.image);
                itemText = itemView.findViewById(R.id.text);
            }
        }
    }

    /*
    * check if permissions granted...
    * */
    private boolean hasPermissions(String[] permissions) {

        // Returns false at the first permission not granted. An empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BackgroundsActivity.this, permission)
                    != PackageManager.PERMISSION_GRANTED)
                return false;

        }
        return true;
    }

    /*
    * request permissions...
    */

    private void requestStoragePermissions(String[] permissions, int requestCode) {

        // The answer arrives asynchronously in onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(BackgroundsActivity.this, permissions, requestCode);
    }

    /*
    * handles permission results...
    * */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. A denial does nothing further, and the pack
        // dialog the caller already dismissed stays closed.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new LoadBackgroundsTask().execute(folderName);
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    new DownloadImagesTask().execute();
                break;

            default:
                break;
        }

    }

    /*
    * downloads and decodes a bitmap...
    * */
    private static Bitmap downloadBitmap(String url) {

        try {
            // Blocking network I/O, so this must be called off the main thread, as
            // DownloadImagesTask does. An IOException yields null, and data that BitmapFactory
            // cannot decode also yields null.
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            InputStream input = urlConnection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            urlConnection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /*
    * saves images to storage...
    * */
    private void saveBitmapToStorage(String fileName, Bitmap bitmap) {

        String root = Environment.getExternalStorageDirectory().toString();

        // Creates the pack folder if needed. Its existence is what fileExists later treats as the
        // pack being downloaded.
        File subFolder = new File(root + storageSubPath + folderName);
        subFolder.mkdirs();

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            File imageFile = new File(root + storageSubPath + folderName, fileName + ".png");
            FileOutputStream fos = new FileOutputStream(imageFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // Writes the image as PNG into the stream, and the stream is closed in the finally
                // block even if compress throws NullPointerException.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            } finally {
                bos.close();
            }

            // Registers the new file with the media scanner; the completion callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()},
                    null, (path, uri) -> onMediaScanned(path, uri));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void onMediaScanned(String path, Uri uri) {
    }

    /*
    * loading saved bitmaps...
    * */
    private void loadSavedBitmaps(String folderName) {
        // Clearing first keeps the list limited to the current folder.
        savedBitmaps.clear();
        File folder = new File(Environment.getExternalStorageDirectory().toString()
                + storageSubPath + folderName);
        if (folder.exists()) {

            String[] savedBitmapPaths = folder.list();
            if (savedBitmapPaths != null) {
                // Adds files in reverse of the order File.list returned, an order the JDK does not
                // guarantee. A file that BitmapFactory cannot decode adds a null entry.
                for (int i = savedBitmapPaths.length - 1; i >= 0; i--) {
                    savedBitmaps.add(BitmapFactory.decodeFile(folder.getPath() + "/" + savedBitmapPaths[i]));
                }
            }
        }
    }

    /*
   * overlay list query result...
   * */
    private void onOverlayXmlLoaded(ParseObject object, com.parse.ParseException e) {

        if (e == null) {
            try {
                try {
                    // A missing or non-file jsonFile value raises an exception that the inner
                    // catch logs, so the overlay list stays empty. Network availability is checked
                    // again before the Volley request.
                    ParseFile parseFile = (ParseFile) object.get("jsonFile");

                    if (isNetworkAvailable())
                        requestOverlayXmlJson(parseFile.getUrl());
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

            } catch(IllegalStateException ise)
            {
                ise.printStackTrace();
            }
        }

    }
    /*
    * sticker list query result...
    * */
    private void onStickerXmlLoaded(ParseObject object, com.parse.ParseException e) {

        if (e == null) {
            try {
                try {
                    // Same handling as the overlay callback, but the file URL leads to the sticker
                    // catalogue.
                    ParseFile parseFile = (ParseFile) object.get("jsonFile");

                    if (isNetworkAvailable())
                        requestStickerXmlJson(parseFile.getUrl());

                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

            } catch(IllegalStateException ise)
            {
                ise.printStackTrace();
            }
        }
    }

    /*
   * sticker pack query result...
   * */
    private void onStickerPackXmlLoaded(String type, ParseObject object, com.parse.ParseException e) {

        if (e == null) {
            try {
                try {
                    // The file URL and the type key go on to requestItemJson, whose parse step
                    // opens the pack dialog.
                    ParseFile parseFile = (ParseFile) object.get("jsonFile");
                    if (isNetworkAvailable())
                        requestItemJson(parseFile.getUrl(), type);


                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

            } catch(IllegalStateException ise)
            {
                ise.printStackTrace();
            }
        }
    }

    /*
    * volley http call to fetch overlay json...
    * */
    private void requestOverlayXmlJson(String url) {

        // GET request on the application-wide Volley queue. A success goes to
        // parseOverlayCategories; an error goes to the no-op handler.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> parseOverlayCategories(response), error -> ignoreOverlayListError(error));
        BlendCollageApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /*
    * volley http call to fetch sticker json...
    * */
    private void requestStickerXmlJson(String url) {

        // Same shape as the overlay request, but the response goes to parseStickerCategories.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> parseStickerCategories(response), error -> ignoreStickerListError(error));
        BlendCollageApplication.getInstance().addToRequestQueue(jsObjRequest);
    }
    /*
    * volly request to fetch contents in sticker pack....
    * */
    private void requestItemJson(String url, String type) {
        // type is passed through so parseStickerPacks reads the matching JSON array.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                (JSONObject response) -> parseStickerPacks(type, response), error -> ignorePackError(error));
        BlendCollageApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    /*
    * parses overlay categories json...
    * */
    private void parseOverlayCategories(JSONObject object) {
        try {
            // The base URL has one host string replaced by another, then prefixes every relative
            // "image" value. A missing imageUrl or categories key throws JSONException and nothing
            // is added.
            String baseImageUrl = object.getString("imageUrl");
            baseImageUrl = baseImageUrl.replace("legacy-images.example", "images.example");
            JSONArray categoryArray = object.getJSONArray("categories");
            for (int i = 0; i < categoryArray.length(); i++) {
                OverlayItem catItem = new OverlayItem();
                JSONObject categoryObject = categoryArray.getJSONObject(i);
                // Each key is optional; an absent key leaves that field unset, and the item is
                // still appended.
                if (categoryObject.has("name")) {
                    catItem.setName(categoryObject.getString("name"));
                }
                if (categoryObject.has("version")) {
                    catItem.setVersion(categoryObject.getString("version"));
                }
                if (categoryObject.has("packageId")) {
                    catItem.setPackageId(categoryObject.getString("packageId"));
                }
                if (categoryObject.has("id")) {
                    catItem.setId(categoryObject.getString("id"));
                }
                if (categoryObject.has("image")) {
                    catItem.setImageUrl(baseImageUrl + categoryObject.getString("image"));
                }


                // Entries are appended without clearing, so the list holds one entry per category
                // from the single startup fetch. Entries parsed before a JSONException stay in the
                // list.
                overlayItems.add(catItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /*
    * parses json and notify adapters...
    * */

    private void parseStickerPacks(String type, JSONObject object) {

        try {
            String baseImageUrl = object.getString("imageUrl");
            baseImageUrl = baseImageUrl.replace("legacy-images.example", "images.example");
            // type is "overlays" or "stickers" and names the array read here.
            JSONArray contentArray = object.getJSONArray(type);
            for (int i = 0; i < contentArray.length(); i++) {
                StickerPack contItem = new StickerPack();
                JSONObject contentObject = contentArray.getJSONObject(i);

                if (contentObject.has("name"))
                    contItem.setName(contentObject.getString("name"));
                if (contentObject.has("changeTag"))
                    contItem.setChangeTag(contentObject.getString("changeTag"));
                if (contentObject.has("image"))
                    contItem.setImageUrl(baseImageUrl + contentObject.getString("image"));
                // productId becomes the saved file name in onStickerPackClicked.
                if (contentObject.has("productId")) {
                    contItem.setProductId(contentObject.getString("productId"));
                }

                stickerPacks.add(contItem);
            }

            // Shows the pack contents in a fresh dialog adapter, reopening the dialog that the
            // click handler dismissed.
            overlayAdapter = new OverlayAdapter(modeOverlays);
            overlayRecycler.setAdapter(overlayAdapter);
            overlayAdapter.notifyDataSetChanged();
            overlayDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * parses sticker categories json...
    * */
    private void parseStickerCategories(JSONObject object) {
        try {
            String baseImageUrl = object.getString("imageUrl");
            baseImageUrl = baseImageUrl.replace("legacy-images.example", "images.example");
            JSONArray categoryArray = object.getJSONArray("categories");
            // Same parsing rules as parseOverlayCategories, filling stickerItems for the Stickers
            // category.
            for (int i = 0; i < categoryArray.length(); i++) {
                StickerItem catItem = new StickerItem();
                JSONObject categoryObject = categoryArray.getJSONObject(i);
                if (categoryObject.has("name")) {
                    catItem.setName(categoryObject.getString("name"));
                }
                if (categoryObject.has("version")) {
                    catItem.setVersion(categoryObject.getString("version"));
                }
                if (categoryObject.has("image")) {
                    catItem.setImageUrl(baseImageUrl + categoryObject.getString("image"));
                }
                if (categoryObject.has("packageId")) {
                    catItem.setPackageId(categoryObject.getString("packageId"));
                }
                if (categoryObject.has("id")) {
                    catItem.setId(categoryObject.getString("id"));
                }
                stickerItems.add(catItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
    * add sticker bitmap to list...
    * */

    private void addStickerBitmap(Bitmap bitmap) {

        // The new sticker view gets removeStickerAt as its removal callback and this activity as
        // its StickerPosition.
        placedStickers.add(new StickerImageViewOne(this, position -> removeStickerAt(position), this));
        placedStickers.get(placedStickers.size() - 1).setImageBitmap(bitmap);
        // Enlarges the new view by 200 px in each dimension from whatever size its layout params
        // hold.
        placedStickers.get(placedStickers.size() - 1).getLayoutParams().width += 200;
        placedStickers.get(placedStickers.size() - 1).getLayoutParams().height += 200;

        // Removing and re-adding every view keeps the child order of stickerContainer equal to the
        // list order, with the newest view on top.
        for (StickerImageViewOne sticker : placedStickers)
            stickerContainer.removeView(sticker);

        for (StickerImageViewOne sticker : placedStickers)
            stickerContainer.addView(sticker);

        // Only the newest sticker shows its controls.
        if (selectedStickerIndex >= 0)
        {
            for (StickerImageViewOne sticker : placedStickers)
                sticker.hideControls();

            placedStickers.get(placedStickers.size() - 1).showControls();
        }

        overlayDialog.dismiss();
        // The new sticker becomes the selection. lastPosition is matched to it so
        // onPositionChanged does not treat this as a move.
        selectedStickerIndex = placedStickers.size() - 1;
        lastPosition = selectedStickerIndex;
    }

    /*
    * remove sticker from list...
    * */

    private void removeStickerAt(int position) {
        // Removes only the list entry. Afterwards the top sticker becomes the selection; if the
        // list is now empty, the index is left as it was.
        placedStickers.remove(position);
        if (placedStickers.size() > 0) {
            placedStickers.get(placedStickers.size() - 1).showControls();
            selectedStickerIndex = placedStickers.size() - 1;
            lastPosition = selectedStickerIndex;
        }
    }

    /*
    * hide overlay dialog...
    * */

    private void dismissOverlayDialog(View v) {
        // Click handler for the dialog's hide button.
        overlayDialog.dismiss();
    }

    @Override
    public void onPositionChanged() {

        // Acts only when selectedStickerIndex changed since the last call. For example, with
        // lastPosition 2 and a selection of 0, all controls are hidden, sticker 0 shows its own
        // controls, and lastPosition becomes 0.
        if (lastPosition != selectedStickerIndex) {
            Log.e("position", "" + selectedStickerIndex);

            for (StickerImageViewOne sticker : placedStickers)
                sticker.hideControls();

            placedStickers.get(selectedStickerIndex).showControls();
            lastPosition = selectedStickerIndex;
        }
    }
}
