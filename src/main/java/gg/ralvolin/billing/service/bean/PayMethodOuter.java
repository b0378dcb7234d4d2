/*
 * Wraps the list in a data field to match the JSON nesting.
 */
package gg.ralvolin.billing.service.bean;

import java.util.List;

import lombok.Data;

/**
 * The data of /v2/payment/payTypeList: {"data": [PayMethod...]}.
 */
@Data
public class PayMethodOuter {
    private List<PayMethod> data;
}
