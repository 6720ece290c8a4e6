/*
 * Supplies an ImageView as the content of a StickerViewOne sticker and exposes that image's
 * bitmap, opacity and colour filter, plus an owner id string held for callers. The ImageView is
 * created lazily in getMainView, and every other image method reads it, so they work only after
 * getMainView has run.
 */
package com.telrania.groom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.telrania.groom.interfaces.StickerConfig;
import com.telrania.groom.interfaces.StickerPosition;

public class StickerImageViewOne extends StickerViewOne {

    private ImageView imageView;

    private String ownerId;

    public StickerImageViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerImageViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StickerImageViewOne(Context context, StickerConfig config, StickerPosition position) {
        super(context, config, position);
    }

    /**
     * Requires the current drawable to be a BitmapDrawable, which setImageBitmap supplies; a
     * drawable of another type makes the cast throw, and an empty view throws when the bitmap is
     * read.
     */
    public Bitmap getImageBitmap() {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        return bitmapDrawable.getBitmap();
    }

    @Override
    public View getMainView() {
        // Creates the view once and returns the same instance on later calls; FIT_XY stretches the
        // image to the sticker's bounds without keeping its aspect ratio.
        if (imageView == null) {
            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        return imageView;
    }

    /**
     * Image alpha from 0, transparent, to 255, opaque, as set by setOpacity.
     */
    public int getOpacity() {
        return imageView.getImageAlpha();
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setColorFilter(int color, PorterDuff.Mode colorMode) {
        imageView.setColorFilter(color, colorMode);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable imageDrawable) {
        imageView.setImageDrawable(imageDrawable);
    }

    public void setImageResource(int resource) {
        imageView.setImageResource(resource);
    }

    public void setOpacity(int alpha) {
        imageView.setImageAlpha(alpha);
    }

    /**
     * Plain stored value with no effect on drawing.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

}
