/*
 * Shows business locations in a list that a text query can narrow, keeping every location in
 * locations and the rows on screen in filteredLocations. Each row shows a name, a formatted
 * address, a distance with its unit, and a favourite star for signed-in users. LocationFilter
 * matches the query case-insensitively against each source location's name or full formatted
 * address. publishResults then swaps in the matches and refreshes the list. All position-based
 * getters read filteredLocations, so positions always refer to the rows on screen.
 */
package com.galberia.aurelios.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.adapters.StoreListAdapter;
import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class LocationListAdapter extends StoreListAdapter implements Filterable {

    /**
     * Unfiltered source list that the filter scans and that formatAddress reads when shown is
     * false.
     */
    protected ArrayList<BusinessLocation> locations;
    /**
     * Rows currently on screen; replaced as a whole by setLocations or by the filter results.
     */
    private ArrayList<BusinessLocation> filteredLocations;

    private LayoutInflater inflater;
    private LocationFilter filter;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    public LocationListAdapter(Context context, ArrayList<BusinessLocation> locations) {
        super(context, locations);
        this.locations = locations;
        // Starts as a copy of every location, so all of them are shown before any query runs.
        this.filteredLocations = new ArrayList<BusinessLocation>(this.locations);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public void setLocations(ArrayList<BusinessLocation> locations){
        // A null list is ignored and the previous rows stay. A non-null list drops any active
        // filter and shows all of its locations.
        if(locations != null){
            this.locations = locations;
            this.filteredLocations = new ArrayList<BusinessLocation>(locations);
        }
    }

    @Override
    public ArrayList<BusinessLocation> getShownLocations(){
        return filteredLocations;
    }

    @Override
    public int getCount() {
        if(filteredLocations != null){
            return filteredLocations.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public BusinessLocation getLocation(int index){
        return filteredLocations.get(index);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        LocationViewHolder holder;

        // A recycled row already carries its holder, which the LocationViewHolder constructor
        // stored as the view tag.
        if(row != null){
            holder = (LocationViewHolder)row.getTag();
        }else{
            row = (inflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false));
            holder = new LocationViewHolder(row);
        }

        holder.nameText.setText(getLocation(position).getName().trim());
        holder.addressText.setText(formatAddress(position, true));

        // The distance is shown followed by a space and the miles string. The spoken description
        // appends the accessibility unit string with no space. An empty distance blanks and hides
        // the view, which also clears a recycled row.
        if(!TextUtils.isEmpty(getLocation(position).getDistance())) {
            holder.distanceText.setText(getLocation(position).getDistance()+" "+context.getString(R.string.miles));
            holder.distanceText.setContentDescription(getLocation(position).getDistance()+context.getString(R.string.str_distance_unit_accessibility));
            holder.distanceText.setVisibility(View.VISIBLE);
        }else{
            holder.distanceText.setText("");
            holder.distanceText.setVisibility(View.GONE);
        }

        // The star shows only when a user is signed in and the location is marked selected;
        // otherwise it is hidden, so recycled rows never keep a stale star.
        if(SessionManager.getInstance().getUser() != null && getLocation(position).isSelected()){
            holder.favStar.setImageResource(R.drawable.favourite);
            holder.favStar.setVisibility(View.VISIBLE);
        }else{
            holder.favStar.setVisibility(View.GONE);
        }

        return row;
    }

    @Override
    protected String formatAddress(int index, boolean shown){
        BusinessLocation location = null;
        if(shown){
            location = getLocation(index);
        }else{
            location = locations.get(index);
        }

        String address = "";

        // The location_extra boolean resource picks the full format. For example, address "12 Main
        // St", city "Springfield", state "IL" and postal "62701" give "12 Main St\nSpringfield, IL
        // 62701".
        boolean experimental = context.getResources().getBoolean(R.bool.location_extra);
        if(experimental){
            if(location.getAddress() != null && location.getAddress().length() > 0){
                address = location.getAddress().trim();
            }

            if(location.getCityName() != null && location.getCityName().length() > 0){
                address = address+"\n"+location.getCityName().trim();
            }

            if(location.getState() != null && location.getState().length() > 0){
                address = address+", "+location.getState().trim();
            }

            if(location.getPostalCode() != null && location.getPostalCode().length() > 0){
                address = address+" "+location.getPostalCode().trim();
            }
        }else if(location.getAddress() != null){

            address = address + location.getAddress();
        }

        // The final trim drops the leading newline left when the street part is empty. For
        // example, city "Springfield" and state "IL" alone give "Springfield, IL".
        return address.trim();
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused for every later query.
        if(filter == null){
            filter = new LocationFilter();
        }
        return filter;
    }

    protected static class LocationViewHolder{
        TextView nameText = null;
        TextView addressText = null;
        TextView distanceText = null;
        ImageView brandImage1 = null;
        ImageView brandImage2 = null;
        private final ImageView favStar;

        public LocationViewHolder(View view){
            nameText = view.findViewById(R.id.view_text_item_location_name);
            addressText = view.findViewById(R.id.view_text_item_location_address);
            distanceText = view.findViewById(R.id.view_text_item_location_distance);
            brandImage1 = view.findViewById(R.id.view_text_item_business_brand1);
            brandImage2 = view.findViewById(R.id.view_text_item_business_brand2);
            favStar = view.findViewById(R.id.fav_star);
            view.setTag(this);
        }
    }

    private class LocationFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // An empty or null query restores a copy of all locations in source order.
            if(charSequence == null || charSequence.length() == 0){
                ArrayList<BusinessLocation> allLocations = new ArrayList<BusinessLocation>(locations);
                results.values = allLocations;
                results.count = allLocations.size();
            }else{
                ArrayList<BusinessLocation> resultList = new ArrayList<BusinessLocation>();

                for(int i = 0; i < locations.size(); i++){
                    BusinessLocation location = locations.get(i);
                    // Because the full formatted address is matched, a query can also hit the
                    // city, state or postal code when location_extra is on.
                    if(location.getName().toLowerCase().contains(charSequence.toString().toLowerCase())
                            ||formatAddress(i, false).toLowerCase().contains(charSequence.toString().toLowerCase())){
                        resultList.add(locations.get(i));
                    }
                }
                results.values = resultList;
                results.count = resultList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread after filtering, so the shown list changes only here before
            // the refresh.
            filteredLocations = (ArrayList<BusinessLocation>)filterResults.values;


            notifyDataSetChanged();
        }
    }
}
