/*
 * Loads an integer list from the switching_array resource and serves it by count and by index.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import java.util.ArrayList;

public class SwitchConfig {

	/**
	 * Reads the switch values from the switching_array resource.
	 */
	
	TypedArray typedArray = null;
	Context context;
	private ArrayList<Integer> switches = new ArrayList<Integer>();
	
	public SwitchConfig(Context c) {
		this.context = c;
		
		if (context == null)
			return;

		try {
			typedArray = context.getResources().obtainTypedArray(R.array.switching_array);
			
			switches.clear();
			// Reading stops at the first -1, so for {3, 5, -1, 7} the list holds 3 and 5. A null
			// context or a missing array leaves the list empty, and getSwitch throws for an index
			// that is not below getSwitchCount.
			for (int i = 0; i < typedArray.length(); ++i)
				if (typedArray.getInteger(i, -1) != -1) { // -1 marks the end of the valid values
					switches.add(typedArray.getInteger(i, 0));
					Log.e("RINGTONEAPP", "SWITCH ARRAY: " + typedArray.getInteger(i, 0));
				} else {
					break;
				}
            Log.e("RINGTONEAPP","SWITCH SIZE: "+switches.size());
			typedArray.recycle();	
		} catch (Resources.NotFoundException e) {

		}
	}
	
	public int getSwitchCount() {
		return switches.size();
	}
	
	public int getSwitch(int i) {
		return switches.get(i).intValue();
	}
	
}
