package com.FenleVan.VideoMakerSlideshow.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.FenleVan.VideoMakerSlideshow.render.BitmapCache;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A sticker placed over the slideshow: its bitmap (also written as PNG to path, which the renderer
 * decodes), its view-space matrix, time range in seconds and animation.
 */
public class Decor implements Cloneable
{
    private Bitmap bitmap;
    private String path;
    /**
     * Never null, and clone gives each copy its own matrix.
     */
    private Matrix matrix = new Matrix();
    /**
     * Set by callers; nothing here derives width or height from the bitmap.
     */
    private float width;
    private float height;
    private float startTime;
    private float endTime;
    private int animationIndex;
    private BitmapCache.AnimationType animationType = BitmapCache.AnimationType.NONE;
    private boolean selected;

    /**
     * path is assigned before setBitmap. setBitmap writes the PNG to path and would skip the file
     * while path is still null.
     */
    public Decor(Bitmap bitmap, String path)
    {
        this.path = path;
        setBitmap(bitmap);
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    /** Keeps the bitmap and rewrites the PNG at path, so the renderer sees the change. */
    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        // A null bitmap clears the field but leaves the old PNG on disk. A null path keeps the
        // bitmap with no file.
        if (bitmap == null || path == null) return;
        try (FileOutputStream out = new FileOutputStream(path))
        {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (IOException e)
        {
            // A failed write is only printed. The field already holds the new bitmap, so it and
            // the file can differ.
            e.printStackTrace();
        }
    }

    public String getPath()
    {
        return path;
    }

    /** The live view-space matrix, for the draw view to move, scale and rotate. */
    public Matrix getDrawMatrix()
    {
        return matrix;
    }

    /** A new matrix: the view-space matrix scaled to a canvas of another size. */
    public Matrix getMatrix(float scaleX, float scaleY)
    {
        // A copy, so scaling never touches the live matrix. postScale scales about the origin, so
        // translations scale too: with scaleX 2, a move of 100 becomes 200.
        Matrix result = new Matrix(matrix);
        result.postScale(scaleX, scaleY);
        return result;
    }

    public float getWidth()
    {
        return width;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public float getStartTime()
    {
        return startTime;
    }

    public void setStartTime(float startTime)
    {
        this.startTime = startTime;
    }

    public float getEndTime()
    {
        return endTime;
    }

    public void setEndTime(float endTime)
    {
        this.endTime = endTime;
    }

    /**
     * Whole seconds only; the float setters take fractions.
     */
    public void setTimeRange(int start, int end)
    {
        startTime = start;
        endTime = end;
    }

    public int getAnimationIndex()
    {
        return animationIndex;
    }

    public void setAnimationIndex(int animationIndex)
    {
        this.animationIndex = animationIndex;
    }

    public BitmapCache.AnimationType getAnimationType()
    {
        return animationType;
    }

    public void setAnimationType(BitmapCache.AnimationType animationType)
    {
        this.animationType = animationType;
    }

    /** The animation the renderer draws with; the same value as getAnimationType. */
    public BitmapCache.AnimationType getDrawMode()
    {
        return animationType;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    @Override
    public Object clone()
    {
        try
        {
            // Shallow copy: bitmap and path are shared, so setBitmap on either object rewrites the
            // same file. Only the matrix is copied below.
            Decor copy = (Decor) super.clone();
            copy.matrix = new Matrix(matrix);
            return copy;
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot happen, as Decor implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
