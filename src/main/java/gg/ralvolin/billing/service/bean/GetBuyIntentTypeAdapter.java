/*
 * Serializes an INAPP_PURCHASE_DATA for Gson as one flat JSON object, writing thirteen of its
 * fields under fixed key names in a fixed order. Key names are literal strings, so they do not
 * follow a renamed field.
 */
package gg.ralvolin.billing.service.bean;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class GetBuyIntentTypeAdapter extends TypeAdapter<INAPP_PURCHASE_DATA> {

    @Override
    public void write(JsonWriter out, INAPP_PURCHASE_DATA value) throws IOException {
        out.beginObject();

        // Each name call must come directly before its value; JsonWriter throws
        // IllegalStateException on two names in a row or a value with no pending name inside an
        // object.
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

        out.name("purchaseToken");
        out.value(value.purchaseToken);

        out.name("developerPayload");
        out.value(value.developerPayload);

        out.name("purchaseState");
        out.value(value.purchaseState);

        out.name("orderId");
        out.value(value.orderId);

        out.name("packageName");
        out.value(value.packageName);

        // Closes the object opened above; without it the written JSON stays unterminated.
        out.endObject();
    }

    @Override
    public INAPP_PURCHASE_DATA read(JsonReader in) throws IOException {
        return null;
    }
}
