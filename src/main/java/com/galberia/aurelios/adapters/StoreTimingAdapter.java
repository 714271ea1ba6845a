/*
 * RecyclerView adapter that binds each StoreTiming of the given list, kept without copying, to a
 * day label and an hours label from item_store_timing.
 */
package com.galberia.aurelios.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Opening hours of a store, one cell per day: the day over "start - end".
 */
public class StoreTimingAdapter extends RecyclerView.Adapter<StoreTimingAdapter.TimingHolder> {

    private final ArrayList<BusinessLocation.StoreTiming> timings;

    public StoreTimingAdapter(ArrayList<BusinessLocation.StoreTiming> timings) {
        this.timings = timings;
    }

    @Override
    public TimingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimingHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_timing, parent, false));
    }

    @Override
    public void onBindViewHolder(TimingHolder holder, int position) {
        // When both times are empty the hours label is blank. Otherwise the two times are joined
        // as they are: "9:00" and "17:00" become "9:00 - 17:00".
        BusinessLocation.StoreTiming timing = timings.get(position);
        holder.dayText.setText(timing.getDay());
        // A day without times shows the day alone.
        holder.hoursText.setText(TextUtils.isEmpty(timing.getStartTime()) && TextUtils.isEmpty(timing.getEndTime())
                ? "" : timing.getStartTime() + " - " + timing.getEndTime());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so the list must not be null.
        return timings.size();
    }

    /**
     * Static, since it needs nothing from the adapter; it only caches the two label views.
     */
    static class TimingHolder extends RecyclerView.ViewHolder {
        final TextView dayText;
        final TextView hoursText;

        TimingHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.text_timing_day);
            hoursText = (TextView) itemView.findViewById(R.id.text_timing_hours);
        }
    }
}
