/*
 * Envelope fixed to OrderDataOuter, with a primitive success that defaults to false.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * The answer of /v2/order/purchaseWithNowbux.
 */
@Data
public class PurchaseWithNowbuxResponse {
    private boolean success;
    private int code;
    private String codeMsg;
    private OrderDataOuter data;
}
