/*
 * Polls DownloadManager once a second on a background thread for every download in the view
 * model's active map. Progress is pushed to the web bridge on the UI thread. When a download
 * reaches 100 percent, it is moved to the installing state and registered, the APK install is
 * started, and a store event is recorded. Finished package names are collected during a pass and
 * removed from the view model only after iteration ends. The loop stops when the thread is
 * interrupted.
 */
package gg.ralvolin.billing.service.store;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.billing.service.utils.Util;
import gg.ralvolin.utils.UtilSingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

class DownloadRunnable implements Runnable {

    private static final String TAG = "StoreActivity";

    private final StoreActivity activity;
    private final StoreViewModel viewModel;
    /**
     * Buffers finished package names so that removeDownload is never called while the entry set is
     * being iterated.
     */
    private final ArrayList<String> removeList = new ArrayList<>();

    DownloadRunnable(StoreActivity activity, StoreViewModel viewModel) {
        this.activity = activity;
        this.viewModel = viewModel;
    }

    @Override
    public void run() {
        try {
            // Clearing first lets the same instance be run again without leftover names.
            removeList.clear();
            boolean isActive = true;
            while (isActive) {
                try {
                    // The one-second sleep sets the polling rate; an interrupt during the sleep
                    // exits the loop at once through the break.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // An interrupt seen outside the sleep lets the current pass finish, and then the
                // loop ends.
                if (Thread.currentThread().isInterrupted()) {
                    isActive = false;
                }
                try {
                    // A single query object is reused, and its id filter is reset for each entry.
                    DownloadManager.Query downloadRequestStatus = new DownloadManager.Query();
                    DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

                    for (Map.Entry<String, PackageData> entry : viewModel.getActiveDownloads().entrySet()) {
                        String packageName = entry.getKey();
                        PackageData packageData = entry.getValue();

                        downloadRequestStatus.setFilterById(packageData.getDownloadRef());
                        Cursor cursor = downloadManager.query(downloadRequestStatus);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            // An empty cursor means DownloadManager has no row for this id, so the
                            // entry is skipped this pass.
                            if (cursor.getCount() > 0) {
                                double fileSizeDownloaded = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                double fileSizeTotal = cursor.getDouble(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                Utils.logForTest(TAG, "package : " + packageName);
                                Utils.logForTest(TAG, "bytesTotal : " + fileSizeTotal);
                                Utils.logForTest(TAG, "bytesDownloaded : " + fileSizeDownloaded);
                                // The first nonzero byte count moves the entry from INIT to
                                // DOWNLOADING, which the completion check below requires.
                                if (fileSizeDownloaded > 0 && packageData.currentState == Constants.CURRENT_STATE.INIT) {
                                    packageData.currentState = Constants.CURRENT_STATE.DOWNLOADING;
                                }
                                // Skips the pass while the total size is not yet positive, which
                                // avoids dividing by zero.
                                if (fileSizeTotal > 0) {
                                    // For example, 52428800 of 104857600 bytes gives (52428800 *
                                    // 100) / 104857600 = 50.
                                    int downloadProgress = (int) ((fileSizeDownloaded * 100) / fileSizeTotal);
                                    Utils.logForTest(TAG, "dl_progress : " + downloadProgress);
                                    if (downloadProgress > 100) {
                                        downloadProgress = 100;
                                    }
                                    // Read now because the lambda runs later on the UI thread;
                                    // once 100 has been stored there, the UI updates are no longer
                                    // sent.
                                    final int lastProgress = packageData.getLastProgress();
                                    final int progress = downloadProgress;
                                    activity.runOnUiThread(() -> {
                                        if (lastProgress != 100) {
                                            activity.getWebBridge().setInstallationState("downloading", packageName);
                                            activity.getWebBridge().setDownloadProgress(progress, packageName, fileSizeTotal);
                                        }
                                        packageData.setLastProgress(progress);
                                    });
                                    // This runs once per download, because the state leaves
                                    // DOWNLOADING here and the entry is queued for removal.
                                    if (progress == 100 && packageData.currentState == Constants.CURRENT_STATE.DOWNLOADING) {
                                        packageData.currentState = Constants.CURRENT_STATE.INSTALLING;
                                        removeList.add(packageName);
                                        viewModel.registerDownloadedApp(packageName, packageData);
                                        // Unlike the progress updates, this bridge call runs on
                                        // the polling thread, not through runOnUiThread.
                                        activity.getWebBridge().setInstallationState("downloaded", packageName);
                                        UtilSingleton.getInstance().installApk(activity, new File(packageData.getPath()));
                                        Util.recordStoreEvent("mobile_store_game_downloaded", viewModel.getUuid(), "2.2.11", "", packageName, viewModel.getAdvertisingId(), null);
                                    }
                                }
                            }
                            cursor.close();

                        }
                    }
                    for (int j = 0; j < removeList.size(); j++) {
                        viewModel.removeDownload(removeList.get(j));
                    }
                    removeList.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Utils.logForTest("StoreActivity", "thread is exited");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
