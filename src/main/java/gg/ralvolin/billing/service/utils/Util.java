/*
 * Static helpers that connect the billing service to its host. They send intents to frontend
 * services and to a Custom Tab, read host system properties for country and device data, and start
 * the account login activity with a receiver that records the outcome. They also post store and
 * app-usage events over HTTP on background threads and choose the backend environment. Most
 * helpers read static state on ApplicationSDK (mPlayerType, mDeviceType and environment). So
 * environment must already hold a value, as setEnvironment assigns, before either event poster
 * builds its URL, and the player type must be set before the property readers branch on it.
 */
package gg.ralvolin.billing.service.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.AuthenticatorActivity;
import gg.ralvolin.billing.service.BillingService;
import gg.ralvolin.billing.service.Game;
import gg.ralvolin.billing.service.authenticator.UserRepository;
import gg.ralvolin.billing.service.bean.AppUsageRequest;
import gg.ralvolin.billing.service.bean.BstProps;
import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.env.DebugEnvironment;
import gg.ralvolin.billing.service.env.DevEnvirnoment;
import gg.ralvolin.billing.service.env.ProdEnvironment;
import gg.ralvolin.billing.service.env.QAEnvironment;
import gg.ralvolin.billing.service.env.StagingEnvironment;
import gg.ralvolin.utils.UtilSingleton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

/**
 * Every member is static and the class keeps no state of its own; each call works only through the
 * Context it is given and ApplicationSDK's static fields.
 */
public class Util {

    private static final String TAG = "Util";

    /**
     * Starts the command processor service with the openUrl action and the url as an extra;
     * nothing comes back to the caller, and the service decides what to do with the url.
     */
    public static void sendInfoToBSFrontend(Context context, String url) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.bluestacks.BstCommandProcessor", "com.bluestacks.BstCommandProcessor.BstCommandProcessorService"));
        intent.setAction("openUrl");
        intent.putExtra("url", url);
        context.startService(intent);
    }

    /**
     * Opens url in a Custom Tab with default styling; the X-Location value travels as an intent
     * extra on the tab's intent.
     */
    public static void sendInfoToChromeTabs(Context context, String url) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Location", Utils.locationHeader());
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.putExtra("X-Location", Utils.locationHeader());
        // setFlags overwrites any flags set earlier, so CLEAR_TOP is added with addFlags after it;
        // reversing the two calls would lose CLEAR_TOP and keep only NO_HISTORY.
        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    /**
     * The action string itself is the command, and no extras are sent.
     */
    public static void sendCommandToBSFrontend(Context context, String command) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.bluestacks.BstCommandProcessor", "com.bluestacks.BstCommandProcessor.BstCommandProcessorService"));
        intent.setAction(command);
        context.startService(intent);
    }

    /**
     * key is sent as the source extra and value as the data extra, so the extra names differ from
     * the parameter names.
     */
    public static void sendCommandToBSFrontend(final Context context, final String command, final String key, final String value) {
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.bluestacks.BstCommandProcessor", "com.bluestacks.BstCommandProcessor.BstCommandProcessorService"));
        intent.putExtra("source", key);
        intent.putExtra("data", value);
        intent.setAction(command);
        context.startService(intent);
    }


    /**
     * Flattens contentValues into string extras on a sendInfoToFrontend intent for the
     * InfoTransmitter service. msgType is written into contentValues itself, so the caller's
     * object changes and any msgType it held is replaced. getAsString turns every value into text,
     * so an Integer 5 arrives as "5". saveToDisk is put before the loop, so a contentValues key of
     * that name would replace the boolean with a string. Any failure, including a null
     * contentValues, is logged and sent to Crashlytics instead of being thrown.
     */
    public static void sendInfoToFrontend(ContentValues contentValues, String msgType, Context context, boolean saveToDisk) {
        Intent intent = new Intent();
        try {
            ComponentName name = new ComponentName("gg.ralvolin.player", "gg.ralvolin.player.service.InfoTransmitter");
            intent.setAction("sendInfoToFrontend");
            intent.putExtra("saveToDisk", saveToDisk);
            contentValues.put("msgType", msgType);

            for (String key : contentValues.keySet()) {
                intent.putExtra(key, contentValues.getAsString(key));
            }
            intent.setComponent(name);
            context.startService(intent);
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * US is the default for every lookup, and it is returned unchanged for any player type other
     * than BS5, NOWGG or MOBILE. BS5 reads bst.country, while NOWGG and MOBILE both read the SIM
     * operator country property.
     */
    public static String getCountryCode(Context context) {
        String countryCode = "US";

        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            countryCode = SystemPropertiesProxy.get(context, "bst.country", countryCode);
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.NOWGG) {
            countryCode = SystemPropertiesProxy.get(context, "gsm.sim.operator.iso-country", countryCode);
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            BillingLogger.d(TAG, "running on mobile");
            countryCode = SystemPropertiesProxy.get(context, "gsm.sim.operator.iso-country", countryCode);
        } else {
            BillingLogger.d(TAG, "not running on BS or nowgg");
        }

        return countryCode;
    }

    /**
     * The Android ID is always filled. The host properties are read only when the player type is
     * BS5, so on other types those fields keep whatever a new BstProps holds. Each property
     * defaults to an empty string except country, which defaults to US as in getCountryCode.
     */
    public static BstProps getBstProps(Context context){

        BstProps bstProps = new BstProps();

        bstProps.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            bstProps.setGuid(SystemPropertiesProxy.get(context, "bst.guid", ""));
            bstProps.setVersion(SystemPropertiesProxy.get(context, "bst.version", ""));
            bstProps.setOem(SystemPropertiesProxy.get(context, "bst.oem", ""));
            bstProps.setInstance(SystemPropertiesProxy.get(context, "bst.instance", ""));
            bstProps.setAndroidImage(SystemPropertiesProxy.get(context, "bst.android_image", ""));
            bstProps.setCountry(SystemPropertiesProxy.get(context, "bst.country", "US"));
            bstProps.setInstallId(SystemPropertiesProxy.get(context, "bst.install_id", ""));
            bstProps.setCampaignHash(SystemPropertiesProxy.get(context, "bst.campaign_hash", ""));
            bstProps.setVersionMachineId(SystemPropertiesProxy.get(context, "bst.version_machine_id", ""));
            bstProps.setMachineId(SystemPropertiesProxy.get(context, "bst.machine_id", ""));
            bstProps.setBluestacksAccountId(SystemPropertiesProxy.get(context, "bst.bluestacks_account_id", ""));
            bstProps.setLauncherGuid(SystemPropertiesProxy.get(context, "bst.launcher_guid", ""));
            bstProps.setLauncherVersion(SystemPropertiesProxy.get(context, "bst.launcher_version", ""));
        }
        return bstProps;
    }

    /**
     * Trimming first makes whitespace count as blank, so "  " returns true just as null and "" do.
     */
    public static boolean isNullOrBlank(String param) {
        return param == null || param.trim().isEmpty();
    }

    /**
     * Returns the first account of type ralvolin.gg, or null when there is none; when several
     * exist, AccountManager's order decides which one is used.
     */
    @Nullable
    public static Account getNGGAccount(Context context) {
        AccountManager am = AccountManager.get(context);

        Account[] accounts = am.getAccountsByType("ralvolin.gg");

        if (accounts.length > 0)
            return accounts[0];

        return null;
    }

    /**
     * Starts AuthenticatorActivity with the IAP_ADD_ACCOUNT action and a receiver that records the
     * login outcome as a statistics event. The callback looks the game up in BillingService.games
     * only when the result arrives, so a game removed in the meantime gets no event. Result code 0
     * records NowggLoginAdded, and any other code records NowggLoginFailed; each event carries the
     * current order state as JSON. Every exception is logged and reported, never thrown to the
     * caller.
     */
    public static void triggerNowggLogin(Context context, String gameId, String packageName) {
        try {
            Intent intent = new Intent(context, AuthenticatorActivity.class);
            intent.setAction("IAP_ADD_ACCOUNT");

            ResultReceiver receiver = new LoginResultReceiver((resultCode, resultData) -> {
                Game game = BillingService.games.get(gameId);
                if (game != null) {
                    CurrentOrderState currentOrderState = game.currentOrderState;

                    if (resultCode == 0) {
                        try {
                            Statistics statistics = new Statistics();
                            statistics.recordEvent("NowggLoginAdded", currentOrderState.toJson(), packageName);
                        } catch (Exception e) {
                            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    } else {
                        BillingLogger.d(TAG, "onReceiveResult: sign in failed");
                        try {
                            Statistics statistics = new Statistics();
                            statistics.recordEvent("NowggLoginFailed", currentOrderState.toJson(), packageName);
                        } catch (Exception e) {
                            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            });

            // The parcelled copy is what goes into the intent; results sent to it reach the
            // original receiver's callback in this process.
            ResultReceiver resultReceiver = parcelResultReceiver(receiver);

            intent.putExtra("resultReceiver", resultReceiver);
            // From API 34 on, the start carries options that allow a background activity start;
            // earlier versions have no such option and start the activity plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                context.startActivity(intent, options.toBundle());
            } else {
                context.startActivity(intent);
            }
            BillingLogger.i(TAG, "getBuyIntent: startActivity(intent) AuthenticatorActivity");
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getBuyIntent: Exception " + e.getMessage() + "\nreturn SERVICE_UNAVAILABLE");
        }
    }

    // Round-trips the receiver through a Parcel so it can be passed to another process
    public static ResultReceiver parcelResultReceiver(ResultReceiver resultReceiver) {
        // writeToParcel leaves the position at the end, so the parcel is rewound to 0 before
        // reading. recycle returns the parcel to the pool once the copy exists, so nothing may
        // touch the parcel afterwards.
        Parcel parcel = Parcel.obtain();
        resultReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver ret = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return ret;
    }

    /**
     * Builds the payload for a notification event and passes it to the private recordStoreEvent.
     * Unlike the plain overload, it adds notification_id and notification_type and puts
     * google_ad_id only when it is not null. device_uuid and nowgg_id are read on the calling
     * thread, before the network thread starts.
     */
    public static void recordStoreNotificationEvent(String eventName, String uuid, String store_version, @Nullable String  package_version,String package_name,String google_ad_id, String notification_id, String notification_type, Runnable onSuccess) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uuid", uuid);
        dataMap.put("store_version", store_version);
        dataMap.put("device_uuid", UtilSingleton.getInstance().getDeviceId(ApplicationSDK.getInstance().getApplicationContext()));
        if (google_ad_id != null) {
            dataMap.put("google_ad_id", google_ad_id);
        }
        // country comes from the default Locale rather than getCountryCode, so it follows device
        // locale settings, not host properties.
        dataMap.put("country", Locale.getDefault().getCountry());
        dataMap.put("locale", Locale.getDefault().toString());
        dataMap.put("game_package_version", package_version);
        dataMap.put("game_package_name", package_name);
        dataMap.put("notification_type", notification_type);
        dataMap.put("notification_id", notification_id);
        dataMap.put("device_type", ApplicationSDK.mDeviceType);
        dataMap.put("player_type", ApplicationSDK.mPlayerType.toString());
        dataMap.put("source_package", "gg.ralvolin.billing.service2");
        UserRepository userRepository = new UserRepository(ApplicationSDK.getInstance().getApplicationContext());
        dataMap.put("nowgg_id", userRepository.getNowGGId());
        recordStoreEvent(eventName, dataMap, onSuccess);
    }

    /**
     * Sends the same fields as recordStoreNotificationEvent without the notification ones, and
     * puts google_ad_id even when it is null.
     */
    public static void recordStoreEvent(String eventName, String uuid, String store_version, @Nullable String  package_version,String package_name,String google_ad_id, Runnable onSuccess) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("uuid", uuid);
        dataMap.put("store_version", store_version);
        dataMap.put("device_uuid", UtilSingleton.getInstance().getDeviceId(ApplicationSDK.getInstance().getApplicationContext()));
        dataMap.put("google_ad_id", google_ad_id);
        dataMap.put("country", Locale.getDefault().getCountry());
        dataMap.put("locale", Locale.getDefault().toString());
        dataMap.put("game_package_version", package_version);
        dataMap.put("game_package_name", package_name);
        dataMap.put("device_type", ApplicationSDK.mDeviceType);
        dataMap.put("player_type", ApplicationSDK.mPlayerType.toString());
        dataMap.put("source_package", "gg.ralvolin.billing.service2");
        UserRepository userRepository = new UserRepository(ApplicationSDK.getInstance().getApplicationContext());
        dataMap.put("nowgg_id", userRepository.getNowGGId());
        recordStoreEvent(eventName, dataMap, onSuccess);
    }


    /**
     * Starts a new thread for each call and posts {"data": {...entries, "event_name": eventName}}
     * to the environment's store events URL plus /recordStoreEvents. The caller neither waits nor
     * gets a result; failures and exceptions are only logged.
     */
    private static void recordStoreEvent(String eventName, Map<String, String> dataMap, Runnable onSuccess) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Timber.tag(TAG).d("event Name : %s", eventName);
                    OkHttpClient client = new OkHttpClient();
                    JSONObject mainObject = new JSONObject();
                    JSONObject storeEventsData = new JSONObject();
                    for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                        // JSONObject.put with a null value removes the key, so a null entry such
                        // as a missing package_version is left out of the body rather than sent as
                        // null.
                        storeEventsData.put(entry.getKey(), entry.getValue());
                    }
                    // Put after the loop, so event_name always wins over an event_name key in
                    // dataMap.
                    storeEventsData.put("event_name", eventName);
                    mainObject.put("data", storeEventsData);
                    Timber.tag(TAG).d("recordStoreEvent body: %s", mainObject.toString());

                    MediaType JSON = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(mainObject.toString(), JSON);
                    Request request = new Request.Builder().url(ApplicationSDK.environment.getStoreEventsReportingUrl() + "/recordStoreEvents").header("Content-Type", "application/json").post(body).build();

                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        Timber.tag(TAG).d("recordStoreEvent Response: %s", response.body().string());
                        // onSuccess runs on this worker thread and only after a 2xx response, so a
                        // callback that touches UI must post back to the main thread itself.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    } else {
                        Timber.tag(TAG).d("recordStoreEvent Request failed: %s", response.code());
                        response.close();
                    }
                } catch (Exception e) {
                    Timber.tag(TAG).e("Error recording store event: %s", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Serialises the whole request with Gson and posts it to the app-stats path under bstCloudUrl
     * on a new thread; there is no callback, and any error is only logged.
     */
    public static void recordAppUsageEvent(AppUsageRequest request) {
        // toString runs on the calling thread, before the worker starts.
        Timber.d("recordAppUsageEvent: %s", request.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient client = new OkHttpClient();
                    String jsonString = new Gson().toJson(request);
                    Timber.d("recordAppUsageEvent body: %s", jsonString);
                    MediaType JSON = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(jsonString, JSON);
                    Request httpRequest = new Request.Builder().url(ApplicationSDK.environment.bstCloudUrl() + "/bluestacks-mobile/app-stats").header("Content-Type", "application/json").post(body).build();

                    Response response = client.newCall(httpRequest).execute();
                    if (response.isSuccessful()) {
                        Timber.tag(TAG).d("recordAppUsageEvent Response: %s", response.body().string());
                    } else {
                        Timber.tag(TAG).d("recordAppUsageEvent Request failed: %s", response.code());
                        response.close();
                    }
                } catch (Exception e) {
                    Timber.tag(TAG).d("Exception: %s", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Chooses the backend environment in three passes, each able to replace the one before: the
     * billing_service_env property, then installed marker packages, then the debug host property.
     * For example, the property "staging" with the qa package installed ends as QAEnvironment, and
     * a non-empty nowgg.debug.hosturl replaces either.
     */
    public static void setEnvironment(Context context) {
        // Set default environment
        ApplicationSDK.environment = new ProdEnvironment();

        // Check system property for environment
        String env = SystemPropertiesProxy.get(context, "bst.config.billing_service_env", "");
        // Only staging, qa and dev change the choice; any other value, prod included, falls
        // through and keeps ProdEnvironment.
        if (env != null && !env.isEmpty()) {
            switch (env) {
                case "staging":
                    ApplicationSDK.environment = new StagingEnvironment();
                    break;
                case "qa":
                    ApplicationSDK.environment = new QAEnvironment();
                    break;
                case "dev":
                    ApplicationSDK.environment = new DevEnvirnoment();
                    break;
            }
        }

        // Override environment based on installed package names
        if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.qa", context.getPackageManager())) {
            // The checks run in the order qa, staging, dev, so when several marker packages are
            // installed the first match wins; when none is installed, the property's choice
            // stands.
            ApplicationSDK.environment = new QAEnvironment();
        } else if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.staging", context.getPackageManager())) {
            ApplicationSDK.environment = new StagingEnvironment();
        } else if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.dev", context.getPackageManager())) {
            ApplicationSDK.environment = new DevEnvirnoment();
        }

        // A debug host, such as a stand-in on this machine, serves every URL of the environment
        String debugHost = SystemPropertiesProxy.get(context, "nowgg.debug.hosturl", "");
        // This check runs last, so a debug host replaces whatever the property or the installed
        // packages chose.
        if (!debugHost.isEmpty()) {
            ApplicationSDK.environment = new DebugEnvironment(debugHost);
        }
    }
}
