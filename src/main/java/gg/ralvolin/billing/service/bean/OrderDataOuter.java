/*
 * Lombok @Data bean for a payment result: inner order data, currency, order number, real amount as
 * text and as int micros, pay data, nowbux balance, and purchase data with its signature.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * 支付接口的返回结果对象，该对象包含了内部订单信息、
 * 商品币种、实际金额、支付信息、nowbux余额等订单信息
 */
@Data
public class OrderDataOuter {
    //orderData的数据即内部订单信息
    private OrderData orderData;
    //指定商品的币种
    private String currency;
    //商品订单号
    private String orderNo;
    //指定商品的实际金额
    private String realAmount;
    //指定商品的实际金额（micros）
    private int realAmountMicros;
    //支付相关信息
    private PayData payData;
    //nowbux余额
    private int nowbuxBalance;
    //订单信息
    private INAPP_PURCHASE_DATA INAPP_PURCHASE_DATA;
    private String INAPP_DATA_SIGNATURE;
}
