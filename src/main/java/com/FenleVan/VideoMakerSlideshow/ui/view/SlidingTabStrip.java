/*
 * The LinearLayout that holds the tab views for SlidingTabLayout and draws decorations over them:
 * a coloured indicator under the selected tab, a full-width bottom border, and vertical dividers
 * between tabs. onPageScrolled stores the current page and its fractional offset, and onDraw uses
 * them to slide the indicator and blend its colour toward the next tab. Colours come from a custom
 * TabColorizer when one is set, otherwise from the built-in TabColors. Setting indicator or
 * divider colours directly drops any custom colorizer.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip
  extends LinearLayout
{
  private final int bottomBorderThickness;
  private final Paint bottomBorderPaint;
  private final int selectedIndicatorThickness;
  private final Paint selectedIndicatorPaint;
  private final int dividerColor;
  private final float dividerHeight;
  private final Paint dividerPaint;
  private int selectedPosition;
  private float positionOffset;
  private SlidingTabLayout.TabColorizer customColorizer;
  private final TabColors defaultColorizer;
  
  SlidingTabStrip(Context context)
  {
    this(context, null);
  }
  
  SlidingTabStrip(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // A ViewGroup skips onDraw by default, so drawing has to be switched on for the decorations to
    // appear.
    setWillNotDraw(false);
    float density = getResources().getDisplayMetrics().density;
    
    TypedValue outValue = new TypedValue();
    context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
    int themeForegroundColor = outValue.data;
    
    // Alpha 38 out of 255 gives a faint version of the theme foreground colour.
    this.dividerColor = withAlpha(themeForegroundColor, (byte)38);
    
    this.defaultColorizer = new TabColors();
    // A single-entry array gives every tab the same colour, because the lookup takes the position
    // modulo the array length.
    this.defaultColorizer.setIndicatorColors(new int[] { -13388315 });
    this.defaultColorizer.setDividerColors(new int[] { withAlpha(themeForegroundColor, (byte)32) });
    
    // Sizes are converted from dp to pixels. At density 2.0 the border is 4px and the indicator is
    // 16px.
    this.bottomBorderThickness = ((int)(2.0F * density));
    this.bottomBorderPaint = new Paint();
    this.bottomBorderPaint.setColor(this.dividerColor);
    
    this.selectedIndicatorThickness = ((int)(8.0F * density));
    this.selectedIndicatorPaint = new Paint();
    
    // This is a fraction of the strip height. For example, 0.5 on a 48px strip gives a centred
    // 24px divider starting 12px from the top.
    this.dividerHeight = 0.5F;
    this.dividerPaint = new Paint();
    this.dividerPaint.setStrokeWidth((int)(1.0F * density));
  }
  
  void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer)
  {
    this.customColorizer = customTabColorizer;
    invalidate();
  }
  
  void setSelectedIndicatorColors(int... colors)
  {
    this.customColorizer = null;
    this.defaultColorizer.setIndicatorColors(colors);
    invalidate();
  }
  
  void setDividerColors(int... colors)
  {
    this.customColorizer = null;
    this.defaultColorizer.setDividerColors(colors);
    invalidate();
  }
  
  /**
   * position is the page on the left, and positionOffset is how far, from 0 up to 1, the view has
   * moved toward the next page.
   */
  void onPageScrolled(int position, float positionOffset)
  {
    this.selectedPosition = position;
    this.positionOffset = positionOffset;
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    int height = getHeight();
    int childCount = getChildCount();
    
    int dividerHeightPx = (int)(Math.min(Math.max(0.0F, this.dividerHeight), 1.0F) * height);
    
    SlidingTabLayout.TabColorizer tabColorizer = this.customColorizer != null ? this.customColorizer : this.defaultColorizer;
    if (childCount > 0)
    {
      // selectedPosition must index an existing child, because the returned view is used without a
      // null check.
      View selectedTitle = getChildAt(this.selectedPosition);
      int left = selectedTitle.getLeft();
      int right = selectedTitle.getRight();
      int color = tabColorizer.getIndicatorColor(this.selectedPosition);
      if ((this.positionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1))
      {
        int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
        if (color != nextColor) {
          // Channels mix by offset. At offset 0.25, a next red of 200 and a current red of 0 give
          // 50.
          color = blendColors(nextColor, color, this.positionOffset);
        }
        View nextTitle = getChildAt(this.selectedPosition + 1);
        // Edges are interpolated linearly. At offset 0.25, from left 0 toward a next left of 100,
        // the indicator starts at 25.
        left = (int)(this.positionOffset * nextTitle.getLeft() + (1.0F - this.positionOffset) * left);
        right = (int)(this.positionOffset * nextTitle.getRight() + (1.0F - this.positionOffset) * right);
      }
      this.selectedIndicatorPaint.setColor(color);
      
      canvas.drawRect(left, height - this.selectedIndicatorThickness, right, height, this.selectedIndicatorPaint);
    }
    // The border is drawn after the indicator, so it covers the bottom rows of the indicator.
    canvas.drawRect(0.0F, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);
    
    int separatorTop = (height - dividerHeightPx) / 2;
    // A divider sits at the right edge of every tab except the last.
    for (int i = 0; i < childCount - 1; i++)
    {
      View child = getChildAt(i);
      this.dividerPaint.setColor(tabColorizer.getDividerColor(i));
      canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, this.dividerPaint);
    }
  }
  
  private static int withAlpha(int color, byte alpha)
  {
    // The colour's own alpha is discarded and replaced with the given value.
    return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
  }
  
  private static int blendColors(int color1, int color2, float ratio)
  {
    float inverseRatio = 1.0F - ratio;
    float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
    float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
    float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;
    // The result is fully opaque, and each channel is truncated toward zero.
    return Color.rgb((int)r, (int)g, (int)b);
  }
  
  private static class TabColors
    implements SlidingTabLayout.TabColorizer
  {
    private int[] indicatorColors;
    private int[] dividerColors;
    
    @Override
    public final int getIndicatorColor(int position)
    {
      // The colour arrays must be non-empty, since an empty array would make the modulo divide by
      // zero.
      return this.indicatorColors[(position % this.indicatorColors.length)];
    }
    
    @Override
    public final int getDividerColor(int position)
    {
      return this.dividerColors[(position % this.dividerColors.length)];
    }
    
    void setIndicatorColors(int... colors)
    {
      // The varargs array is stored as given, so later changes to an array passed in show up at
      // the next draw.
      this.indicatorColors = colors;
    }
    
    void setDividerColors(int... colors)
    {
      this.dividerColors = colors;
    }
  }
}
