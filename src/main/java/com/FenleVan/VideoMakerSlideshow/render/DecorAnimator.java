/*
 * Draws a decor or text bitmap onto a video frame canvas with an entrance animation over its first
 * second on screen and an exit animation over its last, chosen by an animation type. drawDecorText
 * and drawDecor map each type to a method that checks whether the frame number falls in the
 * in-window, the out-window or neither. A frame method then turns the frames elapsed since that
 * window opened into a progress value that drives alpha, scale, rotation or a cleared region. Time
 * is counted in frames at 30 per second against the decor's start and end times in seconds.
 * Rotation, grow and flip change the caller's drawMatrix, and zoom, wipe and bars build a new
 * bitmap on every animated frame.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.FenleVan.VideoMakerSlideshow.model.DecorText;

/**
 * The two duration fields are the only state, so each draw works from its arguments alone.
 */
public class DecorAnimator {

    // Length in seconds of a decor's in/out animation (frames are counted at 30 per second)
    private float decorDuration = 1f;
    // Length in seconds per character of a text's in/out animation
    private float charDuration = 0.1f;


    /**
     * FLY on text maps to the character-timed wipe rather than the zoom used for plain decors, and
     * the other types reuse the Decor overloads with the DecorText passed as a Decor. For the flip
     * types the axis comes from the text's own getAnimationType, not from type.
     */
    void drawDecorText(Canvas canvas, Matrix drawMatrix, Paint paint, DecorText decorText, int frameNumber, BitmapCache.AnimationType type, Bitmap bm) {
        switch (type) {
            case LANDING:
                drawLanding(canvas, drawMatrix, paint, decorText, frameNumber, bm);
                break;
            case FADE:
                drawFade(canvas, drawMatrix, paint, decorText, frameNumber, bm);
                break;
            case FLY:
                drawTextFade(canvas, drawMatrix, paint, decorText, frameNumber, bm);
                break;
            case ROTATION:
                drawRotation(canvas, drawMatrix, paint, decorText, frameNumber, bm);
                break;
            case RANDOM_BAR:
                drawRandomBar(canvas, decorText, drawMatrix, paint, frameNumber, bm);
                break;
            case FLIP_V:
            case FLIP_H:
                drawFlip(canvas, drawMatrix, paint, decorText, frameNumber, decorText.getAnimationType(), bm);
                break;
            case GROW:
                drawGrow(canvas, drawMatrix, paint, decorText, frameNumber, bm);
                break;
            default:
                canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    /**
     * Here FLY is drawn the same as LANDING, a fade combined with a zoom. Any type without a case
     * draws the bitmap unchanged with the given matrix and paint.
     */
    void drawDecor(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, BitmapCache.AnimationType decorAnimationType, Bitmap bm) {
        switch (decorAnimationType) {
            case LANDING:
            case FLY:
                drawLanding(canvas, drawMatrix, paint, decor, frameNumber, bm);
                break;
            case FADE:
                drawFade(canvas, drawMatrix, paint, decor, frameNumber, bm);
                break;
            case ROTATION:
                drawRotation(canvas, drawMatrix, paint, decor, frameNumber, bm);
                break;
            case RANDOM_BAR:
                drawRandomBar(canvas, decor, drawMatrix, paint, frameNumber, bm);
                break;
            case FLIP_V:
            case FLIP_H:
                drawFlip(canvas, drawMatrix, paint, decor, frameNumber, decor.getAnimationType(), bm);
                break;
            case GROW:
                drawGrow(canvas, drawMatrix, paint, decor, frameNumber, bm);
                break;
            default:
                canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    private void drawFade(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            int fadeAnimationFrameCount = (int) (decorDuration * 30f);
            int startFadeFrame = (int) (decor.getStartTime() * 30f);
            // Alpha rises linearly with frames since the start. With startTime 2 s the window
            // opens at frame 60, and frame 75 gives 15/30*255 = 127.
            int alpha = (int) ((frameNumber - startFadeFrame) * 1f / fadeAnimationFrameCount * 255);
            // The paint belongs to the caller, so its alpha is saved here and restored after the
            // draw.
            int oldAlpha = paint.getAlpha();
            paint.setAlpha(alpha);
            canvas.drawBitmap(bm, drawMatrix, paint);
            paint.setAlpha(oldAlpha);
        } else if (isFadeOut(frameNumber, decor)) {
            int fadeAnimationFrameCount = (int) (decorDuration * 30f);
            int startFadeFrame = (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
            // Mirror of the fade-in. With endTime 5 s the window opens at frame 120, so frame 135
            // gives 255-127 = 128, and frame 150 reaches 0.
            int alpha = 255 - (int) ((frameNumber - startFadeFrame) * 1f / fadeAnimationFrameCount * 255);
            int oldAplha = paint.getAlpha();
            paint.setAlpha(alpha);
            canvas.drawBitmap(bm, drawMatrix, paint);
            paint.setAlpha(oldAplha);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    /**
     * True from frame startTime*30 up to, but not including, 30 frames later. Every draw method
     * tests this before the fade-out, so a decor shown for under two seconds uses the in-animation
     * where the two windows overlap.
     */
    private boolean isFadeIn(int frameNumber, Decor decor) {
        return decor.getStartTime() * 30f <= frameNumber && (decor.getStartTime() + decorDuration) * 30f > frameNumber;
    }

    /**
     * The window ends inclusively at endTime*30 and opens just after the frame 30 frames earlier,
     * so on the last frame progress reaches 1 and the decor is fully gone.
     */
    private boolean isFadeOut(int frameNumber, Decor decor) {
        return decor.getEndTime() * 30f >= frameNumber && (decor.getEndTime() - decorDuration) * 30f < frameNumber;
    }

    private boolean isTextFadeIn(int frameNumber, DecorText decor) {
        // The window lasts 0.1 s per character, so "Hello" gets 0.5 s, or 15 frames. For empty
        // text the range is empty, so the wipe is never entered and no zero-length division
        // happens.
        return decor.getStartTime() * 30f <= frameNumber && (decor.getStartTime() + charDuration * decor.getText().length()) * 30f > frameNumber;
    }

    private boolean isTextFadeOut(int frameNumber, DecorText decor) {
        return decor.getEndTime() * 30f >= frameNumber && (decor.getEndTime() - charDuration * decor.getText().length()) * 30f < frameNumber;
    }

    private void drawTextFade(Canvas canvas, Matrix drawMatrix, Paint paint, DecorText decorText, int frameNumber, Bitmap bm) {
        if (isTextFadeIn(frameNumber, decorText)) {
            Bitmap bitmap = cropTextBitmap(decorText, frameNumber, true, bm);
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        } else if (isTextFadeOut(frameNumber, decorText)) {
            Bitmap bitmap = cropTextBitmap(decorText, frameNumber, false, bm);
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    /**
     * Builds a fresh ARGB copy of the text bitmap and clears part of it, so the source bitmap is
     * not changed.
     */
    private Bitmap cropTextBitmap(DecorText decorText, int frameNumber, boolean fadeIn, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float animationLength = charDuration * decorText.getText().length() * 30f;
        int startFrame = (int) (fadeIn ? (decorText.getStartTime() * 30f) : (decorText.getEndTime() * 30f - animationLength));
        // Example: w=200, "Hello" (15 frames), startTime 2 s, frame 66 gives ratio 6/15 = 0.4. A
        // fade-in then clears x 80 to 200, and a fade-out with endTime 5 s (start frame 135, frame
        // 141) clears x 0 to 80.
        float ratio = (frameNumber - startFrame) * 1f / animationLength;
        int cropW = fadeIn ? w - (int) (w * ratio) : (int) (w * ratio);

        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setAntiAlias(true);
        // CLEAR sets the pixels under the rectangle to fully transparent in the copy.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (fadeIn) {
            // Keeps the left ratio*w pixels, so the text is revealed left to right as ratio grows.
            canvas.drawRect((int) (ratio * w), 0, w, h, paint);
        } else {
            // Clears from the left edge, so the text disappears left to right.
            canvas.drawRect(0, 0, cropW, h, paint);
        }
        return resultBitmap;
    }

    private void drawLanding(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            drawZoomFrame(canvas, decor, drawMatrix, paint, frameNumber, true, bm);
        } else if (isFadeOut(frameNumber, decor)) {
            drawZoomFrame(canvas, decor, drawMatrix, paint, frameNumber, false, bm);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    private void drawZoomFrame(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, boolean start, Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int fadeAnimationFrameCount = (int) (decorDuration * 30f);
        int startFadeFrame = start ? (int) (decor.getStartTime() * 30f) : (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
        float ratio = (frameNumber - startFadeFrame) * 1f / fadeAnimationFrameCount;
        // Alpha goes 0 to 255 on the way in and 255 to 0 on the way out, like drawFade.
        int alpha = start ? (int) (ratio * 255) : 255 - (int) (ratio * 255);

        int oldAplha = paint.getAlpha();
        paint.setAlpha(alpha);
        float minZoom = 1f;
        float maxZoom = 1.2f;
        float fromZoom = start ? maxZoom : minZoom;
        float toZoom = start ? minZoom : maxZoom;
        // Entry shrinks from 1.2 to 1.0 and exit grows from 1.0 to 1.2. Halfway (15 of 30 frames)
        // scale is 1.1, so a 200x100 bitmap becomes 220x110.
        float scale = fromZoom + (toZoom - fromZoom) * (frameNumber - startFadeFrame) / fadeAnimationFrameCount;
        // The scaled copy is drawn with the unchanged matrix, so it grows out from the bitmap's
        // mapped top-left corner rather than its centre.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * scale), (int) (h * scale), true);
        canvas.drawBitmap(scaledBitmap, drawMatrix, paint);
        paint.setAlpha(oldAplha);

    }

    private void drawRotation(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            drawRotationFrame(canvas, decor, drawMatrix, paint, frameNumber, true, bm);
        } else if (isFadeOut(frameNumber, decor)) {
            drawRotationFrame(canvas, decor, drawMatrix, paint, frameNumber, false, bm);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    /**
     * Fading in turns from -90 to 0 degrees and fading out from 0 to -90 degrees, about the Z
     * axis. The camera matrix, pivoted on the bitmap's centre, is pre-concatenated to drawMatrix,
     * so the caller's matrix stays rotated after the call.
     */
    private void drawRotationFrame(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, boolean start, Bitmap bm) {
        int fadeAnimationFrameCount = (int) (decorDuration * 30f);
        int startFadeFrame = start ? (int) (decor.getStartTime() * 30f) : (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
        final int degree90 = 90;
        final float startRotateDegree = start ? -degree90 : 0;
        final float maxRotateAngle = start ? degree90 : -degree90;
        int frameFromStart = frameNumber - startFadeFrame;
        // Example: 10 frames into the fade-in gives -90 + 90*10/30 = -60 degrees, and 10 frames
        // into the fade-out gives 0 - 90*10/30 = -30 degrees.
        float rotateAngle = startRotateDegree + maxRotateAngle * frameFromStart * 1f / fadeAnimationFrameCount;

        Matrix matrix = new Matrix();
        Camera camera = new Camera();
        camera.rotateZ(rotateAngle);
        camera.getMatrix(matrix);
        // Moving the centre to the origin before rotating and back afterwards makes the rotation
        // turn about the centre.
        matrix.preTranslate(-bm.getWidth() / 2f, -bm.getHeight() / 2f);
        matrix.postTranslate(bm.getWidth() / 2f, bm.getHeight() / 2f);

        drawMatrix.preConcat(matrix);

        canvas.drawBitmap(bm, drawMatrix, paint);
    }

    private void drawGrow(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            drawGrowFrame(canvas, decor, drawMatrix, paint, frameNumber, true, bm);
        } else if (isFadeOut(frameNumber, decor)) {
            drawGrowFrame(canvas, decor, drawMatrix, paint, frameNumber, false, bm);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    /**
     * Squashes the bitmap vertically through zero and out again, changing the caller's drawMatrix
     * in place.
     */
    private void drawGrowFrame(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, boolean start, Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int fadeAnimationFrameCount = (int) (decorDuration * 30f);
        int startFadeFrame = start ? (int) (decor.getStartTime() * 30f) : (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
        // Progress runs at double speed, from 0 to 2 across the 30-frame window.
        float ratio = (frameNumber - startFadeFrame) * 2 * 1f / fadeAnimationFrameCount;
        float minZoom = 1f;
        float maxZoom = -1f;
        // Fade-in runs specZoom from -1 to 1, starting mirrored upside down, flat at 15 frames,
        // then upright. Fade-out runs from 1 to -1. Example: 6 frames in gives ratio 0.4 and a
        // fade-in zoom of -0.6.
        float specZoom = start ? ratio + maxZoom : ratio * maxZoom + minZoom;
        // Scale vertically around the bitmap's centre in its own coordinates
        drawMatrix.preScale(1, specZoom, w / 2, h / 2);

        canvas.drawBitmap(bm, drawMatrix, paint);

    }

    private void drawFlip(Canvas canvas, Matrix drawMatrix, Paint paint, Decor decor, int frameNumber, BitmapCache.AnimationType decorAnimationType, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            drawFlipFrame(canvas, decor, drawMatrix, paint, frameNumber, decorAnimationType, true, bm);
        } else if (isFadeOut(frameNumber, decor)) {
            drawFlipFrame(canvas, decor, drawMatrix, paint, frameNumber, decorAnimationType, false, bm);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }
    }

    private void drawFlipFrame(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, BitmapCache.AnimationType decorAnimationType, boolean start, Bitmap bm) {
        int w = bm.getWidth();
        int h = bm.getHeight();
        int fadeAnimationFrameCount = (int) (decorDuration * 30f);
        int startFadeFrame = start ? (int) (decor.getStartTime() * 30f) : (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
        float ratio = (frameNumber - startFadeFrame) * 1f / fadeAnimationFrameCount;
        // The clamp keeps specZoom between 0 and 1 whatever frame number is passed.
        if (ratio > 1f) ratio = 1f;
        if (ratio < 0f) ratio = 0f;
        float minZoom = 0f;
        float maxZoom = 1f;
        float maxZoomOut = -1f;
        float minZoomOut = 1f;
        // Fade-in scales from 0 to full size and fade-out from full size to 0. At 12 of 30 frames
        // that is 0.4 in and 0.6 out.
        float specZoom = start ? ratio * maxZoom + minZoom : ratio * maxZoomOut + minZoomOut;

        float[] m = new float[9];
        drawMatrix.getValues(m);
        float rotationDegree = 0;
        float tx = 0;
        float ty = 0;
        // With a zero angle and zero offsets these calls keep drawMatrix's mapping, so only the
        // scale below changes it.
        drawMatrix.preRotate(rotationDegree);
        drawMatrix.preTranslate(tx, ty);

        // Any type other than FLIP_V scales horizontally.
        if (decorAnimationType == BitmapCache.AnimationType.FLIP_V) {
            drawMatrix.preScale(1, specZoom, w / 2, h / 2);
        } else {
            drawMatrix.preScale(specZoom, 1, w / 2, h / 2);
        }
        canvas.drawBitmap(bm, drawMatrix, paint);

    }

    private void drawRandomBar(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, Bitmap bm) {
        if (isFadeIn(frameNumber, decor)) {
            drawBarFrame(canvas, decor, drawMatrix, paint, frameNumber, true, bm);
        } else if (isFadeOut(frameNumber, decor)) {
            drawBarFrame(canvas, decor, drawMatrix, paint, frameNumber, false, bm);
        } else {
            canvas.drawBitmap(bm, drawMatrix, paint);
        }

    }

    private void drawBarFrame(Canvas canvas, Decor decor, Matrix drawMatrix, Paint paint, int frameNumber, boolean start, Bitmap bm) {
        int fadeAnimationFrameCount = (int) (decorDuration * 30f);
        int startFadeFrame = start ? (int) (decor.getStartTime() * 30f) : (int) (decor.getEndTime() * 30f) - fadeAnimationFrameCount;
        int barsCount = 7;
        // Passes frames elapsed since the window opened, not the absolute frame, into
        // createBarBitmap.
        Bitmap composite = createBarBitmap(bm, frameNumber - startFadeFrame, fadeAnimationFrameCount, barsCount, start);
        canvas.drawBitmap(composite, drawMatrix, paint);
    }

    /**
     * Splits the bitmap into barCount equal horizontal bands and clears a strip at the top of each
     * band, in a fresh copy.
     */
    private Bitmap createBarBitmap(Bitmap bitmap, int frameNumber, int totalFrameCount, int barCount, boolean start) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float barSpaceHeight = h * 1f / barCount;
        // Example: h=140 with 7 bars gives 20-pixel bands, and 6 of 30 frames gives cropH =
        // (int)(20/30*6) = 4. A fade-in then clears 16 rows per band, leaving 4 visible, while a
        // fade-out clears 4 rows that grow to the full band.
        int cropH = (int) (barSpaceHeight / totalFrameCount * frameNumber);
        cropH = start ? (int) (barSpaceHeight - cropH) : cropH;

        Bitmap resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);

        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        for (int i = 0; i < barCount; i++) {
            // Each band's top is computed as i*h/barCount in integer arithmetic, so bands start on
            // whole rows even when h is not a multiple of barCount.
            canvas.drawRect(0, i * h / barCount, w, i * h / barCount + cropH, paint);
        }

        return resultBitmap;
    }


}
