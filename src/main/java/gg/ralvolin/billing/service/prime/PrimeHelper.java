/*
 * Turns a response's primeBenefits object into a PrimePromoUiModel, and gates showing the promo
 * with a time-based block stored in the private "config" SharedPreferences. blockPrimePromoForDays
 * writes an expiry timestamp under prime_promo_blocked_until. shouldShowPrimePromo reads that
 * timestamp back and refuses while the current time is before it, or when the caller reports the
 * promo was already shown.
 */
package gg.ralvolin.billing.service.prime;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.Utils;

public final class PrimeHelper {

    private PrimeHelper() {}

    public static PrimePromoUiModel getPrimePromoUiModel(JsonObject json, String source) {
        if (json == null) return null;

        JsonObject pb = Utils.optObj(json, "primeBenefits");
        if (pb == null) return null;

        // A metric object missing from the JSON leaves a null field, hence the null guards below;
        // such a metric passes null to normalizeElement and gets an empty-string label.
        PrimeBenefitsDTO dto = new Gson().fromJson(pb, PrimeBenefitsDTO.class);

        String currentValue = Utils.normalizeElement(dto != null && dto.currentSavings != null ? dto.currentSavings.value : null);
        String primeValue = Utils.normalizeElement(dto != null && dto.primeSavings != null ? dto.primeSavings.value : null);
        String nowbuxValue = Utils.normalizeElement(dto != null && dto.nowbuxBonus != null ? dto.nowbuxBonus.value : (JsonElement) null);

        String currentLabel = (dto != null && dto.currentSavings != null) ? Utils.safe(dto.currentSavings.label) : "";
        String primeLabel   = (dto != null && dto.primeSavings != null) ? Utils.safe(dto.primeSavings.label) : "";
        String nowbuxLabel  = (dto != null && dto.nowbuxBonus != null) ? Utils.safe(dto.nowbuxBonus.label) : "";

        // offerType is read from the top-level json, not from inside primeBenefits.
        String offerType = Utils.optString(json, "offerType");

        return new PrimePromoUiModel(
                currentValue, currentLabel,
                primeValue, primeLabel,
                nowbuxValue, nowbuxLabel,
                offerType,
                source
        );
    }

    public static boolean shouldShowPrimePromo(Context context, boolean wasShown) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Defaults to 0 when no block was ever written, so the check below passes on first use.
        long blockedUntil = prefs.getLong("prime_promo_blocked_until", 0L);

        if (now < blockedUntil) {
            BillingLogger.d("PrimePromo", "shouldShow=false | reason=blocked | blockedUntil=" + blockedUntil);
            return false;
        }
        if (wasShown) {
            BillingLogger.d("PrimePromo", "shouldShow=false | reason=already_shown_this_session");
            return false;
        }
        return true;
    }

    public static void blockPrimePromoForDays(Context context, int days) {
        // The 24L literal forces long arithmetic so large day counts do not overflow int; for
        // example, 7 days gives now + 604,800,000 ms.
        long blockUntil = System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L;
        BillingLogger.d("PrimePromo", "Blocking until: " + blockUntil);
        context.getSharedPreferences("config", Context.MODE_PRIVATE)
                .edit().putLong("prime_promo_blocked_until", blockUntil).apply();
    }
}
