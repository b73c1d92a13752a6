/*
 * Runs content-resolver queries off the main thread through AsyncQueryHandler and hands each
 * finished cursor to a listener. The listener is held only weakly, so this handler does not keep
 * it alive. setListener must be called before any query completes.
 */
package com.elrovik.ringtone.tool.connect.freeapp;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

import java.lang.ref.WeakReference;

public class ContentQueryHandler extends AsyncQueryHandler {
    public interface QueryListener {
        public void onResult(int token, Object cookie, Cursor cursor);
    }

    private WeakReference<QueryListener> listenerRef;

    public ContentQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    public void setListener(QueryListener listener) {
        this.listenerRef = new WeakReference<QueryListener>(listener);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // If setListener was never called, listenerRef is null and this line throws.
        QueryListener listener = listenerRef.get();
        if (listener != null) {
            listener.onResult(token, cookie, cursor);
        } else {
            // With no listener left to take ownership, the cursor is closed here so it is not
            // leaked.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
