/*
 * Same envelope as JsonRootBean but fixed to DataResponse; only data is public.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * The answer of /v2/order/nowbux/paymentDetails.
 */
@Data
public class PaymentDetailsResponse {
    private boolean success;
    private int code;
    private String codeMsg;
    public DataResponse data;
}
