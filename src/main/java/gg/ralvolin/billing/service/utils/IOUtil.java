/*
 * Closes resources without letting a close failure escape.
 */
package gg.ralvolin.billing.service.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {
    /** Closes a stream or channel that may be null, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; an unchecked exception thrown by close still
            // propagates.
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
