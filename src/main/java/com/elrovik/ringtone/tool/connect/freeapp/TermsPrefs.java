/*
 * Tracks acceptance of the terms as an integer version in the ARpreferences file.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class TermsPrefs {

	public static void showTermsIfNotAccepted(Context context) {
		// A missing key reads as 0, which is below the current version 1, so the first run opens
		// the acceptance activity. markTermsAccepted must write the same version that this check
		// compares against.
		SharedPreferences prefs = context.getSharedPreferences("ARpreferences",Context.MODE_PRIVATE);
		
		// terms not accepted yet, or only an older version of them: ask for acceptance
		if (prefs.getInt("acceptedTermsVer", 0) < 1) {
				Intent acceptTerms = new Intent(context, DuocTermsAcceptanceActivity.class);
				context.startActivity(acceptTerms);
		} 
	}
	
	public static void markTermsAccepted(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ARpreferences",Context.MODE_PRIVATE).edit();
		editor.putInt("acceptedTermsVer", 1);
		editor.apply();
	}
	
}
