/*
 * Unchecked subtype of IllegalStateException that carries only a message.
 */
package gg.ralvolin.billing.service.customException;

public class AccountsIllegalStateException extends IllegalStateException {
    public AccountsIllegalStateException(String message) {
        super(message);
    }
}
