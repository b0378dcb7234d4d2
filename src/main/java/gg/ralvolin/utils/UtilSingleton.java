/*
 * Gathers stateless device and package helpers behind one eagerly created instance. They read the
 * device id, locale and model, list user-installed apps as JSON, and start activities to open a
 * URL, launch an app or install an APK. All launches go through start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package gg.ralvolin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Device and package helpers shared by the billing service and the store.
 */
public class UtilSingleton {
    private static final UtilSingleton INSTANCE = new UtilSingleton();

    public static UtilSingleton getInstance() {
        return INSTANCE;
    }

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 ask for no extra data; only the NameNotFoundException thrown for an unknown
            // package is turned into false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getLocale() {
        // A BCP 47 tag such as "en-US", whereas getCountry gives only the region, "US", or an
        // empty string when the default locale has none.
        return Locale.getDefault().toLanguageTag();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** The apps the user installed (system apps left out). */
    public List<ApplicationInfo> getInstalledApps(Context context) {
        List<ApplicationInfo> apps = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // FLAG_SYSTEM is also set on updated system apps, so they are left out too.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                apps.add(info);
            }
        }
        return apps;
    }

    /** [{package_name, app_name, version_name, version_code}, ...] */
    public String getInstalledAppsJson(List<ApplicationInfo> apps, Context context) {
        PackageManager pm = context.getPackageManager();
        JSONArray array = new JSONArray();
        for (ApplicationInfo info : apps) {
            try {
                // version_code uses the long form, which combines versionCode with
                // versionCodeMajor.
                PackageInfo packageInfo = pm.getPackageInfo(info.packageName, 0);
                array.put(new JSONObject()
                        .put("package_name", info.packageName)
                        .put("app_name", String.valueOf(pm.getApplicationLabel(info)))
                        .put("version_name", packageInfo.versionName)
                        .put("version_code", packageInfo.getLongVersionCode()));
            } catch (PackageManager.NameNotFoundException | JSONException ignored) {
                // uninstalled meanwhile
            }
        }
        // An empty list gives "[]".
        return array.toString();
    }

    public void openWebPage(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void launchInstalledApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity, in which case
        // nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            start(context, intent);
        }
    }

    /** Hands a downloaded APK to the system's package installer. */
    public void installApk(Context context, File apk) {
        // The authority must match a FileProvider declared under that name, and the file must lie
        // under one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
        // AndroidRuntimeException, while an Activity keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
