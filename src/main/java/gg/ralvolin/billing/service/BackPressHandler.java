/*
 * Implements double-press-to-exit on top of WebView back navigation. When the WebView can't go
 * back, the first press shows a toast, opens a 2-second window and records an analytics event. A
 * second press inside that window exits through the callback. If the event is still being
 * recorded, the exit waits for its completion, with a 5-second fallback through exitOnce. Timing
 * runs on a main-looper Handler.
 */
package gg.ralvolin.billing.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.Util;

/**
 * Manages back press logic with double-press to exit functionality and analytics tracking.
 */
public class BackPressHandler {

    private static final String TAG = "BackPressHandler";
    private final Context context;
    private final WebView webView;
    private final String uuid;
    /**
     * volatile, so a value stored by setAdvertisingId on another thread is seen when the event is
     * recorded.
     */
    private volatile String advertisingId;
    private final BackPressCallback callback;

    /**
     * Time in ms of the last first press. At 0 the window check is false at startup, because 0 +
     * 2000 is never greater than the current time.
     */
    private long backPressedTime = 0;
    private Toast exitIntentConfirmationToast;
    private boolean backPressedTrackingEventInProgress = false;
    /**
     * Set when a second press arrives while the event is still in flight; it tells the completion
     * callback to exit.
     */
    private boolean pendingExit = false;
    private final Handler exitPressedHandler = new Handler(Looper.getMainLooper());

    public interface BackPressCallback {
        void onExit();
    }

    public BackPressHandler(Context context, WebView webView, String uuid, String advertisingId,
                            BackPressCallback callback) {
        this.context = context;
        this.webView = webView;
        this.uuid = uuid;
        this.advertisingId = advertisingId;
        this.callback = callback;
        // Fallback exit posted with a 5000 ms delay. It is built here because it calls instance
        // methods, and it clears pendingExit before exiting.
        this.exitOnce = () -> {
            pendingExit = false;
            exitActivity();
        };
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public void handleBackPressed() {
        // WebView history takes priority: a press that can go back never touches the toast or the
        // timer.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (isSecondPressWithinWindow()) {
            BillingLogger.d(TAG, "handleBackPressed: second press recorded within window");
            cancelExitToastIfAny();
            if (!backPressedTrackingEventInProgress) {
                exitActivity();
            } else {
                pendingExit = true;
                exitPressedHandler.removeCallbacks(exitOnce);
                exitPressedHandler.postDelayed(exitOnce, 5000);
            }
        } else {
            // Example: a first press at t=10000 sets backPressedTime. A press at 11500 passes
            // 12000 > 11500 and exits; a press at 12500 starts a new window instead.
            showExitIntentToast();
            backPressedTime = System.currentTimeMillis();
            startBackPressedTrackingEvent();
        }
    }

    private boolean isSecondPressWithinWindow() {
        long currentTime = System.currentTimeMillis();
        return backPressedTime + 2000 > currentTime;
    }

    private void cancelExitToastIfAny() {
        if (exitIntentConfirmationToast != null) {
            exitIntentConfirmationToast.cancel();
        }
    }

    private void showExitIntentToast() {
        // Cancelling the previous toast first means only one exit toast shows at a time.
        cancelExitToastIfAny();
        View view = View.inflate(context, R.layout.toast_exit_intent, null);
        exitIntentConfirmationToast = new Toast(context.getApplicationContext());
        exitIntentConfirmationToast.setDuration(Toast.LENGTH_SHORT);
        exitIntentConfirmationToast.setView(view);
        exitIntentConfirmationToast.show();
    }

    private void startBackPressedTrackingEvent() {
        backPressedTrackingEventInProgress = true;
        BillingLogger.d(TAG, "startBackPressedTrackingEvent: starting back pressed tracking event uuid: " +
                uuid + ", advertisingId: " + this.advertisingId);
        // Whichever of the completion and the fallback runs first clears pendingExit. A fallback
        // that runs first leaves the completion with nothing to do. A completion that runs first
        // removes the fallback. Either way the exit runs once.
        Util.recordStoreEvent("back_pressed_from_store_activity", uuid, "2.2.11", "", "",
                this.advertisingId, () -> {
                    backPressedTrackingEventInProgress = false;
                    if (pendingExit) {
                        exitPressedHandler.removeCallbacks(exitOnce);
                        pendingExit = false;
                        exitActivity();
                    } else {
                        exitPressedHandler.removeCallbacks(exitOnce);
                    }
                });
    }

    private final Runnable exitOnce;

    /**
     * With no callback, exiting does nothing.
     */
    private void exitActivity() {
        if (callback != null) {
            BillingLogger.d(TAG, "exitActivity: exiting activity via callback");
            callback.onExit();
        }
    }
}
