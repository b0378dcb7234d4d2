/*
 * Replaces Util.parcelResultReceiver under Robolectric so that a ResultReceiver passed to another
 * screen comes back as the same object, and its send calls reach the original handler.
 */
package gg.ralvolin.billing.service;

import android.os.ResultReceiver;

import gg.ralvolin.billing.service.utils.Util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of sending a ResultReceiver through a Parcel: on Android the copy that comes
 * out still calls the original through its binder; Robolectric's Parcel loses that binder. So
 * the copy is the original here.
 */
@Implements(Util.class)
public class ShadowBinderReceiver {
    @Implementation
    public static ResultReceiver parcelResultReceiver(ResultReceiver resultReceiver) {
        // This is the identity, so a null argument also gives null back.
        return resultReceiver;
    }
}
