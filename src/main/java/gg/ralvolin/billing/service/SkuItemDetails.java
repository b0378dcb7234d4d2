/*
 * Lombok @Data generates the accessors, equals, hashCode and toString for these package-private
 * fields. Prices, including priceAmountMicros, are kept as strings.
 */
package gg.ralvolin.billing.service;

import java.util.ArrayList;

import lombok.Data;

/**
 * One SKU of a game, as getSkuDetails reads it from /v2/goods/getAppSkuDetails.
 */
@Data
public class SkuItemDetails {
    String packageName;
    String productId;
    String title;
    String type;
    String priceCurrencyCode;
    String description;
    String price;
    String subscriptionPeriod;
    String priceAmountMicros;
    String nowbuxPrice;
    String icon;
    ArrayList<String> benefits;
}
