/*
 * Static helpers for the store code: the download map is saved and loaded as JSON in a private
 * preferences file, debug logs are gated, and a fixed query string is supplied.
 */
package gg.ralvolin.billing.service.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billing.service.ApplicationSDK;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class Utils {
    public static Map<String, PackageData> getDataFromSharedPrefs(Context context) {
        SharedPreferences prefs
                = context.getSharedPreferences("gg.ralvolin.billing.service2", Context.MODE_PRIVATE);
        String newPackageList = prefs.getString("download_data", "");
        // An empty or absent value yields a new empty map instead of being parsed.
        if (!newPackageList.equals("")) {
            Type type = new TypeToken<ConcurrentHashMap<String, PackageData>>() {
            }.getType();
            // The TypeToken makes Gson rebuild a ConcurrentHashMap of PackageData rather than a
            // generic map.
            return new Gson().fromJson(newPackageList, type);
        }
        return new ConcurrentHashMap<>();
    }

    public static void removePackageFromMap(Context context, Map<String, PackageData> map, String packageName) {
        // The caller's map is changed in place, then rewritten in full. commit writes
        // synchronously, before this method returns.
        map.remove(packageName);
        Gson gson = new Gson();
        String packageList = gson.toJson(map);
        context.getSharedPreferences("gg.ralvolin.billing.service2", Context.MODE_PRIVATE).edit().putString(
                "download_data", packageList).commit();
    }

    public static void logForTest(String tag, String msg) {
        // Logs only while ApplicationSDK reports that debugging is on.
        if (ApplicationSDK.isDebuggingOn()) {
            Timber.tag(tag).d(msg);
        }
    }

    public static String params() {
        return "oem=bluestacks_mobile&app_version_name=2.2.11&app_version_code=265";
    }
}
