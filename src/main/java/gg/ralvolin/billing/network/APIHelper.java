/*
 * Runs Retrofit calls with retries and exponential backoff, either blocking on the current thread
 * or asynchronously through RetryableCallback. Both paths ask isCallSuccess whether a response
 * needs another attempt. Each retry runs a clone of the original call, because a Retrofit call can
 * be executed only once.
 */
package gg.ralvolin.billing.network;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class APIHelper {

    private static final String TAG = "Accounts-APIHelper";

    public static final int DEFAULT_RETRIES = 3;

    public static <T> void enqueueWithRetry(Call<T> call, final int totalRetries, Callback<T> callback) {
        Timber.tag(TAG).i("enqueueWithRetry: for %s", call);
        call.enqueue(new RetryableCallback<T>(call, totalRetries) {

            public void onFinalResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            public void onFinalFailure(Call<T> call, Throwable t) {
                callback.onFailure(call, t);
            }
        });
    }

    public static <T> void enqueueWithRetry(Call<T> call, Callback<T> callback) {
        enqueueWithRetry(call, DEFAULT_RETRIES, callback);
    }

    public static <T> Response<T> executeWithRetry(Call<T> call) throws IOException{
        return executeWithRetry(call, DEFAULT_RETRIES);
    }

    public static <T> Response<T> executeWithRetry(Call<T> call, int totalRetries) throws IOException{
        Timber.tag(TAG).i("executeWithRetry: for %s", call);
        Response<T> response = call.execute();
        int retryCount = 0;
        // retryCount++ is a post-increment, so with totalRetries 3 at most three retries follow
        // the first attempt, four executions in all. The sleeps are 4000, 8000 and 16000 ms, since
        // retryCount is already 1, 2 and 3 when each delay is computed.
        while (!isCallSuccess(response) && retryCount++ < totalRetries) {
            // exponential backoff based on the number of retries already made
            int timeToSleep = (int) (4000 * Math.pow(2, Math.max(0, retryCount - 1)));
            try {
                Thread.sleep(timeToSleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Timber.tag(TAG).v("Retrying API Call -  ("+retryCount+" / "+totalRetries+")");
            response = retry(call);
        }
        return response;
    }

    private static <T> Response<T> retry(Call<T> call) throws IOException {
        return call.clone().execute();
    }

    /**
     * Statuses 200 through 399 and also 401 count as success, so a 401 goes back to the caller
     * without a retry. Any other code, such as 404 or 500, is retried.
     */
    public static boolean isCallSuccess(Response response) {
        int status = response.code();
        return (status >= 200 && status < 400) || (status == 401);
    }
}
