/*
 * Retrofit callback that re-enqueues a clone of its call after a growing delay. It keeps doing so
 * until a response passes APIHelper.isCallSuccess or the retry budget is spent, then hands the
 * last outcome to onFinalResponse or onFinalFailure, which subclasses override. The same instance
 * is passed to every retried call, so retryCount is shared across attempts.
 */
package gg.ralvolin.billing.network;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class RetryableCallback<T> implements Callback<T> {
    private static final String TAG = "Accounts-RetryableCallback";

    private static final double RETRY_DELAY = 4000;
    private int totalRetries;
    private final Call<T> call;
    private int retryCount = 0;

    public RetryableCallback(Call<T> call, int totalRetries) {
        this.call = call;
        this.totalRetries = totalRetries;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!APIHelper.isCallSuccess(response)) {
            // With totalRetries 3 the delays are 4000, 8000 and 16000 ms, and the fourth failing
            // response goes to onFinalResponse.
            if (retryCount++ < totalRetries) {
                int timeToSleep = (int) (RETRY_DELAY * Math.pow(2, Math.max(0, retryCount - 1)));
                // new Handler() binds to the looper of the thread running this callback, so the
                // delayed retry is posted there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Timber.tag(TAG).v("Retrying API Call -  ("+retryCount+" / "+totalRetries+")");
                        retry();
                    }
                }, timeToSleep);
            } else {
                onFinalResponse(call, response);
            }
        } else {
            onFinalResponse(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Timber.tag(TAG).e(t.getMessage());
        // A cancelled call is never retried. Both a cancelled call and a spent budget end in
        // onFinalFailure with the last throwable.
        if (!call.isCanceled() && retryCount++ < totalRetries) {
            int timeToSleep = (int) (RETRY_DELAY * Math.pow(2, Math.max(0, retryCount - 1)));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.tag(TAG).v("Retrying API Call from onFailure -  ("+retryCount+" / "+totalRetries+")");
                    retry();
                }
            }, timeToSleep);
        } else {
            onFinalFailure(call, t);
        }
    }

    private void retry() {
        // Each attempt uses a fresh clone, because the original call object can be enqueued only
        // once.
        Call<T> retryCall = call.clone();
        retryCall.enqueue(this);
    }


    public void onFinalResponse(Call<T> call, Response<T> response) {

    }

    public void onFinalFailure(Call<T> call, Throwable t) {

    }
}
