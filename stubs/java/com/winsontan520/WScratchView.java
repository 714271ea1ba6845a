// Small working replacement for com.winsontan520.WScratchView (the Android-WScratchView library is
// not served for this build). A view that draws a cover bitmap over what lies beneath it, clears
// the cover along the finger's path and reports the cleared share (0-100) to its callback.
package com.winsontan520;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WScratchView extends View {
    /** The cleared share is counted on a GRID x GRID raster of the view. */
    private static final int GRID = 20;
    private final boolean[] cleared = new boolean[GRID * GRID];
    private final Path clearedPath = new Path();
    private final Rect bounds = new Rect();
    private final float radius;
    private Bitmap scratchBitmap;
    private boolean scratchable = true;
    private OnScratchCallback onScratchCallback;
    private float lastX, lastY;

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 15 * getResources().getDisplayMetrics().density;
    }

    public void setScratchBitmap(Bitmap bitmap) {
        scratchBitmap = bitmap;
        invalidate();
    }

    public void setScratchable(boolean flag) {
        scratchable = flag;
    }

    public void setOnScratchCallback(OnScratchCallback callback) {
        onScratchCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scratchBitmap == null) return;
        canvas.save();
        canvas.clipPath(clearedPath, Region.Op.DIFFERENCE);
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(scratchBitmap, null, bounds, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scratchable || getWidth() == 0 || getHeight() == 0) return false;
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                scratch(lastX, lastY, x, y);
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        if (onScratchCallback != null) onScratchCallback.onScratch(getScratchedPercentage());
        return true;
    }

    /** Clears circles of the stroke's radius along the segment, half a radius apart. */
    private void scratch(float fromX, float fromY, float toX, float toY) {
        int steps = Math.max(1, (int) (Math.hypot(toX - fromX, toY - fromY) / (radius / 2)));
        float cellW = getWidth() / (float) GRID, cellH = getHeight() / (float) GRID;
        for (int i = 0; i <= steps; i++) {
            float px = fromX + (toX - fromX) * i / steps, py = fromY + (toY - fromY) * i / steps;
            clearedPath.addCircle(px, py, radius, Path.Direction.CW);
            for (int cell = 0; cell < cleared.length; cell++) {
                float cx = (cell % GRID + 0.5f) * cellW, cy = (cell / GRID + 0.5f) * cellH;
                if (Math.hypot(cx - px, cy - py) <= radius) cleared[cell] = true;
            }
        }
    }

    private float getScratchedPercentage() {
        int count = 0;
        for (boolean cell : cleared) if (cell) count++;
        return count * 100f / cleared.length;
    }

    public static abstract class OnScratchCallback {
        public abstract void onScratch(float percentage);
    }
}
