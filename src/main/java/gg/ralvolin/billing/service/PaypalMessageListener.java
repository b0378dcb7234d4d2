package gg.ralvolin.billing.service;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreePaymentResultListener;
import com.braintreepayments.api.interfaces.ConfigurationListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

/**
 * What a Braintree payment screen hears from PurchaseActivity's BraintreeFragment: the
 * configuration, a nonce, a result, a cancel or an error.
 */
public interface PaypalMessageListener extends ConfigurationListener, PaymentMethodNonceCreatedListener,
        BraintreePaymentResultListener, BraintreeCancelListener, BraintreeErrorListener {
}
