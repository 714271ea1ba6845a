package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small working replacement for the over-scroll decorator library (no build of it fits the
 * support library): the called member only. Dragging a list past its first or last item pulls the
 * list along with resistance; letting go springs it back.
 */
public class OverScrollDecoratorHelper {

    public static final int ORIENTATION_VERTICAL = 0;
    public static final int ORIENTATION_HORIZONTAL = 1;

    private static final float RESISTANCE = 0.5f;

    /**
     * Returns nothing, while the real helper returns the IOverScrollDecor it attached.
     */
    public static void setUpOverScroll(final RecyclerView recyclerView, final int orientation) {
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            private float last = Float.NaN;
            private float offset;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float pos = orientation == ORIENTATION_HORIZONTAL ? event.getRawX() : event.getRawY();
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_MOVE:
                        float delta = Float.isNaN(last) ? 0 : pos - last;
                        last = pos;
                        // a pull towards an end the list can no longer scroll to
                        int direction = delta > 0 ? -1 : 1;
                        boolean atEnd = orientation == ORIENTATION_HORIZONTAL
                                ? !recyclerView.canScrollHorizontally(direction)
                                : !recyclerView.canScrollVertically(direction);
                        if (offset != 0 || (delta != 0 && atEnd)) {
                            float next = offset + delta * RESISTANCE;
                            // stop at rest instead of crossing over to the other side
                            offset = (offset != 0 && Math.signum(next) != Math.signum(offset)) ? 0 : next;
                            translate(v, offset);
                            return true;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        last = Float.NaN;
                        if (offset != 0) {
                            offset = 0;
                            if (orientation == ORIENTATION_HORIZONTAL) {
                                v.animate().translationX(0).setDuration(200).start();
                            } else {
                                v.animate().translationY(0).setDuration(200).start();
                            }
                            return true;
                        }
                        return false;
                    default:
                        last = pos;
                        return false;
                }
            }

            private void translate(View v, float value) {
                if (orientation == ORIENTATION_HORIZONTAL) {
                    v.setTranslationX(value);
                } else {
                    v.setTranslationY(value);
                }
            }
        });
    }
}
