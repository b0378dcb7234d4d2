/*
 * Card-payment screen that collects card number, expiry and CVV in a Braintree CardForm and pays
 * an order through the game backend. onCreate reads the arguments set by newInstance and looks up
 * the game. onCreateView wires the form, buttons and text watchers, while onResume and
 * onConfigurationFetched configure the form, the latter also collecting device data. Submitting
 * tokenizes the card through the host PurchaseActivity's mBraintreeFragment, and the nonce from
 * onPaymentMethodNonceCreated is posted asynchronously to /v1/pay/execPay. Success opens
 * PurchaseResultFragment; failure sets an INTERNAL_ERROR code on the activity and finishes it.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.braintreepayments.api.Card;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.models.BraintreePaymentResult;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.Configuration;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.OnCardFormFieldFocusedListener;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CardForm;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.ToastUtil;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CreditCardFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CreditCardFragment extends Fragment implements OnCardFormFieldFocusedListener,
        OnCardFormSubmitListener, View.OnClickListener, PaypalMessageListener, TextWatcher {
    private final String TAG = CreditCardFragment.class.getSimpleName();
    
    /**
     * Argument keys of the action, the order number and the package name. newInstance and onCreate
     * must use the same keys.
     */
    private static final String ARG_ACTION = "action";
    private static final String ARG_ORDER_NO = "orderNo";
    private static final String ARG_PACKAGE_NAME = "packageName";
    
    /**
     * Compared by exact string: Purchase pays orderNo, any other value pays the activity's
     * orderNo, and after a successful reply only Purchase or Recharging opens a result screen.
     */
    private String action;
    /**
     * Order number taken from the arguments; it is paid only when action is Purchase.
     */
    private String orderNo;
    
    private View btn_purchase;
    
    private CardForm card_form;
    private CardEditText cardEditText;
    private ExpirationDateEditText expirationDateEditText;
    /**
     * Card type derived from the typed number when focus moves away from the card number field.
     */
    private CardType mCardType;
    
    /**
     * Filled asynchronously by DataCollector in onConfigurationFetched and sent with execPay;
     * until that callback fires it is null, and string concatenation then writes it as the text
     * null.
     */
    private String mDeviceData;
    private String packageName;
    /**
     * Looked up from BillingService.games in onCreate; execPay hands it to NGGRequest to build the
     * request.
     */
    private Game game;
    
    /**
     * Set in onAttach only when the host is a PurchaseActivity; the non-Purchase path reads its
     * orderNo.
     */
    private PurchaseActivity activity;

    public CreditCardFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param action Purchase or Recharging
     * @param orderNo purchase order No
     * @return A new instance of fragment CreditCardFragment.
     */
    public static CreditCardFragment newInstance(String action, String orderNo, String packageName) {
        // The values travel in the arguments Bundle so that a fragment re-created by the system
        // gets the same data back in onCreate.
        CreditCardFragment fragment = new CreditCardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        args.putString(ARG_ORDER_NO, orderNo);
        args.putString(ARG_PACKAGE_NAME, packageName);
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
        // Without arguments, action, orderNo, packageName and game all stay null.
        if (getArguments() != null) {
            action = getArguments().getString(ARG_ACTION);
            orderNo = getArguments().getString(ARG_ORDER_NO);
            packageName = getArguments().getString(ARG_PACKAGE_NAME);
            game = BillingService.games.get(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_credit_card, container, false);
        view.findViewById(R.id.btn_return).setOnClickListener(this);
        card_form = view.findViewById(R.id.card_form);
        // The form is made visible here, but its fields are configured later, in onResume.
        card_form.setVisibility(View.VISIBLE);
        card_form.setOnFormFieldFocusedListener(this);
        card_form.setOnCardFormSubmitListener(this);
        
        cardEditText = card_form.getCardEditText();
        // The fragment watches both the card number and the expiry field, so afterTextChanged
        // rechecks both on every edit.
        cardEditText.addTextChangedListener(this);
        expirationDateEditText = card_form.getExpirationDateEditText();
        expirationDateEditText.addTextChangedListener(this);
        
        btn_purchase = view.findViewById(R.id.btn_purchase);
        btn_purchase.setOnClickListener(this);
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // setup needs an AppCompatActivity host, so it runs only while attached; number,
            // expiry and CVV are required, the holder name is disabled, and postal code and mobile
            // number are optional.
            card_form.cardRequired(true)
                    .cardholderName(CardForm.FIELD_DISABLED)
                    .expirationRequired(true)
                    .cvvRequired(true)
                    .postalCodeRequired(false)
                    .mobileNumberRequired(false)
                    .actionLabel("Purchase")
                    .setup((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onCardFormFieldFocused(View field) {
        // Returns early while the host activity has no Braintree fragment; the cast assumes a
        // PurchaseActivity host.
        if (getActivity() != null && ((PurchaseActivity)getActivity()).mBraintreeFragment == null) return;
        // When focus moves to any field other than the card number, the card type is derived from
        // the number typed so far.
        if (!(field instanceof CardEditText) && !TextUtils.isEmpty(card_form.getCardNumber())) {
            CardType cardType = CardType.forCardNumber(card_form.getCardNumber());
            if (mCardType != cardType) {
                mCardType = cardType;
            }
        }
    }

    @Override
    public void onCardFormSubmit() {
        onPurchase();
    }
    
    public void onPurchase() {
        // Shows the progress bar and passes the form values to Card.tokenize with the activity's
        // Braintree fragment; the nonce is handled in onPaymentMethodNonceCreated and failures in
        // onError.
        if (getActivity() != null) {
            ((PurchaseActivity)getActivity()).showProgressBar();
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(card_form.getCardNumber())
                    .expirationMonth(card_form.getExpirationMonth())
                    .expirationYear(card_form.getExpirationYear())
                    .cvv(card_form.getCvv())
                    .postalCode(card_form.getPostalCode());
            Card.tokenize(((PurchaseActivity)getActivity()).mBraintreeFragment, cardBuilder);
        }
    }

    @Override
    public void onClick(View view) {
        // The purchase button and the form's submit action both lead to onPurchase; the return
        // button pops the back stack to the previous screen.
        if (view.getId() == R.id.btn_purchase) {
            onPurchase();
        } else if (view.getId() == R.id.btn_return) {
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onConfigurationFetched(Configuration configuration) {
        // Ignored while the fragment is not visible, so a hidden instance neither reconfigures the
        // form nor collects device data.
        if (!isVisible()) return;
        if (getActivity() != null) {
            card_form.cardRequired(true)
                    .cardholderName(CardForm.FIELD_DISABLED)
                    .expirationRequired(true)
                    .cvvRequired(true)
                    .postalCodeRequired(false)
                    .mobileNumberRequired(false)
                    .actionLabel("Purchase")
                    .setup((AppCompatActivity) getActivity());
    
            // Device data arrives later through this callback and is kept for the next execPay
            // request.
            DataCollector.collectDeviceData(((PurchaseActivity) getActivity()).mBraintreeFragment,
                    deviceData -> mDeviceData = deviceData);
        }
    }

    @Override
    public void onError(Exception error) {
        BillingLogger.i(TAG, "Error received (" + error.getClass() + ") : " + error.getMessage() + " | " + error);
        // Shows the error message and hides the progress bar shown by onPurchase or
        // onPaymentMethodNonceCreated.
        if (getActivity() != null) {
            ToastUtil.toastToMain(getActivity(), error.getMessage());
            ((PurchaseActivity)getActivity()).hideProgressBar();
        }
    }

    @Override
    public void onBraintreePaymentResult(BraintreePaymentResult result) {
        // Only logged; completion of the payment is handled through the nonce callback instead.
        BillingLogger.i(TAG, "onBraintreePaymentResult: ");
    }

    @Override
    public void onCancel(int requestCode) {
        // Only a cancellation toast is shown; the progress bar is left as it is.
        BillingLogger.i(TAG, "onCancel: " + requestCode);
        if (getActivity() != null) ToastUtil.toastToMain(getActivity(), getString(R.string.Payment_cancelled));
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        if (getActivity() != null) ((PurchaseActivity)getActivity()).showProgressBar();
        String nonce = paymentMethodNonce.getNonce();
        
        // For Purchase, the order number from the arguments is paid; otherwise the activity's
        // current orderNo is used, and an empty one sends nothing. execPay is posted to the main
        // looper rather than run inside this callback.
        if (action.equals("Purchase")) {
            new Handler(Looper.getMainLooper()).post(() -> execPay(nonce, orderNo));
        } else {
            if (!activity.orderNo.isEmpty()) new Handler(Looper.getMainLooper()).post(() -> execPay(nonce, activity.orderNo));
        }
    }
    
    private void execPay(String nonce, String orderNo) {
        if (getActivity() != null) ((PurchaseActivity)getActivity()).showProgressBar();
        try {
            // For orderNo 42, device data D and nonce abc, the parameters read
            // orderNo=42&deviceData=D&extraData={"nonce":"abc"}; the nonce goes in as raw JSON
            // text, not Base64 as in the drop-in service.
            Request request = new NGGRequest(game, getActivity()
                    .getApplicationContext()).getRequest(ApplicationSDK.baseUrl + "/v1/pay/execPay", "orderNo="
                    + orderNo + "&deviceData=" + mDeviceData + "&extraData={\"nonce\":\"" + nonce + "\"}");
            // enqueue returns at once, and OkHttp runs the callback on a background thread; user
            // messages go through ToastUtil.toastToMain.
            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    BillingLogger.i(TAG, "/v1/pay/execPay onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    if (getActivity() != null) {
                        ((PurchaseActivity)getActivity()).hideProgressBar();
                        ToastUtil.toastToMain(getActivity(), getString(R.string.Payment_time_out));
                    }
                }
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // If the fragment has detached by the time the reply arrives, the response is
                    // dropped without reading its body.
                    if (getActivity() != null) {
                        ((PurchaseActivity)getActivity()).hideProgressBar();
                        ResponseBody body = response.body();
                        if (body != null) {
                            String responseBodyString = body.string();
                            BillingLogger.i(TAG, "/v1/pay/execPay onResponse:\n" + responseBodyString);
                            JsonObject jsonObject = JsonParser.parseString(responseBodyString).getAsJsonObject();
                            // OkHttp calls onResponse for any HTTP status, so the outcome depends
                            // only on the JSON success flag in the body.
                            boolean success = jsonObject.getAsJsonPrimitive("success").getAsBoolean();
                            if (success) {
                                // Each success path replaces mainLayout with a result screen for
                                // the same action and package and keeps this screen on the back
                                // stack.
                                if (action.equals("Purchase")) {
                                    ToastUtil.toastToMain(getActivity(), getString(R.string.Purchase_Successful));
                                    if (getActivity() != null) {
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Purchase", packageName))
                                                .addToBackStack("").commit();
                                    }
                                } else if (action.equals("Recharging")) {
                                    ToastUtil.toastToMain(getContext(), getString(R.string.Purchase_Successful));
                                    if (getActivity() != null) {
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.mainLayout, PurchaseResultFragment.newInstance("Recharging", packageName))
                                                .addToBackStack("").commit();
                                    }
                                }
                            } else {
                                // On failure the activity still returns RESULT_OK; the error
                                // travels in the RESPONSE_CODE extra as INTERNAL_ERROR, and the
                                // backend's codeMsg is only logged before the activity closes.
                                Intent intent = new Intent();
                                intent.putExtra("RESPONSE_CODE", ErrorCode.INTERNAL_ERROR.getErrorCode());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                BillingLogger.i(TAG, "execPay failed codeMsg: " +
                                        jsonObject.getAsJsonPrimitive("codeMsg").getAsString());
                                getActivity().finish();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors while building or enqueuing the request are only logged and reported to
            // Crashlytics.
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "execPay: Exception " + e.getMessage());
        }
    }

    /**
     * Only afterTextChanged reacts to edits; this callback and onTextChanged do nothing.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is enabled once both number and expiry validate; the CVV is not part of this
        // check, and nothing here disables the button again if a field later becomes invalid.
        if (cardEditText.isValid() && expirationDateEditText.isValid()) {
            btn_purchase.setEnabled(true);
        }
    }
}
