package gg.ralvolin.billing.service.store;

import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.bean.AppUsageRequest;
import gg.ralvolin.billing.service.bean.UsageReport;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.utils.UtilSingleton;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class StoreRepository {

  private static final String STORE_PREFS_NAME = "bst_store_prefs";
  private static final String KEY_PREF_NAME = "gg.ralvolin.billing.service2";
  private static final String KEY_UUID = "bst_uuid";
  private static final String KEY_CUSTOM_TAB_SHOWN = "custom_tab_shown";
  private static final String KEY_DOWNLOAD_DATA = "download_data";
  private static final int DEFAULT_USAGE_PERIOD_DAYS = 30;
  private static final long MILLISECONDS_PER_DAY = 24L * 60 * 60 * 1000;

  private final Context context;
  private final SharedPreferences storePrefs;
  private final SharedPreferences appPrefs;
  private final Gson gson = new Gson();

  StoreRepository(Context context) {
    this.context = context.getApplicationContext();
    this.storePrefs =
        this.context.getSharedPreferences(STORE_PREFS_NAME, Context.MODE_PRIVATE);
    this.appPrefs =
        this.context.getSharedPreferences(KEY_PREF_NAME, Context.MODE_PRIVATE);
  }

  void initializeEnvironment() {
    Util.setEnvironment(context);
  }

  String resolveStoreUrl() {
    return ApplicationSDK.environment.getStoreWebviewUrl() + "/bluestacksStore";
  }

  Bundle createAnalyticsBundle() {
    Bundle bundle = new Bundle();
    bundle.putString("store_version_name", "2.2.11");
    bundle.putInt("store_version_code", 265);
    return bundle;
  }

  UuidResult resolveUuid() {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    String cachedUuid = storePrefs.getString(KEY_UUID, null);
    boolean firstLaunch = cachedUuid == null;
    String resolvedUuid = firstLaunch ? UUID.randomUUID().toString() : cachedUuid;
    if (firstLaunch) {
      storePrefs.edit().putString(KEY_UUID, resolvedUuid).apply();
    }
    analytics.setUserId(resolvedUuid);
    return new UuidResult(resolvedUuid, firstLaunch);
  }

  void recordFirstLaunch(Bundle analyticsBundle, String uuid, String advertisingId) {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    analytics.logEvent("mobile_store_first_launched", analyticsBundle);
    Util.recordStoreEvent(
        "mobile_store_first_launched",
        uuid,
        "2.2.11",
        "",
        "",
        advertisingId,
        null);
  }

  void recordMobileStoreOpened(Bundle analyticsBundle, String uuid, String advertisingId) {
    FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
    analytics.logEvent("mobile_store_opened", analyticsBundle);
    Util.recordStoreEvent(
        "mobile_store_opened",
        uuid,
        "2.2.11",
        "",
        "",
        advertisingId,
        null);
  }

  void recordGameInstalled(
      Bundle analyticsBundle,
      String uuid,
      String advertisingId,
      String packageName,
      String gameName,
      boolean isUpdate) {
    Bundle bundle = new Bundle(analyticsBundle);
    bundle.putString("package_name", packageName);
    FirebaseAnalytics.getInstance(context)
        .logEvent("mobile_store_game_installed", bundle);
    if (isUpdate) {
      Util.recordStoreEvent(
          "mobile_store_game_updated",
          uuid,
          "2.2.11",
          gameName,
          packageName,
          advertisingId,
          null);
    } else {
      Util.recordStoreEvent(
          "mobile_store_game_installed",
          uuid,
          "2.2.11",
          gameName,
          packageName,
          advertisingId,
          null);
    }
  }

  boolean shouldShowCustomTab() {
    return !storePrefs.getBoolean(KEY_CUSTOM_TAB_SHOWN, false);
  }

  void markCustomTabShown() {
    storePrefs.edit().putBoolean(KEY_CUSTOM_TAB_SHOWN, true).apply();
  }

  String getNowggId() {
    return appPrefs.getString("nowgg_id", null);
  }

  void recordUsagePermissionDisabledEvent(String uuid, String advertisingId) {
    Util.recordAppUsageEvent(createAppUsageRequest(null, uuid, advertisingId, "app_usage_access_permission_disabled"));
  }

  void recordAppUsageStats(List<String> installedApps, String uuid, String advertisingId) {
    AppUsageRequest request = buildUsageStatsRequest(installedApps, uuid, advertisingId);
    if (request == null) {
      return;
    }
    Util.recordAppUsageEvent(request);
  }

  boolean hasUsageStatsPermission() {
    AppOpsManager appOpsManager =
        (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    if (appOpsManager == null) {
      return false;
    }
    int mode =
        appOpsManager.checkOpNoThrow(
            AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
    return mode == AppOpsManager.MODE_ALLOWED;
  }

  Map<String, PackageData> loadStoredDownloads() {
    String savedData = appPrefs.getString(KEY_DOWNLOAD_DATA, "");
    if (savedData == null || savedData.isEmpty()) {
      return new ConcurrentHashMap<>();
    }
    Type mapType = new TypeToken<ConcurrentHashMap<String, PackageData>>() {}.getType();
    Map<String, PackageData> restored = gson.fromJson(savedData, mapType);
    if (restored == null) {
      return new ConcurrentHashMap<>();
    }
    return new ConcurrentHashMap<>(restored);
  }

  void persistDownloads(Map<String, PackageData> downloads) {
    String data = gson.toJson(downloads);
    appPrefs.edit().putString(KEY_DOWNLOAD_DATA, data).apply();
  }

  private AppUsageRequest buildUsageStatsRequest(List<String> installedApps, String uuid, String advertisingId) {
    UsageStatsManager usageStatsManager =
        (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    if (usageStatsManager == null) {
      return null;
    }

    long endTime = System.currentTimeMillis();
    long startTime = endTime - DEFAULT_USAGE_PERIOD_DAYS * MILLISECONDS_PER_DAY;
    Map<String, UsageStats> aggregatedStats =
        usageStatsManager.queryAndAggregateUsageStats(startTime, endTime);

    if (aggregatedStats == null || aggregatedStats.isEmpty()) {
      return null;
    }

    List<UsageReport> usageReportList = new ArrayList<>();
    for (Map.Entry<String, UsageStats> entry : aggregatedStats.entrySet()) {
      UsageStats usageStats = entry.getValue();
      String packageNames = entry.getKey();
      if (usageStats != null && installedApps.contains(packageNames)) {
        usageReportList.add(createUsageReport(usageStats));
      }
    }

    if (usageReportList.isEmpty()) {
      return null;
    }

    return createAppUsageRequest(usageReportList, uuid, advertisingId, "app_usage");
  }

  private AppUsageRequest createAppUsageRequest(List<UsageReport> list, String uuid, String advertisingId, String event) {
    AppUsageRequest appUsageRequest = new AppUsageRequest();
    appUsageRequest.setEvent(event);
    appUsageRequest.setNowggId(getNowggId());
    appUsageRequest.setGoogleAid(advertisingId);
    appUsageRequest.setAndroidId(UtilSingleton.getInstance().getDeviceId(context));
    appUsageRequest.setAndroidOs(Build.VERSION.RELEASE);
    appUsageRequest.setAppPkgs(new ArrayList<>(Collections.singletonList(KEY_PREF_NAME)));
    appUsageRequest.setAppVersionCode(265);
    appUsageRequest.setAppVersionName("2.2.11");
    appUsageRequest.setBsStoreAppVersionCode(265);
    appUsageRequest.setBsStoreAppVersionName("2.2.11");
    appUsageRequest.setLocale(Locale.getDefault().toString());
    appUsageRequest.setUsageReport(list != null ? list : Collections.emptyList());
    return appUsageRequest;
  }

  private UsageReport createUsageReport(UsageStats stats) {
    UsageReport usageReport = new UsageReport();
    usageReport.setAppPackage(stats.getPackageName());
    usageReport.setRecordType("app_usage");
    usageReport.setCumulativeDurationSeconds(stats.getTotalTimeInForeground() / 1000);
    return usageReport;
  }

  static final class UuidResult {
    private final String uuid;
    private final boolean firstLaunch;

    UuidResult(String uuid, boolean firstLaunch) {
      this.uuid = uuid;
      this.firstLaunch = firstLaunch;
    }

    String getUuid() {
      return uuid;
    }

    boolean isFirstLaunch() {
      return firstLaunch;
    }
  }
}
