/*
 * Shows user rewards in a RecyclerView, drops the expired ones and labels the rest by how soon
 * they expire. setRewards must run before any binding; until then the item count is 0. It builds
 * the image options, chooses parseFormat from the rewards' end dates, takes a snapshot of the
 * current time in that format, and then has filterExpired remove expired rewards from the given
 * list in place. filterExpired also writes the expiry text and category onto each remaining
 * reward. populateViewHolder only reads those precomputed fields and loads the thumbnail through
 * Universal Image Loader. Taps reach the listener through OfferViewHolder.
 */
package com.galberia.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.models.UserReward;
import com.galberia.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected final OnOfferClickListener listener;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions imageOptions;

    protected DateFormatter dateHelper;
    protected SimpleDateFormat expiryFormat, parseFormat;
    protected Date now;
    protected ArrayList<UserReward> rewards;

    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    protected final long ONE_HOUR_MILLIS = 3600000L;
    /**
     * Seven days of 24 hours: 7 × 24 = 168, the upper bound for the THIS_WEEK category.
     */
    protected int weekHours = 168;


    public OfferAdapter(Context context, OnOfferClickListener listener) {
        this.listener = listener;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        dateHelper = new DateFormatter(this.context);
    }

    /**
     * The current time is formatted and then parsed with parseFormat, so it keeps only the fields
     * that pattern holds. This lets it be compared on equal terms with the end dates parsed by the
     * same pattern. If parsing fails, now keeps its earlier value.
     */
    protected void refreshNow() {
        try {
            // used for comparison for expiry
            String formattedNow = parseFormat.format(new Date());
            now = parseFormat.parse(formattedNow);
        } catch (Exception ex) {
            if (!SessionManager.getInstance().isLoggingDisabled()) {
                ex.printStackTrace();
            }
        }
    }

    protected void updateDateFormat(ArrayList<UserReward> offers) {
        // take the date format from the first reward that has an expiry
        for (UserReward offer : offers) {
            // The pattern is taken from the first reward with a non-empty end date and then used
            // to parse every reward's end date.
            if (!TextUtils.isEmpty(offer.getEndDateTZ())) {
                String format = dateHelper.getDateFormatPattern(offer.getEndDateTZ());
                parseFormat = new SimpleDateFormat(format);
                break;
            }
        }

        // just in case
        if (parseFormat == null) {
            // still have to declare this date format for NOW date
            parseFormat = new SimpleDateFormat(context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }
    }

    protected void initImageOptions() {
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.launcher)
                .showImageForEmptyUri(R.drawable.launcher)
                .showImageOnFail(R.drawable.launcher)
                .cacheOnDisk(true)
                .build();
    }

    public interface OnOfferClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer, parent, false);
        return new OfferViewHolder(this, v, listener);
    }

    /**
     * The given list itself is filtered, so the caller's list loses its expired rewards too.
     */
    public void setRewards(ArrayList<UserReward> rewards) {
        this.rewards = rewards;

        initImageOptions();

        updateDateFormat(this.rewards);
        if (this.parseFormat != null) {
            refreshNow();
            filterExpired(this.rewards);
        }
    }

    /**
     * Every reward gets its thumbnail set, including rewards that are then removed. A reward with
     * no end date is kept without expiry text. A reward whose date fails to parse is kept in the
     * same way, because the catch covers only that reward.
     */
    protected void filterExpired(ArrayList<UserReward> rewards) {
        expiryFormat = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        DateFormatter dateFormatter = new DateFormatter(context);

        // for each reward, drop it if it has expired, otherwise set its expiry text
        Iterator<UserReward> iterator = rewards.iterator();
        while (iterator.hasNext()) {
            UserReward current = iterator.next();
            applyThumbnail(current);
            if (!TextUtils.isEmpty(current.getEndDateTZ())) {
                // The end date is first rewritten into its detected pattern, so that parseFormat
                // can read it back as a Date.
                String formattedEndDate = dateFormatter.formatDate(context, current.getEndDateTZ(), dateHelper.getDateFormatPattern(current.getEndDateTZ()));
                try {
                    Date expiryDate = parseFormat.parse(formattedEndDate);

                    if (now.after(expiryDate)) {
                        iterator.remove();
                    } else {
                        long diff = expiryDate.getTime() - now.getTime();
                        // Integer division drops partial hours. For example, 90,000,000 ms /
                        // 3,600,000 = 25 hours, which applyExpiry labels TOMORROW.
                        long hours = diff / ONE_HOUR_MILLIS;
                        applyExpiry(current, expiryDate, hours);
                    }
                } catch (Exception ex) {
                    if (!SessionManager.getInstance().isLoggingDisabled()) {
                        ex.printStackTrace();
                    }
                }
            }

        }
    }

    protected void applyThumbnail(UserReward current) {
        current.setThumbnail(current.getImage());
    }

    /**
     * hours 0–24 give TODAY and 25–48 give TOMORROW. Because the first two branches catch
     * everything up to 48, the third branch covers 49–168 (THIS_WEEK). For example, 100 hours
     * gives THIS_WEEK with the expiryFormat date. Anything above 168 is OLDER_THAN_WEEK and also
     * shows the formatted date.
     */
    protected void applyExpiry(UserReward current, Date expiryDate, long hours) {
        if ((hours >= 0) && (hours <= 24)) {
            current.setExpiryDate(context.getString(R.string.str_offer_expires, context.getString(R.string.str_Today)));
            current.setOfferExpiry(UserReward.Expiry.TODAY);
        } else if ((hours > 24) && (hours <= 48)) {
            current.setExpiryDate(context.getString(R.string.str_offer_expires, context.getString(R.string.str_Tomorrow)));
            current.setOfferExpiry(UserReward.Expiry.TOMORROW);
        } else if ((hours > 24) && (hours <= weekHours)) {
            current.setExpiryDate(context.getString(R.string.str_offer_expires, expiryFormat.format(expiryDate)));
            current.setOfferExpiry(UserReward.Expiry.THIS_WEEK);
        } else {
            current.setOfferExpiry(UserReward.Expiry.OLDER_THAN_WEEK);
            current.setExpiryDate(context.getString(R.string.str_offer_expires, expiryFormat.format(expiryDate)));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        populateViewHolder(holder, position);
    }

    protected void populateViewHolder(RecyclerView.ViewHolder holder, int position) {
        OfferViewHolder viewHolder = (OfferViewHolder) holder;

        UserReward current = rewards.get(position);
        // show data
        if ((current.getExpiryDate() != null) && (current.getExpiryDate().length() > 0)) {
            viewHolder.expiryView.setVisibility(View.VISIBLE);
            viewHolder.expiryView.setText(current.getExpiryDate());
        } else {
            viewHolder.expiryView.setVisibility(View.GONE);
        }

        viewHolder.descView.setText(current.getDescription());

        // check that image url is not empty
        String imageUrl = (!TextUtils.isEmpty(current.getImage()))? current.getThumbnail() : "";
        imageLoader.displayImage(imageUrl, viewHolder.imageView, imageOptions);
        viewHolder.titleView.setText(current.getName());
    }

    @Override
    public int getItemCount() {
        return (rewards != null) ? rewards.size() : 0;
    }



}
