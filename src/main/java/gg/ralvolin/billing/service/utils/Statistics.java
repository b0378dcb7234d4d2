/*
 * Sends analytics events as asynchronous JSON POSTs. The body wraps the event name and the
 * caller's event JSON, tagged with its source. A device and app description travels as a JSON
 * string in the X-Location header. JSON errors are logged and reported to Crashlytics, and the
 * request is still sent with whatever was built. The response is only logged, and nothing is
 * returned to the caller.
 */
package gg.ralvolin.billing.service.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gg.ralvolin.billing.service.ApplicationSDK;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Statistics {
    private static final String TAG = "Statistics";

    /**
     * Sends to the regular /recordEvent endpoint by passing isDAUEvent as false.
     */
    public void recordEvent(String eventName, String mEventJson, String source) {
        Timber.tag(TAG).d("recordEvent() called with: eventName = [" + eventName + "], eventJson = [" + mEventJson + "], source = [" + source + "]");
        recordEvent(eventName, mEventJson, source, false);
    }

    public void recordEvent(String eventName, String mEventJson, String source, boolean isDAUEvent) {
        Timber.tag(TAG).d("recordEvent() called with: eventName = [" + eventName + "], eventJson = [" + mEventJson + "], source = [" + source + "], isDAUEvent = [" + isDAUEvent + "]");

        // Both objects start empty so that a JSON failure below still leaves something to send. If
        // mEventJson cannot be parsed, eventObject stays empty and the body is "{}".
        JSONObject locationObject = new JSONObject();
        JSONObject eventObject = new JSONObject();
        try {
            JSONObject mEventObject = new JSONObject(mEventJson);
            // The source is added inside the data object, next to the caller's fields, rather than
            // at the top level.
            mEventObject.put("event_source", source);
            eventObject.put("event_name", eventName).put("data", mEventObject);
        } catch (JSONException e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);

            BillingLogger.e(TAG, "recordEvent: ", e);
        }

        try {
            // When bstProps is set, its JSON replaces the empty object and the fields below are
            // added to it; otherwise the empty object gets only these fields.
            if (ApplicationSDK.bstProps != null)
                locationObject = ApplicationSDK.bstProps.getJson();
            // If one of these puts throws, the fields put before it remain in the header and the
            // rest are skipped.
            locationObject.put("platform", ApplicationSDK.getPlatformJava())
                    .put("bst.googleAdvertisingId", ApplicationSDK.bstGoogleAdvertisingId)
                    .put("nowggEmail", Util.getNGGAccount(ApplicationSDK.getInstance()))
                    .put("deviceType", ApplicationSDK.mDeviceType)
                    .put("versionName", "2.2.11")
                    .put("versionCode", 265)
                    .put("locale", Locale.getDefault().toString())
                    .put("sourcePackage", "gg.ralvolin.billing.service2")
                    .put("countryCode", Util.getCountryCode(ApplicationSDK.getInstance()));
        } catch (JSONException e) {
            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
            FirebaseCrashlytics.getInstance().recordException(e);

            BillingLogger.e(TAG, "recordEvent: ", e);
        }
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        // Only the event goes in the body; the device description is sent separately in the
        // X-Location header.
        RequestBody body = RequestBody.create(eventObject.toString(), JSON);
        Request request;
        // The flag changes only the endpoint suffix, /recordDAUEvents instead of /recordEvent;
        // method, body and headers are the same.
        if (isDAUEvent)
            request = new Request.Builder()
                    .url(ApplicationSDK.mPaymentsEventReportingUrl + "/recordDAUEvents")
                    .method("POST", body)
                    .addHeader("X-Location", locationObject.toString())
                    .addHeader("Content-Type", "application/json")
                    .build();
        else
            request = new Request.Builder()
                    .url(ApplicationSDK.mPaymentsEventReportingUrl + "/recordEvent")
                    .method("POST", body)
                    .addHeader("X-Location", locationObject.toString())
                    .addHeader("Content-Type", "application/json")
                    .build();
        // enqueue returns at once, so recordEvent never blocks on the network. A failure is logged
        // and recorded to Crashlytics, with no retry.
        ApplicationSDK.client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        BillingLogger.i(TAG, "onFailure: payment_sdk_data_report op = " + eventName + "    " + e.getMessage());

                        FirebaseCrashlytics.getInstance().recordException(e);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            // Reading the body inside the try means a missing body or a read error
                            // is logged instead of escaping the callback.
                            BillingLogger.i(TAG, "onResponse: payment_sdk_data_report op = " + eventName + "    " + response.body().string());
                        } catch (Exception e) {
                            BillingLogger.e(TAG, Arrays.toString(e.getStackTrace()));
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                });
    }

}
