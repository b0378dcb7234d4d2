/*
 * Retrofit endpoints for the backend: reporting account status, fetching user info, and the OAuth2
 * token, auth and revoke steps. Every call except generateToken takes the account token in the
 * Authorization header. accountStatus and logout return the raw response body as a String.
 */
package gg.ralvolin.billing.network.api;

import gg.ralvolin.billing.pojo.AccountStatus;
import gg.ralvolin.billing.pojo.AuthRequest;
import gg.ralvolin.billing.pojo.AuthResponse;
import gg.ralvolin.billing.pojo.TokenRequest;
import gg.ralvolin.billing.pojo.TokenRespone;
import gg.ralvolin.billing.pojo.UserInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface BackendApiCallService {
    @POST("api/lp/android/v2/account-status")
    Call<String> accountStatus(@Body AccountStatus accountStatus, @Header("Authorization") String accountToken);

    @GET("accounts/users/v1/userinfo")
    Call<UserInfoResponse> getUserInfo(@Header("Authorization") String accountToken);

    @POST("accounts/oauth2/v1/token")
    Call<TokenRespone> generateToken(@Body TokenRequest tokenRequest);

    @POST("accounts/oauth2/v1/auth")
    Call<AuthResponse> auth(@Body AuthRequest authRequest, @Header("Authorization") String accountToken);

    @POST("accounts/oauth2/v1/revoke")
    Call<String> logout(@Header("Authorization") String accountToken);

}
