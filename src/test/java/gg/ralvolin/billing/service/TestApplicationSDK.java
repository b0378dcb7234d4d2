/*
 * Before ApplicationSDK.onCreate, this resets two library caches held in statics and creates every
 * content provider the app's manifest declares, attaching each one to this application. Reflection
 * errors or a missing package become an IllegalStateException, which fails start-up.
 */
package gg.ralvolin.billing.service;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's stand-in for the host's start-up: Android creates the manifest's content
 * providers (FirebaseInitProvider, Picasso's, ...) before the app's onCreate, and Robolectric
 * creates none, so this does it, then runs the app's own onCreate. Robolectric picks it by its
 * name for ApplicationSDK. Each test is a new process, so no view model factory or file provider
 * paths stay cached from an earlier test's application.
 */
public class TestApplicationSDK extends ApplicationSDK {
    @Override
    public void onCreate() {
        try {
            // Clearing the shared AndroidViewModelFactory makes the next request build one bound
            // to this application.
            cached(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
            for (ProviderInfo info : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance()).attachInfo(this, info);
            }
            // the shared folders are worked out when first asked, in this test's storage
            ((Map<?, ?>) cached(FileProvider.class, "sCache").get(null)).clear();
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Providers come first, as on a device, so the app's onCreate can use whatever they set
        // up.
        super.onCreate();
    }

    private static Field cached(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
