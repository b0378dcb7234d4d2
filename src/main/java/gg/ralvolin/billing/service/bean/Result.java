/*
 * Lombok accessors; paymentMethods stays an untyped Gson JsonArray rather than mapped objects.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.JsonArray;

import lombok.Data;

/**
 * payData.result of a created order: a page to redirect to, a Braintree client token, or the
 * Adyen payment methods (serialized back in the /paymentMethods shape).
 */
@Data
public class Result {
    private String redirectUrl;
    private String token;
    private JsonArray paymentMethods;
}
