package gg.ralvolin.billing.service;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Robolectric's stand-in for the host's start-up: Android creates the manifest's content
 * providers (FirebaseInitProvider, Picasso's, ...) before the app's onCreate, and Robolectric
 * creates none, so this does it, then runs the app's own onCreate. Robolectric picks it by its
 * name for ApplicationSDK.
 */
public class TestApplicationSDK extends ApplicationSDK {
    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
