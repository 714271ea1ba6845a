/*
 * Lists redeemable reward items with a name, a point cost and a stage icon picked from the row
 * position. Each row is faded when the item's discount amount exceeds the points balance given at
 * construction.
 */
package com.galberia.aurelios.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

public class RedeemableListAdapter extends BaseAdapter {
    private ArrayList<RedeemableItem> items;
    private LayoutInflater inflater;
    /**
     * One holder field is shared by all getView calls and reassigned at the start of each call
     * before use.
     */
    RedeemableItemViewHolder holder;
    private Context context;
    /**
     * Points balance that each item's discount amount is compared against to choose the row's
     * fade.
     */
    private double points = 0D;

    @Override
    public Object getItem(int position) {
        return getRedeemable(position);
    }

    public RedeemableListAdapter(Context context, ArrayList<RedeemableItem> items, double points) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.points = points;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public RedeemableItem getRedeemable(int position){
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        // A failure while binding, such as a non-numeric discount amount, is logged and the row is
        // returned partly bound and unfaded.
        try {
            if (row != null) {
                holder = (RedeemableItemViewHolder) row.getTag();
            } else {
                // Inflated without a parent, so the layout's root layout parameters are not
                // applied.
                row = (inflater.inflate(R.layout.view_loyalty_program, null));
                holder = new RedeemableItemViewHolder(row);
            }

            RedeemableItem item = getRedeemable(position);

            holder.nameText.setText(item.getName());
            holder.pointsText.setText(item.getMaxPoints()+" "+context.getString(R.string.str_points));

            setStageBackground(holder.iconImage,position);

            // An empty discount amount counts as 0. With points 50 and amount "75", the row is
            // drawn at 0.3 alpha; with amount "50" it stays at full alpha.
            double amount = 0;
            if(!TextUtils.isEmpty(item.getDiscountAmount())){
                amount = Double.parseDouble(item.getDiscountAmount());
            }

            if(points < amount){
                row.setAlpha(0.3f);
            }else{
                row.setAlpha(1f);
            }

        }catch(Exception e){
            e.printStackTrace();
            if (row != null) row.setAlpha(1f);
        }

        return row;
    }

    private void setStageBackground(ImageView view, int position){
        // Positions 0 to 4 map straight to stages 1 to 5. Later positions wrap to 1 to 5 through
        // (p % 5) + 1, so position 5 becomes 1 (stage_2), position 7 becomes 3 (stage_4) and
        // position 9 becomes 5 (stage_5).
        if(position > 4){
            position = (position % 5) + 1;
        }
        switch(position){
            case 0:
                view.setBackgroundResource(R.drawable.stage_1);
                break;
            case 1:
                view.setBackgroundResource(R.drawable.stage_2);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.stage_3);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.stage_4);
                break;
            case 4:
                view.setBackgroundResource(R.drawable.stage_5);
                break;
            // Reached only through the wrap, for example at position 9 or 14.
            case 5:
                view.setBackgroundResource(R.drawable.stage_5);
                break;
            default:
                view.setBackgroundResource(R.drawable.stage_1);

        }
    }

    protected class RedeemableItemViewHolder{
        private TextView nameText;
        private TextView pointsText;
        private ImageView iconImage;

        public RedeemableItemViewHolder(View itemView){
            nameText = itemView.findViewById(R.id.txtRedeemName);
            pointsText = itemView.findViewById(R.id.txtRedeemDesc);
            iconImage = itemView.findViewById(R.id.img_stag_icon);
            itemView.setTag(this);
        }
    }
}
