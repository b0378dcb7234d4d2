/*
 * Bound Android service that answers in-app billing calls from client apps through the
 * IInAppBillingService binder. Each call is forwarded as a blocking HTTP request to a remote
 * backend, and the JSON reply is turned into a response code or Bundle. Per-package state lives in
 * the shared static games map: onBind seeds an entry and sets ApplicationSDK.baseUrl, and
 * isBillingSupported fills in the ids and nowbux data. getSkuDetails, getBuyIntent, getPurchases,
 * consumePurchase and acknowledgePurchase all return DEVELOPER_ERROR when the package has no
 * entry. Every call also builds a CurrentOrderState for analytics, while hasNGGAccountNow and
 * hasNGGAccountLast let a polling thread started in onBind end the process once the account
 * disappears.
 */
package gg.ralvolin.billing.service;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.LoginReason;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PayMethodOuter;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.LoginCompletionListener;
import gg.ralvolin.billing.service.utils.LoginUtil;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the IInAppBillingService.aidl interface.
 */
public class BillingService extends Service {

    /**
     * Copied into ApplicationSDK.baseUrl on every onBind, and afterwards replaced only when a
     * debug property or ApplicationSDK.environment supplies a non-empty URL.
     */
    static final String BASE_URL = "https://api.vendor.example";
    static final String BASE_URL_PREVIEW = "http://test-api.vendor.example";

    public static final String TAG = BillingService.class.getSimpleName();

    /**
     * Response codes returned by service methods.
     */
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int PAYMENT_METHOD_UNAVAILABLE = 9;
    /**
     * Negative codes report connection-level outcomes; every backend call below maps an
     * IOException to SERVICE_TIMEOUT and any other exception to ERROR.
     */
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int FEATURE_NOT_SUPPORTED = -2;
    public static final int SERVICE_TIMEOUT = -3;

    /**
     * Bundle keys that every binder result uses: RESPONSE_CODE always, plus BUY_INTENT from
     * getBuyIntent and DETAILS_LIST from getSkuDetails.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT_KEY = "BUY_INTENT";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    /**
     * Sent as the channelName parameter of the payTypeList request in preLoadImage.
     */
    public static final String channelName = "bscn";
    /**
     * Defaults to "US". On a BS5 player, onBind replaces it with the saved "country" preference
     * and then with the debug property if one is set. It is read at call time by the query strings
     * and by getNewCurrentOrderState.
     */
    public static String countryCode = "US";
    public static String currentOrderNo;
    public static final String version = "2";
    /**
     * Written only when getBuyIntent returns the plain PurchaseActivity intent, so it holds the
     * package of the last direct purchase and not of sign-in flows.
     */
    public static String currentPackageName;
    /**
     * countryRegionCode and postalCode stay "OTHERS" in the code shown and are sent with the sku
     * details and payTypeList queries.
     */
    public static String city = "OTHERS";
    public static String countryRegionCode = "OTHERS";
    public static String postalCode = "OTHERS";
    /**
     * Keyed by client package name. The synchronized wrapper guards only map operations; the Game
     * objects it holds are mutated in place from binder threads without that lock.
     */
    public static final Map<String, Game> games = Collections.synchronizedMap(new HashMap<>());

    /**
     * Read by the binder methods and written by both the binder threads and the polling thread
     * from onBind. The polling thread treats Last true and Now false as a logout.
     */
    public boolean hasNGGAccountNow;
    /**
     * Set together with hasNGGAccountNow in isBillingSupported and getBuyIntent, so a check made
     * there never looks like a true-to-false transition to the polling thread.
     */
    public boolean hasNGGAccountLast;

    /**
     * Blocking GET against the cloud offer-check URL for the game's package and the device locale.
     * When the reply has a "description" it fills nowbuxCashbackTagline and
     * nowbuxCancelDescription. Every failure is only logged and leaves the fields as they were. A
     * reply with "description" but no "cancelled_description" sets the tagline, then throws inside
     * the try, so the cancel text keeps its old value.
     */
    private void setNowbuxCashbackTagline(Game game) {
        try {

            // Falls back to the fixed cloud host when no environment has been configured.
            String baseUrl = ApplicationSDK.environment != null ? ApplicationSDK.environment.bstCloudUrl() : "https://cloud.vendor.example";
            String url = baseUrl + "/app_player/nowbux/app_offer_check";
            // toLanguageTag gives BCP 47 text, for example "en-US" for an English, United States
            // default locale.
            String params = "app_package=" + game.packageName + "&locale=" + Locale.getDefault().toLanguageTag();
            Request request = new NGGRequest(game, getApplicationContext()).getRequestWithGetMethod(url, params);
            // Runs synchronously on the calling binder thread, so isBillingSupported does not
            // return until this reply or failure arrives.
            Response response = ApplicationSDK.client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body != null) {
                String responseString = body.string();
                BillingLogger.i(TAG, "get nowbux/app_offer_check: \n%s", responseString);
                JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                if (rootJsonObject.has("description")) {
                    game.nowbuxCashbackTagline = rootJsonObject.getAsJsonPrimitive("description").getAsString();
                    game.nowbuxCancelDescription = rootJsonObject.getAsJsonPrimitive("cancelled_description").getAsString();
                }
            }
        } catch (IOException e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            BillingLogger.i(TAG, "get nowbux/app_offer_check: IOException " + e.getMessage() + "\nreturn SERVICE_TIMEOUT");
        } catch (Exception ex1) {
            BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
            BillingLogger.i(TAG, "get nowbux/app_offer_check: Exception " + ex1.getMessage() + "\nreturn ERROR");
        }
    }

    /**
     * @return {@link Boolean} This method returns true if nowbux is enabled for the provided Game.
     * @throws InvalidPaymentIdException if the provided payment id from AppSetting ID for the app is invalid.
     * @throws FailedToFetchAppInfoException if unable to fetch the app info from the api.
     */
    private boolean setIsNowBuxEnabledForGame(Game game) throws InvalidPaymentIdException, FailedToFetchAppInfoException
    {
        // Starts false, and stays false when the body is null or an IOException or other
        // unexpected exception is caught. Only INVALID_PAYMENT_ID and other backend failures
        // escape as exceptions. Example: a body like success true with data.data.nowbuxEnabled 1
        // returns true; nowbuxEnabled 0, 2 or absent returns false.
        boolean isNowBuxEnabled = false;
        try {

            String url = ApplicationSDK.baseUrl + "/v1/app/info";
            String params = "id=" + game.appId;
            Request request = new NGGRequest(game, getApplicationContext()).getRequest(false, url, params);
            Response response = ApplicationSDK.client.newCall(request).execute();
            ResponseBody body = response.body();
            if (body != null) {
                String responseString = body.string();
                BillingLogger.i(TAG, "get app info: \n%s", responseString);
                JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                // "code" is read before "success" is checked, so a reply without a "code" field
                // throws here, is caught below as a generic Exception, and yields false even when
                // success is true.
                int errorCode = rootJsonObject.getAsJsonPrimitive("code").getAsInt();
                boolean success = rootJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                if (success) {
                    JsonObject data = rootJsonObject.getAsJsonObject("data");
                    JsonObject dataObject = data.getAsJsonObject("data");
                    if (dataObject.has("nowbuxEnabled")) {
                        isNowBuxEnabled = dataObject.get("nowbuxEnabled").getAsInt() == 1;
                    } else {
                        isNowBuxEnabled = false;
                    }
                } else {
                    // A backend code that maps to INVALID_PAYMENT_ID gets its own exception; every
                    // other failing code becomes FailedToFetchAppInfoException carrying the code
                    // and "codeMsg".
                    ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                    if (error == ErrorCode.INVALID_PAYMENT_ID) {
                        BillingLogger.e(TAG, "failed to get app info: %s", errorCode);
                        throw new InvalidPaymentIdException();
                    } else {
                        BillingLogger.i(TAG, "failed to get app info: %s", errorCode);
                        throw new FailedToFetchAppInfoException(errorCode, rootJsonObject.getAsJsonPrimitive("codeMsg").getAsString());
                    }
                }
            }
        } catch (InvalidPaymentIdException | FailedToFetchAppInfoException e) {
            // let the caller map these to their error codes
            throw e;
        } catch (IOException e) {
            // Network failures do not fail isBillingSupported; they only leave nowbux disabled for
            // this game.
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            BillingLogger.i(TAG, "get app info: IOException " + e.getMessage() + "\nreturn SERVICE_TIMEOUT");
        } catch (Exception ex1) {
            BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
            BillingLogger.i(TAG, "get app info: Exception " + ex1.getMessage() + "\nreturn ERROR");
        }
        return isNowBuxEnabled;
    }

    /**
     * Finishes and removes every task of this app, so any earlier sign-in or purchase screen is
     * gone before the new PendingIntent is built.
     */
    private void clearBackStack() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> taskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask task : taskList) {
            task.finishAndRemoveTask();
        }
    }

    /**
     * Builds the OK result for the sign-in-then-purchase path. The purchase parameters and the
     * triggerNowGGLogin choice are passed to SignInAndPurchaseActivity as extras, wrapped in a
     * PendingIntent that the client app launches.
     */
    private Bundle getSignInAndPurchaseIntent(String packageName, String sku, String type, String developerPayload, boolean triggerNowGGLogin) {
        Bundle buyIntentBundle = new Bundle();
        // purchase intent
        clearBackStack();
        Intent purchase = new Intent(BillingService.this, SignInAndPurchaseActivity.class)
                .putExtra("packageName", packageName)
                .putExtra("sku", sku)
                .putExtra("type", type)
                .putExtra("developerPayload", developerPayload)
                .putExtra("triggerNowGGLogin", triggerNowGGLogin);
        // FLAG_ONE_SHOT lets the PendingIntent be sent once, and FLAG_IMMUTABLE stops the
        // receiving app from filling in or changing the Intent. The same request code is used for
        // the PurchaseActivity intent in getBuyIntent.
        PendingIntent buyIntent = PendingIntent.getActivity(BillingService.this, 200, purchase, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        buyIntentBundle.putParcelable(RESPONSE_BUY_INTENT_KEY, buyIntent);
        buyIntentBundle.putInt(RESPONSE_CODE, OK);
        return buyIntentBundle;
    }

    // Get the new current order state
    private CurrentOrderState getNewCurrentOrderState(String packageName) {
        Game game = games.get(packageName);
        CurrentOrderState previousOrderState = null;
        if (game != null) {
            previousOrderState = game.currentOrderState;
        }
        CurrentOrderState newOrderState = new CurrentOrderState();
        // bstProps is null until onBind has run Util.getBstProps, and the device fields are then
        // left unset.
        if (ApplicationSDK.bstProps != null) {
            newOrderState.setAppPlayerOem(ApplicationSDK.bstProps.getOem());
            newOrderState.setAppPlayerVersion(ApplicationSDK.bstProps.getVersion());
            newOrderState.setAppPlayerGuid(ApplicationSDK.bstProps.getGuid());
            newOrderState.setAppPlayerInstanceId(ApplicationSDK.bstProps.getInstance());
            newOrderState.setAndroidOs(ApplicationSDK.bstProps.getAndroidId());
            newOrderState.setBstLauncherGuid(ApplicationSDK.bstProps.getLauncherGuid());
            newOrderState.setAppPlayerMachineId(ApplicationSDK.bstProps.getMachineId());
            newOrderState.setBluestacksAccountId(ApplicationSDK.bstProps.getBluestacksAccountId());
            newOrderState.setLauncherVersion(ApplicationSDK.bstProps.getLauncherVersion());
            newOrderState.setCampaignHash(ApplicationSDK.bstProps.getCampaignHash());
        }
        // Copying these five fields keeps the user id, payment user guid, login reason, payment id
        // and sdkType across calls that replace game.currentOrderState with a new object.
        if (previousOrderState != null) {
            newOrderState.setNowggUid(previousOrderState.getNowggUid());
            newOrderState.setPaymentUserGuid(previousOrderState.getPaymentUserGuid());
            newOrderState.setLoginReason(previousOrderState.getLoginReason());
            newOrderState.setPaymentId(previousOrderState.getPaymentId());
            newOrderState.setSdkType(previousOrderState.getSdkType());
        }
        newOrderState.setBillingServiceVersion("2.2.11");
        newOrderState.setPackageName(packageName);
        newOrderState.setPlatform(ApplicationSDK.getPlatformJava());
        newOrderState.setCountryCode(countryCode);
        return newOrderState;
    }

    // get content string for sku details
    private String getContentStringForSkuDetails(String skusBundle) {
        String contentString;
        if (skusBundle != null && !skusBundle.isEmpty()) {
            contentString = "countryCode=" + countryCode +
                    "&countryRegionCode=" + countryRegionCode +
                    "&postalCode=" + postalCode +
                    "&skusBundle=" + skusBundle;
        } else {
            contentString = "countryCode=" + countryCode +
                    "&countryRegionCode=" + countryRegionCode +
                    "&postalCode=" + postalCode;
        }
        return contentString;
    }

    /**
     * The object handed to every client by onBind. Its methods run on binder threads and block on
     * network calls, sharing the games map and the account flags with the rest of the service.
     */
    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String appId, String inGameId) throws RemoteException {
            BillingLogger.i(TAG, "isBillingSupported() called with: apiVersion = [" + apiVersion + "], packageName = [" + packageName + "], appId = [" + appId + "], inGameId = [" + inGameId + "]");

            Account account = Util.getNGGAccount(getApplicationContext());
            // Both flags get the same value, so the polling thread sees no logout transition
            // caused by this check.
            hasNGGAccountLast = hasNGGAccountNow = account != null;
            CurrentOrderState currentOrderState = getNewCurrentOrderState(packageName);
            Game game;
            if (games.containsKey(packageName)) {
                game = games.get(packageName);
                // The map can hold a null value for a key, hence the second null check after
                // containsKey.
                if (game == null) {
                    game = new Game();
                }
            } else {
                game = new Game();
            }
            game.packageName = packageName;
            game.appId = appId;
            game.inGameId = inGameId;

            if (game.skuItems == null) {
                game.skuItems = new HashMap<>();
            }

            // The appId passed by the client is stored as the order state's paymentId, and
            // getBuyIntent later copies it the same way from game.appId.
            currentOrderState.setInGameId(inGameId);
            currentOrderState.setPaymentId(appId);
            currentOrderState.setPackageName(packageName);
            game.currentOrderState = currentOrderState;
            BillingLogger.i(TAG, "hasNGGAccountNow : " + hasNGGAccountNow + "game.isLoggedType : " + game.loginType.name());
            // A non-blank inGameId marks the game as an in-game-id game. Such games are always
            // logged in here, and they skip the login and empty-result shortcuts in getSkuDetails
            // and getPurchases.
            game.isInGameIdGame = !Util.isNullOrBlank(inGameId);
            try {
                // On either exception the method returns before games.put, so a Game created in
                // this call is not registered. Later calls then get DEVELOPER_ERROR unless onBind
                // had already added an entry, which has just had its ids overwritten.
                game.isNowbuxEnabled = setIsNowBuxEnabledForGame(game);
            } catch (InvalidPaymentIdException e) {
                return ErrorCode.INVALID_PAYMENT_ID.getErrorCode();
            } catch (FailedToFetchAppInfoException e) {
                return ErrorCode.INTERNAL_ERROR.getErrorCode();
            }

            // Runs after the nowbux flag lookup and before the game is stored, so both network
            // results are in the map when later calls read it.
            setNowbuxCashbackTagline(game);
            games.put(packageName, game);
            BillingLogger.d(TAG, "game info : %s", game.toString());

            // Login starts when an account exists but the game has no login yet, or always for
            // in-game-id games. The listener ignores every outcome, so the OK below does not
            // depend on the login result.
            if ((hasNGGAccountNow && game.loginType == Constants.LOGINTYPE.NONE) || game.isInGameIdGame) {
                BillingLogger.i(TAG, "isBillingSupported: (hasNGGAccountNow && !game.isLogged)");

                LoginUtil.loginGame(packageName, BillingService.this, new LoginCompletionListener() {
                    @Override
                    public void onLoginSuccess() {
                    }

                    @Override
                    public void onAccountAdded() {

                    }

                    @Override
                    public void onLoginFailure() {

                    }
                });
            }
            BillingLogger.i(TAG, "isBillingSupported: return OK");
            return OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            BillingLogger.i(TAG, "getSkuDetails()");
            Bundle result = new Bundle();
            Game game = games.get(packageName);
            if (game == null) {
                BillingLogger.i(TAG, "getSkuDetails: (game == null)" +
                        "\nreturn DEVELOPER_ERROR");
                result.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
                return result;
            }

            // Unlike isBillingSupported, a GUEST login also triggers a new login here, but only
            // for games without an in-game id and only when the last known account flag is true.
            if (!game.isInGameIdGame && (hasNGGAccountNow && (game.loginType == Constants.LOGINTYPE.NONE || game.loginType == Constants.LOGINTYPE.GUEST))) {
                LoginUtil.loginGame(packageName, BillingService.this, new LoginCompletionListener() {
                    @Override
                    public void onLoginSuccess() {
                    }

                    @Override
                    public void onAccountAdded() {

                    }

                    @Override
                    public void onLoginFailure() {

                    }
                });
            }

            String contentString;
            // getBuyIntent passes null here, so that request carries no skusBundle parameter at
            // all.
            if(skusBundle != null)
            {
                contentString = bundleToJson(skusBundle);
            }
            else{
                contentString = null;
            }

            ArrayList<String> skuDetailsJsonStringList = new ArrayList<>();
            try {
                String content = getContentStringForSkuDetails(contentString);
                Request requestForGetAppSkuDetails  = new NGGRequest(game, getApplicationContext()).getRequest(false, ApplicationSDK.baseUrl + "/v2/goods/getAppSkuDetails", content);
                Response response = ApplicationSDK.client.newCall(requestForGetAppSkuDetails).execute();
                ResponseBody body = response.body();
                if (body == null) {
                    BillingLogger.i(TAG, "getSkuDetails: (body == null)" +
                            "\nreturn ERROR");
                    result.putInt(RESPONSE_CODE, ERROR);
                    return result;
                }
                String responseString = body.string();
                BillingLogger.i(TAG, "getSkuDetails: \n%s", responseString);
                JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                boolean success = rootJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                if (success) {
                    JsonObject data = rootJsonObject.getAsJsonObject("data");
                    JsonArray jsonArray = data.getAsJsonArray("data");
                    // An empty data array still reaches the OK result below with an empty
                    // DETAILS_LIST.
                    if (!jsonArray.isEmpty()) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Each element is used twice: its raw JSON text goes to the caller
                            // unchanged, and an org.json copy is read field by field for the
                            // cache.
                            JSONObject skuDetails = new JSONObject(jsonArray.get(i).toString());
                            skuDetailsJsonStringList.add(jsonArray.get(i).toString());
                            BillingLogger.d(TAG, "jsonArray.get(i).toString() : %s", jsonArray.get(i).toString());
                            SkuItemDetails skuItemDetails = new SkuItemDetails();
                            skuItemDetails.setPackageName(packageName);
                            // Missing ids and prices default to "-1", and missing text to "". Two
                            // products without a productId would both be cached under "-1", the
                            // later one replacing the earlier.
                            skuItemDetails.setProductId(skuDetails.optString("productId", "-1"));
                            skuItemDetails.setTitle(skuDetails.optString("title", ""));
                            skuItemDetails.setType(skuDetails.optString("type", ""));
                            skuItemDetails.setPriceCurrencyCode(skuDetails.optString("price_currency_code", "-1"));
                            skuItemDetails.setDescription(skuDetails.optString("description", ""));
                            skuItemDetails.setPrice(skuDetails.optString("price", "-1"));
                            // subscription_period is set only when present, so it stays unset for
                            // products that lack it.
                            if (skuDetails.has("subscription_period")) {
                                skuItemDetails.setSubscriptionPeriod(skuDetails.optString("subscription_period"));
                            }
                            skuItemDetails.setPriceAmountMicros(skuDetails.optString("price_amount_micros", "-1"));
                            skuItemDetails.setNowbuxPrice(skuDetails.optString("nowbux_price", "-1"));
                            String icon = skuDetails.optString("icon", "");
                            // org.json optString returns the text "null" for a JSON null, so both
                            // that and an empty string store an empty icon.
                            if (!"null".equalsIgnoreCase(icon) && !icon.isEmpty()) {
                                BillingLogger.d(TAG, "Item icon : %s", icon);
                                skuItemDetails.setIcon(icon);
                            } else {
                                skuItemDetails.setIcon("");
                            }

                            // benefits is optional; when present, each entry is read with
                            // getString and the list replaces any earlier benefits on this new
                            // object.
                            JSONArray benefits = skuDetails.optJSONArray("benefits");
                            if (benefits != null) {
                                ArrayList<String> benefitsList = new ArrayList<>();
                                for (int j = 0; j < benefits.length(); j++) {
                                    benefitsList.add(benefits.getString(j));
                                }
                                skuItemDetails.setBenefits(benefitsList);
                            }
                            // Entries are added or overwritten by productId, and products missing
                            // from this reply keep their earlier cached details.
                            game.skuItems.put(skuItemDetails.productId, skuItemDetails);
                        }
                    }
                } else {
                    // The backend code is read only on failure, unlike the other methods, which
                    // read it before checking success.
                    int errorCode = rootJsonObject.getAsJsonPrimitive("code").getAsInt();
                    ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                    switch (error) {
                        case INVALID_PAYMENT_ID:
                            result.putInt(RESPONSE_CODE, ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                            return result;
                        case PRODUCT_NOT_FOUND_ON_STUDIO:
                            result.putInt(RESPONSE_CODE, ErrorCode.PRODUCT_NOT_FOUND_ON_STUDIO.getErrorCode());
                            return result;
                        default:
                            result.putInt(RESPONSE_CODE, ErrorCode.INTERNAL_ERROR.getErrorCode());
                            return result;
                    }
                }
                // A successful reply must carry an "extra" object. Without it these lookups throw,
                // the catch below returns ERROR, and the skuItems updates made above remain in the
                // cache.
                if (JsonParser.parseString(responseString).getAsJsonObject().getAsJsonObject("extra").has("appIcon"))
                {
                    game.appIcon = JsonParser.parseString(responseString).getAsJsonObject().getAsJsonObject("extra").get("appIcon").getAsString();
                }
                if (JsonParser.parseString(responseString).getAsJsonObject().getAsJsonObject("extra").has("appName"))
                {
                    game.appName = JsonParser.parseString(responseString).getAsJsonObject().getAsJsonObject("extra").get("appName").getAsString();
                }

                BillingLogger.d(TAG, "isNowbuxEnabled : %s", game.isNowbuxEnabled);
                BillingLogger.i(TAG, "getSkuDetails: return OK");
                // The list and OK are written only after the whole reply has been parsed; the
                // error paths put no list in the result.
                result.putStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST, skuDetailsJsonStringList);
                result.putInt(RESPONSE_CODE, OK);
            } catch (IOException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                BillingLogger.i(TAG, "getSkuDetails: IOException " + e.getMessage() +
                        "\nreturn SERVICE_TIMEOUT");
                result.putInt(RESPONSE_CODE, SERVICE_TIMEOUT);
            } catch (Exception ex1) {
                BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(ex1);
                BillingLogger.i(TAG, "getSkuDetails: Exception " + ex1.getMessage() +
                        "\nreturn ERROR");
                result.putInt(RESPONSE_CODE, ERROR);
            }
            return result;
        }

        // Converts every Bundle entry with JSONObject.wrap, so a key k holding an ArrayList of "a"
        // and "b" becomes {"k":["a","b"]}. A key whose put throws is logged and left out while the
        // rest are still written.
        private String bundleToJson(Bundle skusBundle) {
            JSONObject jsonObject = new JSONObject();
            Set<String> keys = skusBundle.keySet();
            for (String key : keys) {
                try {
                    jsonObject.put(key, JSONObject.wrap(skusBundle.get(key)));
                } catch (JSONException e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            return jsonObject.toString();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            BillingLogger.i(TAG, "getBuyIntent()");
            Bundle buyIntentBundle = new Bundle();
            Game game = games.get(packageName);
            CurrentOrderState currentOrderState = getNewCurrentOrderState(packageName);
            currentOrderState.setSkuId(sku);
            currentOrderState.setSkuType(type);
            currentOrderState.setPackageName(packageName);
            currentOrderState.setDeveloperPayload(developerPayload);
            // A new identifier per call, so a retried purchase gets a different
            // uniquePaymentIdentifier. It is also attached to Crashlytics reports as a custom key.
            String uniquePaymentIdentifier = UUID.randomUUID().toString();
            currentOrderState.setUniquePaymentIdentifier(uniquePaymentIdentifier);
            currentOrderState.setItemToPurchase("InGameItem");
            // These Crashlytics keys are set before the game check, so they describe this attempt
            // even when it ends in DEVELOPER_ERROR.
            FirebaseCrashlytics.getInstance().setCustomKey("uniquePaymentIdentifier", uniquePaymentIdentifier);
            FirebaseCrashlytics.getInstance().setCustomKey("packageName", packageName);

            if (game == null) {
                BillingLogger.i(TAG, "getBuyIntent: (game == null)" +
                        "\nreturn DEVELOPER_ERROR");
                buyIntentBundle.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
                return buyIntentBundle;
            }
            currentOrderState.setPaymentId(game.appId);
            currentOrderState.setInGameId(game.inGameId);
            FirebaseCrashlytics.getInstance().setCustomKey("inGameId", game.inGameId);
            FirebaseCrashlytics.getInstance().setCustomKey("appId", game.appId);
            // Storing the state on the game lets consumePurchase and acknowledgePurchase reuse it
            // later through game.currentOrderState.
            game.currentOrderState = currentOrderState;
            try {
                // An analytics failure is logged and reported but does not stop the purchase.
                new Statistics().recordEvent("UserInitiatedPayment", currentOrderState.toJson(), "BillingServiceGetBuyIntent");
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }


            // Fetches the full product list when the sku is not cached. The returned Bundle is
            // discarded; only the cache it fills matters for the lookup below.
            if (game.skuItems == null || !game.skuItems.containsKey(sku)) {
                getSkuDetails(apiVersion, packageName, type, null);
            }
            BillingLogger.i(TAG, "getBuyIntent: game = %s", game);
            SkuItemDetails skuItemDetails = game.skuItems.get(sku);
            // Reached when the sku is still not cached after the refresh; the caller gets
            // ITEM_UNAVAILABLE.
            if (skuItemDetails == null) {
                BillingLogger.i(TAG, "getBuyIntent: (skuItemDetails == null)" +
                        "\nreturn DEVELOPER_ERROR");
                buyIntentBundle.putInt(RESPONSE_CODE, ITEM_UNAVAILABLE);
                return buyIntentBundle;
            }

            Account nggAccountNow = Util.getNGGAccount(getApplicationContext());
            // The account is checked again here because it can have been added or removed since
            // isBillingSupported.
            hasNGGAccountLast = hasNGGAccountNow = nggAccountNow != null;
            BillingLogger.i(TAG, "getBuyIntent: hasNGGAccountNow = %s", hasNGGAccountNow);
            BillingLogger.i(TAG, "getBuyIntent: game.isNowbuxEnabled = %s", game.isNowbuxEnabled);
            if (hasNGGAccountNow) {
                try {
                    new Statistics().recordEvent("NowggLoginFound", currentOrderState.toJson(), "BillingServiceIsBillingSupported");
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Four outcomes. With an account but no game login, sign in and purchase without a new
            // account login. With no account, sign in and purchase with one. With an account, a
            // non-NOWGG login and type "subs", show a toast and force that login. Otherwise use
            // the direct PurchaseActivity. Example: account present, GUEST login, "inapp" goes
            // direct; the same call with "subs" takes the third branch. type must be non-null to
            // reach the third test.
            if (hasNGGAccountNow && game.loginType == Constants.LOGINTYPE.NONE) {
                try {
                    new Statistics().recordEvent("NowggLoginFound", currentOrderState.toJson(), "BillingServiceIsBillingSupported");
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                BillingLogger.i(TAG, "getBuyIntent: (hasNGGAccountNow && !game.isLogged)");

                BillingLogger.i(TAG, "getBuyIntent: now gg account found, login game");
                game.currentOrderState = currentOrderState;
                return getSignInAndPurchaseIntent(packageName, sku, type, developerPayload, false);
            } else if (!hasNGGAccountNow) {
                BillingLogger.i(TAG, "getBuyIntent: nowgg account not found, initiate nowgg login");
                return getSignInAndPurchaseIntent(packageName, sku, type, developerPayload, true);
            } else if (game.loginType != Constants.LOGINTYPE.NOWGG && type.equals("subs")) {
                BillingLogger.i(TAG, "getBuyIntent: subs cannot be purchased without nowgg login, initiating nowgg login");
                // Recording SUBSCRIPTION as the login reason lets getNewCurrentOrderState carry it
                // into later order states for this game.
                currentOrderState.setLoginReason(LoginReason.SUBSCRIPTION.name());
                ToastUtil.toastToMain(BillingService.this, getString(R.string.please_add_a_nowgg_account));
                game.currentOrderState = currentOrderState;
                return getSignInAndPurchaseIntent(packageName, sku, type, developerPayload, true);
            } else {
                game.currentOrderState = currentOrderState;
                // Only this branch opens PurchaseActivity directly; the extras carry the purchase
                // parameters that the activity receives.
                Intent purchase = new Intent(BillingService.this, PurchaseActivity.class)
                        .putExtra("packageName", packageName)
                        .putExtra("sku", sku)
                        .putExtra("type", type)
                        .putExtra("developerPayload", developerPayload);
                PendingIntent buyIntent = PendingIntent.getActivity(BillingService.this, 200, purchase, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                buyIntentBundle.putParcelable(RESPONSE_BUY_INTENT_KEY, buyIntent);
                buyIntentBundle.putInt(RESPONSE_CODE, OK);
                currentPackageName = packageName;
                BillingLogger.i(TAG, "getBuyIntent: return purchase intent");
            }
            return buyIntentBundle;
        }


        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            BillingLogger.d(TAG, "getPurchases()");
            Bundle result = new Bundle();
            Game game = games.get(packageName);
            if (game == null) {
                BillingLogger.i(TAG, "getPurchases: (game == null)" +
                        "\nreturn DEVELOPER_ERROR");
                result.putInt(RESPONSE_CODE, DEVELOPER_ERROR);
                return result;
            }

            if (!game.isInGameIdGame) {

                // Uses the account flag as last stored by another call or the polling thread, not
                // a fresh lookup. With an account, the login is started and the query still runs
                // in the same call.
                if (hasNGGAccountNow && game.loginType == Constants.LOGINTYPE.NONE) {
                    LoginUtil.loginGame(packageName, BillingService.this, new LoginCompletionListener() {
                        @Override
                        public void onLoginSuccess() {
                        }

                        @Override
                        public void onAccountAdded() {

                        }

                        @Override
                        public void onLoginFailure() {

                        }
                    });
                } else if (game.loginType == Constants.LOGINTYPE.NONE) {
                    BillingLogger.d(TAG, "getPurchases: (!game.isLogged)" +
                            "\nreturn OK");
                    result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                    result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                    result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                    result.putInt(RESPONSE_CODE, OK);
                    return result;
                }
            }

            try {
                Request request;
                // Any other type, including an empty one, sends empty content, so the request has
                // no type filter. A null type throws inside the try and ends in ERROR.
                if (type.equals("inapp") || type.equals("subs")) {
                    request = new NGGRequest(game, getApplicationContext()).getRequest(ApplicationSDK.baseUrl + "/v1/getPurchases", "type=" + type);
                } else {
                    request = new NGGRequest(game, getApplicationContext()).getRequest(ApplicationSDK.baseUrl + "/v1/getPurchases", "");
                }
                Response response = ApplicationSDK.client.newCall(request).execute();
                ResponseBody body = response.body();
                if (body != null) {
                    String responseString = body.string();
                    BillingLogger.i(TAG, "getPurchases: \n%s", responseString);
                    JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                    int errorCode = rootJsonObject.getAsJsonPrimitive("code").getAsInt();
                    boolean success = rootJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                    if (success) {
                        JsonObject data = rootJsonObject.getAsJsonObject("data");
                        JsonArray dataStringArray = data.getAsJsonArray("INAPP_PURCHASE_DATA_LIST");
                        JsonArray signatureArray = data.getAsJsonArray("INAPP_DATA_SIGNATURE_LIST");
                        JsonArray purchaseItemListArray = data.getAsJsonArray("INAPP_PURCHASE_ITEM_LIST");
                        // When the data list is null or empty, all three lists come back empty
                        // with OK. When it is non-empty, the signature and item arrays must also
                        // be present, or the loops throw and the call returns ERROR.
                        if (dataStringArray == null || dataStringArray.isEmpty()) {
                            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
                            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
                            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
                        } else {
                            ArrayList<String> dataArrayList = new ArrayList<>();
                            for (JsonElement jsonElement : dataStringArray) {
                                // toString keeps each element as JSON text: an object element
                                // becomes its serialized form, and a string element would keep its
                                // surrounding quotes, for example "abc" with the quote marks.
                                dataArrayList.add(jsonElement.toString());
                            }
                            ArrayList<String> signaturesList = new ArrayList<>();
                            for (JsonElement jsonElement : signatureArray) {
                                // Signatures and item ids are taken with getAsString, so they
                                // carry no JSON quotes.
                                signaturesList.add(jsonElement.getAsString());
                            }
                            ArrayList<String> purchaseItemsList = new ArrayList<>();
                            for(JsonElement element : purchaseItemListArray) {
                                purchaseItemsList.add(element.getAsString());
                            }
                            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", purchaseItemsList);
                            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", dataArrayList);
                            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signaturesList);
                        }
                        BillingLogger.i(TAG, "getPurchases: return OK");
                        result.putInt(RESPONSE_CODE, OK);
                        return result;
                    } else {
                        ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                        if (error == ErrorCode.INVALID_PAYMENT_ID) {
                            BillingLogger.i(TAG, "getPurchases: error code " + errorCode +
                                    "\nreturn ErrorCodes.INVALID_PAYMENT_ID");
                            result.putInt(RESPONSE_CODE, ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                            return result;
                        } else {
                            // Failures other than INVALID_PAYMENT_ID fall through to the ERROR
                            // result at the end.
                            BillingLogger.i(TAG, "getPurchases: success == false");
                        }
                    }
                } else {
                    BillingLogger.i(TAG, "getPurchases: body == null");
                }
            } catch (IOException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                BillingLogger.i(TAG, "getPurchases: IOException " + e.getMessage() +
                        "\nreturn SERVICE_TIMEOUT");
                result.putInt(RESPONSE_CODE, SERVICE_TIMEOUT);
                return result;
            } catch (Exception ex1) {
                BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
                // Unexpected exceptions are logged and also end in ERROR, while an IOException
                // returns SERVICE_TIMEOUT above.
                BillingLogger.i(TAG, "getPurchases: Exception %s", ex1.getMessage());
            }
            BillingLogger.i(TAG, "getPurchases: return ERROR");
            result.putInt(RESPONSE_CODE, ERROR);
            return result;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            BillingLogger.i(TAG, "consumePurchase()");
            Game game = games.get(packageName);
            if (game == null) {
                BillingLogger.i(TAG, "consumePurchase: game == null\nreturn DEVELOPER_ERROR");
                return DEVELOPER_ERROR;
            }
            CurrentOrderState currentOrderState = game.currentOrderState;
            if (currentOrderState == null) {
                currentOrderState = getNewCurrentOrderState(packageName);
            }
            currentOrderState.setPurchaseToken(purchaseToken);
            try {
                new Statistics().recordEvent("ConsumeInitiated", currentOrderState.toJson(), "BillingServiceConsumePurchase");
                String url = ApplicationSDK.baseUrl + "/v1/order/consumePurchase";
                String content = "purchaseToken=" + purchaseToken;
                Request request = new NGGRequest(game, getApplicationContext()).getRequest(url, content);
                Response response = ApplicationSDK.client.newCall(request).execute();
                ResponseBody body = response.body();
                if (body != null) {
                    String responseString = body.string();
                    BillingLogger.i(TAG, "consumePurchase: \n%s", responseString);
                    JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                    int errorCode = rootJsonObject.getAsJsonPrimitive("code").getAsInt();
                    boolean success = rootJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                    if (success) {
                        BillingLogger.i(TAG, "consumePurchase: return OK");
                        return OK;
                    } else {
                        ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                        // Three backend errors keep their own codes; every other failing code is
                        // reported as ITEM_NOT_OWNED.
                        switch (error) {
                            case INVALID_PAYMENT_ID:
                                BillingLogger.i(TAG, "consumePurchase: return ErrorCodes.INVALID_PAYMENT_ID");
                                return ErrorCode.INVALID_PAYMENT_ID.getErrorCode();
                            case INVALID_PURCHASE_TOKEN:
                                BillingLogger.i(TAG, "consumePurchase: return ErrorCodes.INVALID_PURCHASE_TOKEN");
                                return ErrorCode.INVALID_PURCHASE_TOKEN.getErrorCode();
                            case PRODUCT_ALREADY_CONSUMED:
                                BillingLogger.i(TAG, "consumePurchase: return ErrorCodes.PRODUCT_ALREADY_CONSUMED");
                                return ErrorCode.PRODUCT_ALREADY_CONSUMED.getErrorCode();
                            default:
                                BillingLogger.i(TAG, "consumePurchase: return ITEM_NOT_OWNED");
                                return ITEM_NOT_OWNED;
                        }
                    }
                } else {
                    BillingLogger.i(TAG, "consumePurchase: body == null\nreturn ERROR");
                    return ERROR;
                }
            } catch (IOException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                BillingLogger.i(TAG, "consumePurchase: IOException " + e.getMessage() +
                        "\nreturn SERVICE_TIMEOUT");
                return SERVICE_TIMEOUT;
            } catch (Exception ex1) {
                BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
                BillingLogger.i(TAG, "consumePurchase: Exception " + ex1.getMessage() +
                        "\nreturn ERROR");
                return ERROR;
            }
        }

        @Override
        public int acknowledgePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            BillingLogger.i(TAG, "acknowledgePurchase()");
            Game game = games.get(packageName);
            if (game == null) {
                BillingLogger.i(TAG, "acknowledgePurchase: game == null\nreturn DEVELOPER_ERROR");
                return DEVELOPER_ERROR;
            }
            CurrentOrderState currentOrderState = game.currentOrderState;
            if (currentOrderState == null) {
                currentOrderState = getNewCurrentOrderState(packageName);
            }
            currentOrderState.setBillingServiceVersion("2.2.11");
            currentOrderState.setPackageName(packageName);
            currentOrderState.setPurchaseToken(purchaseToken);

            try {
                new Statistics().recordEvent("AcknowledgeInitiated", currentOrderState.toJson(), "BillingServiceAcknowledgePurchase");
                String url = ApplicationSDK.baseUrl + "/v2/order/acknowledgePurchase";
                String content = "purchaseToken=" + purchaseToken;
                Request request = new NGGRequest(game, getApplicationContext()).getRequest(url, content);
                Response response = ApplicationSDK.client.newCall(request).execute();
                ResponseBody body = response.body();
                if (body != null) {
                    String responseString = body.string();
                    BillingLogger.i(TAG, "acknowledgePurchase: \n%s", responseString);
                    JsonObject rootJsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                    int errorCode = rootJsonObject.getAsJsonPrimitive("code").getAsInt();
                    boolean success = rootJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                    if (success) {
                        BillingLogger.i(TAG, "acknowledgePurchase: return OK");
                        return OK;
                    } else {
                        ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                        // Five backend errors keep their own codes, and any other failing code
                        // returns the INTERNAL_ERROR code.
                        switch (error) {
                            case INVALID_PAYMENT_ID:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ErrorCodes.INVALID_PAYMENT_ID");
                                return ErrorCode.INVALID_PAYMENT_ID.getErrorCode();
                            case INVALID_PURCHASE_TOKEN:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ErrorCodes.INVALID_PURCHASE_TOKEN");
                                return ErrorCode.INVALID_PURCHASE_TOKEN.getErrorCode();
                            case PRODUCT_ALREADY_ACKNOWLEDGED:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ErrorCodes.PRODUCT_ALREADY_ACKNOWLEDGED");
                                return ErrorCode.PRODUCT_ALREADY_ACKNOWLEDGED.getErrorCode();
                            case NO_VALID_SUBSCRIPTION_FOUND:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ErrorCodes.NO_VALID_SUBSCRIPTION_FOUND");
                                return ErrorCode.NO_VALID_SUBSCRIPTION_FOUND.getErrorCode();
                            case ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ErrorCodes.ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN");
                                return ErrorCode.ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN.getErrorCode();
                            default:
                                BillingLogger.i(TAG, "acknowledgePurchase: return ITEM_NOT_OWNED");
                                return ErrorCode.INTERNAL_ERROR.getErrorCode();
                        }
                    }
                } else {
                    BillingLogger.i(TAG, "acknowledgePurchase: body == null\nreturn ERROR");
                    return ERROR;
                }
            } catch (IOException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                BillingLogger.i(TAG, "acknowledgePurchase: IOException " + e.getMessage() +
                        "\nreturn SERVICE_TIMEOUT");
                return SERVICE_TIMEOUT;
            } catch (Exception ex1) {
                BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
                BillingLogger.i(TAG, "acknowledgePurchase: Exception " + ex1.getMessage() +
                        "\nreturn ERROR");
                return ERROR;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BillingLogger.i(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        BillingLogger.i(TAG, "onRebind()");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        BillingLogger.i(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        BillingLogger.i(TAG, "onBind()");
        BillingLogger.i(TAG, "version: %s", "2.2.11");

        // Check for launching app
        String sdkType = null;
        // Both extras are optional; without packageName no Game is created, and the DAU event is
        // sent without those fields.
        if (intent.hasExtra("sdkType")) {
            sdkType = intent.getStringExtra("sdkType");
        }
        String packageName = null;
        if (intent.hasExtra("packageName")) {
            packageName = intent.getStringExtra("packageName");
        }
        if (packageName != null) {
            // An existing Game keeps its ids and cached skus; a new one starts with an empty
            // skuItems map so later lookups do not hit null.
            Game game = games.get(packageName);
            if (game == null) {
                game = new Game();
                game.packageName = packageName;
                game.skuItems = new HashMap<>();
            }
            // The order state is replaced, and a bind without an sdkType extra stores null as its
            // sdkType.
            CurrentOrderState currentOrderState = getNewCurrentOrderState(packageName);
            currentOrderState.setSdkType(sdkType);
            game.currentOrderState = currentOrderState;
            games.put(packageName, game);
        }
        // AdvertisingIdClient must not be called on the main thread, where onBind runs, so the
        // lookup goes to an AsyncTask thread.
        AsyncTask.execute(() ->
        {
            ApplicationSDK.bstGoogleAdvertisingId = getAdvertisingID();
        });
        // Only the current flag is set here, so the first poll copies it into hasNGGAccountLast
        // and no logout is seen on startup.
        hasNGGAccountNow = Util.getNGGAccount(getApplicationContext()) != null;
        // Poll the account state every 2s and exit the process once the account is removed
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The polling thread gets its own Looper so the Handler below can post to it and
                // reschedule itself. Every onBind starts one more such thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Account account = Util.getNGGAccount(getApplicationContext());
                        hasNGGAccountNow = account != null;
                        // Exits only on a true-to-false change. Example: Last true and the account
                        // is now gone, so the country preference is cleared and the process exits.
                        // Otherwise Now is copied into Last and the check runs again 2000 ms
                        // later.
                        if (hasNGGAccountLast && !hasNGGAccountNow) {
                            Looper looper = Looper.myLooper();
                            if (looper != null) {
                                looper.quit();
                            }
                            // commit writes synchronously, so the cleared country is on disk
                            // before System.exit ends the process; an apply queued for later could
                            // be lost.
                            getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("country", "").commit();
                            BillingLogger.i(TAG, "run: NGG logout");
                            System.exit(0);
                        } else {
                            hasNGGAccountLast = hasNGGAccountNow;
                            handler.postDelayed(this, 2000);
                        }
                    }
                });
                Looper.loop();
            }
        }).start();
        // The first matching system feature decides the player type; devices with neither feature
        // are treated as MOBILE.
        if (getPackageManager().hasSystemFeature("android.hardware.bluestacks")) {
            BillingLogger.d(TAG, "onBind: Running on BlueStacks AppPlayer");
            ApplicationSDK.mPlayerType = Constants.PLAYERTYPE.BS5;
        } else if (getPackageManager().hasSystemFeature("android.hardware.nowgg")) {
            BillingLogger.d(TAG, "onBind: running on cloud player");
            ApplicationSDK.mPlayerType = Constants.PLAYERTYPE.NOWGG;
        } else {
            BillingLogger.d(TAG, "onBind: running on mobile");
            ApplicationSDK.mPlayerType = Constants.PLAYERTYPE.MOBILE;
        }
        // Get bst info
        ApplicationSDK.bstProps = Util.getBstProps(getApplicationContext());
        // bstProps is dereferenced here, and getNewCurrentOrderState reads it on every later call.
        BillingLogger.d(TAG, "onBind: %s", ApplicationSDK.bstProps.getJson().toString());
        // On BS5 the saved country wins over the default, and a non-empty debug property wins over
        // both. Example: preference "DE" with an empty property gives DE, and with property "IN"
        // gives IN.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            String countryLast = getSharedPreferences("config", Context.MODE_PRIVATE).getString("country", "");
            BillingLogger.i(TAG, "onBind: countryLast = %s", countryLast);
            if (countryLast != null && !countryLast.isEmpty()) {
                countryCode = countryLast;
            }
            // for development
            String countryCodeDev = SystemPropertiesProxy.get(getApplicationContext(), "bst.debug.country", "");
            BillingLogger.i(TAG, "onBind: countryCodeDev = %s", countryCodeDev);
            if (!countryCodeDev.isEmpty()) {
                countryCode = countryCodeDev;
            }
        }
        // The device type default "desktop" is used when the system property is missing; on
        // MOBILE, ApplicationSDK.mDeviceType is left untouched.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5 || ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.NOWGG) {
            ApplicationSDK.mDeviceType = SystemPropertiesProxy.get(this, "bst.config.deviceType", "desktop");
        }

        // Reset on every bind. A non-null environment replaces the debug property value even when
        // its own URL is empty, and in that case the URL stays BASE_URL.
        ApplicationSDK.baseUrl = BASE_URL;

        // DEVELOPMENT CODE
        String baseUrl = SystemPropertiesProxy.get(getApplicationContext(), "bst.debug.payments.apiurl", "");
        if (ApplicationSDK.environment != null) {
            baseUrl = ApplicationSDK.environment.getBaseUrl();
        }
        if (!baseUrl.isEmpty()) {
            ApplicationSDK.baseUrl = baseUrl;
        }
        // Effectively final copies are needed for the lambda below.
        String finalPackageName = packageName;
        String finalSdkType = sdkType;
        // Sent in the background so onBind returns the binder without waiting for analytics.
        AsyncTask.execute(() -> sendDAUData(finalPackageName, finalSdkType));
        return binder;
    }

    /**
     * Asynchronously fetches the payment method list and warms the Picasso cache with each
     * method's logo. Failures are logged and reported, and nothing is returned to the caller. The
     * try covers only building and enqueueing the request; the callback runs later on an OkHttp
     * thread.
     */
    public static void preLoadImage(Game game, Context context)
    {
        try {
            String url = ApplicationSDK.baseUrl + "/v2/payment/payTypeList";
            String content = "channelName=" + channelName +
                    "&countryCode=" + countryCode +
                    "&countryRegionCode=" + countryRegionCode +
                    "&flag=" + 2 +
                    "&useType=" + 2 +
                    "&clientType=" + 5;
            Request request = new NGGRequest(game, context).getRequest(url, content);
            // enqueue returns at once; onFailure and onResponse run later on OkHttp's dispatcher
            // thread.
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    BillingLogger.i(TAG, "/v2/payment/payTypeList onFailure: %s", e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    ResponseBody body = response.body();
                    if (body != null)
                    {
                        String responseString = body.string();
                        BillingLogger.d(TAG, "/v2/payment/payTypeList onResponse: \n%s", responseString);
                        // Gson maps the reply onto JsonRootBean wrapping PayMethodOuter, whose
                        // inner data list holds one PayMethod per payment method.
                        JsonRootBean<PayMethodOuter> jsonRootBean = new Gson().fromJson(responseString, new TypeToken<JsonRootBean<PayMethodOuter>>() {}.getType());
                        if (jsonRootBean.getSuccess())
                        {
                            List<PayMethod> payMethodList = jsonRootBean.getData().getData();

                            for (PayMethod payMethod : payMethodList)
                            {
                                // fetch downloads each logo into Picasso's cache without showing
                                // it, so later screens can load the logos without a new download.
                                Picasso.get().load(payMethod.getLogo()).fetch();
                            }
                        }
                    }
                }
            });
        } catch (Exception ex1) {
            BillingLogger.e(TAG, Arrays.toString(ex1.getStackTrace()));
            BillingLogger.i(TAG, "getPayTypeList: Exception%s", ex1.getMessage());
        }
    }

    /**
     * Records the daily-use analytics event for this bind. Errors are only logged and reported. A
     * null package name or sdkType removes that key from the JSON, because org.json put with a
     * null value drops the mapping.
     */
    private void sendDAUData(String finalPackageName, String finalSdkType) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("packageName", finalPackageName);
            jsonObject.put("sdkType", finalSdkType);
            new Statistics().recordEvent("NowggDAUEvent", jsonObject.toString(), "BillingServiceOnBind", true);
        } catch (Exception ex) {
            BillingLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Returns the advertising id, or "" when Play services is not available or any step throws. It
     * blocks, so it must run off the main thread, as onBind arranges.
     */
    private String getAdvertisingID() {
        BillingLogger.d(TAG, "getAdvertisingID() called");
        String adsId = "";
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
            BillingLogger.i(TAG, "getAdvertisingID: googlePlayServicesAvailable = %s", resultCode);
            // Any result other than SUCCESS, such as missing or outdated Play services, skips the
            // lookup and keeps the empty id.
            if (resultCode == ConnectionResult.SUCCESS) {
                AdvertisingIdClient.Info advertisingIdInfo = null;
                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);
                // The id is written to the log only when ApplicationSDK.isDebugging is set.
                if (ApplicationSDK.isDebugging) {
                    BillingLogger.d(TAG, "Advertising ID=======>:%s", advertisingIdInfo.getId());
                }
                adsId = advertisingIdInfo.getId();
            } else {
                BillingLogger.d(TAG, "update google play services as isgoogleplayservicesavailble returns error");
            }
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
        }
        return adsId;
    }
}
