package gg.ralvolin.billing.service.logintobuy

/**
 * Implemented by the activity hosting LoginToBuyFragment; each call comes from the fragment's UI
 * callbacks.
 */
interface LoginToBuyHost {

    /**
     * Called when host should display progress.
     */
    fun showProgress()

    /**
     * Called when host should hide progress.
     */
    fun hideProgress()

    /**
     * Called when user taps the buy button on [LoginToBuyFragment].
     */
    fun onLoginRequested(packageName: String, source: String)

    /**
     * Called when user asked to dismiss the [LoginToBuyFragment], e.g. by tapping the close button or pressing back.
     */
    fun onLoginToBuyDismissed()
}
