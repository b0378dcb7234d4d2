/*
 * Wraps the platform NotificationChannel constructor in one static call; the private constructor
 * keeps the class from being instantiated, so callers pass an id, display name and importance to
 * create.
 */
package gg.ralvolin.billing.service;

import android.app.NotificationChannel;

import androidx.annotation.NonNull;

public final class NotificationChannelFactory {
    @NonNull
    public static NotificationChannel create(@NonNull final String id,
                                             @NonNull final CharSequence name,
                                             final int importance) {
        return new NotificationChannel(id, name, importance);
    }

    private NotificationChannelFactory() {}

    @SuppressWarnings("unused")
    public static void reserved() {

    }
}
