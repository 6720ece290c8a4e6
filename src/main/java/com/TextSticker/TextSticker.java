package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text drawn inside its drawable, wrapped to the drawable's width less a padding; the drawable
 * grows downwards when the text is taller than it.
 */
public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private Drawable drawable;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;

    public TextSticker(Context context) {
        padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        paint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * 0 (clear) to 255 (opaque), in place of the colour's own alpha.
     */
    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    /**
     * Slants the text: negative leans it right, as italics do.
     */
    public void setTextSkew(float skew) {
        paint.setTextSkewX(skew);
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
    }

    /**
     * A dark shadow with this blur radius, offset down and right by half of it; 0 removes it.
     */
    public void setShadow(int radius) {
        paint.setShadowLayer(radius, radius / 2f, radius / 2f, Color.DKGRAY);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    /**
     * The largest text size, in whole pixels, whose text fits the drawable.
     */
    public void resizeText() {
        int room = drawableHeight() - 2 * padding;
        float size = Math.max(1, room);
        paint.setTextSize(size);
        while (size > 1 && layout().getHeight() > room)
            paint.setTextSize(--size);
    }

    public float getTextHeight() {
        return layout().getHeight();
    }

    @Override
    public int getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return Math.max(drawableHeight(), layout().getHeight() + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas) {
        StaticLayout layout = layout();
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        paint.setColor(textColor);
        paint.setAlpha(textAlpha);
        canvas.save();
        canvas.translate(padding, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    private int drawableHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    @SuppressWarnings("deprecation")
    private StaticLayout layout() {
        return new StaticLayout(text, paint, Math.max(1, getWidth() - 2 * padding), alignment, 1f, 0f, false);
    }
}
