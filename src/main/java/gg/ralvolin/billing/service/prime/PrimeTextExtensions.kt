/*
 * Paints a TextView's text with a fixed three-color gradient through the shared gradient helper.
 */
package gg.ralvolin.billing.service.prime

import android.widget.TextView
import gg.ralvolin.billing.service.utils.applyTextGradient

private val PRIME_GRADIENT = intArrayOf(
    0xFFFFB647.toInt(),
    0xFFFFDB25.toInt(),
    0xFFD07F05.toInt()
)

fun TextView.applyPrimeGradient() {
    // The spread operator passes the stored colors as separate vararg values.
    applyTextGradient(*PRIME_GRADIENT)
}
