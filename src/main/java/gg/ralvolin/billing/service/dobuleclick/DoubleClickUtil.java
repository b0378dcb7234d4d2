/*
 * Decides whether a click repeats the previous one on the same view within one second, keeping the
 * last view id and time in static fields shared by every caller.
 */
package gg.ralvolin.billing.service.dobuleclick;

import android.os.SystemClock;

/**
 * Drops a repeated tap: a second click on the same view within a short time.
 */
public class DoubleClickUtil {
    private static final long INTERVAL_MS = 1000;
    private static int lastViewId;
    private static long lastClickTime;

    /** True when this click repeats the last one on the same view and should be dropped. */
    public static synchronized boolean check(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean repeated = viewId == lastViewId && now - lastClickTime < INTERVAL_MS;
        lastViewId = viewId;
        // Stored even for a dropped tap, so taps on one view at 0, 600 and 1500 ms drop the last
        // two.
        lastClickTime = now;
        return repeated;
    }
}
