/*
 * Gson target for three prime benefit metrics, each holding a raw JSON value plus a label.
 */
package gg.ralvolin.billing.service.prime;

import com.google.gson.JsonElement;

public class PrimeBenefitsDTO {
    public Metric currentSavings;
    public Metric nowbuxBonus;
    public Metric primeSavings;

    public static class Metric {
        public JsonElement value;
        public String label;
    }
}
