/*
 * A TextView that paints its text either with a two-colour LinearGradient shader set on its paint
 * or with a plain colour. Colours and direction come from the GradientTextView styleable
 * attributes, falling back to colour resources. The gradient is applied during construction and
 * again in onLayout whenever the bounds change while solid is false, because its coordinates come
 * from the measured size. setSolidColor removes the shader and sets solid, so later layouts leave
 * the plain colour in place.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.videomaker.photos.music.videoeditor.slideshow.R;

@SuppressLint("AppCompatCustomView")
public class GradientTextView
  extends TextView
{
  /**
   * When true, onLayout stops re-applying the gradient.
   */
  private boolean solid = false;
  /**
   * 0 selects left-to-right and any other value selects top-to-bottom. The one-argument
   * constructor never changes it, so that form always uses left-to-right.
   */
  private int gradientDirection = 0;
  private int startColor = 0;
  private int endColor = 0;
  private String text = "";
  
  public GradientTextView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    loadAttributes(context, attrs);
  }
  
  public GradientTextView(Context context)
  {
    super(context);
    startColor = ContextCompat.getColor(context, R.color.color_start_gradient);
    endColor = ContextCompat.getColor(context, R.color.color_end_gradient);
  }
  
  public GradientTextView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    loadAttributes(context, attrs);
  }
  
  /**
   * With solid false, the given direction is applied at once using the current measured size. NONE
   * matches neither branch in setGradientStyle, so it applies nothing.
   */
  public void setGradientEnabled(boolean solid, GradientDirection direction)
  {
    this.solid = solid;
    if (!solid) {
      setGradientStyle(direction);
    }
  }
  
  public void setSolidColor(int color)
  {
    setGradientEnabled(true, GradientDirection.NONE);
    getPaint().setShader(null);
    setTextColor(color);
  }
  
  private void loadAttributes(Context context, AttributeSet attrs)
  {
    TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientTextView, 0, 0);
    
    // The attributes are read by their position in the styleable array. A missing direction
    // defaults to 0, which means left-to-right.
    gradientDirection = a.getInteger(2, 0);
    startColor = a.getColor(1, ContextCompat.getColor(context, R.color.color_start_gradient));
    endColor = a.getColor(0, ContextCompat.getColor(context, R.color.color_end_gradient));
    
    text = getText().toString();
    
    setGradientStyle(gradientDirection == 0 ? GradientTextView.GradientDirection.LEFT_TO_RIGHT : GradientTextView.GradientDirection.TOP_TO_BOTTOM);
  }
  
  private void setGradientStyle(GradientDirection gradientDirection)
  {
    if (gradientDirection == GradientDirection.LEFT_TO_RIGHT) {
      applyLeftToRightGradient();
    } else if (gradientDirection == GradientDirection.TOP_TO_BOTTOM) {
      applyTopToBottomGradient();
    }
  }
  
  private void applyLeftToRightGradient()
  {
    // The gradient runs diagonally from the top-left corner to the bottom-right corner of the
    // measured box. For example, a 200x50 view goes from (0,0) to (200,50), and CLAMP holds the
    // end colours beyond those points.
    float x = getMeasuredWidth();
    float y = getMeasuredHeight();
    
    Shader textDirection = new LinearGradient(0.0F, 0.0F, x, y, startColor, endColor, Shader.TileMode.CLAMP);
    getPaint().setShader(textDirection);
  }
  
  private void applyTopToBottomGradient()
  {
    // The gradient first runs from the top edge to mid-height along the horizontal centre. It is
    // then rotated 180 degrees about the centre, so for height 100 startColor sits at y=100 and
    // endColor at y=50, and the upper half is clamped to endColor.
    float centerX = getMeasuredWidth() / 2.0F;
    float centerY = getMeasuredHeight() / 2.0F;
    LinearGradient gradient = new LinearGradient(centerX, 0.0F, centerX, centerY, startColor, endColor, Shader.TileMode.CLAMP);
    Matrix matrix = new Matrix();
    matrix.preRotate(180.0F, centerX, centerY);
    gradient.setLocalMatrix(matrix);
    getPaint().setShader(gradient);
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);
    // Rebuilt only when the bounds actually changed, since the shader coordinates depend on the
    // measured width and height.
    if ((changed) && (!solid)) {
      setGradientStyle(gradientDirection == 0 ? GradientTextView.GradientDirection.LEFT_TO_RIGHT : GradientTextView.GradientDirection.TOP_TO_BOTTOM);
    }
  }
  
  public static enum GradientDirection
  {
    LEFT_TO_RIGHT,  TOP_TO_BOTTOM,  NONE;
    
    private GradientDirection() {}
  }
}
