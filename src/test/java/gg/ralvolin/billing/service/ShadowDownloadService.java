/*
 * Wraps every DownloadManager query cursor so that getDouble on any column returns the same number
 * as getLong, which lets app code read sizes or progress as doubles under Robolectric.
 */
package gg.ralvolin.billing.service;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/** Android's download service answers its number columns as doubles too; Robolectric's cursor doesn't. */
@Implements(DownloadManager.class)
public class ShadowDownloadService extends ShadowDownloadManager {
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public double getDouble(int column) {
                // The long is widened; for example, 512 bytes reads as 512.0.
                return getLong(column);
            }
        };
    }
}
