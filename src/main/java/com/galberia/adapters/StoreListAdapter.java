/*
 * Lists business locations and filters them by name and address. allLocations is the full data set
 * and shownLocations is what the rows show; getCount, getLocation and getView all read
 * shownLocations. StoreFilter matches the search text against allLocations, and publishResults
 * replaces shownLocations and notifies the list. Each row shows the name, an address from
 * formatAddress, the distance in miles, a wifi indicator, and two brand images toggled by
 * case-insensitive substrings of the store tags.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * ListAdapter for the business locations
 * Has filter for the store name and address
 * 
 * Modify the
 * 	formatAddress(int, boolean)
 * To change the type of address that is shown
 */
public class StoreListAdapter extends BaseAdapter implements Filterable {
	/**
	 * Checked as a case-sensitive substring of the store's tag string, so "wifi" in lower case
	 * does not match.
	 */
	private final static String TAG_WIFI = "Wifi";
	private LayoutInflater inflater;
	private Context context;

	// the filter used to search businesses
	private StoreFilter filter;

	// this is the data set that belongs to this adapter
	protected ArrayList<BusinessLocation> allLocations;
	// this is the data that this adapter shows. this is a filtered version of allLocations
	private ArrayList<BusinessLocation> shownLocations;
	public ArrayList<BusinessLocation> getShownLocations() {
		return this.shownLocations;
	}

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	public StoreListAdapter(Context applicationContext, ArrayList<BusinessLocation> list) {
		this.allLocations = list;
		// The copy lets filtering replace shownLocations without touching allLocations. A null
		// list throws here.
		this.shownLocations = new ArrayList<BusinessLocation>(allLocations);
		inflater = LayoutInflater.from(applicationContext);
		context = applicationContext;
	}

	/**
	 * A null or empty list is ignored. Only the shown list changes, so the next filter still
	 * starts from allLocations.
	 */
	public void setLocations(ArrayList<BusinessLocation> list) {
		if((list != null) && (list.size() > 0))
			this.shownLocations = list;
	}

	@Override
	public int getCount() {
		return (shownLocations != null) ? shownLocations.size() : 0;
	}

	public BusinessLocation getLocation(int position) {
		return shownLocations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreViewHolder itemHolder = null;
		if (convertView != null) {
			itemHolder = (StoreViewHolder) convertView.getTag();
		} else {

			convertView = inflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false);
			itemHolder = new StoreViewHolder(convertView);
		}

		itemHolder.nameView.setText(getLocation(position).getName() + " ");
		itemHolder.addressView.setText(formatAddress(position, true));
		// A null distance shows "0" followed by the miles string. There is no space between the
		// number and the unit.
		if (getLocation(position).getDistance()!=null) {
			itemHolder.distanceView.setText(getLocation(position).getDistance() + context.getString(R.string.miles));

		}else{
			itemHolder.distanceView.setText("0"	+ context.getString(R.string.miles));
		}
		try {
			// The indicator is reset before the check because a recycled row may still show the
			// previous store's wifi state. If the tags are null, the exception is caught and the
			// indicator stays invisible.
			itemHolder.wifiView.setVisibility(View.INVISIBLE);
			if(getLocation(position).getStoreTags().contains(TAG_WIFI)){
				itemHolder.wifiView.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
		}

		try {
			// The brand views are null-checked because findViewById returns null when the inflated
			// layout has no such id.
			if (itemHolder.brand1View != null) {
				if (getLocation(position).getStoreTags().toLowerCase().contains("cinnabon")) {
					itemHolder.brand1View.setVisibility(View.VISIBLE);
				}
				else {
					itemHolder.brand1View.setVisibility(View.GONE);
				}
			}
			if (itemHolder.brand2View != null) {
				if (getLocation(position).getStoreTags().toLowerCase().contains("coca cola")) {
					itemHolder.brand2View.setVisibility(View.VISIBLE);
				}
				else {
					itemHolder.brand2View.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * shown tells which list position indexes. The filter passes false because it walks indices of
	 * allLocations, which can differ from the shown list.
	 */
	protected String formatAddress(int position, boolean shown) {
		BusinessLocation location = null;
		// if this is from the shown list
		if(shown) {
			location = getLocation(position);
		}else {
			location = allLocations.get(position);
		}

		String address = "";
		// A boolean resource chooses between the street address alone and the street, city, state,
		// country and postal code joined by ", ". For example, "1 Main St", "Springfield" and
		// "12345" give "1 Main St, Springfield, 12345", and empty fields are skipped.
		if(context.getResources().getBoolean(R.bool.location_extra)) {
			if ((location.getAddress() != null) && (location.getAddress().length() > 0)) {
				address = location.getAddress().trim();
			}
			if ((location.getCityName() != null) && (location.getCityName().length() > 0)) {
				address = address + ", " + location.getCityName().trim();
			}
			if ((location.getState() != null) && (location.getState().length() > 0)) {
				address = address + ", " + location.getState().trim();
			}
			if ((location.getCountry() != null) && (location.getCountry().length() > 0)) {
				address = address + ", " + location.getCountry().trim();
			}
			if ((location.getPostalCode() != null) && (location.getPostalCode().length() > 0)) {
				address = address + ", " + location.getPostalCode().trim();
			}
		}else {
			address += location.getAddress();
		}

		return address.trim();
	}

	@Override
	public Filter getFilter() {
		// One filter is created lazily and then reused for every search.
		if(filter == null) {
			filter = new StoreFilter();
		}
		return filter;
	}

	/**
	 * Handles the filtering operation for store name and address
	 */
	private class StoreFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new Filter.FilterResults();
			// An empty constraint gives a fresh copy of allLocations, shown by publishResults.
			if(constraint == null || constraint.length() == 0) {
				ArrayList<BusinessLocation> copy = new ArrayList<BusinessLocation>(allLocations);
				results.values = copy;
				results.count = copy.size();

			} else {
				ArrayList<BusinessLocation> matchingLocations = new ArrayList<BusinessLocation>();

				// An index loop is used because formatAddress takes a position. Matching is
				// case-insensitive against the name or the full formatted address.
				for (int i = 0; i < allLocations.size(); i++) {
					if((allLocations.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase()))
							|| (formatAddress(i, false).toLowerCase().contains(constraint.toString().toLowerCase()))) {
						matchingLocations.add(allLocations.get(i));
					}
				}
				results.values = matchingLocations;
				results.count = matchingLocations.size();
			}
			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Filter delivers the results on the UI thread. Both branches of performFiltering put
			// an ArrayList into results.values, so the cast holds.
			shownLocations = (ArrayList<BusinessLocation>) results.values;
			notifyDataSetChanged();
		}

	}

	protected static class StoreViewHolder {
		// data holders for the views
		TextView nameView;
		TextView addressView;
		TextView distanceView;
		LinearLayout wifiView;
		ImageView brand1View = null;
		ImageView brand2View = null;

		/**
		 * Looks up the row's views once and stores this holder as the tag so that getView can
		 * reuse it.
		 */
		public StoreViewHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.view_text_item_location_name);
			addressView = (TextView) v.findViewById(R.id.view_text_item_location_address);

			distanceView = (TextView) v.findViewById(R.id.view_text_item_location_distance);
			brand1View = (ImageView) v.findViewById(R.id.view_text_item_business_brand1);
			brand2View = (ImageView) v.findViewById(R.id.view_text_item_business_brand2);
			try{
				wifiView = (LinearLayout) v.findViewById(R.id.storeListWifi);
			} catch (Exception ex) {
				if (!SessionManager.getInstance().isLoggingDisabled()) {
					ex.printStackTrace();
				}
			}
			v.setTag(this);
		}
	}
}
