/*
 * Mutable bean with public fields plus Lombok accessors and equality over all of them. Unlike
 * INAPP_PURCHASE_DATA_LIST, it carries purchaseState.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * A purchase as the backend returns it to the game.
 */
@Data
public class INAPP_PURCHASE_DATA {
    public String subscriptionStatus;
    public String subscriptionPeriod;
    public long expiryTimeMillis;
    public long subscriptionPurchaseDateMillis;
    public boolean isAcknowledged;
    public boolean autoRenewing;
    public String productId;
    /** 0 while the order is not paid. */
    public long purchaseTime;
    public String purchaseToken;
    public String developerPayload;
    public int purchaseState;
    public String orderId;
    public String packageName;
}
