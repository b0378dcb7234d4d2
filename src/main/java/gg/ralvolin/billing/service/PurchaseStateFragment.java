/*
 * Shows a waiting screen while an order's payment is confirmed: it counts down the pay method's
 * time limit and asks the server for the order's state. onCreateView fills in the header and
 * starts a once-a-second countdown on progressHandler. onResume starts autoCheckHandler, which
 * calls checkAndProvisioning right away and then every 3 seconds until isComplete or
 * mIsPurchaseFailed is set. Based on the server's reply, checkAndProvisioning opens the failed
 * screen, opens the success or confirmed screen, or leaves polling running. A countdown that runs
 * out opens the incomplete screen, and removeCallbacks stops both loops on completion and in
 * onDestroy.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.INAPP_PURCHASE_DATA;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.OrderData;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.Statistics;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class PurchaseStateFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "PurchaseStateFragment";

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_AMOUNT = "amount";
    private static final String ARG_IS_NOWBUX_ORDER = "isNowbuxOrder";

    private String packageName;
    private String amount;
    private Game game;
    /**
     * Read from the arguments. It picks ConfirmedFragment or PurchaseSuccessfulFragment, and a
     * RESULT_OK intent is set only when it is false; the header text keys on the order number
     * instead.
     */
    private boolean mIsNowbuxOrder;
    /**
     * Set in onAttach only when the host is a PurchaseActivity. Its orderNo, checkedPayMethod,
     * skuName and SKU details are read later.
     */
    private PurchaseActivity activity;
    /**
     * Set to true on the network callback thread once the server reports a non-zero purchase time.
     * Both handler loops check it and stop reposting.
     */
    private boolean isComplete;

    private Handler progressHandler;
    private Handler autoCheckHandler;

    private View help_tips;
    private View btn_check;
    private ProgressBar progress_indicator;
    private View tv_checking;
    private View tv_in_progress;

    /**
     * Set when the server reports purchase status "2". Both loops return without reposting once it
     * is true, so neither the timeout nor further polling follows a failure.
     */
    private boolean mIsPurchaseFailed = false;

    public PurchaseStateFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param packageName Package name of the game.
     * @param amount Amount of the order.
     * @param isNowbuxOrder Whether the order buys nowBux.
     * @return A new instance of fragment PurchaseStateFragment.
     */
    public static PurchaseStateFragment newInstance(String packageName, String amount, boolean isNowbuxOrder) {
        // The values go into the arguments bundle rather than fields, so onCreate can read them
        // back after the system recreates the fragment.
        PurchaseStateFragment fragment = new PurchaseStateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_AMOUNT, amount);
        args.putBoolean(ARG_IS_NOWBUX_ORDER, isNowbuxOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PurchaseActivity) {
            activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingLogger.d(TAG, "onCreate() called with: " + "savedInstanceState = [" + savedInstanceState + "]");
        if (getArguments() != null) {
            packageName = getArguments().getString(ARG_PACKAGE_NAME);
            amount = getArguments().getString(ARG_AMOUNT);
            mIsNowbuxOrder = getArguments().getBoolean(ARG_IS_NOWBUX_ORDER);
            // Looked up by package name in the static BillingService.games map. If the package is
            // missing, checkAndProvisioning sends the user to the incomplete screen with
            // INTERNAL_ERROR.
            game = BillingService.games.get(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_purchase_states, container, false);

        root.findViewById(R.id.ivBackIcon).setOnClickListener(this);

        TextView tv_nowbux_value = root.findViewById(R.id.tv_nowbux_value);
        TextView textViewTitle = root.findViewById(R.id.textViewTitle);
        // The header branches on the "nb" order-number prefix. Such orders show "<amount> nowBux";
        // all others show the SKU name and an icon through getAndSetGameInfo.
        if (activity.orderNo.startsWith("nb")) {
            tv_nowbux_value.setText(String.format("%s nowBux", amount));
            textViewTitle.setText(R.string.buy_nowbux);
        } else {
            textViewTitle.setText(R.string.buy_item);
            ImageView imageView = root.findViewById(R.id.iv_nowbux_coin);
            getAndSetGameInfo(tv_nowbux_value, imageView);
        }

        CircularProgressIndicator progressBar = root.findViewById(R.id.progressBar);
        TextView time = root.findViewById(R.id.time);

        // The maximum is the duration in seconds, so a 15-minute method gives 900. Progress starts
        // full and drops by one each tick.
        progressBar.setMax(activity.checkedPayMethod.getDurationMinutes() * 60);
        progressHandler = new Handler();
        progressHandler.postDelayed(new Runnable() {
            // The count lives in the anonymous runnable, so each time it reposts itself the same
            // count keeps going down.
            int seconds = activity.checkedPayMethod.getDurationMinutes() * 60;
            @Override
            public void run() {
                BillingLogger.i(TAG, "run: progressHandler");
                // A completed or failed order stops the countdown without reposting, so no timeout
                // can follow success or failure.
                if(isComplete || mIsPurchaseFailed) return;
                progressBar.setProgress(seconds);

                // Worked example: 125 seconds shows "2 : 05". Only the seconds are zero-padded.
                String m = String.valueOf(seconds / 60);
                String s = String.valueOf(seconds % 60);
                if(s.length() < 2) s = "0" + s;
                time.setText(String.format("%s : %s", m, s));

                seconds--;

                BillingLogger.i(TAG, "run: " + seconds);
                // The tick that shows "0 : 00" still runs; the decrement after it reaches -1 and
                // ends the loop. A 15-minute method therefore ticks 901 times, starting 500 ms in,
                // before PaymentTimeout is recorded.
                if (seconds > -1) {
                    progressHandler.postDelayed(this, 1000);
                } else {
                    CurrentOrderState currentOrderState = game.currentOrderState;
                    new Statistics().recordEvent("PaymentTimeout", currentOrderState.toJson(), "PaymentWaitingScreen");
                    toIncomplete(ErrorCode.PAYMENT_TIMEOUT);
                }
            }
        }, 500);

        help_tips = root.findViewById(R.id.help_tips);
        btn_check = root.findViewById(R.id.btn_check);
        btn_check.setOnClickListener(this);
        progress_indicator = root.findViewById(R.id.progress_indicator);
        tv_checking = root.findViewById(R.id.tv_checking);
        tv_in_progress = root.findViewById(R.id.tv_in_progress);

        root.findViewById(R.id.support_copy).setOnClickListener(this);

        CurrentOrderState currentOrderState = game.currentOrderState;
        if (currentOrderState != null) {
            new Statistics().recordEvent("WaitingForPaymentConfirmationShown", currentOrderState.toJson(), "PaymentWaitingScreen");
        }
        return root;
    }

    /**
     * The icon is chosen in this order: the SKU query icon, then game.appIcon, then the installed
     * app's own icon. The installed icon also serves as Picasso's placeholder. getApplicationInfo
     * throws if the package isn't installed; the exception is logged and recorded, and the views
     * keep their layout defaults.
     */
    private void getAndSetGameInfo(TextView textViewTitle, ImageView imageView) {
        try {
            if (getActivity() == null) return;
            PackageManager packageManager = getActivity().getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            String skuQueryIcon = activity.getSkuItemDetail().getIcon(); // 使用sku query中的icon

            boolean skuQueryIconNonEmpty = skuQueryIcon != null && !skuQueryIcon.isEmpty();
            boolean gamesListResIconNonEmpty = game.appIcon != null && !game.appIcon.isEmpty();

            if (skuQueryIconNonEmpty) {
                Picasso.get().load(skuQueryIcon).placeholder(applicationInfo.loadIcon(packageManager)).into(imageView);
            } else if (gamesListResIconNonEmpty) {
                Picasso.get().load(game.appIcon).placeholder(applicationInfo.loadIcon(packageManager)).into(imageView);
            } else {
                imageView.setImageDrawable(applicationInfo.loadIcon(packageManager));
            }

            // Despite the parameter's name, the caller passes tv_nowbux_value, so the SKU name
            // goes in place of the nowBux amount. Selecting the view lets a marquee-style label
            // scroll.
            textViewTitle.setText(activity.skuName);
            textViewTitle.setSelected(true);
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Posting with a delay of 0 runs the first check at once; later checks repeat every 3
        // seconds.
        autoCheckHandler = new Handler();
        autoCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BillingLogger.i(TAG, "run: autoCheckHandler");
                if(mIsPurchaseFailed){
                    BillingLogger.i(TAG, "return as purchase failed");
                    return;
                }
                if (!isComplete) {
                    // Passing true marks an automatic check, so a still-pending result leaves the
                    // manual-check views untouched.
                    checkAndProvisioning(true);
                    autoCheckHandler.postDelayed(this, 3000);
                } else {
                    BillingLogger.i(TAG, "run: toComplete()");
                }
            }
        }, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing both handlers here keeps any queued runnable from touching the views or
        // starting a screen change after the fragment is destroyed.
        removeCallbacks();
    }

    @Override
    public void onClick(View v) {
        // Back records BackButtonClicked and then opens CancelFragment. Because toCancel adds
        // rather than replaces, this fragment and its loops keep running underneath.
        if (v.getId() == R.id.ivBackIcon) {
            try {
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null) {
                    new Statistics().recordEvent("BackButtonClicked", currentOrderState.toJson(), "PaymentWaitingScreen");
                }
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            toCancel();
        } else if (v.getId() == R.id.btn_check) {
            // Switches to the "checking" state. If the manual check finds the purchase still
            // pending, its callback restores the check button 500 ms later.
            help_tips.setVisibility(View.INVISIBLE);
            btn_check.setVisibility(View.INVISIBLE);
            progress_indicator.setVisibility(View.VISIBLE);
            tv_checking.setVisibility(View.VISIBLE);
            tv_in_progress.setVisibility(View.INVISIBLE);

            checkAndProvisioning(false);
        } else if (v.getId() == R.id.support_copy) {
            if (getActivity() == null) return;
            // Copies the support email address as plain text to the clipboard and confirms with a
            // toast.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", "store-support@company.example");
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passing null to removeCallbacksAndMessages clears every pending runnable on that handler.
     * The null checks cover calls made before onCreateView or onResume have created the handlers.
     */
    void removeCallbacks() {
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (autoCheckHandler != null) {
            autoCheckHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called from the network callback. It stops both loops first, so no timeout or further poll
     * runs after success. inappPurchaseData is the raw purchase JSON and orderData is the whole
     * "data" object.
     */
    private void toComplete(String inappPurchaseData, String orderData) {
        removeCallbacks();
        if (getActivity() == null) {
            return;
        }
        if (mIsNowbuxOrder) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainLayout, ConfirmedFragment.newInstance(packageName, amount, false, mIsNowbuxOrder, inappPurchaseData))
                    .addToBackStack("Purchase")
                    .commit();
        } else {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.mainLayout, PurchaseSuccessfulFragment.newInstance(packageName, null, false, inappPurchaseData, orderData))
                    .addToBackStack("Purchase")
                    .commit();
        }
    }

    private void toPurchaseFailed() {
        BillingLogger.d(TAG, "toPurchaseFailed() called");
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainLayout, PurchaseFailedFragment.newInstance(packageName))
                .addToBackStack("PurchaseFailed")
                .commit();
    }

    /**
     * Used both for the payment timeout and for internal errors such as a missing game or a failed
     * request.
     */
    private void toIncomplete(ErrorCode errorCode) {
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainLayout, IncompleteFragment.newInstance(packageName, errorCode))
                .addToBackStack("Purchase")
                .commit();
    }

    /**
     * Uses add, so CancelFragment is layered over this screen and this fragment stays alive.
     */
    private void toCancel() {
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.mainLayout, CancelFragment.newInstance(packageName, "PaymentWaitingScreen"))
                .addToBackStack("Purchase")
                .commit();
    }

    /**
     * Sends "orderNo=<orderNo>" to formatOrderData through NGGRequest. OkHttp runs the callback
     * off the main thread, so the manual-check view reset is posted to the main looper. Any
     * exception while building the request is logged and recorded, and the next automatic poll
     * tries again.
     */
    private void checkAndProvisioning(boolean isLongPolling) {
        if (game == null) {
            BillingLogger.i(TAG, "checkAndProvisioning: (game == null)\nreturn");
            toIncomplete(ErrorCode.INTERNAL_ERROR);
            return;
        }
        try {
            String url = ApplicationSDK.baseUrl + "/v1/order/formatOrderData";
            NGGRequest nggRequest = new NGGRequest(game, getActivity().getApplicationContext());
            Request request = nggRequest.getRequest(url,  "orderNo=" + activity.orderNo);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    BillingLogger.i(TAG, "/v1/order/formatOrderData onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    toIncomplete(ErrorCode.INTERNAL_ERROR);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    // A reply with no body is dropped quietly; the automatic loop will ask again.
                    if (body == null) return;

                    String responseString = body.string();
                    BillingLogger.i(TAG, "/v1/order/formatOrderData onResponse: \n" + responseString);
                    // The reply is parsed twice. The Gson bean drives the decisions, and the raw
                    // JsonObject supplies the exact JSON that is passed on.
                    JsonObject jsonObject = JsonParser.parseString(responseString).getAsJsonObject();

                    JsonRootBean<OrderData> jsonRootBean = new Gson().fromJson(responseString, new TypeToken<JsonRootBean<OrderData>>() {}.getType());
                    // An unsuccessful reply does nothing, which leaves the loop to retry.
                    if (jsonRootBean.getSuccess()) {
                        OrderData orderData = jsonRootBean.getData();
                        INAPP_PURCHASE_DATA inappPurchaseData = orderData.getINAPP_PURCHASE_DATA();
                        String iapPurchaseStatus = orderData.getINAPP_PURCHASE_STATUS();
                        BillingLogger.d(TAG, "iapPurchaseStatus :" + iapPurchaseStatus);
                        // Only a status equal to "2" (case-insensitive) counts as failed. A null
                        // status or any other value falls through to the purchase-time check.
                        if (iapPurchaseStatus != null && iapPurchaseStatus.equalsIgnoreCase("2")) {
                            BillingLogger.d(TAG, "toPurchaseFailed");
                            mIsPurchaseFailed = true;
                            toPurchaseFailed();
                        } else {
                            // A purchase time of 0 is treated as "not completed yet".
                            if (inappPurchaseData.getPurchaseTime() == 0L) {
                                // 更新ui，试图手动check订单是否完成;
                                if (!isLongPolling) {
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        help_tips.setVisibility(View.INVISIBLE);
                                        btn_check.setVisibility(View.VISIBLE);
                                        progress_indicator.setVisibility(View.INVISIBLE);
                                        tv_checking.setVisibility(View.INVISIBLE);
                                        tv_in_progress.setVisibility(View.VISIBLE);
                                    }, 500);
                                }
                            } else {
                                // 订单成功，准备结束pay activity
                                isComplete = true;
                                BillingLogger.d(TAG, "mIsNowbuxOrder" + String.valueOf(mIsNowbuxOrder));
                                // The purchase data and signature are taken from the raw JSON, so
                                // they are passed on as the server sent them rather than
                                // re-serialized from the bean.
                                JsonObject data = jsonObject.getAsJsonObject("data");
                                JsonObject purchaseDataJson = data.getAsJsonObject("INAPP_PURCHASE_DATA");
                                String dataSignature = data.get("INAPP_DATA_SIGNATURE").getAsString();

                                // Only non-nowBux orders return a RESULT_OK intent to the caller,
                                // with RESPONSE_CODE, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE
                                // as extras.
                                if (!mIsNowbuxOrder) {
                                    Intent intent = new Intent();
                                    intent.putExtra("RESPONSE_CODE", orderData.getRESPONSE_CODE());
                                    intent.putExtra("INAPP_PURCHASE_DATA", purchaseDataJson.toString());
                                    intent.putExtra("INAPP_DATA_SIGNATURE", dataSignature);
                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                    }
                                }
                                BillingLogger.i(TAG, "onResponse: toComplete()");
                                toComplete(purchaseDataJson.toString(), data.toString());
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // The exception is only logged and recorded; no screen change follows.
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "checkAndProvisioning: Exception " + e.getMessage());
        }
    }
}
