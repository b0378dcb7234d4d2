package gg.ralvolin.vending.billing;

import android.os.Bundle;

/**
 * The billing service that games bind to. The order of the methods fixes their transaction
 * codes, which the games' own copy of this file must share.
 */
interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String appId, String inGameId);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);

    int acknowledgePurchase(int apiVersion, String packageName, String purchaseToken);
}
