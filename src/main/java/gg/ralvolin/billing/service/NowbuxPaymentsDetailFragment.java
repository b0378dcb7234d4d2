/*
 * Shows a detail screen for paying for a game item with the Nowbux balance, and runs the network
 * calls that follow from it. newInstance packs the arguments and onCreate parses them.
 * onViewCreated then fills the item header and shows one of three panels: not logged in,
 * insufficient balance or sufficient balance. The sufficient panel sends a purchaseWithNowbux
 * request, then either opens the success fragment or finishes the host with a RESPONSE_CODE extra.
 * The insufficient panel loads pay methods for a top-up and opens PurchaseFragment. State is
 * shared with the host PurchaseActivity through its selectedOffer, checkedPayMethod, payMethods
 * and orderNo fields, so the host must be a PurchaseActivity with its offers list set before the
 * view is created.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.LoginReason;
import gg.ralvolin.billing.service.bean.OfferDetails;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PayMethodOuter;
import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;
import gg.ralvolin.billing.service.bean.PurchaseWithNowbuxResponse;
import gg.ralvolin.billing.service.constants.Constants.LOGINTYPE;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.databinding.FragmentNowbuxPaymentDetailBinding;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.OfferUtils;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NowbuxPaymentsDetailFragment extends Fragment {
    private final String TAG = NowbuxPaymentsDetailFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read back by onCreate; both sides must use the same
     * constants or the values arrive as null.
     */
    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_IS_LOGGED = "isLogged";
    private static final String ARG_PAYMENT_DETAILS = "paymentDetails";
    private static final String ARG_SKU = "sku";
    private static final String ARG_DEVELOPER_PAYLOAD = "developerPayload";

    private static final String ARG_IS_TEST_ORDER = "isTestOrder";

    private String currency;
    private String realAmount;
    private int realAmountMicros;

    private String mPackageName;
    private LOGINTYPE mLoggedIn;
    /**
     * Looked up from the game by mSku in onCreate; it stays null when either the game or the SKU
     * is missing, and most UI methods dereference it without checking.
     */
    private SkuItemDetails mSkuItemDetails;
    private Game mGame;
    private PaymentDetailsResponse mPaymentDetailsResponse;
    String mSku;

    /**
     * Taken from the game, so analytics fields set here (login reason, item to purchase,
     * sufficient balance) are seen by every other screen that reads the same game's order state.
     */
    private CurrentOrderState currentOrderState;
    List<PayMethod> payMethods;
    private boolean purchasePayTypeListOK;
    /**
     * Mirrored into activity.checkedPayMethod each time it changes, so the host and the fragment
     * agree on the selected method.
     */
    PayMethod checkedPayMethod = null;

    String mDeveloperPayload;
    /**
     * Set in onAttach only when the context is a PurchaseActivity; the offer and pay-method fields
     * are read through it, while other code casts getActivity() to the same host.
     */
    private PurchaseActivity activity;
    private boolean isTestOrder = false;
    /**
     * Never reassigned in this class, so PurchaseFragment is always told it was opened from an
     * item detail screen.
     */
    boolean isFromIapItemDetailFragment = true;

    private FragmentNowbuxPaymentDetailBinding binding;

    /**
     * isLogged must be the exact name of a LOGINTYPE constant, because onCreate parses it with
     * valueOf. paymentDetails must be JSON for PaymentDetailsResponse, because onCreate parses it
     * with Gson.
     */
    public static NowbuxPaymentsDetailFragment newInstance(String packageName, String isLogged, String paymentDetails, String sku, String developerPayload, boolean isTestOrder) {
        NowbuxPaymentsDetailFragment fragment = new NowbuxPaymentsDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_IS_LOGGED, isLogged);
        args.putString(ARG_PAYMENT_DETAILS, paymentDetails);
        args.putString(ARG_SKU, sku);
        args.putString(ARG_DEVELOPER_PAYLOAD, developerPayload);
        args.putBoolean(ARG_IS_TEST_ORDER, isTestOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The reference is only captured for a PurchaseActivity host; any other host leaves
        // activity null, and the later offer logic would then fail.
        if (context instanceof PurchaseActivity) {
            activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPackageName = getArguments().getString(ARG_PACKAGE_NAME);
            // Enum.valueOf throws for a null or unknown name, so a bad isLogged argument stops the
            // fragment here, not later.
            mLoggedIn = LOGINTYPE.valueOf(getArguments().getString(ARG_IS_LOGGED));
            // Gson returns null for a null or empty JSON string, which is why later code checks
            // mPaymentDetailsResponse before most uses.
            mPaymentDetailsResponse = new Gson().fromJson(getArguments().getString(ARG_PAYMENT_DETAILS), PaymentDetailsResponse.class);
            mSku = getArguments().getString(ARG_SKU);
            BillingLogger.d(TAG, "mSku " + mSku);
            mDeveloperPayload = getArguments().getString(ARG_DEVELOPER_PAYLOAD);
            isTestOrder = getArguments().getBoolean(ARG_IS_TEST_ORDER);
        }

        // Resolves the game registered under this package; when none exists, currentOrderState and
        // mSkuItemDetails are left null.
        mGame = BillingService.games.get(mPackageName);
        if (mGame != null) {
            currentOrderState = mGame.currentOrderState;
            mSkuItemDetails = mGame.skuItems.get(mSku);
        }

        if (mSkuItemDetails != null) {
            BillingLogger.d(TAG, "mGame.skuItems.get(mSku) : " + mSkuItemDetails);
        } else {
            BillingLogger.d(TAG, "mSkuItemDetails is null");
        }

        ((PurchaseActivity) getActivity()).hideProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is kept until onDestroyView clears it, so UI code must only run while the
        // view exists.
        binding = FragmentNowbuxPaymentDetailBinding.inflate(inflater, container, false);
        BillingLogger.d(TAG, "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");
        return binding.getRoot();
    }

    private void updateIAPItemDetails() {
        // The header fields pushed into the host and the icon loading only happen when the payment
        // details were parsed; without them, only the title, price and game name below are filled.
        if (getActivity() != null && mPaymentDetailsResponse != null) {
            ((PurchaseActivity) getActivity()).skuName = mSkuItemDetails.getTitle();
            ((PurchaseActivity) getActivity()).mCurrencyCode = mSkuItemDetails.getPriceCurrencyCode();

            // The test-order label follows the server's response data, not the isTestOrder
            // argument, so the two can disagree.
            if (mPaymentDetailsResponse.getData().isTestOrder()) {
                binding.textViewTestOrder.setVisibility(View.VISIBLE);
            } else {
                binding.textViewTestOrder.setVisibility(View.GONE);
            }

            try {
                PackageManager packageManager = getActivity().getPackageManager();
                // The installed app's info supplies the launcher icon, used as the placeholder or
                // fallback image in loadItemAndGameIcon.
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mGame.packageName, 0);

                loadItemAndGameIcon(packageManager, applicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                Picasso.get().load(mSkuItemDetails.getIcon()).placeholder(R.drawable.ic_placeholder).into(binding.imageViewItemIcon);
                throw new RuntimeException(e);
            }
        }

        // The server's title wins over the SKU title whenever payment details exist.
        if (mPaymentDetailsResponse != null) {
            binding.textViewProductName.setText(mPaymentDetailsResponse.getData().getTitle());
        } else {
            binding.textViewProductName.setText(mSkuItemDetails.getTitle());
        }
        // Offer selection logic
        if (isGlobalOfferAvailable()) {
            if (isNowBuxExcludedFromGlobalOffer()) {
                if (!isNowbuxOfferAvailable())
                    activity.selectedOffer = null;
            } else {
                if (!isNowbuxOfferAvailable())
                    activity.selectedOffer = activity.globalOffer;
            }
        } else {
            if (!isNowbuxOfferAvailable())
                activity.selectedOffer = null;
        }
        boolean isDiscountOffer = OfferUtils.isDiscountOffer(activity.selectedOffer);
        boolean isCashbackOffer = OfferUtils.isCashbackOffer(activity.selectedOffer);

        // Example: symbol "$", discounted price 4.49, price 4.99 and 10 percent give an effective
        // price "$4.49" and a struck-through "$4.99", and "10%" is passed to the percent_off
        // string. A cashback offer that is also a discount keeps the discounted price but hides
        // the strike-through and the pill.
        if (isDiscountOffer && activity.selectedOffer != null && activity.selectedOffer.getDiscountedPrice() != null) {
            binding.tvOriginalPriceNowbux.setVisibility(isCashbackOffer ? View.GONE : View.VISIBLE);
            binding.llDiscountPill.setVisibility(isCashbackOffer ? View.GONE : View.VISIBLE);
            binding.tvEffectivePriceNowbux.setText(String.format("%s%s",
                    mPaymentDetailsResponse != null ? mPaymentDetailsResponse.getData().getSymbol() : activity.symbolSku,
                    activity.selectedOffer.getDiscountedPrice()));
            if (!isCashbackOffer) {
                binding.tvDiscount.setText(getString(R.string.percent_off, activity.selectedOffer.getDiscountPercentage() + "%"));
                binding.tvOriginalPriceNowbux.setText(String.format("%s%s",
                        mPaymentDetailsResponse != null ? mPaymentDetailsResponse.getData().getSymbol() : activity.symbolSku,
                        mPaymentDetailsResponse != null ? mPaymentDetailsResponse.getData().getPrice() : activity.totalPrice));
                // The strike-through is ORed into the existing paint flags so other flags on the
                // view are kept.
                binding.tvOriginalPriceNowbux.setPaintFlags(binding.tvOriginalPriceNowbux.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            binding.tvOriginalPriceNowbux.setVisibility(View.GONE);
            binding.llDiscountPill.setVisibility(View.GONE);
            // With no discount offer, the full price is shown and falls back to the SKU price when
            // there are no payment details.
            binding.tvEffectivePriceNowbux.setText(String.format("%s%s",
                    mPaymentDetailsResponse != null ? mPaymentDetailsResponse.getData().getSymbol() : activity.symbolSku,
                    mPaymentDetailsResponse != null ? mPaymentDetailsResponse.getData().getPrice() : mSkuItemDetails.getPrice()));
        }

        binding.textViewGameName.setText(mGame.appName);
    }

    /**
     * The item image uses the first of the SKU icon URL, the game icon URL or the installed app
     * icon. The game image uses the game icon URL or the installed icon. While a URL loads, the
     * installed icon is shown as a placeholder.
     */
    private void loadItemAndGameIcon(PackageManager packageManager, ApplicationInfo applicationInfo) {
        if (mSkuItemDetails.getIcon() != null && !TextUtils.isEmpty(mSkuItemDetails.getIcon())) {
            Picasso.get().load(mSkuItemDetails.getIcon()).placeholder(applicationInfo.loadIcon(packageManager)).into(binding.imageViewItemIcon);
        } else {
            if (mGame.appIcon != null && !TextUtils.isEmpty(mGame.appIcon)) {
                Picasso.get().load(mGame.appIcon).placeholder(applicationInfo.loadIcon(packageManager)).into(binding.imageViewItemIcon);
            } else {
                binding.imageViewItemIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
            }
        }

        if (mGame.appIcon != null && !TextUtils.isEmpty(mGame.appIcon)) {
            BillingLogger.d(TAG, "mGame.appIcon: " + mGame.appIcon);
            Picasso.get().load(mGame.appIcon).placeholder(applicationInfo.loadIcon(packageManager)).into(binding.imageViewGameIcon);
        } else {
            binding.imageViewGameIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
            BillingLogger.d(TAG, "mGame.appIcon is null or empty, using default icon");
        }
    }

    /**
     * Only the login panel is shown; prices come from the SKU details because no balance data is
     * needed before login.
     */
    private void updateNonLoggedInUi() {
        binding.llInsufficientBalance.setVisibility(View.GONE);
        binding.llSufficientBalance.setVisibility(View.GONE);
        binding.llNotLoggedIn.setVisibility(View.VISIBLE);

        binding.tvItemPriceNowbuxNotLoggedIn.setText(mSkuItemDetails.getNowbuxPrice());
        binding.tvItemPriceNativeCurrencyNotLoggedIn.setText(String.format("%s%s", mSkuItemDetails.getPriceCurrencyCode(), mSkuItemDetails.getPrice()));

        // A failure while recording analytics is logged and recorded, but does not stop the login
        // flow from starting.
        binding.buttonBuyNotLoggedIn.setOnClickListener(v -> {
            try {
                currentOrderState.setLoginReason(LoginReason.NOWBUX.name());
                new Statistics().recordEvent("NowggLoginInitiated", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Trigger the login flow from here
            Util.triggerNowggLogin(getActivity(), mPackageName, "NowbuxPaymentDetailsScreen");
        });
    }

    /**
     * Shown when the balance is below the item price; the totals show how much Nowbux is missing,
     * using the offer's discounted figures when an offer is selected.
     */
    private void updateInsufficientBalanceUi() {
        BillingLogger.d(TAG, "updateInsufficientBalanceUi() called");
        binding.llInsufficientBalance.setVisibility(View.VISIBLE);
        binding.llSufficientBalance.setVisibility(View.GONE);
        binding.llNotLoggedIn.setVisibility(View.GONE);
        if (activity.selectedOffer != null) {
            binding.textViewItemPriceNowbux.setText(String.valueOf(activity.selectedOffer.getDiscountedNowbuxPrice()));
            binding.textViewTotalNowbux.setText(String.valueOf(activity.selectedOffer.getDiscountedNowbuxDiff()));
        } else {
            binding.textViewItemPriceNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
            binding.textViewTotalNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxDiff());
        }
        binding.textViewNowbuxBalance.setText(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
        binding.textViewItemPriceNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getPrice()));
        binding.textViewNowbuxBalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getCurrentNowbuxBalanceLocalCurrency()));
        binding.textViewTotalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getNowbuxDiffLocalPrice()));
        // The gradient width is measured from the current text, so these calls must come after the
        // setText calls above or the gradient would span stale text.
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalanceLabel);
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalance);
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalNativeCurrency);
        if (activity.selectedOffer != null) {
            binding.textView6.setText(String.format("Buy %s", activity.selectedOffer.getDiscountedNowbuxDiff()));
        } else {
            binding.textView6.setText(String.format("Buy %s", mPaymentDetailsResponse.getData().getNowbuxDiff()));
        }
        // Marks the order state as short of balance so later analytics events carry that flag.
        currentOrderState.setSufficientNowbuxBalance(false);
        binding.buttonBuyInsufficient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillingLogger.d(TAG, "onClick() called with: v = [" + v + "]");
                currentOrderState.setItemToPurchase("nowbux");
                new Statistics().recordEvent("InsufficientNowbuxPurchaseInitiated", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
                // Use type "2" is the only value whose success response is acted on in
                // getPayTypeList, which leads to the top-up payment screen.
                getPayTypeList("2");
            }
        });
    }

    /**
     * Shows progress, sends the pay-type request and handles the reply on OkHttp's callback
     * thread. Each completed response hides the progress bar, while a network failure hides it
     * only when the fragment is still attached. A failed server result shows the server message as
     * a toast.
     */
    public void getPayTypeList(String useType) {

        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).showProgressBar();
        }

        try {

            // The query string fixes channel, flag and client type and adds the device's country
            // codes and the caller's use type.
            Request purchaseRequest = new NGGRequest(this.mGame, getContext()).getRequest(
                    ApplicationSDK.baseUrl + "/v2/payment/payTypeList",
                    "channelName=bscn"
                            + "&countryCode=" + BillingService.countryCode
                            + "&countryRegionCode=" + BillingService.countryRegionCode
                            + "&flag=2"
                            + "&useType=" + useType
                            + "&clientType=5"
            );

            ApplicationSDK.client.newCall(purchaseRequest).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/payment/payTypeList onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();

                    if (responseBody != null) {
                        String responseString = responseBody.string();
                        BillingLogger.d(TAG, "/v2/payment/payTypeList onResponse:\n" + responseString);

                        // A TypeToken is needed because Gson cannot recover the generic parameter
                        // of JsonRootBean from a plain class literal.
                        JsonRootBean<PayMethodOuter> rootBean = new Gson().fromJson(responseString, new TypeToken<JsonRootBean<PayMethodOuter>>() {
                        }.getType());
                        if (rootBean.getSuccess()) {
                            // Responses for any use type other than "2" are ignored apart from
                            // hiding the progress bar.
                            if (useType.equals("2")) {
                                purchasePayTypeListOK = true;
                                payMethods = rootBean.getData().getData();
                                if (!payMethods.isEmpty())
                                    payMethods.get(0).getState();
                                boolean balanceFound = false;
                                // The first method whose pay type is exactly "balance" is
                                // preselected; the loop stops at it, so later duplicates stay
                                // unchecked.
                                for (int i = 0; i < payMethods.size(); i++) {
                                    PayMethod payMethod = payMethods.get(i);
                                    String payType = payMethod.getPayType();
                                    if ("balance".equals(payType)) {
                                        payMethod.setChecked(true);
                                        checkedPayMethod = payMethod;
                                        activity.checkedPayMethod = checkedPayMethod;
                                        balanceFound = true;
                                        break;
                                    }
                                }

                                // Fall back to the first method when no balance method exists
                                if (!balanceFound && !payMethods.isEmpty()) {
                                    payMethods.get(0).setChecked(true);
                                    checkedPayMethod = payMethods.get(0);
                                    activity.checkedPayMethod = checkedPayMethod;
                                }

                                ((PurchaseActivity) requireActivity()).payMethods = payMethods;
                                showPurchasePopup();
                            }
                        } else {
                            ToastUtil.toastToMain(getActivity(), rootBean.getCodeMsg());
                        }
                    }

                    ((PurchaseActivity) getActivity()).hideProgressBar();
                }
            });

        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getPayTypeList: Exception" + e.getMessage());
        }
    }

    /**
     * Shown when the balance covers the price, or for any test order; it tags the order state as
     * an in-game item purchase paid with enough balance.
     */
    private void updateSufficientBalanceUi() {
        binding.llInsufficientBalance.setVisibility(View.GONE);
        binding.llSufficientBalance.setVisibility(View.VISIBLE);
        binding.llNotLoggedIn.setVisibility(View.GONE);

        binding.tvSufficientNowbuxBalanceLabel.setText(R.string.nowbux_balance);
        currentOrderState.setSufficientNowbuxBalance(true);
        currentOrderState.setItemToPurchase("InGameItem");
        // For a test order the balance line shows the item's Nowbux price instead of the real
        // balance, so the display covers the price even when the balance does not.
        if (isTestOrder) {
            binding.tvSufficientNowbuxBalance.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
        } else {
            binding.tvSufficientNowbuxBalance.setText(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
        }

        if (activity.selectedOffer != null) {
            binding.tvSufficientItemPriceNowbux.setText(String.valueOf(activity.selectedOffer.getDiscountedNowbuxPrice()));
        } else {
            binding.tvSufficientItemPriceNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
        }
        binding.tvSufficientNowbuxBalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getCurrentNowbuxBalanceLocalCurrency()));
        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalanceLabel);
        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalance);
        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalNativeCurrency);
        // Tapping buy records the analytics event first and then starts the purchase request.
        binding.buttonBuySufficient.setOnClickListener(v -> {
            BillingLogger.d(TAG, "buttonBuySufficient setOnClickListener() called");
            new Statistics().recordEvent("PurchaseViaNowbuxInitiated", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
            payWithNowBux();
        });
    }

    /**
     * Example: text 60 px wide at a 40 px text size gives a gradient from (0,0) to (60,40). CLAMP
     * keeps the end colour beyond that point, so longer text ends in solid end colour.
     */
    private void setGradientTextColorForNowbuxBalance(TextView textView) {
        float textWidth = textView.getPaint().measureText(textView.getText().toString());
        int startColor = Color.parseColor("#FFDF5B");
        int endColor = Color.parseColor("#E3AA0E");

        Shader shader = new LinearGradient(
                0, 0,
                textWidth, textView.getTextSize(),
                new int[]{startColor, endColor},
                new float[]{0, 1},
                Shader.TileMode.CLAMP
        );

        textView.getPaint().setShader(shader);
    }

    /**
     * Sends the Nowbux purchase for this SKU with the Base64 developer payload, the selected offer
     * id if any, and the host's current order number. Any exception while building the request,
     * such as a null payload, is caught below and the request is not sent.
     */
    private void payWithNowBux() {
        PurchaseActivity activity = (PurchaseActivity) getActivity();
        if (getActivity() == null) return;

        activity.showProgressBar();

        String offerParam = "";
        // The offer id is only added when an offer is selected, so the server prices the item
        // without an offer otherwise.
        if (activity.selectedOffer != null) {
            offerParam = "&offerId=" + activity.selectedOffer.getOfferId();
        }

        try {

            Request purchaseRequest = new NGGRequest(this.mGame, getActivity().getApplicationContext()).
                    getRequest(
                            ApplicationSDK.baseUrl + "/v2/order/purchaseWithNowbux",
                            "channelName=bscn"
                                    + "&countryCode=" + BillingService.countryCode
                                    + "&countryRegionCode=" + BillingService.countryRegionCode
                                    + "&postalCode=" + BillingService.postalCode
                                    + "&productId=" + mSkuItemDetails.getProductId()
                                    + "&isDevPayloadBase64Encoded=true"
                                    + "&developerPayload=" + Base64.encodeToString(mDeveloperPayload.getBytes("UTF-8"), Base64.URL_SAFE)
                                    + offerParam
                                    + "&nowbuxOrderId=" + activity.orderNo
                    );

            ApplicationSDK.client.newCall(purchaseRequest).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i(TAG, "/v2/order/purchaseWithNowbux onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A network failure ends the purchase activity with INTERNAL_ERROR; the
                    // Activity result is still RESULT_OK, so callers must read RESPONSE_CODE for
                    // the outcome.
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                        new Statistics().recordEvent("PurchaseViaNowbuxFailed", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
                        Intent intent = new Intent();
                        intent.putExtra("RESPONSE_CODE", ErrorCode.INTERNAL_ERROR.getErrorCode());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        BillingLogger.i(TAG, "finish: PURCHASE_VIA_NOWBUX_FAILED");
                        getActivity().finish();
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                    ResponseBody responseBody = response.body();

                    if (responseBody != null) {
                        String responseString = responseBody.string();
                        BillingLogger.i(TAG, "/v2/order/purchaseWithNowbux onResponse:\n" + responseString);
                        PurchaseWithNowbuxResponse purchase = new Gson().fromJson(responseString, PurchaseWithNowbuxResponse.class);
                        // A nowbux pay method is built and stored on the host for every parsed
                        // response, so later screens see nowbux as the method used whether or not
                        // the purchase succeeded.
                        PayMethod payMethod = new PayMethod();
                        payMethod.setId("1111");
                        payMethod.setName("nowbux");
                        payMethod.setPayType("nowbux");
                        ((PurchaseActivity) getActivity()).checkedPayMethod = payMethod;
                        checkedPayMethod = payMethod;

                        ((PurchaseActivity) getActivity()).orderNo = purchase.getData().getOrderNo();
                        if (purchase.isSuccess()) {
                            if (getActivity() != null) {
                                // On success the success fragment receives the raw response and
                                // the re-serialised payment details, and is pushed under the
                                // back-stack name "Purchase".
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.mainLayout, PurchaseSuccessfulFragment.newInstance(mPackageName, responseString, isTestOrder, new Gson().toJson(mPaymentDetailsResponse), null)).addToBackStack("Purchase").commit();
                            }
                        } else {
                            // Only three backend errors are passed through as their own codes;
                            // every other code, including unknown ones, is reported as
                            // INTERNAL_ERROR, and the server code and message are logged.
                            ErrorCode errorCode = ErrorCode.Companion.fromBackendErrorCode(purchase.getCode());

                            new Statistics().recordEvent("PurchaseViaNowbuxFailed", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
                            Intent intent = new Intent();
                            switch (errorCode) {
                                case INVALID_PAYMENT_ID: {
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                                    BillingLogger.i(TAG, "finish: INVALID_PAYMENT_ID");
                                    break;
                                }
                                case PRODUCT_NOT_CONSUMED: {
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.PRODUCT_NOT_CONSUMED.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_NOT_CONSUMED");
                                    break;
                                }
                                case PRODUCT_NOT_FOUND_ON_STUDIO: {
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.PRODUCT_NOT_FOUND_ON_STUDIO.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_NOT_FOUND_ON_STUDIO");
                                    break;
                                }
                                default: {
                                    intent.putExtra("RESPONSE_CODE", ErrorCode.INTERNAL_ERROR.getErrorCode());
                                    BillingLogger.i(TAG, "finish: purchaseWithNowbux failed with code:" + purchase.getCode() + " message: " + purchase.getCodeMsg());
                                    break;
                                }
                            }
                            // Like the network-failure path, failures return RESULT_OK with the
                            // real outcome in RESPONSE_CODE, then close the purchase activity.
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "createOrder: Exception " + e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back restores nowbux as the checked method in the host's list before returning to the
        // initial screen, so that screen reopens with nowbux selected.
        binding.ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    boolean check = false;
                    // Reset all payMethods to unchecked
                    if (activity.payMethods != null) {
                        for (PayMethod payMethod : activity.payMethods) {
                            payMethod.setChecked(false);

                            // The comparison is case-sensitive against "nowBux", unlike the
                            // case-insensitive "nowbux" checks in the offer helpers.
                            if (payMethod.getPayType().equals("nowBux")) {
                                payMethod.setChecked(true);
                                activity.checkedPayMethod = payMethod; // Assign checked payment method
                                check = true;
                            }
                        }
                    }
                    // When no matching method exists, a synthetic one is made and put first in the
                    // host list when a list exists; otherwise it is only set as the checked
                    // method.
                    if (!check) {
                        PayMethod payMethod = new PayMethod();
                        payMethod.setId("nowBux");
                        payMethod.setPayType("nowBux");
                        payMethod.setName("nowBux");
                        payMethod.setChecked(true);
                        activity.checkedPayMethod = payMethod;
                        if (activity.payMethods != null) {
                            activity.payMethods.add(0, payMethod);
                        }
                    }
                    // Popping by name with flags 0 removes every entry above
                    // "InitialPurchaseNowbuxFragment" and leaves that entry in place.
                    getActivity().getSupportFragmentManager().popBackStack("InitialPurchaseNowbuxFragment", 0);
                }
            }
        });
        // Offer selection happens inside updateIAPItemDetails, so it must run before the balance
        // check below reads activity.selectedOffer.
        updateIAPItemDetails();

        // Any login type other than NONE and GUEST counts as logged in and gets balance-based
        // panels.
        if (mLoggedIn != LOGINTYPE.NONE && mLoggedIn != LOGINTYPE.GUEST) {
            boolean hasSufficientBalance;
            if (activity.selectedOffer != null) {
                BillingLogger.d(TAG, "XXX activity.selectedOffer: " + activity.selectedOffer.toString());
                // Example: a balance of "120.5" against a discounted price of 80 is sufficient.
                // Without an offer, a balance of "50" against a price of "100" is not. parseDouble
                // throws if the server sends a non-numeric balance.
                double nowbuxBal = Double.parseDouble(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
                hasSufficientBalance = nowbuxBal >= activity.selectedOffer.getDiscountedNowbuxPrice();
            } else {
                double nowbuxBal = Double.parseDouble(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
                double priceNowbux = Double.parseDouble(mPaymentDetailsResponse.getData().getNowbuxPrice());
                hasSufficientBalance = nowbuxBal >= priceNowbux;

            }
            // A test order always gets the sufficient panel, whatever its balance.
            if (!isTestOrder && !hasSufficientBalance) {
                updateInsufficientBalanceUi();
            } else {
                updateSufficientBalanceUi();
            }
            new Statistics().recordEvent("NowbuxPaymentDetailsShown", currentOrderState.toJson(), "NowbuxPaymentDetailsScreen");
        } else {
            updateNonLoggedInUi();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is released with the view; the fragment instance can outlive it on the back
        // stack.
        binding = null; // Avoid memory leaks
    }

    /**
     * With no pay methods, a toast is shown and the activity finishes with
     * PAYMENT_METHOD_UNAVAILABLE. Otherwise PurchaseFragment replaces this screen under the
     * back-stack name "PurchaseFragment".
     */
    private void showPurchasePopup() {
        BillingLogger.d(TAG, "showPurchasePopup() called");
        if (!getActivity().isFinishing() || getActivity().isDestroyed()) {
            if (payMethods.isEmpty()) {
                // Show Toast Message
                ToastUtil.toastToMain(getActivity(), getString(R.string.no_payment_method_available));

                Intent intent = new Intent();
                intent.putExtra("RESPONSE_CODE", BillingService.PAYMENT_METHOD_UNAVAILABLE);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                BillingLogger.d(TAG, "getActivity().getClass().getName() : " + getActivity().getClass().getName());
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainLayout, PurchaseFragment.newInstance(mPackageName, new Gson().toJson(mPaymentDetailsResponse), isFromIapItemDetailFragment)).addToBackStack("PurchaseFragment").commit();
            }
        }
    }

    /**
     * A global offer counts only when it exists and has a non-empty offer id.
     */
    private boolean isGlobalOfferAvailable() {
        return activity.globalOffer != null && activity.globalOffer.getOfferId() != null && !activity.globalOffer.getOfferId().isEmpty();
    }

    /**
     * The nowbux entry in the global offer's excluded pay types matches in any letter case; a
     * missing list means nothing is excluded.
     */
    private boolean isNowBuxExcludedFromGlobalOffer() {
        if (activity.globalOffer == null) return false;
        List<String> excludedPayTypes = activity.globalOffer.getExcludePayTypes();
        if (excludedPayTypes != null) {
            for (String payType : excludedPayTypes) {
                if (payType.equalsIgnoreCase("nowbux")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any offer in the host's list has the pay type name "nowbux" in any
     * case; an empty list yields false.
     */
    private boolean isNowbuxOfferAvailable() {
        for (OfferDetails offer : activity.offers) {
            if (offer.getPayTypeName().equalsIgnoreCase("nowbux")) {
                return true;
            }
        }
        return false;
    }
}
