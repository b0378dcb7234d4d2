/*
 * Holds three lists for purchase items, purchase records and signatures, with Lombok @Data
 * accessors.
 */
package gg.ralvolin.billing.service.bean;

import java.util.ArrayList;

import lombok.Data;

@Data
public class GetPurchasesData {
    private ArrayList<String> INAPP_PURCHASE_ITEM_LIST;
    private ArrayList<INAPP_PURCHASE_DATA_LIST> INAPP_PURCHASE_DATA_LIST;
    private ArrayList<String> INAPP_DATA_SIGNATURE_LIST;
}
