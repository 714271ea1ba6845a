/*
 * Snaps a horizontally scrolling list so that a card sits centred, and can scale cards by their
 * distance from the middle. onScrollStateChanged does the snap once scrolling goes idle, using
 * findCenterChild to pick the target card. onScrolled rescales every attached child on each scroll
 * step. Both measure a child by the midpoint of its layout bounds through childCenter, and
 * onScrolled reads hasScaling on every call.
 */
package com.galberia.aurelios.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal carousel: when a scroll comes to rest, the card nearest the middle is scrolled to the
 * centre. With scaling on (the default), cards shrink the further they are from the centre.
 */
public class StickyRecyclerView extends RecyclerView {

    /**
     * Smallest scale, reached by a card whose centre is half the view width or more away from the
     * middle.
     */
    private static final float MIN_SCALE = 0.85f;
    /**
     * Turning scaling back on changes nothing until the next onScrolled call.
     */
    private boolean hasScaling = true;

    public StickyRecyclerView(Context context) {
        super(context);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHasScaling(boolean hasScaling) {
        this.hasScaling = hasScaling;
        // Scales are only written in onScrolled, so without this reset the cards would stay shrunk
        // once scaling is off.
        if (!hasScaling) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setScaleX(1f);
                getChildAt(i).setScaleY(1f);
            }
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            View center = findCenterChild();
            if (center != null) {
                // A positive offset means the card is right of centre, and scrolling by it moves
                // the content left. Example: width 1080 and card centre 600 give 600 - 540 = 60
                // pixels.
                int offset = childCenter(center) - getWidth() / 2;
                // The smooth scroll ends in another idle state, where the offset is 0; this check
                // keeps the snap from repeating.
                if (offset != 0) {
                    smoothScrollBy(offset, 0);
                }
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (hasScaling && getWidth() > 0 && getLayoutManager() != null && getLayoutManager().canScrollHorizontally()) {
            float half = getWidth() / 2f;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Example: width 1000 and card centre 750 give distance 250 / 500 = 0.5 and scale
                // 1 - 0.15 * 0.5 = 0.925. Cards at or past an edge are capped at distance 1, which
                // gives scale 0.85.
                float distance = Math.min(1f, Math.abs(childCenter(child) - half) / half);
                float scale = 1f - (1f - MIN_SCALE) * distance;
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
        }
    }

    private View findCenterChild() {
        View nearest = null;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int distance = Math.abs(childCenter(getChildAt(i)) - getWidth() / 2);
            // The strict comparison keeps the first of two equally near children; with no children
            // the method returns null.
            if (distance < best) {
                best = distance;
                nearest = getChildAt(i);
            }
        }
        return nearest;
    }

    private static int childCenter(View child) {
        // Uses layout bounds, so the scale set in onScrolled does not change the measured centre.
        return (child.getLeft() + child.getRight()) / 2;
    }
}
