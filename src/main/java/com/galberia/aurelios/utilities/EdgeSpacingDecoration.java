/*
 * Adds spacing before the first adapter item on the left and after the last on the right, giving
 * outer margins to a horizontal list while middle items get nothing extra.
 */
package com.galberia.aurelios.utilities;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public EdgeSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int totalItemCount = state.getItemCount();

        // With a single item only the left spacing is added, because position 0 is matched first.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left+= spacing;
        } else if(parent.getChildAdapterPosition(view) == (totalItemCount-1))
        {
            outRect.right+=spacing;
        }
    }
}
