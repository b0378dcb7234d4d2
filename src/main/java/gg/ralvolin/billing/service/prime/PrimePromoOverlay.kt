/*
 * Shows a promotional sheet in an overlay found under the root view, inflating fresh content on
 * each show and sliding it up on show and down on hide. The inflated binding is held in
 * promoBinding from show until the slide-down ends. updatePromoUi and setLoading do nothing while
 * it is null, so they only take effect after show. Overlay visibility serves as the showing flag,
 * so a second show while visible returns at once. Button taps report through the callbacks passed
 * to show, and analytics events are recorded against the hosting PurchaseActivity's current order
 * state.
 */
package gg.ralvolin.billing.service.prime

import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.core.text.HtmlCompat

import gg.ralvolin.billing.service.PurchaseActivity
import gg.ralvolin.billing.service.R
import gg.ralvolin.billing.service.databinding.ViewPrimePromoBinding
import gg.ralvolin.billing.service.utils.ActivityUtils
import gg.ralvolin.billing.service.utils.BillingLogger
import gg.ralvolin.billing.service.utils.OfferUtils
import gg.ralvolin.billing.service.utils.Statistics

import java.util.Locale

class PrimePromoOverlay(private val root: View) {

    private val TAG = "PrimePromoOverlay"

    private val overlay: View =
        root.findViewById(R.id.prime_promo_overlay)

    private val scrim: View =
        root.findViewById(R.id.prime_promo_scrim)

    private val container: FrameLayout =
        root.findViewById(R.id.prime_promo_container)

    /**
     * Set only after the content is inflated and its listeners are wired, and cleared when the
     * container is emptied, either at the start of show or at the end of the slide-down.
     */
    private var promoBinding: ViewPrimePromoBinding? = null

    val isShowing: Boolean
        get() = overlay.visibility == View.VISIBLE

    fun show(
        inflater: LayoutInflater,
        onSkipped: () -> Unit,
        onGetPrime: () -> Unit
    ) {
        if (isShowing) return

        overlay.visibility = View.VISIBLE
        // Starting from an empty container means at most one promo view is attached at a time.
        container.removeAllViews()
        promoBinding = null

        // Inflated without attaching so it can be added explicitly on the next line.
        val binding = ViewPrimePromoBinding.inflate(inflater, container, false)
        container.addView(binding.root)

        binding.btnSkipPrimeMembership.setOnClickListener {
            val activity = ActivityUtils.findActivity(root) as? PurchaseActivity
            // The 7-day block is stored only when a PurchaseActivity host is found, but the log
            // line is written either way.
            if (binding.cbDontShow7Days.isChecked) {
                if (activity != null) {
                    PrimeHelper.blockPrimePromoForDays(activity, 7)
                }
                BillingLogger.d(TAG, "Suppressed for 7 days")
            }
            // onSkipped runs right away, while the slide-down animation is still playing.
            hide()
            onSkipped()
        }

        binding.btnGetPrimeMembership.setOnClickListener {
            recordPrimePromoEvent("BuyPrimeCtaClicked")
            // The controls stay locked until a caller calls setLoading(false); hide does not
            // unlock them, but it discards the binding when the animation ends.
            setLoading(true)
            onGetPrime()
        }

        binding.tvPrime.applyPrimeGradient()
        binding.tvPrimeWord.applyPrimeGradient()

        promoBinding = binding

        BillingLogger.d(TAG, "Prime promo overlay shown")
        recordPrimePromoEvent("PrimeSubscriptionPromoShown")
        val slideUp = AnimationUtils.loadAnimation(
            root.context,
            R.anim.slide_up
        )

        container.startAnimation(slideUp)
    }

    fun updatePromoUi(model: PrimePromoUiModel) {
        val binding = promoBinding ?: return

        // Strings that do not parse count as 0. For example, "10" and "5.5" total 15.5, while "10"
        // and "5" total 15.0, which formatIfRequired prints as "15".
        val currentSaving = model.currentSavingValue.toDoubleOrNull() ?: 0.0
        val primeBenefit = model.primeBenefitValue.toDoubleOrNull() ?: 0.0
        val totalSaving = currentSaving + primeBenefit
        val totalSavingText = formatIfRequired(totalSaving)

        binding.tvCurrentSavingLabel.text = model.currentSavingLabel
        binding.tvPrimeBenefitLabel.text = model.primeBenefitLabel
        binding.tvPrimeBenefitMonthlyValue.text = model.primeBenefitMonthlyValue
        binding.tvPrimeBenefitMonthlyLabel.text =
            HtmlCompat.fromHtml(model.primeBenefitMonthlyLabel, HtmlCompat.FROM_HTML_MODE_COMPACT)

        // With current 10 and benefit 5, the pills read "10% OFF" and "10% + 5% OFF", and the
        // extra lines read symbol + "10.00" and symbol + "15.00" in the default locale. An offer
        // type matching neither branch leaves the texts and icons unchanged.
        if (OfferUtils.isDiscountOfferType(model.primeOfferType)) {
            binding.ivCurrentSavingIcon.setImageResource(R.drawable.ic_offer_colored)
            binding.ivPrimeSavingIcon.setImageResource(R.drawable.ic_offer_colored)

            binding.tvCurrentSavingValue.text = "${formatIfRequired(currentSaving)}% OFF"
            binding.tvPrimeBenefitValue.text = "${formatIfRequired(currentSaving)}% + ${formatIfRequired(primeBenefit)}% OFF"

            binding.tvDiscountCurrentSaving.text = "${model.primeBenefitSymbol}${String.format(Locale.getDefault(), "%.2f", currentSaving)}"
            binding.tvDiscountPrimeSaving.text = "${model.primeBenefitSymbol}${String.format(Locale.getDefault(), "%.2f", totalSaving)}"

            binding.tvDiscountCurrentSaving.visibility = View.VISIBLE
            binding.tvDiscountPrimeSaving.visibility = View.VISIBLE
            binding.tvPrimeBenefitValue.setBackgroundResource(R.drawable.bg_value_pill_discount)
            binding.tvCurrentSavingValue.setBackgroundResource(R.drawable.bg_value_pill_discount)
        } else if (OfferUtils.isCashbackOfferType(model.primeOfferType)) {
            binding.tvDiscountCurrentSaving.visibility = View.GONE
            binding.tvDiscountPrimeSaving.visibility = View.GONE

            // Uses the raw strings as given, plus the computed total, so "10" and "5" show "10 + 5
            // = 15".
            binding.tvPrimeBenefitValue.text = "${model.currentSavingValue} + ${model.primeBenefitValue} = $totalSavingText"
            binding.tvCurrentSavingValue.text = model.currentSavingValue
            binding.ivCurrentSavingIcon.setImageResource(R.drawable.nowbux)
            binding.ivPrimeSavingIcon.setImageResource(R.drawable.nowbux_with_prime)
            binding.tvPrimeBenefitValue.setBackgroundResource(R.drawable.bg_value_pill_cashback)
            binding.tvCurrentSavingValue.setBackgroundResource(R.drawable.bg_value_pill_cashback)
        }
    }

    fun hide() {
        if (!isShowing) return

        // The overlay stays VISIBLE, so isShowing stays true, until this animation ends, and a
        // show call during the slide-down returns early.
        val slideDown = AnimationUtils.loadAnimation(root.context, R.anim.slide_down)
        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                overlay.visibility = View.GONE
                container.removeAllViews()
                promoBinding = null
            }
        })

        container.startAnimation(slideDown)
    }

    // Whole numbers are shown without a decimal part
    fun formatIfRequired(v: Double): String {
        // For example, 12.0 prints as "12" and 12.75 as "12.75".
        return if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()
    }

    /**
     * While loading, the progress layer covers the sheet and skip, buy and the checkbox are all
     * disabled, so none can fire again until loading is cleared.
     */
    fun setLoading(loading: Boolean) {
        val binding = promoBinding ?: return

        binding.primeProgressOverlay.visibility =
            if (loading) View.VISIBLE else View.GONE

        binding.btnSkipPrimeMembership.isEnabled = !loading
        binding.btnGetPrimeMembership.isEnabled = !loading
        binding.cbDontShow7Days.isEnabled = !loading
    }

    private fun recordPrimePromoEvent(event: String) {
        // The event is dropped without logging when the host is not a PurchaseActivity or has no
        // current order state. Exceptions while serializing or recording are logged and swallowed,
        // so the click handlers never see them.
        val activity = ActivityUtils.findActivity(root) as? PurchaseActivity ?: return

        try {
            val orderState = activity.currentOrderState ?: return

            val statistics = Statistics()
            statistics.recordEvent(event, orderState.toJson(), "PurchaseScreen")
        } catch (e: Exception) {
            BillingLogger.e(TAG, "$event logging failed", e)
        }
    }
}
