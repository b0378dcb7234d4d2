/*
 * Runs the pay-method step of a purchase: it shows either a game item or a nowBux top-up with its
 * price and offers, lets the user pick a pay method, and places the order with the backend. Shared
 * state lives on the host PurchaseActivity (payMethods, checkedPayMethod, offers, globalOffer,
 * selectedOffer, prices, orderNo), and this fragment reads and rewrites it as the selection
 * changes. A confirmed purchase goes through createOrder or createNowbuxOrder, whose OkHttp
 * callbacks either open external checkout through createHostOrderUrl or return the signed purchase
 * data as the activity result. Backend errors become a RESPONSE_CODE extra and finish the
 * activity.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.LoginReason;
import gg.ralvolin.billing.service.bean.OfferDetails;
import gg.ralvolin.billing.service.bean.OrderData;
import gg.ralvolin.billing.service.bean.OrderDataOuter;
import gg.ralvolin.billing.service.bean.PayData;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.constants.SubscriptionPeriod;
import gg.ralvolin.billing.service.databinding.FragmentPurchaseNewBinding;
import gg.ralvolin.billing.service.databinding.ItemPurchaseMethodNewBinding;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.OfferUtils;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.SystemPropertiesProxy;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The fragment is its own click listener, so the header icons, the agreement link, the purchase
 * button and every pay-method row all go through the single onClick, which branches on the view
 * id.
 */
public class PurchaseFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "PurchaseFragment";
    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_PAYMENT_DETAILS = "paymentDetails";
    /**
     * Argument key for the flag that marks the nowBux payment-details flow; that flag changes the
     * title, swaps the close icon for a back icon, hides the agreement and sends purchases to
     * createNowbuxOrder.
     */
    private static final String ARG_IS_FROM_NOWBUX_DETAILS = "isFromNowBuxPaymentDetails";

    /**
     * Key in the "config" preferences file holding the id of the pay method last used for a
     * purchase; reorderPayMethod reads it to move that method to the top of the list.
     */
    private static final String PREF_LAST_SELECTED_PAYMETHOD = "last_selected_paymethod";

    /**
     * Created in onCreateView; onClick calls notifyDataSetChanged on it after the checked method
     * changes, so every row rebinds its activated state and badge.
     */
    public PayMethodsListRecyclerViewAdapter payMethodsListRecyclerViewAdapter;

    /**
     * Both amounts are filled from the order-create response; realAmount is the amount
     * PurchaseStateFragment receives when a non-nowBux method has wait type "2".
     */
    private String realAmount;
    private int realAmountMicros;
    private String packageName;
    /**
     * Looked up by package name from BillingService.games in onCreate; supplies the login type,
     * order state, identifiers and nowBux flag used by every request built here.
     */
    private Game game;
    private String currency;
    /**
     * Set only in onAttach, and only when the host is a PurchaseActivity; nearly every method
     * dereferences it, so the fragment depends on being hosted by that activity.
     */
    private PurchaseActivity activity;
    /**
     * Non-null only when a non-empty payment-details JSON was passed; its presence switches the
     * header to the nowBux top-up layout and supplies symbol, nowBux amount, local price and the
     * test-order flag.
     */
    private PaymentDetailsResponse mPaymentDetails;
    private boolean mIsFromNowbuxPaymentDetailFragment = false;

    private FragmentPurchaseNewBinding binding;
    /**
     * Mirrors the allowPromptBitypayDialog preference; while true, purchasing with the "bitpay"
     * pay type first shows the confirmation overlay. It turns false once the user ticks the
     * overlay checkbox.
     */
    private boolean allowPromptBitypayDialog = true;

    /**
     * Packs the three values into the argument Bundle so they survive re-creation of the fragment;
     * pass "" for paymentDetails when there are none, because onCreate calls equals on that
     * string.
     */
    public static PurchaseFragment newInstance(String packageName, String paymentDetails,
                                               boolean isFromNowbuxDetails) {
        BillingLogger.i(TAG, "newInstance: ");
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_PAYMENT_DETAILS, paymentDetails);
        args.putBoolean(ARG_IS_FROM_NOWBUX_DETAILS, isFromNowbuxDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of any other type leaves activity null, and onCreate dereferences it right away.
        if (context instanceof PurchaseActivity) {
            this.activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingLogger.d(TAG, "onCreate() called with: savedInstanceState = [" +
                savedInstanceState + "]");
        // Only logs which method the activity already has checked, if any; the actual default is
        // chosen later in onCreateView.
        if (this.activity.checkedPayMethod != null) {
            BillingLogger.d(TAG, String.format("activity.checkedPayMethod %s",
                    this.activity.checkedPayMethod.getId()));
        } else {
            BillingLogger.d(TAG, "activity.checkedPayMethod is null");
        }

        if (getArguments() != null) {
            this.packageName = getArguments().getString(ARG_PACKAGE_NAME);
            // A package missing from BillingService.games leaves game null; later code reads game
            // without checking.
            this.game = BillingService.games.get(packageName);
            // ARG_PAYMENT_DETAILS is compared with equals, so it has to be present and non-null when
            // arguments exist. "" means no payment details.
            if (!getArguments().getString(ARG_PAYMENT_DETAILS).equals("")) {
                // Gson fills PaymentDetailsResponse from the JSON text; its data block is read
                // later for the symbol, the nowBux difference, the local price and the test-order
                // flag.
                mPaymentDetails = new Gson().fromJson(getArguments().getString(ARG_PAYMENT_DETAILS),
                        PaymentDetailsResponse.class);
            }
            // The flag defaults to false when the key is absent, which selects the normal
            // item-purchase flow.
            mIsFromNowbuxPaymentDetailFragment = getArguments().getBoolean(ARG_IS_FROM_NOWBUX_DETAILS);
        }
    }

    /**
     * Builds the screen in a fixed order: header (nowBux or game item), offer banner, title and
     * icons, test-order strip, pay-method reordering, list and click handlers, the bitpay overlay,
     * the default method, and finally the offer pricing for the checked method. Later steps
     * overwrite text and visibility set by earlier ones, so moving a block changes what is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        BillingLogger.i(TAG, "onCreateView: ");
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentPurchaseNewBinding.inflate(inflater, container, false);
        // onClick has no branch for this id, so taps on the background land here and change
        // nothing.
        binding.purchaseFragmentParent.setOnClickListener(this);
        binding.ivBackIcon.setOnClickListener(this);
        binding.ivCloseIcon.setOnClickListener(this);

        /**
         * When the Nowbux payment detail object is not null then
         * the purchase screen is invoked from the "Buy nowbux" option.
         * Else it is from item purchase option.
         */
        if (null != mPaymentDetails) {
            binding.tvSkuName.setSelected(true);
            binding.ivNowbuxCoinIcon.setImageResource(R.drawable.nowbux);
            // Without a selected offer the shown price is the local price of the full nowBux
            // difference; with one, both the nowBux amount and the price come from the offer's
            // discounted values.
            String discountedPrice = String.valueOf(mPaymentDetails.getData()
                    .getNowbuxDiffLocalPrice());
            if (activity.selectedOffer != null) {
                binding.tvSkuName.setText(String.format("%s nowBux",
                        activity.selectedOffer.getDiscountedNowbuxDiff()));
                discountedPrice = String.valueOf(
                        activity.selectedOffer.getDiscountedNowbuxDiffLocalPrice());
                // A non-empty offer label is rendered as HTML and wins over the generated text;
                // otherwise the discount_desc string gets the percentage with "%" added, so 20
                // becomes "20%".
                if (null != activity.selectedOffer.getOfferLabel() &&
                        !activity.selectedOffer.getOfferLabel().isEmpty()) {
                    binding.tvDiscountDesc.setText(Html.fromHtml(activity.selectedOffer.getOfferLabel()));
                } else {
                    binding.tvDiscountDesc.setText(getString(R.string.discount_desc,
                            activity.selectedOffer.getDiscountPercentage() + "%"));
                }
            } else {
                binding.tvSkuName.setText(String.format("%s nowBux",
                        mPaymentDetails.getData().getNowbuxDiff()));
            }

            // The nowBux top-up header has no struck-through price, offer row or game pill; the
            // offer row may be turned back on by the global-offer block below.
            binding.tvOriginalPrice.setVisibility(View.GONE);
            binding.llOfferView.setVisibility(View.GONE);
            binding.gamePill.setVisibility(View.GONE);

            // Symbol and price are concatenated directly, so symbol "$" and price 4.99 show
            // "$4.99" and the button reads "Pay $4.99".
            binding.tvEffectivePrice.setText(String.format("%s%s",
                    mPaymentDetails.getData().getSymbol(), discountedPrice));

            binding.tvPayButton.setText(String.format("Pay %s%s",
                    mPaymentDetails.getData().getSymbol(), discountedPrice));
            binding.tvPayButton.setSelected(true);
        } else {
            // Item purchases take their icons, names and prices from the installed package and the
            // activity instead.
            getAndSetGameInfo();
        }

        // Offer Banner Config
        if (activity.globalOffer != null && !mIsFromNowbuxPaymentDetailFragment) {
            binding.llOfferView.setVisibility(View.VISIBLE);
            // A global_cashback offer shows the nowBux icon with its tint removed; any other type
            // keeps ic_offer. The type is null-checked first because it is compared with equals.
            if (activity.globalOffer.getOfferType() != null &&
                    activity.globalOffer.getOfferType().equals("global_cashback")) {
                binding.ivOfferLogo.setImageResource(R.drawable.nowbux);
                binding.ivOfferLogo.setImageTintList(null);
            } else {
                binding.ivOfferLogo.setImageResource(R.drawable.ic_offer);
            }

            // For screens not opened from nowBux details this text replaces any description set
            // above; applyOfferConfigurationForPayMethod at the end of this method may replace it
            // again.
            if (null != activity.globalOffer.getOfferLabel() &&
                    !activity.globalOffer.getOfferLabel().isEmpty()) {
                binding.tvDiscountDesc.setText(Html.fromHtml(activity.globalOffer.getOfferLabel()));
            } else {
                binding.tvDiscountDesc.setText(getString(R.string.discount_desc,
                        activity.globalOffer.getDiscountPercentage() + "%"));
            }
        } else {
            binding.llOfferView.setVisibility(View.GONE);
        }

        // The nowBux-details flow was reached from another screen, so it offers back (which pops
        // the back stack in onClick), while the item flow offers close (which opens
        // CancelFragment).
        if (mIsFromNowbuxPaymentDetailFragment) {
            binding.textViewTitle.setText(R.string.buy_nowbux);
            binding.ivBackIcon.setVisibility(View.VISIBLE);
            binding.ivCloseIcon.setVisibility(View.GONE);
        } else {
            binding.textViewTitle.setText(R.string.buy_item);
            binding.ivBackIcon.setVisibility(View.GONE);
            binding.ivCloseIcon.setVisibility(View.VISIBLE);
        }

        // The test-order strip appears only for nowBux top-ups whose payment details mark a test
        // order; item purchases never show it.
        if (mPaymentDetails != null && mPaymentDetails.getData().isTestOrder()) {
            binding.llTestOrder.setVisibility(View.VISIBLE);
        } else {
            binding.llTestOrder.setVisibility(View.GONE);
        }

        // Runs before the adapter is created so the first bind already sees the final order and
        // checked flags; it may also set activity.checkedPayMethod, which the code below reads.
        reorderPayMethod();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.purchaseMethodList.setLayoutManager(linearLayoutManager);
        payMethodsListRecyclerViewAdapter = new PayMethodsListRecyclerViewAdapter();
        // The adapter reads activity.payMethods directly, so reordering and checked flags written
        // elsewhere appear after the next notify.
        binding.purchaseMethodList.setAdapter(payMethodsListRecyclerViewAdapter);

        binding.btnPurchase.setOnClickListener(this);

        if (mIsFromNowbuxPaymentDetailFragment) {
            // The terms link is shown only for item purchases.
            binding.tvAgreement.setVisibility(View.GONE);
        } else {
            binding.tvAgreement.setVisibility(View.VISIBLE);
        }
        // nowBux is paid inside the app, so its warning and external-link icon are hidden; every
        // other method leaves the app for checkout and shows them.
        if (activity.checkedPayMethod != null) {
            // decide to show redirect warning
            if (activity.checkedPayMethod.getId().equals("nowBux")) {
                setRedirectWaringVisibility(View.GONE);
                binding.ivExternalIcon.setVisibility(View.GONE);
            } else {
                setRedirectWaringVisibility(View.VISIBLE);
                binding.ivExternalIcon.setVisibility(View.VISIBLE);
            }
        }

        binding.tvAgreement.setOnClickListener(this);

        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences("config", // NON-NLS
                    Context.MODE_PRIVATE);
            // The default of true keeps the bitpay overlay enabled until the user opts out with
            // the checkbox.
            allowPromptBitypayDialog = prefs.getBoolean("allowPromptBitypayDialog", true); // NON-NLS
        }

        // Cancel only hides the overlay; no order is created and the selection stays as it was.
        binding.btnCancel.setOnClickListener(v -> binding.bitpayPromptDialog.setVisibility(View.GONE));

        // Confirm continues the purchase that the bitpay overlay paused: it records
        // PaymentMethodConfirmed, then the nowBux-details flow creates a nowBux order, nowBux with
        // a NOWGG login fetches payment details, nowBux with a NONE or GUEST login starts login,
        // and any other method creates a normal order.
        binding.btnConfirm.setOnClickListener(v -> {
            binding.bitpayPromptDialog.setVisibility(View.GONE);
            CurrentOrderState currentOrderState = game.currentOrderState;
            if (currentOrderState != null){
                currentOrderState.setPaymentMethod(activity.checkedPayMethod.getName());
                new Statistics().recordEvent("PaymentMethodConfirmed", currentOrderState.toJson(), "PurchaseScreen");
            }

            if (mIsFromNowbuxPaymentDetailFragment) {
                createNowbuxOrder();
                return;
            }
            if (activity.checkedPayMethod != null) {
                if (activity.checkedPayMethod.getId().equals("nowBux") && game.loginType == Constants.LOGINTYPE.NOWGG) {
                    // calling Payment details API
                    activity.showProgressBar();
                    activity.paymentDetailsAPI();
                } else if (activity.checkedPayMethod.getId().equals("nowBux") &&
                        (game.loginType == Constants.LOGINTYPE.NONE ||
                                game.loginType == Constants.LOGINTYPE.GUEST)) {
                    // The analytics call is wrapped so that a failure while recording the login
                    // reason is logged and reported but never stops the login from starting.
                    if (currentOrderState != null){
                        try{
                            currentOrderState.setLoginReason(LoginReason.NOWBUX.name());
                            new Statistics().recordEvent("NowggLoginInitiated", currentOrderState.toJson(), "PurchaseScreen");
                        }catch (Exception e){
                            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    Util.triggerNowggLogin(getActivity(), packageName, "PurchaseScreen");
                }
            }
            // Only non-nowBux methods create an order here; the nowBux branches above start their
            // own flows.
            if (!activity.checkedPayMethod.getId().equals("nowBux")) {
                createOrder();
            }
        });

        // The checkbox reads as "don't ask again": ticking it sets the flag to false, and the
        // value is written with apply, which commits to disk asynchronously.
        binding.checkboxPrompt.setOnCheckedChangeListener((buttonView, isChecked) -> {
            allowPromptBitypayDialog = !isChecked;
            if (getActivity() != null) {
                SharedPreferences.Editor editor = getActivity()
                        .getSharedPreferences("config", Context.MODE_PRIVATE).edit(); // NON-NLS
                editor.putBoolean("allowPromptBitypayDialog", allowPromptBitypayDialog); // NON-NLS
                editor.apply();
            }
        });

        // setting default value to checkedPayMethod to call API
        if (activity.checkedPayMethod == null) {
            // Reached when neither the activity nor reorderPayMethod picked a method; the first
            // entry then drives the button label and the order parameters.
            activity.checkedPayMethod = activity.payMethods.get(0);
        }

        // setting checkedPayMethod UI for first play method nowbux
        if (activity.checkedPayMethod.getId().equals("nowBux")) {
            setRedirectWaringVisibility(View.GONE);
            binding.ivExternalIcon.setVisibility(View.GONE);
        }
        // The button names the chosen method through the continue_with_pay_method string.
        binding.tvPayButton.setText(getString(
                R.string.continue_with_pay_method, activity.checkedPayMethod.getName()));
        binding.tvPayButton.setSelected(true);

        // PaymentScreenShown is recorded only when an order state exists on the game.
        CurrentOrderState currentOrderState = game.currentOrderState;
        if (currentOrderState != null){
            new Statistics().recordEvent("PaymentScreenShown", currentOrderState.toJson(), "PurchaseScreen");
        }

        // Offer pricing per method applies only to item purchases; the nowBux top-up price was
        // already taken from the payment details or selected offer.
        if (!mIsFromNowbuxPaymentDetailFragment && activity.checkedPayMethod != null) {
            applyOfferConfigurationForPayMethod(activity.checkedPayMethod);
        }
        return binding.getRoot();
    }

    /**
     * Fills the item-purchase header from the installed package and the activity's SKU data. Item
     * icon priority is the SKU icon URL, then game.appIcon, then the launcher icon, which also
     * serves as the Picasso placeholder while a URL loads. Any exception here shows an error toast
     * and finishes the activity with BillingService.ERROR as RESPONSE_CODE.
     */
    private void getAndSetGameInfo() {
        try {
            if (getActivity() != null) {
                PackageManager packageManager = getActivity().getPackageManager();
                // getApplicationInfo throws PackageManager.NameNotFoundException when the package
                // is not installed, which lands in the catch below.
                ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
                SkuItemDetails skuItemDetail = ((PurchaseActivity) getActivity())
                        .getSkuItemDetail();

                String itemIcon = skuItemDetail.getIcon();
                if (null != itemIcon && !itemIcon.isEmpty()) {
                    BillingLogger.d(TAG, "getAndSetGameInfo (setting item icon): loading icon" +
                            " from url: " + itemIcon);
                    Picasso.get().load(itemIcon)
                            .placeholder(app.loadIcon(packageManager))
                            .into(binding.ivNowbuxCoinIcon);
                } else if (null != game.appIcon && !game.appIcon.isEmpty()) {
                    BillingLogger.d(TAG, "getAndSetGameInfo (setting item icon): loading game " +
                            "icon from url for Item Icon: " + game.appIcon);
                    Picasso.get()
                            .load(game.appIcon)
                            .placeholder(app.loadIcon(packageManager))
                            .into(binding.ivNowbuxCoinIcon);
                } else {
                    BillingLogger.d(TAG, "getAndSetGameInfo (setting item icon): loading " +
                            "default game icon");
                    binding.ivNowbuxCoinIcon.setImageDrawable(app.loadIcon(packageManager));
                }

                // A non-empty game name from the service wins; otherwise the installed app's label
                // is shown.
                if (null != game.appName && !game.appName.isEmpty()) {
                    binding.tvGameName.setText(game.appName);
                } else {
                    CharSequence name = app.loadLabel(packageManager);
                    binding.tvGameName.setText(name);
                }

                // The game icon uses the same URL-then-launcher-icon fallback as the item icon,
                // without the SKU icon step.
                if (null != game.appIcon && !game.appIcon.isEmpty()) {
                    BillingLogger.d(TAG, "getAndSetGameInfo (setting game icon): loading game " +
                            "icon from url: " + game.appIcon);
                    Picasso.get().load(game.appIcon).placeholder(app.loadIcon(packageManager))
                            .into(binding.ivGameIcon);
                } else {
                    binding.ivGameIcon.setImageDrawable(app.loadIcon(packageManager));
                }
                binding.tvSkuName.setText(activity.skuName);
                // Subscriptions append the period label to the price, for example symbol "$",
                // price "4.99" and a monthly label; an unrecognised period string makes fromString
                // return null, and the plain price is shown instead.
                if (skuItemDetail.getSubscriptionPeriod() != null) {
                    BillingLogger.i(TAG, String.format("getAndSetGameInfo: subsPeriod %s",
                            skuItemDetail.getSubscriptionPeriod()));
                    SubscriptionPeriod subscriptionPeriod
                            = SubscriptionPeriod.fromString(skuItemDetail.getSubscriptionPeriod());
                    if (subscriptionPeriod != null) {
                        binding.tvEffectivePrice.setText(String.format("%s%s%s",
                                activity.symbolSku,
                                activity.effectivePrice,
                                subscriptionPeriod.getLabel(getContext())));
                    } else {
                        binding.tvEffectivePrice.setText(String.format("%s%s",
                                activity.symbolSku, activity.effectivePrice));
                    }
                } else {
                    binding.tvEffectivePrice.setText(String.format("%s%s",
                            activity.symbolSku, activity.effectivePrice));
                }

                // Must run after the effective price is set, since it decides separately whether
                // the original total is shown struck through.
                setStrikeThroughOriginalPrice();
                binding.tvGameName.setSelected(true);
                // Always made visible here; onCreateView hides it again afterwards when the
                // checked method is nowBux.
                binding.ivExternalIcon.setVisibility(View.VISIBLE);
                binding.tvPayButton.setText(getString(R.string.continue_with_pay_method,
                        activity.checkedPayMethod.getName()));
                binding.tvPayButton.setSelected(true);

            }
        } catch (Exception ex) {
            BillingLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(ex);
            ToastUtil.toastToMain(getActivity(), getActivity().getString(R.string.show_error));
            Intent intent = new Intent();
            intent.putExtra("RESPONSE_CODE", BillingService.ERROR);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Shows the full totalPrice struck through only when OfferUtils reports a discount-type offer
     * among the global and selected offers; OR-ing the flag keeps the paint flags already on the
     * view.
     */
    private void setStrikeThroughOriginalPrice() {
        if (OfferUtils.isAnyOfferOfDiscountType(activity.globalOffer, activity.selectedOffer)) {
            binding.tvOriginalPrice.setVisibility(View.VISIBLE);
            binding.tvOriginalPrice.setText(String.format("%s%s", activity.symbolSku,
                    activity.totalPrice));
            binding.tvOriginalPrice
                    .setPaintFlags(binding.tvOriginalPrice.getPaintFlags()
                            | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            binding.tvOriginalPrice.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BillingLogger.i(TAG, "onResume: ");
    }

    /**
     * Builds the external checkout URL for the order just created, hands it to the front end that
     * matches the player type, then moves to the waiting screen chosen by the method's wait type.
     * It is called from the order-create callbacks, so it runs on an OkHttp thread and needs
     * activity.orderNo to be set from that response first.
     */
    void createHostOrderUrl() throws UnsupportedEncodingException {
        BillingLogger.d(TAG, "createHostOrderUrl() called");
        // Precedence is the environment's checkout URL, then the debug system property, then the
        // built-in default when both leave it empty.
        String paymentsCheckoutUrl = SystemPropertiesProxy.get(getContext(),
                "bst.debug.payments.checkouturl", "");
        if (ApplicationSDK.environment != null) {
            paymentsCheckoutUrl = ApplicationSDK.environment.getPaymentsCheckoutUrl();
        }
        CurrentOrderState currentOrderState = this.game.currentOrderState;
        // Left empty when no order state exists, so the parameter is still sent, with no value.
        String uniquePaymentIdentifier = "";
        if (currentOrderState != null){
            uniquePaymentIdentifier = currentOrderState.getUniquePaymentIdentifier();
        }
        if (paymentsCheckoutUrl.equals("")) {
            paymentsCheckoutUrl = "https://store.example/user/payment/iappay.html#";
        }
        StringBuilder params = new StringBuilder();
        // Every pair starts with '&', so the fragment after '#' reads "&payType=…&payName=…"
        // before encoding; payType carries the method id and payName its pay type.
        params.append("&payType=");
        params.append(activity.checkedPayMethod.getId());
        params.append("&payName=");
        params.append(activity.checkedPayMethod.getPayType());
        params.append("&productId=");
        params.append(activity.buySku);
        params.append("&orderNo=");
        params.append(activity.orderNo);
        params.append("&countryCode=");
        params.append(BillingService.countryCode);
        params.append("&countryRegionCode=");
        params.append(BillingService.countryRegionCode);
        params.append("&postalCode=");
        params.append(BillingService.postalCode);
        params.append("&isDevPayloadBase64Encoded=true");

        params.append("&developerPayload=");
        // URL_SAFE Base64 uses '-' and '_' in place of '+' and '/'; the preceding flag tells the
        // server the payload is encoded.
        params.append(Base64.encodeToString(activity.developerPayload.getBytes("UTF-8"),
                Base64.URL_SAFE));
        params.append("&guid=");
        params.append(game.guid);
        params.append("&appid=");
        params.append(game.appId);
        params.append("&inGameId=");
        params.append(game.inGameId);
        params.append("&deviceType=");
        params.append(ApplicationSDK.mDeviceType);
        params.append("&uniquePaymentIdentifier=");
        params.append(uniquePaymentIdentifier);
        // make sure to update this
        params.append("&clientVersion=");
        params.append("2.2.11");
        params.append("&bstVersion=");
        params.append(SystemPropertiesProxy.get(activity, "bst.version", ""));
        // Appending platform type
        params.append("&platform=");
        params.append(ApplicationSDK.getPlatformJava());

        // The whole parameter string is sent URL-encoded after the checkout URL's '#'
        String encodedParams = URLEncoder.encode(params.toString(), "UTF-8");

        // BS5 players get the URL through the BS front end, MOBILE players in a browser tab, and
        // every other player type through a content-values message named paymentSDKURL.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            if (getActivity() != null) {
                Util.sendInfoToBSFrontend(getActivity(), paymentsCheckoutUrl + encodedParams);
            }
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
            FragmentActivity host = getActivity();
            if (host != null) {
                // This runs on the order's network thread; starting the tab walks the activity's
                // views, so it is started on the main thread.
                String checkoutUrl = paymentsCheckoutUrl + encodedParams;
                host.runOnUiThread(() -> Util.sendInfoToChromeTabs(host, checkoutUrl));
            }
        } else {
            ContentValues contentValues = new ContentValues();
            // The URL goes under the key paymentUrl next to a second fixed entry.
            contentValues.put("paymentUrl", paymentsCheckoutUrl + encodedParams);
            contentValues.put("anyOtherINFO", "anyOtherINFO");
            if (getActivity() != null)
                Util.sendInfoToFrontend(contentValues, "paymentSDKURL",
                        getActivity().getApplicationContext(), false);
        }
        // CheckoutFlowInitiated is recorded after the URL has been dispatched, whichever route was
        // taken.
        if (currentOrderState != null){
            new Statistics().recordEvent("CheckoutFlowInitiated", currentOrderState.toJson(), "PurchaseScreen");
        }
        if (getActivity() != null) {
            // Wait types "0" and "1" show PurchaseResultFragment in HostPurchase mode; "2" shows
            // PurchaseStateFragment; any other value leaves the current screen in place.
            if (activity.checkedPayMethod.getWaitType().equals("0")
                    || activity.checkedPayMethod.getWaitType().equals("1")) {

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("HostPurchase", packageName))
                        .addToBackStack("")
                        .commit();

            } else if (activity.checkedPayMethod.getWaitType().equals("2")) {
                // nowBux payments and the nowBux-details flow pass the nowBux amount, using the
                // offer's discounted amount when one is selected, with the flag true; other
                // methods pass realAmount from the order with the flag false.
                if (activity.checkedPayMethod.getId().equals("nowBux")) {
                    String discountedAmount = "";
                    if (activity.selectedOffer != null) {
                        discountedAmount = String.valueOf(activity.selectedOffer.getDiscountedNowbuxDiff());
                    } else {
                        discountedAmount = mPaymentDetails.getData().getNowbuxDiff();
                    }
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainLayout, PurchaseStateFragment.newInstance(packageName,
                                    discountedAmount, true))
                            .addToBackStack("")
                            .commit();
                } else if (mIsFromNowbuxPaymentDetailFragment) {
                    String discountedAmount = "";
                    if (activity.selectedOffer != null) {
                        discountedAmount = String.valueOf(activity.selectedOffer.getDiscountedNowbuxDiff());
                    } else {
                        discountedAmount = mPaymentDetails.getData().getNowbuxDiff();
                    }
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainLayout, PurchaseStateFragment.newInstance(packageName,
                                    discountedAmount, true))
                            .addToBackStack("")
                            .commit();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainLayout,
                                    PurchaseStateFragment.newInstance(packageName, realAmount, false))
                            .addToBackStack("")
                            .commit();
                }
            }

        }

    }

    @Override
    public void onClick(View v) {

        // The back icon also asks the activity to reload the pay type list with "2" before
        // leaving. The BackButtonClicked event is wrapped so that an analytics failure cannot
        // block navigation.
        if (v.getId() == R.id.ivBackIcon || v.getId() == R.id.ivCloseIcon) {
            if (v.getId() == R.id.ivBackIcon) {
                activity.getPayTypeList("2", activity.buyType, false);
            }
            try {
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null){
                    new Statistics().recordEvent("BackButtonClicked", currentOrderState.toJson(), "PurchaseScreen");
                }
            }catch (Exception e){
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            if (getActivity() != null) {
                // The nowBux-details flow simply returns to the previous screen, while the item
                // flow opens CancelFragment under the back-stack name "Purchase".
                if (mIsFromNowbuxPaymentDetailFragment) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.mainLayout, CancelFragment.newInstance(game.packageName, "PurchaseScreen"))
                            .addToBackStack("Purchase")
                            .commit();
                }
            }

        } else if (v.getId() == R.id.item_purchase_method) {
            // The tag is the PayMethod stored by onBindViewHolder, so each row knows its own
            // method.
            PayMethod clickedPayMethod = (PayMethod) v.getTag();
            BillingLogger.d(TAG, String.format("clickedMethod :%s", clickedPayMethod.getId()));
            // The activity's selection is updated before the early return below, so re-tapping the
            // checked row just assigns the same method again.
            this.activity.checkedPayMethod = clickedPayMethod;
            // Methods are matched by id, so every entry with the clicked id gets checked; an
            // already checked match returns early and skips the offer update and list refresh.
            for (PayMethod payMethod : this.activity.payMethods) {
                if (payMethod.getId().equals(clickedPayMethod.getId())) {

                    if (payMethod.isChecked()) {
                        return;
                    }

                    payMethod.setChecked(true);

                    if (!mIsFromNowbuxPaymentDetailFragment) {
                        applyOfferConfigurationForPayMethod(payMethod);
                    }

                    // handling redirect warning and icon
                    if (payMethod.getId().equals("nowBux")) {
                        setRedirectWaringVisibility(View.GONE);
                        binding.ivExternalIcon.setVisibility(View.GONE);
                    } else {
                        setRedirectWaringVisibility(View.VISIBLE);
                        binding.ivExternalIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Unchecks every other method; if nowBux is among them the redirect warning and
            // external icon come back, because the new choice leaves the app.
            for (PayMethod payMethod : this.activity.payMethods) {
                if (!payMethod.getId().equals(clickedPayMethod.getId())) {
                    payMethod.setChecked(false);
                    // handling redirect warning and icon
                    if (payMethod.getId().equals("nowBux")) {
                        setRedirectWaringVisibility(View.VISIBLE);
                        binding.ivExternalIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            binding.tvPayButton.setText(getString(R.string.continue_with_pay_method,
                            this.activity.checkedPayMethod.getName()));
            binding.tvPayButton.setSelected(true);

            // A full refresh rebinds every row, updating activated states and re-running the offer
            // pricing for the newly checked row.
            payMethodsListRecyclerViewAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.tv_agreement) {
            Uri uri = Uri.parse("https://store.example/terms-and-privacy.html#terms");
            Intent launchBrowser = new Intent( Intent.ACTION_VIEW, uri );
            // NEW_TASK lets the browser start in its own task.
            launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // On Android 14 and later the launch carries ActivityOptions with background activity
            // start allowed; earlier versions start the intent without options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ActivityOptions activityOptions = ActivityOptions.makeBasic();
                activityOptions.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
                startActivity(launchBrowser, activityOptions.toBundle());
            }else{
                startActivity(launchBrowser);
            }
        } else if (v.getId() == R.id.btn_purchase) {
            BillingLogger.d(TAG, String.format("clickedBtnPurchase : %s",
                    this.activity.checkedPayMethod));
            // The method is saved before the double-click check, so even a suppressed repeat tap
            // updates the remembered method.
            saveLastSelectedPayMethod(this.activity.checkedPayMethod.getId());
            // A true result from DoubleClickUtil.check ends the click with no order.
            if (!DoubleClickUtil.check(v.getId())) {
                String payType = this.activity.checkedPayMethod.getPayType();
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null){
                    currentOrderState.setPaymentMethod(activity.checkedPayMethod.getName());
                    new Statistics().recordEvent("PaymentMethodConfirmed", currentOrderState.toJson(), "PurchaseScreen");
                }
                // The bitpay overlay pauses the purchase here; its Confirm button resumes the same
                // steps without the double-click check.
                if (payType.equals("bitpay") && allowPromptBitypayDialog) {
                    binding.bitpayPromptDialog.setVisibility(View.VISIBLE);
                    return;
                }

                BillingLogger.d(TAG, String.format("activity.checkedPayMethod : %s",
                        this.activity.checkedPayMethod));
                if (mIsFromNowbuxPaymentDetailFragment) {
                    createNowbuxOrder();
                    return;
                }
                if (activity.checkedPayMethod != null) {
                    // nowBux with a NOWGG login fetches payment details, while a NONE login opens
                    // NowbuxPaymentsDetailFragment; a GUEST login with nowBux takes neither branch
                    // here.
                    if (activity.checkedPayMethod.getId().equals("nowBux")
                            && game.loginType == Constants.LOGINTYPE.NOWGG) {
                        // calling Payment details API
                        activity.showProgressBar();
                        activity.paymentDetailsAPI();

                    } else if (activity.checkedPayMethod.getId().equals("nowBux") &&
                            game.loginType == Constants.LOGINTYPE.NONE) {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.mainLayout, NowbuxPaymentsDetailFragment.newInstance(packageName,
                                        game.loginType.name(), "", activity.buySku, activity.developerPayload,
                                        false))
                                .addToBackStack("NowbuxPaymentsDetailFragment")  // NON-NLS
                                .commit();
                        // Show NowbuxPaymentsDetailFragment
                    }
                }
                // Every method other than nowBux goes straight to order creation.
                if (!activity.checkedPayMethod.getId().equals("nowBux")) {
                    createOrder();
                }
            }
        }
    }

    /**
     * Slides the redirect warning in or out from the bottom over 600 ms; beginDelayedTransition
     * has to run before the visibility change so the transition captures the starting state, and
     * the target limits the animation to the warning view.
     */
    private void setRedirectWaringVisibility(int visibility) {

        Transition transition =
                new Slide(Gravity.BOTTOM);
        transition.setDuration(600);
        transition.addTarget(binding.tvRedirectWarning);
        TransitionManager.beginDelayedTransition(binding.purchaseFragmentParent, transition);
        binding.tvRedirectWarning.setVisibility(visibility);

    }

    /**
     * Binds rows straight from activity.payMethods without a copy, so the list's order and checked
     * flags are whatever the fragment last wrote.
     */
    public class PayMethodsListRecyclerViewAdapter extends RecyclerView.Adapter<PayMethodsListRecyclerViewAdapter.ViewHolder> {

        @Override
        public PayMethodsListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                               int viewType) {
            ItemPurchaseMethodNewBinding itemBinding = ItemPurchaseMethodNewBinding
                    .inflate(LayoutInflater.from(getContext()), parent, false);

            return new ViewHolder(itemBinding);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The tag lets onClick recover this row's PayMethod.
            PayMethod mValue = activity.payMethods.get(position);
            holder.itemView.setTag(mValue);
            holder.updateView(mValue);

        }

        @Override
        public int getItemCount() {
            return activity.payMethods.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private final ItemPurchaseMethodNewBinding binding;

            public ViewHolder(@NonNull ItemPurchaseMethodNewBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                // Row taps go to the fragment's onClick, which only reacts when the row root's id
                // is item_purchase_method.
                this.binding.getRoot().setOnClickListener(PurchaseFragment.this);
            }

            /**
             * Resets all badge views to GONE first, because holders are recycled and may still
             * show the previous row's badge; then the first offer whose payTypeName matches this
             * method's pay type fills the badge.
             */
            public void updateView(PayMethod payMethod) {
                binding.tvOffer.setVisibility(View.GONE);
                binding.bgBadgeCurveR.setVisibility(View.GONE);
                binding.bgBadgeTop.setVisibility(View.GONE);
                binding.bgBadgeCurveL.setVisibility(View.GONE);
                binding.llBadgeContent.setVisibility(View.GONE);
                binding.bgOfferBadgeRectangle.setVisibility(View.GONE);
                // Dynamically set width
                for (OfferDetails offer : activity.offers) {
                    if (offer.getPayTypeName() != null &&
                            offer.getPayTypeName().equals(payMethod.getPayType())) {

                        // post waits until layout has measured the badge content, then sizes the
                        // background rectangle to its width plus 20 px, so 140 px of content gives
                        // a 160 px rectangle.
                        binding.llBadgeContent.post(() -> {
                            int width = binding.llBadgeContent.getWidth();

                            BillingLogger.d(TAG, String.format("llBadgeContent with (post): %s",
                                    width));

                            ViewGroup.LayoutParams params =
                                    binding.bgOfferBadgeRectangle.getLayoutParams();
                            params.width = width + 20;
                            binding.bgOfferBadgeRectangle.setLayoutParams(params);
                            binding.bgOfferBadgeRectangle.setVisibility(View.VISIBLE);
                        });

                        binding.tvOffer.setVisibility(View.VISIBLE);
                        binding.llBadgeContent.setVisibility(View.VISIBLE);
                        binding.bgBadgeCurveR.setVisibility(View.VISIBLE);
                        binding.bgBadgeTop.setVisibility(View.VISIBLE);
                        binding.bgBadgeCurveL.setVisibility(View.VISIBLE);

                        binding.tvOffer.setVisibility(View.VISIBLE);
                        // The label is upper-cased and rendered as HTML; a null label gives an
                        // empty badge text.
                        binding.tvOffer.setText(Html.fromHtml((offer.getOfferLabel() != null) ?
                                offer.getOfferLabel().toUpperCase() : ""));

                        // This icon is provisional; the offer type switch below sets it again or
                        // hides the badge icon.
                        if (payMethod.getId().equals("nowBux")) {
                            binding.ivOfferBadge.setImageResource(R.drawable.nowbux);
                        } else {
                            binding.ivOfferBadge.setImageResource(R.drawable.ic_offer);
                        }

                        // Binding the checked row applies its offer pricing, which writes
                        // activity.selectedOffer and the price text, so a rebind can change the
                        // header price.
                        if (payMethod.isChecked()) {
                            updatePriceConfiguration(offer);
                        }

                        // The type is lower-cased first, so "Cashback" and "CASHBACK" both match
                        // the cashback case.
                        String offerType = (offer.getOfferType() != null) ?
                                offer.getOfferType().toLowerCase() : "";
                        BillingLogger.d(TAG, String.format("OFFER TYPE is: %s", offerType));

                        switch (offerType) {
                            case "flat":
                            case "additional":
                                binding.ivOfferBadge.setImageResource(R.drawable.ic_offer);
                                break;

                            case "cashback":
                                binding.ivOfferBadge.setImageResource(R.drawable.nowbux);
                                break;

                            default:
                                binding.ivOfferBadge.setVisibility(View.GONE);
                                break;
                        }
                        break; //found the offer, no need to check further
                    }
                }

                try {
                    // nowBux uses the bundled drawable; other methods load their logo URL with a
                    // placeholder, and any exception from starting the load is logged and reported
                    // without breaking the bind.
                    if (payMethod.getId().equals("nowBux")) {
                        binding.purchaseMethodIcon.setAdjustViewBounds(true);
                        Picasso.get().load(R.drawable.nowbux).into(binding.purchaseMethodIcon);
                    } else {
                        Picasso.get().load(payMethod.getLogo())
                                .placeholder(R.drawable.place_hoder_pay_type)
                                .into(binding.purchaseMethodIcon);
                    }
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                binding.purchaseMethodName.setText(payMethod.getName());
                // The activated state is what highlights the checked row.
                binding.itemInnerLayout.setActivated(payMethod.isChecked());
            }

        }
    }

    /**
     * Posts /v2/order/create for the checked method. On success the order number is stored on
     * BillingService, the activity and the order state; methods that are not pay-client continue
     * to external checkout through createHostOrderUrl, while pay-client orders with isPullPay 0
     * return the purchase data and signature as the result and show PurchaseResultFragment in
     * Balance mode. The progress bar is shown first and hidden in both callbacks.
     */
    private void createOrder() {

        if (getActivity() != null)
            ((PurchaseActivity) getActivity()).showProgressBar();

        try {
            String activityParams;
            // The offer id is sent only with a selected offer whose pay type is not on the global
            // offer's exclusion list; an excluded pay type drops "&offerId=…" entirely.
            if (activity.selectedOffer != null) {
                boolean excludedFromGlobalOffer =
                        checkIfPayTypeExcludedFromGlobalOffer(activity.checkedPayMethod.getPayType());

                String offerId = "&offerId=" + activity.selectedOffer.getOfferId();
                if (excludedFromGlobalOffer) {
                    BillingLogger.i(TAG, "createOrder: PayType is excluded from global offer, not sending offerId");
                    offerId = "";
                }

                activityParams = "channelName=bscn"
                        + "&countryCode=" + BillingService.countryCode
                        + "&countryRegionCode=" + BillingService.countryRegionCode
                        + "&postalCode=" + BillingService.postalCode
                        + "&productId=" + activity.buySku
                        + "&payType=" + activity.checkedPayMethod.getId()
                        + offerId
                        + "&isDevPayloadBase64Encoded=true" + "&developerPayload="
                        + Base64.encodeToString(activity.developerPayload.getBytes("UTF-8"),  // NON-NLS
                        Base64.URL_SAFE);
            } else {
                activityParams = "channelName=bscn" + "&countryCode="
                        + BillingService.countryCode + "&countryRegionCode=" + BillingService.countryRegionCode
                        + "&postalCode=" + BillingService.postalCode + "&productId=" + activity.buySku + "&payType="
                        + activity.checkedPayMethod.getId() + "&isDevPayloadBase64Encoded=true" + "&developerPayload="
                        + Base64.encodeToString(activity.developerPayload.getBytes("UTF-8"),  // NON-NLS
                        Base64.URL_SAFE);// NON-NLS
            }

            // NGGRequest builds the request from the game and the form string; the callbacks below
            // run on OkHttp threads, not the main thread.
            Request request = new NGGRequest(game, getActivity().getApplicationContext()).getRequest(ApplicationSDK.baseUrl + "/v2/order/create", activityParams); // NON-NLS
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A network failure only hides the progress bar, so the user stays on this
                    // screen and can try again.
                    BillingLogger.i("/v2/order/create onFailure: %s", e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (getActivity() != null)
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (getActivity() != null)
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() reads the whole body and closes it, so the body is consumed
                        // here once.
                        String responseString = responseBody.string();
                        BillingLogger.i("/v2/order/create onResponse: %s", responseString);
                        JsonObject responseJSON = JsonParser.parseString(responseString).getAsJsonObject();
                        // The code is read before the success check so the failure branch can map
                        // it to an ErrorCode.
                        int codeMsg = responseJSON.getAsJsonPrimitive("code").getAsInt();
                        if (responseJSON.getAsJsonPrimitive("success").getAsBoolean()) {

                            JsonObject data = responseJSON.getAsJsonObject("data");
                            JsonObject orderData = data.getAsJsonObject("orderData");
                            // Gson maps data onto OrderDataOuter, while the raw orderData object
                            // is kept so the INAPP fields can be passed on unchanged.
                            OrderDataOuter orderDataOuter = new Gson().fromJson(data, OrderDataOuter.class);
                            OrderData dataOrder = orderDataOuter.getOrderData();
                            BillingService.currentOrderNo = orderDataOuter.getOrderNo();
                            activity.orderNo = orderDataOuter.getOrderNo();
                            currency = orderDataOuter.getCurrency();
                            realAmount = orderDataOuter.getRealAmount();
                            realAmountMicros = orderDataOuter.getRealAmountMicros();
                            CurrentOrderState currentOrderState = game.currentOrderState;
                            if (currentOrderState != null) {
                                currentOrderState.setOrderId(orderDataOuter.getOrderNo());
                            }
                            // Methods that are not pay-client are paid outside the app, so the
                            // flow moves to the checkout URL and skips the local result below.
                            if (!activity.checkedPayMethod.isPayClient()) {
                                createHostOrderUrl();
                                return;
                            }

                            PayData payData = orderDataOuter.getPayData();
                            // An isPullPay of 0 means the response already holds the purchase; any
                            // other value ends the callback here, with the progress bar already
                            // hidden.
                            if (payData.getIsPullPay() == 0) {
                                JsonObject inappPurchaseData = orderData.getAsJsonObject("INAPP_PURCHASE_DATA"); // NON-NLS
                                String INAPP_DATA_SIGNATURE = orderData.get("INAPP_DATA_SIGNATURE").getAsString(); // NON-NLS
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", dataOrder.getRESPONSE_CODE()); // NON-NLS
                                // toString serialises the JSON object back to text for the caller.
                                intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseData.toString()); // NON-NLS
                                intent.putExtra("INAPP_DATA_SIGNATURE", INAPP_DATA_SIGNATURE); // NON-NLS
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                }
                                if (getActivity() != null) {
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Balance", packageName))
                                            .commit();
                                }
                            }
                        } else {
                            // The five listed backend errors keep their own codes and anything
                            // else becomes INTERNAL_ERROR; the activity then finishes with
                            // RESULT_OK so the caller reads the outcome from RESPONSE_CODE.
                            ErrorCode errorCode = ErrorCode.Companion.fromBackendErrorCode(codeMsg);
                            Intent intent = new Intent();
                            switch (errorCode) {
                                case INVALID_PAYMENT_ID:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                                    BillingLogger.i(TAG, "finish: INVALID_PAYMENT_ID");
                                    break;
                                case PRODUCT_NOT_FOUND_ON_STUDIO:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.PRODUCT_NOT_FOUND_ON_STUDIO.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_NOT_FOUND_ON_STUDIO");
                                    break;
                                case PRODUCT_ALREADY_ACKNOWLEDGED:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.PRODUCT_ALREADY_ACKNOWLEDGED.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_ALREADY_ACKNOWLEDGED");
                                    break;
                                case PRODUCT_NOT_CONSUMED:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.PRODUCT_NOT_CONSUMED.getErrorCode());
                                    BillingLogger.i(TAG, "finish: PRODUCT_NOT_CONSUMED");
                                    break;
                                case ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN
                                                    .getErrorCode());
                                    BillingLogger.i(TAG, "finish: " +
                                            "ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN");
                                    break;
                                default:
                                    intent.putExtra("RESPONSE_CODE",
                                            ErrorCode.INTERNAL_ERROR.getErrorCode());
                                    BillingLogger.i(TAG, "finish: with error code" +
                                            responseJSON.getAsJsonPrimitive("codeMsg"));
                                    break;
                            }
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            BillingLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(ex);
            BillingLogger.i("createOrder: Exception %s", ex.getMessage());
        }
    }

    private void execPay(String nonce, String orderNo) {

        if (getActivity() != null)
            ((PurchaseActivity) getActivity()).showProgressBar();

        try {
            Request request = new NGGRequest(game,
                    getActivity().getApplicationContext())
                    .getRequest(ApplicationSDK.baseUrl + "/v1/pay/execPay", // NON-NLS
                            "orderNo=" + orderNo + "&extraData={\"nonce\":\"" + nonce + "\"}"); // NON-NLS
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i("/v1/pay/execPay onFailure: %s", e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                        ToastUtil.toastToMain(getActivity(), getString(R.string.Payment_time_out));
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String responseString = responseBody.string();
                        BillingLogger.i("/v1/pay/execPay onResponse: %s", responseString);
                        JsonObject responseJSON = JsonParser.parseString(responseString).getAsJsonObject();
                        if (responseJSON.getAsJsonPrimitive("success").getAsBoolean()) {
                            if (getActivity() != null) {
                                ((PurchaseActivity) getActivity()).hideProgressBar();
                                ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Purchase", packageName))
                                        .addToBackStack("")
                                        .commit();
                            }
                            return;
                        } else {
                            if (getActivity() != null)
                                ToastUtil.toastToMain(getActivity(), responseJSON.getAsJsonPrimitive("codeMsg").getAsString());
                        }
                    }
                    if (getActivity() != null)
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                }
            });

        } catch (Exception ex) {
            BillingLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(ex);
            BillingLogger.i("execPay: Exception %s", ex.getMessage());
        }
    }

    /**
     * Places the order for the nowBux-details flow. When game.isNowbuxEnabled it posts
     * /v2/nowbux/createNowbuxOrder with amountToBuy from the payment details; otherwise it posts a
     * regular /v2/order/create. A successful test order returns the purchase data at once and
     * shows ConfirmedFragment; other successes are routed like createOrder.
     */
    private void createNowbuxOrder() {

        if (getActivity() != null)
            ((PurchaseActivity) getActivity()).showProgressBar();

        try {

            // Follows the same exclusion rule as createOrder: an offer id is sent only when the
            // pay type is not excluded from the global offer.
            String offerId = "";
            if (activity.selectedOffer != null) {

                boolean excludedFromGlobalOffer =
                        checkIfPayTypeExcludedFromGlobalOffer(activity.checkedPayMethod.getPayType());

                offerId = "&offerId=" + activity.selectedOffer.getOfferId();
                if (excludedFromGlobalOffer) {
                    BillingLogger.i(TAG, "createOrder: PayType is excluded from global offer, not sending offerId");
                    offerId = "";
                }
            }

            Request request;
            if (game.isNowbuxEnabled) {
                // With a selected offer whose discounted difference is 90 and a full difference of
                // 100, the tail becomes "&discountedAmountToBuy=90&amountToBuy=100"; without an
                // offer only amountToBuy is sent.
                String discountedNowbuxDiff = "";

                if (activity.selectedOffer != null) {
                    discountedNowbuxDiff = "&discountedAmountToBuy=" + activity.selectedOffer.getDiscountedNowbuxDiff();
                }

                request = new NGGRequest(game, getActivity().getApplicationContext())
                        .getRequest(ApplicationSDK.baseUrl + "/v2/nowbux/createNowbuxOrder",
                                "channelName=bscn" + "&countryCode=" + BillingService.countryCode // NON-NLS
                                        + "&countryRegionCode=" + BillingService.countryRegionCode
                                        + "&postalCode=" + BillingService.postalCode + "&productId=" // NON-NLS
                                        + activity.buySku + "&payType=" + activity.checkedPayMethod.getId()
                                        + "&isDevPayloadBase64Encoded=true" + "&developerPayload=" // NON-NLS
                                        + Base64.encodeToString(activity.developerPayload.getBytes("UTF-8"),  // NON-NLS
                                        Base64.URL_SAFE) + offerId + discountedNowbuxDiff + "&amountToBuy=" + mPaymentDetails.getData().getNowbuxDiff());// NON-NLS

            } else {
                request = new NGGRequest(game, getActivity().getApplicationContext())
                        .getRequest(ApplicationSDK.baseUrl + "/v2/order/create",
                                "channelName=bscn" + "&countryCode=" + BillingService.countryCode
                                        + "&countryRegionCode=" + BillingService.countryRegionCode
                                        + "&postalCode=" + BillingService.postalCode + "&productId="
                                        + activity.buySku + "&payType=" + activity.checkedPayMethod.getId()
                                        + offerId
                                        + "&isDevPayloadBase64Encoded=true" + "&developerPayload="
                                        + Base64.encodeToString(activity.developerPayload.getBytes("UTF-8"),  // NON-NLS
                                        Base64.URL_SAFE));
            }


            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    BillingLogger.i("/v2/nowbux/createNowbuxOrder onFailure: %s", e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (getActivity() != null)
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (getActivity() != null)
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String responseString = responseBody.string();
                        BillingLogger.i("/v2/nowbux/createNowbuxOrder onResponse:\n%s", responseString);
                        JsonObject responseJSON = JsonParser.parseString(responseString).getAsJsonObject();
                        int codeMsg = responseJSON.getAsJsonPrimitive("code").getAsInt();
                        if (responseJSON.getAsJsonPrimitive("success").getAsBoolean()) {

                            JsonObject data = responseJSON.getAsJsonObject("data");
                            JsonObject orderData = data.getAsJsonObject("orderData");
                            OrderDataOuter orderDataOuter = new Gson().fromJson(data, OrderDataOuter.class);
                            OrderData dataOrder = orderDataOuter.getOrderData();
                            BillingService.currentOrderNo = orderDataOuter.getOrderNo();
                            activity.orderNo = orderDataOuter.getOrderNo();
                            currency = orderDataOuter.getCurrency();
                            realAmount = orderDataOuter.getRealAmount();
                            realAmountMicros = orderDataOuter.getRealAmountMicros();

                            CurrentOrderState currentOrderState = game.currentOrderState;
                            if (currentOrderState != null) {
                                // The order number is stored as the nowBux order id here, whereas
                                // createOrder stores it as the order id.
                                currentOrderState.setNowbuxOrderId(orderDataOuter.getOrderNo());
                            }
                            // Test orders end here: the purchase data becomes the result and
                            // ConfirmedFragment shows the nowBux amount, so neither external
                            // checkout nor the pull-pay check runs.
                            if (mPaymentDetails.getData().isTestOrder()) {
                                JsonObject inappPurchaseData = orderData.getAsJsonObject("INAPP_PURCHASE_DATA");// NON-NLS
                                String inappDataSignature = orderData.get("INAPP_DATA_SIGNATURE").getAsString(); // NON-NLS
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", dataOrder.getRESPONSE_CODE());// NON-NLS
                                intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseData.toString());// NON-NLS
                                intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);// NON-NLS
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                }
                                BillingLogger.i(TAG, "onResponse: toComplete()");
                                if (getActivity() != null)
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.mainLayout,
                                                    ConfirmedFragment.newInstance(packageName,
                                                            mPaymentDetails.getData().getNowbuxDiff(),
                                                            mPaymentDetails.getData().isTestOrder(),
                                                            true, "{}"))
                                            .addToBackStack("Purchase")
                                            .commit();
                                return;
                            }

                            // The same routing as createOrder: methods that are not pay-client
                            // continue to external checkout.
                            if (!activity.checkedPayMethod.isPayClient()) {
                                createHostOrderUrl();
                                return;
                            }

                            PayData payData = orderDataOuter.getPayData();
                            if (payData.getIsPullPay() == 0) {
                                JsonObject inappPurchaseData = orderData.getAsJsonObject("INAPP_PURCHASE_DATA");// NON-NLS
                                String inappDataSignature = orderData.get("INAPP_DATA_SIGNATURE").getAsString(); // NON-NLS
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", dataOrder.getRESPONSE_CODE());// NON-NLS
                                intent.putExtra("INAPP_PURCHASE_DATA", inappPurchaseData.toString());// NON-NLS
                                intent.putExtra("INAPP_DATA_SIGNATURE", inappDataSignature);// NON-NLS
                                if (getActivity() != null) {
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                }
                                if (getActivity() != null)
                                    getActivity().getSupportFragmentManager()
                                            .beginTransaction()
                                            .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Balance", packageName))
                                            .commit();
                            }
                        } else {
                            Intent intent = new Intent();
                            ErrorCode errorCode = ErrorCode.Companion.fromBackendErrorCode(codeMsg);
                            // Only INVALID_PAYMENT_ID puts a RESPONSE_CODE on the result; any
                            // other error is logged with its codeMsg and the activity finishes
                            // with an intent that has no code.
                            if (errorCode == ErrorCode.INVALID_PAYMENT_ID) {
                                intent.putExtra("RESPONSE_CODE", ErrorCode.INVALID_PAYMENT_ID.getErrorCode());
                                BillingLogger.i(TAG, "finish: INVALID_PAYMENT_ID");
                            } else {
                                BillingLogger.e(TAG, "createNowbuxOrder error : " +
                                        responseJSON.getAsJsonPrimitive("codeMsg").getAsString());
                            }
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    }
                }
            });
        } catch (Exception ex) {
            BillingLogger.e(TAG, Arrays.toString(ex.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(ex);
            BillingLogger.i("createOrder: Exception %s", ex.getMessage());
        }
    }

    /**
     * Makes offerDetails the activity's selected offer (null clears it), so it must run before
     * setStrikeThroughOriginalPrice reads that field. An offer sets effectivePrice to its
     * discounted price; null restores totalPrice, so symbol "$" and total 9.99 show "$9.99".
     * Cashback offers hide the original price, while other types let setStrikeThroughOriginalPrice
     * decide.
     */
    private void updatePriceConfiguration(OfferDetails offerDetails) {
        activity.selectedOffer = offerDetails;
        String offerType = "";

        if (offerDetails != null) {
            activity.effectivePrice = offerDetails.getDiscountedPrice();
            offerType = offerDetails.getOfferType();

            if (null != offerType && offerType.equalsIgnoreCase("cashback")) {
                binding.tvOriginalPrice.setVisibility(View.GONE);
            } else {
                setStrikeThroughOriginalPrice();
            }
        } else {
            activity.effectivePrice = activity.totalPrice;
            binding.tvOriginalPrice.setVisibility(View.GONE);
        }
        binding.tvEffectivePrice.setText(String.format("%s%s",
                activity.symbolSku, activity.effectivePrice));
    }

    private void saveLastSelectedPayMethod(String payMethodId) {
        if (getActivity() != null) {
            // apply writes asynchronously, so the value is read back from memory on the next call.
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE); // NON-NLS
            sharedPreferences.edit().putString(PREF_LAST_SELECTED_PAYMETHOD,
                    payMethodId).apply();
        }
    }

    private String getLastSelectedPayMethod() {
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE); // NON-NLS
            // Returns null when nothing was saved yet or the fragment is detached.
            return sharedPreferences.getString(PREF_LAST_SELECTED_PAYMETHOD, null);
        }
        return null;
    }

    /**
     * Moves the remembered method to the front of the activity's list in place and makes it the
     * checked method; for example [A, B, C] with "C" saved becomes [C, A, B]. A missing or unknown
     * id leaves the order and the selection unchanged.
     */
    private void reorderPayMethod() {
        String lastSelectedPayMethodId = getLastSelectedPayMethod();
        BillingLogger.d(TAG, String.format("Last selected pay method ID: %s",
                lastSelectedPayMethodId));
        if (null == activity.payMethods) {
            return;
        }

        if (lastSelectedPayMethodId != null) {
            for (int i = 0; i < activity.payMethods.size(); i++) {
                PayMethod payMethod = activity.payMethods.get(i);
                if (payMethod.getId().equals(lastSelectedPayMethodId)) {
                    // The loop breaks right after the move, so the shifted indexes are never
                    // walked again.
                    activity.payMethods.remove(i);
                    activity.payMethods.add(0, payMethod);
                    activity.checkedPayMethod = payMethod;
                    BillingLogger.d(TAG, String.format(
                            "Moving Payment Method to top: ID=%s, Name=%s, Type=%s",
                            payMethod.getId(), payMethod.getName(), payMethod.getPayType()));
                    break;
                }
            }
        }

        // Ensure checkedPayMethod is set correctly and isChecked state is updated for all
        for (PayMethod payMethod : activity.payMethods) {
            // Compares by reference, so only the exact checked object gets the flag; with no
            // checked method every entry ends up unchecked.
            payMethod.setChecked(payMethod == activity.checkedPayMethod);
        }
    }

    /**
     * Shows the offer banner in payment screen.
     */
    private void showOfferBanner(String offerLabel, String offerType) {
        // Both cashback types show the nowBux icon with the tint removed; other types get ic_offer
        // tinted with primaryOfferColor. offerType must not be null, so callers pass "" instead.
        int offerLogoDrawable;
        if (offerType.equalsIgnoreCase("cashback") ||
                offerType.equalsIgnoreCase("global_cashback")) {
            binding.ivOfferLogo.setImageTintList(null);
            offerLogoDrawable = R.drawable.nowbux;
        } else {
            binding.ivOfferLogo.setImageTintList(ContextCompat.getColorStateList(binding.getRoot().getContext(),
                    R.color.primaryOfferColor));
            offerLogoDrawable = R.drawable.ic_offer;
        }
        binding.tvDiscountDesc.setText(Html.fromHtml(offerLabel));
        binding.ivOfferLogo.setImageResource(offerLogoDrawable);
        binding.llOfferView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the offer banner in payment screen when no applicable offers are found.
     */
    private void hideOfferBanner() {
        binding.llOfferView.setVisibility(View.GONE);
    }

    /**
     * Picks the pricing and banner for a method in priority order: an offer tied to its pay type,
     * then the global offer unless the pay type is excluded from it, then the base price with the
     * banner hidden. Each path calls updatePriceConfiguration, so activity.selectedOffer always
     * follows the method.
     */
    private void applyOfferConfigurationForPayMethod(PayMethod checkedPayMethod) {
        // Check if selected PayType is excluded from Global Cashback
        boolean excludedFromGlobalOffer = checkIfPayTypeExcludedFromGlobalOffer(checkedPayMethod.getPayType());

        boolean offerFound = false;
        OfferDetails targetOffer = null;

        // First, check if the selected PayType has a specific offer
        for (OfferDetails offerDetails : activity.offers) {
            // Offers with a null payTypeName are skipped, and the first match in list order wins.
            if (offerDetails.getPayTypeName() != null &&
                    offerDetails.getPayTypeName().equals(checkedPayMethod.getPayType())) {
                targetOffer = offerDetails;
                offerFound = true;
                break;
            }
        }

        if (offerFound && targetOffer != null) {
            // If a specific offer is found for the PayType, use it
            updatePriceConfiguration(targetOffer);

            String offerType = targetOffer.getOfferType() != null ?
                    targetOffer.getOfferType() : "";

            // The pricing still applies when the label is empty; only the banner is hidden.
            if (targetOffer.getOfferLabel() == null || targetOffer.getOfferLabel().isEmpty()) {
                hideOfferBanner();
            } else {
                showOfferBanner(targetOffer.getOfferLabel(), offerType);
            }
        } else if (!excludedFromGlobalOffer && activity.globalOffer != null) {
            // If no specific offer is found for the PayType, fall back to the global offer
            updatePriceConfiguration(activity.globalOffer);

            // If a global offer exists, display it
            String offerLabel = activity.globalOffer.getOfferLabel();
            if (offerLabel == null || offerLabel.isEmpty()) {
                hideOfferBanner();
            } else {
                String offerType = activity.globalOffer.getOfferType() != null ?
                        activity.globalOffer.getOfferType() : "";
                showOfferBanner(offerLabel, offerType);
            }
        } else {
            // Otherwise use base price
            updatePriceConfiguration(null);

            // Otherwise hide offer banner
            hideOfferBanner();
        }
    }

    /**
     * Case-insensitive check of payType against the global offer's excludePayTypes; for example
     * ["Card"] with "card" gives true. It returns false when there is no global offer or no list.
     */
    private boolean checkIfPayTypeExcludedFromGlobalOffer(String payType) {
        if (null == activity.globalOffer) {
            return false;
        }
        List<String> excludedPayTypes = activity.globalOffer.getExcludePayTypes();
        if (null == excludedPayTypes) {
            return false;
        }

        for (String excludedPayType : excludedPayTypes) {
            if (excludedPayType.equalsIgnoreCase(payType)) {
                return true;
            }
        }

        return false;
    }
}
