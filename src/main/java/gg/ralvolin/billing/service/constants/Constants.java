/*
 * Groups shared constant values: environment name strings, store UI settings for the splash and
 * Custom Tab, enums for login type, player type, file type and install state, and offer-type name
 * strings. All members are static, so they are used without an instance.
 */
package gg.ralvolin.billing.service.constants;

public class Constants {
    public static final String ENV_QA = "qa";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_PROD = "prod";
    public static final String ENV_DEV = "dev";

    public static class Store {
        public static final int SPLASH_REPEAT_COUNT = 50;
        // Custom Tab constants
        public static final int CUSTOM_TAB_HEIGHT_BEHAVIOR = 2;
        public static final int CUSTOM_TAB_CORNER_RADIUS_DP = 16;
        /**
         * The path ends in "device_uuid=", so the device UUID has to be appended directly after it
         * to complete the query.
         */
        public static final String CUSTOM_TAB_URL_PATH = "/mobile/welcome?device_uuid=";
        /**
         * A fraction of the full height, so 0.7 means 70 percent.
         */
        public static final float CUSTOM_TAB_HEIGHT_RATIO = 0.7f;
        /** The store version whose FCM token the offers service has, once it was sent. */
        public static final String APP_VERSION = "2.2.11";

        private Store() {
            // Prevent instantiation
        }
    }

    public enum LOGINTYPE {
        NONE,
        GUEST,
        NOWGG
    }

    public enum PLAYERTYPE {
        BS5,
        NOWGG,
        MOBILE,
    }

    public enum FILE_TYPE {
        APK,
        XAPK
    }

    public enum CURRENT_STATE {
        INIT, DOWNLOADING, INSTALLING, INSTALLED, ERROR
    }

    public static class OfferType {
        public static final String OFFER_TYPE_CASHBACK = "cashback";
        public static final String OFFER_TYPE_GLOBAL_CASHBACK = "global_cashback";
        public static final String OFFER_TYPE_ADDITIONAL = "additional";
        public static final String OFFER_TYPE_FLAT = "flat";
    }
}
