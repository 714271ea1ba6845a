/*
 * Lists share targets in a popup, treating each item as a ResolveInfo. A row shows the owning
 * application's label and icon, both loaded through the PackageManager. Recycled rows are reused
 * through a holder kept in the view tag, and new rows get their holder built and tagged on
 * inflation.
 */
package com.galberia.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;

public class ShareAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Object[] items;
	Context context;

	public ShareAdapter(Context aContext, Object[] someItems) {
		inflater = LayoutInflater.from(aContext);
		items = someItems;
		context = aContext;
	}

	@Override
	public int getCount() {
		// A null array throws here. There is no fallback count.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareViewHolder itemHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_popup_items, null);

			itemHolder = new ShareViewHolder();
			itemHolder.labelView = (TextView) convertView.findViewById(R.id.tv_share);
			itemHolder.iconView = (ImageView) convertView.findViewById(R.id.img_logo);
			convertView.setTag(itemHolder);
		} else
			itemHolder = (ShareViewHolder) convertView.getTag();
		// Any item that is not a ResolveInfo throws ClassCastException. The label and icon come
		// from the application rather than the activity, so two targets in one app show the same
		// label and icon.
		itemHolder.labelView.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		itemHolder.iconView.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

		return convertView;
	}

	class ShareViewHolder {
		TextView labelView;
		ImageView iconView;
	}

}
