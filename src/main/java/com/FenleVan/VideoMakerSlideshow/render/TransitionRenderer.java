/*
 * Draws the transition effects of a slideshow onto a Canvas, one effect per TransitionType chosen
 * in renderTransition. Most effects first draw the incoming endBitmap with endMatrix. Then, while
 * FrameTimeUtils.isNearStart holds and slideshowFrame is not 0, they overlay the outgoing picture
 * fetched from host through getFrameBitmap: partly erased (dissolve, blinds, board), masked
 * (circle, zoom, clock) or moved (slides). Progress is counted in frames over a window of 0.5 s at
 * 30 frames per second, which is 15 frames, anchored at one of the two values from
 * FrameTimeUtils.getFrameBounds. The erased and masked variants allocate a fresh ARGB_8888 bitmap
 * on each call, and several helpers change the caller's Paint or Matrix.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.TransitionType;

import java.util.Random;

/**
 * Keeps no progress state between calls: each effect is recomputed from slideshowFrame and
 * globalFrame, apart from the dissolve pattern, which also draws on the shared Random.
 */
class TransitionRenderer {
    /**
     * Source of the per-cell direction choices in createDissolveBitmap; it is unseeded, so the
     * dissolve pattern differs from run to run.
     */
    private Random random;
    /**
     * Supplies the outgoing frame bitmaps through getFrameBitmap.
     */
    private SlideshowRenderer host;
    /**
     * Scratch rectangle reused for every cell in createDissolveBitmap, so the inner loop allocates
     * no Rect.
     */
    private Rect clipRect;
    private Paint erasePaint;

    TransitionRenderer(SlideshowRenderer host) {
        this.random = new Random();
        this.clipRect = new Rect();
        this.host = host;
        this.erasePaint = new Paint();
        this.erasePaint.setColor(0);
        this.erasePaint.setStrokeWidth(20.0f);
        this.erasePaint.setStyle(Paint.Style.FILL);
        this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    }

    /**
     * renderWidth and renderWidth2 are passed on as the horizontal and vertical extents; the
     * slide, clock and zoom helpers use the second as a height. Types without their own case fall
     * to default and, like NONE, just draw endBitmap.
     */
    void renderTransition(TransitionType transitionType, Canvas canvas, Matrix startMatrix, Matrix endMatrix, Bitmap endBitmap, Paint paint, int slideshowFrame, int globalFrame, int renderWidth, int renderWidth2) {
        switch (transitionType) {
            case FADE:
                // Alpha moves between 100 and 255 over the window; drawFadeAlpha decides which way
                // it runs at each end of the chunk.
                drawFadeAlpha(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, 100, 255);
                break;
            case NONE:
                canvas.drawBitmap(endBitmap, endMatrix, paint);
                break;
            case CLOCK:
                drawClock(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, renderWidth, renderWidth2);
                break;
            case CIRCLE:
                drawPieTransition(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, renderWidth, renderWidth2);
                break;
            case ZOOM:
                drawZoom(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, renderWidth, renderWidth2);
                break;
            case FLASH_W:
                drawFlash(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, true);
                break;
            case FLASH_B:
                drawFlash(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, false);
                break;
            case SLIDE_RIGHT:
            case SLIDE_UP:
            case SLIDE_LEFT:
            case SLIDE_DOWN:
                drawSlideSequence(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, renderWidth, renderWidth2, transitionType);
                break;
            case BLIND_H:
                drawColumnBlind(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame);
                break;
            case BLIND_V:
                drawRowBlind(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame);
                break;
            case BOARD:
                drawBoard(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame);
                break;
            case DISSOLVE:
                drawDissolve(canvas, startMatrix, endMatrix, paint, endBitmap, slideshowFrame, globalFrame);
                break;
            default:
                canvas.drawBitmap(endBitmap, endMatrix, paint);
                break;
        }
        // Fade and zoom leave the shared paint changed, so its alpha is put back to fully opaque
        // for the caller's next draw; the anti-alias and colour set by drawZoomRect are not undone
        // here.
        paint.setAlpha(255);
    }

//    RENDERING

    private void drawDissolve(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame) {
        // The window runs 15 frames from the chunk's first bound; e.g. start 120 gives end 135,
        // and globalFrame 126 passes progress 6 of 15 (0.4) to the mask.
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        // The incoming image goes down first, so the holes cleared in the overlay show it.
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        // Frame 0 has nothing before it, so it only gets the plain incoming image.
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            canvas.drawBitmap(createDissolveBitmap(getFrameBitmap(slideshowFrame, endBitmap), globalFrame - start, end - start, 40, 20), startMatrix, paint);
        }
    }

    /**
     * Copies srcBitmap into a new ARGB_8888 bitmap and punches transparent holes with a CLEAR
     * paint, one per cell of a grid of boxHeight rows by boxWidth columns (40 by 20 as called from
     * drawDissolve).
     */
    private Bitmap createDissolveBitmap(Bitmap srcBitmap, int currentFrame, int totalFrames, int boxHeight, int boxWidth) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        Bitmap destBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(destBitmap);
        // Linear progress; when currentFrame equals totalFrames, each cell is cleared across its
        // full integer width or height.
        float progress = (currentFrame * 1.0f) / totalFrames;
        Paint paint = new Paint();
        destCanvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (int y = 0; y < boxHeight; y++) {
            for (int x = 0; x < boxWidth; x++) {
                int left = (x * bitmapWidth) / boxWidth;
                int top = (y * bitmapHeight) / boxHeight;
                // Each cell is cleared either horizontally or vertically, chosen at random
                boolean horizontal = random.nextBoolean();
                // Example: width 720 over 20 columns gives 36 px cells, so at progress 0.5 a
                // horizontal cell clears 18 px from its left edge, while a vertical one clears the
                // full 36 px width and half the cell height. The choice is redrawn on every call,
                // so cells switch direction from frame to frame.
                int randRight = horizontal ? (int) (left + ((bitmapWidth / boxWidth) * progress)) : (bitmapWidth / boxWidth) + left;
                int randBottom = horizontal ? (bitmapHeight / boxHeight) + top : (int) (top + ((bitmapHeight / boxHeight) * progress));
                clipRect.set(left, top, randRight, randBottom);
                destCanvas.drawRect(clipRect, paint);
            }
        }
        return destBitmap;
    }

    private void drawRowBlind(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            // Same 15-frame window and frame 0 rule as drawDissolve, with 20 horizontal bands.
            canvas.drawBitmap(createRowBlindBitmap(getFrameBitmap(slideshowFrame, endBitmap), globalFrame - start, end - start, 20), startMatrix, paint);
        }
    }

    private Bitmap createRowBlindBitmap(Bitmap srcBitmap, int currentFrame, int totalFrames, int amount) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        // Band thickness grows linearly up to the integer band pitch bitmapHeight / amount; e.g.
        // height 1280 and 20 bands give a 64 px pitch, and frame 5 of 15 gives (int)(64 / 15 * 5)
        // = 21 px cleared.
        int rowHeight = (int) ((bitmapHeight / amount * 1.0f) / totalFrames * currentFrame);
        Bitmap destBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        destCanvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (int y = 0; y < amount; y++) {
            // Each band starts on its own pitch line, (bitmapHeight * y) / amount, and grows
            // downward from it by rowHeight.
            destCanvas.drawRect(0.0f, (bitmapHeight * y) / amount, bitmapWidth, ((bitmapHeight * y) / amount) + rowHeight, paint);
        }
        return destBitmap;
    }

    private void drawColumnBlind(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            canvas.drawBitmap(createColumnBlindBitmap(getFrameBitmap(slideshowFrame, endBitmap), globalFrame - start, end - start, 20), startMatrix, paint);
        }
    }

    private Bitmap createColumnBlindBitmap(Bitmap srcBitmap, int currentFrame, int totalFrames, int boxes) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        // The thickness is derived from the height, as in createRowBlindBitmap, and drawn in the
        // rotated canvas, where it becomes a column width.
        int colHeight = (int) ((bitmapHeight / boxes * 1.0f) / totalFrames * currentFrame);
        Bitmap destBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        destCanvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        // The canvas is rotated before the CLEAR bands are drawn, so the bands below come out as
        // columns.
        destCanvas.rotate(90.0f, bitmapWidth / 2, bitmapHeight / 2);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        for (int y = 0; y < boxes; y++) {
            destCanvas.drawRect(0.0f, (bitmapHeight * y) / boxes, bitmapWidth, ((bitmapHeight * y) / boxes) + colHeight, paint);
        }
        return destBitmap;
    }

    private void drawFlash(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, boolean isWhite) {
        // Here the outgoing image is drawn whole over the incoming one and then tinted by
        // drawFlashFrame, whose timing uses the chunk before slideshowFrame.
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            Bitmap frameBitmap = getFrameBitmap(slideshowFrame, endBitmap);
            canvas.drawBitmap(frameBitmap, startMatrix, paint);
            drawFlashFrame(canvas, startMatrix, frameBitmap, slideshowFrame - 1, globalFrame, isWhite);
        }
    }

    private void drawBoard(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            // Same window and frame 0 rule as the blinds, with a 20 by 20 grid of bands.
            canvas.drawBitmap(createBoardBitmap(getFrameBitmap(slideshowFrame, endBitmap), globalFrame - start, end - start, 20, 20), startMatrix, paint);
        }
    }

    private Bitmap createBoardBitmap(Bitmap srcBitmap, int currentFrame, int totalFrames, int gridHeight, int gridWidth) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        // Horizontal bands grow from the height pitch and vertical bands from the width pitch;
        // both reach their full pitch at the end of the window.
        int rowHeight = (int) (((bitmapHeight / gridHeight) * 1.0f) / totalFrames * currentFrame);
        int colWidth = (int) (((bitmapWidth / gridWidth) * 1.0f) / totalFrames * currentFrame);
        Bitmap destBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        destCanvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // One loop draws both band sets, indexing rows against gridHeight and columns against
        // gridWidth; with the 20 by 20 grid passed by drawBoard, both counts are 20.
        for (int y = 0; y < gridHeight; y++) {
            destCanvas.drawRect(0.0f, (bitmapHeight * y) / gridHeight, bitmapWidth, ((bitmapHeight * y) / gridHeight) + rowHeight, paint);
            destCanvas.drawRect((bitmapWidth * y) / gridWidth, 0.0f, ((bitmapWidth * y) / gridWidth) + colWidth, bitmapHeight, paint);
        }
        return destBitmap;
    }

    private void drawFlashFrame(Canvas canvas, Matrix matrix, Bitmap bitmap, int frame, int currentFrame, boolean isWhite) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(frame);
        // The window is the last 15 frames of the given chunk, ending at its second bound.
        int start = (int) (chunkBounds[1] - 0.5f * 30.0f);
        // Alpha climbs from 0 to 200 across that window; e.g. 6 frames in gives 6 / 15 * 200 = 80.
        int alpha = (int) (((currentFrame - start) * 1.0f) / (chunkBounds[1] - start) * 200.0f);
        // Flag 2 is Paint.FILTER_BITMAP_FLAG, which smooths the bitmap when the matrix scales it.
        Paint paint = new Paint(2);
        if (isWhite) {
            ColorMatrix colorMatrix = new ColorMatrix();
            // The fifth entry of each colour row is an offset, so alpha is added to red, green and
            // blue, brightening the image toward white; the alpha row stays identity.
            colorMatrix.set(new float[]{1.0f, 0.0f, 0.0f, 0.0f, alpha, 0.0f, 1.0f, 0.0f, 0.0f, alpha, 0.0f, 0.0f, 1.0f, 0.0f, alpha, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            // The brightened copy is drawn slightly translucent over the plain draw made in
            // drawFlash: at alpha 80 the paint alpha is 255 - 20 = 235.
            paint.setAlpha(255 - (alpha / 4));
            canvas.drawBitmap(bitmap, matrix, paint);
            return;
        }
        canvas.drawBitmap(bitmap, matrix, paint);
        // drawColor covers the whole canvas clip, not just the bitmap, darkening everything by the
        // growing black alpha.
        canvas.drawColor(Color.argb(alpha, 0, 0, 0));
    }

    private void drawSlideSequence(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int renderWidth, int renderWidth2, TransitionType transitionType) {
        // endMatrix is used here before drawSlideStep overwrites it, so this order keeps the
        // incoming image in place.
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            // Passes the outgoing bitmap in the endBitmap slot and the chunk before slideshowFrame
            // for timing.
            drawSlideStep(canvas, startMatrix, endMatrix, paint, getFrameBitmap(slideshowFrame, endBitmap), slideshowFrame - 1, globalFrame, renderWidth, renderWidth2, transitionType);
        }
    }

    private void drawClock(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int renderWidth, int renderWidth2) {
        // The saved state is restored after drawClockSector, which concatenates startMatrix onto
        // the canvas; without restore, that matrix would stay applied to later drawing.
        canvas.save();
        canvas.drawBitmap(endBitmap, endMatrix, paint);
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame) && slideshowFrame != 0) {
            drawClockSector(canvas, startMatrix, getFrameBitmap(slideshowFrame, endBitmap), slideshowFrame - 1, globalFrame, renderWidth, renderWidth2);
        }
        canvas.restore();
    }

    /**
     * Falls back from the bitmap host gives for slideshowFrame, to the one for slideshowFrame - 1,
     * then to defaultBitmap, so callers get a non-null bitmap whenever defaultBitmap is non-null.
     */
    private Bitmap getFrameBitmap(int slideshowFrame, Bitmap defaultBitmap) {
        Bitmap bitmap = host.getFrameBitmap(slideshowFrame);
        if (bitmap == null) {
            bitmap = host.getFrameBitmap(slideshowFrame - 1);
        }
        if (bitmap == null) {
            bitmap = defaultBitmap;
        }
        return bitmap;
    }

    private void drawPieTransition(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int width, int height) {
        // Within the window, the outgoing image is drawn whole and a growing circle of the
        // incoming image is laid over it; on frame 0 and outside the window, only the incoming
        // image is drawn.
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame)) {
            if (slideshowFrame != 0) {
                canvas.drawBitmap(getFrameBitmap(slideshowFrame, endBitmap), startMatrix, paint);
                canvas.drawARGB(0, 0, 0, 0);
                drawPie(canvas, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, width, height);
            } else {
                canvas.drawBitmap(endBitmap, endMatrix, paint);
            }
        } else {
            canvas.drawBitmap(endBitmap, endMatrix, paint);
        }
    }

    private void drawPie(Canvas canvas, Matrix matrix, Paint paint, Bitmap bitmap, int slideshowFrame, int globalFrame, int width, int height) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        // The radius grows linearly from 0 to width * sqrt(2) / 2, half the diagonal of a square
        // with side width, over the 15 frames; e.g. width 720 at 5 of 15 frames gives about 509.1
        // / 3 = 169.7.
        canvas.drawBitmap(createCircleMask(bitmap,
                (globalFrame - start) * ((float) (width * Math.sqrt(2.0d) / 2.0d) - 0.0f) / (end - start) + 0.0f),
                matrix, paint);
    }

    /**
     * Draws a filled anti-aliased circle centred on the bitmap, then draws srcBitmap with SRC_IN,
     * so only pixels inside the circle survive and the rest stays transparent.
     */
    private Bitmap createCircleMask(Bitmap srcBitmap, float radius) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        Paint paint2 = new Paint(2);
        // setFlags replaces the flags given to the constructor, leaving only ANTI_ALIAS_FLAG
        // (value 1).
        paint2.setFlags(1);
        paint2.setColor(-12434878);
        destCanvas.drawCircle(srcBitmap.getWidth() / 2, srcBitmap.getHeight() / 2, radius, paint2);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        destCanvas.drawBitmap(srcBitmap, rect, rect, paint);
        return output;
    }

    private void drawZoom(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int renderWidth, int renderWidth2) {
        // Within the window the outgoing image is drawn first; on frame 0 only that bitmap is
        // drawn, and the zoom square follows only for later frames.
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame)) {
            canvas.drawBitmap(getFrameBitmap(slideshowFrame, endBitmap), startMatrix, paint);
            if (slideshowFrame != 0) {
                drawZoomRect(canvas, endMatrix, paint, endBitmap, slideshowFrame, globalFrame, renderWidth, renderWidth2);
                return;
            }
            return;
        }
        canvas.drawBitmap(endBitmap, endMatrix, paint);
    }

    private void drawZoomRect(Canvas canvas, Matrix matrix, Paint paint, Bitmap bitmap, int slideshowFrame, int globalFrame, int width, int height) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int start = chunkBounds[0];
        int end = (int) (start + 0.5f * 30.0f);
        // progress is the side length of a centred square that grows from 0 to width; e.g. width
        // 720, height 1280 at 5 of 15 frames gives side 240 and a rect from 240 to 480 across and
        // 520 to 760 down.
        float progress = ((globalFrame - start) * width * 1.0f) / (end - start);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas destCanvas = new Canvas(output);
        Paint paint2 = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The caller's paint is reused for the mask square and gains anti-aliasing and a fixed
        // colour, which renderTransition does not reset.
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        float left = (width - progress) / 2.0f;
        float right = left + progress;
        float top = (height - progress) / 2.0f;
        float bottom = top + progress;
        Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
        destCanvas.drawRect(left, top, right, bottom, paint);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN scales the whole bitmap into dst and keeps it only where the square was drawn, so
        // the incoming image appears shrunk inside the square rather than cropped.
        destCanvas.drawBitmap(bitmap, rect, dst, paint2);
        canvas.drawBitmap(output, matrix, paint);
    }

    // Fills the part of the previous frame that the clock hand has not swept yet
    private void drawClockSector(Canvas canvas, Matrix matrix, Bitmap bitmap, int slideshowFrame, int globalFrame, int width, int height) {
        int endClip;
        int endClip2;
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        // Timing comes from the last 15 frames of the given chunk, ending at its second bound.
        int start = (int) (chunkBounds[1] - 0.5f * 30.0f);
        int end = chunkBounds[1];
        // Concatenating the matrix lets the path below be built in the bitmap's own
        // width-by-height space; the save and restore in drawClock undo it.
        canvas.concat(matrix);
        // Sweep angle from 0 to 359 degrees over the window; e.g. 5 of 15 frames gives 5 * 359 /
        // 15 = 119.
        int currentDeg = ((globalFrame - start) * 359) / (end - start);
        // Each branch finds a point on the frame border that moves counterclockwise from the right
        // middle: 45 degrees lands on the top-right corner, 135 on top-left, 225 on bottom-left
        // and 315 on bottom-right. At 0 and 180 degrees tan is zero or nearly so, and double
        // division yields an infinite or huge value that the int cast and the clamps pin to the
        // border instead of throwing.
        if (currentDeg <= 90) {
            endClip = (int) ((width / 2) + (width * (1.0d / Math.tan(Math.toRadians(currentDeg))) * 1.0d / 2.0d));
            endClip2 = (int) ((height / 2) - ((Math.tan(Math.toRadians(currentDeg)) * height) * 1.0d / 2.0d));
        } else if (currentDeg <= 180) {
            endClip = (int) ((width / 2) + (width * (1.0d / Math.tan(Math.toRadians(currentDeg))) * 1.0d / 2.0d));
            endClip2 = (int) ((height / 2) + (height * Math.tan(Math.toRadians(currentDeg)) * 1.0d / 2.0d));
        } else if (currentDeg <= 270) {
            endClip = (int) ((width / 2) - (width * (1.0d / Math.tan(Math.toRadians(currentDeg))) * 1.0d / 2.0d));
            endClip2 = (int) ((height / 2) + (height * Math.tan(Math.toRadians(currentDeg)) * 1.0d / 2.0d));
        } else {
            endClip = (int) ((width / 2) - (width * (1.0d / Math.tan(Math.toRadians(currentDeg))) * 1.0d / 2.0d));
            endClip2 = (int) ((height / 2) - (height * Math.tan(Math.toRadians(currentDeg)) * 1.0d / 2.0d));
        }
        // The clamps keep the point on the border; e.g. at 60 degrees with width 720, y comes out
        // negative and becomes 0, while x = 360 + 720 * 0.577 / 2 truncates to 567, giving (567,
        // 0) on the top edge.
        if (endClip > width) {
            endClip = width;
        }
        if (endClip < 0) {
            endClip = 0;
        }
        if (endClip2 > height) {
            endClip2 = height;
        }
        if (endClip2 < 0) {
            endClip2 = 0;
        }
        // Corners in counterclockwise order from top-right; the loop below walks from the first
        // corner the hand has not yet passed up to bottom-right.
        Point[] pointArr = new Point[5];
        pointArr[0] = new Point(width, 0);
        pointArr[1] = new Point(0, 0);
        pointArr[2] = new Point(0, height);
        pointArr[3] = new Point(width, height);
        pointArr[4] = new Point(width, height / 2);
        Path path = new Path();
        int index = 0;
        path.moveTo(width, height / 2);
        path.lineTo(width / 2, height / 2);
        path.lineTo(endClip, endClip2);
        // index picks the first corner still ahead of the edge point: the top edge starts at
        // top-left, the left edge at bottom-left, the bottom edge at bottom-right, and the lower
        // right edge at index 4, so no corners are added. A point still on the upper right edge
        // keeps index 0, and the path takes every corner.
        if (endClip != width || endClip2 > height / 2) {
            if (endClip2 == 0) {
                index = 1;
            } else if (endClip == 0) {
                index = 2;
            } else if (endClip2 == height) {
                index = 3;
            } else if (endClip == width && endClip2 > height / 2) {
                index = 4;
            }
        }
        while (index < 4) {
            path.lineTo(pointArr[index].x, pointArr[index].y);
            index++;
        }
        // Closing at the right middle completes a region bounded by the starting ray, the hand and
        // the border.
        path.lineTo(width, height / 2);
        Paint paint = new Paint(2);
        paint.setStyle(Paint.Style.FILL);
        // The shader paints the outgoing bitmap through the path at its own coordinates; CLAMP
        // repeats edge pixels where the path reaches outside the bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawPath(path, paint);
    }

    private void drawSlideStep(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int renderWidth, int renderWidth2, TransitionType transitionType) {
        int[] chunkBounds = FrameTimeUtils.getFrameBounds(slideshowFrame);
        int bitmapWidth = endBitmap.getWidth();
        int bitmapHeight = endBitmap.getHeight();
        // The window is the last 15 frames of the given chunk.
        int start = (int) (chunkBounds[1] - 0.5f * 30.0f);
        int end = chunkBounds[1];
        int progress = globalFrame - start;
        int duration = end - start;
        // Overwrites the caller's endMatrix with startMatrix and then adds the slide offset, so
        // after this call that matrix holds the moved transform, not its original value.
        endMatrix.set(startMatrix);
        int startPosX = 0;
        int startPosY = 0;
        int endPosX = 0;
        int endPosY = 0;
        // Horizontal slides centre the bitmap vertically within renderWidth2; vertical slides keep
        // it at the top and use renderWidth2 as the travel distance.
        switch (transitionType) {
            case SLIDE_LEFT:
                startPosX = 0;
                startPosY = (renderWidth2 - bitmapHeight) / 2;
                endPosX = -renderWidth;
                endPosY = (renderWidth2 - bitmapHeight) / 2;
                break;
            case SLIDE_RIGHT:
                startPosX = 0;
                startPosY = (renderWidth2 - bitmapHeight) / 2;
                endPosX = renderWidth;
                endPosY = (renderWidth2 - bitmapHeight) / 2;
                break;
            case SLIDE_UP:
                startPosX = 0;
                startPosY = 0;
                endPosX = 0;
                endPosY = -renderWidth2;
                break;
            case SLIDE_DOWN:
                startPosX = 0;
                startPosY = 0;
                endPosX = 0;
                endPosY = renderWidth2;
                break;
        }
        // Linear interpolation; e.g. SLIDE_LEFT with renderWidth 720 at 5 of 15 frames moves x to
        // -720 * 5 / 15 = -240. Other types leave every position at 0, so the bitmap is drawn at
        // startMatrix without moving.
        endMatrix.postTranslate(startPosX + ((endPosX - startPosX) * progress) * 1.0f / duration,
                startPosY + ((endPosY - startPosY) * progress * 1.0f) / duration);
        canvas.drawBitmap(endBitmap, endMatrix, paint);
    }

    private void drawFadeAlpha(Canvas canvas, Matrix startMatrix, Matrix endMatrix, Paint paint, Bitmap endBitmap, int slideshowFrame, int globalFrame, int startAlpha, int endAlpha) {
        // Near the chunk start, alpha rises from startAlpha to endAlpha (100 to 255 for FADE);
        // near its end it falls back from endAlpha to startAlpha; elsewhere the image is opaque.
        if (FrameTimeUtils.isNearStart(slideshowFrame, globalFrame)) {
            applyFadeOut(FrameTimeUtils.getFrameBounds(slideshowFrame)[0], 0.5f, globalFrame, startAlpha, endAlpha, paint);
        } else if (FrameTimeUtils.isNearEnd(slideshowFrame, globalFrame)) {
            applyFadeIn(FrameTimeUtils.getFrameBounds(slideshowFrame)[1], 0.5f, globalFrame, startAlpha, endAlpha, paint);
        } else {
            paint.setAlpha(255);
        }
        canvas.drawBitmap(endBitmap, endMatrix, paint);
    }

    void applyFadeIn(int boundFrame, float seconds, int currentFrame, int startAlpha, int endAlpha, Paint paint) {
        // Runs over the last fadeFrames before boundFrame: at boundFrame - 15 the alpha is
        // endAlpha, and at boundFrame it is startAlpha. fadeFrames must be at least 1, or the
        // integer division throws ArithmeticException.
        int fadeFrames = (int) (30.0f * seconds);
        paint.setAlpha(endAlpha + (((currentFrame - (boundFrame - fadeFrames)) * (startAlpha - endAlpha)) / fadeFrames));
    }

    void applyFadeOut(int boundFrame, float seconds, int currentFrame, int startAlpha, int endAlpha, Paint paint) {
        // Runs over the frames after boundFrame; e.g. 100 to 255 with seconds 0.5, at 6 frames in,
        // gives 100 + 6 * 155 / 15 = 162, truncated by integer division.
        paint.setAlpha(startAlpha + (((currentFrame - boundFrame) * (endAlpha - startAlpha)) / ((int) (seconds * 30.0f))));
    }

}
