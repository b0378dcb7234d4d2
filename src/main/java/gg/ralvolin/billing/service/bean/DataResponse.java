/*
 * Carries one product's listing (icon, title, price, currency), figures in a second balance unit,
 * a test-order flag and offer details. Lombok @Data adds accessors, equals and hashCode but not
 * toString, because a hand-written one exists below.
 */
package gg.ralvolin.billing.service.bean;

import java.util.ArrayList;

import lombok.Data;

@Data
public class DataResponse {

    public String icon;
    public String symbol;
    public String description;
    public String title;
    public String productId;
    public String price;
    public double priceAmountMicros;
    public String priceCurrencyCode;

    public String currentNowbuxBalance;
    public String nowbuxPrice;
    public String currentNowbuxBalanceLocalCurrency;
    public double nowbuxPriceMicros;
    public String nowbuxDiff;
    public String nowbuxDiffLocalPrice;
    public boolean isTestOrder;

    public ArrayList<OfferDetails> offerDetails;

    @Override
    public String toString() {
        // Prints each field in declaration order, with strings in single quotes and numbers and
        // booleans bare, so a null title shows as title='null'. offerDetails goes through
        // ArrayList.toString, e.g. [a, b], using each element's own toString.
        return "DataResponse{icon='" + icon + "', symbol='" + symbol + "', description='" + description + "', title='"
                + title + "', productId='" + productId + "', price='" + price + "', priceAmountMicros="
                + priceAmountMicros + ", priceCurrencyCode='" + priceCurrencyCode + "', currentNowbuxBalance='"
                + currentNowbuxBalance + "', nowbuxPrice='" + nowbuxPrice + "', currentNowbuxBalanceLocalCurrency='"
                + currentNowbuxBalanceLocalCurrency + "', nowbuxPriceMicros=" + nowbuxPriceMicros + ", nowbuxDiff='"
                + nowbuxDiff + "', nowbuxDiffLocalPrice='" + nowbuxDiffLocalPrice + "', isTestOrder=" + isTestOrder
                + ", offerDetails=" + offerDetails + "}";
    }
}
