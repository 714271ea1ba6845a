/*
 * Binds each redeemable reward as a RecyclerView row showing its discount amount, formatted by
 * AppUtils, and its point cost. All three text views are dimmed when the amount exceeds the points
 * balance given at construction.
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
import com.galberia.aurelios.utilities.AppUtils;
import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class RewardRecyclerAdapter extends RecyclerView.Adapter{
    private ArrayList<RedeemableItem> items;
    private Context context;
    private double points = 0D;

    public RewardRecyclerAdapter(Context context, ArrayList<RedeemableItem> items, double points){
        this.context = context;
        this.items = items;
        this.points = points;
    }

    public RewardViewHolder createRewardViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_redeem, parent, false);
        return new RewardViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRewardViewHolder(parent, viewType);
    }

    public void bindViewHolder(RewardViewHolder holder, int position){
        RedeemableItem item = items.get(position);
        // An empty discount amount is treated as 0 before it is formatted and compared.
        double amount = 0;
        if(!TextUtils.isEmpty(item.getDiscountAmount())){
            amount = Double.parseDouble(item.getDiscountAmount());
        }

        holder.amountText.setText(AppUtils.formatAmount(amount));
        holder.pointsText.setText(item.getMaxPoints()+" "+context.getString(R.string.str_points));

        // With points 40 and amount 50, all three texts drop to 0.5 alpha. An amount equal to the
        // points keeps them at full alpha.
        if(points < amount){
            holder.amountText.setAlpha(0.5f);
            holder.pointsText.setAlpha(0.5f);
            holder.unitText.setAlpha(0.5f);
        }else{
            // Alpha is set in both branches because holders are recycled and could still carry the
            // dimmed state.
            holder.amountText.setAlpha(1f);
            holder.pointsText.setAlpha(1f);
            holder.unitText.setAlpha(1f);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((RewardViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // Unlike the other adapters, this one does not check items for null, so it needs a
        // non-null list.
        return items.size();
    }

    public class RewardViewHolder extends RecyclerView.ViewHolder{
        public TextView amountText;
        public TextView unitText;
        public TextView pointsText;

        public RewardViewHolder(View itemView){
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.txt_amount);
            pointsText = (TextView) itemView.findViewById(R.id.txt_points);
            unitText = (TextView) itemView.findViewById(R.id.txt_unit);
        }
    }
}
