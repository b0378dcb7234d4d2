/*
 * Retrofit endpoint that fetches the latest user-data document and maps it to InstanceUserData.
 */
package gg.ralvolin.billing.network.api;

import gg.ralvolin.billing.pojo.InstanceUserData;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MetaDataService {
    @GET("latest/user-data")
    Call<InstanceUserData> getUserData();
}
