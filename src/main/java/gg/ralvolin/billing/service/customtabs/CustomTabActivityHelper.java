/*
 * bindCustomTabsService starts an asynchronous connection whose callbacks set or clear client.
 * getSession creates a session from that client only when first asked. unbindCustomTabsService
 * releases the connection and resets all three fields. Bind and unbind must be paired on the same
 * activity, since the connection is held until unbind, and a fresh bind is possible only after it.
 */
package gg.ralvolin.billing.service.customtabs;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * Keeps the connection to the browser's Custom Tabs service while an activity is started, and
 * opens Custom Tabs in it.
 */
public class CustomTabActivityHelper {
    /**
     * Set only by the connection callback, so it is still null right after bindCustomTabsService
     * returns.
     */
    private CustomTabsClient client;
    private CustomTabsSession session;
    private CustomTabsServiceConnection connection;

    /** Opens the page when no browser offers Custom Tabs. */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri,
                                     CustomTabFallback fallback) {
        // Falls back only when no browser supports Custom Tabs and a fallback was given; with a
        // null fallback it still tries launchUrl.
        if (CustomTabsClient.getPackageName(activity, null) == null && fallback != null) {
            fallback.openUri(activity, uri);
        } else {
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /** The session of the bound browser, or null while none is bound. */
    public CustomTabsSession getSession() {
        // Before the service connects, this returns null, and callers must accept that.
        if (client == null) {
            session = null;
        } else if (session == null) {
            // Created once per client, with no callback, and reused on later calls.
            session = client.newSession(null);
        }
        return session;
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        // Returns early while already bound or binding, so repeated calls bind once; it does
        // nothing when no Custom Tabs browser exists.
        if (client != null || connection != null || packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(@NonNull ComponentName name, @NonNull CustomTabsClient customTabsClient) {
                client = customTabsClient;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The session is cleared with the client because it belonged to the lost
                // connection.
                client = null;
                session = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        // Without a connection there is nothing to unbind.
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        // With connection null, a later bindCustomTabsService call can connect again.
        connection = null;
    }
}
