/*
 * Stand-in for the user center app's data provider (content://com.priteria.smc.userdata), which
 * the app com.dorrilin.hitomservice holds and which can't be had here. It keeps one map of strings
 * for each path, answers it as one row, and replaces it on insert.
 */
package com.dorrilin.hitomservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterProvider extends ContentProvider {
    private final Map<String, Map<String, String>> maps = new HashMap<String, Map<String, String>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<String, String> mapOf(Uri uri) {
        Map<String, String> map = maps.get(uri.getPath());
        return map != null ? map : new LinkedHashMap<String, String>();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> map = mapOf(uri);
        MatrixCursor cursor = new MatrixCursor(map.keySet().toArray(new String[0]));
        if (!map.isEmpty())
            cursor.addRow(map.values().toArray());
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(values.getAsString("DATA"));
            for (Iterator<String> keys = json.keys(); keys.hasNext();) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        maps.put(uri.getPath(), map);
        String path = uri.getLastPathSegment();
        if ("all".equals(path))
            getContext().sendBroadcast(new Intent("com.priteria.coredata.change"));
        else if ("userAll".equals(path))
            getContext().sendBroadcast(new Intent("com.priteria.userdata.change"));
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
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
