/*
 * Resolves service hosts, environment names, platform labels and device identifiers from system
 * properties, installed packages and files on the device. It also sends account-status reports and
 * arbitrary backend calls through Retrofit on the network executor with retry, and sends intents
 * and broadcasts to other components. It finishes with small Gson helpers for reading optional
 * values. The class has no state of its own beyond the log tag. It reads the static player type,
 * device type and instance fields of ApplicationSDK, so those must be set before any
 * platform-dependent helper runs.
 */
package gg.ralvolin.billing.service.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bugsnag.android.Bugsnag;

import gg.ralvolin.billing.network.APIHelper;
import gg.ralvolin.billing.network.api.BackendApiCallService;
import gg.ralvolin.billing.network.api.ReportAccountStatusService;
import gg.ralvolin.billing.pojo.AccountStatus;
import gg.ralvolin.billing.pojo.AccountStatusBerlin;
import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.Interfaces.BackendApiCallResponseHandler;
import gg.ralvolin.billing.service.Network.APIClient;
import gg.ralvolin.billing.service.authenticator.AddAccountHelper;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.customException.AccountsTaskFailedException;
import gg.ralvolin.utils.UtilSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * Precedence runs as follows: the billing-service env property, then installed variant
     * packages, then the debug host property, then the cloud auth host property, and only then the
     * mapping of getEnv(). An env outside the four named cases becomes the first label of a
     * test-domain host; for example, env "eu2" yields a host starting with "eu2.".
     */
    public static String getHostUrl(Context context){
        // This is computed up front but only read by the final switch, after every earlier return
        // has been passed over.
        String env = getEnv();
        String host_url;

        // Only the three listed values return here; any other value, including the empty default,
        // falls through to the package checks.
        switch (SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "bst.config.billing_service_env", "")) {
            case "qa":
                return "https://sandbox.service.example";
            case "dev":
                return "https://dev.test.example";
            case "staging":
                return "https://staging.service.example";
        }

        // The checks run in a fixed order, so when several variant packages are installed the qa
        // host wins, then staging, then dev.
        if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.qa", context.getPackageManager())) {
            return "https://sandbox.service.example";
        } else if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.staging", context.getPackageManager())) {
            return "https://staging.service.example";
        } else if (UtilSingleton.getInstance().isPackageInstalled("gg.ralvolin.billing.dev", context.getPackageManager())) {
            return "https://dev.test.example";
        }

        // The assignment inside the condition keeps the property value for the log and return. It
        // is returned verbatim, with no scheme added, unlike the cloud branch below.
        if (!(host_url = SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "nowgg.debug.accounts.hosturl", "")).equals("")){
            Timber.tag(TAG).d("url : %s", host_url);
            return host_url;
        }

        // On the cloud player this return comes before the env switch, so the env mapping is only
        // reached on other player types.
        if (ApplicationSDK.isNowgg()) {
            return "https://" +
                    SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.nowgg_auth_service_host", "");
        }

        // getEnv() never returns an empty string, so the default branch always has a label to
        // insert.
        switch (env) {
            case "prod":
                host_url = "https://service.example";
                break;
            case "staging":
                host_url = "https://staging.service.example";
                break;
            case "dev":
                host_url = "https://dev.test.example";
                break;
            case "sandbox":
                host_url = "https://sandbox.service.example";
                break;
            default:
                host_url = "https://" + env + ".test.example";
        }

        return host_url;
    }

    /**
     * Java evaluates the default argument first, so the userdata file is read, and any read or
     * parse failure is reported, on every call, even when the property is set.
     */
    public static String getOrchUrl() {
        return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.orch_url", readOrchUrlFromInstanceUserdataJson());
    }

    /**
     * Returns the "orch_url" string, or null when the file can't be read or when parsing fails.
     * getString also throws for a missing key, which lands in the same catch block. Both failure
     * paths are reported to Bugsnag.
     */
    public static String readOrchUrlFromInstanceUserdataJson() {
        File instanceUserdata = new File("/oem/shared/instance_userdata.json");
        String instanceUserdataJson = readFile(instanceUserdata);
        if (instanceUserdataJson == null) {
            Bugsnag.notify(new Exception("Failed to read " + instanceUserdata.getAbsolutePath()));
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(instanceUserdataJson);
            return jsonObject.getString("orch_url");
        } catch (Exception e) {
            Bugsnag.notify(new Exception("Exception while trying to parse as json : " + instanceUserdata.getAbsolutePath(), e));
            e.printStackTrace();
        }

        return null;
    }

    public static String getClientId() {
        String env = getEnv();
        String clientId = "";

        // This is a substring test, so any env name containing "prod" takes this branch.
        if (env.contains("prod")) {
            clientId = "YOUR_CLIENT_ID";
        } else {
            clientId = "YOUR_CLIENT_ID";
        }
        return clientId;
    }

    public static String getClientSecret() {
        String env = getEnv();
        String secret = "";

        // Like getClientId, this is a substring match on the env name.
        if (env.contains("prod")) {
            secret = "YOUR_CLIENT_SECRET";
        } else {
            secret = "YOUR_CLIENT_SECRET";
        }
        return secret;
    }

    /**
     * Returns the first account of type "ralvolin.gg", or null when there is none.
     */
    private static Account getNowggAccount(Context context) {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("ralvolin.gg");
        if (accounts.length > 0) {
            Timber.tag(TAG).d("getNowggAccount: account found");
            return accounts[0];
        }
        return null;
    }

    /**
     * Returns true when no account of the type exists or when removal succeeded. Only the first
     * account returned by getNowggAccount is removed, so any further accounts of that type stay.
     */
    public static boolean deleteOldAccount(Context context) {
        Timber.tag(TAG).d("deleteOldAccount() called with: context = [" + context + "]");
        AccountManager accountManager = AccountManager.get(context);
        Account account = getNowggAccount(context);
        boolean result = account == null || accountManager.removeAccountExplicitly(account);
        Timber.tag(TAG).d("deleteOldAccount: result: %s", result);
        return result;
    }

    /**
     * The call is built on the caller's thread. The cloud player gets the Berlin body with the
     * play session id. Other players get the backend body with a bearer header that reads
     * AddAccountHelper.AUTH_TOKEN at this moment, not when the request is sent. The outcome is
     * only logged and never reported back to the caller.
     */
    public static void reportAccountStatus(final String userId, final boolean accountAdded, final String reason)
    {
        APIClient apiClient = APIClient.getInstance();
        Call accountStatusReport;

        if (ApplicationSDK.isNowgg()) {
            AccountStatusBerlin accountStatusBerlin =
                    new AccountStatusBerlin(userId, accountAdded, reason, getPlaySessionId());
            accountStatusReport = apiClient.getAccountStatusRetrofit().create(ReportAccountStatusService.class)
                    .accountStatusBerlin(accountStatusBerlin);
        } else {
            accountStatusReport = apiClient.getBackendRetrofit().create(BackendApiCallService.class)
                    .accountStatus(
                            new AccountStatus(userId, accountAdded, reason),
                            "Bearer " + AddAccountHelper.AUTH_TOKEN
                    );
        }

        // The call object is created before the hop to the network executor, and the lambda
        // captures it. This is allowed because it is assigned exactly once on each branch.
        AppExecutors.getInstance().networkIO().execute(() -> {

            APIHelper.enqueueWithRetry(accountStatusReport, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Timber.tag(TAG).i(
                            "onResponse() called with: call = [" + accountStatusReport + "], response = [" + response + "]"
                    );
                    // Both outcomes are logged only. A non-2xx response takes no further action
                    // here beyond whatever enqueueWithRetry does.
                    if (response.isSuccessful()){
                        Timber.tag(TAG).i(
                                "Received successful response : [ " + response + " ]"
                        );
                    } else {
                        Timber.tag(TAG).e(
                                "Received failed response: [ " + response + " ]"
                        );
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Timber.tag(TAG).e("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                }
            });
        });
    }

    /**
     * The handler is optional; with null, the call runs fire-and-forget with logging only.
     * Otherwise a 2xx response goes to successfulResponse, another status to failedResponse, and a
     * transport failure to callFailed with the call.
     */
    public static void callURL(Call<String> urlCall, BackendApiCallResponseHandler backendApiCallResponseHandler) {
        AppExecutors.getInstance().networkIO().execute(() -> {

            APIHelper.enqueueWithRetry(urlCall, new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Timber.tag(TAG).i(
                            "onResponse() called with: call = [" + urlCall + "], response = [" + response + "]"
                    );
                    if (response.isSuccessful()){
                        if (backendApiCallResponseHandler != null){
                            backendApiCallResponseHandler.successfulResponse(response);
                        }
                    } else {
                        Timber.tag(TAG).e(
                                "onResponse() called with: call = [" + urlCall + "], response = [" + response + "]"
                        );
                        if (backendApiCallResponseHandler != null) {
                            backendApiCallResponseHandler.failedResponse(response);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Timber.tag(TAG).e("onFailure() called with: call = [" + call + "], t = [" + t + "]");
                    if (backendApiCallResponseHandler != null) {
                        backendApiCallResponseHandler.callFailed(call);
                    }
                }
            });
        });
    }

    /**
     * The parameter TAG shadows the class constant, so messages are logged under the caller's tag.
     * Nothing is logged on the BlueStacks or mobile players.
     */
    public static void logIfRunningOnNowgg(String TAG, String message) {
        if (!ApplicationSDK.isBluestacksOrMobile()) {
            Timber.tag(TAG).d("%s", message);
        }
    }

    /**
     * Produces JSON text with "platform" and "deviceType", for example
     * {"platform":"cloud","deviceType":...}. A JSONException yields an empty string instead of
     * partial JSON.
     */
    public static String locationHeader() {
        JSONObject locationJson = new JSONObject();
        try {
            locationJson
                    .put("platform", getPlatform())
                    .put("deviceType", ApplicationSDK.mDeviceType);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return locationJson.toString();
    }

    /**
     * Any player type outside the three checked, including null, maps to "unknown".
     */
    public static String getPlatform() {
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            return "BS5";
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.NOWGG) {
            return "cloud";
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            return "mobile";
        }
        return "unknown";
    }

    /**
     * The property read depends on the player type, and BlueStacks or mobile is checked before
     * cloud. Whatever the source, an empty result is replaced with "prod", so callers never see an
     * empty env.
     */
    public static String getEnv() {
        String env;
        if (ApplicationSDK.isBluestacksOrMobile()) {
            env = SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "bst.sso_host_env", "prod");
        } else if (ApplicationSDK.isNowgg()) {
            env = SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.env", "");
        } else {
            env = SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.aws.env", "");
        }

        if (TextUtils.isEmpty(env)) {
            env = "prod";
        }

        return env;
    }

    /** A cloud (now.gg) instance of the Berlin platform, which has a cloud instance id. */
    public static boolean isBerlin() {
        return ApplicationSDK.isNowgg()
                && !SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.cloud_instance_id", "").isEmpty();
    }

    /**
     * Each platform keeps the user id under a different property key. The result is "" when that
     * key is unset.
     */
    public static String getAuthUserId() {
        if (ApplicationSDK.isNowgg()) {
            return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "bst.config.auth_user_id", "");
        } else {
            return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "bst.config.userid", "");
        }
    }

    public static void sendIntentForLogUploadMarker(Context context, String eventName, String description, long timestamp) {
        // This does nothing off the cloud player, so callers may use it without checking the
        // platform first.
        if (!ApplicationSDK.isNowgg())
            return;

        Timber.tag(TAG).d("Sending intent to gg.ralvolin.player for creating log upload marker file");
        Intent intent = new Intent();
        // The explicit component limits delivery to that single service in gg.ralvolin.player.
        ComponentName cn = new ComponentName("gg.ralvolin.player",
                "gg.ralvolin.player.service.CreateUploadLogMarkerService");
        intent.setAction("uploadLogs");

        // These extra keys and the "uploadLogs" action must match what the receiving service
        // reads.
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventDescription", description);
        intent.putExtra("timeStampMillis", timestamp);

        intent.setComponent(cn);
        context.startService(intent);
    }

    /**
     * Returns the whole file decoded as UTF-8, or null if opening or reading throws. The buffer is
     * sized from available() and filled by one read call. A failure while closing is only logged
     * and doesn't change the returned text.
     */
    public static String readFile(File file) {
        String json = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(file);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Exception while trying to read file : %s", file.getName());
            Bugsnag.leaveBreadcrumb("Exception while trying to read file : " + file.getName());
            e.printStackTrace();
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    Timber.tag(TAG).e(e, "Exception while trying to close stream");
                }
            }
        }

        return json;
    }

    /**
     * This and the next three getters return "" when their property is unset.
     */
    public static String getRegion() {
        return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.cloud_region", "");
    }

    public static String getBcpuId() {
        return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.bcpu_instance_id", "");
    }

    public static String getNowInstanceId() {
        return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "ro.bst.now_instance_id", "");
    }

    /**
     * The path segments are env/region/bcpu/instance in that order. Unset properties leave empty
     * segments; for example, an unset region gives "prod//<bcpu>/<instance>/".
     */
    public static String getS3LogsPath() {
        return "https://s3.console.aws.amazon.com/s3/buckets/berlin-logs" +
                "?region=us-east-1&prefix=berlin/bcpu/" +
                getEnv() + "/" +
                getRegion() + "/" +
                getBcpuId() + "/" +
                getNowInstanceId() + "/";
    }

    public static String getPlaySessionId() {
        return SystemPropertiesProxy.get(ApplicationSDK.getInstance(), "bst.config.session_id", "");
    }

    /**
     * Returns null when the file is missing (warning only), unreadable (reported), or not valid
     * JSON (reported). Otherwise it maps each top-level key to the value org.json holds for it, so
     * nested objects and arrays stay as JSONObject or JSONArray.
     */
    public static Map<String, Object> readMetadataFromReleaseInfo() {
        File metadataFile = new File("/system/etc/bst_release");
        Map<String, Object> map = null;

        if (!metadataFile.exists()) {
            Timber.tag(TAG).w("nowgg metadata file %s not present", "/system/etc/bst_release");
            return map;
        }

        String metadataJson = readFile(metadataFile);
        if (metadataJson == null) {
            Bugsnag.notify(new AccountsTaskFailedException("Failed to read /system/etc/bst_release"));
            return map;
        }

        // The map exists before parsing, so a failure part-way through discards any partial
        // entries by resetting to null.
        map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(metadataJson);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (Exception e) {
            Bugsnag.notify(e);
            e.printStackTrace();
            map = null;
        }

        return map;
    }

    /**
     * This is a global implicit broadcast, unlike the local broadcast below.
     */
    public static void sendAccountAddedBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("gg.ralvolin.accounts.ADD_ACCOUNT");
        context.sendBroadcast(intent);
        Timber.tag(TAG).d("sendAccountAddedBroadcast: broadcast sent");
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it inside this process.
     */
    public static void sendStopAuthCodeServiceBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction("gg.ralvolin.accounts.STOP_AUTH_CODE_SERVICE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        Timber.tag(TAG).d("sendStopAuthCodeServiceBroadcast: broadcast sent");
    }

    /**
     * This uses system resources, so the height doesn't depend on any activity or its
     * configuration.
     */
    public static int getScreenHeight() {
        Resources resources = Resources.getSystem();
        return resources.getDisplayMetrics().heightPixels;
    }

    public static void lockOrientation(Activity activity, int orientation) {
        // The mobile player always forces portrait and ignores the argument. It only calls
        // setRequestedOrientation when the current request differs.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Any other value, such as ORIENTATION_UNDEFINED, requests SCREEN_ORIENTATION_LOCKED,
            // which holds whatever orientation is current.
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }
    }

    /**
     * Unlike the other property getters, this reads through the caller's context rather than the
     * ApplicationSDK instance.
     */
    public static String getBaseUrl(Context context){
        return SystemPropertiesProxy.get(context, "bst.bluestacks_cloud_url", "https://cloud.platform.example");
    }


    /** The object under key, or null when there is none or it isn't an object. */
    public static JsonObject optObj(JsonObject json, String key) {
        // json must be non-null. An explicit JSON null, a string or an array under the key also
        // gives null.
        JsonElement element = json.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    /** The string under key, or "" when there is none. */
    public static String optString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Primitives come back as text, for example the number 5 as "5". An object under the key
        // makes getAsString throw instead of returning "".
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    /** A number or string as it was written; "" for none. */
    public static String normalizeElement(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "";
        }
        // Strings come back unquoted. Objects and arrays come back as their JSON text, for example
        // {"a":1}.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    public static String safe(String value) {
        // This turns null into "" so callers can concatenate or compare without a null check.
        return value == null ? "" : value;
    }
}
