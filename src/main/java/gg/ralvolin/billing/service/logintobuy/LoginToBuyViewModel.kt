package gg.ralvolin.billing.service.logintobuy

import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.FirebaseCrashlytics

import gg.ralvolin.billing.service.BillingService
import gg.ralvolin.billing.service.Game
import gg.ralvolin.billing.service.R
import gg.ralvolin.billing.service.SkuItemDetails
import gg.ralvolin.billing.service.bean.CurrentOrderState
import gg.ralvolin.billing.service.utils.Statistics

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import timber.log.Timber

class LoginToBuyViewModel : ViewModel() {

    companion object {
        private const val TAG = "LoginToBuyViewModel"
    }

    private var game: Game? = null
    private val stats = Statistics()

    // Backing state for the UI
    private val _uiState: MutableStateFlow<LoginToBuyUiState> = MutableStateFlow(LoginToBuyUiState.Uninitialized)
    // This is the state that should be exposed to the UI
    val uiState: StateFlow<LoginToBuyUiState> = _uiState.asStateFlow()

    /**
     * Loads the view state for the given SKU and package name.
     *
     * @param skuId The SKU ID of the product being purchased
     * @param packageName The package name of the app providing the product
     */
    fun loadViewState(skuId: String, packageName: String) {
        // Runs synchronously on the caller's thread, so Loading is replaced before this returns; a
        // StateFlow collector may see only the final Loaded or Error value.
        Timber.tag(TAG).d("loadViewState() called with skuId: $skuId, packageName: $packageName")

        // Reset the UI state to loading state
        _uiState.value = LoginToBuyUiState.Loading
        Timber.tag(TAG).d("UI state set to Loading")
        // Get the game data from the BillingService
        val game = BillingService.games?.get(packageName)
        Timber.tag(TAG).d("Retrieved game for package $packageName: ${game?.appName ?: "null"}")
        // Get the SKU item details from the game
        val skuItemDetails: SkuItemDetails? = game?.skuItems?.get(skuId)
        Timber.tag(TAG).d("Retrieved SKU item details for $skuId: ${skuItemDetails?.title ?: "null"}")

        if (game != null) {
            // Stored even when the SKU is missing, so tracking still works on the Error screen. A
            // later call with an unknown package leaves this earlier game in place, and tracking
            // keeps using its order state.
            this.game = game

            // Publish the loaded data if the SKU details are available
            if (skuItemDetails != null) {
                Timber.tag(TAG).d("Successfully loaded product details - SKU: ${skuItemDetails.title}, Game: ${game.appName}, Price: ${skuItemDetails.price}")

                _uiState.value = LoginToBuyUiState.Loaded(
                    LoadedLoginToBuyUiState(
                        skuItemDetails.title,
                        skuItemDetails.icon,
                        game.appName,
                        game.appIcon,
                        skuItemDetails.price,
                        skuItemDetails.priceCurrencyCode
                    )
                )
                Timber.tag(TAG).d("UI state set to Loaded")

            } else {
                Timber.tag(TAG).d("SKU item details not found for skuId: $skuId")
                setError()
            }
        } else {
            Timber.tag(TAG).d("Game not found for packageName: $packageName")
            setError()
        }
    }

    /**
     * Error is a data class, but Loading is always set first, so repeated failures still emit a
     * new value.
     */
    private fun setError() {
        Timber.tag(TAG).d("setError() called - setting UI state to Error")
        // If either game or SKU details couldn't be loaded, set the UI state to Error
        _uiState.value = LoginToBuyUiState.Error(R.string.login_to_buy_failed_to_load_products)
        Timber.tag(TAG).d("UI state set to Error")
    }

    /**
     * Tracks the login initiated stat when the user starts the login process.
     */
    fun trackLoginInitiatedStat() {
        // Null when no game has been loaded yet; the event is then recorded without order details.
        val orderState = game?.currentOrderState
        // Set login reason to DEVELOPER when login is initiated
        orderState?.setLoginReason("DEVELOPER")
        trackEvent("NowggLoginInitiated", orderState, "login initiated")
    }

    /**
     * Tracks a stat when the login to buy screen is shown.
     */
    fun trackLoginToBuyScreenShown() {
        trackEvent("NowggLoginToBuyScreenShown", game?.currentOrderState, "login to buy screen shown")
    }

    /**
     * Tracks a stat when the login to buy screen is dismissed.
     */
    fun trackLoginToBuyScreenDismissed() {
        trackEvent("NowggLoginToBuyScreenDismissed", game?.currentOrderState, "login to buy screen dismissed")
    }
    
    /**
     * Helper method to track an event with the given name and description.
     * Consolidates the common exception handling logic for all tracking methods.
     * 
     * @param eventName The name of the Statistics event to track
     * @param currentOrderState The current order state to include in the event data
     * @param eventDescription Description of the event for logging purposes
     */
    private fun trackEvent(eventName: String, currentOrderState: CurrentOrderState?, eventDescription: String) {
        // Both branches record the event. Any failure is logged and sent to Crashlytics as
        // non-fatal, and is never thrown to the UI caller.
        if (currentOrderState != null) {
            try {
                // toJson() runs inside the try, so a serialization failure is caught here too.
                stats.recordEvent(eventName, currentOrderState.toJson(), "LoginToBuyScreen")
                Timber.tag(TAG).d("Tracked $eventDescription for order state: $currentOrderState")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e, "Failed to record $eventDescription event")
                // Log to Crashlytics for non-fatal error tracking
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        } else {
            // Handle the case where current order state is null
            Timber.tag(TAG).d("Current order state is null, tracking $eventDescription with empty details")
            try {
                stats.recordEvent(eventName, null, "LoginToBuyScreen")
            } catch (e: Exception) {
                // Still wrap in try-catch in case the recordEvent itself throws an exception
                Timber.tag(TAG).e(e, "Failed to record $eventDescription event with null order state")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }
}
