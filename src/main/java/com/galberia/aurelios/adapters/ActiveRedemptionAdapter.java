/*
 * RecyclerView adapter over a list of RedeemInfo that the caller owns. It keeps that list itself,
 * not a copy, so the caller must notify it after changing the list. Each row shows the reward
 * name, or a generic text when the name is empty. The expiry is formatted by DateFormatter with
 * the post-redemption pattern. The view holder forwards taps to the listener.
 */
package com.galberia.aurelios.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.models.RedeemInfo;
import com.galberia.utils.DateFormatter;

import java.util.ArrayList;

/**
 * One card per active redemption code: the reward's name and the code's expiry. A tap reports the
 * card's position in the list it was given.
 */
public class ActiveRedemptionAdapter extends RecyclerView.Adapter<ActiveRedemptionAdapter.RedemptionViewHolder> {

    public interface OnRedemptionListener {
        void onRedemptionClick(int position);
    }

    private final Context context;
    private final ArrayList<RedeemInfo> redemptions;
    /**
     * Must not be null: the holder calls it without a check.
     */
    private final OnRedemptionListener listener;

    public ActiveRedemptionAdapter(Context context, ArrayList<RedeemInfo> redemptions, OnRedemptionListener listener) {
        this.context = context;
        this.redemptions = redemptions;
        this.listener = listener;
    }

    @Override
    public RedemptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active_redemption, parent, false);
        return new RedemptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RedemptionViewHolder holder, int position) {
        RedeemInfo info = redemptions.get(position);
        // An empty or null reward name shows the str_RedeemBy text instead.
        holder.nameText.setText(TextUtils.isEmpty(info.getRedeemedRewardName())
                ? context.getString(R.string.str_RedeemBy) : info.getRedeemedRewardName());
        // in local time, as the code page shows it
        holder.expiryText.setText(context.getString(R.string.str_code_expires, new DateFormatter(context).formatDate(context,
                info.getExpiringOn(), context.getString(R.string.date_postRedemptionFormat))));
    }

    @Override
    public int getItemCount() {
        return redemptions.size();
    }

    class RedemptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText;
        final TextView expiryText;

        RedemptionViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_redemption_name);
            expiryText = (TextView) itemView.findViewById(R.id.txt_redemption_expiry);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a layout change, and
            // that value is passed on unchanged.
            listener.onRedemptionClick(getAdapterPosition());
        }
    }
}
