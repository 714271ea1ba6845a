/*
 * Adapts a list of business locations to list rows that show each location's name and its distance
 * in miles. When a location has no distance text, the row shows a "searching location" string
 * instead. getView reuses a recycled row through the holder kept in its tag, or inflates a new row
 * whose holder stores itself as that tag. A null list or an out-of-range position does not throw:
 * the error is printed unless logging is disabled, and the result becomes a count of 0 or a null
 * location.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.core.SessionManager;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class BusinessLocationAdapter extends BaseAdapter {

	protected ArrayList<BusinessLocation> locations;
	protected LayoutInflater inflater;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getLocation(position);
	}

	public BusinessLocationAdapter(ArrayList<BusinessLocation> someLocations, Context aContext) {
		super();
		locations = someLocations;
		inflater = LayoutInflater.from(aContext);
		context = aContext;
	}

	@Override
	public int getCount() {
		try {
			return locations.size();
		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
			// A null list reaches this branch through the NullPointerException, so the list shows
			// no rows.
			return 0;
		}
	}

	public BusinessLocation getLocation(int position) {
		try {
			return locations.get(position);
		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
			// A null result makes the getView that asked for it throw inside its own try. That row
			// is then returned with whatever text it already held.
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NearbyViewHolder itemHolder = null;

		try {
			if (convertView != null)
				itemHolder = (NearbyViewHolder) convertView.getTag();
			else {
				convertView = inflater.inflate(R.layout.near_by_list_item, null);
				itemHolder = new NearbyViewHolder(convertView);
			}

			itemHolder.nameView.setText(getLocation(position).getName());
            // set the distance
            if((getLocation(position).getDistance() != null)&&(getLocation(position).getDistance().length() > 0)) {
                itemHolder.distanceView.setText(getLocation(position).getDistance() + " " + context.getString(R.string.miles));
            }else {
                itemHolder.distanceView.setText(context.getString(R.string.str_searching_location));
            }
		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
		}
		return convertView;

	}

	protected class NearbyViewHolder {
		private TextView nameView;
        private TextView distanceView;

		public NearbyViewHolder(View v) {
            // get the view references
			nameView = (TextView) v.findViewById(R.id.tvStoreName);
			distanceView = (TextView) v.findViewById(R.id.tvDistance);
			// Storing the holder as the tag is what lets getView skip the findViewById lookups
			// when a row is recycled.
			v.setTag(this);
		}
	}

}
