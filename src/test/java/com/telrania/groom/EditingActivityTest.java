/*
 * Drives the editing screen through Robolectric, starting it the way the erase screen does by
 * placing the main image in EraseCropActivity.resultBitmap before the activity is built. Most
 * tests use a 100 x 100 green picture, add suit or style stickers through the tab, tool and item
 * lists, and send touches to the picture frame fl_save, then check what the stickers and main
 * image draw. Flows to other screens are followed by taking the started intent, building or
 * answering that screen and feeding its result back with receiveResult. Tests that need online
 * lists call Backend.start and wait on Backend.await, whose result is asserted true.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.groom.activities.BackgroundsActivity;
import com.telrania.groom.activities.BeautyActivity;
import com.telrania.groom.activities.EditingActivity;
import com.telrania.groom.activities.FreeCropActivity;
import com.telrania.groom.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The editing screen, opened as the erase screen opens it (main image in EraseCropActivity.resultBitmap).
 * Online, every tab goes through the edit interstitial.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingActivityTest {

    /**
     * Opaque pure green, the colour of the test picture; the other screens' results are compared
     * against it.
     */
    private static final int GREEN = 0xFF00FF00;

    private EditingActivity activity;

    /**
     * The main image goes through the static field before the activity is built; passing null
     * opens the screen with no image.
     */
    private void open(Bitmap main) {
        EraseCropActivity.resultBitmap = main;
        activity = Robolectric.buildActivity(EditingActivity.class).setup().get();
    }

    /**
     * A fresh 100 x 100 picture filled with GREEN, so no test shares pixels with another.
     */
    private static Bitmap green() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GREEN);
        return bitmap;
    }

    /**
     * Generic so callers can assign the result to any view type without a cast.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The list's item at a position, once the list has laid it out. */
    private View item(int listId, int position) throws Exception {
        // getChildAt counts laid-out children, so the child index matches the adapter position
        // only while the list still sits at its start.
        RecyclerView list = view(listId);
        assertTrue("item " + position, Backend.await(() -> list.getChildCount() > position));
        return list.getChildAt(position);
    }

    private ViewGroup stickers() {
        return view(R.id.fl_stickers);
    }

    /** Opens the suits tab, its first tool, and adds its n-th item as a sticker. */
    private StickerView addSuit(int n) throws Exception {
        // The newest sticker is the last child of fl_stickers; the wait for a non-zero width makes
        // sure it has been laid out before callers read positions from it.
        view(R.id.ll_suits).performClick();
        item(R.id.rv_category, 0).performClick();
        item(R.id.rv_sub_category, n).performClick();
        StickerView sticker = (StickerView) stickers().getChildAt(stickers().getChildCount() - 1);
        assertTrue(Backend.await(() -> sticker.getWidth() > 0));
        return sticker;
    }

    /** A touch on the picture: stickers, then the main image. */
    private void touch(int action, float x, float y) {
        // Events carry time 0 and go through the frame that holds both stickers and the main
        // image, so the screen decides what was hit.
        view(R.id.fl_save).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Renders the view into a bitmap of its own size and reads one pixel, so x and y are in the
     * view's coordinates, not the screen's.
     */
    private static int pixel(View view, float x, float y) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        return picture.getPixel((int) x, (int) y);
    }

    @Test
    public void suitStickerMovesAndFollowsOpacityAndPaint() throws Exception {
        open(green());
        StickerView sticker = addSuit(0);
        assertEquals(View.VISIBLE, view(R.id.rl_sticker_hide).getVisibility());
        Bitmap art = sticker.getImageBitmap();
        float cx = stickers().getWidth() / 2f, cy = stickers().getHeight() / 2f;
        int plain = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
        // The alpha byte, got by shifting right 24 bits, shows a new sticker is drawn at opacity
        // 240 rather than fully opaque.
        assertEquals(240, pixel(sticker, cx, cy) >>> 24);

        // one finger moves it 40 px right
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 40, cy);
        ((SeekBar) view(R.id.sb_sticker_opacity)).setProgress(255);
        // At opacity 255 the pixel 40 px right of centre matches the art's own centre pixel,
        // proving the sticker moved with the finger.
        assertEquals(plain, pixel(sticker, cx + 40, cy));
        // A point 20 px inside the sticker's old left edge now lies 20 px left of its new edge, so
        // nothing is drawn there and the pixel is fully transparent.
        assertEquals(0, pixel(sticker, cx - art.getWidth() / 2f + 20, cy));

        // paint 1 tints it, paint 0 clears the tint
        item(R.id.rv_paint, 1).findViewById(R.id.civ_paint).performClick();
        assertNotEquals(plain, pixel(sticker, cx + 40, cy));
        item(R.id.rv_paint, 0).findViewById(R.id.civ_paint).performClick();
        assertEquals(plain, pixel(sticker, cx + 40, cy));

        // a second sticker starts at 240 and leaves the first one's opacity
        addSuit(1);
        // The first sticker keeps the 255 set earlier, so adding a sticker does not reset the
        // others' opacity.
        assertEquals(255, sticker.getOpacity());
    }

    @Test
    public void deletingStickerSelectsTheLastOneLeft() throws Exception {
        open(green());
        StickerView first = addSuit(0);
        StickerView second = addSuit(1);
        float cx = stickers().getWidth() / 2f, cy = stickers().getHeight() / 2f;
        // left and top are the corner of a sticker centred in the frame, computed from its bitmap
        // size; both stickers start there.
        float left = cx - first.getImageBitmap().getWidth() / 2f, top = cy - first.getImageBitmap().getHeight() / 2f;
        // the second is moved 60 px right, then the first is touched where only it lies, and faded
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        touch(MotionEvent.ACTION_MOVE, cx + 60, cy);
        touch(MotionEvent.ACTION_DOWN, left + 10, cy);
        SeekBar opacity = view(R.id.sb_sticker_opacity);
        opacity.setProgress(100);

        // its delete control removes it; the second becomes the selection, its delete control live
        touch(MotionEvent.ACTION_DOWN, left, top);
        assertEquals(1, stickers().getChildCount());
        assertSame(second, stickers().getChildAt(0));
        // The opacity bar now shows the remaining sticker's 240, not the 100 given to the deleted
        // one.
        assertEquals(240, opacity.getProgress());
        // The second sticker was moved 60 px right, so its delete corner sits at left + 60.
        touch(MotionEvent.ACTION_DOWN, left + 60, top);
        assertEquals(0, stickers().getChildCount());
        assertEquals(View.GONE, view(R.id.rl_sticker_hide).getVisibility());
        assertEquals(View.GONE, view(R.id.rv_paint).getVisibility());
        // With no sticker left, the erase tool only toasts and starts nothing.
        view(R.id.image_erase).performClick();
        assertEquals("Please add stickers", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylesTabSwitchesTheToolRowAndAddsThroughPicasso() throws Exception {
        open(green());
        RecyclerView tools = view(R.id.rv_category);
        // The suits tool row has five entries; switching to styles swaps it for seven, hides the
        // sub-category strip and recolours the two tab labels.
        view(R.id.ll_suits).performClick();
        item(R.id.rv_category, 0).performClick();
        assertEquals(5, tools.getAdapter().getItemCount());
        view(R.id.ll_styles).performClick();
        assertEquals(View.GONE, view(R.id.fl_rv_sub_category_hide).getVisibility());
        assertEquals(7, tools.getAdapter().getItemCount());
        assertEquals(activity.getColor(R.color.colorPrimary), ((TextView) view(R.id.text_styles)).getCurrentTextColor());
        assertEquals(activity.getColor(R.color.black), ((TextView) view(R.id.text_suits)).getCurrentTextColor());

        // The style sticker arrives later, so the child count is awaited rather than read at once.
        item(R.id.rv_category, 1).performClick();
        item(R.id.rv_sub_category, 0).performClick();
        assertTrue(Backend.await(() -> stickers().getChildCount() == 1));
    }

    @Test
    public void eraseScreenReplacesTheSelectedSticker() throws Exception {
        open(green());
        StickerView sticker = addSuit(0);
        view(R.id.image_erase).performClick();
        // Erase starts with request code 2; the real erase screen is built from that intent,
        // finished with done, and its result code and intent are handed back to the editing
        // screen.
        IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, erase.requestCode);
        EraseCropActivity eraser = Robolectric.buildActivity(EraseCropActivity.class, erase.intent).setup().get();
        eraser.findViewById(R.id.image_done).performClick();
        shadowOf(activity).receiveResult(erase.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        assertNotNull(EraseCropActivity.resultBitmap);
        // The selected sticker now shows the very bitmap the erase screen left in resultBitmap.
        assertSame(EraseCropActivity.resultBitmap, sticker.getImageBitmap());
    }

    @Test
    public void touchingTheMainImageShowsItsOpacityBar() throws Exception {
        open(green());
        // With no stickers a touch at (5, 5) reaches the main image and shows its opacity bar,
        // whose progress becomes the ImageView's alpha.
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(View.VISIBLE, view(R.id.rl_image_hide).getVisibility());
        ((SeekBar) view(R.id.sb_image_opacity)).setProgress(100);
        assertEquals(100, ((ImageView) view(R.id.image_main)).getImageAlpha());
    }

    @Test
    public void beautyResultReplacesTheMainImage() throws Exception {
        // Without a main image the beauty tab only toasts, and no activity is started.
        open(null);
        view(R.id.ll_beauty).performClick();
        assertEquals("Please select image fro gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        open(green());
        view(R.id.ll_beauty).performClick();
        IntentForResult beauty = shadowOf(activity).getNextStartedActivityForResult();
        // Beauty starts with request code 3; on the beauty screen the smooth tool with colour 1 is
        // dragged 100 px across the centre before done.
        assertEquals(3, beauty.requestCode);
        BeautyActivity screen = Robolectric.buildActivity(BeautyActivity.class, beauty.intent).setup().get();
        screen.findViewById(R.id.text_smooth).performClick();
        ((ViewGroup) screen.findViewById(R.id.ll_beauty_colors)).getChildAt(1).performClick();
        View canvas = screen.findViewById(R.id.beauty_view);
        float cx = canvas.getWidth() / 2f, cy = canvas.getHeight() / 2f;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx - 50, cy, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, cx + 50, cy, 0));
        screen.findViewById(R.id.text_done).performClick();
        assertEquals(EditingActivity.RESULT_OK, shadowOf(screen).getResultCode());
        Bitmap result = BeautyActivity.bitmap;
        // The stroke changes the centre pixel while a pixel two rows from the top stays green, so
        // the edit is local to the stroke.
        assertNotEquals(GREEN, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
        assertEquals(GREEN, result.getPixel(result.getWidth() / 2, 2));

        // The result carries no intent; the editing screen takes the picture from
        // BeautyActivity.bitmap and shows that same object.
        shadowOf(activity).receiveResult(beauty.intent, EditingActivity.RESULT_OK, null);
        assertSame(result, ((BitmapDrawable) ((ImageView) view(R.id.image_main)).getDrawable()).getBitmap());
    }

    @Test
    public void galleryPhotoGoesThroughPermissionCropAndErase() throws Exception {
        open(green());
        view(R.id.ll_gallery).performClick();
        // Dialog item 1 asks for storage permission with request code 5; earlier started
        // activities are cleared so the next one read is the picker started after the grant.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();
        // A result of 0 is PERMISSION_GRANTED, which lets the screen go on to the content picker.
        activity.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File photo = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked photo is a real PNG file in the cache dir, so the screen can read its URI; it
        // then starts the free crop screen with request code 1.
        shadowOf(activity).receiveResult(picker.intent, EditingActivity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FreeCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.requestCode);

        // The crop result starts erase with request code 2, and the erase result with
        // isStickerMode false puts resultBitmap on the main image instead of a sticker.
        shadowOf(activity).receiveResult(crop.intent, EditingActivity.RESULT_OK, null);
        IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, erase.requestCode);
        Bitmap erased = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        EraseCropActivity.resultBitmap = erased;
        shadowOf(activity).receiveResult(erase.intent, EditingActivity.RESULT_OK, new Intent().putExtra("isStickerMode", false));
        assertSame(erased, ((BitmapDrawable) ((ImageView) view(R.id.image_main)).getDrawable()).getBitmap());
    }

    @Test
    public void backgroundListAndOnlineBackgroundsThenBackAndExit() throws Exception {
        Backend.start();
        open(green());
        View panel = view(R.id.ll_bg);
        // The online backgrounds panel starts hidden; in the bottom list item 2 sets a background
        // and item 1 clears it.
        assertEquals(View.GONE, panel.getVisibility());
        view(R.id.ll_background).performClick();
        ImageView background = view(R.id.image_background);
        item(R.id.rv_bottom, 2).performClick();
        assertNotNull(background.getBackground());
        item(R.id.rv_bottom, 1).performClick();
        assertNull(background.getBackground());

        // item 0 opens the online categories once the start-up request has brought them
        View more = item(R.id.rv_bottom, 0);
        // The click is inside the condition, so item 0 is tapped again on each evaluation until
        // the start-up request has brought the categories and the panel shows.
        assertTrue(Backend.await(() -> {
            if (panel.getVisibility() != View.VISIBLE) more.performClick();
            return panel.getVisibility() == View.VISIBLE;
        }));
        RecyclerView grid = view(R.id.rv_new_bg_sub_category);
        // The first category shows three backgrounds; category 1 holds two, and tapping one hides
        // the panel and sets the background once it loads.
        assertTrue(Backend.await(() -> grid.getChildCount() == 3));
        item(R.id.rv_new_bg_category, 1).performClick();
        assertTrue(Backend.await(() -> grid.getAdapter().getItemCount() == 2));
        item(R.id.rv_new_bg_sub_category, 0).findViewById(R.id.image).performClick();
        System.gc(); // Picasso holds its targets weakly
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(Backend.await(() -> background.getBackground() != null));

        more.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening the panel again raises a progress dialog that closes once the categories arrive.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Backend.await(() -> !progress.isShowing()));
        // the backend has no row for Studio (1303): its progress dialog closes all the same
        item(R.id.rv_new_bg_category, 2).performClick();
        assertTrue(progress.isShowing());
        assertTrue(Backend.await(() -> !progress.isShowing()));
        // The first back closes the panel; the second asks before leaving, and the positive button
        // finishes the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Backend.await(activity::isFinishing));
    }

    @Test
    public void saveHandsTheComposedPictureToBackgrounds() throws Exception {
        open(green());
        StickerView sticker = addSuit(0);
        View picture = view(R.id.fl_save);
        // Done starts the backgrounds screen with the composed frame in
        // BackgroundsActivity.savedBitmap, as wide as fl_save, and finishes this screen.
        view(R.id.image_done).performClick();
        assertEquals(BackgroundsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Bitmap saved = BackgroundsActivity.savedBitmap;
        assertEquals(picture.getWidth(), saved.getWidth());
        // the main image's top edge, and the sticker's corner, drawn without its delete control
        assertEquals(GREEN, saved.getPixel(picture.getWidth() / 2, Math.max(0, (picture.getHeight() - picture.getWidth()) / 2) + 5));
        // The sticker is centred in the frame; its bitmap's corner plus one pixel is sampled.
        float left = (picture.getWidth() - sticker.getImageBitmap().getWidth()) / 2f, top = (picture.getHeight() - sticker.getImageBitmap().getHeight()) / 2f;
        assertEquals(GREEN, saved.getPixel((int) left + 1, (int) top + 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineTabsActAtOnceAndOnlineBackgroundsAskForInternet() throws Exception {
        // A null active network makes the screen treat the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(green());
        view(R.id.ll_suits).performClick();
        // Offline, the suits tab shows its tools at once; backgrounds hides them, and online item
        // 0 only toasts while its panel stays hidden.
        assertEquals(View.VISIBLE, view(R.id.rv_category).getVisibility());
        view(R.id.ll_background).performClick();
        assertEquals(View.GONE, view(R.id.rv_category).getVisibility());
        item(R.id.rv_bottom, 0).performClick();
        assertEquals("please enable internet for more backgrounds", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.ll_bg).getVisibility());
    }
}
