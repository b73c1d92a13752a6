/*
 * Shared harness that prepares Robolectric's phone and starts the app. setUp must run before
 * launch. It registers content providers for media and contacts, makes every media source
 * playable, and runs AsyncTask work on the calling thread; start marks the terms accepted between
 * the two. The other helpers find the gallery, bind rows through its adapter, click inside them
 * and read toasts, draining the main looper after each step so posted work has finished before a
 * test checks.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import device.ContactsProvider;
import device.MediaStoreProvider;

/** Plays the phone's part for the start and the tests. */
public class Phone {
    /** Registers the stand-in providers, lets every sound play and runs background loads inline. */
    public static Application setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        // MediaInfo(600, 0) gives every data source a 600 ms duration and no preparation delay, so
        // any file the app plays is accepted instead of failing as unknown.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // Runnable::run executes each AsyncTask body at once on the submitting thread, so
        // background loads finish before the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity through the launcher intent, as a phone does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's launcher entry, and its component names the
        // class to load. The cast is unchecked because the class is found by name and T is
        // whatever the caller assigns.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // work posted during startup.
        ActivityController<T> controller = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return controller;
    }

    /** Sets up the phone with the terms already accepted and starts the app. */
    public static ActivityController<MainActivity> start() throws ClassNotFoundException {
        // Marks the terms accepted on the application before launching, so the launched activity
        // already finds them accepted.
        TermsPrefs.markTermsAccepted(setUp());
        return launch();
    }

    /** Grants (MODE_ALLOWED) or refuses (MODE_ERRORED) the write-settings permission. */
    public static void setWriteSettings(Context context, int mode) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Sets the WRITE_SETTINGS app-op for this process's uid and package, which is what the
        // tests use to allow or refuse that permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), mode);
    }

    public static void idle() {
        // Runs every task already due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static ListView gallery(Activity activity) {
        return activity.findViewById(R.id.gallery_list);
    }

    /** The gallery row at position, bound as the list binds it. */
    public static View row(Activity activity, int position) {
        ListView list = gallery(activity);
        // Passing no convertView always inflates and binds a new row; the idle lets work posted
        // during binding, such as picture loads, complete.
        View row = list.getAdapter().getView(position, null, list);
        idle();
        return row;
    }

    public static void click(Activity activity, int position, int id) {
        // The view is bound only for this click; any state the click changes must live outside it
        // to show in a later Phone.row.
        row(activity, position).findViewById(id).performClick();
        idle();
    }

    public static String label(View row) {
        return ((TextView) row.findViewById(R.id.gallery_text)).getText().toString();
    }

    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown; otherwise the cast expects the toast's view to be a
        // TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }
}
