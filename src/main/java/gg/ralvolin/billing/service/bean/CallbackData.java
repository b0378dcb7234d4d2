/*
 * Groups an OAuth callback's id, user info and token result; the explicit getters replace
 * Lombok's, which still adds setters.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

@Data
public class CallbackData {
    private String oauthId;
    private UserInfo userInfo;
    private AccessTokenResult accessTokenResult;

    public String getOauthId() {
        return oauthId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public AccessTokenResult getAccessTokenResult() {
        return accessTokenResult;
    }


}
