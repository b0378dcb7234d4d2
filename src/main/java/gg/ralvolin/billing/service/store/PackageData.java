/*
 * Holds the mutable state of one store download: its names, its DownloadManager id, the file path,
 * the file type, the last progress shown and its lifecycle state. DownloadRunnable uses
 * downloadRef to query progress and path to install the file. It changes currentState directly
 * through the package-private field on the polling thread, and lastProgress through the setter on
 * the UI thread.
 */
package gg.ralvolin.billing.service.store;

import gg.ralvolin.billing.service.constants.Constants;

public class PackageData {

    String appName, packageName;
    /**
     * Boxed, but DownloadRunnable unboxes it into a long filter id, so it must be set before the
     * entry is polled.
     */
    Long downloadRef;
    String path;
    Constants.FILE_TYPE fileType;
    /**
     * This is the last percentage sent to the UI, from 0 to 100; a value of 100 stops further
     * progress updates for this package.
     */
    int lastProgress;
    /**
     * Moves from INIT to DOWNLOADING to INSTALLING as DownloadRunnable observes progress.
     */
    Constants.CURRENT_STATE currentState;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCurrentState(Constants.CURRENT_STATE currentState) {
        this.currentState = currentState;
    }

    public void setDownloadRef(Long downloadRef) {
        this.downloadRef = downloadRef;
    }

    public void setFileType(Constants.FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Long getDownloadRef() {
        return downloadRef;
    }

    public String getPath() {
        return path;
    }

    public Constants.FILE_TYPE getFileType() {
        return fileType;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public Constants.CURRENT_STATE getCurrentState() {
        return currentState;
    }

    public PackageData(String appName, String packageName, Long downloadRef, String path, Constants.FILE_TYPE fileType, int lastProgress, Constants.CURRENT_STATE currentState) {
        this.appName = appName;
        this.packageName = packageName;
        this.downloadRef = downloadRef;
        this.path = path;
        this.fileType = fileType;
        this.lastProgress = lastProgress;
        this.currentState = currentState;
    }

}
