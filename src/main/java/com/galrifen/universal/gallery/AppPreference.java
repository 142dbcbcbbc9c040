/*
 * Keeps the app's flags and strings, and whole lists, in one private SharedPreferences file. The
 * instance getters and setters each handle one key, while the static getList and saveList store a
 * list as Gson JSON under a key the caller picks, in the same file. Every write uses apply, so the
 * next read sees the new value at once while the disk write finishes in the background.
 */
package com.galrifen.universal.gallery;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * The app's settings and stored lists, all in one SharedPreferences file. Lists are kept as JSON
 * under a key, e.g. the finished downloads under "progress_key_pref".
 */
public class AppPreference {

    private static final String PREF_NAME = "app_preference";

    private static final String KEY_AUTO_DOWNLOAD = "key_auto_download";
    private static final String KEY_DISABLE_DOWNLOAD = "key_disable_download";
    private static final String KEY_FILTER_NAME = "key_filter_name";
    private static final String KEY_DELETE = "key_delete";
    private static final String KEY_DELETE_AFTER_SHARE = "key_delete_after_share";
    private static final String KEY_SHARE_PATH_NAME = "key_share_path_name";
    private static final String KEY_LAUNCH_WITH_AUTODOWNLOAD = "key_launch_with_autodownload";

    private final SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = getPreferences(context);
    }

    /**
     * The constructor and both static list methods open the file through here, so settings and
     * lists always share it; MODE_PRIVATE limits it to this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getKeyAutoDownload() {
        // Off until the user turns it on.
        return preferences.getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    public void setKeyAutoDownload(boolean value) {
        preferences.edit().putBoolean(KEY_AUTO_DOWNLOAD, value).apply();
    }

    /**
     * True while copied links are downloaded; despite the name, true means downloading is on.
     */
    public boolean getdisableDownload() {
        // Defaults to true, so downloading is on until the user turns it off.
        return preferences.getBoolean(KEY_DISABLE_DOWNLOAD, true);
    }

    public void setdisableDownload(boolean value) {
        preferences.edit().putBoolean(KEY_DISABLE_DOWNLOAD, value).apply();
    }

    public String getFilterName() {
        // Defaults to "all" until a filter is chosen.
        return preferences.getString(KEY_FILTER_NAME, "all");
    }

    public void setFilterName(String value) {
        preferences.edit().putString(KEY_FILTER_NAME, value).apply();
    }

    public void setDelete(boolean value) {
        preferences.edit().putBoolean(KEY_DELETE, value).apply();
    }

    public void setDeleteaftershare(boolean value) {
        preferences.edit().putBoolean(KEY_DELETE_AFTER_SHARE, value).apply();
    }

    public String getSharepathname() {
        return preferences.getString(KEY_SHARE_PATH_NAME, "");
    }

    public void setSharepathname(String value) {
        preferences.edit().putString(KEY_SHARE_PATH_NAME, value).apply();
    }

    public void setlaunchwith_autodownload(boolean value) {
        preferences.edit().putBoolean(KEY_LAUNCH_WITH_AUTODOWNLOAD, value).apply();
    }

    /**
     * The list stored under key, or null when nothing is stored there.
     */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        // A key that was never saved gives null rather than an empty list;
        // ClipBoardService.onFileDone swaps that null for a new empty list.
        String json = getPreferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // Building List<clazz> as a Type lets Gson create clazz objects as elements; with a raw
        // List type it would build plain maps instead.
        Type type = TypeToken.getParameterized(List.class, clazz).getType();
        return new Gson().fromJson(json, type);
    }

    public static <T> void saveList(Context context, String key, List<T> list) {
        // Overwrites the whole list stored under key. A null list is stored as the JSON text null,
        // which getList reads back as null.
        getPreferences(context).edit().putString(key, new Gson().toJson(list)).apply();
    }
}
