/*
 * The same fields as INAPP_PURCHASE_DATA except purchaseState; public, with Lombok accessors and
 * equality over all of them.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * A purchase of a getPurchases list.
 */
@Data
public class INAPP_PURCHASE_DATA_LIST {
    public String subscriptionStatus;
    public String subscriptionPeriod;
    public long expiryTimeMillis;
    public long subscriptionPurchaseDateMillis;
    public boolean isAcknowledged;
    public boolean autoRenewing;
    public String productId;
    public long purchaseTime;
    public String purchaseToken;
    public String developerPayload;
    public String orderId;
    public String packageName;
}
