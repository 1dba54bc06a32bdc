/*
 * Draws a horizontal trim bar with two draggable thumbs that mark a start and an end time within a
 * duration. onSizeChanged creates both thumbs and fixes the track ends minX and maxX, and
 * setDuration resets the times to the full range. onTouchEvent moves a thumb and turns pixel
 * movement into time using duration / (maxX - minX). It reports the dragged thumb's time to
 * TimeChangeListener on each move, and both rounded times to OnTrimListener on release. setTimes
 * maps times back to positions. The thumbs stay null until the first size change, so the touch
 * handling, the drawing and the getters need layout first.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import lansatix.util.Logger;

import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class CustomTrimView extends View {

   private OnTrimListener trimListener;
    private Paint linePaint, textPaint;
    private Bitmap startBitmap, endBitmap;
    private TrimThumb startThumb, endThumb;
    private boolean draggingStart, draggingEnd;
    private int textColor, seekbarColor;
    private Rect startTextBounds = new Rect();
    private Rect endTextBounds = new Rect();
    /**
     * Space between the track ends and the view edges, also added on each side of a thumb's touch
     * area.
     */
    private float thumbPadding;
    /**
     * minX and maxX are the thumbs' left edges at layout and bound the time scale, while minEndX
     * and maxStartX are limits set anew at the start of each drag.
     */
    private float minX = 0;
    private float minEndX = 0;
    private float maxStartX = 0;
    private float maxX = 0;
    private TimeChangeListener timeListener;
    public void setOnSetTimeOfStickerListener(TimeChangeListener onSetTimeOfStickerListener) {
        this.timeListener = onSetTimeOfStickerListener;
    }

    public CustomTrimView(Context context) {
        this(context, null);
    }

    public CustomTrimView(Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

    public CustomTrimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView(context);
        }

    public void setOnTrimListener(OnTrimListener trimListener) {
        this.trimListener = trimListener;
    }

    @SuppressLint("ResourceAsColor")
    private void initView(Context context){
       Resources resources = context.getResources();
       float scale = resources.getDisplayMetrics().density;
       // Sizes are in dp scaled by density, so density 2 gives a 6px stroke, 28px text and 20px
       // padding.
       float strokeWidth = (float) (3 * scale);
       float textSize = (float) (14 * scale);

        Logger.log("CustomTrimView", "init: "+  textSize);
        thumbPadding = (float) (10 * scale);

       startBitmap = BitmapFactory.decodeResource(getResources(),
               R.drawable.icon_circledot);
       // The thumb image is enlarged 1.5 times, so 40x40 becomes 60x60, with fractions truncated
       // by the int cast.
       startBitmap = Bitmap.createScaledBitmap(startBitmap,
               (int) (startBitmap.getWidth() * 1.5), (int) (startBitmap.getHeight() * 1.5),
               false);

       endBitmap = BitmapFactory.decodeResource(getResources(),
               R.drawable.icon_circledot);
       endBitmap = Bitmap.createScaledBitmap(endBitmap,
               (int) (endBitmap.getWidth() * 1.5), (int) (endBitmap.getHeight() * 1.5),
               false);

        textColor = ContextCompat.getColor(context, R.color.color_text_common);
       seekbarColor = ContextCompat.getColor(context, R.color.color_seekbar);
       linePaint = new Paint();
       linePaint.setAntiAlias(true);
       linePaint.setColor(textColor);
       linePaint.setDither(true);
       linePaint.setStyle(Paint.Style.STROKE);
       linePaint.setStrokeWidth(strokeWidth);


       textPaint = new Paint();
       textPaint.setTextSize(textSize);
       textPaint.setAntiAlias(true);
       textPaint.setDither(true);
       linePaint.setStyle(Paint.Style.FILL);
       textPaint.setColor(textColor);
    }

    /**
     * Times share the unit of duration; getTimeText reads them as seconds. endTime is also read by
     * onSizeChanged when it builds the end thumb.
     */
    private int duration = 0;
    private int startTime = 0;
    private int endTime = 0;

    /**
     * This resets the range to 0..duration. The thumbs are only moved if they already exist,
     * otherwise onSizeChanged later builds them from these fields.
     */
    public void setDuration(int duration){
        Logger.log("TAGG", "set duration = "+ duration);
        this.duration = duration;
        startTime = 0;
        endTime = duration;

        if (startThumb != null){
            String sTime = TimeFormatter.formatMinutesSeconds(startTime);
            textPaint.getTextBounds(sTime, 0, sTime.length(), startTextBounds);
            startThumb.time = startTime;
            // x is the bitmap's left edge, set half a label width plus padding in from the left so
            // the time label stays inside the view.
            startThumb.x = thumbPadding + startTextBounds.width() / 2;
            startThumb.y = getHeight() / 2 - startBitmap.getHeight() / 2;
            startThumb.thumbType = START_THUMB;
        }
        if(endThumb != null){
            String eTime = TimeFormatter.formatMinutesSeconds(endTime);
            textPaint.getTextBounds(eTime, 0, eTime.length(), endTextBounds);
            endThumb.time = duration;
            // Places the end thumb's right side half a label width plus padding from the right
            // edge: width 1000, bitmap 60, label 80 and padding 20 give 1000 - 60 - 40 - 20 = 880.
            endThumb.x = -endBitmap.getWidth() + getWidth() - endTextBounds.width() / 2 - thumbPadding;
            endThumb.y = getHeight() / 2 - endBitmap.getHeight() / 2;
            endThumb.thumbType = END_THUMB;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrim(canvas, getWidth(), getHeight());

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Both thumbs are rebuilt on every resize, so the start time drops back to 0 and the end
        // thumb takes the current endTime, discarding dragged positions.
        startTime = 0;
        String sTime = TimeFormatter.formatMinutesSeconds(startTime);
        textPaint.getTextBounds(sTime, 0, sTime.length(), startTextBounds);
        startThumb = new TrimThumb(startTime, thumbPadding + startTextBounds.width() / 2,
                h / 2 - startBitmap.getHeight() / 2,startBitmap, START_THUMB);

        String eTime = TimeFormatter.formatMinutesSeconds(endTime);
        textPaint.getTextBounds(eTime, 0, eTime.length(), endTextBounds);
        endThumb = new TrimThumb(endTime, -endBitmap.getWidth() + w - endTextBounds.width() / 2 - thumbPadding,
                h / 2 - endBitmap.getHeight() / 2, endBitmap, END_THUMB);
        // These are the only assignments of minX and maxX, so the pixel-to-time scale changes only
        // on a resize.
        minX = startThumb.x;
        maxX = endThumb.x;

        super.onSizeChanged(w, h, oldw, oldh);

    }

    private void drawTrim(Canvas canvas, float width, float height){
        linePaint.setColor(textColor);
        // The full track runs from minX to the end thumb's farthest right side, and the
        // seekbar-colored span between the thumbs' left edges is drawn over it.
        canvas.drawLine(startTextBounds.width() / 2 + thumbPadding, height / 2, width - endTextBounds.width() / 2 - thumbPadding, height / 2, linePaint);
        linePaint.setColor(seekbarColor);
        canvas.drawLine(startThumb.x, height / 2, endThumb.x, height / 2, linePaint);
        canvas.drawBitmap(endThumb.bitmap, endThumb.x, endThumb.y, null);
        canvas.drawBitmap(startThumb.bitmap, startThumb.x, startThumb.y, null);
        // Labels are anchored at the fixed minX and maxX rather than at the thumbs, so they stay
        // put while the text changes; the baseline sits 5px above the bitmap.
        canvas.drawText(startThumb.getTimeText(), minX - startTextBounds.width() / 4, startThumb.y - 5, textPaint);
        canvas.drawText(endThumb.getTimeText(), maxX - endTextBounds.width() / 4, endThumb.y - 5, textPaint);
    }


    private boolean isTouchingThumb(float x, float y, TrimThumb thumb) {
        // The hit box is the bitmap widened by thumbPadding on each side and by 20px above and
        // below.
        return x < (thumb.x + thumb.bitmap.getWidth() + thumbPadding) && x > (thumb.x - thumbPadding) && y < (thumb.y + thumb.bitmap.getHeight() + 20) && y > (thumb.y - 20);
    }

    private float lastTouchX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                // Both checks run, so overlapping thumbs can both be grabbed; the first move then
                // decides which one follows.
                if (isTouchingThumb(event.getX(), event.getY(), startThumb)) {
                    draggingStart = true;
                    maxStartX = endThumb.x - endThumb.bitmap.getWidth();
                    Logger.log("CustomTrimView", "onTouchEvent: touch" + event.getX() + " : " + event.getY());
                }
                if (isTouchingThumb(event.getX(), event.getY(), endThumb)) {
                    draggingEnd = true;
                    minEndX = startThumb.x + startThumb.bitmap.getWidth();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = event.getX() - lastTouchX;

                // With both thumbs grabbed, moving right drags the end thumb and moving left drags
                // the start thumb. A zero delta keeps both flags set, so both thumbs move by 0.
                if (draggingStart && draggingEnd) {
                    if (deltaX > 0) {
                        draggingEnd = true;
                        draggingStart = false;
                    } else if (deltaX < 0) {
                        draggingStart = true;
                        draggingEnd = false;
                    }
                }
                if (draggingStart) {
                    float oldX = startThumb.x;
                    startThumb.x += deltaX;
                    if (startThumb.x <= minX) {
                        startThumb.x = minX;
                    }
                    if (startThumb.x >= maxStartX) {
                        startThumb.x = maxStartX;
                    }

                    // Time is derived from the clamped shift, so dragging past a limit adds no
                    // time: with duration 30, a span of 600 and a 40px shift, 2 is added.
                    float timeChange = (startThumb.x - oldX) * duration / (maxX - minX);
                    startThumb.time += timeChange;
                    // lastTouchX is updated only while a thumb is dragged, so a move without a
                    // grab keeps measuring from the down position.
                    lastTouchX = event.getX();
                    if(timeListener != null)
                        this.timeListener.onTimeChanged(startThumb.time);
                }
                if (draggingEnd) {
                    float oldX = endThumb.x;
                    endThumb.x += deltaX;
                    if (endThumb.x <= minEndX) {
                        endThumb.x = minEndX;
                    }
                    else if (endThumb.x >= maxX) {
                        endThumb.x = maxX;
                    }

                    float timeChange = (endThumb.x - oldX) * duration / (maxX - minX);

                    endThumb.time += timeChange;

                    lastTouchX = event.getX();
                    if(timeListener != null)
                        this.timeListener.onTimeChanged(endThumb.time);
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Fires only when a drag happened, once per gesture, with times rounded by the int
                // getters.
                if (trimListener != null && (draggingStart || draggingEnd)) {
                    trimListener.onTrimChanged(getTimeStart(), getTimeEnd());
                }
                draggingStart = false;
                draggingEnd = false;
                break;
        }
        // Every event is consumed and triggers a redraw, so this view receives the whole gesture.
        invalidate();
        return true;
    }

    private Matrix getMatrixBitmap(){
        Matrix matrix = new Matrix();
        matrix.setScale(2.0f,2.0f);
        return matrix;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.log("CustomTrimView", "onMeasure: " + getWidth() + " : "+ getHeight());
    }

    private class TrimThumb{
        float time;
        float x;
        float y;
        Bitmap bitmap;
        int thumbType;

        TrimThumb(float time, float xStart, float yStart, Bitmap bitmap, int thumbType) {
            this.time = time;
            this.x = xStart;
            this.y = yStart;
            this.bitmap = bitmap;
            this.thumbType = thumbType;
        }

        String getTimeText() {
            // Rounds to whole seconds and formats mm:ss, so 75.4 becomes "01:15". Zero or negative
            // gives "00:00", and 100 minutes or more prints more digits.
            int totalSeconds = Math.round(time);
            if (totalSeconds > 0) {
                int minutes = totalSeconds / 60;
                int seconds = totalSeconds % 60;
                String timeString = (minutes >= 10 ? minutes : ("0" + minutes)) + ":"
                        + (seconds >= 10 ? seconds : ("0" + seconds));
                return timeString;
            }
            return "00:00";
        }

    }

    public float timeToPixels(int time, int duration) {
        // Gives the offset from minX: time 15, duration 30 and a span of 600 give 300. The float
        // division yields infinity or NaN when duration is 0.
        return time * (maxX - minX) / duration;
    }

    private static final int START_THUMB = 0;
    private static final int END_THUMB = 1;

    // getters
    public int getTimeStart() {
        // Throws NullPointerException before the first layout, because startThumb is still null.
        return Math.round(startThumb.time);
    }

    /**
     * Both thumbs are positioned as offsets from minX.
     */
    public void setTimes(int timeStart, int timeEnd){
        // Does nothing before the first layout. Times are applied as given with no clamping,
        // unlike dragging, so times outside 0..duration place thumbs beyond the track.
        if(startThumb != null && endThumb != null){
            startThumb.time = timeStart;
            startThumb.x = minX + timeToPixels(timeStart, duration);
            endThumb.time = timeEnd;
            endThumb.x = minX + timeToPixels(timeEnd, duration);
            invalidate();
        }
    }

    /**
     * These return the unrounded float times that accumulate while dragging.
     */
    public float getTimeStartf(){
        return startThumb.time;
    }
    public float getTimeEndf(){
        return endThumb.time;
    }

    public int getTimeEnd() {
        return Math.round(endThumb.time);
    }

    public interface OnTrimListener {
        void onTrimChanged(int startTime, int endTime);
    }

    /**
     * Notified while a thumb is dragged.
     */
    public interface TimeChangeListener {
        /**
         * Called with the time of the thumb being dragged.
         *
         * @param onSetThumb  the thumb's current time.
         */
        void onTimeChanged(float onSetThumb);
    }

}
