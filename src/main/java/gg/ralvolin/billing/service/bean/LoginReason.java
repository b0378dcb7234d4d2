/*
 * Stored by name, so renaming a constant changes the stored value.
 */
package gg.ralvolin.billing.service.bean;

/**
 * Why the player was asked to sign in, stored by name in CurrentOrderState.loginReason.
 */
public enum LoginReason {
    NOWBUX,
    SUBSCRIPTION
}
