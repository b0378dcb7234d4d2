/*
 * Shows the payment-failed screen for the order held by the host PurchaseActivity and handles its
 * buttons. newInstance stores a package name, onCreate resolves it to a Game through
 * BillingService.games, and onAttach keeps the activity so onCreateView and onClick can read its
 * orderNo. Closing records an acknowledgement event from the game's current order state, then
 * returns PAYMENT_FAILED to the caller and finishes the activity. The feedback link opens a survey
 * page for the order, using a delivery route chosen from the player type.
 */
package gg.ralvolin.billing.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.databinding.FragmentFailedNewBinding;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.Util;

import java.util.Arrays;

public class PurchaseFailedFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "PurchaseFailedFragment";
    private static final String ARG_PACKAGE_NAME = "packageName";
    /**
     * Set only when the host context is a PurchaseActivity; onCreateView and onClick read orderNo
     * from it directly, so this fragment needs that host.
     */
    private PurchaseActivity activity;
    /**
     * Resolved in onCreate; null when there were no arguments or the package name isn't a key of
     * BillingService.games.
     */
    private Game game;

   /**
    * Empty public constructor so the framework can recreate the fragment; arguments arrive only
    * through newInstance.
    */
   public PurchaseFailedFragment() {
    }

    /**
     * packageName is the key into BillingService.games that onCreate resolves to game; an unknown key
     * leaves game null.
     */
    public static PurchaseFailedFragment newInstance(String packageName) {
        BillingLogger.i(TAG, "newInstance: ");
        PurchaseFailedFragment fragment = new PurchaseFailedFragment();
        Bundle args = new Bundle();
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
        BillingLogger.i(TAG, "onCreate: ");
        if (getArguments() != null) {
            String packageName = getArguments().getString(ARG_PACKAGE_NAME);
            game = BillingService.games.get(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentFailedNewBinding binding = FragmentFailedNewBinding.inflate(inflater, container, false);
        binding.supportCopy.setOnClickListener(this);
        binding.buttonClose.setOnClickListener(this);
        binding.tvFeedback.setOnClickListener(this);
        binding.tvOrderId.setText(activity.orderNo);

        // Order numbers starting with "nb" get the buy_nowbux title and all others get buy_item;
        // the null check sends a missing order number to buy_item.
        if (activity.orderNo != null && activity.orderNo.startsWith("nb")) {
            binding.textViewTitle.setText(R.string.buy_nowbux);
        } else {
            binding.textViewTitle.setText(R.string.buy_item);
        }
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        // Copies a fixed support address to the clipboard and confirms with a short toast.
        if (view.getId() == R.id.support_copy) {
            if (getActivity() != null) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "support@company.example");
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.button_close || view.getId() == R.id.close) {
            // Any exception while recording, including one from reading game, is only logged and
            // sent to Crashlytics, so the result below is still set and the activity still
            // finishes.
            try {
                CurrentOrderState currentOrderState = game.currentOrderState;
                if (currentOrderState != null) {
                    // The event name follows the same "nb" prefix rule as the title, e.g. order
                    // "nb123" records PurchaseNowbuxFailedAcknowledged.
                    if (activity.orderNo.startsWith("nb")) {
                        new Statistics().recordEvent("PurchaseNowbuxFailedAcknowledged", currentOrderState.toJson(), "PurchaseFailedScreen");
                    } else {
                        new Statistics().recordEvent("UserAcknowledgedPaymentFailed", currentOrderState.toJson(), "PurchaseFailedScreen");
                    }
                }
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (getActivity() != null) {
                Intent intent = new Intent();
                // RESULT_OK is only the activity result code; the failure itself travels in the
                // RESPONSE_CODE extra.
                intent.putExtra("RESPONSE_CODE", ErrorCode.PAYMENT_FAILED.getErrorCode());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else if (view.getId() == R.id.tv_feedback) {
            // The tap is dropped when DoubleClickUtil.check reports a repeat for this view id.
            if (DoubleClickUtil.check(view.getId())) {
                return;
            }
            // The order number becomes the order_id query parameter of the survey link.
            String url = "https://www.surveymonkey.com/r/RB3D8JH?order_id=" + activity.orderNo;
            // BS5 and MOBILE player types each have their own Util call; any other value packs the
            // link into ContentValues under paymentUrl and sends it under the paymentSDKURL key.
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
        }
    }
}
