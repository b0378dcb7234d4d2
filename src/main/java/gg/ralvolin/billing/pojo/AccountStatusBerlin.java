/*
 * Lombok data class posted by ReportAccountStatusService, carrying a user's active state, inactive
 * reason and session id.
 */
package gg.ralvolin.billing.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AccountStatusBerlin {
    String authUserId;
    boolean isActive;
    String inactiveReason;
    String playSessionId;
}
