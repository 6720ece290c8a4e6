/*
 * Runs a photo editor that stacks a background image, the main image and movable StickerView
 * overlays, then captures them and hands the result to BackgroundsActivity. The main image starts
 * as EraseCropActivity.resultBitmap and can be replaced by a camera or gallery photo, which passes
 * through FreeCropActivity (request 1) and then EraseCropActivity (request 2), or edited in
 * BeautyActivity (request 3); these bitmaps travel through static fields of those activities, not
 * through intents. Five bottom tabs go through onCategoryClick: when the edit interstitial is
 * loaded, the tab's action is stored in pendingAdAction, the ad is shown, and the action is
 * replayed from the ad's onAdClosed. Online backgrounds load in two stages through AppXmlLoader,
 * first the category list at start-up and then one category's items when the panel opens or a
 * category is tapped. selectedSticker is the shared state that the opacity bar, the paint colours
 * and the erase button act on.
 */
package com.telrania.groom.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.groom.EraseCropActivity;
import com.telrania.groom.R;
import com.telrania.groom.RunnableTouchListener;
import com.telrania.groom.net.appxml.AppXmlLoader;
import com.telrania.groom.net.json.BackgroundsParser;
import com.telrania.groom.net.json.CategoriesParser;
import com.telrania.groom.model.Background;
import com.telrania.groom.model.Category;
import com.telrania.groom.view.CircleImageView;
import com.telrania.groom.view.StickerView;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Holds all editing state in instance fields; the adapters below are non-static inner classes that
 * read and change these fields directly, so they only work inside a live instance of this
 * activity.
 */
public class EditingActivity extends Activity
{
    /**
     * Position 0 is a drawable (the "no colour" icon), not a colour, and PaintAdapter treats it as
     * "clear paint"; positions 1 onward are colour resources resolved with ContextCompat.getColor
     * on tap.
     */
    private final int[] paintColors = {R.drawable.icon_none, R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5, R.color.c6, R.color.c7, R.color.c8, R.color.c9, R.color.c10, R.color.c11, R.color.c12, R.color.c13, R.color.c14, R.color.c15, R.color.c16, R.color.c17, R.color.c18, R.color.c19, R.color.c20, R.color.c21, R.color.c22, R.color.c23, R.color.c24, R.color.c25, R.color.c26, R.color.c27, R.color.c28, R.color.c29, R.color.c30};
    /**
     * Parallel to categoryIcons and to the first two levels of itemImages: entry [c][i] of each
     * describes the same tool. Group 0 (5 entries) is opened by the suits tab and group 1 (7
     * entries) by the styles tab, and all three arrays must keep the same counts.
     */
    private final String[][] categoryNames = {
            {"Indian", "Western", "Arabian", "IndoWestern", "Eastern"},
            {"Hair", "Beard", "Mustache", "Turban", "SunGlass", "Tattoo", "Tie"}
    };
    /**
     * Indexed as [group][tool][item]: showSubCategory picks the row itemImages[category][item] and
     * SubCategoryAdapter shows each drawable in it. Group 0 has 5 rows and group 1 has 7, matching
     * categoryNames and categoryIcons; ToolCategoryAdapter uses a row count of 5 to choose sticker
     * mode, so changing these counts changes how items are loaded.
     */
    private final int[][][] itemImages = {
            {
                    {R.drawable.image_suits_indian_01, R.drawable.image_suits_indian_02, R.drawable.image_suits_indian_03, R.drawable.image_suits_indian_04, R.drawable.image_suits_indian_05, R.drawable.image_suits_indian_06, R.drawable.image_suits_indian_07, R.drawable.image_suits_indian_08, R.drawable.image_suits_indian_09, R.drawable.image_suits_indian_010, R.drawable.image_suits_indian_011, R.drawable.image_suits_indian_012, R.drawable.image_suits_indian_013, R.drawable.image_suits_indian_014, R.drawable.image_suits_indian_015, R.drawable.image_suits_indian_016, R.drawable.image_suits_indian_017, R.drawable.image_suits_indian_018, R.drawable.image_suits_indian_019, R.drawable.image_suits_indian_020, R.drawable.image_suits_indian_021, R.drawable.image_suits_indian_022},
                    {R.drawable.image_suits_western_01, R.drawable.image_suits_western_02, R.drawable.image_suits_western_03, R.drawable.image_suits_western_04, R.drawable.image_suits_western_05, R.drawable.image_suits_western_06, R.drawable.image_suits_western_07, R.drawable.image_suits_western_08, R.drawable.image_suits_western_09, R.drawable.image_suits_western_010, R.drawable.image_suits_western_011, R.drawable.image_suits_western_012, R.drawable.image_suits_western_013, R.drawable.image_suits_western_014, R.drawable.image_suits_western_015, R.drawable.image_suits_western_016, R.drawable.image_suits_western_017, R.drawable.image_suits_western_018, R.drawable.image_suits_western_019, R.drawable.image_suits_western_020, R.drawable.image_suits_western_021, R.drawable.image_suits_western_022, R.drawable.image_suits_western_023, R.drawable.image_suits_western_024, R.drawable.image_suits_western_025},
                    {R.drawable.image_suits_arabian_01, R.drawable.image_suits_arabian_02, R.drawable.image_suits_arabian_03, R.drawable.image_suits_arabian_04, R.drawable.image_suits_arabian_05, R.drawable.image_suits_arabian_06, R.drawable.image_suits_arabian_07, R.drawable.image_suits_arabian_08, R.drawable.image_suits_arabian_09, R.drawable.image_suits_arabian_010, R.drawable.image_suits_arabian_011, R.drawable.image_suits_arabian_012, R.drawable.image_suits_arabian_013, R.drawable.image_suits_arabian_014, R.drawable.image_suits_arabian_015, R.drawable.image_suits_arabian_016, R.drawable.image_suits_arabian_017, R.drawable.image_suits_arabian_018, R.drawable.image_suits_arabian_019, R.drawable.image_suits_arabian_020, R.drawable.image_suits_arabian_021},
                    {R.drawable.image_suits_indo_western_01, R.drawable.image_suits_indo_western_02, R.drawable.image_suits_indo_western_03, R.drawable.image_suits_indo_western_04, R.drawable.image_suits_indo_western_05, R.drawable.image_suits_indo_western_06, R.drawable.image_suits_indo_western_07, R.drawable.image_suits_indo_western_08, R.drawable.image_suits_indo_western_09},
                    {R.drawable.image_suits_eastern_01, R.drawable.image_suits_eastern_02, R.drawable.image_suits_eastern_03, R.drawable.image_suits_eastern_04, R.drawable.image_suits_eastern_05, R.drawable.image_suits_eastern_06, R.drawable.image_suits_eastern_07, R.drawable.image_suits_eastern_08, R.drawable.image_suits_eastern_09, R.drawable.image_suits_eastern_010, R.drawable.image_suits_eastern_011, R.drawable.image_suits_eastern_012, R.drawable.image_suits_eastern_013, R.drawable.image_suits_eastern_014, R.drawable.image_suits_eastern_015, R.drawable.image_suits_eastern_016, R.drawable.image_suits_eastern_017, R.drawable.image_suits_eastern_018, R.drawable.image_suits_eastern_019},
            },
            {
                    {R.drawable.image_hair_01, R.drawable.image_hair_02, R.drawable.image_hair_03, R.drawable.image_hair_04, R.drawable.image_hair_05, R.drawable.image_hair_06, R.drawable.image_hair_07, R.drawable.image_hair_08, R.drawable.image_hair_09, R.drawable.image_hair_010, R.drawable.image_hair_011, R.drawable.image_hair_012, R.drawable.image_hair_013, R.drawable.image_hair_014, R.drawable.image_hair_015, R.drawable.image_hair_016, R.drawable.image_hair_017, R.drawable.image_hair_018, R.drawable.image_hair_019, R.drawable.image_hair_020},
                    {R.drawable.image_beard_01, R.drawable.image_beard_02, R.drawable.image_beard_03, R.drawable.image_beard_04, R.drawable.image_beard_05, R.drawable.image_beard_06, R.drawable.image_beard_07, R.drawable.image_beard_08, R.drawable.image_beard_09, R.drawable.image_beard_010, R.drawable.image_beard_011, R.drawable.image_beard_012, R.drawable.image_beard_013, R.drawable.image_beard_014, R.drawable.image_beard_015, R.drawable.image_beard_016, R.drawable.image_beard_017, R.drawable.image_beard_018},
                    {R.drawable.image_mustache_01, R.drawable.image_mustache_02, R.drawable.image_mustache_03, R.drawable.image_mustache_04, R.drawable.image_mustache_05, R.drawable.image_mustache_06, R.drawable.image_mustache_07, R.drawable.image_mustache_08, R.drawable.image_mustache_09, R.drawable.image_mustache_010, R.drawable.image_mustache_011, R.drawable.image_mustache_012, R.drawable.image_mustache_013, R.drawable.image_mustache_014, R.drawable.image_mustache_015, R.drawable.image_mustache_016, R.drawable.image_mustache_017, R.drawable.image_mustache_018, R.drawable.image_mustache_019, R.drawable.image_mustache_020, R.drawable.image_mustache_021, R.drawable.image_mustache_022, R.drawable.image_mustache_023, R.drawable.image_mustache_024, R.drawable.image_mustache_025, R.drawable.image_mustache_026, R.drawable.image_mustache_027, R.drawable.image_mustache_028, R.drawable.image_mustache_029},
                    {R.drawable.image_turban_01, R.drawable.image_turban_02, R.drawable.image_turban_03, R.drawable.image_turban_04, R.drawable.image_turban_05, R.drawable.image_turban_06, R.drawable.image_turban_07, R.drawable.image_turban_08, R.drawable.image_turban_09},
                    {R.drawable.image_sun_glass_01, R.drawable.image_sun_glass_02, R.drawable.image_sun_glass_03, R.drawable.image_sun_glass_04, R.drawable.image_sun_glass_05, R.drawable.image_sun_glass_06, R.drawable.image_sun_glass_07, R.drawable.image_sun_glass_08, R.drawable.image_sun_glass_09, R.drawable.image_sun_glass_010, R.drawable.image_sun_glass_011, R.drawable.image_sun_glass_012, R.drawable.image_sun_glass_013, R.drawable.image_sun_glass_014, R.drawable.image_sun_glass_015, R.drawable.image_sun_glass_016, R.drawable.image_sun_glass_017, R.drawable.image_sun_glass_018, R.drawable.image_sun_glass_019, R.drawable.image_sun_glass_020, R.drawable.image_sun_glass_021, R.drawable.image_sun_glass_022, R.drawable.image_sun_glass_023, R.drawable.image_sun_glass_024, R.drawable.image_sun_glass_025, R.drawable.image_sun_glass_026, R.drawable.image_sun_glass_027, R.drawable.image_sun_glass_028, R.drawable.image_sun_glass_029, R.drawable.image_sun_glass_030},
                    {R.drawable.image_tattoo_01, R.drawable.image_tattoo_02, R.drawable.image_tattoo_03, R.drawable.image_tattoo_04, R.drawable.image_tattoo_05, R.drawable.image_tattoo_06, R.drawable.image_tattoo_07, R.drawable.image_tattoo_08, R.drawable.image_tattoo_09, R.drawable.image_tattoo_010, R.drawable.image_tattoo_011, R.drawable.image_tattoo_012, R.drawable.image_tattoo_013, R.drawable.image_tattoo_014, R.drawable.image_tattoo_015, R.drawable.image_tattoo_016, R.drawable.image_tattoo_017, R.drawable.image_tattoo_018, R.drawable.image_tattoo_019, R.drawable.image_tattoo_020, R.drawable.image_tattoo_021, R.drawable.image_tattoo_022, R.drawable.image_tattoo_023, R.drawable.image_tattoo_024, R.drawable.image_tattoo_025, R.drawable.image_tattoo_026, R.drawable.image_tattoo_027, R.drawable.image_tattoo_028, R.drawable.image_tattoo_029, R.drawable.image_tattoo_030},
                    {R.drawable.image_tie_01, R.drawable.image_tie_02, R.drawable.image_tie_03, R.drawable.image_tie_04, R.drawable.image_tie_05, R.drawable.image_tie_06, R.drawable.image_tie_07, R.drawable.image_tie_08, R.drawable.image_tie_09, R.drawable.image_tie_010},
            }
    };
    /**
     * Positions 0 and 1 are special in BottomBackgroundAdapter: 0 opens the online background
     * panel and 1 removes the background; every later position is applied directly as the
     * background image.
     */
    private final int[] bottomBackgrounds = {R.drawable.icon_bg_more, R.drawable.icon_bg_none, R.drawable.image_bg_bridally_09, R.drawable.image_bg_bridally_010, R.drawable.image_bg_bridally_011, R.drawable.image_bg_bridally_012, R.drawable.image_bg_bridally_013, R.drawable.image_bg_bridally_014, R.drawable.image_bg_bridally_015, R.drawable.image_bg_bridally_016, R.drawable.image_bg_bridally_017, R.drawable.image_bg_bridally_01, R.drawable.image_bg_bridally_02, R.drawable.image_bg_bridally_03, R.drawable.image_bg_bridally_04, R.drawable.image_bg_bridally_05, R.drawable.image_bg_bridally_06, R.drawable.image_bg_bridally_07, R.drawable.image_bg_bridally_08};
    private final int[][] categoryIcons = {
            {R.drawable.icon_indian, R.drawable.icon_western, R.drawable.icon_arabian, R.drawable.icon_indo_western, R.drawable.icon_eastern},
            {R.drawable.icon_hair, R.drawable.icon_beard, R.drawable.icon_mustache, R.drawable.icon_turban, R.drawable.icon_sun_glass, R.drawable.icon_tattoo, R.drawable.icon_tie}
    };

    /**
     * Grid cell size for online backgrounds, set once in the pre-draw listener registered in
     * onCreate and read by each BackgroundItemViewHolder; both stay 0 until that listener has run.
     */
    private int backgroundItemWidth, backgroundItemHeight;

    /**
     * Colours are resolved from resources in onCreate; screenWidth is the display width in pixels,
     * split evenly among tool icons by ToolCategoryViewHolder.
     */
    private int selectedColor, normalColor, categoryTextColor, selectedCategoryTextColor, screenWidth;

    private ImageView suitsIcon, stylesIcon, beautyIcon, galleryIcon, backgroundIcon;
    private TextView suitsText, stylesText, beautyText, galleryText, backgroundText;
    private RecyclerView toolCategoryRecycler;
    private ToolCategoryAdapter toolCategoryAdapter;
    private RecyclerView subCategoryRecycler;
    private SubCategoryAdapter subCategoryAdapter;
    private RecyclerView paintRecycler;
    private FrameLayout subCategoryPanel;
    private ImageView backButton;
    private ImageView backgroundImage;
    private ImageView mainImage;
    private FrameLayout stickerContainer;
    private RelativeLayout imageControls;
    private SeekBar imageOpacitySeekBar;
    private RelativeLayout stickerControls;
    private SeekBar stickerOpacitySeekBar;
    /**
     * The sticker that the opacity bar, the paint colours and the erase button apply to; null when
     * no sticker exists, and each of those paths checks for null first.
     */
    private StickerView selectedSticker;
    /**
     * Absolute path of the file created for the camera shot by createImageFile; read back when the
     * request 6 result arrives.
     */
    private String photoPath;
    /**
     * The bitmap shown in mainImage; the beauty tab refuses to open while it is null.
     */
    private Bitmap currentBitmap;
    private ProgressDialog progressDialog;
    private LinearLayout backgroundPanel;
    private RecyclerView categoryRecycler;
    private RecyclerView backgroundRecycler;
    /**
     * Filled asynchronously by CategoriesParser after the start-up fetch; stays null until then,
     * and both ways of opening the background panel check it first.
     */
    private List<Category> backgroundCategories;
    private BackgroundCategoryAdapter categoryAdapter;
    private List<Background> backgroundItems;
    private BackgroundItemAdapter backgroundItemAdapter;
    /**
     * Picasso holds its targets weakly, so these fields keep the last tapped background's and
     * style's targets until their images arrive.
     */
    private Target backgroundTarget, stickerTarget;
    private RecyclerView bottomRecycler;
    private InterstitialAd editInterstitialAd;
    private InterstitialAd backgroundInterstitialAd;
    /**
     * Which tab action (1 suits, 2 styles, 3 beauty, 4 gallery, 5 background) to run once the edit
     * interstitial closes; the default 0 matches no case, so nothing runs.
     */
    private int pendingAdAction;

    /**
     * Builds a fresh adapter for tool group 0 or 1 from the parallel icon and name arrays; the new
     * adapter starts with no tool highlighted.
     */
    private void loadToolCategory(int category) {
        if (toolCategoryAdapter != null) toolCategoryAdapter = null;
        toolCategoryAdapter = new ToolCategoryAdapter(categoryIcons[category], categoryNames[category], category);
        toolCategoryRecycler.setAdapter(toolCategoryAdapter);
    }

    /**
     * Opens the item grid for one tool: itemImages[category][item] supplies the drawables, and
     * isSticker decides how SubCategoryAdapter sizes and loads them.
     */
    private void showSubCategory(int category, int item, boolean isSticker) {
        subCategoryPanel.setVisibility(View.VISIBLE);
        if (subCategoryAdapter != null) subCategoryAdapter = null;
        subCategoryAdapter = new SubCategoryAdapter(itemImages[category][item], isSticker);
        subCategoryRecycler.setAdapter(subCategoryAdapter);
    }

    /**
     * Sizes the paint colour column to one action-bar height wide, pinned to the end edge, with
     * two action-bar heights of margin above and below; with a 168-pixel action bar that is 168
     * wide with 336-pixel margins.
     */
    private void layoutPaintPanel() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getActionBarHeight(), FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        params.bottomMargin = getActionBarHeight() * 2;
        params.topMargin = getActionBarHeight() * 2;
        paintRecycler.setLayoutParams(params);
    }

    /**
     * Hides the tool row, paint column, item grid, back button, both opacity bars and the bottom
     * background strip; backgroundPanel is not touched here.
     */
    private void hideAllPanels() {
        toolCategoryRecycler.setVisibility(View.GONE);
        paintRecycler.setVisibility(View.GONE);
        subCategoryPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        imageControls.setVisibility(View.GONE);
        stickerControls.setVisibility(View.GONE);
        bottomRecycler.setVisibility(View.GONE);
    }

    /**
     * Converts density-independent pixels to pixels with the display's density; for example 45 dp
     * at a density of 2.0 gives 90.0.
     */
    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Resets all five tabs to normalColor and then colours only tab 1 to 5; any other value, such
     * as the -1 passed from onCreate, leaves every tab unhighlighted.
     */
    private void highlightTab(int tab) {
        suitsIcon.setColorFilter(normalColor);
        stylesIcon.setColorFilter(normalColor);
        beautyIcon.setColorFilter(normalColor);
        galleryIcon.setColorFilter(normalColor);
        backgroundIcon.setColorFilter(normalColor);
        suitsText.setTextColor(normalColor);
        stylesText.setTextColor(normalColor);
        beautyText.setTextColor(normalColor);
        galleryText.setTextColor(normalColor);
        backgroundText.setTextColor(normalColor);
        switch (tab) {
            case 1:
                suitsIcon.setColorFilter(selectedColor);
                suitsText.setTextColor(selectedColor);
                return;
            case 2:
                stylesIcon.setColorFilter(selectedColor);
                stylesText.setTextColor(selectedColor);
                return;
            case 3:
                beautyIcon.setColorFilter(selectedColor);
                beautyText.setTextColor(selectedColor);
                return;
            case 4:
                galleryIcon.setColorFilter(selectedColor);
                galleryText.setTextColor(selectedColor);
                return;
            case 5:
                backgroundIcon.setColorFilter(selectedColor);
                backgroundText.setTextColor(selectedColor);
            default:
        }
    }

    /**
     * An interstitial is shown once, so the closed ad is replaced by loading a new request before
     * the stored action runs; the cases repeat the direct paths in onCategoryClick.
     */
    private void setupEditAdListener() {
        editInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                editInterstitialAd.loadAd(new AdRequest.Builder().build());
                switch (pendingAdAction) {
                    case 1:
                        backButton.setVisibility(View.VISIBLE);
                        toolCategoryRecycler.setVisibility(View.VISIBLE);
                        loadToolCategory(0);
                        break;
                    case 2:
                        backButton.setVisibility(View.VISIBLE);
                        toolCategoryRecycler.setVisibility(View.VISIBLE);
                        loadToolCategory(1);
                        break;
                    case 3:
                        // BeautyActivity.bitmap was already set in onCategoryClick before the ad
                        // was shown, so the beauty screen finds its input here.
                        startActivityForResult(new Intent(activityContext(), BeautyActivity.class), 3);

                        break;
                    case 4:
                        showImageSourceDialog();
                        break;
                    case 5:
                        backButton.setVisibility(View.VISIBLE);
                        bottomRecycler.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /**
     * Passed to RunnableTouchListener as the action for touches on the main image; it shows the
     * image opacity bar and hides the sticker one so only one bar is visible.
     */
    private void showImageControls() {
        imageControls.setVisibility(View.VISIBLE);
        stickerControls.setVisibility(View.GONE);
    }

    /**
     * Makes the button a 45 dp square at the bottom-start corner, lifted by two action-bar
     * heights, with 5 dp inset and padding; at density 2 with a 112-pixel action bar that is 90 ×
     * 90 with a 224-pixel bottom margin.
     */
    private void layoutControlButton(ImageView button) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) dpToPx(45), (int) dpToPx(45));
        params.gravity = Gravity.START | Gravity.BOTTOM;
        params.bottomMargin = getActionBarHeight() * 2;
        params.leftMargin = (int) dpToPx(5);
        button.setLayoutParams(params);
        int padding = (int) dpToPx(5);
        button.setPadding(padding, padding, padding, padding);
    }

    /**
     * Opens the image picker for a single still image; its result comes back through
     * onActivityResult where ImagePicker.shouldHandle recognises it.
     */
    private void openGallery() {
        ImagePicker.create(activityContext()).returnAfterFirst(true).includeVideo(false).single().start();
    }

    /**
     * Returns this activity for use inside lambdas and anonymous classes, where a bare this would
     * name the inner object.
     */
    private EditingActivity activityContext() {
        return EditingActivity.this;
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editing);
        selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        normalColor = ContextCompat.getColor(this, R.color.black);
        categoryTextColor = ContextCompat.getColor(this, R.color.white);
        selectedCategoryTextColor = ContextCompat.getColor(this, R.color.green_text);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        suitsIcon = findViewById(R.id.image_suits);
        stylesIcon = findViewById(R.id.image_styles);
        beautyIcon = findViewById(R.id.image_beauty);
        galleryIcon = findViewById(R.id.image_gallery);
        backgroundIcon = findViewById(R.id.image_bg);
        suitsText = findViewById(R.id.text_suits);
        stylesText = findViewById(R.id.text_styles);
        beautyText = findViewById(R.id.text_beauty);
        galleryText = findViewById(R.id.text_gallery);
        backgroundText = findViewById(R.id.text_bg);
        // -1 matches no tab, so every tab starts in normalColor.
        highlightTab(-1);
        toolCategoryRecycler = findViewById(R.id.rv_category);
        toolCategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        subCategoryRecycler = findViewById(R.id.rv_sub_category);
        subCategoryRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        paintRecycler = findViewById(R.id.rv_paint);
        paintRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        paintRecycler.setAdapter(new PaintAdapter());
        layoutPaintPanel();
        subCategoryPanel = findViewById(R.id.fl_rv_sub_category_hide);
        findViewById(R.id.image_rv_sub_category_hide).setOnClickListener(EditingActivity.this :: onSubCategoryHide);
        backButton = findViewById(R.id.image_back);
        backButton.setOnClickListener(EditingActivity.this :: onBackClick);
        backgroundImage = findViewById(R.id.image_background);
        mainImage = findViewById(R.id.image_main);
        // The main image comes from EraseCropActivity's static result, so that activity must have
        // produced a bitmap before this one starts; if it is null, the beauty tab shows a toast
        // instead of opening.
        currentBitmap = EraseCropActivity.resultBitmap;
        mainImage.setImageBitmap(currentBitmap);
        mainImage.setOnTouchListener(new RunnableTouchListener(EditingActivity.this :: showImageControls));
        stickerContainer = findViewById(R.id.fl_stickers);
        imageControls = findViewById(R.id.rl_image_hide);
        stickerControls = findViewById(R.id.rl_sticker_hide);
        findViewById(R.id.image_image_back).setOnClickListener(EditingActivity.this :: hideImageControls);
        // Despite the handler's name, this button hides only the sticker opacity bar.
        findViewById(R.id.image_sticker_back).setOnClickListener(EditingActivity.this :: hideBackgroundPanel);
        imageOpacitySeekBar = findViewById(R.id.sb_image_opacity);
        // Progress goes straight to ImageView.setImageAlpha, which takes 0 to 255.
        imageOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mainImage.setImageAlpha(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        stickerOpacitySeekBar = findViewById(R.id.sb_sticker_opacity);
        // Also fires when code calls setProgress after a sticker is selected; the value then
        // matches the sticker's own opacity, so writing it back changes nothing.
        stickerOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedSticker != null) {
                    selectedSticker.setOpacity(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ImageView eraseButton = findViewById(R.id.image_erase);
        layoutControlButton(eraseButton);
        eraseButton.setOnClickListener(EditingActivity.this :: onEraseClick);
        // The done button captures the edit and leaves this activity (see saveAndOpenBackgrounds).
        findViewById(R.id.image_done).setOnClickListener(EditingActivity.this :: onSaveClick);
        // Shown while one category's backgrounds load; not cancelable, so it stays until a parser
        // or loader callback dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading Backgrounds..!");
        progressDialog.setCancelable(false);
        backgroundPanel = findViewById(R.id.ll_bg);
        categoryRecycler = findViewById(R.id.rv_new_bg_category);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(activityContext(), LinearLayoutManager.VERTICAL, false));
        backgroundRecycler = findViewById(R.id.rv_new_bg_sub_category);
        backgroundRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        // Registered so the cell size is computed once layout has measured the grid. Example: a
        // 720-pixel-wide grid gives cells 360 wide and (int)(360 × 1.3888888) = 499 high.
        backgroundRecycler.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes this run on the first pre-draw only; returning
                // true lets that frame draw.
                backgroundRecycler.getViewTreeObserver().removeOnPreDrawListener(this);
                int width = backgroundRecycler.getMeasuredWidth();
                // The panel is hidden only after the grid width has been read in this first pass.
                backgroundPanel.setVisibility(View.GONE);
                backgroundItemWidth = width / 2;
                backgroundItemHeight = (int) (backgroundItemWidth * 1.3888888f);
                return true;
            }
        });
        bottomRecycler = findViewById(R.id.rv_bottom);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(activityContext(), LinearLayoutManager.HORIZONTAL, false));
        bottomRecycler.setAdapter(new BottomBackgroundAdapter(bottomBackgrounds));
        // Fetches the category list at start-up, so backgroundCategories is usually ready by the
        // time the bottom "more" tile is tapped.
        fetchBackgroundCategory(1233);
        // Both interstitials are requested now and their listeners attached right after; until an
        // ad reports isLoaded, tab and tile taps run their action without an ad.
        editInterstitialAd = new InterstitialAd(getApplicationContext());
        editInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_edit_full));
        editInterstitialAd.loadAd(new AdRequest.Builder().build());

        setupEditAdListener();
        backgroundInterstitialAd = new InterstitialAd(getApplicationContext());
        backgroundInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        backgroundInterstitialAd.loadAd(new AdRequest.Builder().build());

        setupBackgroundAdListener();
    }

    /**
     * Sends the selected sticker's bitmap to EraseCropActivity through its static setter and sets
     * isStickerMode so that, on result 2, the erased bitmap replaces that sticker instead of the
     * main image.
     */
    private void onEraseClick(View view) {
        if (selectedSticker != null) {
            EraseCropActivity.setSourceBitmap(selectedSticker.getImageBitmap());
            startActivityForResult(new Intent(this, EraseCropActivity.class).putExtra("isStickerMode", true), 2);
        } else {
            showToast("Please add stickers");
        }
    }

    private void onSaveClick(View view) {
        saveAndOpenBackgrounds();
    }

    /**
     * Closes the item grid but leaves the back button visible so the tool row can still be
     * dismissed.
     */
    private void onSubCategoryHide(View view) {
        subCategoryPanel.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * The back button closes every panel and bar listed in hideAllPanels at once.
     */
    private void onBackClick(View view) {
        hideAllPanels();
    }

    private void hideImageControls(View view) {
        imageControls.setVisibility(View.GONE);
    }

    private void hideBackgroundPanel(View view) {
        stickerControls.setVisibility(View.GONE);
    }

    /**
     * Puts every sticker out of edit mode, then only this one into it; selectedSticker is assigned
     * before setProgress so the bar's callback writes to this sticker. Showing the sticker bar and
     * paint column and hiding the image bar keeps one set of controls on screen.
     */
    private void selectSticker(StickerView stickerView) {
        // Every child is cast to StickerView, so stickerContainer must hold nothing else; in this
        // class only addSticker adds children.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setEditMode(false);
        }
        stickerView.setEditMode(true);
        selectedSticker = stickerView;
        stickerOpacitySeekBar.setProgress(selectedSticker.getOpacity());
        if (stickerControls.getVisibility() == View.GONE) {
            stickerControls.setVisibility(View.VISIBLE);
        }
        if (imageControls.getVisibility() == View.VISIBLE) {
            imageControls.setVisibility(View.GONE);
        }
        if (paintRecycler.getVisibility() == View.GONE) {
            paintRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After removal, the last child, which is the most recently added sticker still present,
     * becomes selected. Example: with stickers A, B, C, deleting B selects C. With none left,
     * selectedSticker becomes null and all sticker-related controls are hidden.
     */
    private void removeSticker(StickerView stickerView) {
        stickerContainer.removeView(stickerView);
        if (stickerContainer.getChildCount() > 0) {
            StickerView lastSticker = (StickerView) stickerContainer.getChildAt(stickerContainer.getChildCount() - 1);
            lastSticker.setEditMode(true);
            selectedSticker = lastSticker;
            stickerOpacitySeekBar.setProgress(selectedSticker.getOpacity());
            stickerControls.setVisibility(View.VISIBLE);
        } else {
            selectedSticker = null;
            if (stickerControls.getVisibility() == View.VISIBLE) {
                stickerControls.setVisibility(View.GONE);
            }
            if (imageControls.getVisibility() == View.VISIBLE) {
                imageControls.setVisibility(View.GONE);
            }
            if (paintRecycler.getVisibility() == View.VISIBLE) {
                paintRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps the bitmap in a new StickerView, wires delete and select back to removeSticker and
     * selectSticker, makes it the selected sticker and shows the sticker controls; both the
     * synchronous and the Picasso paths of SubCategoryAdapter end here.
     */
    private void addSticker(Bitmap bitmap) {
        StickerView stickerView = new StickerView(activityContext());
        stickerView.setBitmap(bitmap);
        stickerView.setOperationListener(new StickerView.OperationListener() {

            @Override
            public void onDelete(StickerView stickerView) {
                removeSticker(stickerView);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                selectSticker(stickerView);
            }

            @Override
            public void onStickerChanged(StickerView stickerView) {
            }
        });
        // Clears edit mode on the stickers already present before the new one joins the container.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setEditMode(false);
        }
        // New stickers start at opacity 240. The new sticker is selected before the bar is set to
        // match, so the bar's callback writes to it and not to the previous one.
        stickerView.setOpacity(240);
        selectedSticker = stickerView;
        stickerOpacitySeekBar.setProgress(stickerView.getOpacity());
        // addView appends, so the new sticker is drawn above the others and is the one
        // removeSticker would fall back to.
        stickerContainer.addView(stickerView);
        if (stickerControls.getVisibility() == View.GONE) {
            stickerControls.setVisibility(View.VISIBLE);
        }
        if (imageControls.getVisibility() == View.VISIBLE) {
            imageControls.setVisibility(View.GONE);
        }
        if (paintRecycler.getVisibility() == View.GONE) {
            paintRecycler.setVisibility(View.VISIBLE);
        }
        Log.e("vis", "visited");
    }

    /**
     * Resolves the theme's actionBarSize to pixels, for example 56 dp at density 3 gives 168;
     * returns 0 if the theme does not define it, which collapses the layouts sized from it.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Rejects paths ending in "gif" in any case, such as "photo.GIF", then fully decodes the file
     * and rejects it if decoding yields null; the decoded bitmap is discarded and openFreeCrop
     * decodes the file again.
     */
    private boolean isValidImage(String imagePath) {
        if (imagePath.substring(imagePath.length() - 3, imagePath.length()).equalsIgnoreCase("gif")) {
            return false;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return false;
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decodes the file into FreeCropActivity's static field before launching it with request 1;
     * the crop result continues in onActivityResult.
     */
    private void openFreeCrop(String imagePath) {
        FreeCropActivity.sourceBitmap = BitmapFactory.decodeFile(imagePath);
        startActivityForResult(new Intent(this, FreeCropActivity.class), 1);
    }

    /**
     * Each request code is checked separately: the picker result (guarded by a try that turns any
     * exception into the same toast), 6 camera shot to free crop, 1 free crop to
     * EraseCropActivity, 2 erase result to sticker or main image, 3 beauty result to main image. A
     * result other than RESULT_OK leaves the chain where it is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                Image chosenImage = ImagePicker.getFirstImageOrNull(data);
                if (isValidImage(chosenImage.getPath())) {
                    openFreeCrop(chosenImage.getPath());
                } else {
                    Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 6 && resultCode == RESULT_OK) {
            openFreeCrop(photoPath);
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Started without isStickerMode, so when result 2 arrives the main image, not a
            // sticker, receives the bitmap.
            startActivityForResult(new Intent(this, EraseCropActivity.class), 2);
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The flag is read from the intent EraseCropActivity returns; without it the default
            // false routes the bitmap to the main image.
            if (data.getBooleanExtra("isStickerMode", false)) {
                if (selectedSticker != null) selectedSticker.setBitmap(EraseCropActivity.resultBitmap);
            } else {
                currentBitmap = EraseCropActivity.resultBitmap;
                mainImage.setImageBitmap(currentBitmap);
            }
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            currentBitmap = BeautyActivity.bitmap;
            mainImage.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Back first closes the online background panel if it is open; otherwise it asks before
     * finishing, and the dialog cannot be dismissed without choosing a button.
     */
    public void onBackPressed() {
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit!");
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage("Do you really want to exit?").setCancelable(false).setPositiveButton("Exit", EditingActivity.this :: onExitConfirmed).setNegativeButton("Cancel", EditingActivity :: cancelDialog);
            builder.create().show();
        }
    }

    private void onExitConfirmed(DialogInterface dialog, int id) {
        finish();
    }

    private static void cancelDialog(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Request code 4 is used for the camera and 5 for storage; onRequestPermissionsResult maps
     * them back to openCamera and openGallery.
     */
    private void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        return granted;
    }

    /**
     * Matches the tapped entry by its text, so the labels here must equal those built in
     * showImageSourceDialog; "Cancel", or any other label, dismisses the dialog. A missing
     * permission is requested and the action resumes in onRequestPermissionsResult.
     */
    private void onSourceSelected(CharSequence[] items, DialogInterface dialog, int which) {
        if (items[which].equals("Camera")) {
            if (!hasPermissions(new String[]{Manifest.permission.CAMERA})) {
                requestPermission(new String[]{Manifest.permission.CAMERA}, 4);
            } else {
                openCamera();
            }
        } else if (items[which].equals("Gallery")) {
            if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
            } else {
                openGallery();
            }
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Lists Camera, Gallery and Cancel; the tap is passed with the same array to onSourceSelected,
     * which compares by label.
     */
    private void showImageSourceDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        final CharSequence[] items = {"Camera", "Gallery", "Cancel"};
        builder.setTitle("Add Photo!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setItems(items, (dialog, item) -> onSourceSelected(items, dialog, item));
        builder.create().show();
    }

    /**
     * A denied request, or a request code other than 4 or 5, does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                // Only the first result is checked because only one permission is requested. An
                // empty array, as on an interrupted request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    return;
                }
                return;
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                    return;
                }
                return;
            default:
        }
    }

    /**
     * Reserves a file first and passes a content URI for it as EXTRA_OUTPUT, so the camera writes
     * the full image there and the result only signals success; request 6 then crops the file at
     * photoPath.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app handles the capture intent, nothing is launched. If the file cannot be created,
        // a toast says so.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                showToast("Unable to create image file");
            }
            if (photoFile != null) {
                // getUriForFile looks up a FileProvider with the authority package name plus
                // ".provider"; the file must be in a directory that provider exposes.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, 6);
            }
        }
    }

    /**
     * Creates an empty file in the app's external Pictures folder with the prefix "IMG_", a
     * yyyyMMdd_HHmmss timestamp and an underscore; createTempFile appends a unique part and
     * ".jpg", so two shots in the same second do not collide. The path is stored in photoPath for
     * the camera result.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File image = File.createTempFile("IMG_" + timeStamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        this.photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * True only when the active network exists and reports connected; a missing
     * ConnectivityManager counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    /**
     * Every tab first clears all panels and highlights itself; if the edit interstitial is loaded,
     * the tab stores its number in pendingAdAction and shows the ad, leaving the real action to
     * onAdClosed, otherwise it runs the action at once.
     */
    private void onCategoryClick(View view, int viewId) {
        hideAllPanels();
        switch (viewId) {
            case R.id.ll_suits:
                highlightTab(1);
                if (editInterstitialAd.isLoaded()) {
                    pendingAdAction = 1;
                    showEditInterstitial();
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                toolCategoryRecycler.setVisibility(View.VISIBLE);
                loadToolCategory(0);
                return;
            case R.id.ll_styles:
                highlightTab(2);
                if (editInterstitialAd.isLoaded()) {
                    pendingAdAction = 2;
                    showEditInterstitial();
                    return;
                }
                backButton.setVisibility(View.VISIBLE);
                toolCategoryRecycler.setVisibility(View.VISIBLE);
                loadToolCategory(1);
                return;
            case R.id.ll_beauty:
                highlightTab(3);
                if (currentBitmap != null) {
                    // The bitmap is handed over before the ad check so that both the immediate
                    // launch and the post-ad launch in onAdClosed find it.
                    BeautyActivity.bitmap = currentBitmap;
                    if (editInterstitialAd.isLoaded()) {
                        pendingAdAction = 3;
                        showEditInterstitial();
                    } else {
                        startActivityForResult(new Intent(activityContext(), BeautyActivity.class), 3);
                    }

                    return;
                }
                showToast("Please select image fro gallery");
                return;
            case R.id.ll_gallery:
                highlightTab(4);
                if (editInterstitialAd.isLoaded()) {
                    pendingAdAction = 4;
                    showEditInterstitial();
                    return;
                }
                showImageSourceDialog();
                return;
            case R.id.ll_background:
                highlightTab(5);
                if (editInterstitialAd.isLoaded()) {
                    pendingAdAction = 5;
                    showEditInterstitial();
                    return;

                }

                backButton.setVisibility(View.VISIBLE);
                bottomRecycler.setVisibility(View.VISIBLE);
                return;
            default:
        }
    }

    /**
     * Routes a click to onCategoryClick using the clicked view's id, which selects one of the five
     * tab cases.
     */
    public void onClick(View v) {
        onCategoryClick(v,v.getId());
    }

    private void showEditInterstitial() {
        editInterstitialAd.show();
    }

    // Id 1233 returns the category list; any other id returns that category's backgrounds
    private void loadBackgroundData(JSONObject response, int category) {
        // Both parsers report through callbacks, and each callback dismisses the progress dialog
        // if it is showing; the category list path does not touch the dialog when it succeeds.
        if (category != 1233) {
            new BackgroundsParser(response, new BackgroundsParser.BackgroundsListener() {

                @Override
                public void onError(String error) {
                    Log.e("failed", "" + category);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onBackgroundsParsed(List<Background> backgrounds) {
                    // A null or empty result keeps the previous grid adapter; only a non-empty
                    // list replaces it with a new adapter and a new two-column layout manager.
                    backgroundItems = backgrounds;
                    if (backgroundItems != null) {
                        if (backgroundItems.size() > 0) {
                            if (backgroundItemAdapter != null) {
                                backgroundItemAdapter = null;
                            }
                            backgroundItemAdapter = new BackgroundItemAdapter(backgroundItems);
                            backgroundRecycler.setLayoutManager(new GridLayoutManager(activityContext(), 2));
                            backgroundRecycler.setAdapter(backgroundItemAdapter);
                            backgroundItemAdapter.notifyDataSetChanged();
                        }
                        Log.e("size", String.valueOf(backgroundItems.size()));
                    }
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    Log.e("finished", "" + category);
                }
            });
        } else {
            new CategoriesParser(response, new CategoriesParser.CategoriesListener() {

                @Override
                public void onError(String error) {
                    Log.e("failed", "" + category);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }

                @Override
                public void onCategoriesParsed(List<Category> categories) {
                    Log.e("loaded", "" + category);
                    // Only stores the list; the category panel is built from it later in
                    // showBackgroundCategories.
                    backgroundCategories = categories;
                }
            });
        }
    }

    /**
     * Opens the panel and, when categories are loaded, attaches a new category adapter whose
     * selection starts at position 0 and fetches that same first category, so the highlight and
     * the grid agree. Ids are strings parsed with Integer.parseInt, so a non-numeric id throws.
     * With no categories the panel opens empty.
     */
    private void showBackgroundCategories() {
        backgroundPanel.setVisibility(View.VISIBLE);
        if (categoryAdapter != null) categoryAdapter = null;
        if (backgroundCategories != null && backgroundCategories.size() > 0) {
            categoryAdapter = new BackgroundCategoryAdapter();
            categoryRecycler.setAdapter(categoryAdapter);
            fetchBackgroundCategory(Integer.parseInt(backgroundCategories.get(0).getId()));
            progressDialog.show();
        }
    }

    /**
     * Clears edit mode on every sticker so none is captured in its edit state, copies the fl_save
     * drawing cache into BackgroundsActivity's static field, then opens that activity and finishes
     * this one.
     */
    private void saveAndOpenBackgrounds() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            ((StickerView) stickerContainer.getChildAt(i)).setEditMode(false);
        }
        FrameLayout saveLayout = findViewById(R.id.fl_save);
        saveLayout.setDrawingCacheEnabled(true);
        // The copy is needed because turning the drawing cache off on the next line destroys the
        // cached bitmap.
        BackgroundsActivity.savedBitmap = Bitmap.createBitmap(saveLayout.getDrawingCache());
        saveLayout.setDrawingCacheEnabled(false);
        startActivity(new Intent(this, BackgroundsActivity.class));
        finish();
    }

    /**
     * After the background interstitial closes, a new ad is requested and the panel opens only
     * when online and categories exist; if categories are not loaded yet, nothing visible happens.
     */
    private void setupBackgroundAdListener() {
        backgroundInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                backgroundInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (isNetworkAvailable()) {
                    if (backgroundCategories != null && backgroundCategories.size() > 0) {
                        showBackgroundCategories();
                    }
                } else {
                    showToast("please enable internet for more backgrounds");
                }
            }
        });
    }

    /**
     * Starts a load for one id and routes the JSON to loadBackgroundData with the id the loader
     * reports back; a load error only logs and closes the progress dialog.
     */
    private void fetchBackgroundCategory(int category) {
        new AppXmlLoader(category, new AppXmlLoader.AppXmlListener() {

            @Override
            public void onError(String error) {
                Log.e("failed", "" + category);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onJsonLoaded(JSONObject response, int category) {
                loadBackgroundData(response, category);
                Log.e("loaded", "" + category);
            }
        });
    }

    /**
     * Detaches every adapter before the activity goes; each adapter is an inner class that holds
     * this activity. The null checks cover a destroy before onCreate assigned the recyclers.
     */
    protected void onDestroy() {
        if (toolCategoryRecycler != null) toolCategoryRecycler.setAdapter(null);
        if (subCategoryRecycler != null) subCategoryRecycler.setAdapter(null);
        if (paintRecycler != null) paintRecycler.setAdapter(null);
        if (categoryRecycler != null) categoryRecycler.setAdapter(null);
        if (backgroundRecycler != null) backgroundRecycler.setAdapter(null);
        if (bottomRecycler != null) bottomRecycler.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Forwards pause and resume to the IronSource SDK, which expects these lifecycle calls from
     * the activity.
     */
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    /**
     * Shows one category's online backgrounds in a two-column grid, sized from backgroundItemWidth
     * and backgroundItemHeight, and applies a tapped one as the background image.
     */
    private class BackgroundItemAdapter extends RecyclerView.Adapter<BackgroundItemAdapter.BackgroundItemViewHolder> {
        private final List<Background> backgrounds;

        BackgroundItemAdapter(List<Background> backgrounds) {
            this.backgrounds = backgrounds;
        }

        class BackgroundItemViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            BackgroundItemViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.image);
                // Every cell uses the size computed in the pre-draw listener, with 5-pixel margins
                // on each side.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(backgroundItemWidth, backgroundItemHeight);
                params.setMargins(5, 5, 5, 5);
                image.setLayoutParams(params);
            }
        }

        public BackgroundItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundItemViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_sub_category, parent, false));
        }

        /**
         * The grid image uses a placeholder while Picasso loads the URL; the click handler reads
         * the holder's current position when tapped, not the bound one.
         */
        public void onBindViewHolder(BackgroundItemViewHolder holder, int position) {
            Picasso.with(activityContext()).load(backgrounds.get(position).getUrl()).placeholder(R.drawable.image_place_holder).into(holder.image);
            holder.image.setOnClickListener(view -> onItemClick(holder, view));
        }

        /**
         * Downloads the full image into backgroundTarget and sets it as backgroundImage's
         * background when it arrives; the panel closes immediately without waiting, and a failed
         * load leaves the previous background.
         */
        private void onItemClick(BackgroundItemViewHolder holder, View view) {
            Picasso.with(activityContext()).load(backgrounds.get(holder.getAdapterPosition()).getUrl()).into(backgroundTarget = new Target() {

                @Override
                public void onPrepareLoad(Drawable drawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                    backgroundImage.setBackground(new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                }
            });
            backgroundPanel.setVisibility(View.GONE);
        }

        public int getItemCount() {
            return backgrounds.size();
        }
    }

    /**
     * Lists backgroundCategories by name, colouring the selected one with
     * selectedCategoryTextColor; it reads the outer list directly, so that list must not be null
     * while this adapter is attached.
     */
    private class BackgroundCategoryAdapter extends RecyclerView.Adapter<BackgroundCategoryAdapter.BackgroundCategoryViewHolder> {

        private int selectedPosition = 0;

        class BackgroundCategoryViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameText;

            BackgroundCategoryViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.text_name);
            }
        }

        public BackgroundCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_category, parent, false));
        }

        public void onBindViewHolder(BackgroundCategoryViewHolder holder, int position) {
            holder.nameText.setText(backgroundCategories.get(position).getName());
            holder.nameText.setOnClickListener(view -> onCategoryClick(holder, view));
            holder.nameText.setTextColor(selectedPosition == position ? selectedCategoryTextColor : categoryTextColor);
        }

        /**
         * Offline, no fetch starts, but the highlight still moves to the tapped category;
         * notifyDataSetChanged rebinds every row so the old highlight is cleared.
         */
        private void onCategoryClick(BackgroundCategoryViewHolder holder, View view) {
            if (isNetworkAvailable()) {
                progressDialog.show();
                fetchBackgroundCategory(Integer.parseInt(backgroundCategories.get(holder.getAdapterPosition()).getId()));
            } else {
                showToast("Please enable internet...");
            }
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return backgroundCategories.size();
        }
    }

    /**
     * Horizontal strip of bundled backgrounds sized from the action-bar height; the first two
     * positions are controls rather than backgrounds.
     */
    private class BottomBackgroundAdapter extends RecyclerView.Adapter<BottomBackgroundAdapter.BottomViewHolder> {
        private final float aspectRatio;
        private final int[] images;

        class BottomViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            BottomViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView;
                // Each tile is one action-bar height tall and that height divided by the ratio
                // wide: with 168 pixels, (int)(168 / 1.3888888) = 120.
                image.setLayoutParams(new ViewGroup.LayoutParams((int) (getActionBarHeight() / aspectRatio), getActionBarHeight()));
                image.setPadding(5, 5, 5, 5);
            }
        }

        BottomBackgroundAdapter(int[] images) {
            this.aspectRatio = 1.3888888f;
            this.images = images;
        }

        public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BottomViewHolder(new ImageView(activityContext()));
        }

        /**
         * Images are resized to 10 pixels less than the tile in height: with a 168-pixel action
         * bar, 158 high and (int)(158 / 1.3888888) = 113 wide.
         */
        public void onBindViewHolder(BottomViewHolder holder, int position) {
            Picasso.with(activityContext()).load(images[position]).resize((int) ((getActionBarHeight() - 10) / aspectRatio), getActionBarHeight() - 10).into(holder.image);
            holder.image.setOnClickListener(view -> onBottomItemClick(holder, view));
        }

        /**
         * Position 0 opens the online panel, 1 removes the background, and any other position
         * decodes that drawable at full resource size on the main thread and uses it as the
         * background.
         */
        private void onBottomItemClick(BottomViewHolder holder, View view) {
            if (holder.getAdapterPosition() == 0) {
                showBackgroundAdOrLoad();
            } else if (holder.getAdapterPosition() == 1) {
                backgroundImage.setBackground(null);
            } else {
                backgroundImage.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), images[holder.getAdapterPosition()])));
            }
        }

        /**
         * Shows the background interstitial if one is loaded and leaves the panel to its
         * onAdClosed; otherwise it opens the panel when online and categories exist, or shows a
         * toast when offline.
         */
        private void showBackgroundAdOrLoad() {
            if (backgroundInterstitialAd.isLoaded()) {
                backgroundInterstitialAd.show();
                return;
            }
            if (isNetworkAvailable()) {
                if (backgroundCategories != null && backgroundCategories.size() > 0) {
                    showBackgroundCategories();
                }
            } else {
                showToast("please enable internet for more backgrounds");
            }
        }

        public int getItemCount() {
            return this.images.length;
        }
    }

    /**
     * Row of tools for one group; tapping a tool opens that tool's item grid and highlights it.
     * selectedIndex -1 means none is highlighted.
     */
    private class ToolCategoryAdapter extends RecyclerView.Adapter<ToolCategoryAdapter.ToolCategoryViewHolder> {
        private int selectedIndex;
        private final int[] iconIds;
        private final String[] labels;
        private final int category;

        class ToolCategoryViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout container;
            private final ImageView icon;
            private final TextView label;

            ToolCategoryViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll);
                icon = itemView.findViewById(R.id.image);
                label = itemView.findViewById(R.id.text);
                // The row is divided evenly by the tool count, so all tools fit without scrolling:
                // 1080 pixels gives 216 per tool for 5 tools and (int)(1080 / 7) = 154 for 7.
                container.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / iconIds.length, ViewGroup.LayoutParams.MATCH_PARENT));
                label.setTextSize(10.0f);
            }
        }

        private ToolCategoryAdapter(int[] iconIds, String[] labels, int category) {
            this.selectedIndex = -1;
            this.iconIds = iconIds;
            this.labels = labels;
            this.category = category;
        }

        public ToolCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ToolCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_category, parent, false));
        }

        public void onBindViewHolder(ToolCategoryViewHolder holder, int position) {
            Picasso.with(activityContext()).load(iconIds[position]).into(holder.icon);
            holder.label.setText(labels[position]);
            holder.container.setOnClickListener(view -> onToolClick(holder, view));
            // A length of 5 identifies group 0; its icons are tinted with MULTIPLY, grey when
            // unselected, while group 1 icons use the single-colour setColorFilter, whose default
            // mode is SRC_ATOP.
            if (iconIds.length == 5) {
                holder.icon.setColorFilter(selectedIndex == position ? selectedColor : ContextCompat.getColor(activityContext(), R.color.ef_grey), PorterDuff.Mode.MULTIPLY);
            } else {
                holder.icon.setColorFilter(selectedIndex == position ? selectedColor : normalColor);
            }
            holder.label.setTextColor(selectedIndex == position ? selectedColor : normalColor);
        }

        /**
         * Hides the paint column, both opacity bars and the back button so only the item grid is
         * shown; its hide button later restores the back button. The isSticker argument is true
         * only for the 5-tool group.
         */
        private void onToolClick(ToolCategoryViewHolder holder, View view) {
            paintRecycler.setVisibility(View.GONE);
            imageControls.setVisibility(View.GONE);
            stickerControls.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            showSubCategory(category, holder.getAdapterPosition(), iconIds.length == 5);
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return iconIds.length;
        }
    }

    /**
     * Grid of item images for one tool; isSticker chooses both the thumbnail sizing and how a
     * tapped item becomes a sticker.
     */
    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
        private final int[] resourceIds;
        private final boolean isSticker;

        class SubCategoryViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            SubCategoryViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView;
                // Replaces the 100-pixel height set in onCreateViewHolder with 120 dp.
                image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpToPx(120)));
            }
        }

        private SubCategoryAdapter(int[] resourceIds, boolean isSticker) {
            this.resourceIds = resourceIds;
            this.isSticker = isSticker;
        }

        public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(activityContext());
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new SubCategoryViewHolder(image);
        }

        /**
         * In sticker mode thumbnails are resized to 204 × 283 before display; otherwise Picasso
         * loads the drawable at its own size.
         */
        public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
            (isSticker ? Picasso.with(activityContext()).load(resourceIds[position]).resize(204, 283) : Picasso.with(activityContext()).load(resourceIds[position])).into(holder.image);
            holder.image.setOnClickListener(view -> onSubItemClick(holder, view));
        }

        /**
         * Both branches end in addSticker: sticker mode decodes the drawable at once on the main
         * thread, while the other mode loads it through Picasso into stickerTarget and adds it
         * when the bitmap arrives. A failed load adds nothing.
         */
        private void onSubItemClick(SubCategoryViewHolder holder, View view) {
            subCategoryPanel.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            if (isSticker) {
                addSticker(BitmapFactory.decodeResource(getResources(), resourceIds[holder.getAdapterPosition()]));
            } else {
                Picasso.with(activityContext()).load(resourceIds[holder.getAdapterPosition()]).into(stickerTarget = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        addSticker(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable drawable) {

                    }
                });
            }
        }

        public int getItemCount() {
            return resourceIds.length;
        }
    }

    /**
     * Vertical column of paint swatches, shown while a sticker is selected; tapping one paints or
     * clears the selected sticker.
     */
    public class PaintAdapter extends RecyclerView.Adapter<PaintAdapter.PaintViewHolder> {
        int selectedIndex = -1;

        class PaintViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView paintCircle;

            PaintViewHolder(View itemView) {
                super(itemView);
                paintCircle = itemView.findViewById(R.id.civ_paint);
            }
        }

        public PaintViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PaintViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent, false));
        }

        /**
         * Each swatch shows its drawable or colour resource; the selected swatch then has Picasso
         * load the tick image into the same view, replacing that content.
         */
        public void onBindViewHolder(PaintViewHolder holder, int position) {
            holder.paintCircle.setImageResource(paintColors[position]);
            holder.paintCircle.setOnClickListener(view -> onPaintClick(holder, view));
            if (selectedIndex == position) {
                Picasso.with(activityContext()).load(R.drawable.icon_effect_tick_transperent).into(holder.paintCircle);
            }
        }

        /**
         * Position 0 clears the sticker's paint; any other position resolves its colour resource
         * to a colour value. The selection and tick move even when no sticker is selected.
         */
        private void onPaintClick(PaintViewHolder holder, View view) {
            if (selectedSticker != null) {
                if (holder.getAdapterPosition() == 0) {
                    selectedSticker.clearPaintColor();
                } else {
                    selectedSticker.setPaintColor(ContextCompat.getColor(activityContext(), paintColors[holder.getAdapterPosition()]));
                }
            }
            selectedIndex = holder.getAdapterPosition();
            notifyDataSetChanged();
        }

        public int getItemCount() {
            return paintColors.length;
        }
    }
}
