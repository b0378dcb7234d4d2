/*
 * Lombok supplies accessors and equality over every field, including checked. compareTo, however,
 * looks only at sort.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * A pay method of /v2/payment/payTypeList. Methods sort by the backend's sort value.
 */
@Data
public class PayMethod implements Comparable<PayMethod> {
    private String id;
    private String name;
    private String payType;
    private String logo;
    /** "0" or "1": result screen; "2": waiting screen that polls the order. */
    private String waitType;
    private int durationMinutes;
    private boolean isPayClient;
    /** UNITED_STATES, AUSTRALIA or EUROPE: the Adyen region. */
    private String state;
    private int sort;
    /** Screen state only. */
    private boolean checked;

    @Override
    public int compareTo(PayMethod other) {
        // Orders by sort ascending, e.g. 1 before 3. Equal sorts compare as 0, so a stable sort
        // keeps their backend order.
        return Integer.compare(sort, other.sort);
    }
}
