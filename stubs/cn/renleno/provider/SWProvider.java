package cn.renleno.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.util.UUID;

/**
 * Plain stand-in for the provider of the companion system app (authority
 * content://cn.renleno.provider.SWProvider), registered by the start under Robolectric. It answers
 * the calls start-up makes: the device id ("uuid"/"cpuid": a UUID kept in its preferences, "mac"),
 * the work directory (external storage, or what setWorkDirectory stored). Other methods answer an
 * empty bundle, as the system app does for what the board lacks.
 */
public class SWProvider extends ContentProvider {
    private static final String RESULT = "result";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SharedPreferences prefs = getContext().getSharedPreferences("swprovider", Context.MODE_PRIVATE);
        Bundle bundle = new Bundle();
        if ("getDeviceId".equals(method)) {
            if ("mac".equals(arg)) {
                bundle.putString(RESULT, "02:00:00:00:00:01");
            } else {
                String id = prefs.getString("deviceId", null);
                if (id == null) {
                    id = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("deviceId", id).apply();
                }
                bundle.putString(RESULT, id);
            }
        } else if ("getWorkDirectory".equals(method)) {
            bundle.putString(RESULT, prefs.getString("workDirectory",
                    Environment.getExternalStorageDirectory().getAbsolutePath()));
        } else if ("setWorkDirectory".equals(method) && extras != null) {
            prefs.edit().putString("workDirectory", extras.getString("workDirectory")).apply();
            bundle.putBoolean(RESULT, true);
        }
        return bundle;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
