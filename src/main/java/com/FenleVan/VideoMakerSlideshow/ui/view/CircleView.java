/*
 * Draws one anti-aliased filled circle in the current circle color, centered in the padded area of
 * the view and as large as the shorter side of that area allows. Changing the color through
 * setCircleColor redraws the view.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    /**
     * Packed ARGB color for the fill; it starts at 0, which is fully transparent, so nothing is
     * visible until a color is set.
     */
    private int circleColor;
    private Paint paint;
    public CircleView(Context context) {
        super(context);
        circleColor = 0;
        initPaint(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circleColor = 0;
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs){
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setCircleColor(int color){
        circleColor = color;
        // Asks for a redraw so onDraw picks up the new color.
        invalidate();
    }

    public int getCircleColor(){
        return circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingTop = getPaddingTop();
        final int paddingBottom = getPaddingBottom();
        // Despite its name, workingHeight holds the horizontal space inside the padding, and
        // workingWidth holds the vertical space.
        final int workingHeight = width-paddingLeft-paddingRight;
        final int workingWidth = height-paddingTop-paddingBottom;
        // With a 100x60 view and 10 px padding on every side, the spaces are 80 and 40, so the
        // radius is 20 and the center is (50, 30).
        final int radius = Math.min(workingHeight, workingWidth)/2;
        final int centerX = paddingLeft + workingHeight/2;
        final int centerY = paddingTop + workingWidth/2;

        paint.setColor(circleColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
