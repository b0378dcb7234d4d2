/*
 * Retrofit endpoint that posts an AccountStatusBerlin body to the internal account-status API and
 * returns the raw body as a String.
 */
package gg.ralvolin.billing.network.api;

import gg.ralvolin.billing.pojo.AccountStatusBerlin;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ReportAccountStatusService {

    @POST("int-api/now/v1/accountStatus")
    Call<String> accountStatusBerlin(@Body AccountStatusBerlin accountStatus);
}
