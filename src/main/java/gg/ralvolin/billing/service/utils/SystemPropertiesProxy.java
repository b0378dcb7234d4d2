/*
 * Looks up android.os.SystemProperties by name on every call and invokes its static get or set.
 * Any reflective or permission failure becomes a log line and, for reads, the caller's default.
 */
package gg.ralvolin.billing.service.utils;

import android.content.Context;

import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * Reads and writes Android's system properties (android.os.SystemProperties is hidden from
 * apps, so it is reached by reflection).
 */
public class SystemPropertiesProxy {
    private static final String TAG = "SystemPropertiesProxy";

    /** The property's value, or def when it is unset, empty or can't be read. */
    public static String get(Context context, String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            // Asking with "" as the default makes an unset property and an empty one look alike,
            // so both fall back to def.
            String value = (String) get.invoke(null, key, "");
            return value == null || value.isEmpty() ? def : value;
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "get %s", key);
            return def;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        // Parsed case-insensitively: "1", "true", "y", "yes" and "on" give true, while any other
        // non-empty value, such as "0" or "maybe", gives false rather than def.
        String value = get(context, key, "");
        if (value.isEmpty()) {
            return def;
        }
        return value.equals("1") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("y")
                || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("on");
    }

    /** Apps outside the system image may not write properties: a refused write is only logged. */
    public static void set(Context context, String key, String value) {
        try {
            Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class)
                    .invoke(null, key, value);
        } catch (Exception e) {
            Timber.tag(TAG).e(e, "set %s", key);
        }
    }
}
