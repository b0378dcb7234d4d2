/*
 * Sets up the billing service's shared, mostly static, process-wide state when the app process
 * starts: a debug flag, the logging tree, payment and rewards URLs, the player and device type,
 * one shared OkHttpClient, Bugsnag, and reporting of the FCM token to the offers backend. The
 * steps in onCreate depend on their order. mInstance is assigned before getInstance() is called,
 * the debug flag is settled before the logging tree and HTTP client are chosen, and the player
 * type is set before Bugsnag reads it. Other code reads the results through the static fields and
 * accessors, and can also hand login tokens to a companion app's secure-login service.
 */
package gg.ralvolin.billing.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.airbnb.lottie.Lottie;
import com.airbnb.lottie.LottieConfig;
import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.Configuration;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import gg.ralvolin.billing.service.bean.BstProps;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.Constants.PLAYERTYPE;
import gg.ralvolin.billing.service.env.Environment;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.CrashlyticsTree;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.billing.service.utils.Utils;
import gg.ralvolin.utils.UtilSingleton;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * A single instance per process, published through mInstance in onCreate; most fields are static
 * so callers can read them without holding this object.
 */
public class ApplicationSDK extends Application {

    /**
     * Assigned only from environment in onCreate, so it stays null when no environment was set.
     */
    public static String mRewardsUrl;
    public static String baseUrl;
    /**
     * Read once in onCreate and again on every sendTokenToCloud call, which dereferences it.
     */
    public static Environment environment;
    /**
     * Shared by every request in the service; timeouts are 40 seconds each in debug mode and 20
     * seconds otherwise.
     */
    public static OkHttpClient client;
    /**
     * False until setSelfCloseAndResultReceiver sets it; nothing here clears it again.
     */
    public boolean selfClose = false;
    public ResultReceiver mAccountResultReceiver = null;
    /**
     * Ends up "desktop", "mobile" or the bst.config.deviceType property; it holds "unknown" only
     * briefly during onCreate.
     */
    public static String mDeviceType;
    private static final String TAG = "ApplicationSDK";
    /**
     * Null until onCreate runs, so getInstance() before that returns null.
     */
    private static ApplicationSDK mInstance;
    public static boolean isDebugging = false;
    public static boolean isQA = false;
    public static String bstGoogleAdvertisingId = "";
    public static String mPaymentsDataUrl;
    public static String mPaymentsEventReportingUrl;
    /**
     * Null until setPlayerTypeDeviceType runs; in that state getPlatformJava returns "unknown" and
     * isBluestacksOrMobile and isNowgg return false.
     */
    public static PLAYERTYPE mPlayerType;
    public static boolean isInQA() {
        return isQA;
    }
    public static BstProps bstProps;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the reads on the following lines go through getInstance().
        mInstance = this;
        Util.setEnvironment(this.getApplicationContext());
        isDebugging = SystemPropertiesProxy.getBoolean(ApplicationSDK.getInstance().getApplicationContext(),
                "bst.debug.billingservice", false);

        // Debug mode is on if the system property is set or, failing that, if the package
        // "gg.ralvolin.billing.debugging" is installed.
        if (!isDebugging) {
            isDebugging = UtilSingleton.getInstance().isPackageInstalled(
                    "gg.ralvolin.billing.debugging",
                    getApplicationContext().getPackageManager());
        }

        // Runs after both debug checks, because the chosen tree depends on the final isDebugging.
        initTimber();

        // The system-property values serve as defaults; a non-null environment replaces them just
        // below.
        mPaymentsDataUrl = SystemPropertiesProxy.get(ApplicationSDK.getInstance().getApplicationContext(),
                "bst.debug.payments.dataurl",
                "https://payment-data.example");

        mPaymentsEventReportingUrl = SystemPropertiesProxy.get(getApplicationContext(),
                "bst.debug.payments.eventreportingurl",
                "https://funnel-reporting.example");

        if (environment != null) {
            mPaymentsDataUrl = environment.getPaymentsDataUrl();
            mPaymentsEventReportingUrl = environment.getPaymentsEventReportingUrl();
            mRewardsUrl = environment.getRewardsUrl();
        }
        // A placeholder that every branch of setPlayerTypeDeviceType overwrites on the next line.
        mDeviceType = "unknown";
        // Must precede initBugSnag, which branches on mPlayerType through isBluestacksOrMobile.
        setPlayerTypeDeviceType(this);
        LottieConfig config = new LottieConfig.Builder().setEnableSystraceMarkers(true).setEnableNetworkCache(false).build();
        Lottie.initialize(config);
        // When debugging, create an OkHttpClient that logs all requests and responses.
        if (isDebugging) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY level logs full request and response bodies, so it is attached only when
            // debugging.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            client = new OkHttpClient().newBuilder()
                    .connectTimeout(40000, TimeUnit.MILLISECONDS)
                    .addInterceptor(loggingInterceptor)
                    .readTimeout(40000, TimeUnit.MILLISECONDS)
                    .writeTimeout(40000, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            client = new OkHttpClient().newBuilder()
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .readTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(20000, TimeUnit.MILLISECONDS)
                    .build();
        }

        // Placed after the player type is known, since both initBugSnag and setBugsnagSessionInfo
        // branch on it.
        initBugSnag();

        // The token fetch is asynchronous, so onCreate returns before the listener runs; a failed
        // fetch is only logged and nothing is sent.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Timber.tag(TAG).w(task.getException(),
                                "FCM Fetching FCM registration token failed");
                        return;
                    }

                    // Get new FCM registration token
                    String token = task.getResult();
                    Timber.tag(TAG).d("FCM Token received");
                    // The send state lives in bst_store_prefs, while the access token is read from
                    // the separate account preferences.
                    SharedPreferences sharedPrefs = getSharedPreferences("bst_store_prefs", MODE_PRIVATE);
                    String prefsToken = sharedPrefs.getString("fcm_token", "");
                    String accessToken = getSharedPreferences("account", MODE_PRIVATE).getString("account_access_token", "");
                    String accessTokenSent = sharedPrefs.getString("access_token_send_cloud", "");
                    String storeWasUpdated = sharedPrefs.getString("store_app_version", "");

                    // Resend when there is no stored token, the token changed, an access token
                    // exists but was never reported, or the stored version differs from
                    // Constants.Store.APP_VERSION, which is written on success.
                    if (prefsToken.isEmpty() ||
                            !prefsToken.equals(token) ||
                            (!accessToken.isEmpty() && accessTokenSent.isEmpty()) ||
                            !storeWasUpdated.equals(Constants.Store.APP_VERSION))
                    {
                        Timber.tag(TAG).d("prefsToken");
                        // Example: the stored token equals the new one and the version matches,
                        // but the access token is "abc" and access_token_send_cloud is empty, so
                        // the third clause triggers a resend.
                        sendTokenToCloud(sharedPrefs, token, accessToken);
                    }
                });
    }

    /**
     * Builds the registration request through NGGRequest and enqueues it on the shared client.
     * Preferences change only when the server answers with success true, so any failed attempt
     * leaves the resend condition in onCreate true and is retried on the next start. Exceptions
     * raised while building the request, including a null environment, are recorded to Crashlytics
     * instead of propagating.
     */
    public void sendTokenToCloud(SharedPreferences sharedPrefs, String token, String accessToken) {
        try {
            NGGRequest nggRequest;

                nggRequest = new NGGRequest(null, getApplicationContext());
                Request request = nggRequest.getRequestNoGameAndSig(environment.getOffersServiceBaseUrl() + "/notify/reg-tokens", accessToken, token);

                // enqueue returns at once; the callbacks run later on an OkHttp worker thread, not
                // on the caller's thread.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        BillingLogger.i(TAG, "/notify/reg-tokens onFailure: " + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A null body leaves the preferences untouched, so the token is sent again
                        // on the next launch.
                        ResponseBody body = response.body();
                        if (body != null) {
                            // string() consumes and closes the body, so it can be read only this
                            // once.
                            String bodyStr = body.string();
                            BillingLogger.i(TAG, "/notify/reg-tokens onResponse: \n" + bodyStr);
                            try {
                                JSONObject jsonObject = new JSONObject(bodyStr);
                                if (jsonObject.optBoolean("success")) {
                                    // Each value is written with its own edit and apply, and apply
                                    // persists in the background.
                                    sharedPrefs.edit().putString("fcm_token", token).apply();
                                    // The flag is set only when a non-empty access token was sent,
                                    // so a later login still triggers a resend.
                                    if (!accessToken.isEmpty()) {
                                        sharedPrefs.edit().putString("access_token_send_cloud", "true").apply();
                                    }

                                    sharedPrefs.edit().putString("store_app_version", Constants.Store.APP_VERSION).apply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Decided only by two package-manager features. With both nowgg and bluestacks the result is
     * BS5/desktop; with nowgg alone it is NOWGG and bst.config.deviceType, defaulting to desktop;
     * without nowgg it is MOBILE/mobile, even if the bluestacks feature is present.
     */
    public void setPlayerTypeDeviceType(Context context) {
        if (context.getPackageManager().hasSystemFeature("android.hardware.nowgg")) {
            if (context.getPackageManager().hasSystemFeature("android.hardware.bluestacks")) {
                Timber.tag(TAG).d("Running on BlueStacks AppPlayer");
                ApplicationSDK.mPlayerType = PLAYERTYPE.BS5;
                ApplicationSDK.mDeviceType = "desktop";
            }
            else {
                ApplicationSDK.mPlayerType = PLAYERTYPE.NOWGG;
                ApplicationSDK.mDeviceType = SystemPropertiesProxy.get(context,"bst.config.deviceType", "desktop");
            }
        }
        else {
            ApplicationSDK.mPlayerType = PLAYERTYPE.MOBILE;
            ApplicationSDK.mDeviceType = "mobile";
        }
    }

    private void initBugSnag() {
        // With an empty key Bugsnag is never started, so setBugsnagSessionInfo is skipped as well.
        String apiKey = getResources().getString(R.string.bugsnag_api_key);
        if (!apiKey.isEmpty()) {
            Configuration bugSnagConfig = Configuration.load(this);
            // BS5 and MOBILE get the app type "bluestacks"; NOWGG gets a release stage from
            // Utils.getEnv() instead.
            if (isBluestacksOrMobile()) {
                bugSnagConfig.setAppType("bluestacks");
            }
            else {
                bugSnagConfig.setReleaseStage(Utils.getEnv());
            }
            // Returning true keeps every event for delivery; the callback also logs the error and
            // sends a log-upload marker intent with the current time.
            bugSnagConfig.addOnError(event -> {
                Timber.tag(TAG).e(event.getOriginalError());
                Utils.sendIntentForLogUploadMarker(this,"AndroidAccountBugsnagError",event.getOriginalError().toString(),System.currentTimeMillis());
                return true;
            });
            Bugsnag.start(this, bugSnagConfig);
            // Runs only after Bugsnag.start, so the metadata is attached to the started client.
            setBugsnagSessionInfo();
        } else {
            Timber.tag(TAG).e("Failed to initialize BugSnag; API Key is empty");
        }
    }

    private void initTimber() {
        // DebugTree writes to logcat; otherwise logs go through CrashlyticsTree.
        if (isDebuggingOn()) {
            Timber.plant(new Timber.DebugTree());
        }
        else {
            Timber.plant(new CrashlyticsTree());
        }
    }

    /**
     * Maps each known player type to its platform string; a null or any other value gives
     * "unknown".
     */
    public static String getPlatformJava() {
        if (ApplicationSDK.mPlayerType == PLAYERTYPE.BS5) {
            return "BS5";
        }
        else if (ApplicationSDK.mPlayerType == PLAYERTYPE.NOWGG) {
            return "cloud";
        }
        else if (ApplicationSDK.mPlayerType == PLAYERTYPE.MOBILE) {
            return "mobile";
        }
        return "unknown";
    }

    public static boolean isDebuggingOn() {
        return isDebugging;
    }

    public static ApplicationSDK getInstance() {
        return mInstance;
    }

    public static boolean isBluestacksOrMobile() {
        return mPlayerType == PLAYERTYPE.BS5 || mPlayerType == PLAYERTYPE.MOBILE;
    }

    public static boolean isNowgg() {
        return mPlayerType == PLAYERTYPE.NOWGG;
    }

    /**
     * Hands the account's refresh token and e-mail to the companion app's secure-login service,
     * the counterpart of SecureLoginService; without the companion app nothing is bound.
     */
    public void setLoginToken(String refreshToken, String email) {
        // An explicit intent whose action is the AIDL descriptor and whose package is the
        // companion app; the result of bindService is not checked, so if the app is absent nothing
        // happens.
        Intent intent = new Intent(ISecureLoginService.DESCRIPTOR).setPackage("gg.ralvolin.companion.lite");
        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // A one-shot exchange: the tokens are passed once and the connection is
                    // unbound in the same callback, even after a RemoteException, which is only
                    // logged.
                    ISecureLoginService.Stub.asInterface(service).setLoginToken(refreshToken, email);
                } catch (RemoteException e) {
                    Timber.tag(TAG).e(e, "setLoginToken");
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The branches follow the player type. BS5 and MOBILE record only the GUID; otherwise, when
     * Utils.isBerlin() is true, cloud instance details are recorded, and if not, three config
     * properties. Absent properties are recorded as empty strings.
     */
    private void setBugsnagSessionInfo() {
        if (isBluestacksOrMobile()) {
            Bugsnag.addMetadata("Session Info", "GUID", SystemPropertiesProxy.get(this ,"bst.guid", ""));
        }
        else if (Utils.isBerlin()) {
            Bugsnag.addMetadata("Session Info", "InstanceId", SystemPropertiesProxy.get(this,"ro.bst.cloud_instance_id", ""));
            Bugsnag.addMetadata("Session Info", "BcpuInstanceId", Utils.getBcpuId());
            Bugsnag.addMetadata("Session Info", "NowInstanceId", Utils.getNowInstanceId());
            Bugsnag.addMetadata("Session Info", "Region", Utils.getRegion());
            Bugsnag.addMetadata("Session Info", "Now Public IP", SystemPropertiesProxy.get(this,"ro.bst.container_public_ip", ""));
            Bugsnag.addMetadata("Session Info", "Bcpu Public IP", SystemPropertiesProxy.get(this,"ro.bst.bcpu_public_ip", ""));
            Bugsnag.addMetadata("Session Info", "Renderer IP", SystemPropertiesProxy.get(this,"ro.bst.renderer_ip", ""));
            Bugsnag.addMetadata("Session Info", "Renderer Port", SystemPropertiesProxy.get(this,"ro.bst.renderer_port", ""));
            Bugsnag.addMetadata("Session Info", "Availability Zone", SystemPropertiesProxy.get(this,"ro.bst.cloud_availability_zone", ""));
            Bugsnag.addMetadata("Session Info", "AuthUserId", Utils.getAuthUserId());
            Bugsnag.addMetadata("Session Info", "PlaySessionId", Utils.getPlaySessionId());
            Bugsnag.addMetadata("Session Info", "Package Name", SystemPropertiesProxy.get(this,"bst.config.play_package_name", ""));
            Bugsnag.addMetadata("Session Info", "S3 logs path", Utils.getS3LogsPath());
            // When there is no release-info map, nothing more is added.
            Map<String, Object> releaseInfoMetaData = Utils.readMetadataFromReleaseInfo();
            if (releaseInfoMetaData != null) {
                Bugsnag.addMetadata("Session Info", releaseInfoMetaData);
            }
        }
        else {
            Bugsnag.addMetadata("Session Info", "userid", SystemPropertiesProxy.get(this,"bst.config.userid", ""));
            Bugsnag.addMetadata("Session Info", "SessionId", SystemPropertiesProxy.get(this,"bst.config.sessionId", ""));
            Bugsnag.addMetadata("Session Info", "nowInstanceId", SystemPropertiesProxy.get(this,"bst.config.nowInstanceId", ""));
        }
    }

    /**
     * selfClose is set even without extras; the receiver is replaced only when a "resultReceiver"
     * extra is present, so otherwise any earlier receiver is kept.
     */
    public void setSelfCloseAndResultReceiver(Intent intent) {
        this.selfClose = true;
        if (intent.getExtras() != null && intent.getExtras().containsKey("resultReceiver")) {
            ApplicationSDK.getInstance().mAccountResultReceiver =  intent.getExtras().getParcelable("resultReceiver");
        }
    }
}
