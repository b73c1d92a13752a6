/*
 * Feeds a MenuModel's items to a list as rows of an icon and a label. The ArrayAdapter base gets
 * no list of its own, so getCount and getItem read the model instead, and getView reuses recycled
 * rows through a ViewHolder stored in the row's tag.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuListAdapter extends ArrayAdapter {
	Context context;
	int layoutRes;
	MenuModel menu = null;

	public MenuListAdapter(Context context, int layoutRes, MenuModel menu)
	{
		super(context, layoutRes);
		this.layoutRes = layoutRes;
		this.context = context;
		this.menu = menu;
	}
	
	/**
	 * Returns null for a missing model or for a position at or past the end.
	 */
	public MenuModel.MenuItem getMenuItem(int position) {
		return (menu != null && position < menu.items.size()) ? menu.items.get(position) : null;
	}
	
	@Override 
	public int getCount() {
		return (menu != null) ? menu.items.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getMenuItem(position);
	}
	
	static class ViewHolder {
		ImageView icon;
		TextView label;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		
		if (row == null) {
			row = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutRes, null);
			holder = new ViewHolder();
			holder.icon = row.findViewById(R.id.menuListItemImage);
			holder.label = row.findViewById(R.id.menuListItemName);
			row.setTag(holder);
		} else
			holder = (ViewHolder)row.getTag();
		
		// getCount is 0 for a null model, so no row is requested in that case. This check guards
		// only the upper end of the range.
		if (position < menu.items.size()) {
			holder.icon.setImageResource(menu.items.get(position).iconRes);
			holder.label.setText(menu.items.get(position).label);
		}
		
		return row;
	}
	
}
