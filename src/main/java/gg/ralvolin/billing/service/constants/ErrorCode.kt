/*
 * Defines the billing error codes, each with its own integer, and maps two number spaces onto
 * them. fromErrorCode turns the enum's own numbers back into entries. fromBackendErrorCode
 * translates backend numbers. Both fall back to INTERNAL_ERROR for anything unmapped.
 */
package gg.ralvolin.billing.service.constants

enum class ErrorCode(val errorCode: Int) {
    INTERNAL_ERROR(1000),

    // Logical Errors
    INVALID_PAYMENT_ID(100),
    PRODUCT_NOT_FOUND_ON_STUDIO(101),
    INVALID_PURCHASE_TOKEN(102),
    PRODUCT_ALREADY_CONSUMED(103),
    PRODUCT_ALREADY_ACKNOWLEDGED(104),
    PRODUCT_NOT_CONSUMED(105),
    ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN(106),
    NO_VALID_SUBSCRIPTION_FOUND(107),
    PAYMENT_FAILED(108),
    PAYMENT_CANCELLED(109),
    PAYMENT_TIMEOUT(110);

    companion object {
        /**
         * Inverse of errorCode for every entry, for example 105 gives PRODUCT_NOT_CONSUMED. An
         * unknown value such as 999 gives INTERNAL_ERROR (1000).
         */
        fun fromErrorCode(value: Int): ErrorCode {
            return when (value) {
                1000 -> INTERNAL_ERROR
                // Logical Errors
                100 -> INVALID_PAYMENT_ID
                101 -> PRODUCT_NOT_FOUND_ON_STUDIO
                102 -> INVALID_PURCHASE_TOKEN
                103 -> PRODUCT_ALREADY_CONSUMED
                104 -> PRODUCT_ALREADY_ACKNOWLEDGED
                105 -> PRODUCT_NOT_CONSUMED
                106 -> ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN
                107 -> NO_VALID_SUBSCRIPTION_FOUND
                108 -> PAYMENT_FAILED
                109 -> PAYMENT_CANCELLED
                110 -> PAYMENT_TIMEOUT
                else -> INTERNAL_ERROR
            }
        }

        /**
         * Only eight backend numbers are mapped, so PAYMENT_FAILED, PAYMENT_CANCELLED and
         * PAYMENT_TIMEOUT never come from here. For example, 4004 gives INVALID_PAYMENT_ID, whose
         * errorCode is 100.
         */
        fun fromBackendErrorCode(value: Int): ErrorCode {
            return when (value) {
                4004 -> INVALID_PAYMENT_ID
                4003 -> PRODUCT_NOT_FOUND_ON_STUDIO
                2400 -> INVALID_PURCHASE_TOKEN
                2401 -> PRODUCT_ALREADY_CONSUMED
                5000 -> PRODUCT_ALREADY_ACKNOWLEDGED
                1607 -> PRODUCT_NOT_CONSUMED
                5006 -> ACTIVE_SUBSCRIPTION_CANNOT_BE_PURCHASED_AGAIN
                5001 -> NO_VALID_SUBSCRIPTION_FOUND
                else -> INTERNAL_ERROR
            }
        }
    }
}
