/*
 * Drives the backgrounds screen through Robolectric, starting from a grey 160 x 120 picture placed
 * in BackgroundsActivity.savedBitmap before each activity is built. Taps go through the small
 * helpers below, which scroll a list so its row exists, click a child view and then run the main
 * looper so posted work lands before the next assertion. Sticker and overlay packs are served by
 * Backend, so tests that need them call Backend.start first and wait on Backend.await, which
 * receives a condition and whose result is asserted true. Static fields (savedBitmap,
 * selectedStickerIndex, SaveBitmapService.bitmap) carry state between the screen and the checks.
 */
package com.telrania.groom;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.telrania.groom.activities.BackgroundsActivity;
import com.telrania.groom.activities.KtFinalActivity;
import com.telrania.groom.services.SaveBitmapService;
import com.telrania.groom.view.StickerImageViewOne;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The backgrounds screen as the editing screen opens it: BackgroundsActivity.savedBitmap (a grey
 * 160 x 120 picture), then the activity; packs come from the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsActivityTest {

    /**
     * Opaque mid grey, the colour of every pixel of the starting picture; the pass-through effect
     * and a plain save must give it back unchanged.
     */
    private static final int GREY = 0xFF808080;
    private BackgroundsActivity activity;
    private RecyclerView categories;

    @Before
    public void open() {
        // Storage permissions are granted before the activity starts, so the screen can write
        // downloaded packs under external storage without raising a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The static picture is set before buildActivity, because the activity reads it when it is
        // built rather than taking it from an intent.
        BackgroundsActivity.savedBitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        BackgroundsActivity.savedBitmap.eraseColor(GREY);
        activity = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
        categories = activity.findViewById(R.id.rv_main_category);
    }

    /**
     * Runs every main-looper task due within the next 100 ms, enough for layout passes and posted
     * clicks to finish after a tap.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * findViewHolderForAdapterPosition only finds rows that are bound, so the list is scrolled to
     * the position and idled first; the second idle lets whatever the click posts run before the
     * caller checks the result.
     */
    private static void click(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle();
    }

    /**
     * The dialog must be the support-library AlertDialog, or the cast fails; the idle afterwards
     * lets the button's handler finish.
     */
    private static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    /**
     * Builds a single-pointer event at the current uptime with no meta state and delivers it
     * straight to the view, bypassing the window.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The stickers-or-overlays dialog's list. */
    private static RecyclerView packList() {
        // Scans every dialog shown so far and returns the first holding rv_overlays, so an older
        // dialog with that list wins over a newer one; null means none is up yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.findViewById(R.id.rv_overlays) != null)
                return dialog.findViewById(R.id.rv_overlays);
        return null;
    }

    /** Opens a category of the bar (1 overlays, 2 stickers) once its list has come, and taps its first entry. */
    private RecyclerView openFirstPack(int category) throws InterruptedException {
        // The tap sits inside the condition, so each time Backend.await evaluates it the category
        // is tapped again, until a dialog shows a list of exactly two packs.
        assertTrue(Backend.await(() -> {
            click(categories, category, R.id.ll);
            return packList() != null && packList().getAdapter().getItemCount() == 2;
        }));
        // The pack list is remembered so the wait below can tell that tapping entry 0 has replaced
        // the adapter with that pack's contents.
        RecyclerView.Adapter<?> categoryList = packList().getAdapter();
        click(packList(), 0, R.id.ll);
        assertTrue(Backend.await(() -> packList().getAdapter() != categoryList));
        return packList();
    }

    /** Yes on the unlock dialog: the pack downloads, then its stored images are listed. */
    private static void unlock(RecyclerView list) throws InterruptedException {
        // Tapping the first image of a locked pack raises the unlock dialog; after Yes, success is
        // a new adapter whose list shows two children, the two downloaded images.
        RecyclerView.Adapter<?> pack = list.getAdapter();
        click(list, 0, R.id.image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(() -> list.getAdapter() != pack && list.getChildCount() == 2));
    }

    /**
     * Resolves a path against the external storage root, where the screen keeps downloaded packs.
     */
    private static File stored(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Reads the centre pixel of the bitmap the main ImageView shows; for the 160 x 120 picture
     * that is pixel (80, 60), so a filter's colour is checked on a single sample.
     */
    private int pictureColor() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_bg_main_image)).getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void effectPositionNAppliesFilterNMinusOneOnDone() {
        // Each step reopens the effects category, taps an effect position and presses done, then
        // expects the listed centre colour; the 25-entry strip is checked each time.
        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        // 0: the pass-through filter; 24: the last curve (assets/curves/zeebra.acv: red and green up, blue down)
        int[][] steps = {{0, GREY}, {24, 0xFFB0B050}};
        for (int[] step : steps) {
            click(categories, 0, R.id.ll);
            assertEquals(25, effects.getAdapter().getItemCount());
            click(effects, step[0], R.id.civ_effects);
            activity.findViewById(R.id.image_effects_done).performClick();
            assertEquals(Integer.toHexString(step[1]), step[1], pictureColor());
        }
        // After done the category bar is visible again, showing the effects panel has given way.
        assertEquals(View.VISIBLE, categories.getVisibility());
    }

    @Test
    public void stickersPackDownloadsAndPlacesAMovableSticker() throws Exception {
        // Backend.start is needed before opening a pack, or the category list never reaches its
        // two entries.
        Backend.start();
        RecyclerView list = openFirstPack(2);
        unlock(list);
        // Both images of the hearts pack are written to disk by the unlock step, before any is
        // placed.
        assertTrue(stored(".PixelStickers/hearts/heart_1.png").exists());
        assertTrue(stored(".PixelStickers/hearts/heart_2.png").exists());

        click(list, 0, R.id.image);
        ViewGroup placed = activity.findViewById(R.id.flSticker);
        assertEquals(1, placed.getChildCount());
        StickerImageViewOne sticker = (StickerImageViewOne) placed.getChildAt(0);
        // The placed sticker's pixel (50, 50) must be one of the two colours the test accepts,
        // since either image may be the one at position 0.
        int color = sticker.getImageBitmap().getPixel(50, 50);
        assertTrue(Integer.toHexString(color), color == 0xFFE53935 || color == 0xFFF48FB1);

        // Dragging from (60, 60) to (110, 90) shifts the sticker's x by exactly the 50 px
        // horizontal difference; the vertical 30 px is not checked.
        float x = sticker.getX();
        touch(sticker, MotionEvent.ACTION_DOWN, 60, 60);
        touch(sticker, MotionEvent.ACTION_MOVE, 110, 90);
        assertEquals(x + 50, sticker.getX(), 0.1f);
        int width = sticker.getLayoutParams().width;
        // Child 2 is the resize handle: a drag of 30 px right and 20 px down must grow the layout
        // width by exactly 30.
        View resize = sticker.getChildAt(2);
        touch(resize, MotionEvent.ACTION_DOWN, 0, 0);
        touch(resize, MotionEvent.ACTION_MOVE, 30, 20);
        assertEquals(width + 30, sticker.getLayoutParams().width);

        // Child 1 is the delete control; clicking it removes the sticker from flSticker, leaving
        // zero children.
        sticker.getChildAt(1).performClick();
        assertEquals(0, placed.getChildCount());
    }

    @Test
    public void overlaysPackDownloadsToItsFolderAndLaterLoadsFromStorage() throws Exception {
        Backend.start();
        unlock(openFirstPack(1));
        assertTrue(stored(".PixelOverlays/light/light_1.png").exists());
        // Deleting one of the two downloaded files makes a reload from storage (one image) differ
        // from a second download (two images).
        assertTrue(stored(".PixelOverlays/light/light_2.png").delete());

        // on disk now: listed from storage (one image left), not fetched again (two)
        RecyclerView list = openFirstPack(1);
        // The extra idle lets the reopened pack finish listing its files before the count is read.
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void selectedStickerIndexFollowsPlacingTouchingAndDeleting() throws Exception {
        Backend.start();
        // heart_1.png is written first so the hearts pack is already on disk; tapping its first
        // entry then places a sticker without the unlock dialog this test never answers.
        File pack = stored(".PixelStickers/hearts");
        assertTrue(pack.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(pack, "heart_1.png"))) {
            BackgroundsActivity.savedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Three placements put three stickers in flSticker, and the newest, index 2, is the
        // selection.
        for (int i = 0; i < 3; i++)
            click(openFirstPack(2), 0, R.id.image);
        ViewGroup placed = activity.findViewById(R.id.flSticker);
        assertEquals(3, placed.getChildCount());
        assertEquals(2, BackgroundsActivity.selectedStickerIndex);

        // Each step is {sticker to touch or -1 to delete the selection, expected sticker count};
        // trace: touching sticker 0 selects 0 with 3 left, deleting it leaves 2 and selects the
        // last, index 1, touching sticker 0 selects 0 again.
        int[][] steps = {{0, 3}, {-1, 2}, {0, 2}};   // touch sticker 0; delete the selected one; touch sticker 0
        for (int[] step : steps) {
            if (step[0] >= 0)
                touch(placed.getChildAt(step[0]), MotionEvent.ACTION_DOWN, 60, 60);
            else
                ((ViewGroup) placed.getChildAt(BackgroundsActivity.selectedStickerIndex)).getChildAt(1).performClick();
            // After a delete the expected selection is the last remaining sticker, count minus
            // one.
            int selected = step[0] >= 0 ? step[0] : placed.getChildCount() - 1;
            assertEquals(step[1], placed.getChildCount());
            assertEquals(selected, BackgroundsActivity.selectedStickerIndex);
            // Only the selected sticker shows its delete control (child 1); every other sticker
            // must have it hidden.
            for (int i = 0; i < placed.getChildCount(); i++)
                assertEquals(i == selected, ((ViewGroup) placed.getChildAt(i)).getChildAt(1).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void textStickerTakesColourSizeFontAndEditedText() {
        // Category 3 opens the text tools; tool 1 before any text exists only raises a toast.
        click(categories, 3, R.id.ll);
        RecyclerView tools = activity.findViewById(R.id.rv_text);
        click(tools, 1, R.id.image_rv_text);
        assertEquals("please add text ", ShadowToast.getTextOfLatestToast());

        // Tool 0 adds a text sticker, which StickerView then reports as its current sticker.
        click(tools, 0, R.id.image_rv_text);
        StickerView stickers = activity.findViewById(R.id.sv_main);
        TextSticker text = (TextSticker) stickers.getCurrentSticker();

        click(tools, 5, R.id.image_rv_text);
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The swatch row sits two levels under the dialog's custom view, hence the chained
        // getChildAt(0) casts.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
        swatches.getChildAt(1).performClick();   // the first hue: red
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The sticker view is rendered into its own bitmap and scanned row by row for one exactly
        // red pixel; both loops stop as soon as one is found.
        Bitmap drawn = Bitmap.createBitmap(stickers.getWidth(), stickers.getHeight(), Bitmap.Config.ARGB_8888);
        stickers.draw(new Canvas(drawn));
        boolean red = false;
        for (int y = 0; y < drawn.getHeight() && !red; y++)
            for (int x = 0; x < drawn.getWidth() && !red; x++)
                red = drawn.getPixel(x, y) == Color.RED;
        assertTrue("red text", red);

        // Tool 6 shows a size bar; raising it to 100 must make the sticker taller than before.
        int height = text.getHeight();
        click(tools, 6, R.id.image_rv_text);
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(100);
        assertTrue(text.getHeight() > height);

        activity.findViewById(R.id.button_size_ok).performClick();
        // Tool 4 lists exactly three fonts; the first is picked by position with a null view.
        click(tools, 4, R.id.image_rv_text);
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, fonts.getListView().getAdapter().getCount());
        fonts.getListView().performItemClick(null, 0, 0);

        // Two press-release pairs at the view's centre bring up the text edit dialog, whose
        // positive button then applies the typed text.
        for (int i = 0; i < 2; i++) {
            touch(stickers, MotionEvent.ACTION_DOWN, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
            touch(stickers, MotionEvent.ACTION_UP, stickers.getWidth() / 2f, stickers.getHeight() / 2f);
        }
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dialogEditText)).setText("Groom");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Groom", text.getText());
    }

    @Test
    public void saveHandsTheComposedPictureToTheFinalScreen() {
        // Category 4 saves: the final screen is started, this one finishes, and the saved bitmap
        // has the screen's width and a 3:4 height, the 160 x 120 ratio; a 480 px wide screen gives
        // 360, with grey at its centre.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        click(categories, 4, R.id.ll);
        assertEquals(KtFinalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Bitmap saved = SaveBitmapService.bitmap;
        assertEquals(width, saved.getWidth());
        assertEquals(width * 3 / 4, saved.getHeight());
        assertEquals(GREY, saved.getPixel(width / 2, saved.getHeight() / 2));
    }

    @Test
    public void backAsksBeforeLeaving() {
        // Back alone must not finish the screen; only the positive button of the dialog it raises
        // does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
