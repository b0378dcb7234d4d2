/*
 * Lombok data holder for a user's id, login type, display name, avatar, email and location fields.
 */
package gg.ralvolin.billing.service.bean;

import lombok.Data;

@Data
public class UserInfo {
    private String id;
    private String loginType;
    private String name;
    private String avatar;
    private String user_email;
    private String countryCode;
    private String countryRegionCode;
    private String city;
    private String postalCode;
    @Deprecated
    private Object userData;
}
