/*
 * Lombok data class with an all-arguments constructor, sent as the accountStatus body.
 */
package gg.ralvolin.billing.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AccountStatus {
    String userId;
    boolean accountAdded;
    String reason;
}
