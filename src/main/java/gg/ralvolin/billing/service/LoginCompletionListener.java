/*
 * Package-private callback with one no-argument onSuccess hook for login completion.
 */
package gg.ralvolin.billing.service;

interface LoginCompletionListener {
    void onSuccess();
}
