package gg.ralvolin.billing.service.store;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import gg.ralvolin.billing.service.ApplicationSDK;
import gg.ralvolin.billing.service.constants.Constants;
import gg.ralvolin.utils.UtilSingleton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import timber.log.Timber;

class StoreDownloadManager {

  private static final String TAG = "StoreActivity";

  private final StoreActivity activity;
  private final StoreViewModel viewModel;

  StoreDownloadManager(StoreActivity activity, StoreViewModel viewModel) {
    this.activity = activity;
    this.viewModel = viewModel;
  }

  void installApk(String packageNameJS, String appLabelJS) {
    Utils.logForTest(
        TAG,
        "installApk() called with: packageNameJS = ["
            + packageNameJS
            + "], appLabelJS = ["
            + appLabelJS
            + "]");
    if (viewModel.getActiveDownloads().containsKey(packageNameJS)) {
      Utils.logForTest(TAG, "map already containskey hence not starting download");
    } else {
      updateApk(packageNameJS, appLabelJS);
    }
  }

  void updateApk(String packageNameJS, String appLabelJS) {
    String url = getUrlFromPackageName(packageNameJS);
    Utils.logForTest(TAG, "url : " + url);

    String urlFinal;
    try {
      URL requestUrl = new URL(url);
      URLConnection connection = requestUrl.openConnection();
      connection.setDoOutput(true);
      Utils.logForTest(TAG, "original url: " + connection.getURL());
      connection.connect();

      Utils.logForTest(TAG, "connected url: " + connection.getURL());
      InputStream is = connection.getInputStream();
      Utils.logForTest(TAG, "redirected url: " + connection.getURL());
      urlFinal = connection.getURL().toString();
      Utils.logForTest(TAG, "location : " + urlFinal);
      is.close();
    } catch (IOException ioException) {
      Timber.tag(TAG).w(ioException, "Failed to fetch download url for %s", packageNameJS);
      return;
    }

    if (urlFinal.isEmpty()) {
      return;
    }

    Constants.FILE_TYPE fileType = Constants.FILE_TYPE.APK;
    if (urlFinal.endsWith(".xapk")) {
      fileType = Constants.FILE_TYPE.XAPK;
    } else if (urlFinal.endsWith(".zip")) {
      return;
    }
    Timber.tag(TAG).d("fileType %s", fileType.name());

    File destinationFile = buildTargetPath(packageNameJS, fileType);
    if (destinationFile.isFile() && !destinationFile.delete()) {
      Timber.tag(TAG).w("Failed to delete existing apk: %s", destinationFile.getAbsolutePath());
    }
    Constants.FILE_TYPE finalFileType = fileType;
    activity.runOnUiThread(
        () -> enqueueDownload(appLabelJS, packageNameJS, urlFinal, finalFileType));
  }

  private void enqueueDownload(
      String appLabelJS, String packageNameJS, String urlFinal, Constants.FILE_TYPE fileType) {
    DownloadManager dm =
        (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    Uri downloadUri = Uri.parse(urlFinal);
    DownloadManager.Request req = new DownloadManager.Request(downloadUri);
    req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
    req.setTitle("Downloading " + appLabelJS);
    req.setDescription("");
    long currentTime = System.currentTimeMillis();
    String extension = fileType == Constants.FILE_TYPE.XAPK ? ".xapk" : ".apk";
    String fileName = packageNameJS + "-" + currentTime + extension;
    req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
    long id = dm.enqueue(req);
    String exactPath =
        Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/"
            + Environment.DIRECTORY_DOWNLOADS
            + "/"
            + fileName;
    PackageData packageData =
        new PackageData(
            appLabelJS, packageNameJS, id, exactPath, fileType, 0, Constants.CURRENT_STATE.INIT);
    viewModel.registerDownload(packageNameJS, packageData);
    activity.ensureDownloadMonitor();
  }

  private File buildTargetPath(String packageName, Constants.FILE_TYPE fileType) {
    String extension = fileType == Constants.FILE_TYPE.XAPK ? ".xapk" : ".apk";
    String exactPath =
        Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/"
            + Environment.DIRECTORY_DOWNLOADS
            + "/"
            + packageName
            + extension;
    return new File(exactPath);
  }

  private String getUrlFromPackageName(String packageName) {
    return ApplicationSDK.environment.bstCloudUrl()
        + "/app_player/apk_cdn_url?cdn_app_package_name="
        + packageName
        + "&"
        + Utils.params()
        + "&android_google_ad_id="
        + safeString(viewModel.getAdvertisingId())
        + "&guid="
        + viewModel.getUuid()
        + "&country="
        + UtilSingleton.getInstance().getCountry();
  }

  private String safeString(String value) {
    return value == null ? "" : value;
  }
}
