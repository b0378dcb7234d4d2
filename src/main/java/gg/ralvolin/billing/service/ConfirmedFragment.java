/*
 * Shows the result of a paid top-up. newInstance stores the amount, the test and nowbux flags and
 * the purchase JSON in the fragment's arguments, and onCreateView reads them back. The order
 * number is not an argument: it comes from the hosting PurchaseActivity captured in onAttach. The
 * continue button either asks that activity for payment details or finishes it.
 */
package gg.ralvolin.billing.service;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import gg.ralvolin.billing.service.databinding.FragmentConfirmedBinding;
import gg.ralvolin.billing.service.utils.BillingLogger;

/**
 * Screen shown once a nowBux top-up is paid: the amount added and the order. Continuing goes on
 * to buy the item with the new balance; a test order, whose result is already set, just closes.
 */
public class ConfirmedFragment extends Fragment {

    /**
     * Tag under which this fragment logs.
     */
    public static final String TAG = "ConfirmedFragment";
    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_NOWBUX_AMOUNT = "nowbuxAmount";
    private static final String ARG_IS_TEST_ORDER = "isTestOrder";
    private static final String ARG_IS_NOWBUX_ORDER = "isNowbuxOrder";
    private static final String ARG_INAPP_PURCHASE_DATA = "inappPurchaseData";
    /**
     * Set in onAttach only when the host is a PurchaseActivity; onCreateView reads orderNo from it
     * and hands clicks to it.
     */
    private PurchaseActivity activity;

    /**
     * The values go into the arguments Bundle rather than fields, so they survive the system
     * recreating the fragment.
     */
    public static ConfirmedFragment newInstance(String packageName, String nowbuxAmount, boolean isTestOrder,
                                                boolean isNowbuxOrder, String inappPurchaseDataJson) {
        BillingLogger.i(TAG, "newInstance: ");
        ConfirmedFragment fragment = new ConfirmedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        args.putString(ARG_NOWBUX_AMOUNT, nowbuxAmount);
        args.putBoolean(ARG_IS_TEST_ORDER, isTestOrder);
        args.putBoolean(ARG_IS_NOWBUX_ORDER, isNowbuxOrder);
        args.putString(ARG_INAPP_PURCHASE_DATA, inappPurchaseDataJson);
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        boolean isTestOrder = args.getBoolean(ARG_IS_TEST_ORDER);
        boolean isNowbuxOrder = args.getBoolean(ARG_IS_NOWBUX_ORDER);
        FragmentConfirmedBinding binding = FragmentConfirmedBinding.inflate(inflater, container, false);
        // Shows the amount as passed in, e.g. "500" gives "+500 nowBux".
        binding.tvUpdatedNowbuxBalance.setText("+" + args.getString(ARG_NOWBUX_AMOUNT) + " nowBux");
        binding.tvOrderId.setText(activity.orderNo);
        // The test label is shown only for test orders and takes no space otherwise.
        binding.textViewTestOrder.setVisibility(isTestOrder ? View.VISIBLE : View.GONE);
        binding.animationView.playAnimation();
        binding.buttonContinueIap.setOnClickListener(v -> {
            // Only a nowbux order that is not a test moves on to paymentDetailsAPI; any other
            // combination closes the activity.
            if (isNowbuxOrder && !isTestOrder) {
                activity.paymentDetailsAPI();
            } else {
                activity.finish();
            }
        });
        return binding.getRoot();
    }
}
