/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package gg.ralvolin.billing.service.customException;

public class AccountsTaskFailedException extends Exception {
    public AccountsTaskFailedException(String message) {
        super(message);
    }
}
