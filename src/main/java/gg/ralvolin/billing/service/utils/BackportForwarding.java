/*
 * Declares an empty final class, which has no members and cannot be subclassed.
 */
package gg.ralvolin.billing.service.utils;

public final class BackportForwarding {
}
