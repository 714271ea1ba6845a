/*
 * Builds the rows of a navigation drawer from DrawerRecord items. Each row shows the record's name
 * and image, gets a highlight background when the record is active, and gets the record's click
 * listener when it has one. buildView inflates a fresh row on every call and ignores convertView,
 * so no state from an earlier row carries over. The row's id is its position and its tag is the
 * record's name.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.aurelios.R;
import com.galberia.models.DrawerRecord;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<DrawerRecord> items;
	private LayoutInflater inflater;


	@Override
	public Object getItem(int position) {
		return getRecord(position);
	}

	public DrawerAdapter(Context aContext,
			ArrayList<DrawerRecord> someItems) {
		super();
		context=aContext;
		inflater=(LayoutInflater)aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items=someItems;
	}

	@Override
	public int getCount() {
		// A null or empty list both give 0 rows.
		return ((items!=null)&&(items.size()>0))? items.size() : 0;
	}

	public DrawerRecord getRecord(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return buildView(position);
	}

	protected View buildView(int position) {
		View itemView = inflater.inflate(R.layout.tupple_drawer_menu, null);
		TextView tvTitle = (TextView)itemView.findViewById(R.id.TuppleDrawer_tv_Title);
		ImageView ivImage = (ImageView)itemView.findViewById(R.id.TuppleDrawer_iv_Image);

		tvTitle.setText(getRecord(position).getName());
		ivImage.setImageResource(getRecord(position).getImageResource());
		// Only active rows get a background set. Inactive rows can skip it because each row is
		// newly inflated with the layout's default background.
		if (getRecord(position).isActive())
			itemView.setBackgroundColor(context.getResources().getColor(R.color.bg_Drawer_ItemSelected));

		if (getRecord(position).getOnDrawerItemClickListener() != null)
			itemView.setOnClickListener(getRecord(position).getOnDrawerItemClickListener());

		// The position id and the name tag let a shared click listener tell which row was tapped.
		itemView.setId(position);
		itemView.setTag(getRecord(position).getName());

		return itemView;
	}

}
