package gg.ralvolin.billing.service.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import gg.ralvolin.billing.service.ApplicationSDK
import gg.ralvolin.billing.service.constants.Constants
import gg.ralvolin.billing.service.store.StoreActivity
import gg.ralvolin.billing.service.utils.Utils
import java.net.URLEncoder
import kotlin.text.Charsets

class DeepLinkUpdateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The player type must be resolved before the checks below read mPlayerType.
        ApplicationSDK.getInstance().setPlayerTypeDeviceType(applicationContext)
        if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.MOBILE
        ) {
            // Returns early because handleNewIntent already calls finish.
            handleNewIntent(intent)
            return
        } else if (ApplicationSDK.mPlayerType == Constants.PLAYERTYPE.BS5) {
            // With no data on BS5 nothing is launched and the activity simply finishes.
            intent.data?.let {
                val pkg = it.getQueryParameter("package")
                val update = it.getQueryParameter("update")

                // The redirect is the URL-encoded base URL followed by an already-encoded path and
                // query. pkg and update are inserted unencoded, so a missing parameter appears as
                // the text "null".
                val gameCenterLink =
                    "bluestacks://gamecenter?redirect=${
                        URLEncoder.encode(
                            Utils.getBaseUrl(this),
                            Charsets.UTF_8.name()
                        )
                    }" +
                            "%2Fapp_player%2Fget_game_center_html%3Fsection%3DappDetails%26pkg%3D" +
                            "${pkg}%26update%3D${update}"

                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setPackage("com.bluestacks.gamecenter")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    data = Uri.parse(gameCenterLink)
                }
                startActivity(intent)
            }

        }
        // Reached for BS5 and for every player type other than MOBILE.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleNewIntent(intent)
    }

    private fun handleNewIntent(intent: Intent) {
        // Replaces the stored intent so later getIntent calls see the newest link.
        this.intent = intent
        intent.data.let { uri ->
            if (uri == null ) {
                val storeIntent = Intent(this, StoreActivity::class.java)
                startActivity(storeIntent)
                finish()
                return
            }
            val newUri = uri.buildUpon()
                .scheme("ngg")
                .encodedAuthority("bsmobile")
                .build()
            val localIntent = Intent(this, StoreActivity::class.java).apply {
                data = newUri
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            startActivity(localIntent)
            finish()
        }
    }
}
