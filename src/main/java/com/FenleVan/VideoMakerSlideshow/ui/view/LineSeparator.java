/*
 * Draws one filled rectangle in color_line_top that spans the full height and is horizontally
 * centred at 45% of the view's width. The rectangle is computed from getWidth and getHeight, which
 * are zero during construction. For that reason onLayout rebuilds the paint and bounds whenever
 * the layout changes and then invalidates the view to redraw.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import lansatix.util.DeviceUtils;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class LineSeparator extends View {
  private Paint paint;
  
  private Rect bounds;
  
  public LineSeparator(Context context) {
    super(context);
  }
  
  public LineSeparator(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initDrawing();
  }
  
  public LineSeparator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initDrawing();
  }
  
  public LineSeparator(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initDrawing();
  }
  
  private void initDrawing() {
    this.paint = new Paint();
    this.paint.setColor(DeviceUtils.getColor(getContext(), R.color.color_line_top));
    
    // centered line covering 45% of the view width
    int width = getWidth();
    int width2 = (int)(0.45F * width);
    // For width 200, width2 is 90 and start is 55, so the rectangle spans x=55 to x=145.
    int start = (width - width2) / 2;
    
    this.bounds = new Rect(start, 0, width - start, getHeight());
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (changed) {
      // Recomputed here because this is the first point at which the real width and height are
      // known.
      initDrawing();
      invalidate();
    } 
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawRect(this.bounds, this.paint);
  }
}
