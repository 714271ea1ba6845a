/*
 * Lets DiffUtil compare two HomeCard lists: cards count as the same item when their getValue()
 * strings are equal, and as unchanged only when HomeCard.equals holds. HomeCard as shown does not
 * override equals, so that second test is true only for the same instance.
 */
package com.galberia.aurelios.utilities;

import android.support.v7.util.DiffUtil;

import java.util.List;

public class DiffCallback extends DiffUtil.Callback {

    List<HomeCard> oldItems;
    List<HomeCard> newItems;

    public DiffCallback(List<HomeCard> oldItems, List<HomeCard> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).getValue().equals(newItems.get(newItemPosition).getValue());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldItems.get(oldItemPosition).equals(newItems.get(newItemPosition));
    }

    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The default DiffUtil payload is null, so a changed item is rebound in full.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
