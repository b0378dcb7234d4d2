/*
 * Callback that receives either a product id with its payment-details response, or an exception.
 */
package gg.ralvolin.billing.service;

import gg.ralvolin.billing.service.bean.PaymentDetailsResponse;

interface PaymentDetailsCb {
    void onSuccess(String productId, PaymentDetailsResponse response);

    void onFailure(Exception error);

}
