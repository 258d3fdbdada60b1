/*
 * Stand-in for the device's Gservices content provider (Google Services Framework), which is not
 * here. Tests register it under com.google.android.gsf.gservices. insert and update store the
 * "key" and "value" of the ContentValues and notify the Uri; a query answers selectionArgs[0] with
 * one row (key, value), or with no row when the key is unknown.
 */
package gservices;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GservicesProvider extends ContentProvider {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        String key = selectionArgs[0];
        synchronized (values) {
            if (values.containsKey(key)) {
                cursor.addRow(new Object[]{key, values.get(key)});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        synchronized (values) {
            values.put(contentValues.getAsString("key"), contentValues.getAsString("value"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        insert(uri, contentValues);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
