package gg.ralvolin.billing.service.Interfaces;

/**
 * Reports the outcome of a sign-in with the added account's name, or failure.
 */
public interface AutheticatorActivityResultApiCallHandler {
    void onSuccess(String accountName);
    void onFailure();
}
