/*
 * Keeps account data for the billing service: an access token in a private "account" preferences
 * file, an id read from a second preferences file, and a way to trade a refresh token for a new
 * access token. generateAccessToken passes the refresh token to AddAccountHelper. When a response
 * with a body comes back, it hands the token to the callback first and then asks the helper for
 * user info with that token. Failed calls, failed responses and empty bodies end without calling
 * onResult.
 */
package gg.ralvolin.billing.service.authenticator

import android.content.Context
import androidx.core.content.edit
import gg.ralvolin.billing.pojo.TokenRespone
import gg.ralvolin.billing.service.Interfaces.BackendApiCallResponseHandler
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class UserRepository(private val context: Context) {
    /**
     * Opened lazily, on the first token read or write.
     */
    private val sharedPrefs by lazy {
        context.getSharedPreferences("account", Context.MODE_PRIVATE)
    }

    /**
     * Read fresh on each access from a different preferences file than sharedPrefs; null when the
     * key is absent.
     */
    val nowGGId: String?
        get() = context.getSharedPreferences(
            "gg.ralvolin.billing.service2",
            Context.MODE_PRIVATE
        ).getString("nowgg_id", null)


    fun generateAccessToken(refreshToken: String, onResult: (String) -> Unit) {
        val addAccountHelper = AddAccountHelper(context)
        addAccountHelper.generateTokenFromRefreshToken(
            refreshToken,
            object : BackendApiCallResponseHandler {
                override fun <T> successfulResponse(response: Response<T>?) {
                    if (response?.body() != null) {
                        // The body is cast without a check, so the helper's response must carry a
                        // TokenRespone.
                        onResult((response.body() as TokenRespone?)!!.token)
                        addAccountHelper.getUserInfo(
                            (response.body() as TokenRespone?)!!.token,
                            false
                        )
                    } else {
                        Timber.d("successfulResponse: can't complete addAccount%s", response)
                    }
                }

                override fun <T> callFailed(call: Call<T>) {
                }

                override fun <T> failedResponse(response: Response<T>) {
                }

            })
    }


    fun setAccessToken(token: String) {
        // commit = true writes synchronously, so a read of accessToken right after sees the new
        // value.
        sharedPrefs.edit(commit = true) {
            putString("account_access_token", token)
        }
    }

    /**
     * Null until setAccessToken has stored a token.
     */
    val accessToken: String?
        get() = sharedPrefs.getString("account_access_token", null)

    companion object {
        private const val TAG = "UserRepository"
    }
}
