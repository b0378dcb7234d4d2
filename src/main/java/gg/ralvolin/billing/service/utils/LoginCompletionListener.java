package gg.ralvolin.billing.service.utils;

/**
 * Callback that reports the progress of a login flow.
 * <p>
 * {@link LoginCompletionListener#onAccountAdded()} signals that the user has
 * signed in and an account was added.
 * <p>
 * {@link LoginCompletionListener#onLoginSuccess()} signals that the login flow
 * is complete.
 * <p>
 * {@link LoginCompletionListener#onLoginFailure()} signals that the user was
 * unable to complete the login flow.
 */
public interface LoginCompletionListener {
    /**
     * triggerLogin calls this on a zero result code, before it starts loginGame on a new thread.
     */
    void onAccountAdded();

    void onLoginSuccess();

    void onLoginFailure();
}
