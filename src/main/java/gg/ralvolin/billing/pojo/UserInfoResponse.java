/*
 * Lombok-generated data holder that pairs a success flag, code and message with the fetched
 * UserData.
 */
package gg.ralvolin.billing.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserInfoResponse {
    boolean success;
    String code;
    UserData userData;
    String msg;
}
