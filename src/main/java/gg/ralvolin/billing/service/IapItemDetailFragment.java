/*
 * Shows one in-app item of a game and lets the user pay for it from their Nowbux balance, or top
 * that balance up first. newInstance packs the arguments into a Bundle, and onCreate unpacks them,
 * parses the payment-details JSON with Gson and looks up the game and SKU in BillingService.games.
 * onViewCreated fills the shared item header and then shows one of three panels: not logged in,
 * insufficient balance or sufficient balance. The insufficient path fetches payment methods and
 * moves to PurchaseNowbuxFragment. The sufficient path posts a Nowbux purchase and on success
 * moves to PurchaseSuccessfulFragment. The chosen pay method, the method list and the order number
 * are written back onto the hosting PurchaseActivity.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.adyen.checkout.core.api.Environment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.JsonRootBean;
import gg.ralvolin.billing.service.bean.PayMethod;
import gg.ralvolin.billing.service.bean.PayMethodOuter;
import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;
import gg.ralvolin.billing.service.bean.PurchaseWithNowbuxResponse;
import gg.ralvolin.billing.service.databinding.FragmentIapItemDetailBinding;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.ToastUtil;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.billing.service.constants.Constants;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Must be hosted by PurchaseActivity, because several methods cast getActivity() to it without an
 * instanceof check.
 */
public class IapItemDetailFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; renaming a key on only one side silently
     * drops that argument.
     */
    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_IS_LOGGED = "isLogged";
    private static final String ARG_PAYMENT_DETAILS = "paymentDetails";
    private static final String ARG_SKU = "sku";
    private static final String ARG_DEVELOPER_PAYLOAD = "developerPayload";
    private static final String ARG_IS_TEST_ORDER = "isTestOrder";
    /**
     * Set only in onAttach, and only when the context is a PurchaseActivity; otherwise it stays
     * null, yet getPayTypeList and the back button dereference it.
     */
    private PurchaseActivity activity;
    private String mPackageName;
    /**
     * Decides which of the three purchase panels onViewCreated shows.
     */
    private Constants.LOGINTYPE mLoggedIn;
    private Game mGame;
    private SkuItemDetails mSkuItemDetails;
    private String TAG = IapItemDetailFragment.class.getSimpleName();
    String mSku;
    String mDeveloperPayload;
    /**
     * Null when the payment-details argument is absent, because Gson returns null for null input;
     * updateIAPItemDetails falls back to mSkuItemDetails in that case, but the balance panels read
     * it directly.
     */
    private PaymentDetailsResponse mPaymentDetailsResponse;
    private FragmentIapItemDetailBinding binding;
    /**
     * Filled and sorted by getPayTypeList, then shared by reference with
     * PurchaseActivity.payMethods.
     */
    List<PayMethod> payMethods;
    PayMethod checkedPayMethod = null;
    private boolean purchasePayTypeListOK;
    private String currency;
    private String realAmount;
    private int realAmountMicros;
    /**
     * Static, so it is shared by every instance; getPayTypeList overwrites it from the first
     * sorted pay method's state.
     */
    public static Environment environment = Environment.EUROPE;

    /**
     * When true, onViewCreated skips the balance comparison and the sufficient panel shows the
     * item price as the balance.
     */
    private boolean isTestOrder = false;

    /**
     * Passed to PurchaseNowbuxFragment so that the next screen can tell which screen it was opened
     * from.
     */
    boolean isFromIapItemDetailFragment = true;

    public IapItemDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Every value is stored as a String except isTestOrder. isLoggedIn must be the exact name of a
     * Constants.LOGINTYPE constant, and paymentDetail must be PaymentDetailsResponse JSON, or
     * onCreate fails while parsing them.
     */
    public static IapItemDetailFragment newInstance(String packageName, String isLoggedIn, String paymentDetail, String sku, String developerPayload, boolean isTestOrder) {
        IapItemDetailFragment fragment = new IapItemDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_IS_LOGGED, isLoggedIn);
        args.putString(ARG_PAYMENT_DETAILS, paymentDetail);
        args.putString(ARG_SKU, sku);
        args.putString(ARG_DEVELOPER_PAYLOAD, developerPayload);
        args.putBoolean(ARG_IS_TEST_ORDER, isTestOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Takes the typed reference only when the host matches, so a different host leaves
        // activity null instead of failing here.
        if (context instanceof PurchaseActivity) {
            activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPackageName = getArguments().getString(ARG_PACKAGE_NAME);
            // Enum.valueOf throws IllegalArgumentException for an unknown name and
            // NullPointerException when the argument is missing.
            mLoggedIn = Constants.LOGINTYPE.valueOf(getArguments().getString(ARG_IS_LOGGED));
            Gson gson = new Gson();
            mPaymentDetailsResponse = gson.fromJson(getArguments().getString(ARG_PAYMENT_DETAILS), PaymentDetailsResponse.class);
            mSku = getArguments().getString(ARG_SKU);
            Log.d(TAG,"mSku " + mSku);
            mDeveloperPayload = getArguments().getString(ARG_DEVELOPER_PAYLOAD);
            isTestOrder = getArguments().getBoolean(ARG_IS_TEST_ORDER);
        }
        // The game must already be registered under this package name, or the next line throws a
        // NullPointerException. A missing SKU is only logged here and fails later, when the views
        // read it.
        mGame = BillingService.games.get(mPackageName);
        mSkuItemDetails = mGame.skuItems.get(mSku);
        if(mSkuItemDetails != null) {
            Log.d(TAG, "mGame.skuItems.get(mSku) : " + mSkuItemDetails.toString());
        }else
        {
            Log.d(TAG, "mSkuItemDetails is null");
        }

        ((PurchaseActivity)getActivity()).hideProgressBar();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding exists only between this call and onDestroyView, so views may be touched
        // only in that window.
        binding = FragmentIapItemDetailBinding.inflate(inflater, container, false);

        Log.d(TAG, "onCreateView() called with: inflater = [" + inflater + "], container = [" + container + "], savedInstanceState = [" + savedInstanceState + "]");

        return binding.getRoot();
    }

    /**
     * Prefers server data from mPaymentDetailsResponse over the cached SKU details for the title
     * and price. It also copies the SKU title and currency code onto the activity, and sets the
     * test-order badge, the item icon, and the game name and icon.
     */
    private void updateIAPItemDetails() {

        if(getActivity() != null) {
            if (mPaymentDetailsResponse != null) {
                ((PurchaseActivity)getActivity()).skuName = mSkuItemDetails.getTitle();
                ((PurchaseActivity)getActivity()).symbolSku = mSkuItemDetails.getPriceCurrencyCode();
                ((PurchaseActivity)getActivity()).mCurrencyCode = mSkuItemDetails.getPriceCurrencyCode();


                // The badge follows the server's isTestOrder flag, not the isTestOrder argument,
                // so the two can differ.
                if (mPaymentDetailsResponse.getData().isTestOrder()) {
                    binding.textViewTestOrder.setVisibility(View.VISIBLE);
                } else {
                    binding.textViewTestOrder.setVisibility(View.GONE);
                }
            }
        }

        // set skuItem icon
        if (mSkuItemDetails.getIcon() != null && !TextUtils.isEmpty(mSkuItemDetails.getIcon())) {
            // When an icon URL exists, Picasso loads it and shows the game's launcher icon as the
            // placeholder. If the game package is not installed, the bundled placeholder is used
            // instead.
            try {
                PackageManager pm = getActivity().getPackageManager();
                ApplicationInfo applicationInfo = pm.getApplicationInfo(mGame.packageName, 0);
                Picasso.get().load(mSkuItemDetails.getIcon()).placeholder(applicationInfo.loadIcon(pm)).into(binding.imageViewItemIcon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Picasso.get().load(mSkuItemDetails.getIcon()).placeholder(R.drawable.ic_placeholder).into(binding.imageViewItemIcon);
            }
        } else {
            // Without an icon URL, the game's launcher icon is shown directly, falling back to the
            // bundled placeholder.
            PackageManager pm = getActivity().getPackageManager();
            try {
                ApplicationInfo applicationInfo = pm.getApplicationInfo(mGame.packageName, 0);

                binding.imageViewItemIcon.setImageDrawable(applicationInfo.loadIcon(pm));
                Log.d(TAG, "updateIAPItemDetails: applicationInfo.loadIcon(pm) ");
            } catch (PackageManager.NameNotFoundException e) {
                binding.imageViewItemIcon.setImageResource(R.drawable.ic_placeholder);
                Log.e(TAG, "updateIAPItemDetails: failed to load icon", e);
            }
        }
        // set skuItem title
        if (mPaymentDetailsResponse != null) {
            // The currency code and price are joined with no separator, so "USD" and "0.99" show
            // as "USD0.99".
            binding.textViewProductName.setText(mPaymentDetailsResponse.getData().getTitle());
            binding.tvNativeCurrencyPrice.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getPrice()));
        } else {
            binding.textViewProductName.setText(mSkuItemDetails.getTitle());
            binding.tvNativeCurrencyPrice.setText(String.format("%s%s", mSkuItemDetails.getPriceCurrencyCode(), mSkuItemDetails.getPrice()));

        }

        // set game info
        binding.textViewGameName.setText(mGame.appName);
        // Uses mPackageName here but mGame.packageName for the item icon. A missing package is
        // rethrown as an unchecked RuntimeException, which ends view setup.
        try {
            PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mPackageName, 0);
            binding.imageViewGameIcon.setImageDrawable(applicationInfo.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Shows only the login panel, priced from the cached SKU details, because a signed-out user
     * has no balance to compare.
     */
    private void updateNonLoggedInUi() {
        binding.llInsufficientBalance.setVisibility(View.GONE);
        binding.llSufficientBalance.setVisibility(View.GONE);
        binding.llNotLoggedIn.setVisibility(View.VISIBLE);


        binding.tvItemPriceNowbuxNotLoggedIn.setText(mSkuItemDetails.getNowbuxPrice());
        binding.tvItemPriceNativeCurrencyNotLoggedIn.setText(String.format("%s%s", mSkuItemDetails.getPriceCurrencyCode(), mSkuItemDetails.getPrice()));
        // The last argument tags this screen as the place the login request came from.
        binding.buttonBuyNotLoggedIn.setOnClickListener(v -> Util.triggerNowggLogin(getActivity(), mPackageName, "NowbuxPaymentDetailsScreen"));

    }

    /**
     * Shows the item price, the current balance and the shortfall (nowbuxDiff), each in Nowbux and
     * in local currency.
     */
    private void updateInsufficientBalanceUi() {
        Log.d(TAG, "updateInsufficientBalanceUi() called");
        binding.llInsufficientBalance.setVisibility(View.VISIBLE);
        binding.llSufficientBalance.setVisibility(View.GONE);
        binding.llNotLoggedIn.setVisibility(View.GONE);



        binding.textViewItemPriceNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
        binding.textViewNowbuxBalance.setText(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
        binding.textViewTotalNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxDiff());

        binding.textViewItemPriceNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getPrice()));
        binding.textViewNowbuxBalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getCurrentNowbuxBalanceLocalCurrency()));
        binding.textViewTotalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getNowbuxDiffLocalPrice()));

        // The gradient must be applied after setText, because setGradientTextColorForNowbuxBalance
        // sizes it from the text already in the view.
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalanceLabel);
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalance);
        setGradientTextColorForNowbuxBalance(binding.textViewNowbuxBalNativeCurrency);

        // show buy Nowbux
        binding.textView6.setText(String.format("Buy %s", mPaymentDetailsResponse.getData().getNowbuxDiff()));
        // Tapping starts the top-up flow by asking the server for the purchase payment methods
        // (useType "2").
        binding.buttonBuyInsufficient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.d(TAG, "onClick() called with: v = [" + v + "]");
                getPayTypeList("2");
            }


        });
    }

    /**
     * Shows the progress bar, then sends the request asynchronously. The bar is hidden on failure
     * and after any response. A successful reply is processed only when payType is "2"; any other
     * value just hides the bar.
     */
    public void getPayTypeList(String payType) {
        if (getActivity() != null) {
            ((PurchaseActivity) getActivity()).showProgressBar();
        }

        try {
            NGGRequest nggRequest = new NGGRequest(mGame, getContext());
            Request request = nggRequest.getRequest(
                    ApplicationSDK.baseUrl + "/v2/payment/payTypeList",
                    "channelName=bscn" +
                            "&countryCode=" + BillingService.countryCode +
                            "&countryRegionCode=" + BillingService.countryRegionCode +
                            "&flag=2" + "&useType=" + payType+
                            "&clientType=5"
            );
            // OkHttp runs these callbacks on a worker thread after this method returns, so the
            // fragment may be detached by then, hence the getActivity() null checks.
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "/v2/payment/payTypeList onFailure: " + e.getMessage());

                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();

                    if (body != null) {

                        String response_body = body.string();
                        Log.d(TAG, "/v2/payment/payTypeList onResponse:\n" + response_body);
                        // The anonymous TypeToken keeps the generic PayMethodOuter parameter that
                        // Gson would otherwise lose to erasure.
                        JsonRootBean<PayMethodOuter> jsonRootBean = new Gson().fromJson(response_body, new TypeToken<JsonRootBean<PayMethodOuter>>() {
                        }.getType());

                        if (jsonRootBean.getSuccess()) {
                            if (payType.equals("2")) {
                                purchasePayTypeListOK = true;
                                payMethods = jsonRootBean.getData().getData();
                                // The sort order decides both the default selection and which
                                // method's state sets the environment.
                                Collections.sort(payMethods);

                                if (!payMethods.isEmpty()) {
                                    // The first method's state picks the Adyen environment:
                                    // "UNITED_STATES" and "AUSTRALIA" map directly, and every
                                    // other value, including "EUROPE", maps to EUROPE.
                                    String adyenEnvironment = payMethods.get(0).getState();
                                    switch (adyenEnvironment) {
                                        case "UNITED_STATES":
                                            environment = Environment.UNITED_STATES;
                                            break;
                                        case "AUSTRALIA":
                                            environment = Environment.AUSTRALIA;
                                            break;
                                        case "EUROPE":
                                        default:
                                            environment = Environment.EUROPE;
                                            break;
                                    }
                                }


                                // Look for the balance payment method
                                boolean balancePaymentMethodFound = false;

                                // A method with payType "balance" is preferred as the default, and
                                // only the first such method is checked.
                                for (int i = 0; i < payMethods.size(); i++) {
                                    final PayMethod payMethod = payMethods.get(i);
                                    if ("balance".equals(payMethod.getPayType())) {
                                        payMethod.setChecked(true);
                                        checkedPayMethod = payMethod;
                                        activity.checkedPayMethod = checkedPayMethod;
                                        balancePaymentMethodFound = true;
                                        break;
                                    }
                                }

                                // With no balance method, the first sorted method becomes the
                                // default; an empty list leaves checkedPayMethod unchanged.
                                if (!(balancePaymentMethodFound) && !payMethods.isEmpty()) {
                                    payMethods.get(0).setChecked(true);
                                    checkedPayMethod = payMethods.get(0);
                                    activity.checkedPayMethod = checkedPayMethod;
                                }

                                ((PurchaseActivity) requireActivity()).payMethods = payMethods;
                                // Runs only on the payType "2" path, after the list, the default
                                // and the environment have been stored.
                                showPurchasePopup();



                            }
                        } else {
                            // On an unsuccessful reply the server's message is shown, and the
                            // progress bar is still hidden after this block.
                            ToastUtil.toastToMain(getActivity(), jsonRootBean.getCodeMsg());
                        }
                    }

                    ((PurchaseActivity) getActivity()).hideProgressBar();
                }
            });

        }catch (Exception e)
        {
            // Catches only errors raised while building or enqueuing the request; network errors
            // arrive in onFailure.
            e.printStackTrace();
            Log.i(TAG, "getPayTypeList: Exception" + e.getMessage());
        }
    }

    /**
     * Panel for a user who can pay in full with Nowbux, or for a test order, which skips the
     * balance check.
     */
    private void updateSufficientBalanceUi() {
        binding.llInsufficientBalance.setVisibility(View.GONE);
        binding.llSufficientBalance.setVisibility(View.VISIBLE);
        binding.llNotLoggedIn.setVisibility(View.GONE);


        // TODO: make sure what's the total nowbux ?
        binding.tvSufficientItemPriceNowbux.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
        binding.tvSufficientItemPriceNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getPrice()));

        binding.tvSufficientNowbuxBalanceLabel.setText(R.string.nowbux_balance);
        // For a test order the balance line shows the item price, so the panel reads as exactly
        // affordable whatever the real balance is.
        if (isTestOrder)
        {
            binding.tvSufficientNowbuxBalance.setText(mPaymentDetailsResponse.getData().getNowbuxPrice());
        }
        else{
            binding.tvSufficientNowbuxBalance.setText(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance());
        }
        binding.tvSufficientNowbuxBalNativeCurrency.setText(String.format("%s%s", mPaymentDetailsResponse.getData().getPriceCurrencyCode(), mPaymentDetailsResponse.getData().getCurrentNowbuxBalanceLocalCurrency()));

        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalanceLabel);
        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalance);
        setGradientTextColorForNowbuxBalance(binding.tvSufficientNowbuxBalNativeCurrency);

        // Tapping buy charges the balance directly, without a payment-method step.
        binding.buttonBuySufficient.setOnClickListener(v -> {
            Log.d(TAG, "buttonBuySufficient setOnClickListener() called");
            payWithNowBux();
        });
    }

    /**
     * The gradient runs diagonally from (0, 0) to (text width, text size) between two colors, and
     * CLAMP extends the end colors beyond that span. Text changed later keeps the old width.
     */
    private void setGradientTextColorForNowbuxBalance(TextView textView) {
        TextPaint textPaint = textView.getPaint();
        String text = textView.getText().toString();
        float width = textPaint.measureText(text);

        Shader textShader = new LinearGradient(0, 0, width, textView.getTextSize(),
                new int[]{
                        Color.parseColor("#FFDF5B"),
                        Color.parseColor("#E3AA0E"),
                }, new float[]{0, 1}, Shader.TileMode.CLAMP);

        textView.getPaint().setShader(textShader);
    }

    /**
     * Posts the purchase with the product id, the developer payload and the activity's current
     * orderNo. On success it moves to PurchaseSuccessfulFragment; on a failed call or an
     * unsuccessful reply it shows a toast and finishes the activity after 1000 ms.
     */
    private void payWithNowBux() {

        PurchaseActivity activity = (PurchaseActivity) getActivity();
        if (getActivity() == null) {
            return;
        }

        activity.showProgressBar();

        try {
            NGGRequest nggRequest = new NGGRequest(mGame, getActivity().getApplicationContext());
            Request request = nggRequest.getRequest(
                    ApplicationSDK.baseUrl + "/v2/order/purchaseWithNowbux",
                    "channelName=bscn" +
                            "&countryCode=" + BillingService.countryCode +
                            "&countryRegionCode=" + BillingService.countryRegionCode +
                            "&postalCode=" + BillingService.postalCode +
                            "&productId=" + mSkuItemDetails.getProductId() +
                            "&developerPayload=" + mDeveloperPayload +
                            "&nowbuxOrderId=" + activity.orderNo
            );

            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i(TAG, "/v2/order/purchaseWithNowbux onFailure: " + e.getMessage());

                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                        ToastUtil.toastToMain(getActivity(), "purchaseWithNowbux onFailure");

                        // The delay lets the toast appear before the activity closes, and
                        // getActivity() is checked again because the fragment may detach during
                        // the wait.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The progress bar is hidden before the body is parsed, whatever the outcome.
                    if (getActivity() != null) {
                        ((PurchaseActivity) getActivity()).hideProgressBar();
                    }

                    ResponseBody body = response.body();
                    if (body != null) {
                        String purchaseWithNowbuxResponseJson = body.string();
                        Log.i(TAG, "/v2/order/purchaseWithNowbux onResponse:\n" + purchaseWithNowbuxResponseJson);
                        PurchaseWithNowbuxResponse purchaseWithNowbuxResponse = new Gson().fromJson(purchaseWithNowbuxResponseJson, PurchaseWithNowbuxResponse.class);
                        // A nowbux PayMethod is recorded as the checked method, and the returned
                        // order number is stored, before success is tested, so the activity sees
                        // both even on an unsuccessful reply.
                        PayMethod nowbuxPayMethod = new PayMethod();
                        nowbuxPayMethod.setId("1111");
                        nowbuxPayMethod.setName("nowbux");
                        nowbuxPayMethod.setPayType("nowbux");

                        ((PurchaseActivity) getActivity()).checkedPayMethod = nowbuxPayMethod;
                        checkedPayMethod = nowbuxPayMethod;
                        ((PurchaseActivity)getActivity()).orderNo = purchaseWithNowbuxResponse.getData().getOrderNo();
                        if (purchaseWithNowbuxResponse.isSuccess()) {
                            if (getActivity() != null) {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // Passes the raw response JSON and the payment details
                                // re-serialized with Gson; the screen is added to the back stack
                                // under "Purchase".
                                fragmentTransaction.replace(R.id.mainLayout, PurchaseSuccessfulFragment.newInstance(mPackageName, purchaseWithNowbuxResponseJson, isTestOrder, new Gson().toJson(mPaymentDetailsResponse), null));
                                fragmentTransaction.addToBackStack("Purchase").commit();
                            }
                        } else {

                            if (getActivity() != null) {
                                ToastUtil.toastToMain(getActivity(), purchaseWithNowbuxResponse.getCodeMsg());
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


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back marks the "nowBux" method as checked and unchecks all others; if no such method
        // exists, a new one is inserted at index 0. It then returns to the initial purchase
        // screen.
        binding.ivBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    boolean found = false;
                    for (PayMethod payMethod: activity.payMethods)
                    {
                        payMethod.setChecked(false);
                        if (payMethod.getPayType().equals("nowBux"))
                        {
                            found = true;
                            payMethod.setChecked(true);
                            activity.checkedPayMethod = payMethod;
                        }
                    }
                    if(!found)
                    {
                        PayMethod nowPayMethod = new PayMethod();
                        nowPayMethod.setId("nowBux");
                        nowPayMethod.setPayType("nowBux");
                        nowPayMethod.setName("nowBux");
                        nowPayMethod.setChecked(true);
                        activity.checkedPayMethod = nowPayMethod;
                        activity.payMethods.add(0,nowPayMethod);
                    }
                    // Flag 0 pops only the entries above "InitialPurchaseNowbuxFragment", leaving
                    // that entry on top.
                    getActivity().getSupportFragmentManager().popBackStack("InitialPurchaseNowbuxFragment", 0);

                }
            }
        });
        // The shared header is filled before the panel so that every panel shows the item and the
        // game.
        updateIAPItemDetails();
        // NONE and GUEST both get the login prompt, and neither reads the balance fields.
        if (mLoggedIn == Constants.LOGINTYPE.NONE || mLoggedIn == Constants.LOGINTYPE.GUEST) {
            updateNonLoggedInUi();
        } else {
            // Example: a balance of "40" against a price of "50" gives 40 >= 50 false, so the
            // insufficient panel is shown, while a test order always gets the sufficient panel.
            // Non-numeric strings make parseDouble throw.
            if (!isTestOrder && !(Double.parseDouble(mPaymentDetailsResponse.getData().getCurrentNowbuxBalance()) >= Double.parseDouble(mPaymentDetailsResponse.getData().getNowbuxPrice()))) {
                updateInsufficientBalanceUi();
            } else {
                updateSufficientBalanceUi();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so that the destroyed view hierarchy is not retained while the
        // fragment lives on in the back stack.
        binding = null;
    }


    /**
     * Does nothing if the activity is finishing or destroyed. An empty list shows a toast, returns
     * RESULT_OK carrying PAYMENT_METHOD_UNAVAILABLE, and finishes; otherwise
     * PurchaseNowbuxFragment replaces this screen on the back stack.
     */
    private void showPurchasePopup() {

        Log.d(TAG, "showPurchasePopup() called");
        if(!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            if (payMethods.isEmpty()) {
                ToastUtil.toastToMain(getActivity(), getString(R.string.no_payment_method_available));
                Intent intent = new Intent();
                intent.putExtra("RESPONSE_CODE", BillingService.PAYMENT_METHOD_UNAVAILABLE);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                Log.d(TAG, "getActivity().getClass().getName() : " + getActivity().getClass().getName());


                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                PurchaseNowbuxFragment purchaseNowbuxFragment = PurchaseNowbuxFragment.newInstance(mPackageName, new Gson().toJson(mPaymentDetailsResponse), isFromIapItemDetailFragment);
                fragmentTransaction.replace(R.id.mainLayout, purchaseNowbuxFragment);
                fragmentTransaction.addToBackStack(PurchaseNowbuxFragment.class.getSimpleName()).commit();


            }
        }
    }
}
