package gg.ralvolin.billing.service.utils;

import gg.ralvolin.billing.service.bean.OfferDetails;

/**
 * Classifies an OfferDetails by its offer type string. Cashback means "cashback" or
 * "global_cashback", and discount means "flat" or "additional", each matched ignoring case.
 */
public class OfferUtils {

    /**
     * A null offer or a null offer type is never a cashback offer, so callers may pass either one.
     */
    public static boolean isCashbackOffer(OfferDetails offer) {
        if (offer == null) {
            return false;
        }
        if (offer.getOfferType() == null) {
            return false;
        }
        return isCashbackOfferType(offer.getOfferType());
    }

    /**
     * True when either of the two offers, each possibly null, is of a cashback type.
     */
    public static boolean isAnyOfferOfCashbackType(OfferDetails offer, OfferDetails otherOffer) {
        return isCashbackOffer(offer) || isCashbackOffer(otherOffer);
    }

    public static boolean isDiscountOffer(OfferDetails offer) {
        if (offer == null) {
            return false;
        }
        if (offer.getOfferType() == null) {
            return false;
        }
        return isDiscountOfferType(offer.getOfferType());
    }

    public static boolean isAnyOfferOfDiscountType(OfferDetails offer, OfferDetails otherOffer) {
        return isDiscountOffer(offer) || isDiscountOffer(otherOffer);
    }

    /** The offer types of isDiscountOffer, for a type alone. */
    public static boolean isDiscountOfferType(String offerType) {
        // The constant is the receiver of equalsIgnoreCase, so a null type returns false, and
        // "FLAT" matches as well as "flat".
        return "flat".equalsIgnoreCase(offerType) || "additional".equalsIgnoreCase(offerType);
    }

    /** The offer types of isCashbackOffer, for a type alone. */
    public static boolean isCashbackOfferType(String offerType) {
        return "cashback".equalsIgnoreCase(offerType) || "global_cashback".equalsIgnoreCase(offerType);
    }
}
