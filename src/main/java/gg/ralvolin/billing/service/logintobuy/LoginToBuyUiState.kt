package gg.ralvolin.billing.service.logintobuy

/**
 * Represents the UI state for the login to buy screen.
 * This sealed class ensures that all possible UI states are handled.
 */
sealed class LoginToBuyUiState {
    /**
     * Initial state before data is loaded.
     * Used to avoid null checks in the UI.
     */
    object Uninitialized : LoginToBuyUiState()
    
    /**
     * Loading state when data is being fetched.
     */
    object Loading : LoginToBuyUiState()
    
    /**
     * Error state when data couldn't be loaded.
     * Carries the resource ID of the error message to show.
     */
    data class Error(val messageResId: Int) : LoginToBuyUiState()
    
    /**
     * Success state with all necessary data for each component.
     */
    data class Loaded(
        val uiState: LoadedLoginToBuyUiState
    ) : LoginToBuyUiState()

}
