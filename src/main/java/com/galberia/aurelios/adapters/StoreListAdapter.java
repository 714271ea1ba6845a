/*
 * Lists business locations on top of BusinessLocationAdapter, which supplies the locations source
 * and the inflater used here. Each row shows a name, the address with its city, a distance with
 * the miles string, and a checkbox ticked when the location id matches the one from
 * SelectedLocationProvider. StoreFilter builds a fresh shown list: an empty query gives all
 * locations sorted by distance, and any other query gives name or address matches sorted by name.
 * publishResults installs that list, passes it to the LocationsChangedListener and refreshes the
 * view. getCount, getLocation and getView log and absorb exceptions instead of letting them
 * propagate.
 */
package com.galberia.aurelios.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.galberia.adapters.BusinessLocationAdapter;
import com.galberia.aurelios.R;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows a filterable list of business locations. The filter reads the inherited locations as its
 * source and only ever replaces shownLocations, so filtering never reorders or shrinks the source
 * list.
 */
public class StoreListAdapter extends BusinessLocationAdapter  implements Filterable {

    /**
     * Rows currently displayed, indexed by list position; the filter replaces the whole list
     * rather than editing it.
     */
    protected ArrayList<BusinessLocation> shownLocations;
    protected StoreFilter filter;
    protected Context context;
    public interface LocationsChangedListener{
        public void onLocationsChanged(ArrayList<BusinessLocation> locations);
    }
    public interface SelectedLocationProvider{
        public int getSelectedLocationId();
    }
    private SelectedLocationProvider selectedProvider;
    public LocationsChangedListener locationsListener;

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    public StoreListAdapter(ArrayList<BusinessLocation> locations, Context context, SelectedLocationProvider selectedProvider) {
        super(locations, context);
        this.context = context;
        this.selectedProvider = selectedProvider;
        // Until a filter runs, rows appear unsorted, in the order of the constructor list.
        this.setLocations(locations);

    }

    /**
     * Copies the references into a new list, so later changes to the passed list do not show until
     * setLocations or a filter runs again.
     */
    protected void setLocations(ArrayList<BusinessLocation> locations){
        this.shownLocations = new ArrayList<BusinessLocation>();
        this.shownLocations.addAll(locations);
    }

    public void setLocationsListener(LocationsChangedListener listener){
        this.locationsListener = listener;
    }

    @Override
    public int getCount() {
        // Reports 0 rows instead of throwing when shownLocations cannot be read.
        int count = 0;
        try {
            count = shownLocations.size();
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new StoreFilter();
        }
        return filter;
    }



    @Override
    public BusinessLocation getLocation(int index){
        // An out-of-range index or an unset list yields null after logging. getView then fails on
        // that null, logs it and returns the row as it was.
        BusinessLocation location = null;

        try{
            location = shownLocations.get(index);
        }catch(Exception e){
            e.printStackTrace();
        }

        return location;
    }


    @Override
    public View getView(int position, View row, ViewGroup parent) {
        try{

            StoreViewHolder holder;
            // A recycled row reuses the holder that the StoreViewHolder constructor stored as its
            // tag.
            if(row != null){
                holder = (StoreViewHolder)row.getTag();
            }else{
                row = (inflater.inflate(R.layout.record_storelist,null));
                holder = new StoreViewHolder(row);
            }


            // The provider is asked again for every row, and only the location with that exact id
            // is ticked. Setting false in the other branch clears ticks left on recycled rows.
            if(selectedProvider.getSelectedLocationId() == getLocation(position).getLocationId()) {
                holder.favouriteBox.setChecked(true);

            }
            else {
                holder.favouriteBox.setChecked(false);
            }


            holder.nameText.setText(shownLocations.get(position).getName());


            // The city follows a comma only when present. For example, "12 Main St" with
            // "Springfield" gives "12 Main St, Springfield"; without a city, only the street is
            // shown.
            if(shownLocations.get(position).getCityName() != null && shownLocations.get(position).getCityName().length() > 0){
                holder.addressText.setText(shownLocations.get(position).getAddress() + ", " + shownLocations.get(position).getCityName());
            }else{
                holder.addressText.setText(shownLocations.get(position).getAddress());
            }

            // The miles string is appended with no space. An empty distance clears the text so
            // recycled rows do not keep an old value.
            if(shownLocations.get(position).getDistance() != null && shownLocations.get(position).getDistance().length()>0)
                holder.distanceText.setText(shownLocations.get(position).getDistance()+context.getString(R.string.miles));
            else
                holder.distanceText.setText("");




        }catch(Exception e){
            e.printStackTrace();
        }
        return row;
    }

    protected class StoreViewHolder {
        private TextView nameText;
        private TextView distanceText;
        private TextView addressText;
        private CheckBox favouriteBox;

        public StoreViewHolder(View itemView){
            nameText = itemView.findViewById(R.id.tvStoreName);
            distanceText = itemView.findViewById(R.id.tvDistance);
            addressText = itemView.findViewById(R.id.tvAddressOfBusiness);
            favouriteBox = itemView.findViewById(R.id.favourite);
            itemView.setTag(this);
        }
    }

    private class StoreFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();

            // An empty or null query brings back every source location.
            if(charSequence == null || charSequence.length() == 0){

                // A sorted copy; publishResults makes it the shown list on the UI thread.
                ArrayList<BusinessLocation> allLocations = new ArrayList<BusinessLocation>(locations);
                sortByDistance(allLocations);
                results.values = allLocations;
                results.count = allLocations.size();
            }else{
                ArrayList<BusinessLocation> resultList = new ArrayList<BusinessLocation>();

                // The match is case-insensitive on name or street address, so a query such as
                // "main" finds "12 Main St".
                for(int i = 0; i < locations.size(); i++){
                    BusinessLocation location = locations.get(i);
                    if(location.getName().toLowerCase().contains(charSequence.toString().toLowerCase())
                            ||location.getAddress().toLowerCase().contains(charSequence.toString().toLowerCase())){
                        resultList.add(locations.get(i));
                    }
                }
                // Matches are ordered by name, while the full list is ordered by distance.
                sortByName(resultList);
                results.values = resultList;
                results.count = resultList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The listener receives the very list instance that is now shown, not a copy.
            shownLocations = (ArrayList<BusinessLocation>)filterResults.values;

            if(locationsListener != null){
                locationsListener.onLocationsChanged(shownLocations);
            }
            notifyDataSetChanged();
        }
    }

    /*Sorts the given locations in place by distance in ascending order;
    a missing distance counts as 0*/
    public void sortByDistance(List<BusinessLocation> locations)
    {
        // An empty distance parses as "0", so distances "3.5", "" and "1.2" sort as "", "1.2",
        // "3.5". A non-numeric distance makes parseDouble throw during the sort.
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation o1, BusinessLocation o2) {
                return compareDistance(o1, o2);
            }

            public int compareDistance(BusinessLocation o1, BusinessLocation o2) {
                Double distance1 = Double.valueOf(Double.parseDouble(TextUtils.isEmpty(o1.getDistance()) ? "0" : o1.getDistance()));
                Double distance2 = Double.valueOf(Double.parseDouble(TextUtils.isEmpty(o2.getDistance()) ? "0" : o2.getDistance()));
                return distance1.compareTo(distance2);
            }
        });
    }


    /**
     * Sorts in place using String.compareTo, which is case-sensitive, so "Zeta" sorts before
     * "alpha".
     */
    public void sortByName(List<BusinessLocation> locations)
    {
        Collections.sort(locations, new Comparator<BusinessLocation>() {
            @Override
            public int compare(BusinessLocation o1, BusinessLocation o2) {
                return compareName(o1, o2);
            }

            public int compareName(BusinessLocation o1, BusinessLocation o2) {

                return o1.getName().compareTo(o2.getName());
            }
        });
    }
}
