/*
 * Spaces grid items so every gap between columns is the same spacing: with includeEdge the outer
 * edges and the top and bottom also get full spacing, without it only inner gaps do. Adapter
 * positions below headerCount are headers and get zero offsets.
 */
package com.galberia.aurelios.utilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
    private int spanCount;
    private int headerCount;
    private int spacing;
    private boolean includeEdge;

    public GridSpacingDecoration(
            int spanCount, int spacing, boolean includeEdge, int headerCount)
    {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.headerCount = headerCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Subtracting the headers makes the first grid item position 0; NO_POSITION also lands in
        // the zero-offset branch.
        int position = parent.getChildAdapterPosition(view) - headerCount; // item position
        if (position >= 0) {
            int column = position % spanCount; // item column
            if (includeEdge) {
                // Each column's share is spacing split by column; with spanCount 3 and spacing 30,
                // columns get left/right 30/10, 20/20 and 10/30, so each inner gap is 10+20 = 30.
                // Integer division can leave a pixel off when spacing does not divide evenly.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every item gets bottom spacing, so rows are
                // separated once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, columns get left/right 0/20, 10/10 and 20/0, so
                // outer edges stay flush and inner gaps are 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get top spacing, separating them from the row above.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        } else {
            outRect.left = 0;
            outRect.right = 0;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
