/*
 * Animates a slide by writing a scale and translation into a caller's Matrix. Zoom types rescale
 * about the view centre; pan types enlarge the bitmap by 1.2 and slide it a tenth of the view
 * size. Both derive unclamped progress from the slide index, SlideshowRenderer.secondsPerImage and
 * the time value.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.MotionType;

class MotionEffect {
    private SlideshowRenderer renderer;

    MotionEffect(SlideshowRenderer renderer) {
        this.renderer = renderer;
    }

    void applyMotion(MotionType motionType, Matrix bitmapMatrix, Bitmap bitmap, int index, int presentationTimeInMs, int viewWidth, int viewHeight) {
        switch (motionType) {
            case ZOOM_IN:
            case ZOOM_OUT:
                applyZoomTransform(bitmapMatrix, bitmap, index, presentationTimeInMs, motionType, viewWidth, viewHeight);
                break;
            case LEFT:
            case RIGHT:
            case UP:
            case DOWN:
                applyPanTransform(bitmapMatrix, bitmap, index, presentationTimeInMs, motionType, viewWidth, viewHeight);
                break;
        }
    }

    private void applyPanTransform(Matrix bitmapMatrix, Bitmap bitmap, int index, int presentationTimeInMs, MotionType motionType, int viewWidth, int viewHeight) {
        // motion
        int startFrame = (int) (index * (SlideshowRenderer.secondsPerImage - 0.5f) * 30.0f);
        // Windows start at index × (secondsPerImage − 0.5) × 30 and span secondsPerImage × 30, so
        // neighbours overlap by 15; with secondsPerImage 3 and index 2 this is 150 to 240, totalKf
        // 90.
        int endFrame = (int) (startFrame + SlideshowRenderer.secondsPerImage * 30.0f);
        // Not clamped, so times outside the window extrapolate past the from and to values.
        int currentKf = presentationTimeInMs - startFrame;
        int totalKf = endFrame - startFrame;

        // make sure the bitmap is a bit bigger than the view size
		// xFrom and yFrom always has magneted to the center

        float factor = 1.2f;

        // scale the bitmap, the initial center is at the center of view
        bitmapMatrix.postScale(factor, factor);

        // The postScale above composes with the matrix's existing contents, whereas the zoom path
        // resets it with setScale.
        int xFrom = 0;
        int yFrom = 0;

        int scaledWidth = (int) (bitmap.getWidth() * factor);
        int scaledHeight = (int) (bitmap.getHeight() * factor);

        int xTo = 0;
        int yTo = 0;

        switch (motionType) {
            case LEFT:
                // Each case starts centred and moves 10% of the view on one axis; a 720-wide view
                // and bitmap give scaledWidth 864, xFrom -72 and LEFT's xTo 0.
                xFrom = (viewWidth - scaledWidth) / 2;
                xTo = (int) (xFrom + viewWidth * 0.1f);
                yFrom = (viewHeight - scaledHeight) / 2;
                yTo = yFrom;
                break;
            case RIGHT:
                xFrom = (viewWidth - scaledWidth) / 2;
                xTo = (int) (xFrom - viewWidth * 0.1f);
                yFrom = (viewHeight - scaledHeight) / 2;
                yTo = yFrom;
                break;
            case DOWN:
                yFrom = (viewHeight - scaledHeight) / 2;
                yTo = (int) (yFrom + viewHeight * 0.1f);
                xFrom = (viewWidth - scaledWidth) / 2;
                xTo = xFrom;
                break;
            case UP:
                yFrom = (viewHeight - scaledHeight) / 2;
                yTo = (int) (yFrom - viewHeight * 0.1f);
                xFrom = (viewWidth - scaledWidth) / 2;
                xTo = xFrom;
                break;
        }

        // The int product becomes float before dividing by totalKf, so the fraction is not
        // truncated; halfway through the window, LEFT gives x -36.
        float x = 1.0f * (xFrom + (xTo - xFrom) * currentKf * 1.0f / totalKf);
        float y = 1.0f * (yFrom + (yTo - yFrom) * currentKf * 1.0f / totalKf);

        bitmapMatrix.postTranslate(x, y);
    }

    private void applyZoomTransform(Matrix bitmapMatrix, Bitmap bitmap, int index, int presentationTimeInMs, MotionType motionType, int viewWidth, int viewHeight) {
        // motion
        int startFrame = (int) (index * (SlideshowRenderer.secondsPerImage - 0.5f) * 30.0f);
        int endFrame = (int) (startFrame + SlideshowRenderer.secondsPerImage * 30.0f);
        int currentKf = presentationTimeInMs - startFrame;
        int totalKf = endFrame - startFrame;

        float factorFrom = 1.0f;
        float factorTo = 1.2f;

        // ZOOM_IN shrinks 1.2 to 1.0 and ZOOM_OUT grows 1.0 to 1.2; other types stay at 1.0.
        if (motionType == MotionType.ZOOM_IN) {
            factorFrom = 1.2f;
            factorTo = 1.0f;
        } else if (motionType != MotionType.ZOOM_OUT) {
            factorTo = 1.0f;
        }

        float factor = factorFrom + (factorTo - factorFrom) * currentKf / totalKf;

        bitmapMatrix.setScale(factor, factor);
        // Centres the scaled bitmap; ZOOM_OUT halfway gives factor 1.1, and a 720-wide view and
        // bitmap give an x offset of 0.5 × (720 − 792) = -36.
        bitmapMatrix.postTranslate(0.5f * (viewWidth - factor * bitmap.getWidth()), 0.5f * (viewHeight - factor * bitmap.getHeight()));
    }
}
