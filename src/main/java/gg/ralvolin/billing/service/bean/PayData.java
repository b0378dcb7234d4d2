/*
 * Lombok @Data bean holding two int flags and a payment result.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * 支付信息
 */
@Data
public class PayData {
    private int isPullPay;
    private int isPay;
    //支付结果
    private Result result;
}
