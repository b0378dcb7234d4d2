/*
 * Checked exception type with no fields or messages of its own.
 */
package gg.ralvolin.billing.service;

public class InvalidPaymentIdException extends Exception {
}
