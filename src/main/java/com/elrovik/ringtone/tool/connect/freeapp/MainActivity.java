/*
 * Drives a sound gallery screen that plays bundled raw sounds and turns them into the device
 * ringtone, notification sound or alarm sound, or into a contact's ringtone. Choosing a group
 * fills the gallery through assignRingtoneIcons, and queryRingtoneFiles reads back which sounds
 * are already saved to shared storage so the gallery can mark them. setAsRingtone and
 * removeRingtone store the chosen position, then go through storage, contacts and system-settings
 * permission checks. The answers come back through onRequestPermissionsResult and
 * onActivityResult, which resume the step that matches the request code. Saved sounds are tagged
 * in the media store with the package name as artist and a title built from the app name, and
 * later queries and removals find them by those tags. When a removed sound was a current default,
 * the earlier default kept in preferences is restored, or else the system ringtone picker is
 * shown.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the screen state that the permission and result callbacks share; the pending positions and
 * the target type survive activity recreation through onSaveInstanceState and onCreate.
 */
public class MainActivity extends BaseToastActivity {

    /**
     * Preference key stem: the key for a type is this stem plus the type number, so the earlier
     * default for TYPE_RINGTONE (1) is stored under defaultType1 in ARpreferences.
     */
    private static String prefKeyPrefix = "defaultType";
    /**
     * Currently selected group, taken from the values in animalTypes; it is saved and restored
     * with the instance state.
     */
    private int animalsType;
    /**
     * Resource base names, parallel to animalNames: the same index gives a sound's raw and
     * drawable name here and its display name there.
     */
    private ArrayList<String> animalFiles;
    private ArrayList<String> animalNames;
    /**
     * Per-group values copied from the selected typed array; assignRingtoneIcons skips an entry
     * whose value is 0.
     */
    private ArrayList<Integer> animalIds = new ArrayList<>();
    /**
     * Media store URI of the last saved sound. The contact pick result needs it after the picker
     * returns, so it is kept across recreation.
     */
    private Uri newRingtoneUri = null;
    
    /**
     * Sound waiting to be saved while permission prompts or the settings page are open;
     * saveAndSetRingtone reads it when they return.
     */
    private IndexPair ringtonePosition = new IndexPair();
    /**
     * Target chosen in setAsRingtone: a RingtoneManager type, or 3 for a contact's ringtone.
     */
    private int setAsType = 0;
    /**
     * Sound waiting to be removed; an index of -1 means no removal is pending, and -1 is also the
     * value restored when none was saved.
     */
    private IndexPair removalPosition = new IndexPair();
    
    SwitchConfig animals = null;
    
    private MediaPlayer mediaPlayer = null;
    private GalleryManager ringtoneAdapter = null;
    /**
     * Gallery ids that are currently playing; stopPlayback resets them, and the back key checks
     * whether the list is empty.
     */
    private List<Integer> playingIds = new ArrayList<>();
    /**
     * Ringtone types whose current default was one of this app's deleted sounds. The delete
     * methods fill it, and entries leave as defaults are restored or picked. A concurrent map lets
     * launchRingtonePicker remove entries while it iterates over them.
     */
    private ConcurrentHashMap<Integer, Boolean> defaultTypes = new ConcurrentHashMap<>();
    /**
     * Keeps the menu's dismiss listener from clearing the shared dialog field when the chosen item
     * has already opened another dialog in its place.
     */
    private boolean keepDialogOpen = false;
    /**
     * Order used by selectNextType and selectPreviousType; 98 comes first and is also the group
     * that onCreate selects when there is no saved state.
     */
    public static final List<Integer> animalTypes = Arrays.asList(98, 0, 1, 2, 3, 4, 5, 6, 7, 8);
    /**
     * Positions of sounds already saved to the media store, handed to the gallery by
     * refreshRingtoneList.
     */
    private List<IndexPair> queryResults = new ArrayList<>();
    private ContentQueryHandler queryHelper;
    private AdView adView;
    /**
     * Looks up, in the background through queryHelper, every audio row whose artist matches this
     * package (saveAndSetRingtone writes that artist on each saved sound) and turns each title
     * back into a position. The listener fills a local list and swaps it into queryResults in one
     * step, so the gallery is refreshed only after the whole cursor has been read.
     */
    private void queryRingtoneFiles() {
        final String[] cols = new String[]{ MediaStore.Audio.Media.TITLE };
        Uri databaseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        queryHelper.setListener(new ContentQueryHandler.QueryListener() {

            @Override
            public void onResult(int token, Object cookie, Cursor cursor) {
                List<IndexPair> queryResultsL = new ArrayList<>();
                Log.e("RINGTONE_LOG", "QUERY COMPLETE...");
                if (cursor != null) {
                    Log.e("RINGTONE_LOG", "CURSOR: " + cursor.getCount());
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            String colValueFull = cursor.getString(cursor.getColumnIndex(cols[0]));
                            Log.e("RINGTONE_LOG", "CURSOR STR: " + colValueFull);
                            if (null != colValueFull) {
                                // Strips the prefix added by buildRingtoneTitle. Example:
                                // "AppName: Owl_2" becomes "Owl_2", which splits at "_2" into the
                                // name "Owl"; removing the name and the underscores leaves "2" as
                                // the offset. A title of just "Owl" leaves an empty rest and
                                // offset 0.
                                String colValue = colValueFull.replace(getAppNamePrefix(), "");
                                Log.e("RINGTONE_LOG", "LIST: " + colValue + "  | " + getAppNamePrefix());
                                try {
                                    String[] parts = colValue.split("(_[1-9])", 2);
                                    // A name not found in animalNames gives index -1, and such
                                    // rows are dropped by the check below.
                                    IndexPair item = new IndexPair(animalNames.indexOf(parts[0]), 0);
                                    colValueFull = colValue.replaceAll(parts[0], "").replaceAll("_", "");
                                    Log.e("RINGTONE_LOG", "CHECK LIST: " + colValueFull + "  | " + parts[0] + " | " +  animalNames.indexOf(parts[0]));

                                    // A rest that is not a number makes valueOf throw, and the
                                    // catch skips that row.
                                    if (!colValueFull.isEmpty()) {
                                        item.offset = Integer.valueOf(colValueFull);
                                    }
                                    if (item.index != -1 && !queryResultsL.contains(item)) {
                                        Log.e("RINGTONE_LOG", "ADDED");
                                        queryResultsL.add(item);
                                    }
                                } catch (Exception e) {
                                    continue;
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Log.e("RINGTONE_LOG", "LIST: " + queryResultsL.size());
                queryResults.clear();
                queryResults.addAll(queryResultsL);
                refreshRingtoneList();
                
            }
        });
        // The listener does not read the token; the selection matches the artist column against
        // the package name.
        queryHelper.startQuery(110903, null, databaseUri, cols,
                MediaStore.Audio.Media.ARTIST + " LIKE ?",
                new String[]{ getAppPackageName() },
                null);

    }

    /**
     * Releases the player and clears the field so that playRingtone and stopPlayback see that no
     * player exists.
     */
    private void releaseMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Removes every sound this app saved: for each row tagged with the package name as artist, it
     * deletes the file and then the media store row. Before a row is deleted, each ringtone type
     * whose current default title equals that row's title is recorded in defaultTypes so
     * launchRingtonePicker can repair it. Errors end the loop quietly, the result is always true,
     * and the saved list is queried again afterwards.
     */
    private boolean deleteRingtoneFiles() {
        final String[] cols = new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE };
        Uri databaseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();

        try (Cursor cursor = contentResolver.query(databaseUri,
                    cols,
                    MediaStore.Audio.Media.ARTIST + " LIKE ?",
                    new String[]{ getAppPackageName() },
                    null)) {

            if (null != cursor) {
                cursor.moveToFirst();
                do {
                    String title = cursor.getString(cursor.getColumnIndex(cols[2]));
                    // The defaults are read again for every row, so each comparison sees the
                    // titles from before this row's entry is removed.
                    for (Map.Entry<Integer, String> e : getDefaultTitles().entrySet()) {
                        if (e.getValue().equals(title)) {
                            defaultTypes.put(e.getKey(), true);
                        }
                    }
                    long rowId = cursor.getLong(cursor.getColumnIndex(cols[0]));
                    String filePath = cursor.getString(cursor.getColumnIndex(cols[1]));
                    if (null != filePath) {
                        File filePoint = new File(filePath);
                        if (filePoint.exists()) {
                            filePoint.delete();
                        }
                        
                        Uri rightUri = ContentUris.withAppendedId(databaseUri, rowId);
                        
                        if (null != rightUri) {
                            contentResolver.delete(rightUri, null, null);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // fail silently
        }

        // Re-queries so the gallery stops marking the deleted sounds.
        queryRingtoneFiles();
        return true;
    }

    /**
     * Asks for write storage access before a sound is saved. For languages in the first list, a
     * dialog explains the request first and only its OK button makes it; for other languages the
     * request is made at once. Request code 73073123 is matched in onRequestPermissionsResult.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(
                hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (isLanguageInFirstList()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TermsDialog.createDialogContext(hostContext));
            builder.setMessage(getString(R.string.writeStoragePermissionInfo));
            builder.setPositiveButton(getResources().getString(R.string.buttonOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(
                                    hostActivity,
                                    new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    73073123);
                        }
                    });
            // The shared dialog field holds the open dialog, and the dismiss listener clears it so
            // no stale dialog is kept after it closes.
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                }

            });
            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
        else {
            ActivityCompat.requestPermissions(
                    hostActivity,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    73073123);
        }
    }

    /**
     * Works like requestStoragePermission, but also asks for both contacts permissions that
     * setting a contact's ringtone needs. The explaining dialog appears only when read storage
     * access is missing and the language is in the first list.
     */
    private void requestContactsPermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(
                hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (!hasReadStoragePermission() &&
                isLanguageInFirstList()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TermsDialog.createDialogContext(hostContext));
            builder.setMessage(getString(R.string.writeStoragePermissionInfo));
            builder.setPositiveButton(getResources().getString(R.string.buttonOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(
                                    hostActivity,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_CONTACTS,
                                            Manifest.permission.WRITE_CONTACTS
                                    },
                                    73073123);
                        }
                    });
            dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialog = null;
                }

            });
            dialog.setCancelable(true);
            dialog.setOwnerActivity(this);
            dialog.show();
        }
        else {
            ActivityCompat.requestPermissions(
                    hostActivity,
                    new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.WRITE_CONTACTS
                    },
                    73073123);
        }
    }

    /**
     * Asks for write storage for the menu's restore item; a denial under code 730731125 shows the
     * operation-specific toast.
     */
    private void requestReadStoragePermission()  {
        ActivityCompat.shouldShowRequestPermissionRationale(
                hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        ActivityCompat.requestPermissions(
                hostActivity,
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                730731125);
    }

    /**
     * Asks for write storage before a removal; code 730731227 lets onRequestPermissionsResult
     * choose the toast when access is denied.
     */
    private void requestWriteStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(
                hostActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        
        ActivityCompat.requestPermissions(
                hostActivity,
                new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                730731227);
    }

    /**
     * Repairs the types in defaultTypes after a deletion. A type with an earlier default stored by
     * saveDefaultRingtone gets that default back and leaves the map. If types remain, the system
     * picker opens for all of them with their names joined by commas, and its result in
     * onActivityResult sets each one. Returns true while types still wait for a pick, so callers
     * show their own success toast only when nothing is left.
     */
    private boolean launchRingtonePicker() {
        if (defaultTypes.size() > 0) {
            SharedPreferences prefs = getSharedPreferences("ARpreferences", Context.MODE_PRIVATE);
            for (Map.Entry<Integer, Boolean> p : defaultTypes.entrySet()) {
                String defRintoneUriStr = prefs.getString(prefKeyPrefix + p.getKey(), null);
                if (null != defRintoneUriStr) {
                    if (null != defaultTypes) {
                        defaultTypes.remove(p.getKey());
                    }
                    try {
                        Uri defRintoneUri = Uri.parse(defRintoneUriStr);
                        if (null != defRintoneUri) {
                            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), p.getKey(), defRintoneUri);
                        }
                    }
                    catch (Exception e) {
                        // fail silently
                    }
                }
            }

            // Every type was restored from preferences, so no picker is needed.
            if (defaultTypes.isEmpty()) {
                return false;
            }
            Intent request = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            request.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            request.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            String title = "";
            // Builds the picker title; with ringtone and alarm left, for example, the result is
            // their two names joined by a comma.
            for (Map. Entry<Integer, Boolean> t : defaultTypes.entrySet()) {
                int tp = t.getKey();
                if (!title.isEmpty()) {
                    title += ",";
                }
                switch (tp) {
                    case RingtoneManager.TYPE_RINGTONE:
                        title += getString(R.string.typeRingtone);
                        break;
                    case RingtoneManager.TYPE_NOTIFICATION:
                        title += getString(R.string.typeNotification);
                        break;
                    case RingtoneManager.TYPE_ALARM:
                        title += getString(R.string.typeAlarm);
                        break;
                    default:
                        break;
                }
            }
            request.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
            try {
                // Request code 730731323 has no case of its own, so onActivityResult handles its
                // result in the default branch.
                startActivityForResult(request, 730731323);
            }
            catch (Exception e) {
                showToast(getString(R.string.otherIntentException), (byte) 1);
            }

        }
        // If starting the picker threw, the types stay in the map and true is still returned.
        return defaultTypes.size() > 0;
    }

    /**
     * Colours the status bar from Lollipop on; older versions keep the theme's bar.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (null != window) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor("#D80024"));
            }
        }
    }

    /**
     * Tells the gallery to stop each playing item, then empties the list, so the next back press
     * offers the quit dialog.
     */
    private void releasePendingIds() {
        if (null != ringtoneAdapter) {
            for (int idx = 0; idx < playingIds.size(); idx++) {
                ringtoneAdapter.stopPlaying(playingIds.get(idx));
            }
        }
        playingIds.clear();
    }

    /**
     * Shows the bundled terms page in a WebView inside a dialog. The dialog is not cancelable, so
     * only its button closes it. Dismissing it stops, clears and destroys the WebView so the view
     * does not keep holding resources.
     */
    private void showTermsOfUse() {

        AlertDialog.Builder builder = new AlertDialog.Builder(TermsDialog.createDialogContext(hostContext));
        LayoutInflater inflater = getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.privacy_term, null);
        builder.setView(dlgView);

        final WebView webView = dlgView.findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Render priority is set only below Jelly Bean MR2. The layer type depends on the version:
        // hardware from KitKat on, software from Honeycomb up to KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.loadUrl("file:///android_res/raw/terms_of_use.html");

        builder.setPositiveButton(getResources().getString(R.string.buttonOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache(true);
                webView.destroy();
            }

        });
        dialog.setCancelable(false);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Records that the user chose to rate the app, which hides the rating part of the quit dialog
     * from then on.
     */
    private void markAsRated() {
        SharedPreferences prefs = getSharedPreferences("ARpreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("rated", true);
        ed.apply();
    }

    /**
     * Returns the media store id of the row whose DATA matches the path, or -1. When nothing
     * matches, the read after moveToFirst throws and is caught, so -1 stands and
     * saveAndSetRingtone inserts a new row instead of updating one.
     */
    private long findMediaId(Uri databaseUri, String filePath, ContentResolver contentResolver) {
        final String[] cols = new String[]{ MediaStore.Audio.Media._ID };
        long rowId = -1;
        try {
            Cursor cursor = contentResolver.query(databaseUri,
                    cols,
                    MediaStore.Audio.Media.DATA + " LIKE ?",
                    new String[]{filePath},
                    null);

            if (null != cursor) {
                try {
                    cursor.moveToFirst();
                    rowId = cursor.getLong(cursor.getColumnIndex(cols[0]));
                }
                catch (Exception e) {
                    // fail silently
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e) {
            // fail silently
        }

        return rowId;
    }

    /**
     * Finds a writable folder named dirType on some storage volume. It tries candidates in a fixed
     * order and returns the first that passes isWritableDirectory: the primary external storage
     * root, the public directory for the type, the volume root of each app-specific external
     * folder, each entry under /storage, mount points read from the mount command, and finally a
     * fixed list of known paths plus one taken from the environment. Each probe may create the
     * folder as a side effect. Returns null when nothing works, which saveAndSetRingtone reports
     * as error 1.
     */
    public static File findStorageDirectory(Context context, String dirType) {

        final String storageEmuPath = Environment.getExternalStorageDirectory().getPath();
        // Puts exactly one slash between root and type; for example "/storage/emulated/0" and
        // "Ringtones" give "/storage/emulated/0/Ringtones".
        final String storageRoot = !storageEmuPath.endsWith("/") ? storageEmuPath + "/" : storageEmuPath;

        File directory = new File(storageRoot + dirType);
        if (isWritableDirectory(directory)) {
            return directory;
        }
        directory = Environment.getExternalStoragePublicDirectory(dirType);
        if (isWritableDirectory(directory)) {
            return directory;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] fileArray = context.getExternalFilesDirs(null);
            if (fileArray != null) {
                for (File file : fileArray) {
                    if (null != file) {
                        // Cuts the path at "/Android" to reach the volume root; for example
                        // "/storage/ABCD-1234/Android/data/pkg/files" gives "/storage/ABCD-1234".
                        String absPath = file.getPath().split("/Android")[0];
                        directory = new File(absPath + "/" + dirType);
                        if (isWritableDirectory(directory)) {
                            return directory;
                        }
                    }
                }
            }
        }

        File rootPoint = new File("/storage/");
        File[] list = rootPoint.listFiles();
        if (list != null) {
            for (File dir : list) {
                if (null != dir) {
                    String absPath = dir.getAbsolutePath();
                    directory = new File(absPath + "/" + dirType);
                    if (isWritableDirectory(directory)) {
                        return directory;
                    }
                }
            }
        }

        String data = "";
        try {
            String cmd = "mount";
            ProcessBuilder pb = new ProcessBuilder().command(cmd).redirectErrorStream(true);
            Process process = pb.start();
            // The command's output is read only after the process exits; error output is merged
            // into the same stream and ends up in data as well.
            process.waitFor();

            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                // Output is appended in pieces of up to 1024 bytes; an empty result skips both
                // mount passes below.
                data += new String(buffer, 0, len);
            }
            is.close();


        } catch (Exception e) {
            e.printStackTrace();
        }


        if (!data.trim().isEmpty()) {
            String[] dataSet = data.split("\n");
            for (String line : dataSet) {
                // First pass: on lines for vold block devices, each token that is a path and does
                // not itself mention vold is a mount point candidate.
                if (line.toLowerCase().contains("/dev/block/vold")) {
                    String[] star = line.split(" ");
                    for (String str : star) {
                        if (str.startsWith("/") && !str.toLowerCase(Locale.US).contains("vold")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // From Marshmallow on, only mount points ending in four hex
                                // digits, a dash and four more hex digits are tried; for example
                                // "/mnt/media_rw/1A2B-3C4D" matches.
                                if (str.toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
                                    directory = new File(str + "/" + dirType);
                                    if (isWritableDirectory(directory)) {
                                        return directory;
                                    }
                                }
                            }
                            else {
                                // Before Marshmallow, the path must mention ext or sdcard instead.
                                if (str.toLowerCase().contains("ext") ||
                                        str.toLowerCase().contains("sdcard")) {
                                    directory = new File(str + "/" + dirType);
                                    if (isWritableDirectory(directory)) {
                                        return directory;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Second pass: any vold line, other than asec lines, that names a common file system
            // and shows rw offers its path tokens as candidates.
            for (String line : dataSet) {
                if (!line.toLowerCase(Locale.US).contains("asec")) {
                    if (line.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*")) {
                        String[] star = line.split(" ");
                        for (String str : star) {
                            if (str.startsWith("/") && !str.toLowerCase(Locale.US).contains("vold")) {
                                directory = new File(str + "/" + dirType);
                                if (isWritableDirectory(directory)) {
                                    return directory;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reads a secondary storage path from the environment, falling back to a second variable
        // and then to an empty value; the result is tried as the last entry of the list below.
        String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
        if (null == rawSecondaryStoragesStr ||
                rawSecondaryStoragesStr.length() == 0) {
            rawSecondaryStoragesStr = System.getenv("EXTERNAL_SDCARD_STORAGE");
            if (null == rawSecondaryStoragesStr) {
                rawSecondaryStoragesStr = "";
            }
        }
        // Fixed candidate paths, tried in order; each is joined with "/" and dirType.
        List rawUserDefinedExternalStorages = Arrays.asList(new String[]{
                "/HWUserData",
                "/LocalDisk",
                "/FAT",
                "/mnt/emmc",
                "/mnt/ext_card",
                "/mnt/extern_sd",
                "/mnt/extsd",
                "/mnt/ext_sd",
                "/mnt/ext_sdcard",
                "/mnt/external",
                "/mnt/external1",
                "/mnt/external_sd",
                "/mnt/external_sdcard",
                "/mnt/externalSdCard",
                "/mnt/extsdcard",
                "/mnt/extSdCard",
                "/mnt/flash",
                "/mnt/media",
                "/mnt/media_rw/sdcard1",
                "/mnt/nand",
                "/mnt/sdcard",
                "/mnt/sdcard/_ExternalSD",
                "/mnt/sdcard/ext_sd",
                "/mnt/sdcard/extStorages/SdCard",
                "/mnt/sdcard/external_sd",
                "/mnt/sdcard/external_sdcard",
                "/mnt/sdcard/SD_CARD",
                "/mnt/sdcard/sdcard1",
                "/mnt/sdcard/sdcard2",
                "/mnt/sdcard/tflash",
                "/mnt/sdcard/removable_sdcard",
                "/mnt/sdcard-ext",
                "/mnt/sdcard2",
                "/removable/microsd",
                "/Removable/MicroSD",
                "/Removable/SD",
                "/sdcard/sd",
                "/storage/sdcard0",
                "/storage/sdcard0/external_sdcard",
                "/storage/sdcard1",
                "/storage/extsdcard",
                "/storage/extSdCard",
                "/storage/external_SD",
                "/storage/ext_sd",
                "/storage/removable/sdcard1",
                "/storage/usbcard1",
                "/data/sdext",
                "/data/sdext2",
                "/data/sdext3",
                "/data/sdext3",
                "/media/external",
                "/media/external/audio/media",
                rawSecondaryStoragesStr});

        Iterator iterStorage = rawUserDefinedExternalStorages.iterator();
        while (iterStorage.hasNext()) {
            String strStorage = (String) iterStorage.next();
            directory = new File(strStorage + "/" + dirType);
            if (isWritableDirectory(directory)) {
                return directory;
            }
        }

        // No candidate was writable or could be created.
        return null;
    }

    /**
     * Switches the gallery to a group: stops playback, checks the group's radio button and scrolls
     * to it, reloads animalIds from the group's typed array and rebuilds the items. Values other
     * than 0 to 8 select the all-sounds array and button 98.
     */
    private void selectAnimalType(int animalListId) {
        stopPlayback();
        animalsType = animalListId;
        Resources res = getResources();
        TypedArray animalImages;
        RadioButton checkedButton;
        switch (animalListId) {
            case 0:
                animalImages = res.obtainTypedArray(R.array.birds);
                checkedButton = findViewById(R.id.buttonGroup0);
                break;
            case 1:
                animalImages = res.obtainTypedArray(R.array.farm_animals);
                checkedButton = findViewById(R.id.buttonGroup1);
                break;
            case 2:
                animalImages = res.obtainTypedArray(R.array.wild_animals);
                checkedButton = findViewById(R.id.buttonGroup2);
                break;
            case 3:
                animalImages = res.obtainTypedArray(R.array.pet_animals);
                checkedButton = findViewById(R.id.buttonGroup3);
                break;
            case 4:
                animalImages = res.obtainTypedArray(R.array.mammals);
                checkedButton = findViewById(R.id.buttonGroup4);
                break;
            case 5:
                animalImages = res.obtainTypedArray(R.array.reptiles_and_amphibians);
                checkedButton = findViewById(R.id.buttonGroup5);
                break;
            case 6:
                animalImages = res.obtainTypedArray(R.array.insects);
                checkedButton = findViewById(R.id.buttonGroup6);
                break;
            case 7:
                animalImages = res.obtainTypedArray(R.array.land);
                checkedButton = findViewById(R.id.buttonGroup7);
                break;
            case 8:
                animalImages = res.obtainTypedArray(R.array.water);
                checkedButton = findViewById(R.id.buttonGroup8);
                break;
            default:
                animalImages = res.obtainTypedArray(R.array.all_animals);
                checkedButton = findViewById(R.id.buttonGroup98);
                break;
        }

        checkedButton.setChecked(true);
        scrollToButton(checkedButton);

        // The typed array is recycled only inside this branch, after its values have been copied
        // into animalIds.
        if (animalListId <= 98) {
            animalIds.clear();
            for (int i = 0; i < animalImages.length(); i++) {
                // A missing entry is stored as 0, which assignRingtoneIcons treats as no item.
                animalIds.add(animalImages.getInt(i, 0));
            }
            animalImages.recycle();
        }
        assignRingtoneIcons();
    }

    /**
     * Scrolls the button bar just enough to show the whole button. Example: with a visible range
     * of 0 to 500 and a button from 450 to 550, it scrolls to 550 - 500 + 0 = 50; a button that
     * starts left of the range scrolls to its left edge.
     */
    private void scrollToButton(RadioButton button) {
        Rect r = new Rect();
        HorizontalScrollView scroll = findViewById(R.id.buttonsGroup);
        scroll.getDrawingRect(r);
        float left = button.getX();
        float right = left + button.getWidth();
        if (r.left > left) {
            scroll.scrollTo((int)left, 0);
        }
        else if (r.right < right) {
            scroll.scrollTo((int) (right - r.right + r.left), 0);
        }
    }

    /**
     * Opens the store page for a package. It tries the first store link, then the second when no
     * app handles the first, and shows a toast when neither resolves or starting throws.
     */
    private void openStoreListing(String appPackageName) {
        String storeUrl = getString(R.string.playAppStore);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + appPackageName));

        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                storeUrl = getString(R.string.playAppUri);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl + appPackageName));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                else {
                    showToast(getString(R.string.otherIntentException), (byte) 1);
                }
            }
        }
        catch (Exception e) {
            showToast(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    /**
     * Shows the restart message with an OK button, or with report and cancel buttons when
     * isActionError is set; in both cases each button only dismisses the dialog.
     */
    private void showRestartDialog(boolean isActionError) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TermsDialog.createDialogContext(hostContext));
        builder.setMessage(getString(R.string.messageAboutRestart));

        if (isActionError) {
            builder.setPositiveButton(getResources().getString(R.string.errorReport),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.buttonCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        else {
            builder.setPositiveButton(getResources().getString(R.string.buttonOK),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
        }
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }

        });
        dialog.setCancelable(true);
        dialog.setOwnerActivity(this);
        dialog.show();
    }

    /**
     * Checks a folder for the storage probes: it creates the last part of the path when it is
     * missing (mkdir does not create parents) and requires a directory the app can write. The
     * non-short-circuit & still evaluates every check after an earlier one has failed.
     */
    private static boolean isWritableDirectory(File directory) {
        File directoryPoint = new File(directory.getAbsolutePath());
        boolean res = directoryPoint.exists();
        if (!res) {
            res = directoryPoint.mkdir();
        }
        return res & directoryPoint.isDirectory() & directoryPoint.canWrite();
    }

    /**
     * Stores the current default for a type under defaultType plus the type number, so
     * launchRingtonePicker can restore it after this app's sound is removed. A default whose title
     * contains this app's prefix is not stored, so an app sound that is already set does not
     * overwrite the earlier value.
     */
    private void saveDefaultRingtone(int ringtoneType) {
        try {
            SharedPreferences prefs = getSharedPreferences("ARpreferences", Context.MODE_PRIVATE);
            Uri ringtonUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), ringtoneType);
            if (null != ringtonUri) {
                Ringtone ringtne = RingtoneManager.getRingtone(hostContext, ringtonUri);
                if (null != ringtne) {
                    String title = ringtne.getTitle(hostContext);
                    if (!title.contains(getAppNamePrefix())) {
                        SharedPreferences.Editor ed = prefs.edit();
                        ed.putString(prefKeyPrefix + ringtoneType, ringtonUri.toString());
                        ed.apply();
                    }
                }
            }
        }
        catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Marks the item as playing in the gallery, then starts the sound.
     */
    private void onRingtonePlay(int galleryId, IndexPair position) {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.startPlaying(galleryId);
        }
        playRingtone(galleryId, position);
    }

    /**
     * Raw and drawable resource name of a sound: the file base name, with _offset appended for
     * variants. Example: base "owl" with offset 2 gives "owl_2"; with offset 0 it stays "owl".
     */
    private String buildResourceName(IndexPair position) {
        String result = animalFiles.get(position.index);
        if (position.offset > 0) {
            result = String.format(Locale.ENGLISH, "%s_%d", result, position.offset);
        }
        return result;
    }

    /**
     * Media store title of a saved sound: app prefix, display name, and _offset for variants.
     * queryRingtoneFiles reverses this format and isRingtoneSet and deleteRingtoneByTitle match on
     * it, so all three must change together.
     */
    private String buildRingtoneTitle(IndexPair position) {
        String result = getAppNamePrefix() + animalNames.get(position.index);
        if (position.offset > 0) {
            result = String.format(Locale.ENGLISH, "%s_%d", result, position.offset);
        }
        return result;
    }

    /**
     * Saves and applies the sound at once when system settings may be written. Otherwise, from
     * Marshmallow on, it opens this app's write settings page, and the result under 73073124
     * retries the save in onActivityResult.
     */
    private void requestWriteSettings() {
        if (canWriteSettings()) {
            saveAndSetRingtone();
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                try {
                    startActivityForResult(intent, 73073124);
                }
                catch (Exception e) {
                    showToast(getString(R.string.permissionIntentException), (byte) 1);
                }
            }
        }
    }

    /**
     * Tells whether the sound's built title equals the title of the current ringtone, notification
     * or alarm default. A type is skipped when its default, ringtone or title is missing, or when
     * the lookup throws.
     */
    private boolean isRingtoneSet(IndexPair position) {
        List<Integer> ringtoneTypesIds = Arrays.asList(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM);
        String blockTitle = buildRingtoneTitle(position);

        for (int c : ringtoneTypesIds) {
            try {
                Uri ringtonUri = RingtoneManager.getActualDefaultRingtoneUri(hostContext, c);
                if (null == ringtonUri) {
                    continue;
                }
                Ringtone ringtne = RingtoneManager.getRingtone(hostContext, ringtonUri);
                if (null == ringtne) {
                    continue;
                }
                String title = ringtne.getTitle(hostContext);
                if (null == title) {
                    continue;
                }
                if (title.equals(blockTitle)) {
                    return true;
                }
            }
            catch (Exception e) {
                // check others
            }
        }

        return false;
    }

    /**
     * Menu action that removes all saved sounds and repairs affected defaults, which needs write
     * settings. The & makes launchRingtonePicker run after the deletion either way, and success is
     * shown only when no picker was needed. Without the grant, the settings page opens and code
     * 730731126 repeats this work in onActivityResult.
     */
    private void retryWriteSettingsAction() {
        if (canWriteSettings()) {
            if (deleteRingtoneFiles() & !launchRingtonePicker()) {
                showToast(getString(R.string.success), (byte) 0);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                try {
                    startActivityForResult(intent, 730731126);
                }
                catch (Exception e) {
                    showToast(getString(R.string.permissionIntentException), (byte) 1);
                }
            }
        }
    }
    /**
     * Deletes the saved copies of one sound: rows whose title matches the built title and whose
     * artist is this package lose their file and then their media store row. Defaults with the
     * same title are first recorded in defaultTypes so they can be restored. Returns false when
     * anything throws, including a read from a result with no rows, and queries the saved list
     * again in either case.
     */
    private boolean deleteRingtoneByTitle(IndexPair position) {
        final String[] cols = new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA };
        Uri databaseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = getContentResolver();
        boolean deleted = true;

        String filePath = buildRingtoneTitle(position);
        try (Cursor cursor = contentResolver.query(databaseUri,
                    cols,
                    MediaStore.Audio.Media.TITLE + " LIKE ?",
                    new String[]{ filePath },
                    null)) {

            if (null != cursor) {
                cursor.moveToFirst();
                for (Map.Entry<Integer, String> e : getDefaultTitles().entrySet()) {
                    if (e.getValue().equals(filePath)) {
                        defaultTypes.put(e.getKey(), true);
                    }
                }
                do {
                    long rowId = cursor.getLong(cursor.getColumnIndex(cols[0]));
                    String artist = cursor.getString(cursor.getColumnIndex(cols[1]));
                    // A title could also match media from other sources, so only rows tagged with
                    // this package are deleted.
                    if (null != artist && artist.contentEquals(getAppPackageName())) {
                        filePath = cursor.getString(cursor.getColumnIndex(cols[2]));
                        if (null != filePath) {
                            File filePoint = new File(filePath);
                            if (filePoint.exists()) {
                                filePoint.delete();
                            }
                            Uri rightUri = ContentUris.withAppendedId(databaseUri, rowId);
                            if (null != rightUri) {
                                contentResolver.delete(rightUri, null, null);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            deleted = false;
        }

        queryRingtoneFiles();
        return deleted;
    }

    /**
     * Carries out a pending removal. When the sound is a current default, restoring defaults needs
     * write settings, so it either deletes and repairs now or opens the settings page, whose
     * result under 730731228 finishes the work. When it is not a default, the rows are simply
     * deleted.
     */
    private void applyPendingRemoval() {
        if (removalPosition.index != -1) {
            if (isRingtoneSet(removalPosition)) {
                if (canWriteSettings()) {
                    if (deleteRingtoneByTitle(removalPosition) & !launchRingtonePicker()) {
                        showToast(getString(R.string.success), (byte) 0);
                    }
                }
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        try {
                            startActivityForResult(intent, 730731228);
                        }
                        catch (Exception e) {
                            showToast(getString(R.string.permissionIntentException), (byte) 1);
                        }
                    }
                }

            }
            else {
                if (deleteRingtoneByTitle(removalPosition)) {
                    showToast(getString(R.string.success), (byte) 0);
                }
            }
        }
    }

    private String getAppPackageName() {
        return getPackageName();
    }

    /**
     * Maps each of the three default types to the title of its current default. An empty string
     * stands in when the default or its ringtone is missing or the lookup fails, so each type
     * always has an entry.
     */
    private ConcurrentHashMap<Integer, String> getDefaultTitles() {
        ConcurrentHashMap<Integer, String> result = new ConcurrentHashMap<>();
        for (int ringtoneType : Arrays.asList(RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM)) {
            try {
                Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(getApplicationContext(), ringtoneType);

                if (null != defaultRingtoneUri) {
                    Ringtone defaultRingtone = RingtoneManager.getRingtone(hostContext, defaultRingtoneUri);
                    if (null != defaultRingtone) {
                        result.put(ringtoneType, defaultRingtone.getTitle(hostContext));
                    }
                    else {
                        result.put(ringtoneType, "");
                    }
                }
                else {
                    result.put(ringtoneType, "");
                }
            } catch (Exception e) {
                result.put(ringtoneType, "");
            }
        }
        return result;
    }

    /**
     * Prefix that marks the titles of saved sounds: the app name followed by a colon and a space.
     */
    private String getAppNamePrefix() {
        return getString(R.string.app_name) + ": ";
    }

    /**
     * Builds the screen from the current layout: reads display metrics, installs the app bar
     * behaviour, shows the help button for languages in the second list, wires the menu and each
     * group button, creates a new gallery manager, selects the stored group and queries the saved
     * list again. onCreate and onConfigurationChanged both call it right after setContentView, so
     * every listener must be attached here again.
     */
    private void setupViews() {
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AppBarLayout barView = findViewById(R.id.app_bar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)barView.getLayoutParams();
        layoutParams.setBehavior(new DuocFixAppBarLayoutBehavior());

        if (isLanguageInSecondList()) {
            ImageView helpLink = barView.findViewById(R.id.button_help);
            helpLink.setVisibility(View.VISIBLE);
            helpLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRestartDialog(false);
                }
            });
        }

        View menuButton = findViewById(R.id.button_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });

        // A new manager for each layout; selectAnimalType below needs it in place for
        // assignRingtoneIcons.
        ringtoneAdapter = new GalleryManager(this);

        findViewById(R.id.buttonGroup0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(0);
            }
        });

        findViewById(R.id.buttonGroup1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(1);
            }
        });

        findViewById(R.id.buttonGroup2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(2);
            }
        });

        findViewById(R.id.buttonGroup3).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(3);
            }
        });

        findViewById(R.id.buttonGroup4).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(4);
            }
        });

        findViewById(R.id.buttonGroup5).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(5);
            }
        });

        findViewById(R.id.buttonGroup6).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(6);
            }
        });

        findViewById(R.id.buttonGroup7).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(7);
            }
        });

        findViewById(R.id.buttonGroup8).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(8);
            }
        });

        findViewById(R.id.buttonGroup98).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectAnimalType(98);
            }
        });

        // The query runs in the background; when it completes, its listener hands queryResults to
        // this new gallery manager.
        selectAnimalType(animalsType);
        queryRingtoneFiles();
    }

    /**
     * Runs a probe query for this package's saved audio rows and closes the cursor. The return
     * inside finally makes the result true whatever happens and discards any exception.
     */
    @SuppressWarnings("ConstantConditions")
    private boolean checkMediaAccess() {
        Uri databaseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = getContentResolver();
        try {
            String appPackageName = getAppPackageName();

            Cursor cursor = contentResolver.query(databaseUri,
                    new String[]{ MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA },
                    MediaStore.Audio.Media.ARTIST + " LIKE ?",
                    new String[]{appPackageName},
                    null);

            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e) {
            // fail silently
        }
        finally {
            return true;
        }
    }

    /**
     * True when the device language code appears in the list or the app's current_locale resource
     * is en. The test is a substring search; for example fr matches here but not in
     * isLanguageInSecondList.
     */
    private boolean isLanguageInFirstList() {
        final String supportedLanguages = "cs da de el en es fa fr hu ko pl pt ru vi zh";
        String importantDefaultLocale = getString(R.string.current_locale);
        return supportedLanguages.contains(Locale.getDefault().getLanguage()) ||
                importantDefaultLocale.equals("en");
    }

    private boolean isLanguageInSecondList() {
        final String supportedLanguages = "cs de el en hu ko pl pt ru vi zh";
        String importantDefaultLocale = getString(R.string.current_locale);
        return supportedLanguages.contains(Locale.getDefault().getLanguage()) ||
                importantDefaultLocale.equals("en");
    }

    /**
     * Checks the music stream, the one onStart binds to the volume keys; a volume of zero means a
     * preview would be inaudible.
     */
    private boolean isAudioSilent() {
        AudioManager audioManager = (AudioManager)hostActivity.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    private boolean hasContactsReadPermission() {
        return ContextCompat.checkSelfPermission(hostContext,
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Read storage needs no runtime check below Jelly Bean, so it counts as granted there.
     */
    private boolean hasReadStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return ContextCompat.checkSelfPermission(hostContext,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasContactsWritePermission() {
        return ContextCompat.checkSelfPermission(hostContext,
                Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Marshmallow, writing system settings needs no special grant, so the result is true
     * there.
     */
    private boolean canWriteSettings() {
        // check settings options for Android 6.0
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                Settings.System.canWrite(hostContext);
    }

    private boolean hasWriteStoragePermission() {
        return ContextCompat.checkSelfPermission(hostContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Rebuilds the gallery for the current group. For each switch index from animals, a usable
     * entry (non-zero id, inside animalNames, name not "--") gets its base drawable plus the
     * drawable of each variant from 1 up to its count in animal_extensions; only variants whose
     * drawable exists are kept. Example: a count of 3 with only _1 and _3 drawables present gives
     * three icons: the base, _1 and _3.
     */
    private void assignRingtoneIcons() {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.refresh();
        }

        final TypedArray counters = getResources().obtainTypedArray(R.array.animal_extensions);
        // One position object is reused and rewritten for every drawable lookup.
        IndexPair basePosition = new IndexPair();

        for (int i = 0; i < animals.getSwitchCount(); i++) {
            int switchId = animals.getSwitch(i);

            ArrayList<Integer> icons = new ArrayList<>();
            // animalIds is read before the size check on animalNames, so every switch index must
            // also be valid for animalIds.
            if (animalIds.get(switchId) != 0 && switchId < animalNames.size() && !animalNames.get(switchId).contentEquals("--")) {

                basePosition.index = switchId;
                basePosition.offset = 0;

                icons.add(getDrawableId(basePosition));

                for (int j = 1; j <= counters.getInt(switchId, 0); j++) {
                    basePosition.offset = j;
                    int id = getDrawableId(basePosition);
                    if (id > 0) {
                        icons.add(id);
                    }
                }
                ringtoneAdapter.addGalleryItem(icons, animalNames.get(switchId), switchId, metrics);
            }
        }

        counters.recycle();

        // The items are published and the list returns to the top only after all entries have been
        // added.
        ringtoneAdapter.refreshList();
        ringtoneAdapter.scrollToPosition(0);
    }

    /**
     * Hands the latest saved positions to the gallery; nothing happens before setupViews has
     * created it.
     */
    private void refreshRingtoneList() {
        if (null != ringtoneAdapter) {
            ringtoneAdapter.setItems(queryResults);
        }
    }

    /**
     * @param position group and offset
     * @return drawable id, 0 if there is none
     */
    public int getDrawableId(IndexPair position) {
        return getResources().getIdentifier(buildResourceName(position), "drawable", getPackageName());
    }

    /**
     * Moves to the next group in animalTypes; at the last one nothing changes. A type not in the
     * list gives index -1, so next selects the first entry, 98.
     */
    public void selectNextType() {
        int currentIndex = animalTypes.indexOf(animalsType) + 1;
        if (currentIndex < animalTypes.size()) {
            selectAnimalType(animalTypes.get(currentIndex));
        }
    }


    /**
     * Plays a sound in a loop, replacing any current player. MediaPlayer.create returns null when
     * the raw resource cannot be played, and the calls after it then throw into the catch, leaving
     * silence. The id is recorded first so stopPlayback can reset its gallery item.
     */
    public void playRingtone(int galleryId, IndexPair position) {
        playingIds.add(galleryId);
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            releaseMediaPlayer();
        }
        try {
            mediaPlayer = MediaPlayer.create(this, getRawResourceId(position));
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        catch (Exception e) {
            // fail silently
        }

        if (isAudioSilent()) {
            showToast(getString(R.string.mute_on), (byte) 3);
        }
    }

    /**
     * Starts setting a sound: stores the position and the target type, then checks permissions. A
     * contact target needs storage and both contacts permissions; other targets need storage and
     * then write settings. Missing permissions are requested, and the stored position and type let
     * the later callbacks continue.
     */
    public void setAsRingtone(IndexPair position, int typeIndex) {
        ringtonePosition.copyFrom(position);
        setAsType = new RingtoneTypes(hostContext).types[typeIndex].ringtoneType;
        Log.e("RINGTONE_LOG", "TYPE: " + setAsType);
        // type 3 sets the sound as a contact's ringtone
        if (setAsType == 3) {
            if (hasWriteStoragePermission() &&
                    hasContactsReadPermission() &&
                    hasContactsWritePermission()) {
                saveAndSetRingtone();
            }
            else {
                requestContactsPermission();
            }
        }
        else {
            if (hasWriteStoragePermission()) {
                requestWriteSettings();
            }
            else {
                requestStoragePermission();
            }
        }
    }

    /**
     * Returns 0 when no raw resource has that name.
     */
    public int getRawResourceId(IndexPair position) {
        return getResources().getIdentifier(buildResourceName(position), "raw", getPackageName());
    }

    /**
     * Moves to the previous group; at the first entry nothing changes.
     */
    public void selectPreviousType() {
        int currentIndex = animalTypes.indexOf(animalsType) - 1;
        if (currentIndex >= 0) {
            selectAnimalType(animalTypes.get(currentIndex));
        }
    }

    public void onRingtoneSelected(int index, IndexPair position) {
        onRingtonePlay(index, position);
    }

    /**
     * Copies the sound at ringtonePosition to a shared folder, registers it in the media store and
     * applies it as setAsType. Each failure point shows the error toast with its own number so
     * reports can tell them apart: 1 for no folder, 2 for a failed copy, 3 for no media store URI,
     * 5 for no resolver.
     */
    protected void saveAndSetRingtone() {
        String folderType;
        switch (setAsType) {
            // The ringtone case stores the earlier default and then falls into case 3 to share its
            // folder; a contact target stores no default.
            case RingtoneManager.TYPE_RINGTONE:
                saveDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
            case 3:
                folderType = Environment.DIRECTORY_RINGTONES;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                saveDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
                folderType = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case RingtoneManager.TYPE_ALARM:
                saveDefaultRingtone(RingtoneManager.TYPE_ALARM);
                folderType = Environment.DIRECTORY_ALARMS;
                break;
            default:
                folderType = Environment.DIRECTORY_RINGTONES;
                break;
        }

        newRingtoneUri = null;

        // The folder depends on the target type, so the same sound set as ringtone and as alarm is
        // saved twice, in two folders.
        File sdCard = findStorageDirectory(hostContext, folderType);
        if (null == sdCard) {
            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 1", (byte) 1);
            return;
        }

        String fileName = buildResourceName(ringtonePosition);

        File ringtoneFile = new File(sdCard, fileName + ".ogg");
        Uri resourceUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + "raw" + "/" + fileName);
        ContentResolver contentResolver = getContentResolver();
        AssetFileDescriptor ringtoneStream = null;

        try {
            ringtoneStream = contentResolver.openAssetFileDescriptor(resourceUri, "r");
        }
        catch (FileNotFoundException e) {
            // fail silently
        }

        // The copy is skipped when the file already exists, as on a repeated save, or when the raw
        // resource could not be opened; it streams in pieces of up to 1024 bytes.
        if (!ringtoneFile.exists() && null != ringtoneStream) {
            try (InputStream rawStream = ringtoneStream.createInputStream();
                 FileOutputStream fileStream = new FileOutputStream(ringtoneFile)) {
                byte[] buffer = new byte[1024];
                int len = rawStream.read(buffer);
                while (len != -1) {
                    fileStream.write(buffer, 0, len);
                    len = rawStream.read(buffer);
                }
            } catch (IOException ignored) {
                // A partial copy is removed, so the next attempt copies the whole sound again.
                ringtoneFile.delete();
                ringtoneFile = null;
                // Failed to save the ringtone file
                showToastRes(R.string.ringtoneSetInsufficientMemory, (byte) 1);
            }
        }
        if (null != ringtoneStream) {
            try {
                ringtoneStream.close();
            }
            catch (IOException e) {
                // fail silently
            }
        }

        if (null == ringtoneFile) {
            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 2", (byte) 1);
            return;
        }

        ContentValues values = new ContentValues();
        // The artist column carries the package name, which every later query uses to find this
        // app's sounds; the title comes from buildRingtoneTitle.
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, buildRingtoneTitle(ringtonePosition));
        values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/" + "ogg");
        values.put(MediaStore.Audio.Media.ARTIST, getAppPackageName());
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        switch (setAsType) {
            case RingtoneManager.TYPE_RINGTONE:
            case 3:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                break;
            case RingtoneManager.TYPE_ALARM:
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                break;
            default:
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                break;
        }

        // Picks the internal or external audio table from the file path.
        Uri databaseUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

        if (null == contentResolver) {
            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 5", (byte) 1);
            return;
        }
        else {
            // An existing row for the same path is updated instead of inserting a second one.
            long rowId = findMediaId(databaseUri, ringtoneFile.getAbsolutePath(), contentResolver);
            if (rowId == -1) {
                try {
                    newRingtoneUri = contentResolver.insert(databaseUri, values);
                }
                catch (Exception e) {
                    // fail silently
                }
            }
            else {
                try {
                    contentResolver.update(databaseUri, values, MediaStore.Audio.Media._ID + "=" + rowId, null);
                    newRingtoneUri = ContentUris.withAppendedId(databaseUri, rowId);
                }
                catch (Exception e) {
                    // fail silently
                }
            }
        }

        if (null == newRingtoneUri) {
            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 3", (byte) 1);
            return;
        }

        try {
            // The ringtone, notification and alarm targets become system defaults at once. Target
            // 3 opens the contact picker, whose result under 73729 sets that contact's custom
            // ringtone.
            switch (setAsType) {
                case RingtoneManager.TYPE_RINGTONE:
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newRingtoneUri);
                    showToastRes(R.string.success, (byte) 2);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_NOTIFICATION, newRingtoneUri);
                    showToastRes(R.string.success, (byte) 2);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_ALARM, newRingtoneUri);
                    showToastRes(R.string.success, (byte) 2);
                    break;
                case 3:
                    Intent request = new Intent(Intent.ACTION_PICK);
                    request.setDataAndType(ContactsContract.Contacts.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(request, 73729);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            // Any failure while applying is reported as a permission problem.
            showToastRes(R.string.permissionNotGranted, (byte) 3);
        }

        // Re-queries so the gallery marks the newly saved sound.
        queryRingtoneFiles();
    }

    /**
     * Stops every sound; the position is not needed.
     */
    public void resetPlayback(IndexPair position) {
        stopPlayback();
    }

    /**
     * Shares the app name, short description and store link as plain text through a chooser.
     */
    public void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_short_description) +
                ".\n\n" + getString(R.string.playAppUri) + getPackageName());
        intent.setType("text/plain");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.shareUsing)));
        }
        else {
            showToastRes(R.string.otherIntentException, (byte) 1);
        }
    }

    public void onEmptyItemClick(IndexPair position) {
    }

    /**
     * Shows the menu as a single-choice list. The chosen item's icon decides the action, so icons
     * and actions must match MenuModel. The restore item needs write storage and then runs
     * retryWriteSettingsAction; the rate item marks the app as rated before opening the store.
     */
    public void showMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TermsDialog.createDialogContext(this));
        final MenuModel menuModel = new MenuModel(this);
        MenuListAdapter arrayAdapter = new MenuListAdapter(this, R.layout.view_menu_list, menuModel);

        keepDialogOpen = false;

        builder.setSingleChoiceItems(arrayAdapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                switch (menuModel.items.get(i).iconRes) {
                    case R.drawable.menu_buttons_share :
                        shareApp();
                        break;
                    case R.drawable.menu_buttons_default :
                        if (!hasWriteStoragePermission()) {
                            requestReadStoragePermission();
                        }
                        else {
                            if (checkMediaAccess()) {
                                retryWriteSettingsAction();
                            }
                        }
                        break;
                    case R.drawable.button_like_on :
                        markAsRated();
                        openStoreListing(getPackageName());
                        break;
                    case R.drawable.menu_buttons_more:
                        openOtherApps();
                        break;
                    case R.drawable.menu_buttons_message:
                        keepDialogOpen = true;
                        break;
                    case R.drawable.menu_buttons_termofuse:
                        keepDialogOpen = true;
                        showTermsOfUse();
                        break;
                }

                // The menu closes after every choice; keepDialogOpen only decides whether the
                // shared field is cleared.
                dialogInterface.dismiss();
            }
        });

        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!keepDialogOpen) {
                    // When the choice opened the terms dialog, the field already holds that dialog
                    // and must not be cleared.
                    dialog = null;
                }
            }

        });

        dialog.show();

    }

    /**
     * Removes the ringtone made from the given sound.
     * @param position - group and offset
     */
    public void removeRingtone(IndexPair position) {
        // The position is copied into the field first because the permission prompt and the
        // settings page return later; applyPendingRemoval reads it from there.
        removalPosition.copyFrom(position);
        if (hasWriteStoragePermission()) {
            applyPendingRemoval();
        }
        else {
            requestWriteStoragePermission();
        }
    }

    /**
     * Opens the other-apps link, or shows a toast when nothing handles it or starting it fails.
     */
    public void openOtherApps() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.otherAppUri)));
        try {
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else {
                showToast(getString(R.string.otherIntentException), (byte) 1);
            }
        }
        catch (Exception e) {
            showToast(getString(R.string.otherIntentException), (byte) 1);
        }
    }

    /**
     * @param position - group and offset
     */
    public void refreshList(IndexPair position) {
        refreshRingtoneList();
    }

    /**
     * Shows the quit dialog. runCnt starts at 1 and grows only when the user quits with Yes, so
     * the rating text and image are hidden on the first quit and after the user has rated.
     * Example: on the second quit runCount is 2, and if the app is not rated the rating part
     * shows.
     */
    public void showQuitDialog() {
        dialog = new Dialog(hostContext, R.style.quitDialogTheme);
        // Final copy for the click listeners, because the dismiss listener may clear the shared
        // field.
        final Dialog quitDialog = dialog;
        dialog.setContentView(hostActivity.getLayoutInflater().inflate(R.layout.view_quit, null));
        final SharedPreferences prefs = getSharedPreferences("ARpreferences", Context.MODE_PRIVATE);
        boolean rated = prefs.getBoolean("rated", false);
        final int runCount = prefs.getInt("runCnt", 1);
        if (rated || runCount < 2) {
            dialog.findViewById(R.id.quit_dlg_text1).setVisibility(View.GONE);
            dialog.findViewById(R.id.quit_dlg_image).setVisibility(View.GONE);
            dialog.findViewById(R.id.quit_dlg_text2).setPadding(20, 20, 20, 20);
        }
        dialog.findViewById(R.id.quitDlgButtonYes).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                SharedPreferences.Editor ed = prefs.edit();
                ed.putInt("runCnt", runCount + 1);
                ed.apply();
                quitDialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.quitDlgButtonNo).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                quitDialog.cancel();
            }
        });
        dialog.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherApps();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog = null;
            }

        });
        dialog.setCanceledOnTouchOutside(false);
        try {
            // A dialog is not shown while the activity is finishing.
            if (!isFinishing()) {
                dialog.show();
            }
        }
        catch (Exception e) {
            // fail silently
        }
    }

    /**
     * Stops the player without releasing it, so playRingtone still releases it before creating a
     * new one; playing gallery items are reset as well.
     */
    public void stopPlayback() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
        if (null != playingIds && !playingIds.isEmpty()) {
            releasePendingIds();
        }
    }

    /**
     * Resumes the flows that left for another screen, by request code: 73073124 retries the save
     * after the write settings page, 73729 applies the picked contact, 730731126 and 730731228
     * finish the menu restore and a single removal, and any other code, including the picker's
     * 730731323, is handled as a ringtone picker result.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 73073124:
                if (canWriteSettings()) {
                    saveAndSetRingtone();
                    break;
                }
                // You will have to request the permission again.
                showToastRes(R.string.permissionNotGranted, (byte) 3);
                // falls through to the contact pick handling
            case 73729: {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (null == newRingtoneUri) {
                            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 8", (byte) 1);
                            break;
                        }

                        // Reads the lookup key of the picked contact and resolves it to a contact
                        // URI; the value written as custom ringtone is the saved sound's media
                        // store URI. Errors 8, 7, 6 and 4 mark no saved URI, no contact row, no
                        // resolved contact and a thrown error.
                        Cursor cursor = getContentResolver().query(data.getData(), new String[] { ContactsContract.Contacts.LOOKUP_KEY },
                                null, null, null);

                        cursor.moveToFirst();
                        if (cursor.getCount() <= 0) {
                            cursor.close();
                            showToast(getString(R.string.ringtoneSetErrorOccurred) + " 7", (byte) 1);
                        }
                        else {
                            String lookupKey = cursor.getString(0);
                            cursor.close();
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                            uri = ContactsContract.Contacts.lookupContact(getContentResolver(), uri);
                            if (null != uri) {
                                ContentValues values = new ContentValues(1);
                                values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, newRingtoneUri.toString());
                                getContentResolver().update(uri, values, null, null);
                                showToastRes(R.string.success, (byte) 2);
                            }
                            else {
                                showToast(getString(R.string.ringtoneSetErrorOccurred) + " 6", (byte) 1);
                            }
                        }
                    }
                    catch (Exception e) {
                        showToast(getString(R.string.ringtoneSetErrorOccurred) + " 4", (byte) 1);
                    }
                }
                break;
            }
            case 730731126:
                if (!canWriteSettings()) {
                    // You will have to request the permission again.
                    showToastRes(R.string.permissionNotGrantedForOperation, (byte) 3);
                }
                else {
                    if (deleteRingtoneFiles() & !launchRingtonePicker()) {
                        showToast(getString(R.string.success), (byte) 0);
                    }
                }
                break;
            // Sets every type still waiting in defaultTypes to the picked sound and empties the
            // map; a cancelled or empty pick leaves the types waiting.
            default: {
                if (resultCode == Activity.RESULT_OK) {

                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (null != uri) {
                        try {
                            for (Map.Entry<Integer, Boolean> p : defaultTypes.entrySet()) {
                                RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), p.getKey(), uri);
                            }
                            showToast(getString(R.string.success), (byte) 0);
                        }
                        catch (Exception e) {
                            // fail silently
                        }
                        defaultTypes.clear();
                    }
                }
                break;
            }
            case 730731228:
                if (!canWriteSettings()) {
                    // You will have to request the permission again.
                    showToastRes(R.string.permissionNotGrantedForOperation, (byte) 3);
                }
                else {
                    // Java evaluates & before &&, so this reads index != -1 && (delete & !picker):
                    // with a pending removal, both the delete and the picker run, and success
                    // shows only when no picker was needed.
                    if (removalPosition.index != -1 && deleteRingtoneByTitle(removalPosition) & !launchRingtonePicker()) {
                        showToast(getString(R.string.success), (byte) 0);
                    }
                }
                break;
        }
    }

    /**
     * Reloads the layout and wires it again through setupViews; the selected group survives in
     * animalsType.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != ringtoneAdapter) {
            ringtoneAdapter.refresh();
        }
        setContentView(R.layout.activity_main);
        setupViews();
    }

    /**
     * Sets up the layout, ad banner, status bar and keep-screen-on flag, and loads the parallel
     * name and file arrays. Pending state is restored before setupViews so that the restored group
     * is the one selected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = this.findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Load an ad into the AdMob banner view.
        adView.loadAd(adRequestBuilder.build());

        applyStatusBarStyle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        animals = new SwitchConfig(hostContext);

        animalNames = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.animals)));
        animalFiles = new ArrayList<>(Arrays.asList(this.getResources().getStringArray(R.array.animals_files)));

        queryHelper = new ContentQueryHandler(getContentResolver());

        if (null != savedInstanceState) {
            // These keys must match onSaveInstanceState; missing keys fall back to the first
            // group, no type, position 0 and no pending removal.
            animalsType = savedInstanceState.getInt("animalsType", animalTypes.get(0));
            setAsType = savedInstanceState.getInt("setAsType", 0);
            String ringtoneUriString = savedInstanceState.getString("newRingtonUri", null);
            if (null != ringtoneUriString) {
                newRingtoneUri = Uri.parse(ringtoneUriString);
            }
            ringtonePosition.index  = savedInstanceState.getInt("basePositionForRingtone", 0);
            ringtonePosition.offset  = savedInstanceState.getInt("extPositionForRingtone", 0);

            removalPosition.index  = savedInstanceState.getInt("basePositionForRemoving", -1);
            removalPosition.offset  = savedInstanceState.getInt("extPositionForRemoving", 0);
        }
        else {
            animalsType = animalTypes.get(0);
        }

        setupViews();

        TermsPrefs.showTermsIfNotAccepted(hostContext);
    }

    /**
     * Detaches the query listener so a late query result does not reach this destroyed activity,
     * then resets the gallery items and releases the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != queryHelper) {
            queryHelper.setListener(null);
        }
        if (null != playingIds) {
            playingIds.clear();
        }

        if (null != ringtoneAdapter) {
            ringtoneAdapter.refresh();
        }

        releaseMediaPlayer();
    }

    /**
     * Home, call, end call and camera keys stop playback and are still passed on. Back is
     * consumed: it stops playback when something is playing and otherwise opens the quit dialog,
     * so leaving during playback takes a second press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CAMERA:
                stopPlayback();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (null != toast) {
                    toast.cancel();
                }

                if (null != playingIds && playingIds.isEmpty()) {
                    showQuitDialog();
                }
                else {
                    stopPlayback();
                }
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sound stops whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        stopPlayback();
    }

    /**
     * Only denials are handled here: the request code chooses the toast, then the saved list is
     * queried again. An empty grant array counts as granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isReceived = true;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isReceived = false;
                break;
            }
        }
        if (!isReceived) {
            switch (requestCode) {
                case 730731125:
                    showToastRes(R.string.permissionNotGrantedForOperation, (byte) 3);
                    break;
                case 73073123:
                    showToastRes(R.string.permissionNotGranted, (byte) 3);
                    break;

                case 730731227:
                    showToastRes(R.string.permissionNotGrantedForOperation, (byte) 3);
                    break;
                default:
                    break;

            }
            queryRingtoneFiles();
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // We'll restore state in onCreate()
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the pending flow state that onCreate reads back; the ringtone URI key is written only
     * when a URI exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("animalsType", animalsType);
        outState.putInt("setAsType", setAsType);
        if (null != newRingtoneUri) {
            outState.putString("newRingtonUri", newRingtoneUri.toString());
        }
        outState.putInt("basePositionForRingtone", ringtonePosition.index);
        outState.putInt("extPositionForRingtone", ringtonePosition.offset);

        outState.putInt("basePositionForRemoving", removalPosition.index);
        outState.putInt("extPositionForRemoving", removalPosition.offset);
    }

    /**
     * The volume keys control the music stream, which previews play on and isAudioSilent checks.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The activity is about to become visible
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is no longer visible
    }

}
