/*
 * Lombok data class that the auth endpoint's response body is mapped into.
 */
package gg.ralvolin.billing.pojo;

import lombok.Data;

@Data
public class AuthResponse {
    boolean success;
    String code;
    String token;
    String id_token;
    String authorization_code;
}
