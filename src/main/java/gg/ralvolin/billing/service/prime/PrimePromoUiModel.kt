/*
 * Carries the promo overlay's display strings; the two saving values are parsed as numbers, and
 * the offer type picks the layout.
 */
package gg.ralvolin.billing.service.prime

data class PrimePromoUiModel(
    val currentSavingValue: String,
    val currentSavingLabel: String,
    val primeBenefitValue: String,
    val primeBenefitLabel: String,
    val primeBenefitMonthlyValue: String,
    val primeBenefitMonthlyLabel: String,
    val primeOfferType: String,
    val primeBenefitSymbol: String
)
