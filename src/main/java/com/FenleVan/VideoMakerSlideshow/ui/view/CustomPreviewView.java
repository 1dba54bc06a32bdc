/*
 * Canvas surface that shows one slideshow frame by handing its Canvas and the current frame index
 * to a SlideshowRenderer. setVideoMaker must supply the renderer before the first draw, because
 * onDraw calls it directly. setFrame stores the index and triggers a redraw, and onMeasure
 * publishes the measured size through static fields on SlideshowRenderer.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;

public class CustomPreviewView extends View {


    public interface OnTouchInDecorListener {

    }

    private SlideshowRenderer renderer;

    /**
     * Frame index passed to the renderer on each draw; it defaults to 0 until setFrame is called.
     */
    private int frame;

    public void setChangerSticker(boolean changerSticker) {
        this.changerSticker = changerSticker;
    }

    private boolean changerSticker;

    private OnTouchInDecorListener decorListener;

    public void setOnTouchInDecorListener(OnTouchInDecorListener listener) {
        this.decorListener = listener;
    }

    public CustomPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // A plain View can skip onDraw when it has no background, so this flag makes sure onDraw
        // runs.
        setWillNotDraw(false);
    }

    public void setVideoMaker(SlideshowRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the measured height follows the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        // Every renderer reads these static sizes, so the last view measured sets the canvas size
        // for all of them.
        SlideshowRenderer.canvasWidth = getMeasuredWidth();
        SlideshowRenderer.canvasHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        renderer.drawFrame(canvas, frame);
    }

    /**
     * Each call redraws through invalidate, and the redraw renders whatever frame was set most
     * recently.
     */
    public void setFrame(int frame) {
        this.frame = frame;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }
}
