package gg.ralvolin.billing.service.Interfaces;

/**
 * Reports the outcome of a sign-in with its token, or failure.
 */
public interface AutheticatorActivityResultApiCallHandler {
    void onSuccess(String token);
    void onFailure();
}
