/*
 * Shows the failure screen for a purchase that did not complete and carries the error code back to
 * the caller. newInstance stores the package name and the error code's integer value as arguments.
 * onCreate maps the integer back to an ErrorCode and looks up the shared Game. onClick copies a
 * support address to the clipboard, closes with the error code as the activity result after an
 * analytics event, or opens the feedback survey according to the player type.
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

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gg.ralvolin.billing.service.bean.CurrentOrderState;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.constants.ErrorCode;
import gg.ralvolin.billing.service.databinding.FragmentIncompleteNewBinding;
import gg.ralvolin.billing.service.dobuleclick.DoubleClickUtil;
import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.Statistics;
import gg.ralvolin.billing.service.utils.Util;

import java.util.Arrays;

public class IncompleteFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = IncompleteFragment.class.getSimpleName();

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ERROR_CODE_PARAM = "errorCode";

    /**
     * Looked up in BillingService.games; its currentOrderState is the payload of the close event.
     */
    private Game game;
    /**
     * Restored from the integer argument; the close path calls getErrorCode on it, so it must be
     * non-null by then.
     */
    private ErrorCode errorCode;
    /**
     * Host PurchaseActivity, set in onAttach; onCreateView and onClick read orderNo through it.
     */
    private PurchaseActivity activity;

    public IncompleteFragment() {
        // Required empty public constructor
    }

    public static IncompleteFragment newInstance(String packageName, ErrorCode errorCode) {
        BillingLogger.i(TAG, "newInstance: ");
        IncompleteFragment fragment = new IncompleteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        // The enum is stored by its integer code, so errorCode must not be null here; onCreate
        // reverses the mapping.
        args.putInt(ERROR_CODE_PARAM, errorCode.getErrorCode());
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
            // getInt yields 0 when the key is absent.
            int errorCodeValue = getArguments().getInt(ERROR_CODE_PARAM);
            errorCode = ErrorCode.Companion.fromErrorCode(errorCodeValue);
            game = BillingService.games.get(packageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentIncompleteNewBinding binding = FragmentIncompleteNewBinding.inflate(inflater, container, false);
        binding.supportCopy.setOnClickListener(this);
        binding.buttonClose.setOnClickListener(this);
        binding.tvFeedback.setOnClickListener(this);
        //get the string from resources
        if (activity.orderNo != null && activity.orderNo.startsWith("nb")) {
            // Order numbers starting with "nb" get the nowbux title, the same rule the close event
            // uses to pick its name.
            binding.textViewTitle.setText(R.string.buy_nowbux);
        } else {
            binding.textViewTitle.setText(R.string.buy_item);
        }
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.support_copy) {
            if (getActivity() != null) {
                // Copies a fixed support address and confirms with a short toast; the clipboard
                // service comes from the host activity.
                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "support@store.example");
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.copied, Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.button_close || view.getId() == R.id.close) {
            if (getActivity() != null) {
                try {
                    // The event name depends on the order kind. orderNo is not null-checked here,
                    // but this runs inside the try, so a failure is only logged and reported and
                    // the result below is still set.
                    CurrentOrderState currentOrderState = game.currentOrderState;
                    if (currentOrderState != null) {
                        if (activity.orderNo.startsWith("nb")) {
                            new Statistics().recordEvent("PurchaseNowbuxFailedAcknowledged",
                                    currentOrderState.toJson(), "IncompletePaymentScreen");
                        } else {
                            new Statistics().recordEvent("UserAcknowledgedPaymentFailed",
                                    currentOrderState.toJson(), "IncompletePaymentScreen");
                        }
                    }
                } catch (Exception e) {
                    BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // The caller receives RESULT_OK with the failure in RESPONSE_CODE, so the outcome
                // must be read from that extra rather than from the result code.
                Intent billingResponse = new Intent();
                billingResponse.putExtra("RESPONSE_CODE", errorCode.getErrorCode());
                getActivity().setResult(Activity.RESULT_OK, billingResponse);
                getActivity().finish();
            }
        } else if (view.getId() == R.id.tv_feedback) {

            // When DoubleClickUtil.check returns true, the click is ignored.
            if (DoubleClickUtil.check(view.getId())) {
                return;
            }
            String url = "https://www.surveymonkey.com/r/RB3D8JH?order_id=" + activity.orderNo;
            // Same routing as the cancel screen: BS5 and MOBILE use their helpers with the
            // activity, and any other player type sends the link as paymentUrl in a paymentSDKURL
            // message.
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
}
