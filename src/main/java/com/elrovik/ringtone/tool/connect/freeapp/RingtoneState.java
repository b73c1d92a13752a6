package com.elrovik.ringtone.tool.connect.freeapp;

import java.util.ArrayList;

/**
 * Mutable per-ringtone record; every field is public and is written directly by whoever holds the
 * instance.
 */
public class RingtoneState {
	public ArrayList<Integer> ids;
	public int index;
	public String label;
	public int imageWidth;
    public int imageHeight;
	public boolean enabled;
	public boolean visible;
	public long timestamp;
	public IndexPair state;
	public int meterIndex;
	
	/**
	 * The ids list is stored as given, not copied. The new state starts disabled and hidden, with
	 * timestamp 0 and meterIndex NO_SELECTION.
	 */
	public RingtoneState(ArrayList<Integer> ids, int index, String label, int imageWidth, int imageHeight, int state) {
		this.ids = ids;
		this.index = index;
		this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
		this.label = label;
		this.enabled = false;
		this.visible = false;
		this.state = new IndexPair(state, 0);
		this.timestamp = 0;
		this.meterIndex = GalleryManager.NO_SELECTION;
	}
}
