/*
 * Serializes an INAPP_PURCHASE_DATA_LIST for Gson as one flat JSON object of twelve fixed keys. It
 * writes the same keys as GetBuyIntentTypeAdapter except purchaseState, and puts developerPayload
 * before purchaseToken.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GetPurchasesTypeAdapter extends TypeAdapter<INAPP_PURCHASE_DATA_LIST> {

    @Override
    public void write(JsonWriter out, INAPP_PURCHASE_DATA_LIST value) throws IOException {
        out.beginObject();

        out.name("subscriptionStatus");
        out.value(value.subscriptionStatus);

        out.name("subscriptionPeriod");
        out.value(value.subscriptionPeriod);

        out.name("expiryTimeMillis");
        out.value(value.expiryTimeMillis);

        out.name("subscriptionPurchaseDateMillis");
        out.value(value.subscriptionPurchaseDateMillis);

        out.name("isAcknowledged");
        out.value(value.isAcknowledged);

        out.name("autoRenewing");
        out.value(value.autoRenewing);

        out.name("productId");
        out.value(value.productId);

        out.name("purchaseTime");
        out.value(value.purchaseTime);

        // This order is the reverse of GetBuyIntentTypeAdapter's, so the two adapters' JSON text
        // differs in key order.
        out.name("developerPayload");
        out.value(value.developerPayload);

        out.name("purchaseToken");
        out.value(value.purchaseToken);

        out.name("orderId");
        out.value(value.orderId);

        out.name("packageName");
        out.value(value.packageName);

        out.endObject();
    }

    @Override
    public INAPP_PURCHASE_DATA_LIST read(JsonReader in) throws IOException {
        return null;
    }
}
