/*
 * Registers a push token with the offers service and caches it in the "bst_store_prefs"
 * preferences. sendTokenToCloud acts only for the mobile player type. It builds a signed request
 * to /notify/reg-tokens through NGGRequest and enqueues it on the shared client. Only a JSON reply
 * whose "success" is true writes the token, an access-token-sent flag and the store app version.
 * Failures are logged and reported to Crashlytics, and nothing is stored for them.
 * getTokenFromPrefs and saveFcmTokenToPrefs read and write the same "fcm_token" key directly.
 */
package gg.ralvolin.billing.service.fcm

import android.content.Context
import androidx.core.content.edit
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gg.ralvolin.billing.service.ApplicationSDK
import gg.ralvolin.billing.service.constants.Constants
import gg.ralvolin.billing.service.utils.BillingLogger
import gg.ralvolin.billing.service.utils.NGGRequest
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class FcmRepository(private val context: Context) {
    private val sharedPrefs by lazy {
        context.getSharedPreferences("bst_store_prefs", Context.MODE_PRIVATE)
    }


    fun sendTokenToCloud(token: String, accessToken: String) {
        try {
            if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE) {
                val nggRequest = NGGRequest(null, context.applicationContext)
                val request = nggRequest.getRequestNoGameAndSig(
                    ApplicationSDK.environment.offersServiceBaseUrl + "/notify/reg-tokens"
                    , accessToken, token
                )
                // enqueue is asynchronous, so this method returns before any result and the
                // callbacks run on an OkHttp thread.
                ApplicationSDK.client
                    .newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            BillingLogger.i(TAG, "/notify/reg-tokens onFailure: " + e.message)
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }

                        override fun onResponse(call: Call, response: Response) {
                            val body = response.body
                            if (body != null) {
                                // string() consumes the body, so it is read once here and reused
                                // for logging and parsing.
                                val responseBody = body.string()
                                BillingLogger.i(TAG, "/notify/reg-tokens onResponse: \n$responseBody")
                                try {
                                    val responseJson = JSONObject(responseBody)
                                    // A missing or non-boolean "success" counts as false, and then
                                    // no preference is written.
                                    if (responseJson.optBoolean("success")) {
                                        // These edits use apply, so they are written
                                        // asynchronously, unlike the commit in
                                        // saveFcmTokenToPrefs.
                                        sharedPrefs.edit { putString("fcm_token", token) }
                                        // Stored as the string "true" and only when an access
                                        // token accompanied the request.
                                        if (accessToken.isNotEmpty()) sharedPrefs.edit { putString("access_token_send_cloud", "true") }
                                        sharedPrefs.edit { putString("store_app_version", Constants.Store.APP_VERSION) }
                                    }
                                } catch (e: JSONException) {
                                    // A malformed reply is only printed, and the preferences stay
                                    // unchanged.
                                    e.printStackTrace()
                                }
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            // Catches only failures while building or enqueuing the request, not those raised
            // inside the callbacks.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun getTokenFromPrefs(): String {
        // Returns an empty string when no token was ever saved.
        return sharedPrefs.getString("fcm_token", "") ?: ""
    }

    fun saveFcmTokenToPrefs(token: String) {
        sharedPrefs.edit(commit = true) { putString("fcm_token", token) }
    }

    companion object {
        private const val TAG = "FcmRepository"
    }
}
