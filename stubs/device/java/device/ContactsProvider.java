/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), for the tests
 * and the start: a few contacts with lookup keys, found by id or by lookup key, whose custom
 * ringtone can be written.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class ContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT,"
                + " display_name TEXT, custom_ringtone TEXT)");
        for (String name : new String[]{"Ann", "Ben", "Cleo"}) {
            ContentValues values = new ContentValues();
            values.put("lookup", name.toLowerCase() + "-key");
            values.put("display_name", name);
            db.insert("contacts", null, values);
        }
        return true;
    }

    /** "contacts/lookup/KEY[/ID]" selects by lookup key, "contacts/ID" by id. */
    private static String where(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "lookup".equals(segments.get(1)) ? "lookup = ?" : "_id = ?";
    }

    private static String[] whereArgs(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return new String[]{segments.get("lookup".equals(segments.get(1)) ? 2 : 1)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The caller's selection and its arguments are ignored, so only the URI picks the row,
        // unlike the real contacts provider.
        return db.query("contacts", projection, where(uri), whereArgs(uri), null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("contacts", values, where(uri), whereArgs(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Null for every URI here, where the real contacts provider reports a contact MIME type.
        return null;
    }
}
