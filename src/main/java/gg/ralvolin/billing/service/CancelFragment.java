/*
 * Shows a confirmation when the user tries to leave a purchase. If the activity's selected offer
 * is a discount or cashback, it shows a reminder of that offer; otherwise it shows a plain cancel
 * prompt. newInstance packs the package name and the opening screen into arguments, and onCreate
 * turns them into the shared Game from BillingService.games and the from label. onCreateView then
 * picks the layout from the host PurchaseActivity's offers. Every button in either layout goes to
 * onClick, which closes the activity as canceled, pops the back stack, or opens a feedback survey,
 * reporting each choice to Statistics with the game's current order state.
 */
package gg.ralvolin.billing.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.databinding.ExitItentConfirmationPopUpBinding;
import gg.ralvolin.billing.service.databinding.FragmentCancelNewBinding;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.OfferUtils;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.Util;

import java.util.Arrays;

public class CancelFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = CancelFragment.class.getSimpleName();

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String FROM = "from";

    /**
     * Per-package state shared with the rest of the service; only its currentOrderState is read
     * here, as the analytics payload. It stays null when there are no arguments or no entry for
     * the package.
     */
    private Game game;

    /**
     * Set only when the host is a PurchaseActivity; onCreateView and onClick read its offers,
     * orderNo and needSendCanceled without a null check, so the fragment expects that host.
     */
    private PurchaseActivity activity;
    /**
     * Matched exactly against "PaymentWaitingScreen" and "PurchaseScreen" in onClick; any other
     * value sends no close event.
     */
    private String from;

    public CancelFragment() {
        // Required empty public constructor
    }

    /**
     * packageName is the key into BillingService.games. from names the screen that opened this one and
     * picks the analytics event sent on close.
     */
    public static CancelFragment newInstance(String packageName, String from) {
        BillingLogger.i(TAG, "newInstance: ");
        CancelFragment fragment = new CancelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(FROM, from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PurchaseActivity) {
            this.activity = (PurchaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingLogger.i(TAG, "onCreate: ");
        if (getArguments() != null) {
            String packageName = getArguments().getString(ARG_PACKAGE_NAME);
            game = BillingService.games.get(packageName);
            from = getArguments().getString(FROM);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded each time the view is built, before the layout is chosen, so recreating the
        // view sends CancelAlertShown again.
        recordImpression();
        // The outer check uses the selected offer's type, but the shown percentage prefers the
        // global offer when it is the same type and has a percentage. Example: selected and global
        // are both discounts with "10" and "20"; the global one wins and the text reads 20%. If
        // neither offer supplies a percentage, the inflated exit binding is dropped and control
        // falls through to the plain layout below.
        if (OfferUtils.isDiscountOffer(activity.selectedOffer)) {
            ExitItentConfirmationPopUpBinding binding =
                    inflateAndSetupExitBinding(inflater, container);
            if (activity.globalOffer != null && activity.globalOffer.getDiscountPercentage() != null &&
                    OfferUtils.isDiscountOffer(activity.globalOffer)) {
                return getDiscountUI(binding, activity.globalOffer.getDiscountPercentage());
            } else if (activity.selectedOffer != null && activity.selectedOffer.getDiscountPercentage() != null &&
                    OfferUtils.isDiscountOffer(activity.selectedOffer)) {
                return getDiscountUI(binding, activity.selectedOffer.getDiscountPercentage());
            }
        } else if (OfferUtils.isCashbackOffer(activity.selectedOffer)) {
            ExitItentConfirmationPopUpBinding binding =
                    inflateAndSetupExitBinding(inflater, container);
            if (activity.globalOffer != null && activity.globalOffer.getCashbackPercentage() != null &&
                    OfferUtils.isCashbackOffer(activity.globalOffer)) {
                return getCashbackUi(binding, activity.globalOffer.getCashbackPercentage());
            } else if (activity.selectedOffer != null && activity.selectedOffer.getCashbackPercentage() != null &&
                    OfferUtils.isCashbackOffer(activity.selectedOffer)) {
                return getCashbackUi(binding, activity.selectedOffer.getCashbackPercentage());
            }
        }
        // Plain cancel prompt, used when the selected offer is neither a discount nor cashback, or
        // when no percentage was found.
        FragmentCancelNewBinding binding = FragmentCancelNewBinding.inflate(inflater, container, false);
        binding.buttonDontCancel.setOnClickListener(this);
        binding.buttonConfirm.setOnClickListener(this);
        binding.tvFeedback.setOnClickListener(this);
        //get the string from resources
        if (activity.orderNo != null && activity.orderNo.startsWith("nb")) {
            // An order number starting with "nb" gets the nowbux title instead of the item title.
            binding.textViewTitle.setText(R.string.buy_nowbux);
        } else {
            binding.textViewTitle.setText(R.string.buy_item);
        }
        return binding.getRoot();
    }


    /**
     * Wires all four clickable views of the offer layout to onClick before the caller fills in its
     * text.
     */
    private ExitItentConfirmationPopUpBinding inflateAndSetupExitBinding(LayoutInflater inflater, ViewGroup container) {
        ExitItentConfirmationPopUpBinding binding =
                ExitItentConfirmationPopUpBinding.inflate(inflater, container, false);
        binding.buttonLeaveAnyway.setOnClickListener(this);
        binding.buttonPayNow.setOnClickListener(this);
        binding.ivClose.setOnClickListener(this);
        binding.tvFeedback.setOnClickListener(this);
        return binding;
    }

    /**
     * percent arrives as a string and gets a % appended, so "5" shows as 5%. Clearing the tint
     * lets the logo keep its own colors.
     */
    private ConstraintLayout getCashbackUi(ExitItentConfirmationPopUpBinding binding, String percent) {
        binding.tvExitIntentDesc
                .setText(getString(R.string.cashback_awaits_desc, percent + "%"));
        binding.tvTitleExitIntent.setText(R.string.cashback_awaits);
        binding.logoImage.setImageResource(R.drawable.nowbux);
        binding.logoImage.setImageTintList(null);
        return binding.getRoot();
    }

    private ConstraintLayout getDiscountUI(ExitItentConfirmationPopUpBinding binding, String percent) {
        binding.tvTitleExitIntent.setText(R.string.discount_awaits);
        binding.logoImage.setImageResource(R.drawable.ic_offer);
        binding.tvExitIntentDesc.setText(getString(R.string.discount_awaits_desc, percent + "%"));
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        // Confirm and leave anyway both end the purchase. The analytics call has its own try, so a
        // null game or from, or a failing toJson, is only logged and reported to Crashlytics, and
        // the activity still closes.
        if (view.getId() == R.id.button_confirm || view.getId() == R.id.button_leave_anyway) {
            try {
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null) {
                    if (from.equals("PaymentWaitingScreen")) {
                        new Statistics().recordEvent("WaitingForPaymentConfirmationClosed",
                                currentOrderState.toJson(), from);
                    } else if (from.equals("PurchaseScreen")) {
                        new Statistics().recordEvent("PaymentScreenClosed",
                                currentOrderState.toJson(), from);
                    }
                }
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (getActivity() != null) {
                // Set before finish, so it is already true while the activity finishes.
                activity.needSendCanceled = true;
                getActivity().finish();
            }
        } else if (view.getId() == R.id.button_dont_cancel || view.getId() == R.id.button_pay_now || view.getId() == R.id.iv_close) {
            try {
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null) {
                    new Statistics().recordEvent("DontCancelClicked",
                            currentOrderState.toJson(), from);
                }
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } else if (view.getId() == R.id.tv_feedback) {

            // When DoubleClickUtil.check returns true, the click is ignored.
            if (DoubleClickUtil.check(view.getId())) {
                return;
            }
            // The survey link carries the current order number as a query parameter; a null
            // orderNo is appended as the text null.
            String url = "https://www.surveymonkey.com/r/RB3D8JH?order_id=" + activity.orderNo;
            // How the link opens depends on the player type: BS5 and MOBILE each have a helper
            // that takes the activity. Any other type sends the link under the paymentUrl key in a
            // paymentSDKURL message.
            if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
                if (getActivity() != null) {
                    Util.sendInfoToBSFrontend(getActivity(), url);
                }
            } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
                if (getActivity() != null) {
                    Util.sendInfoToChromeTabs(getActivity(), url);
                }
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("paymentUrl", url);
                contentValues.put("anyOtherINFO", "anyOtherINFO");
                if (getActivity() != null) {
                    Util.sendInfoToFrontend(contentValues, "paymentSDKURL",
                            getActivity().getApplicationContext(), false);
                }
            }
        }
    }

    /**
     * Skips the event when there is no current order state. Any exception, including one from a
     * null game, is logged and reported rather than thrown out of onCreateView.
     */
    private void recordImpression() {
        try {
            CurrentOrderState currentOrderState = game.currentOrderState;
            if (currentOrderState != null) {
                new Statistics().recordEvent(
                        "CancelAlertShown",
                        currentOrderState.toJson(), from);
            }
        } catch (Exception e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
