/*
 * Forwards every Timber log call to Crashlytics: it stores priority, tag and message as custom
 * keys, then records a throwable as a non-fatal exception or, when there is none, adds the message
 * to the Crashlytics log.
 */
package gg.ralvolin.billing.service.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import timber.log.Timber

class CrashlyticsTree : Timber.Tree() {  // inheriting the Tree class
    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        crashlytics.setCustomKey(CRASHLYTICS_KEY_PRIORITY, priority)

        // A null tag leaves the tag key from an earlier call in place, because nothing here clears
        // it.
        tag?.let {
            crashlytics.setCustomKey(CRASHLYTICS_KEY_TAG, it)
        }

        crashlytics.setCustomKey(CRASHLYTICS_KEY_MESSAGE, message)

        if (t != null) {
            crashlytics.recordException(t)
        } else {
            crashlytics.log(message)
        }
    }

    companion object {
        private const val CRASHLYTICS_KEY_PRIORITY = "priority"
        private const val CRASHLYTICS_KEY_TAG = "tag"
        private const val CRASHLYTICS_KEY_MESSAGE = "message"
    }
}
