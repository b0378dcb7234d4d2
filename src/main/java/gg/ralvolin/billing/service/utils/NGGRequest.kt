/*
 * Builds OkHttp requests for the billing service from a parameter string of the form "a=1&b=2".
 * getRequest parses that string into a TreeMap sorted by key, adds game identity, a timestamp and
 * a nonce, and appends an MD5 signature. The map is then written back out as a form-encoded POST
 * body. The other builders skip the signature, send a JSON body with a bearer token, or move the
 * parameters into a GET query string. Every builder sends the same Lang header, taken from the
 * default locale, and an X-Location JSON header built on ApplicationSDK.bstProps plus SDK, device
 * and platform fields. When game is null, every game-derived value is null.
 */
package gg.ralvolin.billing.service.utils

import android.content.Context
import android.util.Log

import gg.ralvolin.billing.service.ApplicationSDK
import gg.ralvolin.billing.service.Game
import gg.ralvolin.billing.service.constants.Constants
import gg.ralvolin.utils.UtilSingleton

import java.util.Locale
import java.util.TreeMap
import java.util.UUID

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

/**
 * 1. 签名、构造okhttp request对象
 * 2. 网络层打印日志用的
 *   .replace("=", ":")
 *   .replace("&", "\n")
 * 3. okhttp 報文 支持 application/x-www-form-urlencoded
 */
class NGGRequest(
    var game: Game?,
    var context: Context
) {



    @JvmOverloads
    @Throws(JSONException::class)
    fun getRequest(
        withToken: Boolean = true,
        url: String,
        contentStr: String
    ): okhttp3.Request {

        //constStr to map
        val map = contentStr2TreeMap(contentStr)
        // A null token or appId is still stored in the map, and toContentStr later writes it as
        // the text "null".
        if (withToken) {
            map["token"] = game?.token
        }
        map["appId"] = game?.appId
        if (game?.isInGameIdGame == true) {
            map["inGameId"] = game?.inGameId
        }
        // The millisecond timestamp and the random UUID nonce make the signature input differ on
        // every call, even when the parameters are identical.
        map["timestamp"] = System.currentTimeMillis().toString()
        map["nonce"] = UUID.randomUUID().toString()
        //sign, then convert map to content string
        val data = toContentStr(getSignedMap(map))

        // Logging runs only when the "ngg" tag is loggable at DEBUG. The replace calls print one
        // "key:value" per line, and the body that is sent stays unchanged.
        if (Log.isLoggable("ngg", Log.DEBUG)) {
            BillingLogger.d("ngg", "\n" + url)
            BillingLogger.d(
                "ngg", "\n" + data.replace("=", ":")
                    .replace("&", "\n")
            )
        }
        val body = data.toRequestBody("application/x-www-form-urlencoded".toMediaType())
        // Simplified Chinese is sent as "en", Traditional Chinese as "zh"
        var lang = Locale.getDefault().language
        // Only languages whose code contains "zh" are remapped. "CN" and "Hans" are checked before
        // the Traditional markers, so "zh-Hans-CN" becomes "en", "zh-Hant-TW" becomes "zh", and
        // "zh-Hant-CN" also becomes "en". A bare "zh" tag falls through to the else branch and
        // stays "zh".
        if (lang.contains("zh", true)) {
            val languageTag = Locale.getDefault().toLanguageTag()
            lang = if (languageTag.contains("CN", true) || languageTag.contains("Hans", true)) {
                "en"
            } else if (languageTag.contains("TW", true) || languageTag.contains("HK", true) || languageTag.contains("MO", true) || languageTag.contains(
                    "Hant",
                    true
                )
            ) {
                "zh"
            } else {
                lang
            }
        }

        // When bstProps is set, the keys below are put onto the object that bstProps.json returns.
        val location: JSONObject = if (ApplicationSDK.bstProps != null) {
            ApplicationSDK.bstProps.json
        } else {
            JSONObject()
        }
        val currentOrderState = game?.currentOrderState
        if (currentOrderState != null) {
            // Only this builder adds the current order's payment identifier to the header.
            location.put("uniquePaymentIdentifier", currentOrderState.uniquePaymentIdentifier)
        }

        // In org.json, putting a null value removes the key, so a null game leaves appId and
        // inGameId out of the header.
        location.put("location", "game_sdk")
            .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
            .put("location", "game_sdk")
            .put("versionName", "2.2.11")
            .put("versionCode", 265)
            .put("appId", game?.appId)
            .put("countryCode", Util.getCountryCode(context))
            .put("platform", platform)
            .put("deviceType", ApplicationSDK.mDeviceType)
            .put("sourcePackage", "gg.ralvolin.billing.service2")


        if (game?.isInGameIdGame == true) {
            location.put("inGameId", game?.inGameId)
        }


        // The Authorization and Sign-type headers are fixed literals here. The body carries its
        // own media type, and a Content-Type header is also added.
        val builder = okhttp3.Request.Builder()
            .url(url)
            .method("POST", body)
            .addHeader("Authorization", "jwt")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Lang", lang)
            .addHeader("Sign-type", "sign_web")
            .addHeader("X-Location", location.toString())
        return builder.build()

    }

    /**
     * Follows the same path as getRequest but adds no token, timestamp, nonce or signature. In the
     * body, inGameId is added whenever it is non-null and non-empty. In the header, it is added
     * only when isInGameIdGame is true.
     */
    @Throws(JSONException::class)
    fun getRequestNoSig(
        url: String,
        contentStr: String
    ): okhttp3.Request {

        //constStr to map
        val map = contentStr2TreeMap(contentStr)
        map["appId"] = game?.appId
        if (game?.inGameId!=null&&game?.inGameId!="") {
            map["inGameId"] = game?.inGameId
        }

        //convert map to content string
        val data = toContentStr(map)


        if (Log.isLoggable("ngg", Log.DEBUG)) {
            BillingLogger.d("ngg", "\n" + url)
            BillingLogger.d(
                "ngg", "\n" + data.replace("=", ":")
                    .replace("&", "\n")
            )
        }
        val body = data.toRequestBody("application/x-www-form-urlencoded".toMediaType())


        // Simplified Chinese is sent as "en", Traditional Chinese as "zh"
        var lang = Locale.getDefault().language
        if (lang.contains("zh", true)) {
            val languageTag = Locale.getDefault().toLanguageTag()
            lang = if (languageTag.contains("CN", true) || languageTag.contains("Hans", true)) {
                "en"
            } else if (languageTag.contains("TW", true) || languageTag.contains("HK", true) || languageTag.contains("MO", true) || languageTag.contains(
                    "Hant",
                    true
                )
            ) {
                "zh"
            } else {
                lang
            }
        }
        val location: JSONObject = if (ApplicationSDK.bstProps != null) {
            ApplicationSDK.bstProps.json
        } else {
            JSONObject()
        }
        location.put("location", "game_sdk")
            .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
            .put("versionName", "2.2.11")
            .put("versionCode", 265)
            .put("appId", game?.appId)
            .put("countryCode", Util.getCountryCode(context))
            .put("platform", platform)
            .put("deviceType", ApplicationSDK.mDeviceType)
            .put("sourcePackage", "gg.ralvolin.billing.service2")

        if (game?.isInGameIdGame == true) {
            location.put("inGameId", game?.inGameId)
        }


        val builder = okhttp3.Request.Builder()
            .url(url)
            .method("POST", body)
            .addHeader("Authorization", "jwt")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Lang", lang)
            .addHeader("Sign-type", "sign_web")
            .addHeader("X-Location", location.toString())
        return builder.build()

    }

    /**
     * Does not read game at all. The body is JSON built from the FCM token and device details from
     * UtilSingleton, and the caller's access token is sent as a Bearer credential.
     */
    @Throws(JSONException::class)
    fun getRequestNoGameAndSig(url: String, accessToken: String, fcmToken: String): okhttp3.Request {
        Timber.d("getRequestNoGameAndSig() called with: url = $url")
        val json =
            JSONObject()
                .put("fcm_token", fcmToken)
                .put("locale", UtilSingleton.getInstance().locale)
                .put("country", UtilSingleton.getInstance().country)
                .put("device_uuid", UtilSingleton.getInstance().getDeviceId(context))
                .put("device_name", UtilSingleton.getInstance().deviceModel);
        // Unlike the other builders, this body is JSON, so the Content-Type header below is set to
        // match.
        val body = json.toString().toRequestBody("application/json".toMediaType())

        // Simplified Chinese is sent as "en", Traditional Chinese as "zh"
        var lang = Locale.getDefault().language
        if (lang.contains("zh", true)) {
            val languageTag = Locale.getDefault().toLanguageTag()
            lang = if (languageTag.contains("CN", true) || languageTag.contains("Hans", true)) {
                "en"
            } else if (languageTag.contains("TW", true) || languageTag.contains("HK", true) || languageTag.contains("MO", true) || languageTag.contains(
                    "Hant",
                    true
                )
            ) {
                "zh"
            } else {
                lang
            }
        }


        val location: JSONObject = if (ApplicationSDK.bstProps != null) {
            ApplicationSDK.bstProps.json
        } else {
            JSONObject()
        }

        // Values read from SharedPreferences default to an empty string when the key is missing,
        // so these header keys are present even then.
        location.put("location", "game_sdk")
            .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
            .put("versionName", "2.2.11")
            .put("versionCode", 265)
            .put("countryCode", Util.getCountryCode(context))
            .put("platform", platform)
            .put("deviceType", ApplicationSDK.mDeviceType)
            .put("device_uuid",
                context.getSharedPreferences( "account", Context.MODE_PRIVATE).getString("account_access_token", ""))
            .put("fcm_token",
                context.getSharedPreferences( "bst_store_prefs",
                    Context.MODE_PRIVATE
                ).getString("fcm_token", ""))
            .put("locale", UtilSingleton.getInstance().locale)
            .put("country", UtilSingleton.getInstance().country)
            .put("sourcePackage", "gg.ralvolin.billing.service2")
        HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        // This builder uses the imported Request name, which is the same okhttp3.Request type that
        // the other builders name in full.
        val builder = Request.Builder()
            .url(url)
            .method("POST", body)
            .addHeader("Authorization", "Bearer $accessToken")
            .addHeader("Content-Type", "application/json")
            .addHeader("Lang", lang)
            .addHeader("Sign-type", "sign_web")
            .addHeader("X-Location", location.toString())

        return builder.build()
    }

    /**
     * Builds the same unsigned parameter string as getRequestNoSig, but appends it to the URL
     * instead of sending it as a body.
     */
    @Throws(JSONException::class)
    fun getRequestWithGetMethod(url: String, contentStr: String): okhttp3.Request {

        //constStr to map
        val map = contentStr2TreeMap(contentStr)
        // Every caller of toContentStr puts appId first, so the map is never empty when it is
        // serialized.
        map["appId"] = game?.appId
        if (game?.inGameId!=null&&game?.inGameId!="") {
            map["inGameId"] = game?.inGameId
        }


        //convert map to content string
        val data = toContentStr(map)


        if (Log.isLoggable("ngg", Log.DEBUG)) {
            BillingLogger.d("ngg", "\n" + url)
            BillingLogger.d(
                "ngg", "\n" + data.replace("=", ":")
                    .replace("&", "\n")
            )
        }

        // Simplified Chinese is sent as "en", Traditional Chinese as "zh"
        var lang = Locale.getDefault().language
        if (lang.contains("zh", true)) {
            val languageTag = Locale.getDefault().toLanguageTag()
            lang = if (languageTag.contains("CN", true) || languageTag.contains("Hans", true)) {
                "en"
            } else if (languageTag.contains("TW", true) || languageTag.contains("HK", true) || languageTag.contains("MO", true) || languageTag.contains(
                    "Hant",
                    true
                )
            ) {
                "zh"
            } else {
                lang
            }
        }


        val location: JSONObject = if (ApplicationSDK.bstProps != null) {
            ApplicationSDK.bstProps.json
        } else {
            JSONObject()
        }
        location.put("location", "game_sdk")
            .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
            .put("versionName", "2.2.11")
            .put("versionCode", 265)
            .put("appId", game?.appId)
            .put("countryCode", Util.getCountryCode(context))
            .put("platform", platform)
            .put("deviceType", ApplicationSDK.mDeviceType)
            .put("sourcePackage", "gg.ralvolin.billing.service2")
        if (game?.isInGameIdGame == true) {
            location.put("inGameId", game?.inGameId)
        }


        val builder = okhttp3.Request.Builder()
            .url("$url?$data")
            .method("GET", null)
            .addHeader("Authorization", "jwt")
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Lang", lang)
            .addHeader("Sign-type", "sign_web")
            .addHeader("X-Location", location.toString())
        return builder.build()

    }

    /**
     * Splits on "&" and then on the first "=" only, so "a=b=c" gives key "a" and value "b=c". Each
     * pair must contain "=" for keyValue[1] to exist. A repeated key keeps its last value, and an
     * empty string gives an empty map.
     */
    private fun contentStr2TreeMap(contentStr: String): TreeMap<String, String?> {
        var retMap = TreeMap<String, String?>()
        if (contentStr.isNotEmpty()) {
            val pairs = contentStr.split("&");
            pairs.forEach {
                val keyValue = it.split("=", limit = 2);
                retMap.put(keyValue[0], keyValue[1]);
            }
        }
        return retMap
    }

    /**
     * Writes the pairs in TreeMap key order, each followed by "&", then removes the final "&". A
     * null value is written as "null". The map must be non-empty, because deleteCharAt is given
     * the last index of the buffer.
     */
    private fun toContentStr(signedMap: TreeMap<String, String?>): String {
        val dataBuf = StringBuilder()
        signedMap.forEach {
            dataBuf.append(it.key).append("=").append(it.value).append("&")
        }
        dataBuf.deleteCharAt(dataBuf.lastIndex)
        return dataBuf.toString()
    }

    /**
     * Values are read in key order and each is followed by "|", the last one included, before the
     * login token is appended. For example, values 1 and 2 with login token T hash "1|2|T". The
     * "signature" key is added only after hashing, so it is not part of its own input. The same
     * map instance is modified and returned.
     */
    private fun getSignedMap(map: TreeMap<String, String?>): TreeMap<String, String?> {
        // signature = md5 of the sorted values joined with "|", followed by the login token
        val sigValue = StringBuilder()
        for (sigItem in map.values) sigValue.append(sigItem).append("|")
        val signature = MD5.md5(sigValue.toString() + game?.loginToken)
        map["signature"] = signature
        return map
    }

    /**
     * Maps the player type to the platform name sent in X-Location. Any player type without a case
     * here is reported as "unknown".
     */
    private val platform: String
        get() {
            return when (ApplicationSDK.mPlayerType) {
                Constants.PLAYERTYPE.BS5 -> "BS5"
                Constants.PLAYERTYPE.NOWGG -> "cloud"
                Constants.PLAYERTYPE.MOBILE -> "mobile"
                else -> "unknown"
            }
        }
}
