/*
 * Receives a Retrofit call's outcome: a successful response, an error response, or a failed call.
 */
package gg.ralvolin.billing.service.Interfaces;

import retrofit2.Call;
import retrofit2.Response;

public interface BackendApiCallResponseHandler {
    <T> void successfulResponse(Response<T> response);

    <T> void failedResponse(Response<T> response);

    <T> void callFailed(Call<T> call);
}
