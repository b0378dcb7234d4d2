/*
 * Maps ISO 8601 duration codes for subscription billing periods to enum constants and to localized
 * "per period" labels. fromString searches values() in a linear loop for an exact, case-sensitive
 * match and returns null when none is found. getLabel then turns a constant into the matching
 * string resource through the given Context.
 */
package gg.ralvolin.billing.service.constants;

import android.content.Context;

import gg.ralvolin.billing.service.R;

public enum SubscriptionPeriod {
    WEEKLY("P1W"),
    EVERY_FOUR_WEEKS("P4W"),
    MONTHLY("P1M"),
    EVERY_TWO_MONTHS("P2M"),
    EVERY_THREE_MONTHS("P3M"),
    EVERY_FOUR_MONTHS("P4M"),
    EVERY_SIX_MONTHS("P6M"),
    EVERY_EIGHT_MONTHS("P8M"),
    YEARLY("P1Y"),
    FIVE_MINUTES("PT5M"),
    TEN_MINUTES("PT10M");

    /**
     * A "T" after "P" marks time units, so PT5M is five minutes while P4M is four months.
     */
    private final String period;

    SubscriptionPeriod(String period) {
        this.period = period;
    }

    public String getPeriod() {
        return period;
    }

    /**
     * Example: "P1M" returns MONTHLY, but "p1m", "P30D" or null return null, so callers must check
     * the result.
     */
    public static SubscriptionPeriod fromString(String period) {
        for (SubscriptionPeriod periodEnum : SubscriptionPeriod.values()) {
            if (periodEnum.getPeriod().equals(period)) {
                return periodEnum;
            }
        }
        return null;
    }

    /**
     * Calls getString on context for every constant, so context must not be null.
     */
    public String getLabel(Context context) {
        switch (this) {
            case WEEKLY:
                return context.getString(R.string.per_week);
            case EVERY_FOUR_WEEKS:
                return context.getString(R.string.per_4_weeks);
            case MONTHLY:
                return context.getString(R.string.per_month);
            case EVERY_TWO_MONTHS:
                return context.getString(R.string.per_2_months);
            case EVERY_THREE_MONTHS:
                return context.getString(R.string.per_3_months);
            case EVERY_FOUR_MONTHS:
                return context.getString(R.string.per_4_months);
            case EVERY_SIX_MONTHS:
                return context.getString(R.string.per_6_months);
            case EVERY_EIGHT_MONTHS:
                return context.getString(R.string.per_8_months);
            case YEARLY:
                return context.getString(R.string.per_year);
            case FIVE_MINUTES:
                return context.getString(R.string.per_5_minutes);
            case TEN_MINUTES:
                return context.getString(R.string.per_10_minutes);
            // Only reached if a constant is added without its own case, which then gets an empty
            // label.
            default:
                return "";
        }
    }
}
