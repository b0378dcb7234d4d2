/*
 * Lombok @Data bean pairing a response code with purchase data and two string fields for its
 * signature and status.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

/**
 * 支付内部订单信息对象，该对象包含了订单信息
 * 以及返回码
 */
@Data
public class OrderData {
    //返回码
    private int RESPONSE_CODE;
    //订单信息
    private INAPP_PURCHASE_DATA INAPP_PURCHASE_DATA;
    private String INAPP_DATA_SIGNATURE;
    private String INAPP_PURCHASE_STATUS;
}
