/*
 * Builds the fixed four-entry menu. Each entry is a drawable icon id and a label resolved from
 * string resources at construction time. Row positions follow the order of the adds.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;

import java.util.ArrayList;

public class MenuModel {
	public class MenuItem {
		public int iconRes;			// reference to the drawable icon resource
		public String label;
		public MenuItem(int iconRes, String label) {
			this.iconRes = iconRes;
			this.label = label;
		}
	}
	
	public ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	
	public MenuModel(Context context) {
		items.add(new MenuItem(R.drawable.button_like_on, context.getString(R.string.rateBtnTxt)));
		items.add(new MenuItem(R.drawable.menu_buttons_default, context.getString(R.string.revertToDefault)));
		items.add(new MenuItem(R.drawable.menu_buttons_share, context.getString(R.string.shareApp)));
		items.add(new MenuItem(R.drawable.menu_buttons_termofuse, context.getString(R.string.terms_of_use)));
	}
}
