/*
 * Walks a view's chain of contexts to find the Activity it belongs to.
 */
package gg.ralvolin.billing.service.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

public class ActivityUtils {
    /** The activity a view lives in, unwrapping context wrappers; null if there is none. */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        // Activity is itself a ContextWrapper, so it is checked inside the loop; the walk ends
        // with null once it reaches a context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
