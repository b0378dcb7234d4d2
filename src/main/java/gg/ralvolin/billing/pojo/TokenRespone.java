/*
 * Lombok-generated data holder for a token request's outcome: a success flag, a code, the tokens
 * and a message.
 */
package gg.ralvolin.billing.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class TokenRespone {
    boolean success;
    String code;
    String token;
    String id_token;
    String refresh_token;
    String msg;
}
