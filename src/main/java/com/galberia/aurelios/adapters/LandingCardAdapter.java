/*
 * Feeds a RecyclerView with home cards, inflating one item_landing_card row per card and binding
 * its title, icon, value, label and subtitle. Profile cards are a special case: their value is
 * loaded as an image URI through the shared ImageLoader, and their count and unit text are
 * blanked. Clicks go from the view holder to an optional CardClickListener, together with the card
 * at the clicked position. A new list is installed with updateCards, which uses DiffUtil when the
 * card count changes and a full refresh otherwise.
 */
package com.galberia.aurelios.adapters;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.aurelios.utilities.HomeCard;
import com.galberia.aurelios.utilities.DiffCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Holds the caller's card list by reference. updateCards clears and refills it in place from a
 * copy of the new cards, so the caller's list changes too.
 */
public class LandingCardAdapter extends RecyclerView.Adapter {
    ArrayList<HomeCard> cards;
    Context context;
    protected CardClickListener clickListener;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;

    public LandingCardAdapter(Context context, ArrayList<HomeCard> cards, CardClickListener clickListener){
        this.cards = cards;
        this.context = context;
        this.clickListener = clickListener;
        // Every adapter built clears the shared loader's memory and disk caches in
        // initImageLoader, so profile images are fetched again after a new adapter is created.
        imageLoader = ImageLoader.getInstance();
        initImageLoader();
    }

    /**
     * Without a listener, clickListener stays null and the holders attach no click handler to
     * their rows.
     */
    public LandingCardAdapter(Context context, ArrayList<HomeCard> cards){
        this.cards = cards;
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        initImageLoader();
    }

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landing_card, parent, false);
        return new CardViewHolder(view,clickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardViewHolder(parent, viewType);
    }

    public void bindCardViewHolder(CardViewHolder holder, int position) {
        bindCardData(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindCardViewHolder((CardViewHolder) viewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows instead of throwing.
        return cards != null ? cards.size() : 0;
    }

    /*
    * Bind data and images of the card
     */
    private void bindCardData(CardViewHolder holder, int position){
        holder.titleText.setText(cards.get(position).getTitle());
        holder.backgroundImage.setImageResource(cards.get(position).getIconRes());
        holder.countText.setText(cards.get(position).getValue());
        holder.unitText.setText(cards.get(position).getLabel());
        holder.descriptionText.setText(cards.get(position).getSubtitle());

        // For a profile card the value is an image URI, so the count text just set from it is
        // cleared and the URI goes to the image loader instead.
        if(cards.get(position).getCardType() == HomeCard.CardType.PROFILECARD) {
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.countText.setText("");
            holder.unitText.setText("");
            imageLoader.displayImage(cards.get(position).getValue(), holder.profileImage, options);
        }else{
            // Recycled holders keep their old visibility, so a row that last showed a profile card
            // must hide the image again here.
            holder.profileImage.setVisibility(View.GONE);
        }

    }

    protected void initImageLoader(){
        // The silhouette is shown while loading, for an empty URI and on failure, and loaded
        // images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.profile_silhouette)
                .showImageForEmptyUri(R.drawable.profile_silhouette)
                .showImageOnFail(R.drawable.profile_silhouette)
                .cacheOnDisk(true)
                .build();

        imageLoader.clearMemoryCache();

        imageLoader.clearDiskCache();
    }

    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView backgroundImage;
        public TextView titleText;
        public TextView descriptionText;
        public TextView countText;
        public TextView unitText;
        public ImageView profileImage;
        private CardClickListener clickListener;

        public CardViewHolder(View itemView, CardClickListener clickListener){
            super(itemView);

            // onClick is reached only when a listener was given, so it never calls a null
            // listener.
            if(clickListener != null){
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
            }


            backgroundImage = (ImageView) itemView.findViewById(R.id.img_card_bg);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_description);
            countText = (TextView) itemView.findViewById(R.id.txt_count);
            unitText = (TextView) itemView.findViewById(R.id.txt_unit);
            profileImage = (ImageView) itemView.findViewById(R.id.profile_img);

        }



        @Override
        public void onClick(View v) {
            // Reads cards at click time, so the listener gets the current contents after any
            // updateCards. A card removed before the next layout has no position and is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onCardClick(v,cards.get(getAdapterPosition()),getAdapterPosition());
            }
        }
    }

    public interface CardClickListener{
        public void onCardClick(View view, HomeCard card, int position);
    }

    public void updateCards(ArrayList<HomeCard> newCards)
    {
        // A copy, so that passing the list this adapter holds does not clear it before the copy.
        newCards = new ArrayList<HomeCard>(newCards);
        // With a size change, for example 3 cards becoming 4, the diff is computed from the old
        // contents before they are cleared, because DiffCallback compares both lists. After the
        // diff is dispatched, a full notifyDataSetChanged follows. With an equal size, only the
        // full refresh runs.
        if(newCards.size() != cards.size()) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallback(cards, newCards));
            cards.clear();
            cards.addAll(newCards);
            diffResult.dispatchUpdatesTo(this);
            this.notifyDataSetChanged();

        }else {
            cards.clear();
            cards.addAll(newCards);
            this.notifyDataSetChanged();
        }
    }
}
