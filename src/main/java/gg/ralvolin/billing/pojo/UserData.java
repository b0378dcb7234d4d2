/*
 * Lombok-generated data holder for a user's profile: email, mobile, user id, picture and name.
 */
package gg.ralvolin.billing.pojo;

import lombok.Data;

@Data
public class UserData {
    String email;
    String mobile;
    String userId;
    String profilePicture;
    String name;
}
