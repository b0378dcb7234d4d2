/*
 * Shows the outcome screen after a payment step and, for item purchases, fetches the formatted
 * order from the server to build the result the calling app receives. newInstance stores a flow
 * type and package name, onCreate resolves the Game from BillingService.games, and onAttach keeps
 * the PurchaseActivity whose orderNo every path reads. onCreateView picks text and behaviour from
 * the type: some flows finish at once, Balance finishes after a delay, and Purchase or a confirmed
 * HostPurchase call provisioning. provisioning posts the order number, turns the reply into
 * RESPONSE_CODE and purchase extras on the activity result, then finishes the activity.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import gg.ralvolin.billing.service.bean.INAPP_PURCHASE_DATA;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.OrderData;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Screen shown after a payment step. type picks the flow in onCreateView, and packageName is the key
 * into BillingService.games.
 */
public class PurchaseResultFragment extends Fragment {

    public static final String TAG = "PurchaseResultFragment";

    private static final String ARG_TYPE = "type";
    private static final String ARG_PACKAGE_NAME = "packageName";

    /**
     * Flow name from the arguments; onCreateView switches on it, so it must be non-null by then.
     */
    private String type;

    private PurchaseActivity activity;
    /**
     * Delay in milliseconds before the Balance flow finishes the activity.
     */
    private int closeTime = 3000;

    /**
     * Null when the package name isn't a key of BillingService.games; provisioning then skips the
     * server call and just closes.
     */
    private Game game;

    public PurchaseResultFragment() {
    }

    public static PurchaseResultFragment newInstance(String type, String packageName) {
        PurchaseResultFragment fragment = new PurchaseResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        args.putString(ARG_PACKAGE_NAME, packageName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof PurchaseActivity) {
            activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
            String packageName = getArguments().getString(ARG_PACKAGE_NAME);
            game = BillingService.games.get(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_purchase_result_new, container, false);
        TextView btnConfirm = rootView.findViewById(R.id.btn_confirm);
        TextView tvResult = rootView.findViewById(R.id.tv_result);
        TextView tvFeedback = rootView.findViewById(R.id.tv_feedback);
        TextView textViewTitle = rootView.findViewById(R.id.textViewTitle);

        // Same "nb" prefix rule for the title as the failed screen; orderNo must be non-null here.
        if (activity.orderNo.startsWith("nb")) {
            textViewTitle.setText(R.string.buy_nowbux);
        } else {
            textViewTitle.setText(R.string.buy_item);
        }

        // Same feedback flow as the failed screen: repeated taps are dropped via
        // DoubleClickUtil.check, and the link carrying the order number goes out by the route for
        // ApplicationSDK.mPlayerType.
        tvFeedback.setOnClickListener(v -> {
            if (DoubleClickUtil.check(v.getId())) {
                return;
            }
            String url = "https://www.surveymonkey.com/r/RB3D8JH?order_id=" + activity.orderNo;
            if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
                if (getActivity() != null) {
                    Util.sendInfoToBSFrontend(getActivity(), url);
                }
            } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
                if (getActivity() != null) {
                    Util.sendInfoToChromeTabs(getActivity(), url);
                }
            } else {
                ContentValues webContents = new ContentValues();
                webContents.put("paymentUrl", url);
                webContents.put("anyOtherINFO", "anyOtherINFO");
                if (getActivity() != null) {
                    Util.sendInfoToFrontend(webContents, "paymentSDKURL", getActivity().getApplicationContext(), false);
                }
            }
        });

        // HostPurchase waits for the confirm button and Balance finishes after closeTime. Both
        // Bitpay types and any unknown type finish at once, and Purchase provisions straight away.
        switch (type) {
            case "HostPurchase":
                tvResult.setText(R.string.host_purchase_hint);
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setOnClickListener(v -> {
                    // The button is disabled before acting so a second tap can't start another
                    // provisioning call; an empty order number has nothing to look up, so the
                    // screen just closes.
                    btnConfirm.setEnabled(false);
                    if (activity.orderNo.isEmpty()) {
                        close();
                    } else {
                        provisioning();
                    }
                });
                break;
            case "Balance":
                tvResult.setText(getString(R.string.Purchase_Successful));
                // The posted runnable finishes the host 3000 ms later, provided the fragment still
                // has an activity at that point.
                new Handler().postDelayed(() -> {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }, closeTime);
                break;
            case "BitpayPurchase":
            case "BitpayRecharging":
                tvResult.setText(R.string.bitpay_hint);
                closeTime = 5000;
                close();
                break;
            case "Purchase":
                tvResult.setText(getString(R.string.Purchase_Successful));
                provisioning();
                break;
            default:
                tvResult.setText(getString(R.string.Payment_Successful));
                close();
                break;
        }
        return rootView;
    }

    /**
     * Asks the server for the formatted data of activity.orderNo and converts it into the activity
     * result. The request is built from game, so without one it closes immediately. The call is
     * asynchronous: the screen stays up until a callback calls close.
     */
    private void provisioning() {
        if (game == null) {
            BillingLogger.i(TAG, "provisioning: (game == null)\nreturn");
            close();
            return;
        }
        // The try covers only building and enqueuing the request; the callbacks run later on an
        // OkHttp thread, outside it.
        try {
            String param = "orderNo=" + activity.orderNo;
            Request request = new NGGRequest(game, getActivity().getApplicationContext()).getRequest(ApplicationSDK.baseUrl + "/v1/order/formatOrderData", param);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    BillingLogger.i(TAG, "/v1/order/formatOrderData onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A network failure leaves the activity result untouched and only finishes the
                    // screen.
                    close();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String responseBodyStr = responseBody.string();
                        // The body is parsed twice: as a raw JsonObject so INAPP_PURCHASE_DATA can
                        // be passed on as the server's JSON, and through Gson into
                        // JsonRootBean<OrderData> for typed access.
                        JsonObject responseBodyObject = JsonParser.parseString(responseBodyStr).getAsJsonObject();
                        BillingLogger.i(TAG, "/v1/order/formatOrderData onResponse: \n" + responseBodyStr);
                        Gson gson = new Gson();
                        Type type = new TypeToken<JsonRootBean<OrderData>>() {
                        }.getType();
                        JsonRootBean<OrderData> rootResponse = gson.fromJson(responseBodyStr, type);
                        if (rootResponse.getSuccess()) {
                            OrderData orderData = rootResponse.getData();
                            INAPP_PURCHASE_DATA inappPurchaseData = orderData.getINAPP_PURCHASE_DATA();
                            String iapPurchaseStatus = orderData.getINAPP_PURCHASE_STATUS();
                            // Status "2" returns OK with the status. Otherwise a purchaseTime of 0
                            // returns OK alone. Any other case returns the server's RESPONSE_CODE
                            // with the raw purchase JSON and its signature, e.g. status "1" with
                            // purchaseTime 5 takes that last branch.
                            if (iapPurchaseStatus != null && iapPurchaseStatus.equalsIgnoreCase("2")) {
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", BillingService.OK);
                                intent.putExtra("INAPP_PURCHASE_STATUS", iapPurchaseStatus);
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                            } else if (inappPurchaseData.getPurchaseTime() == 0) {
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", BillingService.OK);
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                            } else {
                                // The purchase data extra is the server's own JSON object turned
                                // back into text, not a re-encoding of the OrderData bean.
                                JsonObject data = responseBodyObject.getAsJsonObject("data");
                                JsonObject purchaseDataJson = data.getAsJsonObject("INAPP_PURCHASE_DATA");
                                String inappDataSignature = data.get("INAPP_DATA_SIGNATURE").getAsString();
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", orderData.getRESPONSE_CODE());
                                intent.putExtra("INAPP_PURCHASE_DATA", purchaseDataJson.toString());
                                intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                            }
                        }
                        // Runs whether or not success was true, so an unsuccessful reply finishes
                        // the screen with whatever result was set before.
                        close();
                    }
                }
            });
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "provisioning: Exception " + e.getMessage());
        }
    }

    /**
     * Finishes the host only while the fragment is attached, since getActivity() returns null
     * after detach.
     */
    private void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
