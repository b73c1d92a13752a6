/*
 * Lists four ringtone categories, each with an icon, a localized label and an integer type code.
 * The codes 1, 3, 2, 4 are stored on each item and do not follow array order, so a position must
 * not be used as the code.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;

public class RingtoneTypes {
	public class TypeItem {
		public int iconRes;
		public String label;
		public int ringtoneType;
		public TypeItem(int iconRes, String label, int ringtoneType) {
			this.iconRes = iconRes;
			this.label = label;
			this.ringtoneType = ringtoneType;
		}
	}
	
	public RingtoneTypes(Context context) {
		types = new TypeItem[] {
				new TypeItem(R.drawable.ringtone_global, context.getString(R.string.typeRingtone),
						1),
				new TypeItem(R.drawable.ringtone_contact, context.getString(R.string.typeContactRingtone),3),

				new TypeItem(R.drawable.ringtone_sms, context.getString(R.string.typeNotification),
						2),
						new TypeItem(R.drawable.ringtone_alarm, context.getString(R.string.typeAlarm),
								4)
		};
	}

	public TypeItem[] types;
	
}
