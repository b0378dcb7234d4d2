/*
 * Adyen drop-in service that forwards each payment step to the game backend and turns the backend
 * reply into a drop-in CallResult. Both methods read the same static state: the game registered in
 * BillingService.games under BillingService.currentPackageName, and the pending
 * BillingService.currentOrderNo. Each wraps the drop-in JSON in a stateData object, Base64-encodes
 * it as extraData, builds the request through NGGRequest and sends it synchronously with the
 * shared ApplicationSDK client. A non-empty payData.action is returned as an ACTION for the
 * drop-in to perform next, an empty one finishes the payment, and every network, status or parse
 * problem becomes an ERROR result.
 */
package gg.ralvolin.billing.service;

import android.util.Base64;

import com.adyen.checkout.dropin.service.CallResult;
import com.adyen.checkout.dropin.service.DropInService;
import com.adyen.checkout.redirect.RedirectComponent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gg.ralvolin.billing.service.utils.BillingLogger;
import gg.ralvolin.billing.service.utils.NGGRequest;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BSDropInService extends DropInService {
    private static final String TAG = BSDropInService.class.getSimpleName();
    
    @Override
    public CallResult makePaymentsCall(JSONObject paymentComponentJson) {
        // Without a registered game for the current package no request is built, and the call ends
        // with the "game is null" ERROR at the bottom.
        Game game = BillingService.games.get(BillingService.currentPackageName);
        if (game != null) {
            try {
                JSONObject paymentMethod = paymentComponentJson.getJSONObject("paymentMethod");
                // Only the paymentMethod part of the component state is forwarded, together with
                // the redirect return URL so that a redirect action can lead back into this app.
                JSONObject stateData = new JSONObject()
                        .put("stateData", paymentMethod)
                        .put("returnUrl", RedirectComponent.getReturnUrl(this.getApplicationContext()));
                // Flag 0 is Base64.DEFAULT; the encoded text is appended after extraData= in the
                // parameter string below.
                String extraData = Base64.encodeToString(stateData.toString().getBytes(), 0);
                Request request = new NGGRequest(game, this.getApplicationContext())
                        .getRequest(ApplicationSDK.baseUrl + "/v1/pay/execPay", "orderNo="
                                + BillingService.currentOrderNo + "&extraData=" + extraData);
                // execute blocks the calling thread until the backend answers or the call throws
                // IOException.
                Response response = ApplicationSDK.client.newCall(request).execute();
                // Any non-2xx status is reported with the same "IOException" message as a network
                // failure.
                if (response.isSuccessful()) {
                    String responseBodyString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    // A reply without data, payData or payData.action throws JSONException and
                    // ends as an ERROR with the message JSONException.
                    JSONObject payData = jsonObject.getJSONObject("data").getJSONObject("payData");
                    String actionString = payData.getJSONObject("action").toString();
                    // An empty action object serializes to exactly {}; anything else, for example
                    // a redirect object, is handed back to the drop-in as the next action.
                    if (!actionString.equals("{}")) {
                        return new CallResult(CallResult.ResultType.ACTION, actionString);
                    } else {
                        String resultCode = "EMPTY";
                        // resultCode stays EMPTY when payData lacks it; otherwise the text of its
                        // value is used, so a string value is passed through as is.
                        if (payData.has("resultCode")) resultCode = payData.get("resultCode").toString();
                        
                        // The body is parsed a second time with Gson only to read the top-level
                        // success flag; if the flag is absent, getAsJsonPrimitive returns null and
                        // the resulting NullPointerException lands in the generic catch.
                        JsonObject responseJsonObject = JsonParser.parseString(responseBodyString).getAsJsonObject();
                        boolean success = responseJsonObject.getAsJsonPrimitive("success").getAsBoolean();
                        if (success) {
                            return new CallResult(CallResult.ResultType.FINISHED, resultCode);
                        } else {
                            return new CallResult(CallResult.ResultType.ERROR, "execPay success return false!");
                        }
                    }
                } else {
                    return new CallResult(CallResult.ResultType.ERROR, "IOException");
                }
            } catch (IOException e) {
                // Each catch logs the stack trace, reports to Crashlytics and returns an ERROR
                // naming the exception kind; the specific catches must come before the general
                // Exception catch.
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "IOException");
            } catch (JSONException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "JSONException");
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "Exception");
            }
        } else {
            return new CallResult(CallResult.ResultType.ERROR, "game is null");
        }
    }
    
    @Override
    public CallResult makeDetailsCall(JSONObject actionComponentData) {
        // Same game lookup and request order as makePaymentsCall, but the whole action component
        // data is wrapped and sent to execPaySupplement.
        Game game = BillingService.games.get(BillingService.currentPackageName);
        if (game != null) {
            try {
                JSONObject stateData = new JSONObject().put("stateData", actionComponentData);
                String extraData = Base64.encodeToString(stateData.toString().getBytes(), 0);
                Request request = new NGGRequest(game, this.getApplicationContext())
                        .getRequest(ApplicationSDK.baseUrl + "/v1/pay/execPaySupplement", "orderNo="
                                + BillingService.currentOrderNo + "&extraData=" + extraData);
                Response response = ApplicationSDK.client.newCall(request).execute();
                if (response.isSuccessful()) {
                    String responseBodyString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseBodyString);
                    JSONObject payData = jsonObject.getJSONObject("data").getJSONObject("payData");
                    String actionString = payData.getJSONObject("action").toString();
                    if (!actionString.equals("{}")) {
                        return new CallResult(CallResult.ResultType.ACTION, actionString);
                    } else {
                        String resultCode = "EMPTY";
                        if (payData.has("resultCode")) resultCode = payData.get("resultCode").toString();
                        // Unlike makePaymentsCall, the top-level success flag is not read here, so
                        // an empty action always yields FINISHED with the resultCode or EMPTY.
                        return new CallResult(CallResult.ResultType.FINISHED, resultCode);
                    }
                } else {
                    return new CallResult(CallResult.ResultType.ERROR, "IOException");
                }
            } catch (IOException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "IOException");
            } catch (JSONException e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "JSONException");
            } catch (Exception e) {
                BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
                return new CallResult(CallResult.ResultType.ERROR, "Exception");
            }
        } else {
            return new CallResult(CallResult.ResultType.ERROR, "game is null");
        }
    }
}
