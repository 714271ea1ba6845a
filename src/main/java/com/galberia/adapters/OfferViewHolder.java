/*
 * Holds the title, expiry, description and image views of one offer row, found once in bindViews.
 * The row registers this holder as its click handler, and a tap passes the item's current adapter
 * position to the listener.
 */
package com.galberia.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;

public class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView, expiryView, descView;
    public ImageView imageView;
    public OfferAdapter adapter;
    public OfferAdapter.OnOfferClickListener listener;

    public OfferViewHolder(OfferAdapter adapter, View view, OfferAdapter.OnOfferClickListener listener) {
        super(view);
        view.setOnClickListener(this);
        this.adapter = adapter;
        this.listener = listener;

        bindViews(view);
    }

    protected void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.txt_offer_title);
        expiryView = (TextView) view.findViewById(R.id.txt_offer_expiry);
        descView = (TextView) view.findViewById(R.id.txt_offer_desc);
        imageView = (ImageView) view.findViewById(R.id.img_offer);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) when the item is gone before
        // layout runs. The listener receives that value as it is.
        this.listener.onItemClick(getAdapterPosition());
    }
}
