/*
 * Thin wrapper that tags each log line before handing it to Timber, which drops the line unless a
 * tree is planted.
 */
package gg.ralvolin.billing.service.utils;

import timber.log.Timber;

/**
 * The service's log: a tag, a message and, when given, the %s arguments it is formatted with.
 */
public class BillingLogger {
    public static void d(String tag, String message, Object... args) {
        Timber.tag(tag).d(message, args);
    }

    public static void i(String tag, String message, Object... args) {
        Timber.tag(tag).i(message, args);
    }

    /** A lone Throwable after a message without %s is logged as the error's cause. */
    public static void e(String tag, String message, Object... args) {
        // So e(tag, "load failed", ex) logs ex with its stack trace, while e(tag, "load failed:
        // %s", ex) formats the exception's text into the message instead.
        if (args.length == 1 && args[0] instanceof Throwable && message != null && !message.contains("%")) {
            Timber.tag(tag).e((Throwable) args[0], message);
            return;
        }
        Timber.tag(tag).e(message, args);
    }
}
