/*
 * Shows users to refer, each with name, profile photo and a checkbox that reflects the listener's
 * selected user id. Photos load through Volley's NetworkImageView with an ImageLoader backed by a
 * ten-entry LRU cache. The constructor looks up the empty-list view and the list view in the
 * activity, so the activity's layout must already be set. ReferralFilter matches normalized names
 * against allUsers, and publishResults switches between the empty view and the list.
 */
package com.galberia.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galberia.aurelios.R;
import com.galberia.core.NetworkClient;
import com.galberia.core.SessionManager;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Filterable list of users to refer. A successful search replaces users with the matches; every
 * search, and an empty constraint, starts again from allUsers, the list that was set.
 */
public class UserReferralAdapter extends BaseAdapter implements Filterable {

	private ArrayList<User> users;
	private ArrayList<User> allUsers;
	private LayoutInflater inflater;
	private View emptyView;
	private View listView;
	private Activity activity;

	private ReferralListener listener;

	private ImageLoader imageLoader;
	private RequestQueue requestQueue;

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	public UserReferralAdapter(ArrayList<User> someUsers, Activity context,ReferralListener aListener) {
		super();
		// Both users and allUsers end up pointing to the same list. A successful filter later
		// replaces only users.
		setUsers(someUsers);

		inflater = LayoutInflater.from(context);

		activity = context;
		// These two views are used only by publishResults, to switch between the empty message and
		// the list.
		emptyView = activity.findViewById(R.id.tv_empty_list_refer);
		listView = activity.findViewById(R.id.Refer_lv_friendlist);

		listener = aListener;

		// The app's one Volley request queue.
		requestQueue = NetworkClient.getRequestQueue();

		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

			// The support LruCache counts entries by default, so this keeps up to ten bitmaps
			// keyed by URL.
			private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache
					<String, Bitmap>(10);

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

		});

	}

	@Override
	public int getCount() {
		// A null users list throws here.
		return users.size();
	}

	public User getUser(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setUsers(ArrayList<User> someUsers) {
		users = someUsers;
		allUsers = someUsers;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReferralViewHolder itemHolder = null;

		try {
			if (convertView != null)
				itemHolder = (ReferralViewHolder) convertView.getTag();
			else {
				convertView = inflater.inflate(R.layout.item_refferals_list, null);
				itemHolder = new ReferralViewHolder(convertView);
			}

			itemHolder.nameView.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());

			// Only the selected id is trimmed before it is compared with the row's user id.
			if ((listener.getSelectedUserId() != null) && (listener.getSelectedUserId().trim().equals(getUser(position).getUserId())))
				itemHolder.checkBox.setChecked(true);
			else
				itemHolder.checkBox.setChecked(false);

			// With exactly one user, that user is checked and selected through the listener each
			// time its row is bound.
			if (users.size() == 1) {
				itemHolder.checkBox.setChecked(true);
				listener.selectUser(getUser(position).getUserId());
			}

			itemHolder.photoView.setImageUrl(getUser(position).getProfileImageUrl(), imageLoader);

		} catch (Exception ex) {
			if (!SessionManager.getInstance().isLoggingDisabled()) {
				ex.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// Each call creates a new filter. All filters read the same allUsers.
		return (new ReferralFilter());
	}



	public interface ReferralListener {
		void selectUser(String userId);
		String getSelectedUserId();
	}

	class ReferralViewHolder {
		private TextView nameView;
		private NetworkImageView photoView;
		private CheckBox checkBox;

		public ReferralViewHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.Refer_tv_FriendName);
			photoView = (NetworkImageView) v.findViewById(R.id.Refer_iv_Pic);
			photoView.setDefaultImageResId(R.drawable.name_icon);
			photoView.setErrorImageResId(R.drawable.name_icon);
			checkBox = (CheckBox) v.findViewById(R.id.Refer_cb_Select);
			checkBox.setChecked(false);
			v.setTag(this);
		}
	}

	private class ReferralFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// An empty constraint returns the whole list that was set.
			if ((constraint == null) || (constraint.length() == 0)) {
				filterResults.values = allUsers;
				filterResults.count = allUsers.size();

			} else {
				List<User> filteredUsers = new ArrayList<User>();

				for (User user : allUsers) {
					// A user matches on first name, last name or "first last". Both sides pass
					// through normalize, so matching ignores case, and spaces become "+" on both
					// sides. For example, "ann l" becomes "ANN+L", which is found in "ANN+LEE".
					if ((normalize(user.getFirstName()).contains(normalize(constraint.toString()))) || ((normalize(user.getLastName()).contains(normalize(constraint.toString())))) || ((normalize(user.getFirstName() + " " + user.getLastName()).contains(normalize(constraint.toString())))))

						filteredUsers.add(user);
				}
				filterResults.values = filteredUsers;
				filterResults.count = filteredUsers.size();
			}
			return filterResults;

		}

		/**
		 * Trimming, upper-casing and URL-encoding are applied the same way to names and the search
		 * text, so they compare in one form. Every Java platform supports UTF-8, so the catch does
		 * not run in practice.
		 */
		private String normalize(String src) {
			String destination = src.trim().toUpperCase();
			try {
				destination = URLEncoder.encode(destination, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (!SessionManager.getInstance().isLoggingDisabled()) {
					e.printStackTrace();
				}
			}
			return destination;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// With no match, the empty view is shown and users is left as it was; the next search
			// starts again from allUsers.
			if (results.count == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				notifyDataSetInvalidated();

			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Both branches of performFiltering store an ArrayList, either allUsers or the new
				// match list, so the cast holds.
				users = (ArrayList<User>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
