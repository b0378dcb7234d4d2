/*
 * Body for generateToken. grant_type and token_type have defaults and refresh_token starts null,
 * so callers fill in code and the client fields.
 */
package gg.ralvolin.billing.pojo;

import lombok.Data;

@Data
public class TokenRequest {
    String grant_type = "code";
    String token_type = "refresh_token token";
    String refresh_token = null;
    String code;
    String client_id;
    String client_secret;
}
