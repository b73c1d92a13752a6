/*
 * Shows the terms of use from a raw HTML resource in a WebView inside a themed, non-cancelable
 * AlertDialog. Each call builds a fresh dialog and WebView. The OK button dismisses the dialog,
 * and the dismiss listener stops and destroys the WebView, so neither is reused.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsDialog {

	public static ContextThemeWrapper createDialogContext(Context ctx) {
		return new ContextThemeWrapper(ctx, R.style.MyAlertDialogStyle);
	}

	public static void showTermsDialog(final Activity activity) {
		AlertDialog.Builder termsOfUse = new AlertDialog.Builder(createDialogContext(activity));
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.privacy_term, null);
		termsOfUse.setView(dialogView);

		final WebView webview = dialogView.findViewById(R.id.webview);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to another app.
		webview.setWebViewClient(new WebViewClient());
		WebSettings ws = webview.getSettings();
		ws.setLoadsImagesAutomatically(true); 		  
		ws.setJavaScriptEnabled(true);
		
		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// Render priority is set only below API 18. Hardware layering is used from API 19, and
		// software layering from API 11 to 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);  
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		 
		// The android_res URL loads raw/terms_of_use.html from the app's own resources.
		webview.loadUrl("file:///android_res/raw/terms_of_use.html");
		
	    termsOfUse.setPositiveButton(activity.getResources().getString(R.string.buttonOK), new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
	        	}
	       });
	   
		final AlertDialog mDialog = termsOfUse.create();
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// release the WebView once the dialog is gone
				webview.stopLoading();
				webview.clearHistory();
				webview.clearCache(true);
				webview.destroy();
			}
		});
		// The dialog is not cancelable, so back presses and outside touches do not close it; only
		// OK does.
		mDialog.setCancelable(false);
		mDialog.setOwnerActivity(activity);
		mDialog.show();
	}

}
