/*
 * Immutable value holding item and game names, optional icon strings, price and currency symbol.
 */
package gg.ralvolin.billing.service.logintobuy

data class LoadedLoginToBuyUiState(
    val skuTitle: String,
    val skuIcon: String?,
    val gameName: String,
    val gameIcon: String?,
    val price: String,
    val currencySymbol: String,
)
