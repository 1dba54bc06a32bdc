package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

/**
 * The time range bar of the sticker, text and trimmer screens: a CustomTrimView that tells which
 * handle is dragged and when a trim gesture starts and ends. Times are seconds.
 */
public class CustomTimeLineTrimView extends CustomTrimView {

    /** Notified while a handle is dragged, with that handle's time. */
    public interface SetTimeListener {
        void onStartTimeChanged(float startTime);

        void onEndTimeChanged(float endTime);
    }

    /** Notified when a touch on the bar goes down and up. */
    public interface TrimListener {
        default void onTrimStart() {
        }

        default void onTrimEnd() {
        }
    }

    private SetTimeListener setTimeListener;
    private TrimListener trimListener;
    /**
     * Kept so reset and setTimeRange can apply it again.
     */
    private int duration;

    public CustomTimeLineTrimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The bar reports the dragged handle's time; the start handle's is the start time.
        super.setOnSetTimeOfStickerListener(time -> {
            if (setTimeListener == null) return;
            // Exact comparison: a time equal to the start handle's counts as the start. When both
            // handles sit at the same time, every change goes to onStartTimeChanged.
            if (time == getTimeStartf()) {
                setTimeListener.onStartTimeChanged(time);
            } else {
                setTimeListener.onEndTimeChanged(time);
            }
        });
    }

    public void setOnSetTimeOfStickerListener(SetTimeListener listener) {
        this.setTimeListener = listener;
    }

    public void setOnTrimListener(TrimListener listener) {
        this.trimListener = listener;
    }

    @Override
    public void setDuration(int duration) {
        this.duration = duration;
        super.setDuration(duration);
    }

    /** Back to the full range, 0 to the duration. */
    public void reset() {
        setDuration(duration);
    }

    /** Places the handles at start and end, measured from 0; needs the view laid out. */
    public void setTimeRange(int start, int end) {
        // Restores the full range first, so the earlier handle positions do not limit the new
        // ones.
        super.setDuration(duration);
        setTimes(start, end);
    }

    public void setSelectedRange(int start, int end) {
        setTimeRange(start, end);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener hears of the touch before the bar handles it; the event always reaches the
        // bar.
        if (trimListener != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                trimListener.onTrimStart();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                trimListener.onTrimEnd();
            }
        }
        return super.onTouchEvent(event);
    }
}
