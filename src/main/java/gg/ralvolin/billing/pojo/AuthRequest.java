/*
 * Body for the auth endpoint; prompt and response_type have defaults, so callers set only
 * client_id.
 */
package gg.ralvolin.billing.pojo;

import lombok.Data;

@Data
public class AuthRequest {
    String prompt = "none";
    String response_type = "token id_token code";
    String client_id;
}
