/*
 * Forwards package-installed broadcasts to the StoreActivity it was built with, passing the new
 * package's name.
 */
package gg.ralvolin.billing.service.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hands each newly installed package to the store, which completes its download. */
public class PackageAddedReceiver extends BroadcastReceiver {
    private final StoreActivity activity;

    public PackageAddedReceiver(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions and intents without data are ignored; for the data
        // "package:com.example.game" the scheme-specific part is "com.example.game".
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            activity.handlePackageAdded(context, intent.getData().getSchemeSpecificPart());
        }
    }
}
