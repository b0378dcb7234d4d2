/*
 * Three in-memory sets tie the steps together. clientToken records a fingerprint that answer
 * demands on every call. A checkout token stored by create_payment_resource is turned into a
 * redirect by approve and removed by paypal_accounts. Each nonce issued waits in a set until
 * redeem takes it once.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the card and PayPal gateway that the Braintree SDK talks to, which can't be had
 * here: it issues client tokens for the backend's orders, serves their configuration, turns a card
 * or an approved PayPal checkout into a single-use nonce, and serves the PayPal approval page,
 * which sends the shopper back to the app's return URL. Whether a nonce pays is the backend's
 * answer to execPay, unpaid unless the test marks the order paid. Paths under /braintree of the
 * backend stand-in.
 */
final class BraintreeGateway {
    private final String base;
    private final Set<String> fingerprints = new HashSet<>();
    /** PayPal checkout tokens with the return URL each was asked with */
    private final Map<String, String> checkouts = new HashMap<>();
    private final Set<String> nonces = new HashSet<>();

    BraintreeGateway(String base) {
        this.base = base;
    }

    /** A client token for one order: where the configuration is, and who may use it. */
    String clientToken() {
        String fingerprint = UUID.randomUUID().toString();
        fingerprints.add(fingerprint);
        JsonObject token = new JsonObject();
        token.addProperty("configUrl", base + "/v1/configuration");
        token.addProperty("authorizationFingerprint", fingerprint);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Whether this nonce was issued here and not used yet; it can't be used again. */
    boolean redeem(String nonce) {
        return nonces.remove(nonce);
    }

    /** The PayPal page: approving sends the shopper to the return URL with the checkout token. */
    String approve(String token) {
        String returnUrl = checkouts.get(token);
        return returnUrl == null ? null : returnUrl + "?token=" + token + "&PayerID=" + UUID.randomUUID();
    }

    JsonObject answer(String path, String fingerprint, JsonObject body) {
        if (!fingerprints.contains(fingerprint)) return error(401, "Authorization fingerprint is invalid");
        switch (path) {
            case "/v1/configuration": {
                JsonObject paypal = new JsonObject();
                paypal.addProperty("displayName", "Stand-in");
                paypal.addProperty("clientId", "stand-in");
                paypal.addProperty("environment", "custom");
                paypal.addProperty("directBaseUrl", base);
                JsonObject config = new JsonObject();
                config.addProperty("clientApiUrl", base);
                config.addProperty("environment", "sandbox");
                config.addProperty("merchantId", "stand-in");
                config.addProperty("paypalEnabled", true);
                config.add("paypal", paypal);
                return config;
            }
            case "/v1/payment_methods/credit_cards": {
                String number = body.getAsJsonObject("creditCard").get("number").getAsString();
                if (!luhn(number)) return error(422, "Credit card number is invalid");
                JsonObject details = new JsonObject();
                details.addProperty("lastTwo", number.substring(number.length() - 2));
                details.addProperty("lastFour", number.substring(number.length() - 4));
                // Only a leading 4 or 5 is told apart here, where Braintree also names other
                // brands such as American Express and Discover.
                details.addProperty("cardType", number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : "Unknown");
                return nonce("creditCards", "ending in " + details.get("lastTwo").getAsString(), details);
            }
            case "/v1/paypal_hermes/create_payment_resource": {
                String token = "EC-" + UUID.randomUUID();
                checkouts.put(token, body.get("return_url").getAsString());
                JsonObject resource = new JsonObject();
                resource.addProperty("redirectUrl", base + "/checkout?token=" + URLEncoder.encode(token, StandardCharsets.UTF_8));
                JsonObject answer = new JsonObject();
                answer.add("paymentResource", resource);
                return answer;
            }
            case "/v1/payment_methods/paypal_accounts": {
                String webUrl = body.getAsJsonObject("paypalAccount").getAsJsonObject("response").get("webURL").getAsString();
                String token = PaymentBackend.query(webUrl.substring(webUrl.indexOf('?') + 1)).get("token");
                if (checkouts.remove(token) == null) return error(422, "PayPal checkout was not approved");
                JsonObject details = new JsonObject();
                // Every PayPal nonce carries this fixed e-mail and an empty payerInfo, where
                // Braintree returns the payer's own account details.
                details.addProperty("email", "shopper@example.com");
                details.add("payerInfo", new JsonObject());
                return nonce("paypalAccounts", "PayPal", details);
            }
            default:
                return null;
        }
    }

    private JsonObject nonce(String kind, String description, JsonObject details) {
        JsonObject method = new JsonObject();
        method.addProperty("nonce", UUID.randomUUID().toString());
        method.addProperty("description", description);
        method.add("details", details);
        nonces.add(method.get("nonce").getAsString());
        JsonArray methods = new JsonArray();
        methods.add(method);
        JsonObject answer = new JsonObject();
        answer.add(kind, methods);
        return answer;
    }

    private static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        answer.addProperty("_status", status);
        return answer;
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
