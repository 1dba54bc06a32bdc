/*
 * A text overlay built on Decor. The rendered text bitmap, its PNG, matrix, time range and
 * animation live in Decor, and this class adds the text and its editing settings. Several
 * accessors are aliases that read and write the same Decor state, so the two naming schemes never
 * disagree. The setters here only store values; the bitmap and its PNG change only through
 * Decor.setBitmap.
 */
package com.FenleVan.VideoMakerSlideshow.model;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.FenleVan.VideoMakerSlideshow.render.BitmapCache;

/**
 * A text placed over the slideshow: a Decor whose bitmap is the rendered text, with the text's
 * font, style (0..5), alignment (0..2), shadow, colour, size and scale.
 */
public class DecorText extends Decor
{
    private String id;
    private String text;
    /**
     * Decor.clone copies only the matrix deeply, so a clone shares this font object with the
     * original.
     */
    private TextFont textFont;
    private int fontIndex;
    private int textStyle;
    private int align;
    private int shadow;
    private int textColor = Color.WHITE;
    /**
     * There is no setter, so getTextSize returns 72 for every instance.
     */
    private float textSize = 72f;
    private float scale = 1f;

    public DecorText(Bitmap bitmap, String path, String text)
    {
        // The superclass writes the bitmap's PNG to path before the text is stored.
        super(bitmap, path);
        this.text = text;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Lists that name decors show the text itself.
     */
    public String getName()
    {
        return text;
    }

    /**
     * Both time accessors go through Decor, in seconds, and share the range that setTimeRange
     * writes.
     */
    public float getTimeStart()
    {
        return getStartTime();
    }

    public void setTimeStart(float timeStart)
    {
        setStartTime(timeStart);
    }

    public float getTimeEnd()
    {
        return getEndTime();
    }

    public void setTimeEnd(float timeEnd)
    {
        setEndTime(timeEnd);
    }

    public TextFont getTextFont()
    {
        return textFont;
    }

    public void setTextFont(TextFont textFont)
    {
        this.textFont = textFont;
    }

    public int getFontIndex()
    {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex)
    {
        this.fontIndex = fontIndex;
    }

    public int getTextStyle()
    {
        return textStyle;
    }

    public void setTextStyle(int textStyle)
    {
        this.textStyle = textStyle;
    }

    public int getAlign()
    {
        return align;
    }

    public void setAlign(int align)
    {
        this.align = align;
    }

    public int getShadow()
    {
        return shadow;
    }

    public void setShadow(int shadow)
    {
        this.shadow = shadow;
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
    }

    public float getTextSize()
    {
        return textSize;
    }

    public float getScale()
    {
        return scale;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    /**
     * Same value as Decor's animation index.
     */
    public int getAnimationPosition()
    {
        return getAnimationIndex();
    }

    public void setAnimationPosition(int animationPosition)
    {
        setAnimationIndex(animationPosition);
    }

    public void setAnimation(BitmapCache.AnimationType animation)
    {
        setAnimationType(animation);
    }
}
