/*
 * Keeps an ordered list of decors whose matrices map bitmap pixels to this view's pixels. It draws
 * them in list order, with a frame and two handles around the selected one, and turns touch
 * gestures into matrix changes. A down event picks the action: the top-left handle removes, the
 * bottom-right handle starts scale-and-rotate, and otherwise the topmost decor under the finger is
 * selected and dragged. Move events apply the change since the previous event. Up reports the
 * release and, for a still tap on the already selected decor, an edit request.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.FenleVan.VideoMakerSlideshow.model.DecorText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The overlay of the sticker and text screens: draws the decors over the preview, selects one on
 * touch, moves it by dragging, scales and rotates it with the bottom-right handle and removes it
 * with the top-left one. Decor matrices are in this view's pixels.
 */
public class CustomDrawView extends View {

    /** Indexes are positions in getDecor(); -1 means none. */
    public interface DrawHandlerListener {
        void onItemChanged(int fromIndex, int toIndex);

        void onItemRemoved(int index);

        /** Each move, scale or rotate step of the selected decor, and its release. */
        void onItemTouched(int index, int action);

        /** A tap on the decor that was already selected. */
        default void onEditDecorText(int index) {
        }
    }

    public interface OnChangeItemStickerListener {
        void onDecorSelected(Decor decor);
    }

    /**
     * NONE means no gesture is in progress; DRAG translates the selected decor; SCALE scales and
     * rotates it about its centre.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_SCALE = 2;

    /**
     * List order is draw order: later decors are drawn on top and are hit first.
     */
    private final ArrayList<Decor> decors = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At density 2 the handles have a 24 px radius and accept touches within 36 px.
     */
    private final float handleRadius;
    private int selected = -1;
    private int mode = MODE_NONE;
    /**
     * Together they tell a still tap on the selected decor from a drag.
     */
    private boolean moved, tappedSelected;
    /**
     * Pointer position of the previous event; move steps use the change from it.
     */
    private float lastX, lastY;
    private DrawHandlerListener handlerListener;
    private OnChangeItemStickerListener changeListener;
    private CustomPreviewView previewView;

    public CustomDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnHandlerItemListener(DrawHandlerListener listener) {
        this.handlerListener = listener;
    }

    public void setOnChangeItemStickerListener(OnChangeItemStickerListener listener) {
        this.changeListener = listener;
    }

    /** The preview under this view; it is redrawn with refresh and updateDecors. */
    public void setCustomPreviewView(CustomPreviewView previewView) {
        this.previewView = previewView;
    }

    /**
     * The live list, not a copy; changes show after the next invalidate.
     */
    public List<Decor> getDecor() {
        return decors;
    }

    public int getDecorCount() {
        return decors.size();
    }

    /**
     * Appended as they are: their matrices and selection flags are not changed.
     */
    public void addDecors(List<? extends Decor> list) {
        decors.addAll(list);
        invalidate();
    }

    /**
     * Adds the bitmap as a new selected decor, centred and at most 80 % of this view's width. Its
     * PNG goes to the cache folder, where the renderer reads it. type: 1 sticker, 0 text.
     */
    public Decor addSticker(Bitmap bitmap, int type) {
        return add(new Decor(bitmap, newPath()));
    }

    public DecorText addText(Bitmap bitmap, int type, String text) {
        return (DecorText) add(new DecorText(bitmap, newPath(), text));
    }

    private String newPath() {
        // nanoTime keeps each decor's file name distinct.
        return new File(getContext().getCacheDir(), "decor_" + System.nanoTime() + ".png").getPath();
    }

    private Decor add(Decor decor) {
        Bitmap bitmap = decor.getBitmap();
        // Needs a laid-out view. For example, in a view 1000 px wide a 1200 px bitmap gets min(1,
        // 800/1200) = 0.667, while a 400 px one gets 1 and is never enlarged.
        float scale = Math.min(1f, getWidth() * 0.8f / bitmap.getWidth());
        decor.getDrawMatrix().setScale(scale, scale);
        // Centres the scaled bitmap: with a view height of 1500 and a 600 px bitmap scaled to 400,
        // the top is (1500 - 400) / 2 = 550.
        decor.getDrawMatrix().postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        decors.add(decor);
        // The new decor becomes the selected one without listener calls.
        selectDecor(decors.size() - 1);
        return decor;
    }

    /** Marks one decor selected without telling the listeners; -1 selects none. */
    public void selectDecor(int index) {
        for (int i = 0; i < decors.size(); i++) {
            decors.get(i).setSelected(i == index);
        }
        selected = index;
        invalidate();
    }

    public void reset() {
        resetDecors();
    }

    public void resetDecors() {
        decors.clear();
        // Clears without listener calls.
        selected = -1;
        invalidate();
    }

    public void updateDecors() {
        refresh();
    }

    public void refresh() {
        invalidate();
        if (previewView != null) previewView.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < decors.size(); i++) {
            Decor decor = decors.get(i);
            if (decor.getBitmap() == null) continue;
            canvas.drawBitmap(decor.getBitmap(), decor.getDrawMatrix(), paint);
            if (i == selected) {
                float[] c = corners(decor);
                // Draws the four edges; when k is 6 the modulo joins the last corner back to the
                // first.
                for (int k = 0; k < 8; k += 2) {
                    canvas.drawLine(c[k], c[k + 1], c[(k + 2) % 8], c[(k + 3) % 8], framePaint);
                }
                // Index 0 is the top-left remove handle and index 4 the bottom-right scale handle.
                canvas.drawCircle(c[0], c[1], handleRadius, framePaint);
                canvas.drawCircle(c[4], c[5], handleRadius, framePaint);
            }
        }
    }

    /** The bitmap's corners in view pixels: top-left, top-right, bottom-right, bottom-left. */
    private float[] corners(Decor decor) {
        float w = decor.getBitmap().getWidth(), h = decor.getBitmap().getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        // Mapping through the matrix makes the frame and handles follow rotation and scale.
        decor.getDrawMatrix().mapPoints(points);
        return points;
    }

    private boolean near(float[] c, int k, float x, float y) {
        return Math.hypot(c[k] - x, c[k + 1] - y) <= handleRadius * 1.5f;
    }

    /** The topmost decor whose bitmap covers (x, y), or -1. */
    private int findDecor(float x, float y) {
        // Walks from the end so the decor drawn on top wins.
        for (int i = decors.size() - 1; i >= 0; i--) {
            Decor decor = decors.get(i);
            if (decor.getBitmap() == null) continue;
            Matrix inverse = new Matrix();
            decor.getDrawMatrix().invert(inverse);
            float[] p = {x, y};
            // The touch is mapped back into the bitmap's own pixels, so a rotated or scaled decor
            // is tested against its real outline.
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= decor.getBitmap().getWidth() && p[1] <= decor.getBitmap().getHeight()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A touch on nothing deselects and is not consumed, so the preview below gets its click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no mode and no movement.
                mode = MODE_NONE;
                moved = false;
                float[] c = selected != -1 ? corners(decors.get(selected)) : null;
                // The remove handle is checked first, so it wins even when another decor lies
                // under it.
                if (c != null && near(c, 0, x, y)) {
                    int removed = selected;
                    decors.remove(removed);
                    selected = -1;
                    invalidate();
                    // The reported index is the removed decor's old position; those after it have
                    // moved down by one.
                    if (handlerListener != null) handlerListener.onItemRemoved(removed);
                    return true;
                }
                if (c != null && near(c, 4, x, y)) {
                    mode = MODE_SCALE;
                    tappedSelected = false;
                } else {
                    int hit = findDecor(x, y);
                    // True only when the down lands on the decor that was already selected.
                    tappedSelected = hit != -1 && hit == selected;
                    if (hit != selected) {
                        int from = selected;
                        selectDecor(hit);
                        // Passes the old and new indexes, either of which may be -1.
                        if (handlerListener != null) handlerListener.onItemChanged(from, hit);
                    }
                    // Returning false also means no further events of this gesture reach this
                    // view.
                    if (hit == -1) return false;
                    mode = MODE_DRAG;
                    // Fires on every hit, including the decor that was already selected.
                    if (changeListener != null) changeListener.onDecorSelected(decors.get(hit));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignored when the down hit nothing or the selection is gone.
                if (mode == MODE_NONE || selected == -1) break;
                Matrix matrix = decors.get(selected).getDrawMatrix();
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else {
                    // Scale and turn about the decor's centre as the handle moves around it.
                    float[] corner = corners(decors.get(selected));
                    // Corners 0 and 4 are diagonal, so their midpoint is the centre.
                    float cx = (corner[0] + corner[4]) / 2, cy = (corner[1] + corner[5]) / 2;
                    // For example, with centre (100, 100), last (150, 100) and now (200, 100),
                    // scale is 100 / 50 = 2 at 0 degrees; moving instead to (100, 150) gives scale
                    // 1 and 90 degrees.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    float degrees = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postScale(scale, scale, cx, cy);
                    matrix.postRotate(degrees, cx, cy);
                }
                moved = true;
                // The raw getAction is passed on, so listeners can tell move steps from the
                // release.
                if (handlerListener != null) handlerListener.onItemTouched(selected, event.getAction());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that started on a decor or a handle reports its release.
                if (mode != MODE_NONE && handlerListener != null) {
                    handlerListener.onItemTouched(selected, event.getAction());
                    if (tappedSelected && !moved) handlerListener.onEditDecorText(selected);
                }
                mode = MODE_NONE;
                break;
        }
        // Stored after every handled event, so the next move step starts from this position.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
