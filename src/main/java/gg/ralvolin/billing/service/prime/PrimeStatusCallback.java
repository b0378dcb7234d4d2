/*
 * Callback delivering whether prime is currently active as one boolean.
 */
package gg.ralvolin.billing.service.prime;

public interface PrimeStatusCallback {
    void onResult(boolean isPrimeActive);
}
