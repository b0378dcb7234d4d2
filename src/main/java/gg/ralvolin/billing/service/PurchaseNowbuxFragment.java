/*
 * Shows a checkout screen that sells either a game item or a nowBux top-up, and starts the order
 * for the pay method chosen in the hosting PurchaseActivity. newInstance stores the package name,
 * a payment-details JSON string and a mode flag; onCreate reads them, and onCreateView builds the
 * header, the pay-method list, the terms checkbox and the bitpay prompt. A purchase click passes
 * through onClick to createOrder or createNowbuxOrder. These send a request with OkHttp, store the
 * order number, currency and amounts from the reply, then branch to a host checkout URL, an
 * immediate result, a WebView, a Braintree flow or drop-in. The fragment shares checkedPayMethod,
 * payMethods and orderNo with the activity, and as a PaypalMessageListener it carries the
 * Braintree PayPal flow from configuration through the nonce to execPay.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.base.model.PaymentMethodsApiResponse;
import com.braintreepayments.api.PayPal;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.BraintreePaymentResult;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.OrderData;
import gg.ralvolin.billing.service.bean.OrderDataOuter;
import gg.ralvolin.billing.service.bean.PayData;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;
import gg.ralvolin.billing.service.bean.Result;
import gg.ralvolin.billing.service.constants.SubscriptionPeriod;
import gg.ralvolin.billing.service.databinding.FragmentPurchaseNowbuxBinding;
import gg.ralvolin.billing.service.databinding.ItemPurchaseMethodNewBinding;
import gg.ralvolin.billing.service.databinding.LayoutAgreementPurchaseBinding;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.billing.service.constants.Constants;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for its own buttons and for each pay-method row, and onClick
 * tells them apart by view id. It is also the listener that PurchaseActivity.initBraintreeListener
 * registers for the braintreePayPal flow.
 */
public class PurchaseNowbuxFragment extends Fragment implements View.OnClickListener, PaypalMessageListener {
    public static final String TAG = PurchaseNowbuxFragment.class.getSimpleName();

    /**
     * Bundle keys shared by newInstance and onCreate; both must use the same constant for the
     * values to round-trip.
     */
    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_DETAILS = "details";
    private static final String ARG_IS_FROM_IAP_ITEM_DETAIL = "isFromIapItemDetailFragment";
    /**
     * Also the key used to look up the Game in BillingService.games and the app whose icon and
     * label are shown in item mode.
     */
    private String packageName;
    /**
     * Parsed from the details argument and left null when that argument is the empty string.
     * createNowbuxOrder and the nowBux branches of createHostOrderUrl read its data, so it must be
     * set before either runs.
     */
    private PaymentDetailsResponse mPaymentDetails;
    /**
     * True for the nowBux top-up screen: the title reads buy_nowbux, the terms row is hidden, the
     * buttons start enabled, and purchases go to createNowbuxOrder instead of createOrder.
     */
    private boolean mIsFromIapItemDetailFragment = false;
    /**
     * Assigned only in onAttach, when the host context is a PurchaseActivity; onCreate and most
     * handlers dereference it, so the fragment must be hosted by that activity.
     */
    private PurchaseActivity activity;
    private LayoutAgreementPurchaseBinding termsBinding;
    private PayMethodsListRecyclerViewAdapter payMethodsListRecyclerViewAdapter;
    /**
     * In-memory copy of the "allowPromptBitypayDialog" flag in the "config" preferences; while
     * true, a purchase with a bitpay method first shows the confirmation overlay.
     */
    private boolean allowPromptBitypayDialog = true;

    /**
     * Set from the order-creation reply and read later by the PayPal request, the WebView guards
     * and drop-in; they stay null or zero until an order succeeds.
     */
    private String currency;
    private String realAmount;
    /**
     * Amount in micros, handed to startDropIn together with currency.
     */
    private int realAmountMicros;

    private FragmentPurchaseNowbuxBinding binding;
    /**
     * Looked up by package name in onCreate; it supplies login type, guid, app ids and the order
     * state used for statistics, and many handlers dereference it.
     */
    private Game game;

    public PurchaseNowbuxFragment() {
        // Required empty public constructor
    }

    /**
     * The details argument is either a PaymentDetailsResponse JSON string or the empty string for
     * an item purchase; onCreate calls equals on it, so it must not be null.
     */
    public static PurchaseNowbuxFragment newInstance(String packageName, String details, boolean isFromIapItemDetailFragment) {
        Log.i(TAG, "newInstance: ");
        PurchaseNowbuxFragment fragment = new PurchaseNowbuxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_DETAILS, details);
        args.putBoolean(ARG_IS_FROM_IAP_ITEM_DETAIL, isFromIapItemDetailFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host of any other type leaves activity null.
        if (context instanceof PurchaseActivity) {
            activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        if (activity.checkedPayMethod != null) {
            Log.d(TAG, "activity.checkedPayMethod " + activity.checkedPayMethod.getId());
        } else {
            Log.d(TAG, "activity.checkedPayMethod is null");
        }
        if (getArguments() != null) {
            packageName = getArguments().getString(ARG_PACKAGE_NAME);
            // May be null when BillingService.games has no entry for the package.
            game = BillingService.games.get(packageName);

            String detailPayload = getArguments().getString(ARG_DETAILS);
            // An empty payload means item mode, where onCreateView fills the header from package
            // info instead of payment details.
            if (!detailPayload.equals("")) {
                Gson gson = new Gson();
                mPaymentDetails = gson.fromJson(getArguments().getString(ARG_DETAILS), PaymentDetailsResponse.class);
            }

            mIsFromIapItemDetailFragment = getArguments().getBoolean(ARG_IS_FROM_IAP_ITEM_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: ");
        binding = FragmentPurchaseNowbuxBinding.inflate(inflater, container, false);

        binding.purchaseFragmentParent.setOnClickListener(this);
        binding.ivBackIcon.setOnClickListener(this);

        // nowBux header built from the payment details. For example, nowbuxDiff "500", currency
        // code "USD" and local price "4.99" give "500 nowBux" and the button text "Pay USD4.99",
        // because the format puts no space between the two values.
        if (mPaymentDetails != null) {
            binding.tvSkuName.setText(String.format("%s nowBux", mPaymentDetails.getData().getNowbuxDiff()));
            // Selecting the TextView enables marquee scrolling for long names.
            binding.tvSkuName.setSelected(true);
            binding.ivNowbuxCoin.setImageResource(R.drawable.nowbux);
            binding.tvNowGg.setText(R.string.now_gg);
            binding.tvSymbolSku.setText(mPaymentDetails.getData().getPriceCurrencyCode());
            binding.tvTotalPrice.setText(mPaymentDetails.getData().getNowbuxDiffLocalPrice());
            binding.tvPayButton.setText(String.format("Pay %s%s", mPaymentDetails.getData().getPriceCurrencyCode(), mPaymentDetails.getData().getNowbuxDiffLocalPrice()));
        } else {
            // Item mode: the icon, app label, SKU name and price come from the package manager and
            // the activity's SKU data.
            getAndSetGameInfo();
        }

        if (mIsFromIapItemDetailFragment) {
            binding.textViewTitle.setText(R.string.buy_nowbux);
        } else {
            binding.textViewTitle.setText(R.string.buy_item);
        }

        // The test-order banner is shown only when payment details exist and flag the order as a
        // test.
        if (mPaymentDetails != null && mPaymentDetails.getData().isTestOrder()) {
            binding.llTestOrder.setVisibility(View.VISIBLE);
        } else {
            binding.llTestOrder.setVisibility(View.GONE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.purchaseMethodList.setLayoutManager(linearLayoutManager);
        // The adapter holds no list of its own; it reads activity.payMethods at each bind, so
        // changes to that list appear after a notify call.
        payMethodsListRecyclerViewAdapter = new PayMethodsListRecyclerViewAdapter();
        binding.purchaseMethodList.setAdapter(payMethodsListRecyclerViewAdapter);

        binding.btnPurchase.setOnClickListener(this);

        // Agreement of Terms and Conditions for NOBUX Purchases
        termsBinding = LayoutAgreementPurchaseBinding.bind(binding.getRoot());
        //Add onClickListener to bind checkbox_agreement
        termsBinding.constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row toggles the checkbox, which fires the change listener
                // registered below in item mode.
                termsBinding.checkboxAgreement.setChecked(!termsBinding.checkboxAgreement.isChecked());
            }
        });

        // nowBux screen, will enable by default and will not require to select checkbox
        if (mIsFromIapItemDetailFragment) {
            // In nowBux mode the agreement is not required, so the row is hidden and all three pay
            // controls are enabled up front.
            termsBinding.constraintLayout.setVisibility(View.GONE);
            binding.btnPurchase.setEnabled(true);
            binding.buttonPay.setEnabled(true);
            binding.tvPayButton.setEnabled(true);

        } else {
            termsBinding.constraintLayout.setVisibility(View.VISIBLE);
        }

        // Enable button Purchase
        if (mIsFromIapItemDetailFragment) {
            termsBinding.constraintLayout.setVisibility(View.GONE);
            binding.btnPurchase.setEnabled(true);
            binding.buttonPay.setEnabled(true);
            binding.tvPayButton.setEnabled(true);
        } else {
            // In item mode the purchase button starts out matching the checkbox; buttonPay and
            // tvPayButton keep their layout state until the first change fires the listener.
            binding.btnPurchase.setEnabled(termsBinding.checkboxAgreement.isChecked());
            termsBinding.constraintLayout.setVisibility(View.VISIBLE);

            // Keeps btnPurchase, buttonPay and tvPayButton enabled exactly while the agreement box
            // is ticked.
            termsBinding.checkboxAgreement.setOnCheckedChangeListener((compoundButton, b) -> {
                //buttons are enabled only while the agreement is checked
                binding.btnPurchase.setEnabled(b);
                binding.buttonPay.setEnabled(b);
                binding.tvPayButton.setEnabled(b);
            });
        }
        // The agreement text opens the terms page through the R.id.tv_agreement branch of onClick.
        termsBinding.tvAgreement.setOnClickListener(this);

        if (getActivity() != null) {
            // Read here so the choice made with checkboxPrompt survives across screens; the
            // default of true means the prompt shows until the user opts out.
            allowPromptBitypayDialog = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE)
                    .getBoolean("allowPromptBitypayDialog", true);
        }
        // Cancel only hides the overlay and starts no order.
        binding.btnCancel.setOnClickListener(v -> binding.bitpayPromptDialog.setVisibility(View.GONE));

        // Confirm hides the overlay and continues with the same routing as the purchase button in
        // onClick, skipping the double-click check and the bitpay check that raised the overlay.
        binding.btnConfirm.setOnClickListener(v -> {

            binding.bitpayPromptDialog.setVisibility(View.GONE);
            if (mIsFromIapItemDetailFragment) {  // nowbux_not_enough
                createNowbuxOrder();

            } else {
                if (activity.checkedPayMethod != null) {
                    // nowBux with a NOWGG login: the activity shows progress and calls its
                    // payment-details API instead of this fragment creating an order.
                    if (activity.checkedPayMethod.getId().equals("nowBux") && game.loginType == Constants.LOGINTYPE.NOWGG) {
                        activity.showProgressBar();
                        activity.paymentDetailsAPI();
                    } else if (activity.checkedPayMethod.getId().equals("nowBux")
                            && (game.loginType == Constants.LOGINTYPE.NONE || game.loginType == Constants.LOGINTYPE.GUEST)) {
                        // nowBux without a NOWGG login (NONE or GUEST) starts the login flow,
                        // tagged with the "PurchaseScreen" source.
                        Util.triggerNowggLogin(getActivity(), packageName, "PurchaseScreen");
                    }
                }

                // Every method other than nowBux creates a regular order.
                if (!activity.checkedPayMethod.getId().equals("nowBux")) {
                    createOrder();
                }
            }
        });

        // A ticked "don't ask again" box turns the prompt off, so the stored flag is the inverse
        // of isChecked; apply writes it asynchronously.
        binding.checkboxPrompt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            allowPromptBitypayDialog = !isChecked;
            if (getActivity() != null) {
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                        .putBoolean("allowPromptBitypayDialog", allowPromptBitypayDialog).apply();
            }
        });

        try {
            // Analytics failures are caught so that they cannot stop the view from being built.
            new Statistics().recordEvent("PurchaseClicks", game.currentOrderState.toJson(), "PurchaseScreen");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When nothing is selected yet, the first entry in payMethods becomes the selection, so
        // that list must not be empty here.
        if (activity.checkedPayMethod == null) {
            activity.checkedPayMethod = activity.payMethods.get(0);
            // For nowBux the redirect warning and external-link icon are hidden and the button
            // reads continue_button; other methods keep the layout defaults.
            if (activity.checkedPayMethod.getId().equals("nowBux")) {
                binding.tvRedirectWarning.setVisibility(View.GONE);
                binding.ivExternalIcon.setVisibility(View.GONE);
                binding.tvPayButton.setText(R.string.continue_button);
            }
        } else {
            if (activity.checkedPayMethod.getId().equals("nowBux")) {
                binding.tvRedirectWarning.setVisibility(View.GONE);
                binding.ivExternalIcon.setVisibility(View.GONE);
                binding.tvPayButton.setText(R.string.continue_button);
            }
        }

        return binding.getRoot();
    }


    /**
     * Fills the item-mode header. Any exception, including an unknown package, shows
     * component_error and ends the activity with RESPONSE_CODE set to BillingService.ERROR.
     */
    private void getAndSetGameInfo() {

        try {
            if (getActivity() == null) {
                return;
            }

            PackageManager packageManager = getActivity().getPackageManager();
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which lands in the catch below.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

            SkuItemDetails skuItemDetails = ((PurchaseActivity) getActivity()).getSkuItemDetail();

            String icon = skuItemDetails.getIcon();
            // A non-empty remote icon URL is loaded with Picasso, with the app's own icon as
            // placeholder; otherwise the app icon is shown directly.
            if (icon != null && !icon.isEmpty()) {
                Picasso.get()
                        .load(icon)
                        .placeholder(applicationInfo.loadIcon(packageManager))
                        .into(binding.ivNowbuxCoin);
            } else {
                binding.ivNowbuxCoin.setImageDrawable(applicationInfo.loadIcon(packageManager));
            }
            CharSequence gameName = applicationInfo.loadLabel(packageManager);
            binding.tvNowGg.setText(gameName);
            binding.tvNowGg.setSelected(true);
            binding.tvSkuName.setText(activity.skuName);
            // For a subscription, the period label is appended right after marketingPrice with no
            // separator. If fromString does not recognise the period string, the price is shown
            // alone, as for one-time items.
            if (skuItemDetails.getSubscriptionPeriod() != null) {
                Log.i(TAG, "getAndSetGameInfo: subsPeriod" + skuItemDetails.getSubscriptionPeriod());
                SubscriptionPeriod subscriptionPeriod = SubscriptionPeriod.fromString(skuItemDetails.getSubscriptionPeriod());
                if (subscriptionPeriod != null) {
                    binding.tvTotalPrice.setText(activity.marketingPrice + subscriptionPeriod.getLabel(getContext()));
                } else {
                    binding.tvTotalPrice.setText(activity.marketingPrice);
                }
            } else {
                binding.tvTotalPrice.setText(activity.marketingPrice);
            }

            binding.tvSymbolSku.setText(activity.symbolSku);
            binding.tvNowGg.setSelected(true);
            binding.ivExternalIcon.setVisibility(View.VISIBLE);
            // Item mode labels the button Purchase; onCreateView may then change it to
            // continue_button when nowBux is the selected method.
            binding.tvPayButton.setText(getString(R.string.Purchase));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.toastToMain(getActivity(), getActivity().getString(R.string.component_error));
            Intent intent = new Intent();
            intent.putExtra("RESPONSE_CODE", BillingService.ERROR);
            // -1 is the value of Activity.RESULT_OK, so the caller gets an OK result code and has
            // to read RESPONSE_CODE in the extras to see the error.
            getActivity().setResult(-1, intent);
            getActivity().finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
    }

    /**
     * Builds the web checkout URL for methods not paid inside the client and hands it to the
     * frontend. It then opens the next screen based on the method's waitType.
     */
    void createHostOrderUrl() {
        Log.d(TAG, "createHostOrderUrl() called");
        String paymentUrl = "https://billing.example/user/payment/iappay.html#";
        // URL precedence: the hard-coded default, replaced by the debug system property when that
        // is non-empty. When ApplicationSDK.environment is set, its checkout URL replaces the
        // property value, and if that URL is empty the default is used.
        String systemPropertyUrl = SystemPropertiesProxy.get(getContext(), "bst.debug.payments.checkouturl", "");

        if (ApplicationSDK.environment != null) {
            systemPropertyUrl = ApplicationSDK.environment.getPaymentsCheckoutUrl();
        }
        if (!systemPropertyUrl.equals("")) {
            paymentUrl = systemPropertyUrl;
        }

        // Values are concatenated without encoding each one; the whole string is encoded in one
        // pass below and placed after the "#" of the checkout URL.
        String finalPaymentParams = "&payType=" + activity.checkedPayMethod.getId() + "&payName=" + activity.checkedPayMethod.getPayType() + "&productId=" + activity.buySku + "&orderNo=" + activity.orderNo + "&countryCode=" + BillingService.countryCode + "&countryRegionCode=" + BillingService.countryRegionCode + "&postalCode=" + BillingService.postalCode + "&developerPayload=" + activity.developerPayload + "&guid=" + game.guid + "&appid=" + game.appId + "&inGameId=" + game.inGameId + "&deviceType=" + ApplicationSDK.mDeviceType + "&platform=" + ApplicationSDK.getPlatformJava();
        String encodedPaymentParams = "";
        try {
            // URLEncoder turns the separators into escapes as well, so "&payType=x" becomes
            // "%26payType%3Dx"; the checkout page must decode the fragment before splitting it
            // into parameters.
            encodedPaymentParams = URLEncoder.encode(finalPaymentParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset in Java, so this catch does not fire in practice; if it
            // did, the URL would be sent without parameters.
            e.printStackTrace();
        }
        // BS5 players get the URL through sendInfoToBSFrontend, other player types through a
        // ContentValues message named "paymentSDKURL".
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            if (getActivity() != null) {
                Util.sendInfoToBSFrontend(getActivity(), paymentUrl + encodedPaymentParams);

            }
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("paymentUrl", paymentUrl + encodedPaymentParams);
            contentValues.put("anyOtherINFO", "anyOtherINFO");
            if (getActivity() != null) {
                Util.sendInfoToFrontend(contentValues, "paymentSDKURL", getActivity().getApplicationContext(), false);
            }
        }

        if (getActivity() != null) {
            // waitType "0" or "1" leads to PurchaseResultFragment in "HostPurchase" mode, and "2"
            // leads to PurchaseStateFragment. Any other value leaves this fragment on screen.
            if (activity.checkedPayMethod.getWaitType().equals("0") || activity.checkedPayMethod.getWaitType().equals("1")) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseResultFragment.newInstance("HostPurchase", packageName)).addToBackStack("").commit();
            } else if (activity.checkedPayMethod.getWaitType().equals("2")) {
                if (activity.checkedPayMethod.getId().equals("nowBux")) {
                    // The nowBux method and nowBux mode both pass the nowBux difference and true.
                    // An item purchase passes realAmount from the order reply and false.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseStateFragment.newInstance(packageName, mPaymentDetails.getData().getNowbuxDiff(), true)).addToBackStack("").commit();
                } else if (mIsFromIapItemDetailFragment) {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseStateFragment.newInstance(packageName, mPaymentDetails.getData().getNowbuxDiff(), true)).addToBackStack("").commit();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, PurchaseStateFragment.newInstance(packageName, realAmount, false)).addToBackStack("").commit();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back logs an event. The nowBux screen then pops back to the screen that opened it, while
        // the item screen opens CancelFragment on the "Purchase" back-stack entry.
        if (view.getId() == R.id.ivBackIcon) {
            try {
                new Statistics().recordEvent("BackBtnClick" + TAG, game.currentOrderState.toJson(), "PurchaseScreen");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (getActivity() != null) {
                if (mIsFromIapItemDetailFragment) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.mainLayout, CancelFragment.newInstance(game.packageName, "PurchaseScreen"))
                            .addToBackStack("Purchase").commit();
                }
                return;
            }
        } else if (view.getId() == R.id.item_purchase_method) {
            // The row's tag is the PayMethod set in onBindViewHolder.
            PayMethod clickedMethod = (PayMethod) view.getTag();
            Log.d(TAG, "clickedMethod :" + clickedMethod.getId());
            // The selection is stored before the loops, so it is updated even when the early
            // return below fires.
            activity.checkedPayMethod = clickedMethod;

            for (PayMethod payMethod : activity.payMethods) {
                if (payMethod.getId().equals(clickedMethod.getId())) {
                    // A tap on a row that is already checked returns here, skipping the uncheck
                    // loop and the list refresh.
                    if (payMethod.isChecked()) {
                        return;
                    }
                    payMethod.setChecked(true);
                    // Choosing nowBux hides the redirect warning and external icon and switches
                    // the button to continue_button.
                    if (payMethod.getId().equals("nowBux")) {
                        binding.tvRedirectWarning.setVisibility(View.GONE);
                        binding.ivExternalIcon.setVisibility(View.GONE);
                        binding.tvPayButton.setText(R.string.continue_button);
                    }
                }
            }
            // Unchecks every other method; if nowBux is among them, the warning, icon and Purchase
            // label come back. With methods [nowBux, card]: tapping card checks card, then
            // unchecks nowBux and restores the warning; tapping nowBux hides the warning, and the
            // second loop only unchecks card, so it stays hidden.
            for (PayMethod payMethod : activity.payMethods) {
                if (!payMethod.getId().equals(clickedMethod.getId())) {
                    payMethod.setChecked(false);
                    if (payMethod.getId().equals("nowBux")) {
                        binding.tvRedirectWarning.setVisibility(View.VISIBLE);
                        binding.ivExternalIcon.setVisibility(View.VISIBLE);
                        binding.tvPayButton.setText(R.string.Purchase);
                    }
                }
            }
            // A full rebind refreshes the activated state of each row after the checked flags
            // changed.
            payMethodsListRecyclerViewAdapter.notifyDataSetChanged();
            // Re-sync the Purchase button with the agreement checkbox after a method is selected
            if (!mIsFromIapItemDetailFragment) {
                // Item mode only: after 100 ms, on the Looper of the calling UI thread, the
                // purchase button is set to match the agreement checkbox again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        binding.btnPurchase.setEnabled(termsBinding.checkboxAgreement.isChecked());
                    }
                }, 100);
            }
        } else if (view.getId() == R.id.tv_agreement) {
            // Opens the terms page in an external viewer; FLAG_ACTIVITY_NEW_TASK lets the view
            // start as a separate task.
            Uri uri = Uri.parse("https://billing.example/terms-and-privacy.html#terms");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            try {
                new Statistics().recordEvent("TermOfUseClick", game.currentOrderState.toJson(), "PurchaseScreen");
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.btn_purchase) {
            Log.d(TAG, "clickedBtnPurchase : " + activity.checkedPayMethod);
            // When DoubleClickUtil.check reports a repeat click for this view id, the tap is
            // dropped, so a quick second tap does not create a second order.
            if (DoubleClickUtil.check(view.getId())) {
                return;
            }

            //when click the bitpay, should check whether the prompt dialog should pop up.
            if (activity.checkedPayMethod.getPayType().equals("bitpay")) {
                // With the prompt still allowed, a bitpay purchase stops here and shows the
                // overlay; its confirm button takes up the routing below.
                if (allowPromptBitypayDialog) {
                    //allowPromptBitypayDialog is not selected , so dialog pops up when btn is clicked
                    binding.bitpayPromptDialog.setVisibility(View.VISIBLE);
                    return;
                }
            }

            Log.d(TAG, "activity.checkedPayMethod : " + activity.checkedPayMethod);

            // nowBux mode always goes through createNowbuxOrder, whatever method is selected.
            if (mIsFromIapItemDetailFragment) { // nowbux_not_enough
                createNowbuxOrder();

            } else {
                if (activity.checkedPayMethod != null) {
                    if (activity.checkedPayMethod.getId().equals("nowBux") && game.loginType == Constants.LOGINTYPE.NOWGG) {
                        activity.showProgressBar();
                        activity.paymentDetailsAPI();
                    } else if (activity.checkedPayMethod.getId().equals("nowBux")
                            && (game.loginType == Constants.LOGINTYPE.NONE || game.loginType == Constants.LOGINTYPE.GUEST)) {
                        Util.triggerNowggLogin(getActivity(), packageName, "PurchaseScreen");
                    }
                }

                if (!activity.checkedPayMethod.getId().equals("nowBux")) {
                    createOrder();
                }
            }
        }
    }

    /**
     * Creates an order for the selected method and shows progress until the reply arrives. The
     * OkHttp callbacks run on a worker thread, which is why toasts go through
     * ToastUtil.toastToMain and the delayed finish uses the main Looper.
     */
    private void createOrder() {
        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).showProgressBar();
        }
        try {
            NGGRequest nggRequest = new NGGRequest(game, getActivity().getApplicationContext());
            // Query carries the location from BillingService, the SKU as productId, the method id
            // as payType and the developer payload; no value is URL-encoded before concatenation.
            Request request = nggRequest.getRequest(ApplicationSDK.baseUrl + "/v2/order/create", "channelName=bscn&countryCode=" + BillingService.countryCode + "&countryRegionCode=" + BillingService.countryRegionCode + "&postalCode=" + BillingService.postalCode + "&productId=" + activity.buySku + "&payType=" + activity.checkedPayMethod.getId() + "&developerPayload=" + activity.developerPayload);
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A network failure only hides the progress bar; the user stays on this screen
                    // and can try again.
                    Log.i(TAG, "/v2/order/create onFailure: " + e.getMessage());
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() consumes the body, so it is read once into this local and
                        // reused for logging and parsing.
                        String responseBodyString = responseBody.string();
                        Log.i(TAG, "/v2/order/create onResponse:\n" + responseBodyString);
                        JsonObject createOrderResponse = JsonParser.parseString(responseBodyString).getAsJsonObject();
                        // The reply must contain a boolean "success"; getAsJsonPrimitive on a
                        // missing key returns null and would throw here.
                        boolean success = createOrderResponse.getAsJsonPrimitive("success").getAsBoolean();
                        if (success) {
                            JsonObject dataResponse = createOrderResponse.getAsJsonObject("data");
                            // The raw orderData object is kept next to the Gson bean so the INAPP
                            // fields can be forwarded as JSON text.
                            JsonObject orderDataJson = dataResponse.getAsJsonObject("orderData");

                            Gson gson = new Gson();
                            OrderDataOuter orderDataOuter = gson.fromJson(dataResponse, OrderDataOuter.class);
                            OrderData orderData = orderDataOuter.getOrderData();

                            // The order number is stored in both BillingService and the activity;
                            // the Braintree callbacks read activity.orderNo later.
                            BillingService.currentOrderNo = orderDataOuter.getOrderNo();
                            activity.orderNo = orderDataOuter.getOrderNo();
                            // These three fields feed the WebView guards, launchSinglePayment and
                            // startDropIn.
                            currency = orderDataOuter.getCurrency();
                            realAmount = orderDataOuter.getRealAmount();
                            realAmountMicros = orderDataOuter.getRealAmountMicros();

                            try {
                                new Statistics().recordEvent("CheckoutVisitors", game.currentOrderState.toJson(), "PurchaseScreen");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Methods not paid in the client go to the web checkout through
                            // createHostOrderUrl; the rest are handled here according to payData.
                            if (!activity.checkedPayMethod.isPayClient()) {
                                createHostOrderUrl();
                            } else {
                                PayData payData = orderDataOuter.getPayData();

                                // isPullPay 0 means the order is settled already: the purchase
                                // data and signature go back to the caller as RESULT_OK, and the
                                // "Balance" result screen is shown without a back-stack entry.
                                if (payData.getIsPullPay() == 0) {
                                    JsonObject inappPurchaseDataJson = orderDataJson.getAsJsonObject("INAPP_PURCHASE_DATA");
                                    String inappDataSignature = orderDataJson.get("INAPP_DATA_SIGNATURE").getAsString();
                                    Intent intent = new Intent();
                                    intent.putExtra("RESPONSE_CODE", orderData.getRESPONSE_CODE());
                                    intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseDataJson.toString());
                                    intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);

                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                    }
                                    if (getActivity() != null) {
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Balance", packageName)).commit();
                                    }

                                } else if (payData.getIsPullPay() == 1) {
                                    // isPullPay 1 means a payment step is still needed, chosen by
                                    // the method's payType; other isPullPay values do nothing.
                                    Result result = payData.getResult();
                                    if (result != null) {
                                        String payType = activity.checkedPayMethod.getPayType();
                                        if (payType.equals("bitpay")) {
                                            String url = result.getRedirectUrl();
                                            // All four values must be non-empty; otherwise no page
                                            // opens, and since progress is already hidden the user
                                            // stays on this screen.
                                            if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo) &&
                                                    !TextUtils.isEmpty(realAmount) && !TextUtils.isEmpty(url)) {
                                                // The server sends the redirect URL percent-encoded,
                                                // so it is decoded once before the WebView loads it.
                                                String webViewUrl = URLDecoder.decode(url, "UTF-8");
                                                if (getActivity() != null) {
                                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("url", webViewUrl);
                                                    // The result of the WebView comes back to the
                                                    // activity's onActivityResult under
                                                    // BITPAY_PURCHASE_REQUEST_CODE.
                                                    getActivity().startActivityForResult(intent, PurchaseActivity.BITPAY_PURCHASE_REQUEST_CODE); //request code 100 to indicate it has back from bitpay web
                                                }
                                            }

                                        } else if (payType.equals("rapyd")) {
                                            String url = result.getRedirectUrl();
                                            if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo) &&
                                                    !TextUtils.isEmpty(realAmount) && !TextUtils.isEmpty(url)) {
                                                String webViewUrl = URLDecoder.decode(url, "UTF-8");
                                                if (getActivity() != null) {
                                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("url", webViewUrl);
                                                    intent.putExtra("title", "Rapyd");
                                                    // Same as bitpay, with a "Rapyd" title and
                                                    // RAPYD_PURCHASE_REQUEST_CODE, so the activity can
                                                    // tell the two returns apart.
                                                    getActivity().startActivityForResult(intent, PurchaseActivity.RAPYD_PURCHASE_REQUEST_CODE); //request code 110 to indicate it has back from rapyd web
                                                }
                                            }
                                        } else if (!TextUtils.isEmpty(result.getToken())) {
                                            String token = result.getToken();
                                            if (payType.equals("braintreeCreditCard")) {
                                                // Card payment continues in CreditCardFragment,
                                                // which takes over the Braintree callbacks for this
                                                // token.
                                                CreditCardFragment creditCardFragment = CreditCardFragment.newInstance("Purchase", activity.orderNo, packageName);
                                                if (getActivity() != null) {
                                                    getActivity().getSupportFragmentManager().beginTransaction()
                                                            .replace(R.id.mainLayout, creditCardFragment)
                                                            .addToBackStack("Purchase").commit();
                                                    ((PurchaseActivity) getActivity()).initBraintreeListener(creditCardFragment, token);
                                                }
                                            } else if (payType.equals("braintreePayPal")) {
                                                if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo)
                                                        && !TextUtils.isEmpty(realAmount) && getActivity() != null) {
                                                    ((PurchaseActivity) getActivity()).initBraintreeListener(PurchaseNowbuxFragment.this, token);
                                                }
                                            }

                                        } else if (result.getPaymentMethods() != null) {
                                            // The Result bean is serialized back to JSON with Gson
                                            // and parsed with org.json, because the drop-in
                                            // serializer takes a JSONObject.
                                            String resultStr = new Gson().toJson(payData.getResult());
                                            PaymentMethodsApiResponse paymentMethodsApiResponse = null;
                                            try {
                                                JSONObject jsonObject = new JSONObject(resultStr);
                                                paymentMethodsApiResponse =
                                                        PaymentMethodsApiResponse.SERIALIZER.deserialize(jsonObject);

                                            } catch (JSONException e) {
                                                // On a parse error, startDropIn still runs with a
                                                // null response.
                                                e.printStackTrace();
                                            }
                                            if (getActivity() != null) {
                                                ((PurchaseActivity) getActivity()).startDropIn(paymentMethodsApiResponse,
                                                        currency, realAmountMicros);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                // A failed order shows the server's codeMsg, then closes the
                                // activity after 1000 ms so the toast is on screen before it goes.
                                ToastUtil.toastToMain(getActivity(), createOrderResponse
                                        .getAsJsonPrimitive("codeMsg").getAsString());
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built or enqueued; those inside the
            // callbacks are not caught here.
            e.printStackTrace();
            Log.i(TAG, "createOrder: Exception " + e.getMessage());
        }
    }

    /**
     * Runs when Braintree has loaded its configuration. The activity's initPaypal flag lets this
     * start PayPal at most once per activity, and only for braintreePayPal with a non-empty order
     * number.
     */
    @Override
    public void onConfigurationFetched(Configuration configuration) {
        Log.i(TAG, "onConfigurationFetched => " + configuration.toJson());
        if (getActivity() != null) {
            if (!((PurchaseActivity) getActivity()).initPaypal) {
                ((PurchaseActivity) getActivity()).initPaypal = true;
                if (!activity.orderNo.isEmpty()) {
                    if (activity.checkedPayMethod.getPayType().equals("braintreePayPal")) {
                        // Posted to the main Looper, so the PayPal request is made on the UI
                        // thread.
                        new Handler(Looper.getMainLooper()).post(this::launchSinglePayment);
                    }
                }
            }
        }
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // The nonce is what execPay sends to the server to charge the order.
        Log.i(TAG, "onPaymentMethodNonceCreated => " + paymentMethodNonce.getNonce());
        String nonce = paymentMethodNonce.getNonce();
        // Without an order number there is nothing to pay, and the nonce is dropped.
        if (!activity.orderNo.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> execPay(nonce, activity.orderNo));
        }
    }

    @Override
    public void onError(Exception error) {
        // ErrorWithResponse carries the server's error text, which is shown as is; other errors
        // show their message. Both paths hide the progress bar.
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            Log.i(TAG, "braintree onError: " + errorWithResponse.getErrorResponse());
            if (getActivity() != null) {
                ToastUtil.toastToMain(getActivity(), errorWithResponse.getErrorResponse());
            }
        } else {
            Log.i(TAG, "Error received (" + error.getClass() + ") : " + error.getMessage() + " | " + error);
            if (getActivity() != null) {
                ToastUtil.toastToMain(getActivity(), error.getMessage());
            }
        }
        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).hideProgressBar();
        }
    }

    @Override
    public void onBraintreePaymentResult(BraintreePaymentResult paymentResult) {
        // Only logs; payment completion goes through onPaymentMethodNonceCreated.
        Log.i(TAG, "Braintree Payment Result received: " + paymentResult.getClass().getSimpleName());
    }

    @Override
    public void onCancel(int requestCode) {
        // Only shows a toast; the progress bar is not touched here.
        Log.i(TAG, "onCancel => " + requestCode);
        if (getActivity() != null) {
            ToastUtil.toastToMain(getActivity(), getString(R.string.Payment_cancelled));
        }
    }

    public void launchSinglePayment() {
        // Uses realAmount as the amount string and currency as the code, both set by the last
        // order reply; calling this before an order exists would send null values. INTENT_SALE
        // asks for an immediate capture.
        PayPalRequest request = new PayPalRequest(realAmount)
                .currencyCode(currency)
                .intent(PayPalRequest.INTENT_SALE);
        if (getActivity() != null) {
            // The request goes through the activity's BraintreeFragment, whose listener was set by
            // initBraintreeListener.
            PayPal.requestOneTimePayment(((PurchaseActivity) getActivity()).mBraintreeFragment, request);
        }
    }

    /**
     * Sends the Braintree nonce to the server to execute payment for the order.
     */
    private void execPay(String nonce, String orderNo) {
        // Progress stays visible until the callback hides it.
        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).showProgressBar();
        }
        try {
            NGGRequest nggRequest = new NGGRequest(game, getActivity().getApplicationContext());
            // extraData is a JSON object built by concatenation: nonce "abc" gives
            // extraData={"nonce":"abc"}.
            Request request = nggRequest.getRequest(ApplicationSDK.baseUrl + "/v1/pay/execPay", "orderNo=" + orderNo + "&extraData={\"nonce\":\"" + nonce + "\"}");
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.i(TAG, "/v1/pay/execPay onFailure: " + e.getMessage());
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                        // A network failure is reported as a payment timeout.
                        ToastUtil.toastToMain(getActivity(), getString(R.string.Payment_time_out));
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                    ResponseBody responseBody = response.body();

                    if (responseBody != null) {
                        String responseBodyString = responseBody.string();
                        Log.i(TAG, "/v1/pay/execPay onResponse:\n" + responseBodyString);
                        JsonObject execPayResponse = JsonParser.parseString(responseBodyString).getAsJsonObject();
                        boolean success = execPayResponse.getAsJsonPrimitive("success").getAsBoolean();
                        // On success the result screen opens in "Purchase" mode, and the return
                        // skips the common progress hide below, since this branch hid it already.
                        if (success) {
                            if (getActivity() != null) {
                                ((PurchaseActivity) getActivity()).hideProgressBar();
                                ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Purchase", packageName)).addToBackStack("").commit();
                            }
                            return;
                        } else {
                            // A server refusal shows its codeMsg and keeps this screen open,
                            // unlike a failed order creation.
                            if (getActivity() != null) {
                                ToastUtil.toastToMain(getActivity(), execPayResponse
                                        .getAsJsonPrimitive("codeMsg").getAsString());
                            }
                        }
                    }

                    // Reached on refusal or an empty body; hides progress so the user can retry.
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "execPay: Exception " + e.getMessage());
        }
    }

    /**
     * Order creation for the nowBux screen. With nowBux enabled for the game, it calls the nowBux
     * endpoint with amountToBuy set to the nowBux difference; otherwise it calls the same order
     * endpoint as createOrder. The reply is handled as in createOrder, plus a shortcut for test
     * orders.
     */
    private void createNowbuxOrder() {

        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).showProgressBar();
        }
        try {
            Request request;
            if (game.isNowbuxEnabled) {
                NGGRequest nggRequest = new NGGRequest(game, getActivity().getApplicationContext());
                // amountToBuy comes from mPaymentDetails, so this branch needs payment details to
                // be present.
                request = nggRequest.getRequest(ApplicationSDK.baseUrl + "/v2/nowbux/createNowbuxOrder", "channelName=bscn&countryCode=" + BillingService.countryCode + "&countryRegionCode=" + BillingService.countryRegionCode + "&postalCode=" + BillingService.postalCode + "&productId=" + activity.buySku + "&payType=" + activity.checkedPayMethod.getId() + "&developerPayload=" + activity.developerPayload + "&amountToBuy=" + mPaymentDetails.getData().getNowbuxDiff());
            } else {
                NGGRequest nggRequest = new NGGRequest(game, getActivity().getApplicationContext());
                request = nggRequest.getRequest(ApplicationSDK.baseUrl + "/v2/order/create", "channelName=bscn&countryCode=" + BillingService.countryCode + "&countryRegionCode=" + BillingService.countryRegionCode + "&postalCode=" + BillingService.postalCode + "&productId=" + activity.buySku + "&payType=" + activity.checkedPayMethod.getId() + "&developerPayload=" + activity.developerPayload);
            }
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.i(TAG, "/v2/nowbux/createNowbuxOrder onFailure: " + e.getMessage());
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Progress is hidden as soon as any reply arrives, before it is parsed.
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String responseBodyString = responseBody.string();
                        Log.i(TAG, "/v2/nowbux/createNowbuxOrder onResponse:\n" + responseBodyString);
                        JsonObject nowbuxOrderResponse = JsonParser.parseString(responseBodyString).getAsJsonObject();
                        boolean success = nowbuxOrderResponse.getAsJsonPrimitive("success").getAsBoolean();
                        if (success) {
                            JsonObject dataResponse = nowbuxOrderResponse.getAsJsonObject("data");
                            JsonObject orderDataJson = dataResponse.getAsJsonObject("orderData");

                            Gson gson = new Gson();
                            OrderDataOuter orderDataOuter = gson.fromJson(dataResponse, OrderDataOuter.class);
                            OrderData orderData = orderDataOuter.getOrderData();

                            // Same shared state as in createOrder: the order number in
                            // BillingService and the activity, the amounts in this fragment.
                            BillingService.currentOrderNo = orderDataOuter.getOrderNo();
                            activity.orderNo = orderDataOuter.getOrderNo();
                            currency = orderDataOuter.getCurrency();
                            realAmount = orderDataOuter.getRealAmount();
                            realAmountMicros = orderDataOuter.getRealAmountMicros();

                            try {
                                new Statistics().recordEvent("CheckoutVisitors", game.currentOrderState.toJson(), "PurchaseScreen");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A test order completes at once: the purchase data goes back as
                            // RESULT_OK, and ConfirmedFragment shows the nowBux difference with
                            // the test flag and an empty JSON object. The return skips the payment
                            // branches.
                            if (mPaymentDetails.getData().isTestOrder()) {
                                JsonObject inappPurchaseDataJson = orderDataJson.getAsJsonObject("INAPP_PURCHASE_DATA");
                                String inappDataSignature = orderDataJson.get("INAPP_DATA_SIGNATURE").getAsString();
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", orderData.getRESPONSE_CODE());
                                intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseDataJson.toString());
                                intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);

                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }

                                Log.i(TAG, "onResponse: toComplete()");
                                if (getActivity() != null) {
                                    getActivity().getSupportFragmentManager().beginTransaction()
                                            .replace(R.id.mainLayout, ConfirmedFragment.newInstance(packageName, mPaymentDetails.getData().getNowbuxDiff(), mPaymentDetails.getData().isTestOrder(), true, "{}"))
                                            .addToBackStack("Purchase").commit();
                                }
                                return;

                            } else if (!activity.checkedPayMethod.isPayClient()) {
                                // From here on the branches match createOrder: web checkout,
                                // settled order, WebView, Braintree or drop-in.
                                createHostOrderUrl();
                            } else {
                                PayData payData = orderDataOuter.getPayData();

                                if (payData.getIsPullPay() == 0) {
                                    JsonObject inappPurchaseDataJson = orderDataJson.getAsJsonObject("INAPP_PURCHASE_DATA");
                                    String inappDataSignature = orderDataJson.get("INAPP_DATA_SIGNATURE").getAsString();
                                    Intent intent = new Intent();
                                    intent.putExtra("RESPONSE_CODE", orderData.getRESPONSE_CODE());
                                    intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseDataJson.toString());
                                    intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);

                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                    }
                                    if (getActivity() != null) {
                                        // No back-stack entry, so back does not return to this
                                        // checkout.
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Balance", packageName)).commit();
                                    }

                                } else if (payData.getIsPullPay() == 1) {
                                    Result result = payData.getResult();
                                    if (result != null) {
                                        String payType = activity.checkedPayMethod.getPayType();
                                        if (payType.equals("bitpay")) {
                                            String url = result.getRedirectUrl();
                                            // All four values must be non-empty before the bitpay
                                            // page opens.
                                            if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo) && !TextUtils.isEmpty(realAmount) && !TextUtils.isEmpty(url)) {
                                                String webViewUrl = URLDecoder.decode(url, "UTF-8");
                                                if (getActivity() != null) {
                                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("url", webViewUrl);
                                                    getActivity().startActivityForResult(intent, PurchaseActivity.BITPAY_PURCHASE_REQUEST_CODE); //request code 100 to indicate it has back from bitpay web
                                                }
                                            }
                                        } else if (payType.equals("rapyd")) {
                                            String url = result.getRedirectUrl();
                                            if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo) && !TextUtils.isEmpty(realAmount) && !TextUtils.isEmpty(url)) {
                                                // Decoded once, as in the bitpay branch.
                                                String webViewUrl = URLDecoder.decode(url, "UTF-8");
                                                if (getActivity() != null) {
                                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    intent.putExtra("url", webViewUrl);
                                                    intent.putExtra("title", "Rapyd");
                                                    getActivity().startActivityForResult(intent, PurchaseActivity.RAPYD_PURCHASE_REQUEST_CODE); //request code 110 to indicate it has back from rapyd web
                                                }
                                            }
                                        } else if (!TextUtils.isEmpty(result.getToken())) {
                                            String token = result.getToken();
                                            if (payType.equals("braintreeCreditCard")) {
                                                // Card payment continues in CreditCardFragment with
                                                // the server's token.
                                                CreditCardFragment creditCardFragment = CreditCardFragment.newInstance("Purchase", activity.orderNo, packageName);
                                                if (getActivity() != null) {
                                                    getActivity().getSupportFragmentManager().beginTransaction()
                                                            .replace(R.id.mainLayout, creditCardFragment)
                                                            .addToBackStack("Purchase").commit();
                                                    ((PurchaseActivity) getActivity()).initBraintreeListener(creditCardFragment, token);
                                                }
                                            } else if (payType.equals("braintreePayPal")) {
                                                // PayPal waits for onConfigurationFetched once this
                                                // fragment is registered.
                                                if (!TextUtils.isEmpty(currency) && !TextUtils.isEmpty(activity.orderNo)
                                                        && !TextUtils.isEmpty(realAmount) && getActivity() != null) {
                                                    ((PurchaseActivity) getActivity()).initBraintreeListener(PurchaseNowbuxFragment.this, token);
                                                }
                                            }

                                        } else if (result.getPaymentMethods() != null) {
                                            // Re-serialized so the drop-in serializer can parse it
                                            // as a JSONObject.
                                            String resultStr = new Gson().toJson(payData.getResult());
                                            PaymentMethodsApiResponse paymentMethodsApiResponse = null;
                                            try {
                                                JSONObject jsonObject = new JSONObject(resultStr);
                                                paymentMethodsApiResponse =
                                                        PaymentMethodsApiResponse.SERIALIZER.deserialize(jsonObject);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (getActivity() != null) {
                                                ((PurchaseActivity) getActivity()).startDropIn(paymentMethodsApiResponse,
                                                        currency, realAmountMicros);
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            if (getActivity() != null) {
                                // Shows the server's message and closes the activity after one
                                // second.
                                ToastUtil.toastToMain(getActivity(), nowbuxOrderResponse
                                        .getAsJsonPrimitive("codeMsg").getAsString());
                                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }, 1000);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "createOrder: Exception " + e.getMessage());
        }
    }

    /**
     * pay method recyclerView adapter
     */
    private class PayMethodsListRecyclerViewAdapter extends RecyclerView.Adapter<PayMethodsListRecyclerViewAdapter.ViewHolder> {

        /**
         * No state of its own; the adapter reads activity.payMethods through the outer fragment.
         */
        public PayMethodsListRecyclerViewAdapter() {
        }

        @NonNull
        @Override
        public PayMethodsListRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Inflates with the fragment's context and does not attach to the parent; the
            // RecyclerView adds the row itself.
            ItemPurchaseMethodNewBinding itemPurchaseMethodNewBinding = ItemPurchaseMethodNewBinding.inflate(LayoutInflater.from(PurchaseNowbuxFragment.this.getContext()), viewGroup, false);
            return new ViewHolder(itemPurchaseMethodNewBinding);
        }

        @Override
        public void onBindViewHolder(@NonNull PayMethodsListRecyclerViewAdapter.ViewHolder viewHolder, int position) {
            // Position indexes straight into the activity's list, which getItemCount also uses, so
            // both stay in step.
            PayMethod payMethod = PurchaseNowbuxFragment.this.activity.payMethods.get(position);

            // The tag lets onClick recover the PayMethod from the tapped view.
            viewHolder.itemView.setTag(payMethod);
            viewHolder.updateView(payMethod);
        }

        @Override
        public int getItemCount() {
            return PurchaseNowbuxFragment.this.activity.payMethods.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private ItemPurchaseMethodNewBinding binding;

            public ViewHolder(ItemPurchaseMethodNewBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // Each row's root sends clicks to the fragment's onClick, which matches
                // R.id.item_purchase_method, so the item layout's root must carry that id.
                binding.getRoot().setOnClickListener(PurchaseNowbuxFragment.this);
            }

            public void updateView(PayMethod payMethod) {
                try {
                    // The nowBux row shows its details panel and the bundled nowBux drawable;
                    // other rows load the method's remote logo with a placeholder.
                    if (payMethod.getId().equals("nowBux")) {
                        binding.purchaseMethodDetails.setVisibility(View.VISIBLE);
                        binding.purchaseMethodIcon.setAdjustViewBounds(true);
                        Picasso.get().load(R.drawable.nowbux).into(binding.purchaseMethodIcon);
                    } else {
                        binding.purchaseMethodDetails.setVisibility(View.GONE);
                        Picasso.get().load(payMethod.getLogo()).placeholder(R.drawable.place_hoder_pay_type).into(binding.purchaseMethodIcon);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                binding.purchaseMethodName.setText(payMethod.getName());
                // The activated state draws the selection from the method's checked flag, which
                // onClick updates before calling notifyDataSetChanged.
                binding.itemInnerLayout.setActivated(payMethod.isChecked());
            }

        }
    }
}
