/*
 * Runs the purchase screen for one SKU of a game the billing service knows. onCreate reads the
 * package name, SKU, type and payload from the launching intent, finds the game in
 * BillingService.games and calls initialise, which starts two independent backend requests:
 * getOrderData loads prices and offers, getPayTypeList loads and preselects pay methods, and
 * whichever of the two succeeds second opens PurchaseFragment. Later steps go through public
 * methods: paymentDetailsAPI opens nowbux pricing, startDropIn starts Adyen's drop-in, and their
 * results come back through onNewIntent or onActivityResult, which query the order's pay status by
 * orderNo and show PurchaseResultFragment. Outcomes go to the caller as a RESPONSE_CODE extra with
 * RESULT_OK, and finish swaps in a cancel code when needSendCanceled is set.
 */
package gg.ralvolin.billing.service;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import com.adyen.checkout.base.model.PaymentMethodsApiResponse;
import com.adyen.checkout.base.model.payments.Amount;
import com.adyen.checkout.core.api.Environment;
import com.adyen.checkout.dropin.DropIn;
import com.adyen.checkout.dropin.DropInConfiguration;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.OfferDetails;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PayMethodOuter;
import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.LoginCompletionListener;
import gg.ralvolin.billing.service.utils.LoginUtil;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class PurchaseActivity extends AppCompatActivity {
    /**
     * Request codes for payment screens started for a result; onActivityResult shows a result
     * screen straight away for the two BITPAY codes, while the two RAPYD codes first query the
     * order's pay status, on the purchase endpoint for RAPYD_PURCHASE_REQUEST_CODE and the
     * recharge one for RAPYD_RECHARGING_REQUEST_CODE.
     */
    public static final int RAPYD_PURCHASE_REQUEST_CODE = 110;
    public static final int RAPYD_RECHARGING_REQUEST_CODE = 111;
    public static final int BITPAY_PURCHASE_REQUEST_CODE = 100;
    public static final int BITPAY_RECHARGING_REQUEST_CODE = 101;
    /**
     * Adyen client keys; startDropIn passes CLIENT_KEY_TEST when IapItemDetailFragment.environment
     * is Environment.TEST and CLIENT_KEY for any other environment.
     */
    public static final String CLIENT_KEY_TEST = "YOUR_CLIENT_KEY_TEST";
    public static final String CLIENT_KEY ="YOUR_CLIENT_KEY";
    public static final String TAG = "PurchaseActivity";

    /**
     * Used as both the fragment tag and the back-stack name of PurchaseFragment: getPayTypeList
     * finds the fragment by this tag to refresh its list, and paymentDetailsAPI pops back to this
     * entry before opening the nowbux details.
     */
    public static final String INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID = "InitialPurchaseNowbuxFragment";
    /**
     * Values for getPayTypeList's flag, sent as useType; only a successful TYPE_PURCHASE response
     * is stored and can open the purchase screen, while a TYPE_RECHARGE one is parsed and then not
     * kept.
     */
    public static final String TYPE_RECHARGE = "1";
    public static final String TYPE_PURCHASE = "2";
    private View progress_overlay;
    /**
     * Completion flags of the two startup requests: each response sets its own flag and opens the
     * purchase screen only if the other is already set, so the screen opens when the second of the
     * two arrives; nothing in this class resets them.
     */
    private boolean purchasePayTypeListOK;
    private boolean beforeCreateShowDataOK;
    /**
     * Key into BillingService.games; empty when the extra is missing, so no game is found and
     * onCreate returns early.
     */
    private String packageName;
    private Game game;
    /**
     * Offers for the SKU: getOrderData replaces the whole list with the parsed offerDetails, and
     * paymentDetailsAPI later swaps in entries of matching pay type through mergeOffersByPayType.
     */
    ArrayList<OfferDetails> offers= new ArrayList<>();
    /**
     * Prices as strings from the backend: totalPrice is the SKU's list price, effectivePrice the
     * discounted price of the chosen offer, or totalPrice when no offer came back.
     */
    String totalPrice;
    String effectivePrice;
    /**
     * Starts as the SKU's currency code and is overwritten by paymentDetailsAPI.
     */
    String mCurrencyCode;
    String taxes;
    String skuName;
    String symbolSku;
    /**
     * Pay methods from the last successful TYPE_PURCHASE payTypeList response, possibly with a
     * nowBux entry added at the front; checkedPayMethod is the one preselected.
     */
    List<PayMethod> payMethods;
    PayMethod checkedPayMethod =null;
    /**
     * SKU and purchase type from the launching intent; buySku keys game.skuItems and is replaced
     * by the product id paymentDetailsAPI returns.
     */
    String buySku;
    String buyType;
    /**
     * Number of the order being paid; while it is empty, returns from the drop-in or the RAPYD
     * screens trigger no pay-status query.
     */
    public String orderNo="";
    protected boolean initPaypal=false;
    /**
     * selectedOffer is the offer whose discounted price becomes effectivePrice; globalOffer is the
     * one with pay type "global", which paymentDetailsAPI falls back to when no nowbux offer
     * exists.
     */
    OfferDetails selectedOffer;
    OfferDetails globalOffer;
    /**
     * When true, finish replaces whatever result was set with PAYMENT_CANCELLED.
     */
    public boolean needSendCanceled;
    /** The SKU's listed price with its currency symbol, as the older purchase screen shows it. */
    public String marketingPrice;
    /** The Braintree session of the card and PayPal screens, made by initBraintreeListener. */
    public BraintreeFragment mBraintreeFragment;
    /** When the wait for a Prime payment began; the pending screen counts down from it. */
    public long primePollStartedAt;

    /**
     * Null until onCreate finds the game; otherwise the game's order state, which
     * paymentDetailsAPI marks as a test order.
     */
    public CurrentOrderState getCurrentOrderState() {
        return game == null ? null : game.currentOrderState;
    }

    /** A Braintree session for this client token, whose callbacks go to the listener. */
    public void initBraintreeListener(PaypalMessageListener listener, String token) {
        try {
            mBraintreeFragment = BraintreeFragment.newInstance(this, token);
            mBraintreeFragment.addListener(listener);
        } catch (InvalidArgumentException e) {
            BillingLogger.e(TAG, "initBraintreeListener: ", e);
            // When newInstance throws, the assignment above doesn't happen, so mBraintreeFragment
            // keeps its earlier value and the error reaches the caller only through the listener's
            // onError.
            listener.onError(e);
        }
    }

    /**
     * Adyen's drop-in for these pay methods and this amount, in the environment the item-detail
     * screen picked; BSDropInService makes its calls, and its result comes back to onNewIntent.
     */
    public void startDropIn(PaymentMethodsApiResponse paymentMethods, String currency, int amountMicros) {
        // The return intent carries CLEAR_TOP and SINGLE_TOP, so the drop-in's result is delivered
        // to this running instance, whose orderNo onNewIntent needs, rather than to a new one.
        Amount amount = new Amount();
        // Worked through: 4990000 micros in USD (2 fraction digits) divides by 10^4 to give 499;
        // in JPY (0 digits) 500000000 divides by 10^6 to give 500. The int cast drops any
        // remainder, and Currency.getInstance throws IllegalArgumentException for an unknown code.
        amount.setCurrency(currency);
        // Adyen takes the amount in the currency's minor units
        amount.setValue((int) (amountMicros / Math.pow(10, 6 - java.util.Currency.getInstance(currency).getDefaultFractionDigits())));
        // the drop-in's result comes back to this activity, in onNewIntent
        DropIn.startPayment(this, paymentMethods, new DropInConfiguration.Builder(this,
                new Intent(this, PurchaseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), BSDropInService.class)
                .setEnvironment(IapItemDetailFragment.environment)
                .setClientKey(IapItemDetailFragment.environment == Environment.TEST ? CLIENT_KEY_TEST : CLIENT_KEY)
                .setAmount(amount)
                .build());
    }

    /** Gives up waiting for the Prime payment. */
    public void cancelPrimePendingFlow() {
        primePollStartedAt = 0;
    }

    /**
     * Null until initialise runs, and stays null when the SKU is unknown, in which case the
     * activity finishes.
     */
    public SkuItemDetails getSkuItemDetail() {
        return skuItemDetail;
    }

    private SkuItemDetails skuItemDetail;
    /**
     * Orientation the launching app was in, from the hostOrientation extra, or the current one
     * when the extra is absent; it picks the theme and the first orientation lock.
     */
    private int hostOrientationAtEntry;

    /**
     * String from the launching intent, passed on unchanged to NowbuxPaymentsDetailFragment.
     */
    String developerPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //To launch activity in orientation of source activity
        hostOrientationAtEntry = getIntent()!=null? getIntent().getIntExtra("hostOrientation", getResources().getConfiguration().orientation)
                : getResources().getConfiguration().orientation;
        //Now set theme to consider orientation
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            // Mobile players get the BS5 dialog theme in portrait and the Mobile theme in
            // landscape; BS5 players always get BS5, and any other player type gets the Nowgg
            // theme.
            if (hostOrientationAtEntry == Configuration.ORIENTATION_PORTRAIT) setTheme(R.style.Theme_SDKDialog_BS5);
            else setTheme(R.style.Theme_SDKDialog_Mobile);
        }
        else if(ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5){
            setTheme(R.style.Theme_SDKDialog_BS5);
        }
        else setTheme(R.style.Theme_SDKDialog_Nowgg);
        //Now lock orientation
        Utils.lockOrientation(PurchaseActivity.this,hostOrientationAtEntry);
        // setTheme and the orientation lock come before super.onCreate and setContentView, because
        // a theme set after the views are inflated isn't applied to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        BillingLogger.i(TAG, "onCreate: ");
        progress_overlay= findViewById(R.id.progress_overlay);
        Bundle bundle = getIntent().getExtras();
        // Without extras, or below without a known game, onCreate returns with no result set and
        // no data request made, leaving the bare layout on screen.
        if (bundle==null)
        {
            BillingLogger.i(TAG, "onCreate: (extras == null)\nreturn");
            return;
        }

        packageName=bundle.getString("packageName","");
        // Looked up by package name; the game carries the login type, SKU items and order state
        // used throughout this class.
        game = BillingService.games.get(packageName);
        if (game==null)
        {
            BillingLogger.i(TAG, "onCreate: (game == null)\nreturn");
            return;
        }
        buySku=bundle.getString("sku","");
        buyType=bundle.getString("type","");
        developerPayload = bundle.getString("developerPayload","");
        BillingLogger.d(TAG, "developerPayload "+developerPayload);

        initialise(false);
    }

    private void initialise(boolean isAccountAdded) {
        BillingLogger.d(TAG,"initialise() called  "+ game.loginType.name() +"    "+ game.isNowbuxEnabled);

        // The SKU must already be in game.skuItems; an unknown SKU shows an error toast, returns
        // BillingService.ERROR and finishes before any request is made.
        skuItemDetail=game.skuItems.get(buySku);
        if (skuItemDetail==null)
        {
            BillingLogger.i(TAG, "initialise: (skuItemDetail==null)\nreturn");
            ToastUtil.toastToMain(this,getString(R.string.show_error));
            Intent intent=new Intent();
            intent.putExtra("RESPONSE_CODE", BillingService.ERROR);
            setResult(RESULT_OK,intent);
            finish();
            return;
        }
        mCurrencyCode=skuItemDetail.getPriceCurrencyCode();
        BillingLogger.d(TAG, "skuItemDetail : "+ skuItemDetail.toString());
        // Both requests start at once and may finish in either order; the two completion flags
        // decide which response opens the purchase screen. The pay-type request passes true so
        // that screen is opened rather than refreshed.
        getOrderData(buySku);
        getPayTypeList(TYPE_PURCHASE, buyType,true);
    }

    /**
     * Fetches nowbux pricing for the current product and, on success, opens
     * NowbuxPaymentsDetailFragment over the purchase screen. The request sends type=2 with the app
     * id and product id; the response overwrites buySku, symbolSku and mCurrencyCode, merges its
     * offers into offers and recomputes effectivePrice before the fragment change runs on the UI
     * thread.
     */
    public void paymentDetailsAPI(){
        try {
            Request request = new NGGRequest(game, getApplicationContext()).getRequest(true, ApplicationSDK.baseUrl + "/v2/order/nowbux/paymentDetails", "countryCode=" + BillingService.countryCode+"&type=2"
                    +"&appId=" + game.appId+"&productId=" + skuItemDetail.getProductId());
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.d(TAG, "onFailure() called with: call = [" + call + "], e = [" + e + "]");
                    // A network failure only hides the progress overlay and reports the exception;
                    // the current screen stays as it was.
                    hideProgressBar();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    BillingLogger.d(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");
                    if (response.body() != null) {
                        String responseString = response.body().string();
                        BillingLogger.d(TAG, "paymentDetailsAPI onResponse:\n" + responseString);
                        // The fields below are read from the parsed response before isSuccess is
                        // checked.
                        PaymentDetailsResponse paymentDetailsResponse = new Gson().fromJson(responseString, PaymentDetailsResponse.class);

                        // From here on the product id the backend returns is the SKU used,
                        // including for the details fragment.
                        buySku = paymentDetailsResponse.getData().getProductId();
                        symbolSku = paymentDetailsResponse.getData().getSymbol();

                        mCurrencyCode=paymentDetailsResponse.getData().getPriceCurrencyCode();

                        ArrayList<OfferDetails> payTypeList=paymentDetailsResponse.getData().getOfferDetails();

                        BillingLogger.d(TAG, "paymentDetailsAPI: offers before merge: "+offers);
                        // Offers from this response replace those of the same pay type in place,
                        // so offers still holds getOrderData's list with nowbux pricing swapped
                        // in.
                        mergeOffersByPayType(offers,payTypeList);
                        BillingLogger.d(TAG, "paymentDetailsAPI: offers after merge: "+offers);

                        //Get the effective price to display on UI based on selected offer
                        if(offers != null && !offers.isEmpty()){
                            selectedOffer=null;
                            // A nowbux offer wins and the global one is the fallback, both matched
                            // ignoring case. Example: offers global 4.99 to 4.49 and nowbux 4.99
                            // to 3.99 give effectivePrice 3.99; with only the global one it is
                            // 4.49.
                            for(OfferDetails offerDetails : offers){
                                if(offerDetails.getPayTypeName() != null && (offerDetails.getPayTypeName().equalsIgnoreCase("global"))){
                                    globalOffer=offerDetails;
                                } else if(offerDetails.getPayTypeName() != null && offerDetails.getPayTypeName().equalsIgnoreCase("nowbux")){
                                    selectedOffer=offerDetails;
                                }
                            }
                            if(selectedOffer==null)selectedOffer=globalOffer;

                            effectivePrice=selectedOffer.getDiscountedPrice();
                        } else{
                            // With no offers from getOrderData, the plain price from this response
                            // is shown.
                            effectivePrice = paymentDetailsResponse.getData().getPrice();
                        }

                        //Mark the current order as a test order if the backend says so.
                        if(game.currentOrderState != null) {
                            // The same isTestOrder value also goes to the details fragment below.
                            game.currentOrderState.setTestOrder(paymentDetailsResponse.data.isTestOrder);
                        }

                        // Results are applied on the main thread, since OkHttp calls enqueue
                        // callbacks on a background thread.
                        runOnUiThread(() -> {
                            if (paymentDetailsResponse.isSuccess()) {
                                // Flag 0 pops every entry above the PurchaseFragment entry but
                                // keeps that entry, so detail screens don't pile up and back
                                // returns to the purchase list.
                                getSupportFragmentManager().popBackStack(INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID, 0);
                                getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, NowbuxPaymentsDetailFragment.newInstance(packageName,game.loginType.name(), responseString,buySku,developerPayload,paymentDetailsResponse.data.isTestOrder)).addToBackStack("NowbuxPaymentsDetailFragment").commit();
                            } else {
                                // Only INVALID_PAYMENT_ID and PRODUCT_NOT_FOUND_ON_STUDIO pass
                                // their own code back to the caller; any other backend code shows
                                // a toast and returns INTERNAL_ERROR.
                                ErrorCode errorCode = ErrorCode.Companion.fromBackendErrorCode(paymentDetailsResponse.getCode());
                                Intent intent = new Intent();
                                switch (errorCode) {
                                    case INVALID_PAYMENT_ID:
                                        intent.putExtra("RESPONSE_CODE", ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                                        BillingLogger.i(TAG, "finish: INVALID_PAYMENT_ID");
                                        break;
                                    case PRODUCT_NOT_FOUND_ON_STUDIO:
                                        intent.putExtra("RESPONSE_CODE", ErrorCode.PRODUCT_NOT_FOUND_ON_STUDIO.getErrorCode());
                                        BillingLogger.i(TAG, "finish: PRODUCT_NOT_FOUND_ON_STUDIO");
                                        break;
                                    default:
                                        ToastUtil.toastToMain(PurchaseActivity.this, "Error in some API");
                                        BillingLogger.i(TAG, "finish: error code: " + paymentDetailsResponse.getCode() + " | " + paymentDetailsResponse.getCodeMsg());
                                        intent.putExtra("RESPONSE_CODE", ErrorCode.INTERNAL_ERROR.getErrorCode());
                                        break;
                                }
                                // RESULT_OK is used even for errors, and the caller reads
                                // RESPONSE_CODE; finish may still replace this result when
                                // needSendCanceled is set.
                                setResult(RESULT_OK, intent);
                                PurchaseActivity.this.finish();
                            }
                            hideProgressBar();
                        });
                    }
                }
            });
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "paymentDetails: Exception " + e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        BillingLogger.i(TAG, "onStart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingLogger.i(TAG, "onResume: ");
        Utils.lockOrientation(PurchaseActivity.this,getResources().getConfiguration().orientation);
        // onResume also runs right after onCreate, so this check happens on every entry: an
        // account present while the game is still NONE or GUEST makes the game log in.
        boolean hasNGGAccountNow=LoginUtil.getNGGAccount(getApplicationContext())!=null;
        BillingLogger.i(TAG, "onResume: hasNGGAccountNow = "+hasNGGAccountNow);
        if(hasNGGAccountNow && (game.loginType== Constants.LOGINTYPE.NONE || game.loginType==Constants.LOGINTYPE.GUEST))
        {
            BillingLogger.i(TAG, "onResume: (hasNGGAccountNow && !game.isLogged) game login type:"+game.loginType.name());
            showProgressBar();
            // The login runs on a new thread so onResume returns at once; success and failure
            // alike mark the game NOWGG and call initialise again, which refetches prices and pay
            // methods.
            new Thread(()-> LoginUtil.loginGame(packageName, this, new LoginCompletionListener() {
                @Override
                public void onAccountAdded() {
                    BillingLogger.i(TAG, "onAccountAdded() called");
                }

                @Override
                public void onLoginSuccess() {
                    BillingLogger.i(TAG, "onLoginSuccess() called");
                    game.loginType= Constants.LOGINTYPE.NOWGG;
                    initialise(true);
                    hideProgressBar();
                }

                @Override
                public void onLoginFailure() {
                    BillingLogger.i(TAG, "onLoginFailure() called");
                    game.loginType= Constants.LOGINTYPE.NOWGG;
                    initialise(true);
                    hideProgressBar();
                }
            })).start();
        }
    }

    /**
     * Loads the SKU's price data for the purchase screen. The query sends the buyer's country,
     * region and postal code with the product id; on success it fills offers, prices, symbol, name
     * and taxes, then sets beforeCreateShowDataOK and opens the screen if the pay methods are
     * already in. A backend failure finishes the activity with a result.
     */
    private void getOrderData(String sku) {
        showProgressBar();
        try {
            Request request = new NGGRequest(game, getApplicationContext()).getRequest( ApplicationSDK.baseUrl +"/v2/order/beforeCreateShowData","channelName=bscn"+"&countryCode=" + BillingService.countryCode+"&countryRegionCode=" + BillingService.countryRegionCode+"&postalCode=" + BillingService.postalCode+
                    "&productId=" + sku);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/order/beforeCreateShowData onFailure: " + e.getMessage());
                    hideProgressBar();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseString = body.string();
                        BillingLogger.d(TAG, "/v2/order/beforeCreateShowData onResponse:\n" + responseString);

                        // The body is read by hand: code and success at the top, the SKU under
                        // data.appSkuInfo.data and the offers under data.offerDetails.
                        JsonObject jsonObject = JsonParser.parseString(responseString).getAsJsonObject();

                        int errorCode = jsonObject.getAsJsonPrimitive("code").getAsInt();
                        boolean success = jsonObject.getAsJsonPrimitive("success").getAsBoolean();
                        if(success){
                            JsonObject data = jsonObject.getAsJsonObject("data");
                            JsonObject appSkuInfo = data.getAsJsonObject("appSkuInfo").getAsJsonObject("data");
                            JsonArray offersArray = data.getAsJsonArray("offerDetails");
                            // Replaces the field with a new list; Gson builds an ArrayList for a
                            // List type.
                            offers= new Gson().fromJson(offersArray, new TypeToken<List<OfferDetails>>(){}.getType());
                            if (offers!=null && !offers.isEmpty()){
                                // The first offer is the default selection, and the one named
                                // exactly "global", compared case-sensitively here, becomes
                                // globalOffer.
                                selectedOffer=offers.get(0);
                                for(OfferDetails offerDetails : offers){
                                    if(offerDetails.getPayTypeName() != null && offerDetails.getPayTypeName().equals("global")){
                                        globalOffer=offerDetails;
                                    }
                                }
                            }
                            totalPrice = appSkuInfo.getAsJsonPrimitive("price").getAsString();

                            // effectivePrice falls back to the list price when no offer came back.
                            if(selectedOffer != null){
                                effectivePrice=selectedOffer.getDiscountedPrice();
                            } else{
                                effectivePrice=totalPrice;
                            }

                            symbolSku = appSkuInfo.getAsJsonPrimitive("symbol").getAsString();
                            // Symbol and price are joined as given, e.g. "$" and "4.99" give
                            // "$4.99".
                            marketingPrice = symbolSku + totalPrice;
                            skuName=appSkuInfo.getAsJsonPrimitive("name").getAsString();

                            // taxes may be absent from the response
                            try {
                                // A missing field makes getAsJsonPrimitive return null and
                                // getAsString throw; the empty catch then leaves taxes at its
                                // earlier value, null on the first load.
                                taxes = appSkuInfo.getAsJsonPrimitive("taxes").getAsString();
                            }catch (Exception e){}


                            // Set before the other flag is read, so whichever of this and the
                            // pay-type response arrives second opens the screen.
                            beforeCreateShowDataOK =true;
                            if (purchasePayTypeListOK)
                                showPurchasePopup();
                        } else{
                            // Any code other than the two below finishes with a result intent that
                            // carries no RESPONSE_CODE extra, unless finish adds the cancel code.
                            ErrorCode error = ErrorCode.Companion.fromBackendErrorCode(errorCode);
                            Intent intent = new Intent();
                            switch (error) {
                                case INVALID_PAYMENT_ID:
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                                    BillingLogger.i(TAG, "finish: INVALID_PAYMENT_ID");
                                    break;
                                case PRODUCT_NOT_FOUND_ON_STUDIO:
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.PRODUCT_NOT_FOUND_ON_STUDIO.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_NOT_FOUND_ON_STUDIO");
                                    break;
                                default:
                                    BillingLogger.i(TAG, "beforeCreateShowData: error code"+errorCode);
                                    break;
                            }
                            setResult(RESULT_OK, intent);
                            PurchaseActivity.this.finish();
                        }
                    }
                    // Reached after success, a backend failure or an empty body, so the overlay
                    // shown at the start is hidden in each of those cases.
                    hideProgressBar();
                }
            });
        }catch (Exception e){
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getOderData: Exception " + e.getMessage());
        }
    }
    /**
     * Fetches the pay methods for the SKU, sending flag as useType and type as type. A successful
     * TYPE_PURCHASE response is kept: it preselects a method, may add a nowBux entry, and then,
     * once the price data is in, either opens the purchase screen or, when
     * showPurchasePopupOnResponse is false, refreshes the list of the PurchaseFragment already
     * shown.
     */
    public void getPayTypeList(String flag, String type, boolean showPurchasePopupOnResponse) {
        try {
            Request request = new NGGRequest(game, getApplicationContext()).getRequest( ApplicationSDK.baseUrl +"/v2/payment/payTypeList","channelName=bscn"+"&countryCode=" + BillingService.countryCode+"&countryRegionCode="  + BillingService.countryRegionCode+"&flag=2"+"&useType=" + flag+"&type=" + type+ "&sellerGoodsId=" + skuItemDetail.productId+ "&clientType=5");
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/payment/payTypeList onFailure: " + e.getMessage());
                    hideProgressBar();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String responseString = body.string();
                        BillingLogger.d(TAG, "/v2/payment/payTypeList onResponse:\n" + responseString);
                        Gson gson=new Gson();
                        JsonRootBean<PayMethodOuter> jsonRootBean= gson.fromJson(responseString, new TypeToken<JsonRootBean<PayMethodOuter>>(){}.getType());

                        if (jsonRootBean.getSuccess()){
                            if (flag.equals(TYPE_PURCHASE)){
                                purchasePayTypeListOK=true;
                                payMethods = jsonRootBean.getData().getData();
                                boolean isDefaultPayMethodExists = false;
                                if (!payMethods.isEmpty()) {
                                    payMethods.get(0).getState();
                                }
                                // Every "balance" method is checked and the last one becomes
                                // checkedPayMethod; a method with id "1" counts as a default
                                // without being checked, so with no balance method
                                // checkedPayMethod keeps its earlier value.
                                for (int i = 0; i < payMethods.size(); i++) {
                                    PayMethod payMethod = payMethods.get(i);
                                    if("balance".equals(payMethod.getPayType())){
                                        payMethod.setChecked(true);
                                        checkedPayMethod = payMethod;
                                        isDefaultPayMethodExists = true;
                                    }
                                    if (payMethod.getId().equals("1")) {
                                        isDefaultPayMethodExists=true;
                                    }
                                }

                                // For in-app SKUs with nowbux enabled, a local nowBux method goes
                                // to the front, checked only when no default was found. Example:
                                // [card id 3, balance id 5] becomes [nowBux, card, balance] with
                                // balance checked; [card id 3] becomes [nowBux, card] with nowBux
                                // checked.
                                if(game.isNowbuxEnabled && type.equals("inapp")){
                                    PayMethod nowbuxPaymethod = new PayMethod();
                                    nowbuxPaymethod.setId("nowBux");
                                    nowbuxPaymethod.setPayType("nowBux");
                                    nowbuxPaymethod.setName("nowBux");
                                    if(!isDefaultPayMethodExists){
                                        nowbuxPaymethod.setChecked(true);
                                        checkedPayMethod =nowbuxPaymethod;
                                    }
                                    payMethods.add(0,nowbuxPaymethod);
                                }
                                // Without a default the first method is checked; when the nowBux
                                // entry was added, that is the nowBux entry again.
                                if(!isDefaultPayMethodExists && !payMethods.isEmpty()) {
                                    payMethods.get(0).setChecked(true);
                                    checkedPayMethod=payMethods.get(0);
                                }
                                if (beforeCreateShowDataOK) {
                                    if(showPurchasePopupOnResponse)
                                        showPurchasePopup();
                                    else {
                                        // The fragment is looked up by the tag showPurchasePopup
                                        // gave it; when it isn't there, nothing is refreshed.
                                        Fragment purchaseFragment = getSupportFragmentManager().findFragmentByTag(INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID);
                                        if(purchaseFragment != null) {
                                            BillingLogger.i(TAG, "onResponse: found purchase fragment in back stack");
                                            ((PurchaseFragment) purchaseFragment).payMethodsListRecyclerViewAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        } else {
                            // A backend failure shows its codeMsg and leaves payMethods and the
                            // completion flag unchanged.
                            ToastUtil.toastToMain(PurchaseActivity.this,jsonRootBean.getCodeMsg());
                        }
                    }
                    hideProgressBar();
                }
            });
        }catch (Exception e){
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getPayTypeList: Exception" + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d(TAG, "onNewIntent");
        // the drop-in ended: the backend says whether the order was paid
        if (intent.hasExtra(DropIn.RESULT_KEY) && !orderNo.isEmpty()) {
            // true selects the purchase order endpoint rather than the recharge one.
            getOrderPayStatus(true);
        }
    }

    /**
     * Posts the query to the main looper 2000 ms later; the request itself then runs on OkHttp's
     * threads. isBuy picks the order endpoint over the recharge one, and a payStatus of "1" opens
     * PurchaseResultFragment labelled "Purchase" or "Recharging"; any other status shows nothing
     * beyond hiding the overlay.
     */
    private void getOrderPayStatus(boolean isBuy) {
        showProgressBar();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            try {
                Request request = new NGGRequest(game, getApplicationContext()).getRequest(ApplicationSDK.baseUrl +(isBuy?"/v1/order/query":"/v1/orderRecharge/query"),"channelName=bscn"+"&flag=2"+"&orderNo=" + orderNo);
                ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        BillingLogger.i(TAG, "getOrderPayStatus onFailure: " + e.getMessage());
                        hideProgressBar();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        hideProgressBar();
                        ResponseBody body = response.body();
                        if (body != null) {
                            String responseString = body.string();
                            BillingLogger.d(TAG, "getOrderPayStatus onResponse:\n" + responseString);

                            JsonObject jsonObject = JsonParser.parseString(responseString).getAsJsonObject();
                            boolean success = jsonObject.getAsJsonPrimitive("success").getAsBoolean();
                            if(success){
                                JsonObject data = jsonObject.getAsJsonObject("data");
                                String payStatus = data.get("payStatus").getAsString();
                                if (payStatus.equals("1")) {
                                    String type = isBuy ? "Purchase" : "Recharging";
                                    getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseResultFragment.newInstance(type,packageName)).addToBackStack("").commit();
                                }
                            } else{
                                // A backend failure only shows its codeMsg; the activity stays
                                // open.
                                ToastUtil.toastToMain(PurchaseActivity.this, jsonObject.getAsJsonPrimitive("codeMsg").getAsString());
                            }
                        }
                    }
                });
            }catch (Exception e){
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                BillingLogger.i(TAG, "getOrderPayStatus: Exception " + e.getMessage());
            }
        },2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BillingLogger.i(TAG, "onActivityResult: " + resultCode + " | " + requestCode);
        // Results other than RESULT_OK are ignored, leaving the current screen up.
        if(resultCode == RESULT_OK) {
            if (requestCode == BITPAY_PURCHASE_REQUEST_CODE || requestCode == BITPAY_RECHARGING_REQUEST_CODE) {
                String type = requestCode == BITPAY_PURCHASE_REQUEST_CODE? "BitpayPurchase" : "BitpayRecharging";
                // The two BITPAY codes show the result screen straight away, without a status
                // query.
                getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseResultFragment.newInstance(type,packageName)).addToBackStack("").commit();
            } else if ((requestCode == RAPYD_PURCHASE_REQUEST_CODE || requestCode == RAPYD_RECHARGING_REQUEST_CODE) && !orderNo.isEmpty()) {
                // The RAPYD codes query the order first and need a non-empty orderNo; true selects
                // the purchase endpoint.
                getOrderPayStatus(requestCode == RAPYD_PURCHASE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BillingLogger.i(TAG, "onBackPressed: ");
    }

    @Override
    public void finish() {
        BillingLogger.i(TAG,"finish: ");
        // Applies to every finish, including those after an error result, since this setResult
        // replaces the earlier one.
        if(needSendCanceled){
            Intent intent=new Intent();
            intent.putExtra("RESPONSE_CODE", ErrorCode.PAYMENT_CANCELLED.getErrorCode());
            setResult(RESULT_OK,intent);
            BillingLogger.i(TAG, "finish: USER_CANCELED");
        }
        super.finish();
        // Zero for both animations turns off the closing transition.
        overridePendingTransition(0, 0);
    }

    public void showProgressBar() {
        Timber.tag(TAG).d("showProgressBar() called");
        // Posted to the UI thread so the network callbacks can call it from OkHttp's threads.
        runOnUiThread(() -> progress_overlay.setVisibility(View.VISIBLE));
    }

    public void hideProgressBar() {
        Timber.tag(TAG).d("hideProgressBar() called");
        try {
            // Any exception from posting is logged and reported rather than thrown into the
            // caller's callback.
            runOnUiThread(() -> progress_overlay.setVisibility(View.GONE));
        }catch (Exception e){
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    private void showPurchasePopup() {
        // Both startup responses can arrive after the user has left; a finishing or destroyed
        // activity gets no fragment transaction.
        if(isFinishing() || isDestroyed()){
            return;
        }
        // No pay methods at all ends the purchase with PAYMENT_METHOD_UNAVAILABLE.
        if (payMethods.isEmpty()) {
            ToastUtil.toastToMain(getApplicationContext(),getString(R.string.no_payment_method_available));
            Intent intent=new Intent();
            intent.putExtra("RESPONSE_CODE", BillingService.PAYMENT_METHOD_UNAVAILABLE);
            setResult(RESULT_OK,intent);
            finish();
        } else {
            // The shared tag and back-stack name let getPayTypeList find this fragment and
            // paymentDetailsAPI pop back to it.
            getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseFragment.newInstance(packageName,"",false),INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID).addToBackStack(INITIAL_PURCHASE_NOWBUX_FRAGMENT_BACKSTACK_ID).commit();
        }
    }

    /**
     * Replaces, in place, each entry of offers whose pay type equals an incoming offer's, compared
     * case-sensitively; incoming pay types absent from offers are dropped, a null pay type never
     * matches, and nothing happens if either list is null or empty. Example: offers [global A,
     * nowbux B] with incoming [nowbux B2, card C] become [global A, nowbux B2].
     */
    public void mergeOffersByPayType(List<OfferDetails> offers, List<OfferDetails> payTypeList) {
        if (offers == null || payTypeList == null || offers.isEmpty() || payTypeList.isEmpty()) {
            return;
        }
        // Replace each existing offer with the incoming one of the same pay type
        for (OfferDetails payType : payTypeList) {
            for (int i = 0; i < offers.size(); i++) {
                OfferDetails offer = offers.get(i);
                if (payType.getPayTypeName() != null && payType.getPayTypeName().equals(offer.getPayTypeName())) {
                    offers.set(i, payType);
                    // Only the first entry with that pay type is replaced.
                    break;
                }
            }
        }
    }
}
