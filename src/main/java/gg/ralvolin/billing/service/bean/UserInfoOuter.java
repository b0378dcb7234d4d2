/*
 * Lombok data holder pairing an oauthId string with its nested UserInfo.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

@Data
public class UserInfoOuter {
    private String oauthId;
    private UserInfo userInfo;
}
