/*
 * Shows the confirmation screen after a purchase: an intro animation plays first, then the summary
 * card is filled with item, game, order and price details and slides in from above. At the same
 * time the server is asked for rewards tied to the order. The answer either keeps a fallback
 * animation or builds a paged rewards list and, once the card's 1600 ms entrance has passed,
 * collapses the layout so the rewards and the card slide in together. Pressing continue records a
 * statistics event, hands the purchase data, signature and response code to the hosting
 * PurchaseActivity as its result, and finishes it one second later. The steps share the parsed
 * Nowbux response, a reward list filled on the network thread, and the time at which the card
 * animation started.
 */
package gg.ralvolin.billing.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.bean.PurchaseWithNowbuxResponse;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.databinding.FragmentPurchaseSuccessfulBinding;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances should come from newInstance so that the arguments bundle holds every value onCreate
 * reads; the hosting activity must be a PurchaseActivity because onCreate casts it.
 */
public class PurchaseSuccessfulFragment extends Fragment {
    private static final String TAG = "PurchaseSuccessfulFragment";

    /**
     * Bundle keys shared by newInstance and onCreate; if only one side is renamed, the matching
     * field comes back null or false.
     */
    private static final String PACKAGE_NAME = "package_name";
    private static final String PURCHASE_WITH_NOWBUX_RESPONSE = "purchase_with_nowbux_response";
    private static final String PAYMENT_DETAILS_RESPONSE = "paymentDetailsResponse";
    private static final String IS_TEST_ORDER = "isTestOrder";
    private static final String ORDER_DATA_JSON = "orderDataJson";

    private String mPackageName;
    FragmentPurchaseSuccessfulBinding binding;
    private PurchaseActivity mActivity;
    private String mPurchaseWithNowbuxResponseJson;
    private boolean isTestOrder;
    String mPaymentDetails;
    PurchaseWithNowbuxResponse mPurchaseWithNowbuxResponse;
    private Game mGame;
    String mOrderDataJson;

    /**
     * Elapsed-realtime mark taken when the card slide-in starts; triggerRewardCollapseAnimation
     * subtracts it from the current time to wait out the rest of the entrance. While it is still 0
     * the computed delay is negative, so it is clamped to zero.
     */
    private long animationStartTime;
    /**
     * Filled on the OkHttp callback thread and then read on the UI thread through runOnUiThread;
     * it is cleared on each successful response, so a repeated request replaces the entries
     * instead of adding to them.
     */
    private final List<RewardItem> rewardsList = new ArrayList<>();


    /**
     * A null Nowbux response JSON makes every later step treat the order as a regular payment:
     * activity fields supply the displayed values, a different statistics event is sent, and
     * orderDataJson supplies the result extras.
     */
    public static PurchaseSuccessfulFragment newInstance(String packageName, String purchaseWithNowbuxResponseJson, boolean isTestOrder, String paymentDetails, String orderDataJson) {
        PurchaseSuccessfulFragment fragment = new PurchaseSuccessfulFragment();
        Bundle args = new Bundle();
        args.putString(PACKAGE_NAME, packageName);
        args.putString(PURCHASE_WITH_NOWBUX_RESPONSE, purchaseWithNowbuxResponseJson);
        args.putBoolean(IS_TEST_ORDER, isTestOrder);
        args.putString(PAYMENT_DETAILS_RESPONSE, paymentDetails);
        args.putString(ORDER_DATA_JSON, orderDataJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPackageName = getArguments().getString(PACKAGE_NAME);
            mPurchaseWithNowbuxResponseJson = getArguments().getString(PURCHASE_WITH_NOWBUX_RESPONSE);
            isTestOrder = getArguments().getBoolean(IS_TEST_ORDER);
            // The bean is parsed only when the JSON is present, so mPurchaseWithNowbuxResponse
            // stays null on other payment paths; each later choice between a Nowbux order and a
            // regular order tests that null.
            if (mPurchaseWithNowbuxResponseJson != null) {
                mPurchaseWithNowbuxResponse = new Gson().fromJson(mPurchaseWithNowbuxResponseJson, PurchaseWithNowbuxResponse.class);
            }
            mPaymentDetails = getArguments().getString(PAYMENT_DETAILS_RESPONSE);

            // Taken from the static games map by package name; updateView, the click handler and
            // the rewards request all dereference mGame, so the package has to be in that map
            // before this screen opens.
            mGame = BillingService.games.get(mPackageName);
            mOrderDataJson = getArguments().getString(ORDER_DATA_JSON);
        }

        // The cast runs even when there are no arguments; any other activity type throws
        // ClassCastException here.
        mActivity = (PurchaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in the field so that updateView, the reward callbacks and the delayed animations
        // can reach the views after this method returns.
        FragmentPurchaseSuccessfulBinding binding = FragmentPurchaseSuccessfulBinding.inflate(inflater, container, false);
        this.binding = binding;


        // Set the purchase successful pop-up content to be invisible initially
        binding.constraintLayoutPurchaseSuccessful.setVisibility(View.INVISIBLE);
        // Set the animation view to be visible initially
        binding.animationViewPurchaseSuccessful.setVisibility(View.VISIBLE);
        // Play the animation from start to end without repeat
        binding.animationViewPurchaseSuccessful.setRepeatCount(0);
        // Start playing the animation
        binding.animationViewPurchaseSuccessful.playAnimation();

        // Set up the animation listener once the view has been posted
        binding.animationViewPurchaseSuccessful.post(() -> {
            // With a repeat count of 0 the intro ends once, and this listener is the only caller
            // of updateView in the class, so the details are filled in only after the intro has
            // finished.
            binding.animationViewPurchaseSuccessful.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hide the animation view and make the constraint layout visible after the animation ends
                    binding.animationViewPurchaseSuccessful.setVisibility(View.GONE);
                    binding.constraintLayoutPurchaseSuccessful.setVisibility(View.VISIBLE);
                    updateView();
                }
            });
        });

        return binding.getRoot();
    }

    /**
     * Fills the card from PurchaseActivity fields, which the Nowbux response overrides when
     * present. It then wires the continue button, starts the reward request and the card entrance,
     * and tells the frontend to refresh the balance.
     */
    void updateView() {


        try {
            PackageManager pm = getActivity().getPackageManager();
            // The installed application's info provides the icon used as placeholder and as last
            // fallback; a package that is not installed becomes an unchecked RuntimeException.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(mPackageName, 0);
            if (mActivity == null) return;
            // Set product icon
            if (mActivity.getSkuItemDetail().getIcon() != null && !TextUtils.isEmpty(mActivity.getSkuItemDetail().getIcon())) {
                BillingLogger.d(TAG, "Loading item icon from SKU item detail: " + mActivity.getSkuItemDetail().getIcon());
                Picasso.get()
                        .load(mActivity.getSkuItemDetail().getIcon())
                        .placeholder(applicationInfo.loadIcon(pm))
                        .into(binding.imageViewItemIcon);
            } else if (mGame.appIcon != null && !TextUtils.isEmpty(mGame.appIcon)) {
                BillingLogger.d(TAG, "Loading item icon from url (from game icon url): " + applicationInfo.icon);

                Picasso.get()
                        .load(mGame.appIcon)
                        .placeholder(applicationInfo.loadIcon(pm))
                        .into(binding.imageViewItemIcon);
            } else {
                binding.imageViewItemIcon.setImageDrawable(applicationInfo.loadIcon(pm));
            }
            // Set game icon
            if (mGame.appIcon != null && !TextUtils.isEmpty(mGame.appIcon)) {
                BillingLogger.d(TAG, "Loading game icon from Game object: " + mGame.appIcon);
                Picasso.get()
                        .load(mGame.appIcon) // Load the game icon from the Game object
                        .placeholder(applicationInfo.loadIcon(pm))
                        .into(binding.imageViewGameIcon);
            } else {
                binding.imageViewGameIcon.setImageDrawable(applicationInfo.loadIcon(pm));
            }


        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        String orderId = mActivity.orderNo;
        String currency = mActivity.mCurrencyCode;
        String nativeCurrencyprice = mActivity.effectivePrice;
        String currencySymbol = mActivity.symbolSku;

        // For Nowbux orders the order number, currency code and real amount come from the
        // response; the currency symbol still comes from the activity.
        if (mPurchaseWithNowbuxResponse != null) {
            orderId = mPurchaseWithNowbuxResponse.getData().getOrderNo();
            currency = mPurchaseWithNowbuxResponse.getData().getCurrency();

            nativeCurrencyprice = mPurchaseWithNowbuxResponse.getData().getRealAmount();
            mPurchaseWithNowbuxResponse.getData().getNowbuxBalance();
        }
        String priceWithCurrency;
        // The symbol takes precedence over the code, with no separator. Example: symbol "$" and
        // price "4.99" give "$4.99"; with no symbol and currency "USD" the text is "USD4.99".
        if (currencySymbol == null || currencySymbol.isEmpty()) {
            priceWithCurrency = String.format("%s%s", currency, nativeCurrencyprice);
        } else {
            priceWithCurrency = String.format("%s%s",currencySymbol, nativeCurrencyprice);
        }

        binding.textViewProductName.setText(mActivity.skuName);
        binding.textViewGameName.setText(mGame.appName);
        // A TextView scrolls as a marquee only while it is selected, so long game names scroll
        // instead of being cut off.
        binding.textViewGameName.setSelected(true); // Enable marquee effect
        binding.textViewOrderId.setText(orderId);

        binding.tvNativeCurrencyPrice.setText(priceWithCurrency);


        // The listener is attached inside updateView, so the button does nothing until the intro
        // animation has ended.
        binding.buttonContinueToPlay.setOnClickListener(v -> {
            CurrentOrderState currentOrderState = mGame.currentOrderState;
            if (currentOrderState != null) {
                try {
                    Statistics statistics = new Statistics();

                    // The event name depends on the payment path. A failure while recording is
                    // logged and reported but does not stop the result from being sent.
                    statistics.recordEvent(mPurchaseWithNowbuxResponseJson != null ? "PurchaseViaNowbuxCompletedAcknowledged" : "UserAcknowledgedPaymentCompleted", currentOrderState.toJson(), "PurchaseSuccessfulScreen");
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            sendResultAndClose();
        });

        if (isTestOrder) { // Use the member variable to check if the order is a test order
            binding.textViewTestOrder.setVisibility(View.VISIBLE);
        } else {
            binding.textViewTestOrder.setVisibility(View.GONE);
        }

        // Fetch rewards and update UI
        fetchRewardsAndUpdateUI(orderId);


        // Setup the layout to prepare for measuring the height
        binding.cardViewPurchaseSuccessful.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the slide-in starts only on the first layout pass; later
                // layouts, such as the reward collapse, would otherwise restart it.
                binding.cardViewPurchaseSuccessful.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BillingLogger.d(TAG, "CardView height: " + binding.cardViewPurchaseSuccessful.getHeight());
                // The height is known only after layout. Example: a 600 px card starts at
                // translationY -600, fully above its resting place.
                int startY = -binding.cardViewPurchaseSuccessful.getHeight();
                int endY = 0;

                // Set initial position of the card view off-screen at the top
                binding.cardViewPurchaseSuccessful.setTranslationY(startY);


                // Slide-in animation
                ObjectAnimator slideIn = ObjectAnimator.ofFloat(binding.cardViewPurchaseSuccessful, "translationY", endY);
                // The 800 ms slide-in plus the 800 ms bounce below make the 1600 ms that
                // triggerRewardCollapseAnimation uses as totalAnimationTime; changing either
                // duration without that constant makes the collapse start early or late.
                slideIn.setDuration(800);
                slideIn.setInterpolator(new DecelerateInterpolator());

                // Vibration animation
                ObjectAnimator vibrate = ObjectAnimator.ofFloat(binding.cardViewPurchaseSuccessful, "translationY", endY, endY - 20, endY);
                // The keyframes 0, -20, 0 lift the card 20 px and bring it back down after it
                // lands.
                vibrate.setDuration(800); // Adjust duration for vibration
                vibrate.setInterpolator(new DecelerateInterpolator());

                // Chain animations
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(slideIn, vibrate);


                // playSequentially starts the bounce only after the slide-in ends, so both never
                // change translationY at the same time.
                animatorSet.start();

                // Start tracking time for the collapse animation
                animationStartTime = SystemClock.elapsedRealtime();

                BillingLogger.d(TAG, "CardView slide-in animation started");

            }
        });
        // The frontend is told to refresh the Nowbux balance with a message that depends on the
        // player type; other player types get no message.
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.NOWGG) {
            ContentValues contentValues = new ContentValues();
            if (getActivity() != null)
                Util.sendInfoToFrontend(contentValues, "updateNowbuxBalance", getActivity().getApplicationContext(), false);
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            if (getActivity() != null)
                Util.sendCommandToBSFrontend(getActivity().getApplicationContext(), "onNowbuxUpdated");
        }

    }

    /**
     * Precedence for the result extras: a Nowbux response supplies the code, the nested
     * INAPP_PURCHASE_DATA object as JSON text, and the signature. Otherwise orderDataJson supplies
     * the signature and code while the purchase data stays the payment details string. With
     * neither, the code is 0 and the signature is empty.
     */
    private void sendResultAndClose() {
        Intent resultIntent = new Intent();
        String purchaseData = mPaymentDetails;
        int responseCode = 0;
        String signature = "";
        if (mPurchaseWithNowbuxResponse != null) {
            responseCode = mPurchaseWithNowbuxResponse.getCode();
            // Read from the raw JSON rather than the bean so the nested object is passed on as
            // JSON text; this throws if "data" or the nested object is missing or is not an
            // object.
            String INAPP_PURCHASE_DATA = JsonParser.parseString(mPurchaseWithNowbuxResponseJson)
                    .getAsJsonObject()
                    .getAsJsonObject("data")
                    .getAsJsonObject("INAPP_PURCHASE_DATA")
                    .toString();
            purchaseData = INAPP_PURCHASE_DATA;

            signature = mPurchaseWithNowbuxResponse.getData().getINAPP_DATA_SIGNATURE();
        } else if (mOrderDataJson != null) {

            // Parse directly into JsonObject
            JsonObject orderDataJson = JsonParser.parseString(mOrderDataJson).getAsJsonObject();

            // Access values using JsonObject methods
            signature = orderDataJson.get("INAPP_DATA_SIGNATURE").getAsString();
            // Gson's get returns null for an absent key, so both INAPP_DATA_SIGNATURE and
            // RESPONSE_CODE must be present or this click throws a NullPointerException.
            responseCode = orderDataJson.get("RESPONSE_CODE").getAsInt();

        }
        resultIntent.putExtra("RESPONSE_CODE", responseCode);
        resultIntent.putExtra("INAPP_PURCHASE_DATA", purchaseData);
        resultIntent.putExtra("INAPP_DATA_SIGNATURE", signature);


       // Only for the BS5 player type, a summary is also sent to the frontend; payment_details is
       // added only for Nowbux orders. Amount and currency here come from the activity fields, not
       // from the Nowbux values shown on screen.
       if(ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5 && getActivity() != null){
           try {
               JSONObject JSONObject = new JSONObject();
               JSONObject.put("purchase_details", purchaseData);
               JSONObject.put("amount", mActivity.effectivePrice);
               JSONObject.put("currency", mActivity.mCurrencyCode);
               JSONObject.put("is_test_order", isTestOrder);
               JSONObject.put("package_name", mPackageName);
               if(mPurchaseWithNowbuxResponse != null) {
                   JSONObject.put("payment_details", mPaymentDetails);
               }
               JSONObject.put("is_nowbux_order",  (mPurchaseWithNowbuxResponse != null));
               Util.sendCommandToBSFrontend(getActivity().getApplicationContext(), "onIAPCompleted", "nowgg", JSONObject.toString());
           } catch (JSONException e) {
               BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
               FirebaseCrashlytics.getInstance().recordException(e);
           }
       }

        // The result is set right away, and finish is posted 1000 ms later on a Handler bound to
        // the calling thread's looper, which is the main thread for a click.
        mActivity.setResult(Activity.RESULT_OK, resultIntent);

        new Handler().postDelayed(() -> {
            mActivity.finish();
        }, 1000);
    }
    /**
     * The gradient runs diagonally from the origin to the text width and text size, and CLAMP
     * repeats the end colours beyond that range. The text must already be set, because the width
     * is measured from the current text.
     */
    private void setGradientTextColorForNowbuxBalance(TextView textView) {
        float totalWidth = textView.getPaint().measureText(textView.getText().toString());

        // Define the gradient
        LinearGradient gradient = new LinearGradient(
                0, 0, totalWidth, textView.getTextSize(),
                new int[]{Color.parseColor("#FFDF5B"), Color.parseColor("#E3AA0E")}, // Start and end colors
                new float[]{0, 1}, // Positions of the colors (0 to 1)
                Shader.TileMode.CLAMP // Tile mode
        );

        textView.getPaint().setShader(gradient);
    }

    /**
     * Sends order_no to the rewards endpoint. Every outcome of the callback ends on the UI thread
     * in either setupDefaultViewPager or setupViewPagerWithRewards; if building or enqueuing the
     * request throws, the exception is only logged and reported, and neither of them runs.
     */
    public void fetchRewardsAndUpdateUI(String orderId) {

        try {
            NGGRequest ngg = new NGGRequest(mGame, getContext());
            // Example: order ABC123 becomes the parameter string order_no=ABC123.
            String params = "order_no=" + orderId;

            Request request = ngg.getRequest(ApplicationSDK.baseUrl + "/v2/order/getRewardsOnPaymentSucces", params);


            ApplicationSDK.client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    BillingLogger.e(TAG, "/v2/order/getRewardsOnPaymentSucces onFailure: " + e.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // OkHttp callbacks run off the UI thread, so every view change goes through
                    // the activity's runOnUiThread.
                    mActivity.runOnUiThread(() -> setupDefaultViewPager());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            String responseBody = response.body().string();
                            BillingLogger.d(TAG, "Rewards response: " + responseBody);

                            JSONObject jsonResponse = new JSONObject(responseBody);
                            boolean success = jsonResponse.getBoolean("success");

                            if (success) {
                                // "data" is used only when it is a JSON array; a missing key, null
                                // or an object leads to the default view.
                                final JSONArray data = jsonResponse.opt("data") instanceof JSONArray ? jsonResponse.optJSONArray("data") : null;
                                rewardsList.clear();

                                if (data != null && data.length() > 0) {
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject reward = data.getJSONObject(i);
                                        String rewardType = reward.getString("reward_type");
                                        // -1 marks any reward type other than the two that
                                        // getLayoutForRewardType supports.
                                        int layoutId = getLayoutForRewardType(rewardType);

                                        // Unknown reward types are dropped. If every entry is
                                        // dropped, the list is empty and the default view is set up.
                                        if (layoutId == -1) {
                                            BillingLogger.d(TAG, "Skipping unsupported reward type: " + rewardType);
                                            continue;
                                        }

                                        // A missing amount is stored as the string "0".
                                        String amount = reward.optString("amount", "0");
                                        rewardsList.add(new RewardItem(rewardType, amount));
                                        BillingLogger.d(TAG, "Added reward: " + rewardType + " with amount: " + amount);
                                    }

                                    // Update UI based on the results
                                    mActivity.runOnUiThread(() -> {
                                        if (rewardsList.isEmpty()) setupDefaultViewPager();
                                        else setupViewPagerWithRewards(rewardsList);
                                    });
                                } else {
                                    BillingLogger.d(TAG, "No rewards found or data is not an array.");
                                    mActivity.runOnUiThread(() -> setupDefaultViewPager());
                                }
                            } else {
                                mActivity.runOnUiThread(() -> setupDefaultViewPager());
                            }

                        } else {
                            // Closed explicitly here because the body is not read on this path; on
                            // the success path, string() reads and closes it.
                            response.close();
                            mActivity.runOnUiThread(() -> setupDefaultViewPager());
                        }
                    } catch (Exception e) {
                        // Also catches JSON errors such as a missing success flag or reward_type,
                        // so a malformed answer falls back to the default view.
                        BillingLogger.e(TAG, "getRewardsOnSuccess Exception: " + e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);
                        mActivity.runOnUiThread(() -> setupDefaultViewPager());
                    }
                }
            });
        } catch (Exception e) {
            BillingLogger.e(TAG, (Arrays.toString(e.getStackTrace())));
            FirebaseCrashlytics.getInstance().recordException(e);
            BillingLogger.i(TAG, "getRewardsOnSuccess: Exception" + e.getMessage());
        }

    }

    // Helper method to fall back to the default animation view when no rewards are shown
    private void setupDefaultViewPager() {
        binding.viewPagerRewards.setVisibility(View.GONE);
        binding.dotsLayout.setVisibility(View.GONE);
        binding.animationView.playAnimation();

    }

    /**
     * Example: "nowbux_cashback" maps to the Nowbux layout, while any other string, including a
     * differently cased one, gives -1.
     */
    private int getLayoutForRewardType(String rewardType) {
        switch (rewardType) {
            case "surprise_gift":
                return R.layout.viewpager_rewards_surprise_capsule;
            case "nowbux_cashback":
                return R.layout.viewpager_rewards_nowbux;
            default:
                return -1;
        }
    }

    private void setupViewPagerWithRewards(List<RewardItem> rewardsList) {
        if (!isAdded()) return; // the screen closed before the rewards answer came
        // The adapter receives the activity's order number, which for Nowbux orders can differ
        // from the response order number shown on the card.
        RewardsPagerAdapter adapter = new RewardsPagerAdapter(getContext(), rewardsList, mGame, mActivity.orderNo);
        binding.viewPagerRewards.setAdapter(adapter);

        setupDotsIndicator(rewardsList.size());

        // Trigger UI collapse animation and animate the rewards list
        boolean shouldConfetti = true;
        // Example: a single surprise_gift gives no confetti; a single nowbux_cashback, or two
        // rewards of any types, gives confetti.
        if (rewardsList.size() == 1) {
            shouldConfetti = !"surprise_gift".equals(rewardsList.get(0).type);
        }

        // The only caller passes a non-empty list, so with rewards present the collapse is always
        // scheduled.
        if (!rewardsList.isEmpty()) {
            BillingLogger.d(TAG, "Rewards list is not empty, triggering reward collapse animation");
            triggerRewardCollapseAnimation(shouldConfetti);
        }
    }

    private void triggerRewardCollapseAnimation(boolean shouldConfetti) {
        long currentTime = SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - animationStartTime;
        long totalAnimationTime = 1600;
        // Example: rewards arriving 500 ms after the slide-in started give a delay of 1100 ms;
        // arriving after 2000 ms give -400, which is clamped to 0.
        long delay = totalAnimationTime - elapsedTime;

        if (delay <= 0) delay = 0; // Make sure that if the time is passed, we trigger the animation immediately

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // The delayed task may run after the fragment is detached, when requireContext and
            // getResources would throw, so it returns early.
            if (!isAdded()) return; // the screen closed while the collapse waited
            // Inflate the collapsed layout
            View collapsedView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_collapsed_purchase_successful, binding.constraintLayoutIapItem, false);
            ConstraintLayout collapsedConstraintLayout = collapsedView.findViewById(R.id.constraintLayoutIapItem);

            // Apply the collapsed layout's constraints directly
            ConstraintSet collapsedConstraintSet = new ConstraintSet();
            // clone copies constraints keyed by view id, so the ids in the collapsed layout must
            // match the children of constraintLayoutIapItem they are applied to.
            collapsedConstraintSet.clone(collapsedConstraintLayout);

            // Make the viewPagerRewards invisible while measuring
            binding.viewPagerRewards.setVisibility(View.INVISIBLE);

            // Begin delayed transition and apply the constraints with animation
            TransitionManager.beginDelayedTransition(binding.constraintLayoutIapItem, new AutoTransition().setDuration(1000));
            // beginDelayedTransition must be called before applyTo so that the constraint change
            // is animated over 1000 ms instead of jumping.
            collapsedConstraintSet.applyTo(binding.constraintLayoutIapItem);

            // Post-layout adjustments to set viewPagerRewards and the content card properly
            binding.viewPagerRewards.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed on the first pre-draw so that the offsets and the slide-in are
                    // applied once, when the new layout already has measured sizes.
                    binding.viewPagerRewards.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Get the measured heights of viewpager and the card
                    float viewPagerHeight = binding.viewPagerRewards.getHeight();
                    float contentCardHeight = binding.cardViewPurchaseSuccessful.getHeight();

                   // Set initial positions off-screen
                    binding.viewPagerRewards.setTranslationY(-viewPagerHeight);
                    // Each view starts a full height above its final place. Example: a 300 px
                    // pager starts at translationY -300 and slides to 0.
                    binding.cardViewPurchaseSuccessful.setTranslationY(-contentCardHeight);

                    // Now make the viewPagerRewards visible again
                    binding.viewPagerRewards.setVisibility(View.VISIBLE);

                    // Animate both viewPagerRewards and the content card to their final positions
                    AnimatorSet animatorSet = new AnimatorSet();

                    ObjectAnimator rewardsSlideIn = ObjectAnimator.ofFloat(binding.viewPagerRewards, "translationY", 0);
                    rewardsSlideIn.setDuration(1000);
                    rewardsSlideIn.setInterpolator(new DecelerateInterpolator());

                    ObjectAnimator fragmentSlideIn = ObjectAnimator.ofFloat(binding.cardViewPurchaseSuccessful, "translationY", 0);
                    fragmentSlideIn.setDuration(1000);
                    fragmentSlideIn.setInterpolator(new DecelerateInterpolator());

                    // Both 1000 ms slides run together, so the rewards and the card arrive at the
                    // same moment.
                    animatorSet.playTogether(rewardsSlideIn, fragmentSlideIn);
                    animatorSet.start();

                    // Confetti reuses animationView, the same view that setupDefaultViewPager
                    // plays when there are no rewards.
                    if (shouldConfetti) {
                        binding.animationView.playAnimation();
                    }

                    // Only show dots if there is more than 1 item in the ViewPager adapter
                    if (binding.viewPagerRewards.getAdapter() != null &&
                            binding.viewPagerRewards.getAdapter().getItemCount() > 1) {
                        binding.dotsLayout.setVisibility(View.VISIBLE);
                    }
                    // Returning true lets this frame draw with the new offsets already set.
                    return true;
                }
            });

            // Now update the layout params for viewpager and fragment content
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.cardViewPurchaseSuccessful.getLayoutParams();
            // The card is reanchored below the pager and above the continue button with the
            // compressed margins; these LayoutParams are set after the ConstraintSet was applied,
            // so they take precedence for the card.
            params.topToBottom = binding.viewPagerRewards.getId();
            params.bottomToTop = binding.buttonContinueToPlay.getId();
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.purchase_successful_pop_up_content_padding_top_compressed);
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.purchase_successful_pop_up_content_padding_bottom_compressed);
            binding.cardViewPurchaseSuccessful.setLayoutParams(params);

            // Adjust the padding to fit the layout
            binding.constraintLayoutIapItem.setPadding(binding.constraintLayoutIapItem.getPaddingLeft(), 0, binding.constraintLayoutIapItem.getPaddingRight(), binding.constraintLayoutIapItem.getPaddingBottom());
            // The header is removed together with the top padding above, giving its space to the
            // rewards pager.
            binding.purchaseSuccessHeader.setVisibility(View.GONE);

        }, delay);
    }

    /**
     * One dot per reward, with the first marked active; the 8 px margins are raw pixels.
     * removeAllViews keeps repeated calls from stacking dots, and the layout stays hidden until
     * the collapse shows it for more than one item.
     */
    private void setupDotsIndicator(int size) {
        LinearLayout dotsLayout = binding.dotsLayout;
        dotsLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.dot_inactive);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(8, 0, 8, 0);
            dot.setLayoutParams(params);
            dotsLayout.addView(dot);
        }
        // The guard keeps an empty list from reading a missing first child.
        if (size > 0) {
            ((ImageView) dotsLayout.getChildAt(0)).setImageResource(R.drawable.dot_active);
        }
    }

}
