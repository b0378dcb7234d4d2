package gg.ralvolin.billing.service.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Helper class for showing Toasts from non-UI threads.
 */
public class ToastUtil {

    /**
     * Posts a long toast to the main looper so callers on any thread may use it. A null context
     * returns before logging or posting anything.
     */
    public static void toastToMain(Context context, final String message) {
        if (context == null) {
            return;
        }

        BillingLogger.i("ToastUtil", message);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }

}
