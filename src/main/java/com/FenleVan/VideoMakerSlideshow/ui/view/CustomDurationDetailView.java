/*
 * Draws a horizontal duration slider from 0 to 20 with labelled dots on every even step and a
 * draggable thumb, and reports the chosen whole value through a ThemeOnlineListener. onSizeChanged
 * places the thumb once from the first width, drawTrack records the track bounds that the touch
 * code later clamps against, and onTouchEvent moves the thumb freely while dragging and snaps it
 * to a step on release. Position and value convert through one formula, x = margin + (width −
 * 2·margin) / 20 · value, with margin = 6·density. DurationThumb turns x back into a value.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.FenleVan.VideoMakerSlideshow.callback.ThemeOnlineListener;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class CustomDurationDetailView extends View {

    /**
     * Number of equal intervals on the track; labels and dots are drawn on the even ones only.
     */
    private final int stepCount = 20;

    private final float textSize = 24f;

    /**
     * Display density scaled by 1.5 in initPaints, used as the unit for the margin, padding,
     * stroke and hit radius.
     */
    private float density;

    private float halfStroke;

    private Paint trackPaint;

    private Paint labelPaint;

    private Paint thumbRingPaint;

    private Paint thumbFillPaint;

    // width without padding margin
    private float trackLength = 0f;

    /**
     * Last committed value; a release only notifies the listener when the snapped value differs
     * from this.
     */
    private int duration = 5;

    /**
     * Makes onSizeChanged place the thumb only the first time; later size changes keep the first
     * viewWidth and thumb position.
     */
    private boolean sized;

    private DurationThumb thumb;

    private int selectedDuration = 10;

    public interface DurationChangeListener {
    }

    private DurationChangeListener durationListener;
    private ThemeOnlineListener categoryListener;

    /**
     * Drag limits for thumb.x, both filled in by drawTrack, so clamping uses the bounds from the
     * latest draw.
     */
    private float minX;
    private float maxX;


    private Rect textBounds;

    private boolean dragging;

    private Paint rulerPaint;

    public void setOnDurationChangeListener(DurationChangeListener durationListener) {
        this.durationListener = durationListener;
    }

    /**
     * Sets both the committed and selected value and snaps the thumb with the same formula as
     * onSizeChanged, so it needs viewWidth from a prior size change to land correctly.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        selectedDuration = duration;
        thumb.x = ((viewWidth - 2 * density * 6) * 1f / stepCount) * selectedDuration + (6 * density);
        thumb.hitRadius = 5 * density;
        invalidate();
    }

    public CustomDurationDetailView(Context context) {
        this(context, null);
    }

    public CustomDurationDetailView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnChangeCategoryListener(ThemeOnlineListener listener) {
        this.categoryListener = listener;
    }

    public CustomDurationDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints(context);
    }

    private void initPaints(Context context) {
        // Example: a screen density of 2 gives 3 here, so the margin is 18 px and the track stroke
        // 3 px wide.
        density = context.getResources().getDisplayMetrics().density * 1.5f;

        halfStroke = density / 2;


        textBounds = new Rect();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.color_seekbar));
        trackPaint.setDither(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(density);


        labelPaint = new Paint();
        labelPaint.setTextSize(textSize);
        labelPaint.setAntiAlias(true);
        labelPaint.setDither(true);
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.color_seekbar));

        rulerPaint = new Paint();
        rulerPaint.setAntiAlias(true);
        rulerPaint.setDither(true);
        rulerPaint.setColor(ContextCompat.getColor(context, R.color.color_seekbar));
        rulerPaint.setStyle(Paint.Style.STROKE);
        rulerPaint.setStrokeWidth(20);


        thumbRingPaint = new Paint();
        thumbRingPaint.setAntiAlias(true);
        thumbRingPaint.setColor(ContextCompat.getColor(context, R.color.color_seekbar));
        thumbRingPaint.setDither(true);
        rulerPaint.setColor(ContextCompat.getColor(context, R.color.color_seekbar));
        thumbRingPaint.setStyle(Paint.Style.FILL);

        thumbFillPaint = new Paint();
        thumbFillPaint.setAntiAlias(true);
        thumbFillPaint.setColor(ContextCompat.getColor(context, R.color.color_white));
        thumbFillPaint.setDither(true);
        thumbFillPaint.setColor(ContextCompat.getColor(context, R.color.color_white));
        thumbFillPaint.setStyle(Paint.Style.FILL);


        // The thumb exists from construction, so setDuration and onSizeChanged can write to it
        // before any draw.
        thumb = new DurationThumb();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth();
        float y = getHeight();

        drawTrack(canvas, density, stepCount, textSize, x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!sized) {
            viewWidth = w;
            // Example with density 3 and w = 378: step = (378 − 36) / 20 = 17.1, and duration 5
            // puts the thumb at 17.1 · 5 + 18 = 103.5.
            thumb.x = ((w - 2 * density * 6) * 1f / stepCount) * duration + (6 * density);
            // The thumb and every step dot sit on the vertical centre line, the same y as the
            // track line.
            thumb.y = h / 2;
            thumb.hitRadius = 5 * density;
            sized = true;
        }
    }

    private void drawTrack(Canvas canvas, float density, float stepCount, float textSize, float x, float y) {
        float textPadding = 4 * density;

        float margin = 6 * density;

        // Track runs from margin to x − margin; these are also the extremes the thumb may be
        // dragged to.
        float pixelWidth = x - margin - margin;
        trackLength = pixelWidth;

        minX = margin;
        maxX = x - margin;


        //draw Track
        canvas.drawLine(margin, y / 2f, x - margin, y / 2f, trackPaint);


        for (int i = 0; i <= stepCount; i++) {
            float pixel = pixelWidth / stepCount * i;
            float xPixel = pixel + margin;

            // Only even steps get a label and a dot, giving 11 marks at 0, 2, … 20.
            if (i % 2 == 0) {
                String text;
                if (i == 0) {
                    text = "0";
                } else {
                    text = i + "";
                }

                labelPaint.getTextBounds(text, 0, text.length(), textBounds);

                // Left edge is pixel + margin − half the text width, which centres the label on
                // xPixel, above the track by 2.5 × textPadding.
                canvas.drawText(text, pixel + (margin - textBounds.width() / 2), y / 2f - textPadding * 2.5f, labelPaint);

                rulerPaint.setStrokeWidth(halfStroke);
                canvas.drawCircle(xPixel, thumb.y, 12, thumbRingPaint);
                canvas.drawCircle(xPixel, thumb.y, 8, thumbFillPaint);
            }

        }

        rulerPaint.setStrokeWidth(density);


        // Thumb is three nested circles of radius 28, 24 and 12, giving a ring, a white gap and a
        // centre dot.
        canvas.drawCircle(thumb.x, thumb.y, 28, thumbRingPaint);
        canvas.drawCircle(thumb.x, thumb.y, 24, thumbFillPaint);
        canvas.drawCircle(thumb.x, thumb.y, 12, thumbRingPaint);

        // While touched, a larger ring of radius 34 with a white fill of 30 is drawn over the
        // thumb.
        if (touchState != NONETOUCH) {
            canvas.drawCircle(thumb.x, thumb.y, 34, thumbRingPaint);
            canvas.drawCircle(thumb.x, thumb.y, 30, thumbFillPaint);
        }
    }

    /**
     * Hit test is a square, not a circle: the touch counts if it lies within hitRadius + 20 px of
     * the thumb centre on both axes.
     */
    private boolean isInsideThumb(float x, float y) {
        return (x < thumb.x + thumb.hitRadius + 20 && x > thumb.x - thumb.hitRadius - 20) &&
                (y < thumb.y + thumb.hitRadius + 20 && y > thumb.y - thumb.hitRadius - 20);
    }


    float touchX = 0f;
    float touchY = 0f;

    private int viewWidth = 0;
    private static final int DECORTHUMB = 1;
    private static final int NONETOUCH = 2;
    /**
     * Starts as NONETOUCH, so the enlarged thumb ring is not drawn until a press.
     */
    private int touchState = NONETOUCH;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();

                if (isInsideThumb(event.getX(), event.getY())) {
                    // pressed on the thumb, not moved yet
                    touchState = 0;
                    dragging = true;
                }

                break;
            case MotionEvent.ACTION_MOVE: {
                if (dragging) {
                    touchState = DECORTHUMB;
                    // Moves by the change since the last event rather than jumping to the finger,
                    // so grabbing the thumb off-centre does not make it jump.
                    float delta = event.getX() - touchX;
                    thumb.x += delta;


                    if (thumb.x <= minX) {
                        thumb.x = minX;
                    }

                    if (thumb.x >= maxX) {
                        thumb.x = maxX;
                    }

                    touchX = event.getX();
                }
            }
            break;

            case MotionEvent.ACTION_UP: {
                if (dragging) {

                    // A value of 0 is raised to 1, so after a release the slider never rests at 0
                    // even though 0 is drawn.
                    selectedDuration = thumb.getDuration();
                    if (selectedDuration == 0) {
                        selectedDuration = 1;
                    }


                    // Snap the thumb to the exact step of the rounded value, e.g. 5.96 rounds to 6
                    // and the thumb moves to 17.1 · 6 + 18 = 120.6 in the density 3 example.
                    thumb.x = ((viewWidth - 2 * density * 6) * 1f / stepCount) * selectedDuration + (6 * density);
                    // duration is only updated when a listener is set, so without one every
                    // release is compared with the old value.
                    if (categoryListener != null && selectedDuration != duration) {
                        duration = selectedDuration;
                        categoryListener.onProgressUpdate(selectedDuration);
                    }
                }

                touchState = NONETOUCH;
                dragging = false;
            }

        }

        // Every event triggers a redraw and is consumed, so the parent never receives these
        // touches.
        invalidate();
        return true;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        //Width measurement
        int parent_width;
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            parent_width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            parent_width = Math.min(100, widthSize);
        } else {
            //Be whatever you want
            parent_width = 100;
        }

        //Height measurement
        int parent_height;
        if (heightMode == MeasureSpec.EXACTLY) {
            // An exact height smaller than 120 is raised to 120, so the view is never measured
            // shorter than that.
            parent_height = Math.max(120, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            parent_height = Math.min(120, heightSize);
        } else {
            //Be whatever you want
            parent_height = 120;
        }

        //MUST CALL THIS
        setMeasuredDimension(parent_width, parent_height);
    }

    private class DurationThumb {
        float x;
        float y;

        float hitRadius;

        int getDuration() {
            // Inverse of the placement formula, rounded to the nearest step: with margin 18 and
            // trackLength 342, x = 120 gives round(102 · 20 / 342) = round(5.96) = 6.
            int duration = Math.round(((x - density * 6) * stepCount) / trackLength);
            // Values above 20 are capped at 20; a negative result is not clamped here, since
            // dragging already keeps x at or above minX.
            if (duration > 20) {
                duration = 20;
            }
            return duration;
        }
    }
}
